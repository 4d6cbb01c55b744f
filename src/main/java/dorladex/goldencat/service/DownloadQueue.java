/*
 * Holds the in-memory list of downloads that mirrors the downloads table. The constructor rebuilds
 * an item from every stored record, enqueue creates a record before wrapping it, and dequeue
 * removes both the record and the item. The scheduler walks this list in order, so position
 * decides which item starts first.
 */
package dorladex.goldencat.service;

import java.util.ArrayList;
import java.util.List;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Downloads;

public class DownloadQueue {

	List<Download> mQueue = new ArrayList<Download>();
	
	public DownloadQueue() {
		List<Downloads.DownloadData> downloads = AppDatabase.instance().getDownloadsQueue().getAllDownloads();
		if ( downloads == null || downloads.size() == 0 )
			return;
		for ( Downloads.DownloadData download: downloads )
			addItemToQueue(download);
	}
	
	public Download enqueue(int inRefId, int inType, int inSize, int inStartMode) {
		Download outDownload = null;
		Downloads.DownloadData data = AppDatabase.instance().getDownloadsQueue().newDownload(inRefId, inType, inSize, inStartMode);
		if ( data != null )
			outDownload = addItemToQueue(data);
		return outDownload;
	}
	
	public void dequeue(int inId) {
		Download item = getItemFromQueue(inId);
		if ( item != null ) {
			AppDatabase.instance().getDownloadsQueue().removeDownload(item.Data);
			mQueue.remove(item);
		}
	}
	
	public Download addItemToQueue(Downloads.DownloadData inData) {
		Download download;
		// Only the catalog type gets a CatalogDownload, and every other type, including
		// kDownloadTypeCover, becomes a ComicDownload.
		if ( inData.type == DownloaderService.kDownloadTypeCatalog )
			download = new CatalogDownload(inData);
		else
			download = new ComicDownload(inData);
		mQueue.add(download);
		return download;
	}
	
	public Download searchItemInQueue(int inRefId) {
		Download outItem = null;
		for ( Download item: mQueue )
			if ( item.Data.refid == inRefId ) {
				outItem = item;
				break;
			}
		return outItem;
	}
	
	public Download getItemFromQueue(int inId) {
		Download outItem = null;
		for ( Download item: mQueue )
			if ( item.Data.id == inId ) {
				outItem = item;
				break;
			}
		return outItem;
	}
	
	public Download getNextUnscheduled() {
		Download outItem = null;
		for ( Download item: mQueue )
			if ( item.isDownloading() == false ) {
				outItem = item;
				break;
			}
		return outItem;
	}
	
	public List<Download> getCurrentQueue() {
		// Returns the live list, not a copy, so callers that dequeue while iterating must copy it
		// first.
		return mQueue;
	}
	
}
