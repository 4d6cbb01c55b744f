/*
 * File helpers for checksum checks, opening files for writing, reading text, working with
 * extensions and paths, and canonical paths. Most of them report failure through null or a
 * fallback value instead of throwing. verifyChecksum relies on EncodingUtils for the MD5 text.
 */
package dorladex.comicreader.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public final class FileUtils {

	public static boolean verifyChecksum(File inFile, String inChecksum) {
		String checksum = EncodingUtils.getMD5Checksum(inFile.getAbsolutePath());
		// A file that cannot be hashed never verifies. The comparison ignores case because getHex
		// emits lowercase.
		return checksum != null ? checksum.equalsIgnoreCase(inChecksum) : false;
	}
	
	public static FileOutputStream openForWrite(File inFile, boolean inAppend) {

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(inFile, inAppend);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Returns null when the file cannot be opened, so callers must check the result.
		return outStream;
	}

	public static String readTextFile(File inFile) {

		// The buffer is sized from the file length as a capacity hint only.
		StringBuffer outBuffer = new StringBuffer((int)inFile.length());

		try
		{
			FileReader input = new FileReader(inFile);
			BufferedReader bufRead = new BufferedReader(input);

			while (true) {
				String line = bufRead.readLine();
				if (line == null) {
					break;
				}
				outBuffer.append(line);
				outBuffer.append("\n");
			}

			bufRead.close();
			// Drops the newline added after the last line, so line endings are normalised to "\n"
			// with none at the end. For an empty file this call throws, the catch swallows it, and
			// "" is returned.
			outBuffer.deleteCharAt(outBuffer.length()-1);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return outBuffer.toString();
	}
	
	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	public static String getExtension(String filename) {
		String outExtension = null;

		// The extension is whatever follows the last dot
		int n = filename.lastIndexOf('.');
		if(n != -1) {
			// The extension is lowercased and trimmed, so "Book.CBZ " gives "cbz" and ".nomedia"
			// gives "nomedia". A name without a dot gives null.
			outExtension = filename.substring(n + 1);
			if (outExtension != null) {
				outExtension = outExtension.toLowerCase().trim();
			}
		}

		return outExtension;
	}
	
	public static String getFileNameWithoutExtn(File inFile) {
		String name = inFile.getName();
		// Expects a dot in the name. With none, lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		return name.substring(0, name.lastIndexOf('.'));
	}
	
	public static String changeExtension(File inFile, String inNewExtn) {
        String path = inFile.getAbsolutePath();
		// Keeps everything up to and including the last dot in the full path, so "/a/b.cbr" with
		// "cbz" becomes "/a/b.cbz". If the rename fails, the old path is returned.
		String newPath = path.substring(0, path.lastIndexOf('.') + 1) + inNewExtn;
		if (!inFile.renameTo(new File(newPath))) {
			newPath = path;
		}

		return newPath;
	}
	
	public static String getParentPath(String path) {
		String outPath = null;
		// Returns null when the path has no separator. The separator itself is not included, so
		// "/a/b" gives "/a".
		int index = path.lastIndexOf(File.separatorChar);
		if (index != -1) {
			outPath = path.substring(0, index);
		}
		return outPath;
	}
	
	public static String getFailsafeCanonicalPath(String path) {
		String outPath = path;
		File file = new File(path);
		
		try {
			// On IOException the input path is returned unchanged.
			outPath = file.getCanonicalPath();
		} catch (IOException e) { }
		
		return outPath;
	}
}
