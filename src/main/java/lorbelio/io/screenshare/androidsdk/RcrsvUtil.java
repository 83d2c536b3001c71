/*
 * Shared helpers for the SDK's session code: request codes and a debug log tag, random join codes,
 * asynchronous HTTPS calls, camera and screen image conversion, toasts on the UI thread and an
 * API-level check. HTTP requests and the DeferredManager share one pool of two threads, so a third
 * request waits until one of the first two finishes. Camera frames go from YUV to JPEG to a
 * rotated Bitmap. Screen images are scaled to density-independent size, compressed and returned as
 * a base64 data URI. The two enums hold the session state machine and its error kinds.
 */
package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONObject;

public final class RcrsvUtil {
    public static final String LOG_TAG = "Rcrsv_Debug";

    /**
     * Request codes are distinct ints, so a result handler can tell the foreground-service,
     * overlay, microphone, camera and full-device-share requests apart.
     */
    static final int FOREGROUNDSERVICE_PERMISSIONS = 13;
    static final int OVERLAY_PERMISSIONS = 12;
    static final int MIC_PERMISSIONS = 11;
    static final int CAMERA_PERMISSIONS = 10;
    public static final int FULL_DEVICE_SHARE_REQUEST = 4528;

    static long getTimestamp() {
        return System.currentTimeMillis();
    }
    /**
     * The method shares its name with the android.util.Log class, but Log.d inside it still means
     * the class, because Java keeps method names in a separate namespace.
     */
    protected static void Log(String input) { Log.d(LOG_TAG, input);}
    private static final String joinCodeChars = "1234567890";
    /**
     * SecureRandom sits behind the Random type, so join-code digits come from a cryptographically
     * strong generator.
     */
    private static final Random rand = new SecureRandom();

    private static String environment = "preview";
    private static String authToken = "YOUR_AUTH_TOKEN";
    private static String embedKey = "";

    /**
     * Builds a nine-digit code as three groups of three, such as 482-019-736, with dashes at
     * string positions 3 and 7.
     */
    static String generateRandomJoinCode() {
        String returnString = "";
        // The loop runs eleven positions, 0 through 10 inclusive: two of them are dashes and nine
        // are digits.
        for (int i = 0; i <= 10; i++) {
            if (i == 3) {
                returnString += "-";
            } else if (i == 7) {
                returnString += "-";
            } else {
                returnString += joinCodeChars.charAt(randomInt(0, 9));
            }
        }
        return returnString;
    }

    /**
     * Both bounds are inclusive. For example, randomInt(0, 9) calls nextInt(10) and yields 0..9,
     * which covers every index of the ten-character digit string. If max equals min it returns
     * min, and if max is below min nextInt gets a non-positive bound and throws.
     */
    private static int randomInt(int min, int max) {
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Returns at once with a pending promise. The HTTPS work runs later on the shared pool.
     */
    static Promise<JSONObject, Exception, Void> httpRequest(URL url, String operation, JSONObject postData) {


        Deferred<JSONObject, Exception, Void> deferred = new DeferredObject<>();
        Promise<JSONObject, Exception, Void> promise = deferred.promise();
        // The runnable receives the deferred, and nothing else holds it, so the returned promise
        // can only be resolved or rejected from inside that runnable.
        RcrsvHttpsRequest rcrsvHttpsRequest = new RcrsvHttpsRequest(url, operation, deferred, postData);
        executorService.execute(rcrsvHttpsRequest);

        return promise;

    }


    /**
     * Same as the three-argument form, with a null body, for requests that send no JSON.
     */
    static Promise<JSONObject, Exception, Void> httpRequest(URL url, String operation) {
        return httpRequest(url, operation, null);
    }

    /**
     * Turns a raw camera preview frame into an upright Bitmap. The format must be one that
     * YuvImage accepts, or its constructor throws. With a rotation of 90 or 270, the width and
     * height swap: a 640x480 frame comes back 480x640.
     */
    static Bitmap cameraImageToBitmap(byte[] data, int width, int height, int format, int rotation){
        Log.d("Rcrsv_Debug", "CameraImageToBitmap function");
        YuvImage image = new YuvImage(data, format, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, width, height);
        // The whole frame is compressed to JPEG at quality 50, because BitmapFactory can decode
        // JPEG but not raw YUV.
        image.compressToJpeg(rect, 50, out);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        byte[] imageBytes = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap cameraPreviewBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        // A rotated copy is drawn with filtering on. The intermediate decoded bitmap is not
        // returned.
        return Bitmap.createBitmap(cameraPreviewBitmap, 0, 0, cameraPreviewBitmap.getWidth(), cameraPreviewBitmap.getHeight(), matrix, true);
    }

    /**
     * On success it returns a single-line string "data:image/jpeg;base64,..." (NO_WRAP stops line
     * breaks). Any exception during scaling, compressing or encoding is printed and the method
     * returns null.
     */
    static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality, DisplayMetrics metrics)
    {
        String imageEncoded = null;
        try {
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            // This sets the density on the caller's bitmap itself, not on a copy.
            image.setDensity(1);
            Bitmap resizedImage = resizeImage(image, metrics);
            resizedImage.compress(compressFormat, quality, baos);
            byte[] b = baos.toByteArray();
            imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);
            imageEncoded = "data:image/jpeg;base64," + imageEncoded;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageEncoded;
    }

    /**
     * Scales to density-independent size and writes the new size back into the caller's
     * DisplayMetrics. For example, 1080x1920 at density 2.5 becomes 432x768. A density of 1.0 or
     * less keeps the pixel size unchanged.
     */
    private static Bitmap resizeImage(Bitmap realImage, DisplayMetrics metrics) {
        if (metrics.density > 1.0F) {
            metrics.widthPixels = Math.round(metrics.widthPixels/metrics.density);
            metrics.heightPixels = Math.round(metrics.heightPixels / metrics.density);
        }

        return Bitmap.createScaledBitmap(realImage, metrics.widthPixels, metrics.heightPixels, true);
    }

    // Show toast to user in UI thread
    static void showToastToUser(final Activity activity, final int message) {
        try {
            // runOnUiThread runs the toast at once if called on the UI thread and posts it
            // otherwise. A null activity ends in the catch as a NullPointerException and is only
            // printed.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The message is a string resource id. The application context is used rather
                    // than the activity.
                    Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
                    // Anchored bottom-centre, raised 20 pixels from the bottom edge.
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
                    toast.show();
                }
            });
        } catch(Exception e) { e.printStackTrace(); }
    }

    // Show toast to user in UI thread
    static void showToastToUser(final Activity activity, final String message) {
        try {
            // Same as the resource-id overload, but the message text is passed directly.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
                    toast.show();
                }
            });
        } catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns true on API 21 and higher, the level that full-device sharing requires.
     */
    public static boolean checkFullDeviceApiVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        return false;
    }

    /**
     * The httpRequest calls and deferredManager both use this pool.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(2);
    static DeferredManager deferredManager =  new DefaultDeferredManager(executorService);

    /**
     * RealtimeAVSession requires inSession before it reads or creates a join code or fetches a
     * private link.
     */
    public enum APIState {
        noSession,
        sessionPending,
        connectingSocket,
        inSession,
        waitingForReplay,
        replayComplete,
        replayError,
        sessionEnded
    }

    public enum RcrsvError { invalidState, intitializationError, otherError }
}
