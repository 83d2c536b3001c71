/*
 * Encrypts and decrypts short strings with an RSA key pair held in the Android keystore under an
 * alias equal to the device's ANDROID_ID. The constructor loads the keystore and fixes the alias.
 * The one-argument encrypt and decrypt first make sure a key pair exists, creating one lazily with
 * the generator that suits the API level. They then take the public key from the entry's
 * certificate, or the private key, and pass it to the overload that runs the cipher. Ciphertext
 * travels as Base64 text, and encrypt and decrypt log failures and return null rather than throw.
 */
package com.bralador.mobile;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.common.hash.Hashing;
import com.bralador.mobile.util.TDALog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class CryptoKeyStore {
    public static final String TAG = "CryptoKeyStore";

    public static final String ANDROID_KEYSTORE_INSTANCE = "AndroidKeyStore";
    public static final String PROVIDER = "AndroidOpenSSL";

    public static final String ENCRYP_ALGO = "RSA/ECB/PKCS1Padding";
    public static final String DECRYP_ALGO = "RSA/NONE/PKCS1Padding";
    public static final String CHARSET = "UTF8";
    /**
     * Fixed certificate serial number, used only by the pre-M generator spec.
     */
    public static final BigInteger SERIAL_NUMBER = BigInteger.valueOf(1337L);
    /**
     * Base64.DEFAULT output contains line breaks; decrypt decodes with the same mode, so it
     * accepts that output.
     */
    public static final int BASE64_MODE = Base64.DEFAULT;

    private final Context context;
    private final KeyStore keyStoreInstance;
    private String alias;

    /**
     * Set by getKeyPairGeneratorForM or getKeyPairGenerator and read by createKeys right
     * afterwards, so one of those calls must come before generateKeyPair.
     */
    KeyPairGenerator keyPairGenerator;

    public CryptoKeyStore(Context context) throws Exception {
        keyStoreInstance = KeyStore.getInstance(ANDROID_KEYSTORE_INSTANCE);
        // The AndroidKeyStore provider is loaded with a null parameter. If this call or
        // getInstance throws, the constructor fails.
        keyStoreInstance.load(null);
        this.context = context;
        // The alias ties the key entry to this ANDROID_ID value. If a different value were read
        // later, the lookup would find no entry and a new pair would be generated, which cannot
        // decrypt older ciphertext.
        alias = this.getUniqueDeviceId(this.context);
    }

    private void createKeys() throws Exception {
        if (isMarshallowOrAbove()) {
            getKeyPairGeneratorForM();
        } else {
            getKeyPairGenerator();
        }
        // generateKeyPair on the AndroidKeyStore provider stores the pair under the alias from the
        // spec, so the returned KeyPair is used only for logging.
        KeyPair keyPairs = this.keyPairGenerator.generateKeyPair();
        TDALog.d(TAG, String.format("Public key: %s", keyPairs.getPublic()));
        TDALog.d(TAG, "Private key generated");
    }

    private boolean checkKeyAvailability() {
        try {
            // This runs on every one-argument encrypt and decrypt, so the first call creates the
            // key pair. Later calls find the alias and return true without further work.
            if (!keyStoreInstance.containsAlias(alias)) {
                createKeys();
            }
            return true;
        } catch (Exception e) {
            TDALog.e(TAG, String.format("Could not create a KeyStore instance. Stacktrace: %s", e));
        }
        return false;
    }

    /**
     * Key availability is checked before the null test, so a null input can still trigger key
     * creation; the method returns null in both cases.
     */
    public String encrypt(String strToEncrypt) {
        String encryptedString = null;

        // Check if a keystore exists
        if (!checkKeyAvailability() || strToEncrypt == null) {
            return null;
        }

        try {
            RSAPublicKey publicKey = this.getRsaPublicKey();
            encryptedString = this.encrypt(strToEncrypt, publicKey);
        } catch (Exception e) {
            TDALog.e(TAG, String.format("Could not encrypt this string. Stacktrace: %s", e));
        }

        return encryptedString;
    }

    public String encrypt(String strToEncrypt, RSAPublicKey publicKey) {
        String encryptedString = null;
        try {
            byte[] strByte = strToEncrypt.getBytes(CHARSET);
            // With PKCS#1 v1.5 padding, a 2048-bit key accepts at most 256 - 11 = 245 input bytes.
            // Longer UTF-8 input makes doFinal throw, which is logged, and null is returned.
            Cipher cipher = Cipher.getInstance(ENCRYP_ALGO, PROVIDER);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedBytes = cipher.doFinal(strByte);
            encryptedString = Base64.encodeToString(encryptedBytes, BASE64_MODE);
        } catch (Exception e) {
            TDALog.e(TAG, String.format("Could not encrypt this string. Stacktrace: %s", e));
        }

        return encryptedString;
    }

    public String decrypt(String strEncrypted) {
        String decryptedData = null;

        // Check if a keystore exists
        if (!checkKeyAvailability() || strEncrypted == null) {
            return null;
        }

        try {
            PrivateKey privateKey = this.getRsaPrivateKey();
            decryptedData = this.decrypt(strEncrypted, privateKey);
        } catch (Exception e) {
            TDALog.e(TAG, String.format("Could not decrypt this string. Stacktrace: %s", e));
        }

        return decryptedData;

    }

    public String decrypt(String strEncrypted, PrivateKey privateKey) {
        String decryptedData = null;
        try {
            byte[] encryptedBytes = Base64.decode(strEncrypted, BASE64_MODE);
            Cipher cipher = Cipher.getInstance(DECRYP_ALGO);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decryptedData = new String(cipher.doFinal(encryptedBytes));
        } catch (Exception e) {
            TDALog.e(TAG, String.format("Could not decrypt this string. Stacktrace: %s", e));
        }
        return decryptedData;
    }

    private RSAPublicKey getRsaPublicKey() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        // The Android keystore exposes the public half through the self-signed certificate of the
        // private key entry, so the key is read from that certificate.
        return (RSAPublicKey) this.getPrivateKeyEntry().getCertificate().getPublicKey();
    }

    private PrivateKey getRsaPrivateKey() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        return this.getPrivateKeyEntry().getPrivateKey();
    }

    private KeyStore.PrivateKeyEntry getPrivateKeyEntry() throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        // No protection parameter is passed. The cast expects the alias to hold a private key
        // entry, which is what createKeys produces.
        return (KeyStore.PrivateKeyEntry) keyStoreInstance.getEntry(alias, null);
    }

    private String getUniqueDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void getKeyPairGeneratorForM() throws Exception {
        if (isMarshallowOrAbove()) {
            this.keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEYSTORE_INSTANCE);
            // Both encrypt and decrypt purposes are requested, and only PKCS1 encryption padding
            // is allowed, matching ENCRYP_ALGO. F4 is the public exponent 65537.
            this.keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).
                    setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4)).
                    build());

        }
    }

    private void getKeyPairGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // The certificate is valid from now until the end of year 9999 UTC, the value X.509 uses
        // for no well-defined expiry, so it does not expire in practice.
        end.set(9999, Calendar.DECEMBER, 31, 23, 59, 59);
        // Before M, the generator needs a certificate subject, serial number and validity window;
        // the subject is "CN=" followed by the alias.
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this.context).
                setAlias(this.alias).
                setSubject(new X500Principal("CN=" + this.alias)).
                setSerialNumber(SERIAL_NUMBER).
                setStartDate(start.getTime()).
                setEndDate(end.getTime()).build();
        this.keyPairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE_INSTANCE);
        this.keyPairGenerator.initialize(spec);

    }

    private boolean isMarshallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String sha256(final String strText) {
        // Returns the SHA-256 digest of the text's UTF-8 bytes as a 64-character lowercase hex
        // string.
        return Hashing.sha256().hashString(strText, StandardCharsets.UTF_8).toString();
    }
}
