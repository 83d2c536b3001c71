/*
 * Shows a full-screen back-camera preview for photographing the front or back side selected by the
 * launching intent, then returns the path of a saved JPEG to the caller through setResult. The
 * camera is opened in onResume and released in onPause, and the nested CameraPreview surface owns
 * preview setup, parameter choice, focus, torch and orientation updates. A tap on take runs
 * optional autofocus and takePicture, and onPictureTaken keeps the raw bytes and shows a frozen
 * preview on the overlay. Use either returns an earlier saved file unchanged or decodes, scales to
 * 1600 pixels wide, rotates and compresses the new capture into the app files directory. Redo
 * drops the capture and reopens the camera.
 */
package com.bralador.mobile3.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBarActivity;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.views.CameraOverlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Checking camera activity.
 */
public class CheckCaptureActivity extends BaseActivity implements Camera.PictureCallback, View.OnClickListener {

    public static final String DEBUG_TAG = "CheckCaptureActivity";

    /**
     * Extra keys: KEY_SIDE and KEY_PREVIOUS are read from the launching intent in onCreate,
     * KEY_IMAGE carries the saved file path back in the result intent.
     */
    public static final String KEY_SIDE = "side";
    public static final String KEY_IMAGE = "check.image";
    public static final String KEY_PREVIOUS = "previous";

    /**
     * Saved files are named from this prefix plus "front" or "back" and ".jpg", so each side has
     * one fixed file that a new capture overwrites.
     */
    public static final String FILE_PREFIX = "check_";

    /**
     * Side values passed to createIntent; createFilename treats any value other than
     * CAPTURE_FRONT_IMAGE as the back side.
     */
    public static final int CAPTURE_FRONT_IMAGE = 1;
    public static final int CAPTURE_BACK_IMAGE = 2;

    /**
     * Width in pixels that createBitmap scales every saved image to, and the JPEG quality (0 to
     * 100) used when compressing it in saveFile.
     */
    public static final int PREF_WIDTH = 1600;
    public static final int PREF_QUALITY = 30;

    /**
     * Width threshold passed to getBestSupportedSize for preview sizes; the picture size uses the
     * 1600 threshold below.
     */
    private static final int PREVIEW_SIZE_MAX_WIDTH = 800;

    private static final int PICTURE_SIZE_MAX_WIDTH = 1600;

    /**
     * While true, checkCameraHardware ignores a front-only camera feature and rejects camera 0
     * when it reports itself as front-facing.
     */
    private static boolean BACK_ONLY = true;

    /**
     * While true, onPictureTaken decodes the captured JPEG and shows it on the overlay as a frozen
     * preview.
     */
    private static boolean FORCE_PREVIEW = true;

    // aspect ratios are used when choosing the optimal camera specs
    public static double ASPECT_WIDTH = 16.0;
    /**
     * These public static fields are read on each call, so changing them affects the overlay,
     * onMeasure and later size selection; sizes use them truncated to int.
     */
    public static double ASPECT_HEIGHT = 9.0;

    /**
     * View holder factory for the capture screen views.
     */
    private final ViewHolderFactory mViewHolderFactory = new ViewHolderFactory(
            R.id.camera_title,
            R.id.camera_preview,
            R.id.camera_help,
            android.R.id.progress,
            R.id.camera_cancel,
            R.id.camera_take,
            R.id.camera_use,
            R.id.camera_redo);

    /**
     * With 16 and 9 this gives about 1.778, the width-to-height ratio used by the overlay and by
     * CameraPreview.onMeasure.
     */
    public static double getAspectRatio() {
        return ASPECT_WIDTH / ASPECT_HEIGHT;
    }

    /**
     * previous=true asks onCreate to show an existing saved image for this side so the user can
     * accept it without recapturing.
     */
    public static Intent createIntent(Context c, int side, boolean previous) {
        return new Intent(c, CheckCaptureActivity.class).putExtra(KEY_SIDE, side).putExtra(KEY_PREVIOUS, previous);
    }

