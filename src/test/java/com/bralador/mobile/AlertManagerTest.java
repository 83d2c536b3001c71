/*
 * Checks that switching on a notification preference before the device has been registered fails,
 * and that the failure carries the registration message as its text. The alert manager is the one
 * the app built at start-up, and the preference key comes from the settings manager's lookup of a
 * string resource.
 */
package com.bralador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.bralador.mobile.alertManager.PreferenceUpdateResult;
import com.bralador.mobile3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class AlertManagerTest {

    @Test
    public void aNotificationSwitchBeforeTheDeviceIsRegisteredIsRefusedWithTheReason() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // made at start-up because the entitlements (res/raw/entitlements.json) allow price alerts
        AlertManager alerts = Base.getAlertManager();
        assertNotNull(alerts);

        // logged out: the device token is not kept, so the device stays unregistered
        alerts.updateDeviceToken("fcm-token-1");
        String key = Base.getSettingsManager().getPreferenceKey(R.string.pref_notification_price_alerts);
        // setPreference is a suspending function, so runBlocking calls it from Java, passes in the
        // lambda's continuation and blocks until the result is ready.
        PreferenceUpdateResult result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> alerts.setPreference(key, true, continuation));

        // The refusal comes back as a result with success false and a message, not as an
        // exception.
        assertFalse(result.getSuccess());
        assertEquals(context.getString(R.string.alerts_device_not_registered), result.getMessage());
    }
}
