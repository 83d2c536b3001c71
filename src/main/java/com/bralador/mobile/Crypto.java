package com.bralador.mobile;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.bralador.mobile.util.PRNGFixes;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides some simple encryption: AES/CBC/PKCS5Padding with a
 * built-in key or a per-device key, SHA1 hashing and DES encryption.
 */
public class Crypto {
	private static final String TAG = Crypto.class.getSimpleName();
	private static final String ALG = "AES/CBC/PKCS5Padding";
	private static final String KEY_ALG = "AES";

	static {
		PRNGFixes.apply();
	}
	
	private final static SecureRandom RAND = new SecureRandom();
	private static char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private static final SecretKey IKEY;

	static {
		try {
			IKEY = new SecretKeySpec("CHANGE_ME_KEY_16".getBytes("utf-8"),
					KEY_ALG);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Computes a SHA1 hash for a given value
	 * 
	 * @param text
	 *            The value to hash
	 * @return The hexstring of the hash
	 */
	public static String sha1(String text) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			return toHexString(sha1.digest(text.getBytes("utf-8")));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("SHA1 is not supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("UTF-8 is not supported?");
		}
	}

	// The "device key" is a system-generated, randomly-generated 128-bit AES
	// key
	private static SecretKey DKEY;

	private static final String KEY_FILE = "device.key";

	private static void initDeviceKey(Context context) {
		if (DKEY != null) {
			return;
		}

		byte[] keybuf = new byte[16];

		File file = new File(context.getFilesDir(), KEY_FILE);
		if (!file.exists()) {
			try {
				RAND.nextBytes(keybuf);
				String key = encrypt(toHexString(keybuf));
				PrintWriter writer = new PrintWriter(context.openFileOutput(
						KEY_FILE, Context.MODE_PRIVATE));
				writer.println(key);
				writer.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.openFileInput(KEY_FILE), "utf-8"));

			String key = reader.readLine();
			if (key == null) {
				throw new IOException("Failed to read device key");
			}

			keybuf = decryptToBytes(key);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.w(TAG, "Failed to close device key file", e);
				}
			}
		}

		DKEY = new SecretKeySpec(keybuf, KEY_ALG);
	}

	static String encrypt(String text) {
		return encrypt(IKEY, text);
	}

	static String encrypt(SecretKey key, String text) {
		try {
			Cipher cipher = Cipher.getInstance(ALG);
			byte[] iv = new byte[16];
			RAND.nextBytes(iv);
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
			byte[] ciphertext = cipher.doFinal(text.getBytes("utf-8"));
			return toHexString(iv) + ":" + toHexString(ciphertext);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Decrypts a value encrypted with the built-in key.
	 */
	static String decrypt(String ciphertext) {
		try {
			return new String(decryptToBytes(ciphertext), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] decryptToBytes(String ciphertext) {
		return decryptToBytes(IKEY, ciphertext);
	}

	static byte[] decryptToBytes(SecretKey key, String ciphertext) {
		try {
			String[] parts = ciphertext.split(":");
			String iv = parts[0];
			String encryptedText = parts[1];

			IvParameterSpec ivspec = new IvParameterSpec(fromHexString(iv));
			Cipher cipher = Cipher.getInstance(ALG);
			cipher.init(Cipher.DECRYPT_MODE, key, ivspec);

			return cipher.doFinal(fromHexString(encryptedText));

		} catch (GeneralSecurityException e) {
			// undecryptable input yields an empty result
			return new byte[] {};
		}
	}

	public static synchronized String encrypt(SettingsManager sm, String text) {
		initDeviceKey(sm.mAppContext);

		return encrypt(DKEY, text);
	}

	public static synchronized String decrypt(SettingsManager sm,
			String ciphertext) {
		initDeviceKey(sm.mAppContext);

		try {
			return new String(decryptToBytes(DKEY, ciphertext), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(HEX_DIGITS[(b & 0xf0) >> 4]);
			sb.append(HEX_DIGITS[(b & 0x0f)]);
		}
		return sb.toString();
	}

	static byte[] fromHexString(String s) {
		int l = s.length();
		byte[] out = new byte[l / 2];
		for (int i = 0; i < l; i += 2) {
			char n1 = s.charAt(i);
			char n2 = s.charAt(i + 1);
			out[i / 2] = (byte) ((hToD(n1)) << 4 | hToD(n2));
		}

		return out;
	}

	static int hToD(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}

		if (c >= 'A' && c <= 'F') {
			return (c - 'A') + 10;
		}

		// should not happen, but ...
		throw new IllegalStateException("invalid hex character: " + c);
	}

	/**
	 * DES encryption. Doesn't generate salt, only uses the key provided,
	 * which should be 8 bytes long.
	 * 
	 * @param key
	 *            8 bytes for the DES key
	 * @param clearStr
	 *            string we want to encode; if its length is not a multiple of
	 *            <code>segmentLength</code> it'll get padded out with spaces.
	 * @param segmentLength
	 *            the length the input is padded to a multiple of
	 * @return the Base64-encoded ciphertext; throws a RuntimeException if
	 *         encryption fails
	 */
	public static String DESEncrypt(String key, String clearStr,
			int segmentLength) {
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");

		int remainder = clearStr.length() % segmentLength;
		if (remainder != 0) {
			int padNum = segmentLength - remainder;
			byte[] padding = new byte[padNum];
			Arrays.fill(padding, (byte) 0x20); // pad with spaces up to a
												// multiple of segmentLength
			String paddedStr = new String(padding);
			clearStr = clearStr.concat(paddedStr);
		}

		try {
			Cipher cipher = Cipher.getInstance("DES");

			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			byte[] cipherBytes = cipher.doFinal(clearStr.getBytes());
			clearStr = Base64.encodeToString(cipherBytes,
					android.util.Base64.DEFAULT);
		} catch (Exception e) {
			Log.e(TAG, "DES encryption failed", e);
			throw new RuntimeException(e);
		}

		return clearStr;
	}
}
