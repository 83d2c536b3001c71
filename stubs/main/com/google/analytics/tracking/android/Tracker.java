/* Stand-in for Google Analytics v3 (com.google.analytics.tracking.android, not served by any
 * registry): a plain analytics stand-in with only the members the app calls. It keeps the fields
 * that are set and logs each hit with them. */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.d("GoogleAnalytics", "send " + hit);
    }
}
