/*
 * Runs as a sticky Android service that owns the DownloadScheduler and acts as the
 * QueueUpdateListener of every Download, which reaches it through the static instance. User
 * actions such as enqueue, pause, resume, cancel and clear change the item and then ask the
 * scheduler to pump the queue again. Status events pass through downloadStateChanged, which
 * auto-clears finished items before forwarding to the one optional UI listener, while other events
 * are only forwarded. Batch actions disable the scheduler around their loop, so the per-item
 * startScheduling calls do nothing until the loop ends.
 */
package dorladex.goldencat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.net.ConnectivityReceiver;
import dorladex.goldencat.subscription.SubscriptionManager;

public class DownloaderService extends Service implements QueueUpdateListener {

	public static final int kDownloadTypeComic = 1;
	public static final int kDownloadTypeCatalog = 2; //exposing normal download types so that client code can have access
	public static final int kDownloadTypeCover = 3; //exposing normal download types so that client code can have access
	
	static DownloaderService _instance = null;
	
	DownloadScheduler mScheduler;
	QueueUpdateListener mListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Must be set before _startService, because building the scheduler loads the queue and
		// each Download constructor takes its listener from getInstance.
		_instance = this;
		super.onCreate();
		_startService();
	}
	
	@Override
	public void onDestroy() {
		_instance = null;
		_shutdownService();
		super.onDestroy();
	}

	 @Override
	 public int onStartCommand(Intent inIntent, int flags, int startid) {
		 // Asks the system to recreate the service after it has been killed.
		 return Service.START_STICKY;
	 }
	 
	 private void _startService() {
		mScheduler = new DownloadScheduler();
		mScheduler.startScheduling();
		ConnectivityReceiver.instance().bind();		
	 }

	 
	 private void _shutdownService() {
	 	// Disabled first, so the downloads stopped here are not started again by the pump.
	 	mScheduler.disable();
	 	mScheduler.stopDownloads();
	 	ConnectivityReceiver.instance().unbind();

	 }

	public static DownloaderService getInstance() {
		return _instance;
	}

	public boolean enqueueComicDownload(int inComicId) {
		boolean outSuccess = false;
		SubscriptionManager.instance().checkSubscriptionState(false); //refresh the subscription state before queueing
		ComicBookData comic = AppDatabase.instance().getCatalog().getComic(inComicId);
		if ( comic != null ) {
			// Returns false for a comic the catalog doesn't know, and with the add-paused
			// preference on, the record is created with the kPaused flag so it waits for a resume.
			outSuccess = enqueueDownload(inComicId, DownloaderService.kDownloadTypeComic, comic.size, AppDatabase.instance().getAppPreferences().getBooleanPreference("add-paused") ? Downloads.DownloadData.kPaused : 0);
		}
		return outSuccess;
	}
	
	public boolean enqueueCatalogDownload(int inCatalogType) {
		// The catalog type travels as the refid, and the size stays 0 until onSizeReceived stores
		// it.
		return enqueueDownload(inCatalogType, DownloaderService.kDownloadTypeCatalog, 0, 0);
	}
	
	private boolean enqueueDownload(int inRefId, int inType, int inSize, int inStartMode) {
		boolean outStatus = false;
		Download item = mScheduler.scheduleDownload(inRefId, inType, inSize, inStartMode);
		if ( item != null ) {
			outStatus = true;
			downloadAdded(item);
		}
		return outStatus;
	}

	public List<Download> getDownloadQueue() {
		return mScheduler.getQueue().getCurrentQueue();
	}
	
	public void setQueueUpdateListener(QueueUpdateListener inListener) {
		mListener = inListener;
	}
	
	public void resumeDownload(Download inDownload) {
		inDownload.unpause();
		mScheduler.startScheduling();
	}

	public void resumeAllDownloads() {
		mScheduler.disable();
		try {
			List<Download> downloads = getDownloadQueue();
			for ( Download download : downloads )
				resumeDownload(download);
		} finally {
			mScheduler.enable();
		}
		// Only this final call pumps, since the per-item calls inside the loop ran while the
		// scheduler was disabled.
		mScheduler.startScheduling();
	}

	public void pauseDownload(Download inDownload) {
		// Only running or waiting items are paused, and the pump afterwards fills the slot that a
		// running one frees.
		if ( inDownload.Status == Download.DownloadStatus.ekDownloading || inDownload.Status == Download.DownloadStatus.ekWaiting ) {
			inDownload.pause();
			mScheduler.startScheduling();
		}
	}

	public void pauseAllDownloads() {
		mScheduler.disable();
		try {
			List<Download> downloads = getDownloadQueue();
			for ( Download download : downloads )
				pauseDownload(download);
		} finally {
			mScheduler.enable();
		}
	}
	
	public void cancelDownload(Download inDownload) {
		// Finished or processing items are left alone, while any other item is cancelled, its temp
		// file deleted and its record removed.
		if ( !inDownload.isEOL() ) {
			inDownload.cancel();
			mScheduler.mQueue.dequeue(inDownload.Data.id); //dequeue directly, cancel() already notified the removal
			mScheduler.startScheduling();
		}
	}

	public void cancelDownload(int inDownloadId) {
		Download dl = mScheduler.mQueue.getItemFromQueue(inDownloadId);
		if ( dl != null )
			cancelDownload(dl);
	}

	
	public void cancelAllDownloads() {
		mScheduler.disable();
		try {
			// Copied because cancelDownload dequeues each item from the very list being walked.
			List<Download> queue = new ArrayList<Download>(getDownloadQueue());
			for ( Download download : queue )
				cancelDownload(download);
		} finally {
			mScheduler.enable();			
		}
	}

	public void clearDownload(Download inDownload) {
		// Removes the item whatever its status, without changing that status.
		mScheduler.mQueue.dequeue(inDownload.Data.id);
		downloadRemoved(inDownload.Data.id);
	}
	
	public void clearAllDownloaded() {
		mScheduler.disable();
		try {
			List<Download> downloads = getDownloadQueue();
			if ( downloads != null ) {
				List<Download> toclear = new ArrayList<Download>();
				// Completed items are gathered first and cleared afterwards, so the live list
				// isn't changed while it is iterated.
				for ( Download d : downloads )
					if ( d.Data.isCompleted() )
						toclear.add(d);
				for ( Download d : toclear )
					clearDownload(d);
			}
		} finally {
			mScheduler.enable();			
		}
	}

	/**
	 * Only re-runs the pump, which may stop a running normal-priority item in favour of a waiting
	 * high-priority one.
	 */
	public void priorityChanged(Download inDownload) {
		mScheduler.startScheduling();
	}
	
	public void preferenceUpdated() {
		mScheduler.startScheduling();
	}

	@Override
	public void downloadAdded(Download item) {
		if ( mListener != null )
			mListener.downloadAdded(item);
	}

	@Override
	public void downloadRemoved(int id) {
		if ( mListener != null )
			mListener.downloadRemoved(id);
	}
	
	@Override
	public void downloadStateChanged(int inDownloadId, Download.DownloadStatus inNewState) {
		// Any status other than ekDownloading re-runs the pump at the end, and when the pump
		// itself starts or stops items these calls do nothing, because the pump disables the
		// scheduler while it runs.
		boolean removed = false;
		//if it completed and we should auto-clear from the UI queue, we do that.
		if ( inNewState == Download.DownloadStatus.ekCompleted ) {
			Download dl = mScheduler.getQueue().getItemFromQueue(inDownloadId);
			if ( dl != null ) {
				//comics are only removed automatically if the preference says so.
				//Other downloads we can remove automatically (ex: catalog)
				if ( dl.Data.type != DownloaderService.kDownloadTypeComic ||
						AppDatabase.instance().getAppPreferences().getBooleanPreference("auto-clear-completed") ) {
					mScheduler.mQueue.dequeue(inDownloadId);
					// A removed item, like a cancelled one, reaches the UI as downloadRemoved
					// rather than as a state change.
					removed = true;
				}
			}
		}
		//notify state changed, removed, etc
		if ( mListener != null  )
			if ( removed || inNewState  == Download.DownloadStatus.ekCancelled)
				mListener.downloadRemoved(inDownloadId);
			else
				mListener.downloadStateChanged(inDownloadId, inNewState);

		//inflight item changed, reorganize the queue
		if ( inNewState != Download.DownloadStatus.ekDownloading )
			mScheduler.startScheduling();
	}

	@Override
	public void bytesReceived(int inDownloadId, int inTotalDownloaded, int inSpeed) {
		if ( mListener != null )
			mListener.bytesReceived(inDownloadId, inTotalDownloaded, inSpeed);
	}

	@Override
	public void downloadSizeReceived(int inDownloadId, int inSize) {
		if ( mListener != null )
			mListener.downloadSizeReceived(inDownloadId, inSize);
	}

	@Override
	public void processingUpdateReceived(int inDownloadId, int inPercentageDone) {
		if ( mListener != null )
			mListener.processingUpdateReceived(inDownloadId, inPercentageDone);
	}
	
}
