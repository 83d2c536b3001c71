package com.bralador.mobile3.messaging;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.bralador.mobile.AlertManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.util.Format;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.NotificationIntentHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

/**
 * Routes incoming push messages either to an in-app toast or to a system notification. The
 * category lists loaded in the constructor decide which tap target and action buttons a
 * notification gets.
 */
public class NotificationMessageHandler {

  public static final String NOTIFICATION_ASSET_TYPE = "assets";
  public static final String NOTIFICATION_SYMBOL = "symbols";
  public static final String NOTIFICATION_MESSAGE = "message";
  public static final String NOTIFICATION_ID = "nid";
  public static final String NOTIFICATION_PUSH_ID = "pushId";
  public static final String NOTIFICATION_ALERT_ID = "alertId";
  public static final String NOTIFICATION_DOC_TYPE = "docType";
  public static final String NOTIFICATION_STATUS_TYPE = "statusType";
  public static final String NOTIFICATION_CATEGORY = "category";
  public static final String NOTIFICATION_ORDER_META_DATA = "orderMetaData";
  public static final String NOTIFICATION_ORDER_ID = "orderId";
  public static final String NOTIFICATION_ACCT_LAST_4 = "acctLast4";

  private static final String CHANNEL_ID = "channel-01";
  private List<String> priceVolumeCategories;
  private List<String> newsEventsCategories;
  private List<String> accountCategories;
  private List<String> taxCategories;
  private List<String> marginCategories;
  private List<String> intradayRiskCategories;
  private List<String> depstransfersCategories;
  private List<String> orderStatusCategories;
  private List<String> ignoredCategories;
  private static final CharSequence name = "Default";
  private static final int importance = NotificationManager.IMPORTANCE_DEFAULT;
  private AtomicLong lastAlertId = new AtomicLong(0);
  private Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
  public static final String TAG = NotificationMessageHandler.class.getSimpleName();

  /**
   * With no AlertManager, every category list is empty. Nothing is ignored, and every message gets
   * the generic notification.
   */
  public NotificationMessageHandler() {
    AlertManager alertManager = Base.getAlertManager();
    if (alertManager != null) {
      priceVolumeCategories = alertManager.getPriceVolumeCategories();
      newsEventsCategories = alertManager.getNewsEventsCategories();
      accountCategories = alertManager.getAccountCategories();
      taxCategories = alertManager.getTaxCategories();
      marginCategories = alertManager.getMarginCategories();
      intradayRiskCategories = alertManager.getIntradayRiskCategories();
      depstransfersCategories = alertManager.getDepstransfersCategories();
      orderStatusCategories = alertManager.getOrderStatusCategories();
      ignoredCategories = alertManager.getIgnoredCategories();
    } else {
      priceVolumeCategories = new ArrayList<>();
      newsEventsCategories = new ArrayList<>();
      accountCategories = new ArrayList<>();
      taxCategories = new ArrayList<>();
      marginCategories = new ArrayList<>();
      intradayRiskCategories = new ArrayList<>();
      depstransfersCategories = new ArrayList<>();
      orderStatusCategories = new ArrayList<>();
      ignoredCategories = new ArrayList<>();
    }
  }

