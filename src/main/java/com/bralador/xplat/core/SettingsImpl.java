/*
 * Settings implementation backed by Android SharedPreferences that stores each type with the
 * matching typed get or put call. Every method first checks that preferences is non-null; if it is
 * null, getters return the supplied default and setters do nothing. Writes go through edit() and
 * apply(), so the in-memory value changes at once and is saved to disk in the background.
 */
package com.bralador.xplat.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.annotation.Nonnull;

public class SettingsImpl extends com.bralador.xplat.core.Settings {
    /**
     * Kept for subclasses, and SecureSettingsImpl uses it to build its encryption helper.
     */
    protected Context context;
    protected SharedPreferences preferences;

    /**
     * Protected so a subclass can supply its own preferences file instead of the default one.
     */
    protected SettingsImpl(@Nonnull Context naturalContext, @Nonnull SharedPreferences preferences) {
        this.context = naturalContext;
        this.preferences = preferences;
    }

    public SettingsImpl(@Nonnull Context naturalContext) {
        // Uses the app's default shared preferences for the given context.
        this(naturalContext, PreferenceManager.getDefaultSharedPreferences(naturalContext));
    }

    @Override
    public boolean getBooleanPreference(@Nonnull String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (preferences != null) {
            value = preferences.getBoolean(key, defaultValue);
        }
        return value;
    }

    @Override
    public int getIntegerPreference(@Nonnull String key, int defaultValue) {
        int value = defaultValue;
        if (preferences != null) {
            value = preferences.getInt(key, defaultValue);
        }
        return value;
    }

    @Override
    public long getLongPreference(@Nonnull String key, long defaultValue) {
        long value = defaultValue;
        if (preferences != null) {
            value = preferences.getLong(key, defaultValue);
        }
        return value;
    }

    @Override
    @Nonnull
    public String getStringPreference(@Nonnull String key, @Nonnull String defaultValue) {
        String value = defaultValue;
        if (preferences != null) {
            // SharedPreferences returns defaultValue when the key is absent. A key stored under
            // another type makes the typed getter throw ClassCastException.
            value = preferences.getString(key, defaultValue);
        }
        return value;
    }

    @Override
    public void setBooleanPreference(@Nonnull String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    @Override
    public void setIntegerPreference(@Nonnull String key, int value) {
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    @Override
    public void setLongPreference(@Nonnull String key, long value) {
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    @Override
    public void setStringPreference(@Nonnull String key, @Nonnull String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    @Override
    public void clearPreference(@Nonnull String key) {
        if (preferences != null) {
            // remove followed by apply deletes the key, so later getters return their defaults.
            preferences.edit().remove(key).apply();
        }
    }
}
