package th.zenbeno.loginsdk;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) with a key of SHA-256 over the key text. The result is one line of
 * Base64 holding a random IV followed by the cipher text.
 */
public class AES256Cipher {

	public static String AES_Encode(String strPlain, String strKey) throws Exception {
		byte[] iv = new byte[16];
		// A fresh 16-byte IV on every call means the same text and key encode differently each
		// time.
		new SecureRandom().nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, strKey, iv).doFinal(strPlain.getBytes("UTF-8"));
		// Layout is IV then cipher text. Example: 5 plain bytes pad to 16, so 16 + 16 = 32 bytes,
		// or 44 Base64 characters.
		byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String AES_Decode(String strCipher, String strKey) throws Exception {
		byte[] in = Base64.decode(strCipher, Base64.NO_WRAP);
		// The first 16 bytes are the IV. Input shorter than that cannot decode.
		byte[] dec = cipher(Cipher.DECRYPT_MODE, strKey, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
		return new String(dec, "UTF-8");
	}

	private static Cipher cipher(int mode, String strKey, byte[] iv) throws Exception {
		// SHA-256 gives 32 bytes, the AES-256 key size, from key text of any length.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(strKey.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
