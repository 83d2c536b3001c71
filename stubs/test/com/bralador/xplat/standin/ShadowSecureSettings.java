package com.bralador.xplat.standin;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSettings;

/**
 * Device stand-in (not the maker's code): the device's secure settings as Robolectric keeps them,
 * with the ANDROID_ID that every device has and Robolectric's lacks. It is there from the app's
 * start (CashManager reads it in Base.initialize; RSAKeys and CryptoKeyStore use it as a key alias)
 * unless something has put another. Registered in src/test/resources/robolectric.properties.
 */
@Implements(Settings.Secure.class)
public class ShadowSecureSettings extends ShadowSettings.ShadowSecure {
    private static final String DEVICE_ANDROID_ID = "a1b2c3d4e5f60718";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        return orDeviceId(name, ShadowSettings.ShadowSecure.getString(resolver, name));
    }

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        return orDeviceId(name, ShadowSettings.ShadowSecure.getStringForUser(resolver, name, userHandle));
    }

    private static String orDeviceId(String name, String value) {
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE_ANDROID_ID : value;
    }

    @Resetter
    public static void reset() {
        ShadowSettings.ShadowSecure.reset();
    }
}
