/* Stand-in for the Localytics SDK (com.localytics.androidx, not served by any registry): a plain
 * analytics/marketing stand-in with only the members the app calls; it records nothing remotely. */
package com.localytics.androidx;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Each tag and trigger call here only writes a debug log line. The messaging and call-to-action
 * listeners are stored but never called, unlike the Localytics SDK, which consults them, so no
 * in-app, push or deep-link decision ever reaches the app. Profile attributes go into a static map
 * keyed as scope and name, for example APPLICATION:plan.
 */
public final class Localytics {
    private static final String TAG = "Localytics";

    /** Where a profile attribute is kept. */
    public enum ProfileScope { APPLICATION, ORGANIZATION }

    private static final Map<String, String> profile = new HashMap<>();
    private static final Map<Integer, String> dimensions = new HashMap<>();
    private static MessagingListenerV2 messagingListener;
    private static CallToActionListenerV2 callToActionListener;
    private static String customerId;
    private static String pushRegistrationId;

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
        Log.d(TAG, "autoIntegrate");
    }

    public static void setMessagingListener(MessagingListenerV2 listener) {
        messagingListener = listener;
    }

    public static void setCallToActionListener(CallToActionListenerV2 listener) {
        callToActionListener = listener;
    }

    public static void triggerInAppMessage(String triggerName) {
        Log.d(TAG, "triggerInAppMessage " + triggerName);
    }

    public static void tagScreen(String screen) {
        Log.d(TAG, "tagScreen " + screen);
    }

    public static void tagEvent(String eventName) {
        tagEvent(eventName, null);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.d(TAG, "tagEvent " + eventName + " " + attributes);
    }

    public static void tagCustomerLoggedIn(Customer customer, String methodName, Map<String, String> attributes) {
        customerId = customer != null ? customer.getCustomerId() : null;
        Log.d(TAG, "tagCustomerLoggedIn " + methodName + " " + attributes);
    }

    public static void tagCustomerLoggedOut(Map<String, String> attributes) {
        customerId = null;
        Log.d(TAG, "tagCustomerLoggedOut " + attributes);
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public static void tagSearched(String queryText, String contentType, Long resultCount, Map<String, String> attributes) {
        Log.d(TAG, "tagSearched " + queryText + " " + attributes);
    }

    public static void tagShared(String itemName, String itemId, String itemType, String methodName, Map<String, String> attributes) {
        Log.d(TAG, "tagShared " + itemName + " " + methodName);
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        Log.d(TAG, "tagPurchased " + itemName + " " + itemId + " " + itemPrice);
    }

    public static void setProfileAttribute(String attributeName, String attributeValue, ProfileScope scope) {
        profile.put(scope + ":" + attributeName, attributeValue);
    }

    public static void setCustomDimension(int dimension, String value) {
        dimensions.put(dimension, value);
    }

    public static void displayPushNotification(Bundle data) {
        Log.d(TAG, "displayPushNotification " + data);
    }

    public static void setPushRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }
}
