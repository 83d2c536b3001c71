package com.bralador.xplat.core.util.crypt;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Advanced cryptographic hashing functions as well as other cryptographic utilities.
 */
public class CryptoUtils {

    /**
     * Android KeyStore.
     */
    private static final String ANDROID_KEYSTORE_INSTANCE = "AndroidKeyStore";

    /**
     * Cache of KeyStore.
     */
    private static KeyStore keyStoreInstance;

    private static String getUniqueDeviceId(Context applicationContext) {
        // Note that this value may change if a factory reset is performed on the device.
        return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Masks the middle characters of the string, keeping the first and last one or two characters.
     *
     * @param str String to mask.
     * @return Masked string.
     */
    public static String maskString(String str) {
        // null and strings of up to 2 characters are returned unchanged. For example, "abc"
        // becomes "a●c", "abcde" becomes "a●●●e", and "abcdef" becomes "ab●●ef".
        if (str != null && str.length() > 2) {
            int threshold = (str.length() < 6 ? 1 : 2);

            StringBuilder stringBuilder = new StringBuilder(str);
            for (int cursor = threshold; cursor < (stringBuilder.length() - threshold); cursor++) {
                stringBuilder.setCharAt(cursor, '\u25CF');
            }

            str = stringBuilder.toString();
        }

        return str;
    }

    /**
     * Creates OAuth 2.0 'state'.
     *
     * @param applicationContext Application context.
     * @param version Application version.
     * @return OAuth 2.0 "state".
     */
    public static @Nonnull
    String createOAuthState(Context applicationContext, String version) {
        // 32 random bytes encode to 43 characters without padding.
        String oauth2State = createBase64UrlSafeRandomString(32);

        // If hashing fails, for example on a null version, the plain random string is returned
        // instead.
        try {
            return base64UrlSafeSha256("UTF8", new Date().toString(), version, oauth2State);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return oauth2State;
    }

    /**
     * Produces a URL safe Base 64 encoded SHA 256 digest of the given strings.
     *
     * @param charset Character set.
     * @param strings Arguments to join and hash.
     * @return Base 64 encoded URL safe string.
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    public static String base64UrlSafeSha256(String charset, String... strings) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        // The parts are hashed with no separator, so ("ab", "c") and ("a", "bc") give the same
        // digest. A null element throws NullPointerException.
        for (String current : strings) {
            messageDigest.update(current.getBytes(charset));
        }

        byte[] bytes = messageDigest.digest();
        // A 32-byte SHA-256 digest gives 43 characters, using '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Produces a URL safe Base 64 encoded string of random bytes with values between 0 and 127.
     *
     * @param length Number of random bytes to encode.
     * @return Base 64 encoded URL safe string.
     */
    public static String createBase64UrlSafeRandomString(int length) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[length];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte holds 0 to 127, so it carries 7 random bits. 32 bytes give 224 bits.
            bytes[i] = (byte) random.nextInt(128);
        }

        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