  /**
   * Shows a push message notification
   *
   * @param context The context of the receiving service or activity.
   * @param message The push message payload data.
   */
  void showMessage(Context context, RemoteMessage message) {
    // Receipt is confirmed before any early return, so a push is acknowledged even when
    // notifications are disabled, the category is ignored or the message is toasted.
    confirmNotificationReceipt(message);

    NotificationManager notificationManager = Base.getNotificationManager();
    if (notificationManager == null || !notificationManager.areNotificationsEnabled()) {
      return;
    }

    String category = message.getData().get(NOTIFICATION_CATEGORY);
    if (ignoredCategories.contains(category)) {
      return;
    }

    // While the app is unlocked and in use, the message is handled here and no system notification
    // is posted.
    if (isToasted(context, getMessage(message), category)) {
      return;
    }

    if (Util.TEST_BUILD) {
      logData(message);
    }

    if (priceVolumeCategories.contains(category)) {
      sendPriceAlertPushNotification(context, message);
    } else if (newsEventsCategories.contains(category)) {
      sendNewsEventPushNotification(context, message);
    } else if (taxCategories.contains(category) && shouldRedirectToTaxDocsPage(message)) {
      sendTaxDocPushNotification(context, message);
    } else if (marginCategories.contains(category)) {
      sendMarginPushNotification(context, message);
    } else if (intradayRiskCategories.contains(category)) {
      sendIntradayRiskPushNotification(context, message);
    } else if (depstransfersCategories.contains(category)) {
      sendDepstransfersPushNotification(context, message);
    } else if (orderStatusCategories.contains(category)) {
      sendOrderStatusPushNotification(context, message);
    } else {
      sendGenericPushNotification(context, message);
    }
  }

  private void confirmNotificationReceipt(RemoteMessage message) {
    // Used when the message or its pushId is missing, so the confirm call always gets a value.
    String pushId = "Unknown-Push-ID";
    if (message != null && message.getData() != null && message.getData().get(NOTIFICATION_PUSH_ID) != null) {
      pushId = message.getData().get(NOTIFICATION_PUSH_ID);
    }
    ApiFactory.getInstance().getAlertsApi().confirmAlertNotification(pushId);
  }

  /**
   * The data "message" field takes precedence over the notification body.
   */
  private String getMessage(RemoteMessage message) {
    String notificationMessage = message.getData().get(NOTIFICATION_MESSAGE);
    if (notificationMessage == null && message.getNotification() != null) {
      notificationMessage = message.getNotification().getBody();
    }
    return notificationMessage;
  }

  /**
   * We always redirect to the tax docs page except if we know that no tax doc is available,
   * which is signalled by the doc type "NONE".
   *
   * @param message The push message data.
   * @return true if docType is not "NONE"
   */
  private boolean shouldRedirectToTaxDocsPage(RemoteMessage message) {
    return !"NONE".equalsIgnoreCase(message.getData().get(NOTIFICATION_DOC_TYPE));
  }

  private void sendPriceAlertPushNotification(Context context, RemoteMessage message) {
    // A price alert without an alertId shows nothing and is not tracked. The news-event sender
    // below follows the same rule.
    if (message.getData().get(NOTIFICATION_ALERT_ID) != null) {
      showNotificationMessage(context, message, NotificationIntentHandler.Companion.createPriceAlertNotificationIntent(context, message));
      Tracker.track(
          new Action("android:alert:pv:alert received:" + message.getData().get(NOTIFICATION_SYMBOL), VendorType.ANALYTICS));
    }
  }

  private void sendNewsEventPushNotification(Context context, RemoteMessage message) {
    if (message.getData().get(NOTIFICATION_ALERT_ID) != null) {
      showNotificationMessage(context, message, NotificationIntentHandler.Companion.createNewsEventNotificationIntent(context, message));
      Tracker.track(new Action("android:alert:news & events:alert received:" + message.getData().get(NOTIFICATION_SYMBOL),
          VendorType.ANALYTICS));
    }
  }

  private void sendTaxDocPushNotification(Context context, RemoteMessage message) {
    showNotificationMessage(context, message, NotificationIntentHandler.Companion.createTaxDocNotificationIntent(context, message));
    Tracker.track(new Action("android:alert:accdocs:alert received", VendorType.ANALYTICS));
  }

  private void sendMarginPushNotification(Context context, RemoteMessage message) {
    showNotificationMessage(context, message, NotificationIntentHandler.Companion.createMarginCallNotificationIntent(context, message));
    Tracker.track(new Action("android:alert:mcall:alert received", VendorType.ANALYTICS));
  }

