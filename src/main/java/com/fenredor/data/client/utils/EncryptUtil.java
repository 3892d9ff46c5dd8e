package com.fenredor.data.client.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The questionnaire protocol's cipher (cryptType 1): AES keyed by the bytes of a 32-char hex key. */
public class EncryptUtil {
	/**
	 * With PKCS5 padding, output is rounded up to the next 16-byte block. For example, 20 bytes
	 * become 32.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	private static byte[] doFinal(int mode, byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key's UTF-8 bytes are used directly, so a 32-char hex key gives a 32-byte AES key.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(data);
	}
}
