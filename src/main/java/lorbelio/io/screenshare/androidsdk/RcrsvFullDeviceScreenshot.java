/*
 * Captures the whole device screen through MediaProjection and hands out single frames when asked.
 * The constructor keeps the user's approval result and starts a private HandlerThread.
 * startProjection turns that approval into a projection, sizes an ImageReader-backed virtual
 * display to the real display, and registers rotation and stop callbacks that run on that thread.
 * getLatestImage copies the newest frame into a bitmap and crops it, and recycleImages releases
 * the frame and the full bitmap kept in fields. stopProjection posts a stop to the thread, and the
 * stop callback then tears down the display and reader and quits the thread.
 */
package lorbelio.io.screenshare.androidsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.nio.ByteBuffer;

class RcrsvFullDeviceScreenshot  {

    private static final String SCREENCAP_NAME = "screencap";
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    /**
     * Static, so every instance shares it; each startProjection replaces it, and stopping acts on
     * whichever projection was stored last.
     */
    private static MediaProjection sMediaProjection;

    private MediaProjectionManager mProjectionManager;
    private ImageReader mImageReader;
    private Handler mHandler;
    private Display mDisplay;
    private VirtualDisplay mVirtualDisplay;
    private int mDensity;
    /**
     * Real display size in pixels, refreshed by each createVirtualDisplay; getLatestImage reads
     * the reader's buffer with these, so they must match the current reader.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Last rotation seen by the orientation callback; it starts at 0, so the first event at any
     * other rotation rebuilds the display.
     */
    private int mRotation;
    private OrientationChangeCallback mOrientationChangeCallback;

    private Context context;

    private HandlerThread screenshotThread = null;

    private Bitmap currentImage = null;

    private boolean userHasApprovedShare = false;

    /**
     * Frame from the last getLatestImage; it stays open, holding one of the reader's two slots,
     * until recycleImages closes it.
     */
    private Image image = null;

    private Intent approvedScreenShareData = null;

    private int screenShareResultCode;


    /**
     * The session's activity is the context for system services and display metrics. Starting the
     * thread here gives mHandler a live looper, so reader, display and teardown callbacks all run
     * on that one thread.
     */
    RcrsvFullDeviceScreenshot(RcrsvSession session, Intent broadcastedIntentData, int broadcastedIntentResultCode  ){

        approvedScreenShareData = broadcastedIntentData;
        screenShareResultCode = broadcastedIntentResultCode;
        context = session.currentActivity;

        mProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        screenshotThread = new HandlerThread("fullDeviceScreenshotThread");
        screenshotThread.start();

        Looper looper = screenshotThread.getLooper();
        mHandler = new Handler(looper);
    }

    void recycleImages(){
        if( image != null ){
            image.close();
            image = null;
        }
        if( currentImage != null ){
            currentImage.recycle();
            currentImage = null;
        }
    }

