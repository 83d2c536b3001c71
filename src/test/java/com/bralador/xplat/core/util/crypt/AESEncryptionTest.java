package com.bralador.xplat.core.util.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.KeyStore;

/**
 * The secure settings' crypto: AES values under a phrase kept RSA-encrypted by the device's key
 * store (under Robolectric the key store stand-in that the app's start installs).
 */
@RunWith(RobolectricTestRunner.class)
public class AESEncryptionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aesRoundTripsAcrossInstancesAndRefusesTamperedOrOrphanedValues() throws Exception {
        String cipherText = new AESEncryption(context).encrypt("2580");
        assertNotEquals("2580", cipherText);
        assertEquals("2580", new AESEncryption(context).decrypt(cipherText));
        assertTrue(new File(context.getFilesDir(), "ap").exists());

        // two blocks: a changed byte of the first one changes the padding byte of the second
        byte[] bytes = Base64.decode(new AESEncryption(context).encrypt("twenty characters..."), Base64.NO_WRAP);
        assertEquals(32, bytes.length);
        bytes[15] ^= 0x55;
        assertNull(new AESEncryption(context).decrypt(Base64.encodeToString(bytes, Base64.NO_WRAP)));

        // the device lost its key: the stored phrase can't be read, so it is dropped with the value
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        store.deleteEntry(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        assertNull(new AESEncryption(context).decrypt(cipherText));
        assertFalse(new File(context.getFilesDir(), "ap").exists());
        String again = new AESEncryption(context).encrypt("2580");
        assertEquals("2580", new AESEncryption(context).decrypt(again));
    }

    @Test
    public void rsaSplitsLongTextIntoBlocksAndAnswersNullForWhatItCannotDecrypt() throws Exception {
        RSAEncryption rsa = new RSAEncryption(context);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            text.append("0123456789");
        }
        String cipherText = rsa.encrypt(text.toString());
        assertEquals(3 * 256, Base64.decode(cipherText, Base64.NO_WRAP).length);
        assertEquals(text.toString(), new RSAEncryption(context).decrypt(cipherText));
        assertEquals("", rsa.decrypt(rsa.encrypt("")));

        assertNull(rsa.encrypt(null));
        assertNull(rsa.decrypt(Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
        assertNotNull(rsa.encrypt("x"));
    }
}
