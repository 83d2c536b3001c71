/*
 * Checks where the taps on the biometric intercept screen lead by reading the activity starts that
 * Robolectric records after each click. The first test works without a log-in. In it, help and
 * contact start their screens and leave the intercept open, the create-log-in-info button starts
 * its screen and finishes the intercept, and close only finishes. The second test logs in as the
 * trader user, waits for the transition hub's content and checks the served texts and the skip
 * link. logOut runs after each test, so no session carries over to the next.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralador.mobile3.R;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer;
import com.bralador.standin.server.BackEndServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BiometricInterceptActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @After
    public void logOut() throws Exception {
        StandInLogIn.logOut();
    }

    /**
     * Takes the next recorded start off Robolectric's queue, so each call checks one click; null
     * means no start has been recorded since the last read.
     */
    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

        // A fresh intercept is built, because the first one is already finishing.
        BiometricInterceptActivity loggedOut = Robolectric.buildActivity(BiometricInterceptActivity.class).setup().get();
        loggedOut.findViewById(R.id.biometric_close_button).performClick();
        assertTrue("logged out, close only closes", loggedOut.isFinishing());
        assertEquals(null, nextStarted());
    }

    @Test
    public void traderInTransitionSeesTheServedMessageAndSkipsIt() throws Exception {
        LogIn.as("trader", "trader123");
        // Waits until the transition hub JSON has been loaded, so the intercept built next can
        // show the served message.
        StandInLogIn.waitFor("the transition hub's content", () -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson != null);
        BiometricInterceptActivity intercept = Robolectric.buildActivity(BiometricInterceptActivity.class).setup().get();
        List<String> shown = StandInLogIn.texts(intercept.getWindow().getDecorView());
        // the content server's message; skip shows until the snooze's end date
        assertTrue(shown.toString(), shown.contains("Create your new log-in information") && shown.contains("Skip for now"));
        // The help and contact entries stay on screen while the message is shown.
        assertTrue(shown.toString(), shown.contains(intercept.getString(R.string.biometric_intercept_log_in_help))
                && shown.contains(intercept.getString(R.string.menu_contact)));
        intercept.findViewById(R.id.biometric_intercept_tda_skip_for_now_tv).performClick();
        assertTrue(intercept.isFinishing());
    }
}
