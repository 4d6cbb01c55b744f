/*
 * Callbacks a download task uses to report progress, size changes, errors and its final status,
 * and to ask whether it should keep going.
 */
package dorladex.goldencat.async;

import dorladex.goldencat.net.DownloadError;

public interface DownloadProgressListener
{
	public enum CompletionStatus
	{
		SUCCESS,
		FAIL,
		CANCELED
	}
	
	void onComplete(CompletionStatus result);
	void onProgress(int inPercentage, int inTotalProgress, int inSpeed);	
	void onError(DownloadError inError, String inMessage);
	boolean shallContinue();
	void onSizeReceived(int inSize);
}
