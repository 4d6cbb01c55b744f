/*
 * Events a download queue reports to its observer: items added or removed, status changes, byte
 * progress with speed, the size learned, and the processing percentage after the transfer.
 */
package dorladex.goldencat.service;

public interface QueueUpdateListener {

	abstract void downloadAdded(Download item);

	abstract void downloadRemoved(int id);

	abstract void downloadStateChanged(int inDownloadId, Download.DownloadStatus inNewState);

	abstract void bytesReceived(int inDownloadId, int inTotalDownloaded, int inSpeed);

	abstract void downloadSizeReceived(int inDownloadId, int inSize);

	abstract void processingUpdateReceived(int inDownloadId, int inPercentageDone);

}