    /**
     * Returns a new bitmap of the visible screen, or null when there is no reader, no new frame,
     * or the copy fails.
     */
    Bitmap getLatestImage(){

        Rect viewportRect = null;

        if( mImageReader != null )
        {
            try {

                image = mImageReader.acquireLatestImage();
                if (image != null) {

                    viewportRect = image.getCropRect();

                    Image.Plane[] planes = image.getPlanes();
                    Image.Plane plane = planes[0];

                    ByteBuffer buffer = plane.getBuffer();
                    int pixelStride = plane.getPixelStride();
                    //There may be padding of unused space at the end of each row.  This accounts for it.
                    int rowStride = plane.getRowStride() - pixelStride * mWidth;

                    // copyPixelsFromBuffer expects tightly packed rows, so the bitmap is widened
                    // to take the padding as extra columns: 32 / 4 = 8 more, 1088 in all.
                    currentImage = Bitmap.createBitmap(mWidth + rowStride / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                    currentImage.copyPixelsFromBuffer(buffer);
                } else {
                    viewportRect = null;
                }
            }
            catch (Exception e ){
                e.printStackTrace();;
                Log.d("Rcrsv_Debug", "Error getting image");
                currentImage = null;
            }
        }
        else {
            Log.d("Rcrsv_Debug", "mImageReader is null, but I don't know why");
            currentImage = null;
        }

        //null or clip the bitmap to the area that is occupied on the device screen.  The actual width/height can be a little larger  but the remainder will be permanently blank.
        if( currentImage != null && viewportRect != null) {
            // Cropping to the frame's crop rect drops the padding columns again; for reader frames
            // it defaults to the requested size, e.g. 1080x2340 out of a 1088-wide bitmap.
            return Bitmap.createBitmap(currentImage, viewportRect.left, viewportRect.top, viewportRect.width(), viewportRect.height());
        }
        else{
            return null;
        }
    }

    boolean hasUserApprovedShare(){
        return userHasApprovedShare;
    }

    /**
     * getMediaProjection returns null when the stored result code is not a success code; then the
     * handler thread is quit.
     */
    void startProjection(){

        Log.d("Rcrsv_Debug", "Starting projection with screenShareResultCode: " + screenShareResultCode + " and approvedScreenShareData: "+ approvedScreenShareData );
        sMediaProjection = mProjectionManager.getMediaProjection(screenShareResultCode, approvedScreenShareData);

        if (sMediaProjection != null) {

            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            mDensity = metrics.densityDpi;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mDisplay = windowManager.getDefaultDisplay();

            // create virtual display depending on device width / height
            createVirtualDisplay();

            // register orientation change callback
            mOrientationChangeCallback = new OrientationChangeCallback(context);
            if (mOrientationChangeCallback.canDetectOrientation()) {
                mOrientationChangeCallback.enable();
            }

            // register media projection stop callback
            sMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
        }
        else{
            Log.d("Rcrsv_Debug", "sMediaProject is null");
            screenshotThread.quit();
        }

        userHasApprovedShare = true;
    }

    void stopProjection() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if( sMediaProjection != null ) {
                        sMediaProjection.stop();
                    }
                }
            });
        }
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {

        }
    }

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The display is released before the reader closes, so it stops drawing
                        // into the reader's surface first.
                        if (mVirtualDisplay != null) mVirtualDisplay.release();
                        if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
                        if (mImageReader != null) mImageReader.close();
                        if (mOrientationChangeCallback != null) mOrientationChangeCallback.disable();
                        sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                        screenshotThread.quit();
                    }
                });
            }
        }
    }

    private class OrientationChangeCallback extends OrientationEventListener {
        OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Sensor events fire for small tilts too; only a change in the display's rotation
            // value, 0 to 3 in quarter turns, rebuilds the display.
            final int rotation = mDisplay.getRotation();
            if (rotation != mRotation) {
                mRotation = rotation;
                try {
                    // clean up
                    if (mVirtualDisplay != null) mVirtualDisplay.release();
                    if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
                    if (mImageReader != null) mImageReader.close();

                    // re-create virtual display depending on device width / height
                    createVirtualDisplay();
                } catch (Exception e) {
                    // A failed rebuild is only logged; mRotation already holds the new value, so
                    // it is not retried for that rotation.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs sMediaProjection and mDisplay from startProjection. After a quarter turn getRealSize
     * swaps the sides, e.g. 1080x2340 becomes 2340x1080, and the reader is recreated at that size.
     */
    private void createVirtualDisplay() {
        // create new virtual display
        Log.d("Rcrsv_Debug", "Creating virtual display");

        Point displaySize = new Point();
        mDisplay.getRealSize(displaySize);

        mWidth = displaySize.x;
        mHeight = displaySize.y;

        Log.d("Rcrsv_Debug", "Creating a new mImageReader");
        // RGBA_8888 matches the byte layout of the ARGB_8888 bitmap that getLatestImage fills.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);

        mVirtualDisplay = sMediaProjection.createVirtualDisplay(SCREENCAP_NAME, mWidth, mHeight,
                                                                mDensity, VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null,
                                                                mHandler);


        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
    }
}