  private void sendIntradayRiskPushNotification(Context context, RemoteMessage message) {
    showNotificationMessage(context, message, NotificationIntentHandler.Companion.createIntradayRiskNotificationIntent(context, message));
    Tracker.track(new Action("android:alert:intra_risk_liq:alert received", VendorType.ANALYTICS));
  }

  private void sendDepstransfersPushNotification(Context context, RemoteMessage message) {
    showNotificationMessage(context, message, NotificationIntentHandler.Companion.createDepstransfersNotificationIntent(context, message));
    Tracker.track(new Action("android:alert:depstransfers:alert received", VendorType.ANALYTICS));
  }

  private void sendOrderStatusPushNotification(Context context, RemoteMessage message) {
    String metaDataStr = message.getData().get(NOTIFICATION_ORDER_META_DATA);
    String acctLast4 = null;
    String parsedOrderId = null;
    try {
      Gson gson = new Gson();
      OrderMetaDataDO mdm = gson.fromJson(metaDataStr, OrderMetaDataDO.class);
      parsedOrderId = parseOrderId(mdm.getOrderId());
      acctLast4 = mdm.getAcctLast4();
    } catch (Exception e) {/* missing or malformed metadata leaves both ids null */}
    showNotificationMessage(context, message, NotificationIntentHandler.Companion.createOrderStatusNotificationIntent(context, message, acctLast4, parsedOrderId));
    Tracker.track(new Action("android:alert:order_status:alert received", VendorType.ANALYTICS));
  }

  /**
   * Drops everything from the first '.' onward, for example "12345.0" becomes "12345". A leading
   * '.' (index 0) leaves the string unchanged.
   */
  public String parseOrderId(String orderId) {
    if (orderId == null) {
      return null;
    }
    int index = orderId.indexOf(".");
    if (index > 0) {
      orderId = orderId.substring(0, index);
    }
    return orderId;
  }

  private void logData(RemoteMessage message) {
    for (Map.Entry<String, String> entry : message.getData().entrySet()) {
      TDALog.d(TAG, entry.getKey() + " : " + entry.getValue());
    }
  }

  private void sendGenericPushNotification(Context context, RemoteMessage message) {
    showNotificationMessage(context, message, NotificationIntentHandler.Companion.createGenericNotificationIntent(context, message));
  }

  /**
   * Example: two messages in a row without an alertId, both sent at 1000, get ids 1000 and 1001.
   * Only a repeat of the immediately preceding value is shifted.
   */
  private String getAlertId(RemoteMessage message) {
    String alertId = message.getData().get(NOTIFICATION_ALERT_ID);

    // A push notification without an alertId uses its sent time as id; a repeat of the last
    // sent time is moved one ahead so it shows as a separate notification.
    if (alertId == null) {
      long sentTime = message.getSentTime();
      if (sentTime == lastAlertId.get()) {
        sentTime++;
      }
      lastAlertId.set(sentTime);
      alertId = String.valueOf(sentTime);
    }
    return alertId;
  }

  /**
   * @param context      The context of the receiving service or activity.
   * @param message      The push message payload data.
   * @param intentScreen The intent to open after clicking the notification, or null.
   */
  private void showNotificationMessage(Context context, RemoteMessage message, Intent intentScreen) {
    NotificationManager notificationManager = Base.getNotificationManager();
    if (notificationManager == null) {
      return;
    }

    // Creating a channel with an existing id does not reset settings the user has changed, so
    // calling this on every message is fine.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
      notificationManager.createNotificationChannel(channel);
    }

    // The alert id feeds the notification id. A message with the same id replaces the earlier
    // notification instead of adding another one.
    String alertId = getAlertId(message);
    String messageText = getMessage(message);

    int notificationId = getNotificationId(alertId);

