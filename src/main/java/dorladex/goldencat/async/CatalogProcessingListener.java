/*
 * Callbacks for a long catalog job: progress percentage, errors and completion.
 */
package dorladex.goldencat.async;

public interface CatalogProcessingListener
{
	void onSyncCompleted(boolean inHasUpdates);
	void onError(boolean inPauseInForeground);
	void onProgressUpdate(int inPercentage);
}
