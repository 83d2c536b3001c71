package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bralador.mobile3.R;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiometricInterceptActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    private static String nextStarted() {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void helpAndContactStayOnTheInterceptCreateLoginInfoAndCloseLeaveIt() {
        BiometricInterceptActivity intercept = Robolectric.buildActivity(BiometricInterceptActivity.class).setup().get();

        intercept.findViewById(R.id.biometric_intercept_tda_log_in_help_layout).performClick();
        assertEquals(LogOnHelpActivity.class.getName(), nextStarted());
        intercept.findViewById(R.id.biometric_intercept_tda_contact_us_layout).performClick();
        assertEquals(ContactUsActivity.class.getName(), nextStarted());
        assertFalse(intercept.isFinishing());

        intercept.findViewById(R.id.biometric_intercept_tda_create_schwab_login_info_button).performClick();
        assertEquals(CreateSchwabLoginInfoActivity.class.getName(), nextStarted());
        assertTrue(intercept.isFinishing());

        BiometricInterceptActivity loggedOut = Robolectric.buildActivity(BiometricInterceptActivity.class).setup().get();
        loggedOut.findViewById(R.id.biometric_close_button).performClick();
        assertTrue("logged out, close only closes", loggedOut.isFinishing());
        assertEquals(null, nextStarted());
    }
}
