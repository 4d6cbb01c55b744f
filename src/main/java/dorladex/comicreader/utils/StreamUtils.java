/*
 * Copies input streams to output streams or files in 4096-byte chunks, and closes streams without
 * throwing. saveStreamToFile opens the destination file and hands both streams to transferStream
 * with closing turned on. Each method logs a failure and reports it as false.
 */
package dorladex.comicreader.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	static final int kBufferSize = 4096;
	
	/**
	 * Returns true when the stream is null or closes normally, and false only if close throws
	 * IOException.
	 */
	public static boolean safeCloseStream (InputStream inStream)
	{
		boolean outSuccess = false;
		
		try {
			if (null != inStream) {
				inStream.close();
			}
			outSuccess = true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return outSuccess;
	}
	
	public static boolean safeCloseStream (OutputStream inStream)
	{
		boolean outSuccess = false;
		
		try {
			if (null != inStream) {
				inStream.close();
			}
			outSuccess = true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return outSuccess;
	}
	
	public static boolean saveStreamToFile (InputStream inSource, File inDestination)
	{
		boolean outStatus = true;
		try {
			OutputStream outStream = new FileOutputStream(inDestination);
			outStatus = transferStream(inSource, outStream, true);
		}
		catch (Exception e) {
			Log.e("saveStreamToFile", "failed writing to: " + inDestination.getAbsolutePath(), e);
			safeCloseStream(inSource);
			outStatus = false;
		}
		
		return outStatus;
	}
	
	public static boolean transferStream (InputStream inSource, OutputStream inDestination, boolean inCloseStreams)
	{
		boolean outResult = false;
		
		int inStreamRead = 0;
		byte[] buffer = new byte[kBufferSize];
		
		try {
			
			while ((inStreamRead = inSource.read(buffer)) != -1) {
			    inDestination.write(buffer, 0, inStreamRead);
			}
			
			inDestination.flush();
			
			outResult = true;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (inCloseStreams) {
				safeCloseStream(inSource);
				safeCloseStream(inDestination);
			}
		}
		
		return outResult;
	}
}
