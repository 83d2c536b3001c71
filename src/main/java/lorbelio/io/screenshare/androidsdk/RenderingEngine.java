/*
 * Captures frames on a timer and pushes them to the session's render socket as base64 JPEG text.
 * Every 500 ms a Timer thread calls getImage, which skips the tick when the engine is stopping or
 * the session is not live. It also skips while a previous frame is in flight, for up to 5 s.
 * Otherwise it grabs a camera preview frame, a full-device capture or an in-app screenshot taken
 * on the UI thread. The encoded text goes into one reused buffer that sendImage drains.
 * renderInProgress is cleared by a main-looper Handler passed to the socket, or directly when a
 * capture yields nothing.
 */
package lorbelio.io.screenshare.androidsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.jraska.falcon.Falcon;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * The RenderingEngine class grabs an image (a screenshot or a camera frame), converts it to a base64 JPEG
 * and sends it through the session's render socket.
 */

class RenderingEngine {

    private ScheduledFuture<?> task = null;
    private Timer setTimer = null;
    private TimerTask renderTask = null;
    /**
     * Set when a capture starts and cleared when the socket's handler gets a message or the
     * capture produced no image.
     */
    private Boolean renderInProgress;
    private Boolean isDestroying;
    private View currentView = null;
    private Rect rect = null;
    private Bitmap image = null;
    /**
     * Reused for every frame; emptied after a send or a failed capture so frames never run
     * together.
     */
    private StringBuilder base64 = new StringBuilder();
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private Canvas canvas = new Canvas();
    /**
     * Deadline in RcrsvUtil.getTimestamp units after which a new capture may start even if the
     * last send has not signalled completion.
     */
    private long nextRenderTimestamp = 0;
    private RcrsvSession session;
    private RcrsvFullDeviceScreenshot fullDeviceScreenshot;

    RenderingEngine(RcrsvSession session, Intent shareMetaData, int resultCode) {
        // The timer exists from construction, but nothing is scheduled until startSendingImages is
        // called.
        setTimer = new Timer();

        this.renderInProgress = false;
        this.isDestroying = false;
        this.session = session;

        renderTask = new TimerTask() {
            @Override
            public void run() {
                getImage();
            }
        };

        base64.setLength(0);
        isDestroying = false;

        Log.d("Rcrsv_Debug", "Rendering Engine Initialize");

        // fullDeviceScreenshot is only created under this condition; every later use checks the
        // same condition, so it is never used while null.
        if (session.shareOutsideApp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fullDeviceScreenshot = new RcrsvFullDeviceScreenshot(session, shareMetaData, resultCode);
            fullDeviceScreenshot.startProjection();
        }
    }

    /**
     * Returns the display metrics of the current application.
     *
     * @return
     */
    DisplayMetrics getDisplayMetrics() {
        // Filled in by getImage on each tick; before the first tick every field holds its default
        // of zero.
        return displayMetrics;
    }

    /**
     * The startSendingImages method starts a timer that performs the 'getImage' task every 500 ms.
     */
    void startSendingImages() {
        // Does nothing unless the session is already inSession, so it must be called after
        // connection.
        if (setTimer == null || renderTask == null || (this.session.state != RcrsvUtil.APIState.inSession)) {
            return;
        }

        // Replaces the timer with a new one; delay 0 makes the first capture run immediately, then
        // every 500 ms at a fixed rate.
        setTimer.cancel();
        setTimer = new Timer();
        setTimer.scheduleAtFixedRate(renderTask, 0, 500);
    }

    /**
     * The stopSendingImages method will stop the loop of images.
     * This means that the timer for the image to be taken and sent will be stopped.
     */
    void stopSendingImages() {
        // Set before cancelling, so a getImage or sendImage already running on the timer thread
        // sees it and does not send or restart.
        isDestroying = true;

        if (task != null) {
            task.cancel(true);
        }

        setTimer.cancel();
        renderTask.cancel();

        task = null;

        // Stops the projection under the same condition the constructor used to start it.
        if (session.shareOutsideApp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fullDeviceScreenshot.stopProjection();
        }
    }


