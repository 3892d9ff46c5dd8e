package com.syverio.client.google.impl.util.decode;

/**
 * DES decryption of hidden config values. No decoder ships here: decrypt always fails, and its
 * caller falls back to the configured value as it stands.
 */
public class DESUtil {

	/**
	 * Declared as throws Exception, so every caller needs a catch around it.
	 */
	public static String decrypt(String data, String key) throws Exception {
		throw new Exception("DES decryption is not available.");
	}
}
