package com.bralador.xplat.core.util.crypt;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption API wrapping Java API to provide convenient access to AES encryption/decryption functionality
 * without dealing with details, such as exceptions, keys, IVs, PBKDF2, etc.  To use it, simply instantiate this
 * class and start encrypting or decrypting data.
 * <p>
 * <strong>WARNING: This class requires dependency on {@link RSAEncryption}.</strong>
 */
public class AESEncryption {

    private static final String TAG = "RSAHelper";
    private static final String CHARSET = "UTF8";

    /**
     * Symmetric cipher algorithm used in encryption.
     */
    private static final String ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * Sizes in bytes of the derived key, the IV and the key phrase.
     */
    private static final int KEY_SIZE = 32;
    private static final int IV_SIZE = 16;
    private static final int PHRASE_SIZE = 32;

    /**
     * Base 64 encoding mode used for producing bytes from a String.
     */
    private static final int BASE64_MODE = Base64.NO_WRAP;

    /**
     * Android: {@link Context} which is used to store files on the file system.
     */
    private final Context context;

    /**
     * {@link RSAEncryption} for encrypting a symmetric encryption phrase.
     */
    private final RSAEncryption rsaEncryption;

    /**
     * Creating the RSAEncryption opens the Android key store, and any failure there is thrown out
     * of this constructor.
     */
    public AESEncryption(Context context) throws Exception {
        this.context = context;
        this.rsaEncryption = new RSAEncryption(context);
    }

    /**
     * Encrypts given {@code plaintext} using AES/CBC/PKCS7Padding encryption with {@code PBKDF2WithHmacSHA1}
     * key derivation from a generated symmetric key phrase.
     *
     * @param plaintext Text to encrypt.
     * @return Encrypted text.
     */
    public String encrypt(String plaintext) {
        String result = null;

        if (plaintext != null) {
            try {
                // The phrase, IV and salt come from files in the app's files directory, created on
                // first use. A value decrypts only while those same files are still present.
                byte[] encryptedBytes = encryptOrDecrypt(plaintext.getBytes(CHARSET), retrievePhrase(), retrieveIv(), true);
                result = Base64.encodeToString(encryptedBytes, BASE64_MODE);
            }
            catch (Exception e) {
                // Any failure, including RuntimeExceptions from the helpers, is logged and the
                // method returns null.
                Log.e(TAG, "Could not encrypt value.", e);
            }
        }

        return result;
    }

    /**
     * Decrypts given {@code cipherText} using AES/CBC/PKCS7Padding decryption with {@code PBKDF2WithHmacSHA1}
     * key derivation from a generated symmetric key phrase.  This method is used to decrypt any information encrypted
     * using this class.
     *
     * @param cipherText Text to decrypt.
     * @return Decrypted text.
     */
    public String decrypt(String cipherText) {
        String result = null;

        if (cipherText != null) {
            // This is outside the try, so malformed Base64 throws IllegalArgumentException to the
            // caller instead of returning null.
            byte[] bytes = Base64.decode(cipherText, BASE64_MODE);

            String phrase = retrievePhrase();

            try {
                // The phrase is null when "ap" exists but RSA decryption of it fails. Deleting the
                // file makes the next call create a fresh phrase, so this value stays
                // unrecoverable and null is returned.
                if (phrase == null) {
                    deleteFile("ap");
                    return null;
                }

                bytes = encryptOrDecrypt(bytes, phrase, retrieveIv(), false);
                result = new String(bytes, CHARSET);
            }
            catch (Exception e) {
                Log.e(TAG, "Could not decrypt value.", e);
            }
        }

        return result;
    }

