package com.bralador.xplat.core.util.crypt;

import android.content.Context;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * Holds a 2048-bit RSA key pair in the Android key store under an alias equal to ANDROID_ID.
 */
public class RSAKeys {

    /**
     * Name of the Android key store provider.
     */
    private static final String ANDROID_KEYSTORE_INSTANCE = "AndroidKeyStore";

    /**
     * RSA key size.
     */
    private static final int KEY_SIZE = 2048;

    /**
     * Android: Instance of the key storage database exposed to Java.
     */
    private final KeyStore keyStoreInstance;

    /**
     * Android: {@link KeyPairGenerator} used to create the public and private keys.
     */
    private KeyPairGenerator keyPairGenerator;

    /**
     * Unique name or label associated with public and private keys.
     */
    private final String alias;

    /**
     * The Android key store must be loaded with null before use. The alias is ANDROID_ID, so if
     * that changes, a new pair is generated and data under the old key cannot be decrypted.
     */
    public RSAKeys(Context context) throws Exception {
        keyStoreInstance = KeyStore.getInstance(ANDROID_KEYSTORE_INSTANCE);
        keyStoreInstance.load(null);
        alias = getUniqueDeviceId(context);
    }

    /**
     * <p>
     * Makes sure the key pair exists, generating it if missing.
     * </p>
     *
     * @return {@code true} if keys initialization was successful; {@code false} otherwise.
     */
    public boolean checkKeyAvailability() {
        // This returns true whenever the alias exists, without checking what the entry holds.
        boolean result = true;

        try {
            if (!keyStoreInstance.containsAlias(alias)) {
                getKeyPairGenerator();
                // The key store keeps the generated pair under the alias, so the returned pair is
                // not needed.
                keyPairGenerator.generateKeyPair();
            }
        }
        catch (Exception e) {
            Log.e("RSAKeys", String.format("Could not create a KeyStore instance. Stacktrace: %s", e));
            result = false;
        }

        return result;
    }

    public RSAPublicKey getRsaPublicKey() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        // The public key comes from the certificate stored with the pair. If the alias is missing,
        // getEntry returns null and this throws NullPointerException.
        return (RSAPublicKey) getPrivateKeyEntry().getCertificate().getPublicKey();
    }

    public PrivateKey getRsaPrivateKey() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        return getPrivateKeyEntry().getPrivateKey();

    }

    private KeyStore.PrivateKeyEntry getPrivateKeyEntry() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        // No protection parameter is passed for this entry.
        return (KeyStore.PrivateKeyEntry) keyStoreInstance.getEntry(alias, null);
    }

    /**
     * <p>
     * Initialized instance of key pair generator.
     * </p>
     *
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     */
    private void getKeyPairGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEYSTORE_INSTANCE);
        // The keys are limited to encrypt/decrypt with PKCS#1 v1.5 padding, which matches
        // "RSA/ECB/PKCS1Padding". A 2048-bit modulus with exponent F4 (65537) gives the 256-byte
        // blocks RSAEncryption expects.
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT |
                KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(KEY_SIZE, RSAKeyGenParameterSpec.F4))
                .build();

        keyPairGenerator.initialize(keyGenParameterSpec);
    }

    /**
     * @param context Current application context.
     * @return Unique ID.
     */
    private String getUniqueDeviceId(Context context) {
        // Note that this value may change if a factory reset is performed on the device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
