/*
 * Downloads a file in the background into a temp file, resuming from the temp file's current
 * length, and renames it to its destination once the byte count and any server checksum match.
 * Subclasses supply the two paths and the network request; doInBackground checks sizes,
 * readDataFromStream copies the body while publishing progress and watching for cancellation, and
 * moveToDestination verifies and moves the file. Errors are kept in mErrorCode and mErrorMessage
 * and reach the listener from onPostExecute only on FAIL.
 */
package dorladex.goldencat.async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;

import dorladex.comicreader.utils.FileUtils;
import dorladex.comicreader.utils.StreamUtils;
import dorladex.comicreader.utils.SystemUtils;
import dorladex.goldencat.async.DownloadProgressListener.CompletionStatus;
import dorladex.goldencat.data.Downloads.DownloadData;
import dorladex.goldencat.net.DownloadError;
import dorladex.goldencat.net.DownloadResponse;
import dorladex.goldencat.net.NetStream;

/**
 * Generic Downloader
 */
public abstract class DownloadTask extends AsyncTask<DownloadData, Integer, CompletionStatus>
	implements ProtocolErrorListener
{	
	/**
	 * Called without null checks on both threads, so it must be non-null.
	 */
	DownloadProgressListener mListener;
	File mDestinationFile;
	File mTempFile;
	byte[] buffer = new byte[kDownloadBufferSize];
	String mErrorMessage = null;
	DownloadError mErrorCode = DownloadError.kNoError;
	
	final static int kDownloadBufferSize = 131072;
	
	protected DownloadTask(DownloadProgressListener inListener)
	{
		mListener = inListener;
	}	
	
	@Override
	protected void onProgressUpdate(Integer... progress)
    {
		mListener.onProgress(progress[0], progress[1], progress[2]);				
    }	
	
	@Override
    protected void onPostExecute(CompletionStatus result)
    {
		// A canceled download reaches only onComplete, with no error report.
		if (result == CompletionStatus.FAIL)
			mListener.onError(mErrorCode, mErrorMessage);		
		mListener.onComplete(result);
    }

	@Override
	protected CompletionStatus doInBackground(DownloadData... downloads)
	{
		CompletionStatus outStatus = CompletionStatus.FAIL;
		DownloadData download = downloads[0];
		
		initSourceAndDestination(download);
		if (mDestinationFile.exists())
			return CompletionStatus.SUCCESS;										
		
		// The temp file length is the resume offset; 0 means a fresh download.
		int offset = (int) mTempFile.length();
		String checksum = null;			
														
		// A complete temp file is moved without a checksum, since none has been fetched yet.
		if (offset != 0 && offset == download.size)  // file downloaded before
			return moveToDestination(mTempFile, mDestinationFile, checksum);		
		
		if (offset > download.size)
		{
			mTempFile.delete();
			offset = 0;
		}
																	
		DownloadResponse response = makeProtocolRequest(download.refid, offset);
		if (response == null)
			return outStatus;
				
		// When the server's total differs from the stored size, a partial temp file cannot be
		// resumed, so it is dropped and the request is repeated from offset 0.
		int totalsize = (int) response.getTotalLength();
		if (totalsize != download.size)
		{
			mListener.onSizeReceived(totalsize);
			if (offset != 0) // request specified the range
			{	
				mTempFile.delete();
				offset = 0;
				response.abort();
				response.freeContent();
				
				response = makeProtocolRequest(download.refid, offset);
				if (response == null)
					return outStatus;
			}					
		}
		checksum = response.getChecksum();
		long datalength = response.getContentLength();	
		
		// A body as long as the whole file means the server ignored the offset, so the temp file
		// is restarted.
		if (datalength == totalsize && offset > 0)			
		{
			mTempFile.delete();
			offset = 0;
		}
					
		// The body must cover exactly the remaining bytes: with a total of 1000 and an offset of
		// 400, 600 bytes pass, while 500 mark the download corrupt and delete the temp file.
		if (datalength == 0 || totalsize != offset + datalength)
		{			
			response.abort();
			response.freeContent();
			mTempFile.delete();
			
			mErrorCode = DownloadError.kCorruptDownloadError;
			mErrorMessage = DownloadError.kDownloadCorruptedMessage;
			return outStatus;
		}					
				
		// The temp file is kept when space runs out, so a later attempt can resume.
		if (datalength >= SystemUtils.getSDCardFreeSpace())
		{
			response.abort();
			response.freeContent();
			
			mErrorCode = DownloadError.kSpaceNotAvailable;
			mErrorMessage = DownloadError.kNotEnoughSpaceMessage;
			return outStatus;
		}
			
		outStatus = readDataFromStream(response, mTempFile, (int) datalength, totalsize, offset);					
							
		if (outStatus == CompletionStatus.SUCCESS)
			outStatus = moveToDestination(mTempFile, mDestinationFile, checksum);		
		
		return outStatus;
	}	
	
	protected abstract void initSourceAndDestination(DownloadData inDownload);
	protected abstract DownloadResponse makeProtocolRequest(int inRefId, int inOffset);
	
	protected CompletionStatus readDataFromStream(DownloadResponse inResponse, File toFile, int inResponseDataSize, int inTotalSize, int inStartOffset)
	{
		CompletionStatus outStatus = CompletionStatus.FAIL;
		
		FileOutputStream fileStream = FileUtils.openForWrite(toFile, true);
		
		if (fileStream == null)
		{
			mErrorMessage = "Error saving file";
			mErrorCode = DownloadError.kLocalError;
			inResponse.abort();
			inResponse.freeContent();
			return outStatus;
		}					
				
		BufferedInputStream stream = new NetStream(inResponse.getContentStream());
		int totaldownloaded = 0;
		try
		{					
			int readbytes;
			int totalprogress;
			long starttime = System.currentTimeMillis();
			long elapsed;
			while (true)
			{
				// Cancellation is checked before each read, both through the listener and on the
				// task itself.
				if (!mListener.shallContinue() || isCancelled())
				{
					outStatus = CompletionStatus.CANCELED;
					break;
				}
				readbytes = stream.read(buffer);
				if (readbytes == -1)
					break;
				fileStream.write(buffer, 0, readbytes);
				totaldownloaded += readbytes;										
				// Elapsed time is counted in whole seconds, so speed stays 0 during the first
				// second; 300000 bytes after 2500 ms gives 150000 bytes per second.
				elapsed = (long) Math.ceil((System.currentTimeMillis() - starttime) / 1000l);
				int speed = (int) (elapsed != 0 ? totaldownloaded / elapsed : 0);					
				totalprogress = inStartOffset + totaldownloaded;
			
				// The percentage is of the whole file: offset 40000 plus 10000 read out of 100000
				// gives 50.
				publishProgress((int) (totalprogress * 100L / inTotalSize), totalprogress, speed);
				if (totaldownloaded >= inResponseDataSize)
					break;
			}
			
			fileStream.flush();			
		}
		catch (NetStream.ReadFailedException rfe)
		{
			rfe.printStackTrace();			
			mErrorCode = DownloadError.kNetworkError;
			mErrorMessage = DownloadError.kNetworkErrorMessage;
			// Returning here still runs the finally block, which closes both streams and frees the
			// response.
			return outStatus;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mErrorMessage = e.getMessage();
			mErrorCode = DownloadError.kLocalError;
			return outStatus;
		}
		finally
		{					
			// An incomplete transfer aborts the response instead of leaving it to drain.
			if (totaldownloaded != inResponseDataSize)
				inResponse.abort();				
			
			StreamUtils.safeCloseStream(stream);
			StreamUtils.safeCloseStream(fileStream);
			inResponse.freeContent();
		}
		
		// A short transfer keeps outStatus as FAIL or CANCELED, and only a failure gets an error
		// message.
		if ((inStartOffset + totaldownloaded) != inTotalSize)
		{
			if (outStatus != CompletionStatus.CANCELED)
			{
				mErrorMessage = "Transfer failed, please retry.";
				mErrorCode = DownloadError.kLocalError;
			}
			return outStatus;
		}
		
		outStatus = CompletionStatus.SUCCESS;
		return outStatus;	
	}
	
	protected CompletionStatus moveToDestination(File inTempFile, File inDestination, String checksum)
	{
		CompletionStatus outStatus = CompletionStatus.FAIL;
		
		if (checksum == null || checksum.length() == 0 || FileUtils.verifyChecksum(inTempFile, checksum))
		{
			File parent = inDestination.getParentFile();
			if (!parent.exists())
				parent.mkdirs();
			if (!inTempFile.renameTo(inDestination))				
			{
				mErrorMessage = "Error saving file";
				mErrorCode = DownloadError.kLocalError;
			}
			else				
				outStatus = CompletionStatus.SUCCESS;
		}
		else
		{
			mErrorCode = DownloadError.kCorruptDownloadError;
			mErrorMessage = "Downloaded file is corrupted.";
			// A mismatched file is deleted so the next attempt starts from zero.
			inTempFile.delete();	
		}					
		return outStatus;
	}
	
	@Override
	public void onError(DownloadError code, String message)
	{
		// Receives errors reported through ProtocolErrorListener; a null message becomes the
		// generic network error text.
		mErrorMessage = message == null ? DownloadError.kNetworkErrorMessage : message;
		mErrorCode = code;
		Log.d("Download Task", "Server Error code: " + code.code + ", message: " + mErrorMessage);
	}
}