    /**
     * A wrong key or IV on decrypt usually surfaces as BadPaddingException. That is a
     * GeneralSecurityException, so it is rethrown unchecked here and the public callers turn it
     * into null.
     */
    private byte[] encryptOrDecrypt(byte[] input, String symmetricKeyPhrase, byte[] ivBytes, boolean encrypt) {
        try {
            // The key is derived again on every call from the phrase and the stored salt.
            SecretKey key = deriveKeySecurely(symmetricKeyPhrase, KEY_SIZE);
            int mode = (encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
            cipher.init(mode, key, ivParams);
            return cipher.doFinal(input);
        }
        catch (GeneralSecurityException e) {
            // Not expected to happen and not recoverable.
            throw new RuntimeException("This is inconceivable!", e);
        }
    }

    private SecretKey deriveKeySecurely(String password, int keySizeBytes) {
        //Derive the key
        SecretKeyFactory pbkdf;
        // This runs 100 iterations over a 32-byte salt from "as". The length is given in bits: 8 *
        // 32 = 256, so the key is AES-256.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(),
                retrieveSalt(), 100, 8 * keySizeBytes);

        try {
            pbkdf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey keyFromPassword =
                    pbkdf.generateSecret(keySpec);
            // The raw bytes are rewrapped so the Cipher receives a key whose algorithm is "AES".
            return new SecretKeySpec(keyFromPassword.getEncoded(), "AES");
        }
        catch (Exception e) {
            throw new RuntimeException("Deal with exceptions properly!", e);
        }
    }

    /**
     * <p>
     * Retrieves the symmetric encryption phrase to derive key.  If none exists, a random phrase is created and
     * stored encrypted by {@link RSAEncryption}; otherwise the stored phrase is read and decrypted.
     * </p>
     * <p>
     * If this fails, the phrase from the old unencrypted key file is used instead.
     * </p>
     *
     * @return Symmetric encryption phrase.
     */
    private String retrievePhrase() {
        try {
            return readOrCreatePhrase("ap");
        }
        catch (Exception e) {
            Log.e(TAG, "Could not get private key phrase", e);

            // The fallback reads "ak", or creates it if absent. This phrase differs from the one
            // in "ap", so values encrypted under one cannot be decrypted with the other.
            return retrievePhraseOld();
        }
    }

    /**
     * Gets symmetric encryption key phrase from key file that is created on first use.
     *
     * @return Key phrase as string.
     */
    private String retrievePhraseOld() {
        byte[] phraseBytes = new byte[PHRASE_SIZE];

        readFromFileOrCreateRandom("ak", phraseBytes);

        return new String(phraseBytes);
    }

    /**
     * Gets initialization vector for AES encryption from IV file that is created on first use.  This file is not
     * encrypted.
     *
     * @return Initialization vectors for AES encryption pre-generated by cryptographically-strong random number
     * generator.
     */
    private byte[] retrieveIv() {
        byte[] ivBytes = new byte[IV_SIZE];

        readFromFileOrCreateRandom("ai", ivBytes);

        return ivBytes;
    }

    /**
     * Gets salt for AES encryption from salt file that is created on first use.  This file is not encrypted.
     *
     * @return Salt for AES encryption pre-generated by cryptographically-strong random number generator.
     */
    private byte[] retrieveSalt() {
        byte[] saltBytes = new byte[PHRASE_SIZE];

        readFromFileOrCreateRandom("as", saltBytes);

        return saltBytes;
    }

    /**
     * The stored phrase is RSA-encrypted. If RSA decryption fails this returns null. A new phrase
     * is 32 random bytes, which Base64 turns into 44 characters.
     */
    private String readOrCreatePhrase(String fileName) {
        String result;

        if (fileExists(fileName)) {
            String encryptedPhrase = readStringFromFile(fileName);
            result = rsaEncryption.decrypt(encryptedPhrase);
        }
        else {
            byte[] phraseBytes = new byte[PHRASE_SIZE];
            new SecureRandom().nextBytes(phraseBytes);
            String newPhrase = Base64.encodeToString(phraseBytes, BASE64_MODE);
            // If RSA encryption returns null, writeUTF throws NullPointerException, which
            // retrievePhrase catches and answers with the fallback phrase.
            writeStringToFile(fileName, rsaEncryption.encrypt(newPhrase));
            result = newPhrase;
        }

        return result;
    }