    /**
     * Null whenever no camera is open: before onResume, after releaseCamera, or when opening
     * failed.
     */
    private Camera mCamera;
    private CameraOverlayView mOverlay;
    private int side;
    /**
     * Raw JPEG bytes from onPictureTaken, kept until saveFile consumes them or redo discards them.
     */
    private byte[] imageData;
    /**
     * Display rotation at capture time; ROTATION_270 makes the preview and the saved image be
     * turned 180 degrees.
     */
    private int imageRotation = 0;
    private boolean showPrevious = false;
    /**
     * Non-null only while the overlay shows a previously saved file; camera_use then returns this
     * path without writing anything.
     */
    private String showPreviousFilename = null;

    private ViewHolderFactory.ViewHolder mViewHolder;

    private SensorManager mSensorManager;
    private Sensor mOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Below Gingerbread the screen is locked to landscape, since setCameraDisplayOrientation
        // only rotates the preview on Gingerbread and later.
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The sensor is only used as a trigger: CameraPreview.onSensorChanged reads the display
        // rotation itself and ignores the event values.
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // getExtras is assumed non-null; side defaults to 1 (front) when the extra is absent.
        side = getIntent().getExtras().getInt(KEY_SIDE, 1);
        showPrevious = getIntent().getExtras().getBoolean(KEY_PREVIOUS, false);

        getAppActionBar().setVisible(false);
        setContentView(R.layout.activity_check_capture);
        // Resolves the ids listed in mViewHolderFactory against the content view; all later view
        // access goes through mViewHolder by those ids.
        mViewHolder = mViewHolderFactory.resolveViewHolder(findViewById(android.R.id.content));

        if (side == 1) {
            mViewHolder.setTextViewText(R.id.camera_title, getString(R.string.checking_check_front));
        } else {
            mViewHolder.setTextViewText(R.id.camera_title, getString(R.string.checking_check_back));
        }
   
        final FrameLayout preview = (FrameLayout) mViewHolder.getView(R.id.camera_preview);
        // The preview starts without a camera; onResume's openCamera attaches one through
        // setCamera.
        mPreview = new CameraPreview(this, null);
        preview.addView(mPreview);
        
