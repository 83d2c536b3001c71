package lorbelio.io.screenshare.androidsdk;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Static helpers that launch permission requests. The request codes are 4528 for screen capture,
 * 10 for camera, 11 for microphone and 12 for overlay. Results must be routed back under the same
 * codes.
 */
final class RcrsvCaptureHelper {

    private RcrsvCaptureHelper() {
        // Thrown so that even a reflective construction fails.
        throw new AssertionError("No Instances allowed");
    }

    // Request screen capture and wait for user to accept or deny.
    // The return result is handled via onActivityResult
    static void fireScreenCaptureIntent(Activity activity){
        MediaProjectionManager projectionManager = (MediaProjectionManager) activity
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The request code must match the check in handleActivityResult.
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), RcrsvUtil.FULL_DEVICE_SHARE_REQUEST);
    }

    // Receive the result from the user's acceptance or denial of screen capture permission.
    // Called from the activity that initiated the connection.
    static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent intentData){
        // Returns false for other codes so that the caller can handle them. True means the result
        // was consumed, whether access was accepted or denied.
        if(requestCode != RcrsvUtil.FULL_DEVICE_SHARE_REQUEST) return false;

        // Check what the user opted to do via the MediaProjectionManager.
        // The needed session information is read from static members of the FullDeviceSession class
        RcrsvSession.Listener listener = FullDeviceSession.getListener();
        String sessionName = FullDeviceSession.getSessionName();
        String sessionEmail = FullDeviceSession.getSessionEmail();
        RcrsvSessionType sessionType = FullDeviceSession.getSessionType();
        VideoProcessDelegate videoProcessDelegate = FullDeviceSession.getVideoProcessDelegate();
        RcrsvConfiguration config = FullDeviceSession.getConfiguration();

        if (resultCode == Activity.RESULT_OK) {
            Log.d("Rcrsv_Debug", "Acquired permission to screen capture. Starting service.");
            //notify listener that we have been accepted
            listener.userAcceptedDeviceAccess();
            // Start the media projection service.
            Intent screenCaptureService = RcrsvFullDeviceService.newIntent(config, activity,
                    resultCode, intentData, sessionName, sessionEmail, sessionType, listener,
                    activity, videoProcessDelegate);

            //on API 29 (Q) or greater the service is started in the foreground
            ComponentName componentName;
            // A service started with startForegroundService must call startForeground shortly
            // afterwards, or the system stops it.
            if(Common.currentAndroidVersionGreaterThanOrEqualToQ){
                componentName = activity.startForegroundService(screenCaptureService);
            }
            else{
                componentName = activity.startService(screenCaptureService);
            }
            //Test output
            Log.d("Rcrsv_Debug","Activity Component Name: " + componentName);
        } else {
            Log.d("Rcrsv_Debug","Failed to acquire permission to screen capture.");
            //notify listener that we have been denied
            listener.userDeniedDeviceAccess();
        }
        return true;
    }

    // Request microphone capture and wait for user to accept or deny.
    static void fireMicCaptureIntent(Activity activity){
        // uses the native android authorization screen
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"},RcrsvUtil.MIC_PERMISSIONS);
    }

    // Request app overlay and wait for user to accept or deny.
    static void fireOverlayIntent(Activity activity){
        // Creates an "Intent" to request the draw-over-other-apps permission
        Intent openSettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        // Starts the activity and results with a permission result
        activity.startActivityForResult(openSettings, RcrsvUtil.OVERLAY_PERMISSIONS);
    }

    //Make the camera request
    static void fireCameraIntent(CameraActivity activity){
        // uses the native android authorization screen
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, RcrsvUtil.CAMERA_PERMISSIONS);
    }

    //dispatches the toast onto the screen in the event that mic access fails
    private static void notifyUserMicFailure(int errorMsgID, Activity activity){
        // A failed toast is only logged, so it never breaks the caller.
        try{
            RcrsvUtil.showToastToUser(activity, errorMsgID);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
