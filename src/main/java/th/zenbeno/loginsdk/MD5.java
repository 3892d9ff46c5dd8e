package th.zenbeno.loginsdk;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * Lowercase hex MD5 digest of the UTF-8 bytes, as the servers compute their checksums.
	 */
	public static String CMD5(String strText) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(strText.getBytes("UTF-8"));
			for (byte b : digest) {
				// Masking keeps negative bytes at two hex digits. The result is always 32
				// characters, or empty on an error.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
