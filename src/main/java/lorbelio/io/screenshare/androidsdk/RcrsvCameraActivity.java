/*
 * Opens the back camera, shows its live preview and hands single preview frames to callers, after
 * checking for a camera and, on API 23 and above, the runtime CAMERA permission. onCreate calls
 * checkCameraPermissions, which either opens the camera at once or requests permission;
 * onRequestPermissionsResult opens it once granted, and onResume reopens it after a pause. The
 * static cameraHasBeenReleased flag is shared with RcrsvCameraPreview, so whichever of onPause,
 * onDestroy or surfaceDestroyed runs first releases the camera and the others skip it.
 */
package lorbelio.io.screenshare.androidsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.util.List;

public class RcrsvCameraActivity extends Activity {

    private Camera mCamera = null;
    private RcrsvCameraPreview mPreview;
    private int previewWidth, previewHeight, previewFormat, currRotation;
    /**
     * Static, so one flag is shared by every instance of this activity and by RcrsvCameraPreview.
     * It is true once the current mCamera has been released, and openCameraActivity resets it to
     * false.
     */
    static boolean cameraHasBeenReleased = false;

    private DisplayMetrics displayMetrics = new DisplayMetrics();

    static {
        // flag the instrumented build id
        try {
            // Sets the instrumentation library's build flag once, when the class loads; any
            // Throwable is swallowed so class loading cannot fail here.
            if (!BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac) {
                BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac = true;
            }
        } catch (Throwable e) {}
    }

