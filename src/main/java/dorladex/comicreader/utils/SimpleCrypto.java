package dorladex.comicreader.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a seed. The output is one line of Base64 text holding the IV and
 * the cipher text, so it can be stored in a text file.
 */
public final class SimpleCrypto {

	private static final String kTransformation = "AES/CBC/PKCS5Padding";
	private static final int kIvLength = 16;

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[kIvLength];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(kTransformation);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));

		byte[] outData = Arrays.copyOf(iv, kIvLength + encrypted.length);
		System.arraycopy(encrypted, 0, outData, kIvLength, encrypted.length);
		return Base64.encodeToString(outData, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] data = Base64.decode(encrypted.trim(), Base64.NO_WRAP);

		Cipher cipher = Cipher.getInstance(kTransformation);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(data, 0, kIvLength));
		return new String(cipher.doFinal(data, kIvLength, data.length - kIvLength), "UTF-8");
	}

	// 128-bit key from the seed's SHA-256 digest
	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
