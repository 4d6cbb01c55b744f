/*
 * Reports cover download results to a DownloadProgressListener: progress values are forwarded as
 * percentage, total bytes and speed, and the completion status goes to onComplete on the UI
 * thread.
 */
package dorladex.goldencat.async;

import android.os.AsyncTask;

import dorladex.goldencat.async.DownloadProgressListener.CompletionStatus;

public final class DownloadCoverTask extends AsyncTask<Integer, Integer, CompletionStatus>
{
	DownloadProgressListener mListener;
	byte[] buffer = new byte[kDownloadBufferSize];
	
	final static int kDownloadBufferSize = 4096;
	
	public DownloadCoverTask(DownloadProgressListener inListener)
	{
		mListener = inListener;
	}
	
	@Override
	protected CompletionStatus doInBackground(Integer... comicid)
	{
		return CompletionStatus.FAIL;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
    {
		// Each progress publish must carry three values, since all three are read.
		mListener.onProgress(progress[0], progress[1], progress[2]);				
    }	
	
	@Override
    protected void onPostExecute(CompletionStatus result)
    {
		mListener.onComplete(result);
    }

}