    /**
     * standard getters for the frame parameters
     * @return - requested parameter
     */
    int getPreviewHeight(){ return this.previewHeight; }
    int getPreviewWidth(){ return this.previewWidth; }
    int getPreviewFormat(){ return this.previewFormat; }
    int getCurrRotation(){ return this.currRotation; }
    static boolean getCameraHasBeenReleased(){ return cameraHasBeenReleased; }
    static void setCameraHasBeenReleased(boolean released){
        RcrsvCameraActivity.cameraHasBeenReleased = released;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle and touch override first reports the event to the instrumentation
        // library, then calls super.
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        Log.d("Rcrsv_Debug", "onCreate of camera activity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview);

        //get display size data
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These are provisional values in density-independent units: 1080 px at density 3.0 gives
        // 360. openCameraActivity replaces width and height with the chosen preview size in
        // pixels.
        previewHeight = Math.round(displayMetrics.heightPixels/displayMetrics.density);
        previewWidth = Math.round(displayMetrics.widthPixels/displayMetrics.density);
        previewFormat = ImageFormat.NV21;

        // Runs after setContentView because openCameraActivity looks up the camera_preview frame
        // in this layout.
        checkCameraPermissions();
    }

    /**
     * Works out the clockwise rotation the preview needs from the sensor's mount angle and the
     * display rotation. It applies that rotation to the on-screen preview and to the
     * captured-image rotation parameter, then stores it in currRotation.
     */
    @SuppressLint("NewApi")
    void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera){
        Camera.CameraInfo info = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
    
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        int result;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
    
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor 270 with the display at 90 gives (270+90)%360 = 0, then
            // (360-0)%360 = 0. The second step undoes the mirroring of a front preview.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back camera example: sensor 90 with the display at 270 gives (90-270+360)%360 = 180.
            // Adding 360 keeps the value non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    
        //setup camera param rotations
        Camera.Parameters param = camera.getParameters();
        param.setRotation(result);
        camera.setParameters(param);
    
        Log.d("Rcrsv_Debug", "Curr Rotation: " + result);
        this.currRotation = result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar back button
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        InstrumentationCallbacks.onDestroyCalled(this);
        Log.d("Rcrsv_Debug","onDestroy of Activity");
        super.onDestroy();
        // Releases only if onPause or the preview's surfaceDestroyed has not already done so. Any
        // pending one-shot callback is dropped before release.
        if (mCamera != null && !RcrsvCameraActivity.getCameraHasBeenReleased()) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.release();
            RcrsvCameraActivity.setCameraHasBeenReleased(true);
        }
    }

    @Override
    protected void onPause(){
        InstrumentationCallbacks.onPauseCalled(this);
        Log.d("Rcrsv_Debug","On Pause of activity");
        super.onPause();
        // Stops and releases the camera on every pause, and onResume opens it again. An exception
        // is printed, and the released flag then stays unchanged.
        if (mCamera != null && !RcrsvCameraActivity.getCameraHasBeenReleased()) {
            try{
                mCamera.stopPreview();
                mCamera.setOneShotPreviewCallback(null);
                mCamera.release();
                setCameraHasBeenReleased(true);
                Log.d("Rcrsv_Debug", "Camera Activity has been reset, released and the like");
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume(){
        InstrumentationCallbacks.onResumeCalled(this);
        Log.d("Rcrsv_Debug","onResume of activity in camera activity");
        // The camera is reopened before super.onResume. On the first resume after onCreate has
        // opened the camera, openCameraActivity returns at once because the camera is still held.
        openCameraActivity();
        super.onResume();
    }


    /**
     * With no camera feature, the user sees a toast and the activity finishes. Below API 23 the
     * camera opens at once. Otherwise an ungranted permission is requested under
     * RcrsvUtil.CAMERA_PERMISSIONS, and a toast comes first when a rationale should be shown.
     */
    private void checkCameraPermissions(){
        Log.d("Rcrsv_Debug","checkCameraPermissions");
        // does it have a camera?
        if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // ask for permission from the user
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                    openCameraActivity();
                }
                else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) { //should show rationale
                    notifyUserCameraFailure(R.string.camera_permission);
                    //try asking again
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RcrsvUtil.CAMERA_PERMISSIONS);
                }
                else{
                    //ask again
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RcrsvUtil.CAMERA_PERMISSIONS);
                }
            }
            else{ //api level lower than 23
                openCameraActivity();
            }
        }
        else{ //no camera available
            notifyUserCameraFailure(R.string.non_existing_camera);
            finish();
        }
    }

    /**
     * Opens camera 0 and sets its orientation, preview size and NV21 format, then adds a fresh
     * RcrsvCameraPreview to the camera_preview frame. Any exception, including one from a null
     * camera when opening fails, is printed and leaves the activity without a preview.
     */
    private void openCameraActivity(){
        try{
            Log.d("Rcrsv_Debug", "Opening Camera Activity");
            // A camera that is still held and unreleased is kept, so calls from both onCreate and
            // onResume do not open it twice.
            if(mCamera != null && !RcrsvCameraActivity.getCameraHasBeenReleased()) return;
            // The old preview view belongs to a released camera, so it is removed before a new one
            // is added.
            if(mPreview != null) ((FrameLayout) findViewById(R.id.camera_preview)).removeView(mPreview);
            mCamera = getCameraInstance();
            RcrsvCameraActivity.setCameraHasBeenReleased(false);

            // CAMERA_FACING_BACK (0) is passed as the camera id, matching the id opened by
            // getCameraInstance.
            setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);

            //setup camera parameters
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size ps = getBestSize(params.getSupportedPreviewSizes());

            // From here the size fields hold the chosen preview size in pixels, replacing
            // onCreate's dp values.
            previewWidth = ps.width;
            previewHeight = ps.height;
            previewFormat = ImageFormat.NV21;

            params.setPreviewSize(ps.width, ps.height);
            params.setPreviewFormat(ImageFormat.NV21);

            mCamera.setParameters(params);
            mPreview = new RcrsvCameraPreview(this, mCamera);

            FrameLayout preview = findViewById(R.id.camera_preview);
            preview.addView(mPreview);
            View buttonBack = preview.findViewById(R.id.button_back);
            // Keeps the back button above the SurfaceView that was just added.
            buttonBack.bringToFront();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void notifyUserCameraFailure(int errorMsgID){
        try{
            RcrsvUtil.showToastToUser(this, errorMsgID);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CAMERA_PERMISSIONS matches the request in checkCameraPermissions. An empty grantResults, as from a
        // cancelled request, counts as a denial and finishes the activity.
        if(requestCode == RcrsvUtil.CAMERA_PERMISSIONS){
            if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                openCameraActivity();
            }
            else{
                finish();
            }
        }
    }

    /**
     * Picks the supported size whose width is closest to the screen width in pixels; height is
     * ignored. Example: a screen 1080 wide with options 1920, 1280 and 720 gives offsets 840, 200
     * and 360, so 1280 wins. Among equally close sizes the first wins, because the test is strict.
     */
    private Camera.Size getBestSize(List<Camera.Size> options){
        Camera.Size ret = options.get(0);
        int curr_offset = Integer.MAX_VALUE;
        for(Camera.Size s : options){
            int new_offset = Math.abs(s.width - this.displayMetrics.widthPixels);
            if(new_offset < curr_offset){
                ret = s;
                curr_offset = new_offset;
            }
        }

        return ret;
    }

    /** A safe way to get an instance of the Camera object. */
    static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open(0); // attempt to get the Camera instance with id 0
        }
        catch (Exception e){
            Log.d("temp", "Camera not available or does not exist");
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Registers a callback for the next single preview frame only, so each further frame needs
     * another call. Once the camera has been released, nothing is registered.
     */
    void setPreviewCallback(Camera.PreviewCallback callback){
        Log.d("Rcrsv_Debug", "setPreviewCallback");
        if(mCamera != null && !RcrsvCameraActivity.getCameraHasBeenReleased()){
            mCamera.setOneShotPreviewCallback(callback);
        }
        else{
            Log.d("Rcrsv_Debug", "mCamera is not accessible, you dolt");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);
        super.onConfigurationChanged(newConfig);
        // Recomputes the display orientation and currRotation for the current display rotation.
        setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);
    }

    public void endCameraActivity(View view){
        this.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

}
