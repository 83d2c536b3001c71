/*
 * A SurfaceView that shows the live preview of the camera opened by RcrsvCameraActivity. Its
 * holder callbacks attach the camera when the surface is created, restart the preview when the
 * surface changes, and stop and release the camera when the surface is destroyed. Release checks
 * RcrsvCameraActivity's shared released flag, so the camera is released only once.
 */
package lorbelio.io.screenshare.androidsdk;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class RcrsvCameraPreview extends SurfaceView implements SurfaceHolder.Callback{
    private SurfaceHolder mHolder = null;
    private Camera mCamera;
    /**
     * False while the preview runs; set true between stopping and restarting it in surfaceChanged.
     */
    boolean mCameraNull;

    RcrsvCameraPreview(Context pContext, Camera pCamera) {
        super(pContext);
        Log.d("Rcrsv_Debug", "RcrsvCameraPreview Camera: " + pCamera.toString());
        //set camera field
        this.mCamera = pCamera;

        //install a surfaceholder.callback to take care of the preview
        this.mHolder = this.getHolder();
        this.mHolder.addCallback(this);
        this.mCameraNull = false;
    }

    public void surfaceCreated(SurfaceHolder holder){
        try
        {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mCameraNull = false;
        }
        catch(Exception error)
        {
            Log.d("temp", "No go on camera");
        }

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.d("Rcrsv_Debug","Surface Changed");
        // no worries if the preview doesn't exist yet
        if(this.mHolder.getSurface() == null)
        {
            return;
        }

        // stop preview before making changes
        try
        {
            // The preview is stopped before setPreviewDisplay and restarted after it. A failure in
            // either step is only logged.
            mCamera.stopPreview();
            this.mCameraNull = true;
        }
        catch(Exception error)
        {
            Log.d("Rcrsv_Debug", "error in stopping preview on surfaceChanged");
        }

        //any alterations to camera before here
        try
        {
            mCamera.setPreviewDisplay(this.mHolder);
            mCamera.startPreview();
            this.mCameraNull = false;
        }
        catch(Exception error)
        {
            Log.d("temp", "Stuff");
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder){
        Log.d("Rcrsv_Debug","surfaceDestroyed");
        // Unregisters this callback before the camera is released.
        this.mHolder.removeCallback(this);
        this.mHolder = null;
        if(mCamera != null && !RcrsvCameraActivity.getCameraHasBeenReleased()){
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            RcrsvCameraActivity.setCameraHasBeenReleased(true);
        }
    }

}