    /**
     * The random bytes are written before returning, so later calls read back exactly the same IV
     * or salt.
     */
    private void readFromFileOrCreateRandom(String fileName, byte[] fileBytes) {
        if (fileExists(fileName)) {
            readBytesFromFile(fileName, fileBytes);
        }
        else {
            new SecureRandom().nextBytes(fileBytes);
            writeStringToFile(fileName, fileBytes);
        }
    }

    /**
     * Determines if the file with the given name denoted by this abstract pathname exists.
     *
     * @param fileName File name to evaluate.
     * @return {@code true} if and only if the file denoted by this abstract pathname exists; {@code false} otherwise.
     */
    private boolean fileExists(String fileName) {
        // All key material files live under the app's private files directory.
        return new File(this.context.getFilesDir(), fileName).exists();
    }

    /**
     * Writes given {@code text} at given {@code fileName} in this abstract pathname.
     * <p>
     * <b>WARNING: If file name already exists, the file contents is overwritten!</b>
     *
     * @param fileName File name to write to.
     * @param text     Text to write to the file.
     */
    private void writeStringToFile(String fileName, String text) {
        // writeUTF adds a 2-byte length prefix and writes modified UTF-8, so only readUTF can read
        // this back. It is limited to 65535 encoded bytes.
        try (DataOutputStream outputStream = new DataOutputStream(this.context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            outputStream.writeUTF(text);
        }
        catch (IOException e) {
            throw new RuntimeException("Couldn't write to " + fileName, e);
        }
    }

    /**
     * @param fileName File to delete.
     */
    private void deleteFile(String fileName) {
        File file = new File(this.context.getFilesDir(), fileName);

        if (file.exists()){
            // The result of delete is ignored.
            file.delete();
        }
    }

    /**
     * Reads text from given {@code fileName} in this abstract pathname.
     *
     * @param fileName File name to read from.
     * @return Text read from the file.
     */
    private String readStringFromFile(String fileName) {
        try (DataInputStream inputStream = new DataInputStream(this.context.openFileInput(fileName))) {
            return inputStream.readUTF();
        }
        catch (IOException e) {
            throw new RuntimeException("Couldn't read from " + fileName, e);
        }
    }

    /**
     * Writes given {@code contents} at given {@code fileName} in this abstract pathname.  If file name already exist,
     * the file contents is overwritten.
     *
     * @param fileName File name to write to.
     * @param contents Contents to write to the file.
     */
    private void writeStringToFile(String fileName, byte[] contents) {
        // Raw bytes with no length prefix, unlike the String overload. readBytesFromFile relies on
        // the array length instead.
        try (FileOutputStream outputStream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            outputStream.write(contents);
        }
        catch (IOException e) {
            throw new RuntimeException("Couldn't write to " + fileName, e);
        }
    }

    /**
     * Reads contents from given {@code fileName} and writes it to given {@code destination} byte array.
     *
     * @param fileName    File to read from.
     * @param destination Array of bytes into which data will be retrieved from file.
     */
    private void readBytesFromFile(String fileName, byte[] destination) {
        try (FileInputStream inputStream = this.context.openFileInput(fileName)) {
            int read = 0;
            // read may return fewer bytes than asked, so this loops until the array is full. A
            // file shorter than the array hits end of stream (-1) and throws. Bytes past the array
            // length are ignored.
            do {
                int moreRead = inputStream.read(destination, read, destination.length - read);

                if (moreRead <= 0) {
                    throw new RuntimeException("Couldn't read from " + fileName);
                }
                else {
                    read += moreRead;
                }
            }
            while (destination.length > read);
        }
        catch (IOException e) {
            throw new RuntimeException("Couldn't read from " + fileName, e);
        }
    }
}
