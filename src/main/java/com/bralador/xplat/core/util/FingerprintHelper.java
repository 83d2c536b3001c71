/*
 * Runs fingerprint authentication through FingerprintManager and reports OK, INVALID or FALLBACK
 * to a FingerprintResponder. startListening cancels any running session and checks
 * AuthUtils.getFingerprintState. It then ensures the keystore holds an AES key that requires user
 * authentication, initialises a cipher with that key and passes the cipher to FingerprintManager
 * with an inner AuthenticationCallback. If the key has been permanently invalidated, it is deleted
 * and FALLBACK is reported, so the next startListening creates a new key. stopListening cancels
 * the session and marks it as self-cancelled so the resulting error is not reported.
 */
package com.bralador.xplat.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.bralador.xplat.core.BiometricStatus;
import com.bralador.xplat.core.ValidateIdentityResult;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintHelper {
    private static final String TAG = "Xplat:Fingerprint";
    /**
     * Alias of the keystore entry; generateKey reuses an existing entry with this alias.
     */
    private static final String KEY_NAME = "com.bralador.xplat.finger";

    private Context context;
    private FingerprintResponder responder;

    /**
     * Loaded by generateKey and read by initCipher, so generateKey must run first.
     */
    private KeyStore keyStore;
    private Cipher cipher;
    /**
     * Non-null only while a session is active; stopListening clears it.
     */
    private FingerprintHandler handler;

    public FingerprintHelper(Context context, @Nonnull FingerprintResponder responder) {
        this.context = context;
        this.responder = responder;
    }

    public void startListening() {
        // Cancels an earlier session so its callback stops reporting before a new one starts.
        stopListening();

        BiometricStatus state = AuthUtils.getFingerprintState(context);
        // Any state other than READY returns without calling the responder.
        if (state == BiometricStatus.READY) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            try {
                generateKey();
                // False only when the key was permanently invalidated and has just been deleted.
                if (initCipher()) {
                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    handler = new FingerprintHandler(context);
                    handler.startListening(fingerprintManager, cryptoObject);
                } else {
                    responder.fingerprintResult(ValidateIdentityResult.FALLBACK);
                    // This can happen if user adds or removes fingerprints from device since generating the key
                    // key should result in next login attempt generating the KEY_NAME (generateKey above)
                }
            } catch (FingerprintException e) {
                // A failure in keystore or cipher setup is also reported as FALLBACK.
                e.printStackTrace();
                responder.fingerprintResult(ValidateIdentityResult.FALLBACK);
            }
        }
    }

    public void stopListening() {
        if (handler != null) {
            handler.stopListening();
            handler = null;
        }
    }

    /**
     * Generates the key used when initiating cipher
     */
    private void generateKey() throws FingerprintException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            // Generate the key
            keyStore.load(null);
            // An existing key is kept; a new one is made only when the alias is missing, e.g.
            // after initCipher deleted an invalidated key.
            if (keyStore.containsAlias(KEY_NAME)) {
                return;
            }
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // Requiring user authentication ties the key to the lock screen and enrolled
            // biometrics; when the system invalidates it, initCipher sees
            // KeyPermanentlyInvalidatedException.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            keyGenerator.generateKey();

        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
            throw new FingerprintException(exc);
        }
    }

    private boolean initCipher() throws FingerprintException {
        try {
            // "AES/CBC/PKCS7Padding" must match the block mode and padding the key was generated
            // with.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);

        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new FingerprintException("Failed to get Cipher", e);
        }

        try {
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;

        } catch (KeyPermanentlyInvalidatedException e) {
            System.out.println("## key invalidated ");
            try {
                // Deleting the entry makes the next generateKey create a fresh key under the same
                // alias.
                keyStore.deleteEntry(KEY_NAME);
            } catch (KeyStoreException kse) {
                throw new FingerprintException("Failed to delete invalidated key", kse);
            }
            return false;

        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException | InvalidKeyException e) {
            throw new FingerprintException("Failed to init Cipher", e);
        }
    }

    /**
     * A non-static inner class, so its callbacks reach the outer helper's responder.
     */
    private class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
        private CancellationSignal cancellationSignal;
        private Context context;
        private boolean selfCanceled;

        FingerprintHandler(Context context) {
            this.context = context;
        }

        void startListening(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
            cancellationSignal = new CancellationSignal();
            selfCanceled = false;

            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Without permission no session starts and the responder is not called.
                return;
            }

            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }

        void stopListening() {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                // Marked so the cancellation error that follows cancel() is not reported.
                selfCanceled = true;
                cancellationSignal = null;
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (!selfCanceled) {
                // A lockout reports FALLBACK. Any other error not caused by stopListening
                // reports INVALID.
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    responder.fingerprintResult(ValidateIdentityResult.FALLBACK);
                } else {
                    responder.fingerprintResult(ValidateIdentityResult.INVALID);
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationFailed() {
            // Called for an unrecognised finger while the session keeps listening, so several
            // INVALID results can come before OK or an error.
            responder.fingerprintResult(ValidateIdentityResult.INVALID);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // The result's crypto object is not used; success alone reports OK.
            responder.fingerprintResult(ValidateIdentityResult.OK);
        }
    }

    /**
     * Wraps checked keystore and cipher exceptions so startListening handles them all in one
     * catch.
     */
    private class FingerprintException extends Exception {
        FingerprintException(String message, Exception exc) {
            super(message, exc);
        }

        FingerprintException(Exception exc) {
            super(exc);
        }
    }

    public interface FingerprintResponder {
        void fingerprintResult(ValidateIdentityResult result);
    }
}
