/*
 * Short-lived activity that starts the shared realtime session's audio and video once camera
 * permission is held, then closes itself. onCreate reads the requestingVideo extra, then either
 * calls start right away or hands the activity to RcrsvCaptureHelper.fireCameraIntent, and
 * onRequestPermissionsResult calls start if permission is granted. start attaches a new
 * RcrsvAudioVideo to the RealtimeSession singleton and waits on its asynchronous initialize. It
 * then connects, optionally signals the guest over the session socket, and finishes. The remaining
 * lifecycle and touch overrides report each event to InstrumentationCallbacks before the
 * framework's own handling.
 */
package lorbelio.io.screenshare.androidsdk;

import static android.Manifest.permission.CAMERA;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class CameraActivity extends Activity {

    private boolean requestingVideo;
    private RcrsvSessionType sessionType;

    private static final String EXTRA_DATA_SESSION_TYPE = "sessionType";
    private static final String REQUESTING_VIDEO = "requestingVideo";


    static {
        // Sets the BuildInfo flag once when the class loads; any Throwable is swallowed, so this
        // block never stops the activity class from loading.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac) {
                BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac = true;
            }
        } catch (Throwable th) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);


        // The launching intent must carry a Boolean under requestingVideo, which later decides
        // whether the host-to-guest signal is sent after connecting.
        this.requestingVideo = (boolean) this.getIntent().getExtras().getSerializable(REQUESTING_VIDEO);

        // When permission is not yet held, start is deferred; it runs later from
        // onRequestPermissionsResult only if the camera permission is then granted.
        if (ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_DENIED) {
            RcrsvCaptureHelper.fireCameraIntent(this);
        }
        else {
            start();
        }
    }

    private void start() {


        try {

            RealtimeSession singleton = RealtimeSession.getSessionObject();
            RcrsvAudioVideo audioVideo = new RcrsvAudioVideo(singleton, singleton);
            // The new instance replaces whatever audioVideo the session held, and the same
            // singleton is passed as both constructor arguments.
            singleton.audioVideo = audioVideo;


            // The result of initialize arrives through the done and fail callbacks below, while
            // the outer catch only sees exceptions thrown synchronously by the setup calls.
            RcrsvUtil.deferredManager.when(audioVideo.initialize())
                    .done(new DoneCallback<Boolean>() {
                        @Override
                        public void onDone(Boolean isInitialized) {

                            if (isInitialized) {
                                audioVideo.connect();

                                try {

                                    // send host to guest signal
                                    if(requestingVideo){
                                        singleton.socket.messageHostToGuest();
                                    }


                                    // The activity finishes whether or not the signal was sent,
                                    // and the catch below also finishes, so a throwing signal
                                    // still closes it.
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    finish();
                                }


                            }
                        }

                    })
                    .fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception e) {
                            Log.d("Rcrsv_Debug", "Failed to initialize video chat", e);
                            finish();
                        }
                    });
        } catch (Exception ex) {
            final String DEBUG_TAG = "Rcrsv_Debug";
            Log.d(DEBUG_TAG, "Failed to connect to video chat");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the live permission state instead of reading grantResults, so start runs only
        // when camera access is actually granted, and any other outcome closes the activity.
        if (ContextCompat.checkSelfPermission(this,CAMERA) == PackageManager.PERMISSION_GRANTED){
            start();
        }else{
            finish();
        }
    }
    /**
     * Each override below reports the event to InstrumentationCallbacks first, then defers to the
     * superclass unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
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
