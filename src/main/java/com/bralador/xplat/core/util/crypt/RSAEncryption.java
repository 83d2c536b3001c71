/*
 * Encrypts and decrypts strings with RSA using the key pair held by RSAKeys, splitting the data
 * into chunks because one RSA operation accepts only limited input. encrypt turns UTF-8 bytes into
 * 50-byte chunks, encrypts each separately, joins the outputs and Base64-encodes them; decrypt
 * reverses this with 256-byte chunks. Both first call checkKeyAvailability, which generates the
 * key pair if the alias is missing, so the key getters find an entry. Both return null on null
 * input, unavailable keys or any exception, which is logged rather than thrown.
 */
package com.bralador.xplat.core.util.crypt;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * RSA encryption API.
 */
public class RSAEncryption {

    private static final String TAG = "RSAEncryption";
    /**
     * Used only when encrypting; decryption asks for the algorithm without naming a provider.
     */
    private static final String PROVIDER = "AndroidOpenSSL";
    private static final String CHARSET = "UTF8";
    private static final String ENCRYPT_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final String DECRYPT_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final int BASE64_MODE = Base64.NO_WRAP;

    /**
     * Maximum number of plaintext bytes encrypted in one RSA block.
     */
    private static final int ENCRYPT_BLOCK_SIZE = 50;

    /**
     * Size in bytes of one encrypted block produced by a 2048 bit RSA key.
     */
    private static final int DECRYPT_BLOCK_SIZE = 256;

    /**
     * RSA keys instance.
     */
    private final RSAKeys rsaKeys;

    public RSAEncryption(Context context) throws Exception {
        rsaKeys = new RSAKeys(context);
    }

    /**
     * <p>
     * Encrypts given {@code plaintext} using RSA/ECB/PKCS1Padding encryption algorithm.
     * </p>
     *
     * @param plaintext Text to encrypt.
     * @return Encrypted text.
     */
    public String encrypt(String plaintext) {
        String result = null;
        byte[] encryptedBytes;

        if ((plaintext != null) && (rsaKeys.checkKeyAvailability())) {
            try {
                Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM, PROVIDER);
                cipher.init(Cipher.ENCRYPT_MODE, rsaKeys.getRsaPublicKey());
                // Example: a 120-byte plaintext splits into chunks of 50, 50 and 20 bytes, each
                // giving one 256-byte block with the 2048-bit key from RSAKeys, so 768 bytes are
                // Base64-encoded.
                encryptedBytes = blockCipher(cipher, plaintext.getBytes(CHARSET), Cipher.ENCRYPT_MODE);
                result = Base64.encodeToString(encryptedBytes, BASE64_MODE);
            }
            catch (Exception e) {
                Log.e(TAG, String.format("Could not encrypt this string. Stacktrace: %s", e));
            }
        }

        return result;
    }

    /**
     * <p>
     * Decrypts given {@code ciphertext} using RSA/ECB/PKCS1Padding decryption algorithm.
     * </p>
     *
     * @param ciphertext Text to decrypt.
     * @return Decrypted text.
     */
    public String decrypt(String ciphertext) {
        String result = null;
        byte[] decryptedBytes;

        if ((ciphertext != null) && (rsaKeys.checkKeyAvailability())) {
            try {
                Cipher cipher = Cipher.getInstance(DECRYPT_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, rsaKeys.getRsaPrivateKey());
                // Ciphertext produced by encrypt has a length that is a multiple of 256, so it
                // splits exactly into whole blocks here.
                decryptedBytes = blockCipher(cipher, Base64.decode(ciphertext, BASE64_MODE), Cipher.DECRYPT_MODE);
                result = new String(decryptedBytes, CHARSET);
            }
            catch (Exception e) {
                Log.e(TAG, String.format("Could not decrypt this string. Stacktrace: %s", e));
            }
        }

        return result;
    }

    private byte[] blockCipher(Cipher cipher, byte[] bytes, int mode) throws IllegalBlockSizeException, BadPaddingException {
        int srcBlockSize;
        if (mode == Cipher.ENCRYPT_MODE) {
            srcBlockSize = ENCRYPT_BLOCK_SIZE;
        }
        else {
            srcBlockSize = DECRYPT_BLOCK_SIZE;
        }

        byte[] output;
        // Input shorter than one block goes through a single doFinal; input exactly one block long
        // takes the loop and yields the same single block.
        if (bytes.length < srcBlockSize) {
            output = cipher.doFinal(bytes);
        }
        else {
            output = new byte[0];
            int i = 0;

            do {
                // The last block may be shorter than the block size.
                int copyLength = bytes.length - i;
                if (copyLength > srcBlockSize) {
                    copyLength = srcBlockSize;
                }
                byte[] chunk = new byte[copyLength];
                System.arraycopy(bytes, i, chunk, 0, copyLength);
                // doFinal resets the cipher after each chunk, so every chunk is padded and
                // processed on its own.
                output = append(output, cipher.doFinal(chunk));
                // Advancing by the full block size is correct even after a shorter last chunk,
                // because the loop then ends.
                i += srcBlockSize;
            }
            while (i < bytes.length);
        }

        return output;
    }

    /**
     * Returns a new array holding prefix followed by suffix; neither input array is changed.
     */
    private byte[] append(byte[] prefix, byte[] suffix) {
        byte[] result = new byte[prefix.length + suffix.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(suffix, 0, result, prefix.length, suffix.length);

        return result;
    }
}
