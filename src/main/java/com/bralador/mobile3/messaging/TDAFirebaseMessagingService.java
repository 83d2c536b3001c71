/*
 * Routes incoming Firebase Cloud Messaging data messages and keeps the device push token
 * registered. onMessageReceived branches on the payload: a CONFIG_STATE value of STALE marks a
 * stored setting and refetches remote config when the app is in the foreground, a non-empty
 * "category" goes to NotificationMessageHandler, and anything else is offered to Localytics.
 * Tokens arriving through onNewToken, or fetched on demand by updateRegistration, all end in
 * updateAppComponentToken, which passes the token to the alert manager and Localytics and
 * subscribes to the PUSH_RC topic.
 */
package com.bralador.mobile3.messaging;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.localytics.androidx.Localytics;
import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.app.Application;

import java.util.Map;
import java.util.Objects;

public class TDAFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = TDAFirebaseMessagingService.class.getSimpleName();

    public static final String CONFIG_STATE = "CONFIG_STATE";

    public static final String STALE = "STALE";

    public static final String PUSH_RC = "PUSH_RC";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.containsKey(CONFIG_STATE)) {
            String message = data.get(CONFIG_STATE);
            // If CONFIG_STATE is present but mapped to null, requireNonNull throws
            // NullPointerException; any value other than STALE, in any letter case, is ignored.
            if (Objects.requireNonNull(message).equalsIgnoreCase(STALE)) {
                TDALog.w(TAG, "Remote config stale data notification received");
                // The flag is stored before the foreground check, so a message received in the
                // background still leaves it set even though no fetch happens.
                Base.getSettingsManager().putBooleanSetting("CONFIG_STALE", true, false);

                boolean isAppInForeground = Application.getInstance().isAppRunningInForeground();

                // if app is in foreground when this notification is received and the configuration is
                // stale, fetch config silently.
                if (isAppInForeground) {
                    MyFirebaseRemoteConfig remoteConfig = new MyFirebaseRemoteConfig(true);
                    remoteConfig.fetchRemoteConfigData();
                }
            }
        } else {
            // The "category" check runs only when CONFIG_STATE is absent; a missing or empty
            // category falls through to the Localytics path.
            String ns = data.get("category");
            if (ns != null && !ns.isEmpty()) {
                NotificationMessageHandler h = new NotificationMessageHandler();
                h.showMessage(getApplicationContext(), remoteMessage);
            } else {
                sendLocalyticsPushNotification(remoteMessage);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        updateRegistration(s);
    }

    private void sendLocalyticsPushNotification(RemoteMessage remoteMessage) {
        Map<String, String> paymentMap = remoteMessage.getData();
        // Only payloads carrying an "ll" key are shown by Localytics; any other message is dropped
        // without notice.
        if (paymentMap.containsKey("ll")) {
            Localytics.displayPushNotification(convertMap(paymentMap));
        }
    }

    private Bundle convertMap(Map<String, String> payment) {
        // A null map yields an empty Bundle with capacity 0 rather than failing.
        final Bundle bundle = new Bundle(payment != null ? payment.size() : 0);
        if (payment != null) {
            for (Map.Entry<String, String> entry : payment.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * This method is static so callers outside the service can use it; a null token triggers an
     * asynchronous token fetch, and a failed fetch is logged and dropped.
     */
    public static void updateRegistration(String token) {

        if (token != null) {
            updateAppComponentToken(token);
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                task -> {
                    if (!task.isSuccessful()) {
                        Exception exception = task.getException();
                        if (exception != null) {
                            TDALog.w(TAG, exception.getLocalizedMessage());
                        }
                        return;
                    }
                    String result = task.getResult();
                    if (result != null) {
                        updateAppComponentToken(result);
                    }
                });
        }
    }

    private static void updateAppComponentToken(String token) {
        AlertManager iMgr = Base.getAlertManager();
        if (iMgr != null) {
            iMgr.updateDeviceToken(token);
        }

        Localytics.setPushRegistrationId(token);
        // The topic subscription is repeated on every token update.
        FirebaseMessaging.getInstance().subscribeToTopic(PUSH_RC);
    }
}
