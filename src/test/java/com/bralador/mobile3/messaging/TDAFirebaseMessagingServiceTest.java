/*
 * Calls onMessageReceived directly with RemoteMessage data maps and checks where each push ends
 * up. While the keyguard is not in restricted input mode, a price alert shows only as a toast.
 * Once restricted input mode is on, the same alert posts one notification whose content intent
 * opens HomeActivity with the alertId. A message carrying only CONFIG_STATE "stale" turns the
 * CONFIG_STALE setting on. The main looper is idled after each alert so that work posted to the
 * main thread runs before the checks.
 */
package com.bralador.mobile3.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bralador.mobile.Base;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.standin.server.BackEndServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TDAFirebaseMessagingServiceTest {
    /**
     * Runs once for the class, so every test here uses the same started back end.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void priceAlertPushIsToastedInTheAppNotifiedOnALockedScreenAndStaleConfigIsRecorded() {
        Context context = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so messages reach it in the state it has when the
        // platform delivers them.
        TDAFirebaseMessagingService service = Robolectric.buildService(TDAFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A PRICE alert carries its id, symbol and asset type, and the message text is what the
        // user sees in both the toast and the notification.
        RemoteMessage alert = new RemoteMessage.Builder("alerts@push").addData("category", "PRICE")
                .addData("alertId", "77").addData("symbols", "AAPL").addData("assets", "EQUITY").addData("message", "AAPL is at 200.00").build();
        service.onMessageReceived(alert);
        // Idling runs the toast or notification work posted to the main looper; without it the
        // checks below would read stale state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("in the app: a toast", "AAPL is at 200.00", ShadowToast.getTextOfLatestToast());
        // Zero notifications shows that the in-app case uses the toast alone.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With restricted input mode on, the keyguard reports a locked screen, so the same alert
        // must now take the notification path.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        service.onMessageReceived(alert);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is expected, because the earlier in-app delivery posted none.
        assertEquals(1, shown.size());
        assertEquals("AAPL is at 200.00", shadowOf(shown.get(0)).getContentText().toString());
        // The PendingIntent's saved intent is the one a tap on the notification starts.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("77", opens.getStringExtra("alertId"));

        // Checking false first shows that the true below comes from the config message and not
        // from earlier state.
        assertFalse(Base.getSettingsManager().getBooleanSetting("CONFIG_STALE", false, false));
        service.onMessageReceived(new RemoteMessage.Builder("config@push").addData(TDAFirebaseMessagingService.CONFIG_STATE, "stale").build());
        assertTrue(Base.getSettingsManager().getBooleanSetting("CONFIG_STALE", false, false));
    }

    @Test
    public void newsAlertWithoutASymbolIsNotifiedOnALockedScreen() {
        Context context = RuntimeEnvironment.getApplication();
        TDAFirebaseMessagingService service = Robolectric.buildService(TDAFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // This NEWS alert has no "symbols" or "assets" keys, yet a locked screen still gets a
        // notification.
        service.onMessageReceived(new RemoteMessage.Builder("alerts@push").addData("category", "NEWS")
                .addData("alertId", "78").addData("message", "Markets close early today").build());
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Markets close early today", shadowOf(shown.get(0)).getContentText().toString());
    }
}
