/*
 * Settings store that keeps every value as an encrypted string in a private SharedPreferences
 * file. Typed getters and setters convert through text and delegate to getStringPreference and
 * setStringPreference. Those two decrypt or encrypt with AESEncryption around the parent's
 * storage, and clearPreference is inherited unchanged.
 */
package com.bralador.xplat.core;

import android.content.Context;

import com.bralador.xplat.core.util.crypt.AESEncryption;

import javax.annotation.Nonnull;

public class SecureSettingsImpl extends SettingsImpl {
    public SecureSettingsImpl(@Nonnull Context naturalContext, String preferenceName) {
        // Opens the named file in MODE_PRIVATE and hands it to the protected parent constructor in
        // place of the default preferences.
        super(naturalContext, naturalContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE));
    }

    @Override
    public boolean getBooleanPreference(@Nonnull String key, boolean defaultValue) {
        // The default is turned into text so the string path can return it. For a default of true,
        // a missing key yields "true", which parses back to true.
        String value = getStringPreference(key, Boolean.toString(defaultValue));
        return Boolean.parseBoolean(value);
    }

    @Override
    public int getIntegerPreference(@Nonnull String key, int defaultValue) {
        String value = getStringPreference(key, Integer.toString(defaultValue));
        return Integer.parseInt(value);
    }

    @Override
    public long getLongPreference(@Nonnull String key, long defaultValue) {
        String value = getStringPreference(key, Long.toString(defaultValue));
        return Long.parseLong(value);
    }

    @Override
    @Nonnull
    public String getStringPreference(@Nonnull String key, @Nonnull String defaultValue) {
        String value = defaultValue;
        if (preferences != null) {
            String original = preferences.getString(key, null);
            if (original != null) {
                // A missing key and a value that fails to decrypt both fall back to defaultValue.
                // Decryption errors are printed, not rethrown.
                String decrypted = decryptValue(original);
                if (decrypted != null) {
                    value = decrypted;
                }
            }
        }
        return value;
    }

    @Override
    public void setBooleanPreference(@Nonnull String key, boolean value) {
        setStringPreference(key, Boolean.toString(value));
    }

    @Override
    public void setIntegerPreference(@Nonnull String key, int value) {
        setStringPreference(key, Integer.toString(value));
    }

    @Override
    public void setLongPreference(@Nonnull String key, long value) {
        setStringPreference(key, Long.toString(value));
    }

    @Override
    public void setStringPreference(@Nonnull String key, @Nonnull String value) {
        String encrypted = encryptValue(value);
        // If encryption fails nothing is written, so the key keeps its earlier stored value.
        if (encrypted != null) {
            super.setStringPreference(key, encrypted);
        }
    }

    private String encryptValue(String value) {
        String encrypted = null;
        try {
            // A new AESEncryption is built from the stored context on every call.
            encrypted = new AESEncryption(context).encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    private String decryptValue(String value) {
        String decrypted = null;
        try {
            decrypted = new AESEncryption(context).decrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrypted;
    }
}
