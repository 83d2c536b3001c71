package com.bralador.xplat.core;

import javax.annotation.Nonnull;

/**
 * This is a typed key-value store. Every getter takes a default to return when nothing usable is
 * stored under the key.
 */
public abstract class Settings {
    /**Get user preference for boolean value.*/
    public abstract boolean getBooleanPreference(@Nonnull String key, boolean defaultValue);

    /**Get user preference for integer value.*/
    public abstract int getIntegerPreference(@Nonnull String key, int defaultValue);

    /**Get user preference for long value.*/
    public abstract long getLongPreference(@Nonnull String key, long defaultValue);

    /**Get user preference for string value.*/
    @Nonnull
    public abstract String getStringPreference(@Nonnull String key, @Nonnull String defaultValue);

    /**Set user preference for boolean value.*/
    public abstract void setBooleanPreference(@Nonnull String key, boolean value);

    /**Set user preference for integer value.*/
    public abstract void setIntegerPreference(@Nonnull String key, int value);

    /**Set user preference for long value.*/
    public abstract void setLongPreference(@Nonnull String key, long value);

    /**Set user preference for string value.*/
    public abstract void setStringPreference(@Nonnull String key, @Nonnull String value);

    /**Clear user preference for value.*/
    public abstract void clearPreference(@Nonnull String key);
}
