/*
 * Verifies that intents built from push-message payloads start the alert, trade and account-detail
 * screens with the right extras once they reach a resumed home screen. A shared back end is
 * started once for the class and a user is logged in. One home activity controller is then reused
 * for all three notifications in turn. For each one, open() swaps the intent in, cycles pause and
 * resume, and waits until the target screen is recorded as started.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralador.mobile.Base;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationIntentHandlerTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Arguments pair up as key, value, key, value, so their count must be even.
     */
    private static RemoteMessage message(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("bralador@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        return builder.build();
    }

    /** The notification's intent reaches HomeActivity (as a tap on it does) and is handled on resume. */
    private static Intent open(ActivityController<HomeActivity> home, Intent notification, Class<?> screen) throws Exception {
        home.get().setIntent(notification);
        // The resume pass is what makes the home screen read the intent that was just swapped in.
        home.pause().resume();
        // A one-element array lets the lambda hand the found intent back, because a lambda cannot
        // assign to a captured local.
        Intent[] started = new Intent[1];
        StandInLogIn.waitFor(() -> (started[0] = StandInLogIn.started(screen)) != null);
        return started[0];
    }

    @Test
    public void openedNotificationsRouteToAlertTradeAndAccountScreens() throws Exception {
        LogIn.as("demo", "demo123");
        android.content.Context context = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Idling runs the work the home screen posted during setup, before any notification
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        Intent alert = open(home, NotificationIntentHandler.Companion.createPriceAlertNotificationIntent(context,
                message("category", "PRICE", "alertId", "42", "statusType", "TRIGGERED", "assets", "EQUITY")), AlertActivity.class);
        assertEquals("42", alert.getStringExtra("extraId"));
        // The payload status TRIGGERED must arrive in its display form "Triggered".
        assertEquals("Triggered", alert.getStringExtra("extraAlertStatus"));

        Intent trade = open(home, NotificationIntentHandler.Companion.createAlertTradeIntent(context,
                message("category", "PRICE", "alertId", "42", "symbols", "AAPL", "assets", "EQUITY"), 7), TradeActivity.class);
        assertNotNull(trade);

        // a margin call on the selected account (ending 0001) shows its balances
        open(home, NotificationIntentHandler.Companion.createMarginCallNotificationIntent(context,
                message("category", "MCALL", "alertId", "43", "acctLast4", "0001")), AccountDetailActivity.class);
        // Beyond starting the account screen, the margin call must change the selected account to
        // the one matching the given last four digits.
        assertEquals("490000001", Base.getAccountManager().getSelectedAccount().getId());
    }
}