    Notification.Builder builder = new Notification.Builder(context)
        .setSmallIcon(R.drawable.ic_launcher_notificaton)
        .setContentTitle(context.getString(R.string.title_alert_notification))
        .setContentText(messageText)
        .setSound(notification)
        .setVibrate(new long[]{500, 1000})
        .setStyle(new Notification.BigTextStyle().bigText(messageText));

    if (intentScreen != null) {
      PendingIntent pendingIntentScreen = createPendingIntent(context, intentScreen);
      builder.setContentIntent(pendingIntentScreen);
    }

    // Action buttons need the final notification id so their intents can refer to this
    // notification.
    addActionButtonsForMessage(context, builder, notificationId, message);

    builder.setColor(context.getResources().getColor(R.color.appBrandColor, null));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder.setChannelId(CHANNEL_ID);
    }

    // Auto-cancel removes the notification once the user taps it.
    builder.setAutoCancel(true);
    notificationManager.notify(notificationId, builder.build());
  }

  /**
   * Converts an alertKey string to a notification id, shifting values above Integer.MAX_VALUE down by Integer.MAX_VALUE.
   *
   * @param alertKey The alertKey's value.
   * @return the notification id.
   */
  private int getNotificationId(String alertKey) {
    // Example: 2147483650 exceeds Integer.MAX_VALUE (2147483647) by 3, so the id becomes 3. Values
    // up to MAX_VALUE are cast unchanged.
    long notificationId = Format.parseLong(alertKey);
    if (notificationId > Integer.MAX_VALUE) {
      notificationId = notificationId - Integer.MAX_VALUE;
    }
    return (int) notificationId;
  }

  /**
   * Only price/volume and news/event notifications get action buttons. Both get Details, and Trade
   * when isTradable allows it.
   */
  private void addActionButtonsForMessage(Context context, Notification.Builder builder, int notificationId, RemoteMessage message) {
    String category = message.getData().get(NOTIFICATION_CATEGORY);

    if (priceVolumeCategories.contains(category)) {
      addAlertDetailsButton(context, builder, notificationId, message);
      addTradeButton(context, builder, notificationId, message);
    } else if (newsEventsCategories.contains(category)) {
      addAlertDetailsButton(context, builder, notificationId, message);
      addTradeButton(context, builder, notificationId, message);
    }
  }

  private void addAlertDetailsButton(Context context, Notification.Builder builder, int notificationId, RemoteMessage message) {
    Intent intentScreen = NotificationIntentHandler.Companion.createAlertDetailIntent(context, message, notificationId);
    builder.addAction(new Notification.Action.Builder(null, context.getString(R.string.alert_action_details),
        createPendingIntent(context, intentScreen)).build());
  }

  /**
   * Trade action button is only added when the alert has a single symbol or a single asset type, and the asset type is not INDEX, FUND, OPTION, FUTURE or FOREX
   *
   * @param context        The context related to the notification.
   * @param builder        the builder object to add button to.
   * @param notificationId the ID of the notification to add button to.
   * @param message        the Remote message object.
   */
  private void addTradeButton(Context context, Notification.Builder builder, int notificationId, RemoteMessage message) {
    if (isTradable(message.getData().get(NOTIFICATION_SYMBOL), message.getData().get(NOTIFICATION_ASSET_TYPE))) {
      Intent intentScreen = NotificationIntentHandler.Companion.createAlertTradeIntent(context, message, notificationId);
      builder.addAction(new Notification.Action.Builder(null, context.getString(R.string.alert_action_trade),
          createPendingIntent(context, intentScreen)).build());
    }
  }

  /**
   * Every PendingIntent gets its own request code from Util.getRandomNumber, so the content intent
   * and each button do not overwrite each other's extras. FLAG_IMMUTABLE is required on newer
   * Android versions.
   */
  private PendingIntent createPendingIntent(Context context, Intent intent) {
    return PendingIntent.getActivity(context, Util.getRandomNumber(), intent, PendingIntent.FLAG_CANCEL_CURRENT
        | PendingIntent.FLAG_IMMUTABLE);
  }

  private boolean isTradable(String symbols, String assetType) {
    // Symbols and asset types arrive as space-separated lists.
    if (symbols == null || assetType == null) {
      return false;
    }
    String[] symbolsArrays = symbols.split(" ");
    String[] assetTypeArrays = assetType.split(" ");
    if (symbolsArrays.length != 1 && assetTypeArrays.length != 1) {
      return false;
    }
    return !"INDEX".equalsIgnoreCase(assetType)
        && !"FUND".equalsIgnoreCase(assetType)
        && !"OPTION".equalsIgnoreCase(assetType)
        && !"FUTURE".equalsIgnoreCase(assetType)
        && !"FOREX".equalsIgnoreCase(assetType);
  }

  /**
   * Check if the app process is currently foreground or visible.
   *
   * @return false in background, true if foreground or visible or if the check fails.
   */
  private boolean isAppInForeground() {
    // Defaults to true, so if the check throws, the message is treated as in-app and toasted
    // instead of posted.
    boolean isForeground = true;
    try {
      ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
      ActivityManager.getMyMemoryState(myProcess);
      if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
          && myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
        isForeground = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isForeground;
  }

  /**
   * Check whether the current system is the screen locked
   *
   * @param context The context related to the notification.
   * @return true if system is the screen locked
   */
  private boolean isLockedScreen(Context context) {
    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
  }

  /**
   * Show Toast Message in our app if user is currently using (i.e. screen lock/off = false and app is in the foreground),
   * otherwise display as a push notification.
   *
   * @param context  The context related to the notification.
   * @param messages the text of the notification message.
   * @return true if the message is toasted.
   */
  private boolean isToasted(Context context, String messages, String category) {
    boolean isToasted = false;
    // Order-status messages still count as toasted here. While the app is in use they get no
    // toast, no refresh event and no notification.
    if (!isLockedScreen(context) && isAppInForeground()) {
      isToasted = true;
    if(!orderStatusCategories.contains(category)) {
      showToastMessage(context, messages);
      // Posts a refresh so visible alert screens can update after a toast.
      Base.postEvent(AlertEditEvent.refreshEvent());
     }
    }
    return isToasted;
  }

  /**
   * Show Toast Message in our app with vibration and sound matching the ringer mode.
   *
   * @param context  The context related to the notification.
   * @param messages the text of the notification message.
   */
  private void showToastMessage(Context context, String messages) {
    Base.toastLong(messages);
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if(audioManager != null) {
      // Normal mode vibrates and plays the sound, vibrate mode only vibrates, and silent mode
      // shows the toast alone.
      switch (audioManager.getRingerMode()){
        case AudioManager.RINGER_MODE_NORMAL:
          Base.vibrate(Base.TRADE_VIBRATION, -1);
          ringtone(context);
          break;
        case AudioManager.RINGER_MODE_SILENT:
          break;
        case AudioManager.RINGER_MODE_VIBRATE:
          Base.vibrate(Base.TRADE_VIBRATION, -1);
          break;
      }
    }
  }

  /**
   * Any failure to get or play the ringtone is swallowed, so a sound problem never breaks the
   * toast path.
   */
  private synchronized void ringtone(Context context){

      try {
      Ringtone r = RingtoneManager.getRingtone(context, notification);
      r.play();
      } catch (Exception e) {
      //suppress
    }
  }

  /**
   * Cancels a push message notification
   *
   * @param context The context of the receiving service or activity.
   * @param notificationId The notification id.
   */
  public static void cancelNotification(@Nonnull Context context, int notificationId) {
    NotificationManager notificationManager = Base.getNotificationManager();
    // Id 0 is treated as "no notification" and is never cancelled.
    if (notificationManager != null && notificationId != 0) {
      notificationManager.cancel(notificationId);
    }
  }
}
