package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class FullDeviceActivity extends Activity {

    private RcrsvSessionType sessionType;
    private static final String EXTRA_DATA_SESSION_TYPE = "sessionType";

    private boolean hasStartedProjection = false;
    private int activityRequestCode;
    private int activityResultCode;
    private Intent activityData;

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
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        if(b != null){
            hasStartedProjection = b.getBoolean("hasStartProjection",false);
        }else{
            hasStartedProjection = false;
        }
        if(!hasStartedProjection)startProjection();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        hasStartedProjection = savedInstanceState.getBoolean("hasStartProjection",false);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("hasStartProjection",hasStartedProjection);
    }

    private void startProjection(){
        RcrsvCaptureHelper.fireScreenCaptureIntent(this);
        hasStartedProjection = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityRequestCode = requestCode;
        activityResultCode = resultCode;
        activityData = data;
        handleActivityResultStuff();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Rcrsv_Debug", "Request permissions result created");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleActivityResultStuff();
    }

    private void handleActivityResultStuff(){
        if(!RcrsvCaptureHelper.handleActivityResult(this,activityRequestCode,activityResultCode,activityData)) {
            super.onActivityResult(activityRequestCode, activityResultCode, activityData);
            hasStartedProjection = false;
        }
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
