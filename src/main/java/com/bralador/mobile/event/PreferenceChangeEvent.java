package com.bralador.mobile.event;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A helper event that fires whenever a shared preference changes. This event has helper methods
 * so its easy to "match" against a specific key.
 */
public class PreferenceChangeEvent {

    public final String key;
    public final SharedPreferences preferences;

    public PreferenceChangeEvent(SharedPreferences sharedPreferences, String key) {
        this.preferences = sharedPreferences;
        this.key = key;
    }

    public boolean matches(Context context, int preferenceKeyId) {
        // Resolves the string resource id to the key name before comparing.
        return matches(context.getString(preferenceKeyId));
    }

    public boolean matches(String preferenceKey) {
        // A null key never matches, even when the argument is also null.
        return (this.key != null && this.key.equals(preferenceKey));
    }

}
