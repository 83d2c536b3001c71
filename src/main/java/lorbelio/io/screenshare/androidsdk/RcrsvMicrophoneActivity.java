/*
 * An Activity with no behaviour of its own: each touch dispatch, configuration change and
 * lifecycle callback first reports the activity to the AppDynamics InstrumentationCallbacks and
 * then runs the Activity base implementation. A static initializer sets a BuildInfo flag once,
 * when the class is loaded.
 */
package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class RcrsvMicrophoneActivity extends Activity {
    static {
        // Any Throwable from touching the flag is swallowed, so a problem here can't turn into an
        // ExceptionInInitializerError that would stop the activity class from loading.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac) {
                BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac = true;
            }
        } catch (Throwable e) {}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The report happens before dispatch, and the result is whatever the base dispatch
        // returns, so instrumentation never changes whether a touch is consumed.
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The report comes before super.onCreate, so the callback sees the bundle before the base
        // class restores state from it.
        InstrumentationCallbacks.onCreateCalled(this, bundle);
        super.onCreate(bundle);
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
