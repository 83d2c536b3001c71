package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class OverlayActivity extends Activity {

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
        if (Common.currentAndroidVersionGreaterThanOrEqualToOreo && !Settings.canDrawOverlays(this)) {
            RcrsvCaptureHelper.fireOverlayIntent(this);
        } else {
            startMicActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Common.currentAndroidVersionGreaterThanOrEqualToOreo && Settings.canDrawOverlays(this)) {
            startMicActivity();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage("The application will continue without showing client and host pointers").setPositiveButton("Continue", positiveListener)
                    .setNegativeButton("Cancel", negativeListener);
            builder.create();
            builder.show();
        }
    }

    private void startMicActivity() {
        Intent i = new Intent(this, MicActivity.class);
        i.putExtra("sessionType", FullDeviceSession.getSessionType());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i,0);
        finish();
    }

    DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
      RcrsvUtil.Log("User has opted to continue without pointers");
        startMicActivity();
    };

    DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
        FullDeviceSession.getListener().userCancelledBeforeSessionStarted();
        RcrsvUtil.Log("Canceled and will not continue running the service due to user input.");
        finish();
    };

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
