/*
 * Computes a file's MD5 digest and turns digests into lowercase hex text. getMD5Checksum chains
 * createChecksum and getHex, and null carries any read failure through to the caller.
 */
package dorladex.comicreader.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class EncodingUtils {

	static final String HEXES = "0123456789abcdef";
	
	/**
	 * Streams the file through MD5 in 1 KB chunks. Any exception, such as a missing file, is
	 * printed and gives null instead of a digest.
	 */
	public static byte[] createChecksum(String filename) {

		InputStream fis = null;
		byte[] buffer = new byte[1024];
		byte[] outDigest = null;

		try {
			fis = new FileInputStream(filename);
			MessageDigest md = MessageDigest.getInstance("MD5");

			int numRead;
			do {
				numRead = fis.read(buffer);
				if ( numRead > 0 ) {
					md.update(buffer, 0, numRead);
				}
			} while (numRead != -1);

			outDigest = md.digest();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				StreamUtils.safeCloseStream(fis);
			}
		}

		return outDigest;
	}

	public static String getMD5Checksum(String filename) {

		byte[] b = EncodingUtils.createChecksum(filename);
		String result = null;
		if (b != null) {
			result = getHex( b );
		}

		return result;
	}
	
	public static String getHex(byte[] raw) {
		
		final StringBuilder hex = new StringBuilder( 2 * raw.length );
		// Each byte becomes two lowercase hex digits, high nibble first. Masking before the shift
		// avoids sign extension, so 0x3F gives "3f" and -1 gives "ff".
		for (final byte b : raw) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4))
			.append(HEXES.charAt((b & 0x0F)));
		}
		
		return hex.toString();
	}

}