        mOverlay = new CameraOverlayView(this);
        mOverlay.setFramingType(8);
        mOverlay.setBracketStrokeWidth(6.0f);
        mOverlay.setBracketColor(0xFF51EE2A);
        mOverlay.setAspectRatio(getAspectRatio());
        // A tap on the overlay refocuses and a long press toggles the torch, because the overlay
        // is added on top of the preview and receives the touches.
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreview.focus();
            }
        });
        mOverlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mPreview.toggleTorch();
                return true;
            }
        });
        preview.addView(mOverlay);

        // The same fixed path saveFile would write for this side, so an earlier capture of that
        // side can be shown again.
        final String filename = createFilename();
        if (showPrevious && filename != null) {
            try {
                Bitmap prev = Utils.createThumbnail(filename, 0);
                if (prev != null) {
                    mOverlay.setPreviewBitmap(prev);
                    // Recorded only when a thumbnail was actually decoded, so a missing or
                    // unreadable file leaves the screen in capture mode.
                    showPreviousFilename = filename;
                }
            } catch (IOException e) {
                 Util.devNull(e);
            }
        }

        mViewHolder.getButton(R.id.camera_cancel).setOnClickListener(this);
        mViewHolder.getImageButton(R.id.camera_take).setOnClickListener(this);
        mViewHolder.getImageButton(R.id.camera_use).setOnClickListener(this);
        mViewHolder.getImageButton(R.id.camera_redo).setOnClickListener(this);

        // Capture mode (take visible, use disabled) unless a previous image is on screen, in which
        // case redo and use are offered instead.
        updateButtons(showPreviousFilename == null);
    }

    @Subscribe
    @Override
    public void onLogout(LogoutEvent event) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.camera_cancel:
            onBackPressed();
            break;

        case R.id.camera_take:
            if (mCamera != null) {
                try {
                    // Disabled so a second tap cannot start another capture. It is re-enabled in
                    // onPictureTaken, or below when taking the picture fails.
                    mViewHolder.setViewEnabled(R.id.camera_take, false);
                    // Autofocus is run first only in the focus modes listed here; any other mode
                    // takes the picture straight away.
                    String fm = mCamera.getParameters().getFocusMode();
                    if (Camera.Parameters.FOCUS_MODE_AUTO.equals(fm) ||
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(fm) ||
                            Camera.Parameters.FOCUS_MODE_MACRO.equals(fm)) {
                        mCamera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                // The picture is taken whether or not focusing succeeded; the
                                // result arrives in onPictureTaken.
                                mCamera.takePicture(null, null, CheckCaptureActivity.this);
                            }
                        });
                    } else {
                        mCamera.takePicture(null, null, CheckCaptureActivity.this);
                    }
                } catch (RuntimeException e) {
                    Log.w(DEBUG_TAG, "Error taking picture.", e);
                    mViewHolder.setViewEnabled(R.id.camera_take, true);
                    // Recovers from a failed capture by clearing any frozen image and restarting
                    // the live preview.
                    mOverlay.clearPreviewBitmap(true);
                    mPreview.startPreview();
                }
            }
            break;

            case R.id.camera_redo:
                // Disabled while the camera is reopened so repeated taps cannot interleave release
                // and open calls.
                mViewHolder.setViewEnabled(R.id.camera_redo, false);
                mOverlay.clearPreviewBitmap(true);
                showPreviousFilename = null;
                imageData = null;
                updateButtons(true);

                // The camera is fully released and reopened, which also restarts the preview
                // through setCamera and initializeCameraParams.
                releaseCamera();
                openCamera();

                mViewHolder.setViewEnabled(R.id.camera_redo, true);
                break;

            case R.id.camera_use:
                mViewHolder.setViewEnabled(R.id.camera_use, false);
                // Hides all three buttons and shows the progress indicator while the image is
                // decoded and written.
                setProcessing();

                String filename = showPreviousFilename;
                if(filename == null) {
                    // Returns null when the directory is unavailable or the image could not be
                    // written.
                    filename = saveFile();
                    // processing complete, discard the memory
                    imageData = null;
                }
                mOverlay.clearPreviewBitmap(true);
                final Intent i = new Intent();
                i.putExtra(KEY_IMAGE, filename);
                // A null filename means nothing was saved, so the caller receives RESULT_CANCELED
                // with a null KEY_IMAGE extra.
                setResult(filename != null ? RESULT_OK : RESULT_CANCELED, i);

                mViewHolder.setViewEnabled(R.id.camera_use, true);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A logged-out user is sent back before the camera is opened or the sensor listener
        // registered.
        if (!Base.getAccountManager().isLoggedIn()) {
            onBackPressed();
        } else {
            openCamera();
            // Registered here and unregistered in onPause, so orientation updates only run while
            // the activity is in the foreground.
            mSensorManager.registerListener(mPreview, mOrientation,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    protected void openCamera() {
        try {
            if (checkCameraHardware(this)) {
                // getCamera may return null without throwing, for example when camera 0 is
                // front-facing.
                mCamera = getCamera();
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Cannot open camera.", e);
        }

        // Passed even when null so the preview drops any camera it still held.
        mPreview.setCamera(mCamera);

        if(mCamera == null) {
            showDisabled(-1);
        }
    }

    /**
     * The reason argument is not read; the same camera error text is shown in red and all capture
     * buttons are hidden.
     */
    public void showDisabled(int reason) {
        int msg = R.string.checking_err_camera;

        mViewHolder.setViewVisible(R.id.camera_take, false);
        mViewHolder.setViewVisible(R.id.camera_redo, false);
        mViewHolder.setViewVisible(R.id.camera_use, false);
        mViewHolder.setTextViewText(R.id.camera_help, getString(msg));
        mViewHolder.getTextView(R.id.camera_help).setTextColor(getResources().getColor(R.color.text_color_red));
        mViewHolder.getTextView(R.id.camera_help).setTextAppearance(this, R.style.TextAppearance_App_T5_R);
    }

    @Override
    public void onPause() {
        // Unregistering first stops sensor callbacks from reaching the preview while the camera is
        // being released.
        mSensorManager.unregisterListener(mPreview);
        releaseCamera();
        super.onPause();
    }

    /**
     * Detaches the camera from the preview before releasing it, so setCamera's stopPreview still
     * runs on an open camera; any failure leaves mCamera null.
     */
    public void releaseCamera() {
        try {
            if (mPreview != null) {
                mPreview.setCamera(null);
            }

            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }catch (Exception e) {
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy(){
        releaseCamera();
        super.onDestroy();

        imageData = null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * SurfaceView that sizes itself to the capture aspect ratio, applies the chosen preview and
     * picture sizes and focus, flash and white-balance modes to the camera, and keeps the display
     * orientation in step with the screen rotation.
     */
    private static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,
            Camera.AutoFocusCallback, SensorEventListener {

        private Activity mActivity;
        private SurfaceHolder mHolder;
        private Camera mCamera;

        /**
         * Chosen by getBestPreviewSize and getBestPictureSize in initializeCameraParams and read
         * by updateParams.
         */
        private Camera.Size previewSize;

        private Camera.Size pictureSize;

        /**
         * Requested torch state; toggleTorch flips it and updateParams turns it into a flash mode.
         */
        private boolean torchOn = false;

        /**
         * Last display rotation applied in onSensorChanged; -1 forces the first sensor event to
         * apply the orientation.
         */
        private int currentDisplayRotation = -1;
        /**
         * Set by updateParams from the focus mode it chose; focus reads them to decide whether to
         * request autofocus.
         */
        private boolean supportsAutoFocus = false;
        private boolean supportsContinuousAutoFocus = false;

        private int pictureFormat = ImageFormat.JPEG;

        /**
         * The activity must be a CheckCaptureActivity, because initializeCameraParams casts it to
         * call releaseCamera and showDisabled.
         */
        public CameraPreview(Activity activity, Camera camera) {
            super(activity);
            mActivity = activity;
            setCamera(camera);

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(this);
            // use a push-buffer surface for the camera preview
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Stops the preview of any previous camera, then configures and starts the new one; null
         * just detaches.
         */
        public void setCamera(Camera c) {
            if (mCamera != null) {
                mCamera.stopPreview();
            }

            mCamera = c;

            if (mCamera != null) {
                initializeCameraParams();
            }
        }

        /**
         * Example with ratio 1.778: a 1280x600 area is wider than 600*1.778 (about 1066.7), so
         * width becomes 1067; an 800x600 area keeps width 800 and height becomes (int)(450+0.5) =
         * 450.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // measure view: constrain width-height to the capture aspect ratio
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            double ratio = getAspectRatio();
            if (width > height * ratio) {
                width = (int) (height * ratio + 0.5);
            } else {
                height = (int) (width / ratio + 0.5);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // attach the surface and start camera preview
                if (mCamera != null) {
                    // Covers the case where the camera was attached before the surface existed.
                    mCamera.setPreviewDisplay(holder);
                    startPreview();
                }
            } catch (Exception e) {
                Log.d(DEBUG_TAG, "Error setting camera preview: " + e.getMessage());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                int h) {
            // Reconfigures the camera for the new surface size or format, stopping and restarting
            // the preview.
            initializeCameraParams();
        }

        protected void initializeCameraParams() {
            // Does nothing without both a camera and a surface; setCamera and surfaceChanged call
            // it again when the missing part arrives.
            if (mCamera != null && mHolder.getSurface() != null) {
                // stop preview before making changes
                try {
                    mCamera.stopPreview();
                } catch (Exception e) {
                    // ignore: tried to stop a non-existent preview
                    Util.devNull(e);
                }

                // set preview size and make any resize, rotate or
                // reformatting changes here
                // start preview with new settings
                try {

                    // CAMERA_FACING_BACK has the value 0 and is passed here as the camera id,
                    // which is the same id getCamera opens.
                    setCameraDisplayOrientation(
                            Camera.CameraInfo.CAMERA_FACING_BACK,
                            mCamera,
                            mActivity.getWindowManager().getDefaultDisplay().getRotation());
                    Camera.Parameters params = mCamera.getParameters();
                    if (params != null) {
                        // Snapshot of the camera's current settings, used to restore them if the
                        // camera rejects the new combination.
                        final String oldParams = params.flatten();
                        previewSize = getBestPreviewSize(params);
                        pictureSize = getBestPictureSize(params);
                        try {
                            updateParams(params);
                            mCamera.setParameters(params);
                        } catch (RuntimeException re) {
                            Log.w(ActionBarActivity.TAG,
                                    "Camera rejected parameters. Setting only minimal safe-mode parameters");
                            Log.i(ActionBarActivity.TAG, "Resetting to saved camera params: " + oldParams);
                            // Reset:
                            if (oldParams != null) {
                                Camera.Parameters ps = mCamera.getParameters();
                                ps.unflatten(oldParams);
                                mCamera.setParameters(ps);
                            }
                        }
                    }

                    mCamera.setPreviewDisplay(mHolder);
                    startPreview();

                } catch (Exception e) {
                    // Any failure here gives up on the camera: it is released and the screen
                    // switches to the disabled state.
                    Log.w("CheckCaptureActivity", "Error starting camera preview: " + e.getMessage());

                    ((CheckCaptureActivity) mActivity).releaseCamera();
                    ((CheckCaptureActivity) mActivity).showDisabled(-1);
                }
            }
        }

        /**
         * Example for a back camera with sensor orientation 90: display ROTATION_0 gives
         * (90-0+360)%360 = 90, ROTATION_90 gives 0; a front camera with orientation 270 at
         * ROTATION_0 gives (270+0)%360 = 270, then (360-270)%360 = 90 to undo mirroring. Below
         * Gingerbread nothing is changed.
         */
        protected void setCameraDisplayOrientation(int cameraId,
                android.hardware.Camera camera, int rotation) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(cameraId, info);
                int degrees = 0;
                switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                }
                int result;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                        && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360;
                    result = (360 - result) % 360;
                } else {
                    result = (info.orientation - degrees + 360) % 360;
                }
                camera.setDisplayOrientation(result);
            }
        }

        /**
         * Requires previewSize and pictureSize to be already chosen, so it is only valid after
         * initializeCameraParams has run at least once.
         */
        protected void updateParams(android.hardware.Camera.Parameters parameters) {
            parameters.setPictureFormat(pictureFormat);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            String whiteMode = findParameterValue(parameters.getSupportedWhiteBalance(),
                    android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO);
            Log.d(DEBUG_TAG, "whiteMode: " + whiteMode);
            if (whiteMode != null) {
                parameters.setWhiteBalance(whiteMode);
            }

            // Flash prefers auto, then off; when the torch is requested, torch or else on replaces
            // it if the camera supports either.
            String flashMode = findParameterValue(
                    parameters.getSupportedFlashModes(),
                    android.hardware.Camera.Parameters.FLASH_MODE_AUTO,
                    android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            if (torchOn) {
                String torchMode = findParameterValue(
                        parameters.getSupportedFlashModes(),
                        android.hardware.Camera.Parameters.FLASH_MODE_TORCH,
                        android.hardware.Camera.Parameters.FLASH_MODE_ON);
                if (torchMode != null) {
                    flashMode = torchMode;
                }
            }
            Log.d(DEBUG_TAG, "flashMode: " + flashMode);
            if (flashMode != null) {
                parameters.setFlashMode(flashMode);
            }

            // Continuous-picture focus is preferred over auto; when neither is supported
            // supportsAutoFocus becomes false and no focus mode is set.
            String focusMode = findParameterValue(parameters.getSupportedFocusModes(),
                    android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                    android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);

            supportsAutoFocus = focusMode != null;
            if (supportsAutoFocus) {
                supportsContinuousAutoFocus = focusMode.startsWith("continuous");
            }
            Log.d(DEBUG_TAG, "focusMode: " + focusMode);
            if (focusMode != null) {
                parameters.setFocusMode(focusMode);
            }

        }

        /**
         * Reapplies all parameters with the flipped torch state; if the camera rejects them the
         * torch state is reset to off. Requires an open camera.
         */
        public void toggleTorch() {
            torchOn = !torchOn;

            try {
                Camera.Parameters params = mCamera.getParameters();
                if (params != null) {
                    updateParams(params);
                    mCamera.setParameters(params);
                }
            } catch (RuntimeException re) {
                torchOn = false;
                Log.w(CheckCaptureActivity.DEBUG_TAG, "Can't flash torch");
            }
        }

        /**
         * Returns the first desired value, in argument order, that the camera lists; for supported
         * [off, auto, torch] and desired (auto, off) the result is auto. Null when the supported
         * list is null or none match.
         */
        private static String findParameterValue(List<String> supportedValues, String... desiredValues) {
            Log.i(DEBUG_TAG, "Supported values: " + supportedValues);
            String result = null;
            if (supportedValues != null) {
                for (String desiredValue : desiredValues) {
                    if (supportedValues.contains(desiredValue)) {
                        result = desiredValue;
                        break;
                    }
                }
            }

            return result;
        }

        public void startPreview(){
            mCamera.startPreview();
            focus();
        }

        /**
         * In continuous mode only cancelAutoFocus is called, which lets the camera's continuous
         * focus run; in auto mode a one-shot autofocus is started with this view as the callback.
         */
        public void focus() {
            if (supportsAutoFocus) {
                if (supportsContinuousAutoFocus) {
                    mCamera.cancelAutoFocus();
                } else {
                    mCamera.cancelAutoFocus();
                    mCamera.autoFocus(this);
                }
            }
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Only the display rotation is used; the orientation is updated only when it
                // differs from the last value applied.
                int rotation = mActivity.getWindowManager().getDefaultDisplay()
                        .getRotation();

                if (mCamera != null && currentDisplayRotation != rotation) {
                    currentDisplayRotation = rotation;
                    // Before Ice Cream Sandwich the display orientation cannot be changed while
                    // the preview runs, so the preview is stopped and restarted around it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mCamera.stopPreview();
                    }
                    setCameraDisplayOrientation(
                            android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK,
                            mCamera, rotation);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        startPreview();
                    }
                }
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "Cannot handle sensor change.", e);
            }
        }

        private Camera.Size getBestPreviewSize(final Camera.Parameters parameters) {
            return getBestSupportedSize(parameters.getSupportedPreviewSizes(), PREVIEW_SIZE_MAX_WIDTH,
                            (int) ASPECT_WIDTH, (int) ASPECT_HEIGHT);
        }

        private Camera.Size getBestPictureSize(final Camera.Parameters parameters) {
            return getBestSupportedSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH,
                            (int) ASPECT_WIDTH, (int) ASPECT_HEIGHT);
        }

        /**
         * First keeps sizes whose width and height divide by the aspect numbers to the same
         * integer: 1920x1080 gives 120 and 120 and is kept. If none match, all sizes are
         * candidates.
         */
        protected Camera.Size getBestSupportedSize(final List<Camera.Size> previewSizes, final int preferredSize,
                final int aspectWidth, final int aspectHeight) {
            List<Camera.Size> filteredSizes = new ArrayList<Camera.Size>();

            // find the candidates matching the requested aspect ratio
            for (Camera.Size currentSize : previewSizes) {
                if ((currentSize.width / aspectWidth) == (currentSize.height / aspectHeight)) {
                    filteredSizes.add(currentSize);
                }
            }
            if (filteredSizes.size() == 0) {
                filteredSizes = previewSizes;
            }

            // walk the candidates from the last one, stopping at the first width at or above the threshold
            Camera.Size bestSize = null;
            if (filteredSizes.size() > 0) {
                for (int i = filteredSizes.size() - 1; i >= 0; i--) {
                    // Example with candidates [1920x1080, 1280x720, 800x450]: threshold 800 stops
                    // at 800x450, threshold 1600 passes 800 and 1280 and stops at 1920x1080; when
                    // no width reaches the threshold the loop ends on the first candidate.
                    Camera.Size currentSize = filteredSizes.get(i);
                    bestSize = currentSize;
                    if (bestSize.width >= preferredSize) {
                        break;
                    }
                }
            }

            // if no candidate found, pick the first one, which may not have
            // the same aspect ratio as the image
            if (bestSize == null) {
                bestSize = previewSizes.get(0);
            }

            return bestSize;
        }
    }

    private CameraPreview mPreview;

    /**
     * Checks the package manager's camera feature, then with BACK_ONLY also confirms on
     * Gingerbread and later that camera 0 faces back.
     */
    public static boolean checkCameraHardware(Context c) {
        boolean res = false;
        PackageManager pm = c.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.d(DEBUG_TAG, "PM says camera exists, presumed back-facing");
            res = true;
        }
        if (!BACK_ONLY && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            Log.d(DEBUG_TAG, "PM says front camera exists");
            res = true;
        }

        if (BACK_ONLY && res && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // handle the case when PM reports a back-facing cam when it is actually front-facing
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(0, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                Log.d(DEBUG_TAG, "CameraInfo says that (back) camera is front-facing");
                // report it as not found
                res = false;
            }
        }

        return res;
    }

    /**
     * Opens camera 0 only when it faces back; returns null on a front-facing camera 0 or on any
     * error, which openCamera then reports through showDisabled.
     */
    private Camera getCamera() {
        Camera camera = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                int cameraId = 0; // back-facing
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(cameraId);
                } else {
                    Log.d(DEBUG_TAG, "front camera found");
                }
            } else {
                camera = Camera.open();
            }
        } catch (Exception e) {
            Log.d(DEBUG_TAG, "No camera found");
        }
        return camera;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras; onCreate has
        // already read side and previous by then.
        setIntent(intent);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Switches to review mode: the bytes are kept for saveFile and the rotation recorded so
        // the saved image can be turned to match.
        this.imageData = data;
        imageRotation = getWindowManager().getDefaultDisplay().getRotation();

        updateButtons(false);

        if (FORCE_PREVIEW) {
            Bitmap preview = BitmapFactory.decodeByteArray(data, 0, data.length, getBitmapOptions());
            if (imageRotation == Surface.ROTATION_270) {
                // reverse landscape: turn the image upside down
                int iw = preview.getWidth();
                int ih = preview.getHeight();
                Matrix matrix =  new Matrix();
                // Rotates 180 degrees about the centre, so a 1600x900 bitmap keeps its 1600x900
                // size.
                matrix.setRotate(180, iw/2, ih/2);
                Bitmap rotated = Bitmap.createBitmap(preview, 0, 0, iw, ih, matrix, false);
                preview.recycle();
                preview = rotated;
            }
            mOverlay.setPreviewBitmap(preview);
        }

        // Re-enables take after the disable in onClick, ready for the next capture after a redo.
        mViewHolder.setViewEnabled(R.id.camera_take, true);
    }

    private String createFilename() {
        final File dir = getFilesDir();
        String filename = null;
        // Null is returned only when the files directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()){
            Log.e(DEBUG_TAG, "Can't create directory to save image.");
        } else {
            // Example: side 2 gives "check_back.jpg" inside the app files directory.
            String file = FILE_PREFIX + (side == CAPTURE_FRONT_IMAGE ? "front" : "back") + ".jpg";
            filename = dir.getPath() + java.io.File.separator + file;
        }
        return filename;
    }

    /**
     * Returns the written path, or null when no path could be made, compression reported failure
     * or writing threw.
     */
    private String saveFile() {
         String filename = createFilename();
         if (filename != null) {

            // decode, scale and rotate the captured image
            Bitmap img = createBitmap();

            File pictureFile = new File(filename);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pictureFile);
                // Compresses at quality PREF_QUALITY (30), trading image detail for a small file.
                if (!img.compress(Bitmap.CompressFormat.JPEG, PREF_QUALITY, fos)) {
                    filename = null;
                }
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "File" + filename + "not saved: "
                          + e.getMessage());
                filename = null;
              } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ie) {
                        Util.devNull(ie);
                    }
                }

                // Runs after the stream is closed, releasing the bitmap pixels whether or not the
                // write succeeded.
                img.recycle();
            }
        }
          return filename;
    }

    private BitmapFactory.Options getBitmapOptions(){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inInputShareable = false;
        options.inPurgeable = true;
        // RGB_565 stores 2 bytes per pixel instead of 4, halving memory for the full-size decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    private Bitmap createBitmap() {
        // Consumes imageData, so it must be called once per capture; it is cleared right after
        // decoding.
        Bitmap img = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, getBitmapOptions());
        imageData = null;
        int iw = img == null ? 0 : img.getWidth();
        int ih = img == null ? 0 : img.getHeight();
        if (iw != PREF_WIDTH) {
            int w = PREF_WIDTH;
            // Scales to 1600 wide keeping the proportions: a 3200x1800 capture becomes 1600x900,
            // and an 800x450 one is scaled up to 1600x900.
            int h = (int) (ih * ((float) w/iw));
            Bitmap scaled = Bitmap.createScaledBitmap(img, w, h, false);
            img.recycle();
            img = scaled;
            iw = w;
            ih = h;
        }

        if (imageRotation == Surface.ROTATION_270) {
            // reverse landscape: turn the image upside down
            Matrix m = new Matrix();
            m.setRotate(180, iw / 2, ih / 2);
            Bitmap transformed = Bitmap.createBitmap(img, 0, 0, iw, ih, m, false);
            img.recycle();
            img = transformed;
        }
        return img;
    }

    /**
     * true shows capture mode (take visible, redo hidden, use disabled); false shows review mode
     * with the opposite states.
     */
    private void updateButtons(boolean show) {
        mViewHolder.setViewVisible(R.id.camera_take, show);
        mViewHolder.setViewVisible(R.id.camera_redo, !show);
        mViewHolder.getView(R.id.camera_use).setEnabled(!show);
    }

    private void setProcessing() {
        mViewHolder.setViewVisible(R.id.camera_take, false);
        mViewHolder.setViewVisible(R.id.camera_redo, false);
        mViewHolder.setViewVisible(R.id.camera_use, false);
        mViewHolder.setViewVisible(android.R.id.progress, true);
    }

    @Override
    public boolean onCreateActionMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateActionMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.action_cancel, menu);
        return true;
    }

    @Override
    public boolean onActionItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_cancel) {
            // Cancels without calling setResult, so the caller gets the activity's default
            // RESULT_CANCELED.
            mOverlay.clearPreviewBitmap(true);
            finish();
            return true;
        }
        return super.onActionItemSelected(menuItem);
    }
}