    /**
     * A new callback is installed on each camera tick; the session decides how it is attached to
     * the camera.
     */
    private Camera.PreviewCallback getCameraPreviewCallback() {
        return new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] b, Camera camera) {
                synchronized (camera) {
                    // Frames that arrive while the current activity is not the camera activity are
                    // dropped and renderInProgress is left unchanged.
                    if (session.currentActivity instanceof RcrsvCameraActivity) {
                        Log.d("Rcrsv_Debug", "In Preview Callback for Camera");
                        RcrsvCameraActivity activity = (RcrsvCameraActivity) session.currentActivity;
                        renderInProgress = true;
                        Bitmap cameraImage = RcrsvUtil.cameraImageToBitmap(b, activity.getPreviewWidth(),
                                activity.getPreviewHeight(), activity.getPreviewFormat(), activity.getCurrRotation());
                        sendCameraImage(cameraImage);
                    }
                }

            }
        };
    }

    private void sendCameraImage(Bitmap cameraImage) {
        Log.d("Rcrsv_Debug", "sendCameraImage");

        image = cameraImage;

        if (image != null) {
            // Camera frames are encoded at JPEG quality 50, lower than the 80 used for
            // screenshots.
            base64.append(RcrsvUtil.encodeToBase64(image, Bitmap.CompressFormat.JPEG, 50, displayMetrics));
            sendImage();
        } else {
            Log.d("Rcrsv_Debug", "image was null");
            renderInProgress = false;
        }
    }

    //This method runs every 500 ms. If the user has called the stopSendingImages method then the
    //image will not be sent at all. The function stopSendingImages will set isDestroying to true.
    private void getImage() {
        // Example: with renderInProgress true and now 1000 below nextRenderTimestamp the tick is
        // skipped; once now reaches the deadline a new capture goes ahead. In-app sharing also
        // waits until the service is bound.
        if ((renderInProgress && RcrsvUtil.getTimestamp() < nextRenderTimestamp) || isDestroying || ((!session.shareOutsideApp && !session.isServiceBound()) || (session.state != RcrsvUtil.APIState.inSession))) {
            return;
        }

        // Metrics are refreshed each tick; they size the encoded image and supply the width and
        // height sent with it.
        session.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (session.cameraOpen) {
            session.setCameraPreviewCallback(getCameraPreviewCallback());
        } else {
            takeScreenshot();
        }
    }


    private void sendImage() {
        final long timestamp = RcrsvUtil.getTimestamp();

        // Example: a send at timestamp 10000 blocks new captures until 15000 unless the handler
        // clears renderInProgress first.
        nextRenderTimestamp = timestamp + 5000;

        // Any message to this main-looper handler frees the engine for the next capture; the
        // socket decides when to send it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                renderInProgress = false;
            }
        };

        // If the buffer is empty nothing is sent and renderInProgress stays set, so capture
        // resumes only after the 5 s deadline.
        if (base64.length() > 0) {
            try {
                session.renderSocket.sendImage(base64, timestamp, displayMetrics.widthPixels, displayMetrics.heightPixels, handler);

                // Frees the bitmap and drops per-frame objects; each capture builds its own Rect
                // and Canvas.
                image.recycle();
                base64.setLength(0);
                currentView = null;
                image = null;
                rect = null;
                canvas = null;
            } catch (Exception e) {
                // A send failure stops the whole engine unless it is already stopping.
                if (!isDestroying) {
                    stopSendingImages();
                    Log.d("Rcrsv_Debug", "Error in sendImage in RenderingEngine");
                    e.printStackTrace();
                }
            }
        }
    }

    private Bitmap getFullDeviceScreenshot() {
        if (session.shareOutsideApp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Earlier images are recycled before the newest one is fetched.
            fullDeviceScreenshot.recycleImages();
            return fullDeviceScreenshot.getLatestImage();
        }

        return null;
    }

    private boolean userHasApprovedShare() {
        if (session.shareOutsideApp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return fullDeviceScreenshot.hasUserApprovedShare();
        }
        // Without outside-app sharing on API 21 or later there is no projection, so approval is
        // reported as false.
        return false;
    }

    private void takeScreenshot() {
        // Marked busy at the start so overlapping timer ticks skip until this frame is sent or
        // dropped.
        renderInProgress = true;
        rect = new Rect();

        try {
            Window window = session.currentActivity.getWindow();
            currentView = window.getDecorView().findViewById(android.R.id.content);
            currentView.getWindowVisibleDisplayFrame(rect);
        } catch (Exception e) {
            e.printStackTrace();
            currentView = null;
        }

        // Outside the app an image is taken only after the user approved sharing, and only when
        // the configuration shares the entire device or the session asks for an application
        // screenshot.
        if (session.shareOutsideApp) {
            if (userHasApprovedShare()) {
                if (session.rcrsvConfiguration.shouldShareEntireDevice() || session.shouldGenerateApplicationScreenshot()) {
                    image = getFullDeviceScreenshot();
                } else {
                    image = null;
                }
            } else {
                image = null;
            }
            if (image != null) {
                canvas = new Canvas();
                canvas.drawARGB(255, 255, 255, 255);
                canvas.setBitmap(image);
            }

        } else {
            // The in-app screenshot is taken on the UI thread while the timer thread waits for it
            // to finish.
            Runnable messageToSpawnNewTaskToTakeScreenshotOnUIThread = new Runnable() {

                @Override
                public void run() {
                    if (currentView != null) {
                        try {
                            image = Falcon.takeScreenshotBitmap(session.currentActivity);
                            if (image != null) {
                                canvas = new Canvas();
                                canvas.drawARGB(255, 255, 255, 255);
                                canvas.setBitmap(image);
                            }
                        } catch (Exception e) {
                            image = null;
                            e.printStackTrace();
                        }
                    } else {
                        image = null;
                    }

                    // this is the runnable itself, the same monitor the timer thread waits on
                    // below.
                    synchronized (this) {
                        notify();
                    }
                }
            };

            // The lock is held while posting, so the UI thread cannot call notify until wait
            // releases it, and the signal cannot be missed.
            synchronized (messageToSpawnNewTaskToTakeScreenshotOnUIThread) {
                try {
                    session.getCurrentActivity().runOnUiThread(messageToSpawnNewTaskToTakeScreenshotOnUIThread);
                    messageToSpawnNewTaskToTakeScreenshotOnUIThread.wait();
                } catch (Exception e) {
                    Log.d("Rcrsv_Debug", "could not get screenshot due to bad getCurrentActivity() call");
                }
            }
        }

        // Both capture paths end here; a null image clears the buffer and the busy flag so the
        // next tick can try again.
        if (image != null) {
            base64.append(RcrsvUtil.encodeToBase64(image, Bitmap.CompressFormat.JPEG, 80, displayMetrics));
            sendImage();
        } else {
            base64.setLength(0);
            renderInProgress = false;
        }
    }
}
