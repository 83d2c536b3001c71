package lorbelio.io.screenshare.androidsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class MicActivity extends Activity {

    private RcrsvSessionType sessionType;

    private static final String EXTRA_DATA_SESSION_TYPE = "sessionType";

// --- EuMagent Instrumentation -- DO NOT EDIT MANUALLY

    static {
        try {
            if (!com.appdynamics.eumagent.runtime.BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac) {
                com.appdynamics.eumagent.runtime.BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac = true;
            }
        } catch (java.lang.Throwable t) {
        }
    }


    protected void onCreate(android.os.Bundle b) {com.appdynamics.eumagent.runtime.InstrumentationCallbacks.onCreateCalled(this, b);
        super.onCreate(b);
        sessionType = (RcrsvSessionType) getIntent().getExtras().getSerializable(EXTRA_DATA_SESSION_TYPE);
        if (sessionType != RcrsvSessionType.Realtime && Common.currentAndroidVersionGreaterThanOrEqualToMarshmallow && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            RcrsvCaptureHelper.fireMicCaptureIntent(this);
        } else {
            startFullDeviceActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
            startFullDeviceActivity();
        }else{
            finish();
        }
    }

    private void startFullDeviceActivity(){
        Intent i = new Intent(this, FullDeviceActivity.class);
        i.putExtra(EXTRA_DATA_SESSION_TYPE, FullDeviceSession.getSessionType());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i,0);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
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
