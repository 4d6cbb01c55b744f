package dorladex.goldencat.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.net.ConnectivityReceiver;

public final class DownloadScheduler implements ConnectivityReceiver.NetworkActivityListener {
	
	/**
	 * Static, so pumping and stopDownloads are serialized across all scheduler instances.
	 */
	static final Lock lockPump = new ReentrantLock();
	
	/**
	 * Blocks startScheduling, so batch operations pump once at the end instead of per item.
	 */
	boolean mDisabled = false;
	DownloadQueue mQueue;
	
	public DownloadScheduler() {
		mDisabled = false;
		mQueue = new DownloadQueue();
		ConnectivityReceiver.instance().setOnNetworkAvailableListener(this);		
	}
	
	public void disable() {
		mDisabled = true;
	}
	
	public void enable() {
		mDisabled = false;
	}
		
	public void startScheduling() {
		if ( !mDisabled )
			pumpQueue();
	}
	
	public void stopDownloads() {
		lockPump.lock();
		try {
			List<Download> downloads = mQueue.getCurrentQueue();
			for ( Download download : downloads )
				download.stop();
		} finally {
			lockPump.unlock();
		}
	}
	
	public Download scheduleDownload(int inRefId, int inType, int inSize, int inStartMode) {
		Download download = mQueue.enqueue(inRefId, inType, inSize, inStartMode);
		startScheduling();
		return download;
	}
	
	private void pumpQueue() {
		lockPump.lock();
		// Status callbacks fired by start() and stop() call startScheduling on this thread; the
		// reentrant lock would let them in, so disabling stops the pump from recursing.
		disable();
		try {
			// Defaults to one download at a time.
			int maxparallel = (int)AppDatabase.instance().getAppPreferences().getIntegerPreference("max-parallel-downloads", 1L);
			ConnectivityReceiver connectivity = ConnectivityReceiver.instance();
			//if we don't have connection, set to zero to put all downloads on pause
			if ( connectivity.hasSuitableConnection() != ConnectivityReceiver.ConnectivityState.ekOK )
				maxparallel = 0;

			List<Download> downloads = mQueue.getCurrentQueue();
			int downloadsrunning = 0;

			//some preparation: list of downloads in progress that are not marked as high priority
			List<Download> npdl = new ArrayList<Download>();
			for ( Download download : downloads ) {
				if ( download.isDownloading() ) {
					downloadsrunning++;
					// With a limit of 1 and two running, the second goes back to waiting.
					if ( downloadsrunning > maxparallel ) { //downloads currently scheduled is more than max parallel allow, stop a download
						download.stop();
						--downloadsrunning;
						continue;
					}
					//if here, it's a download that's already in progress. If not high priority,
					//it may be stopped in favour of a high priority one
					if ( !download.Data.isHighPriority() )
						npdl.add(download);
				} else if ( ( download.Data.isHighPriority() )  && download.canStart() ) {
					//it's a priority download that's waiting 
					if ( downloadsrunning < maxparallel ) {
						download.start();
						downloadsrunning++;
					} else {
						//the download is more important than some currently yet to finish
						if ( npdl.size() > 0 ) { //stop the first one, it goes back to waiting and gets rescheduled later
							// A swap leaves the running count unchanged.
							Download dl = npdl.remove(0);
							dl.stop();
							download.start();
						}
					}
				}
			}
			
			//if here, there's still missing downloads, let's schedule by ordering
			for ( Download download : downloads ) {
				// The second pass fills the free slots in queue order; canStart skips paused,
				// errored and completed items.
				if ( downloadsrunning >= maxparallel )
					break; //no more, we're done
				if ( download.isDownloading() == false &&  download.canStart() ) {
					download.start();
					downloadsrunning++;
				}
			}
		} finally {
			enable();
			lockPump.unlock();
		}
	}

	public DownloadQueue getQueue() {
		return mQueue;
	}

	@Override
	public void onNetworkAvailable() {
		startScheduling();
	}

	@Override
	public void onNetworkUnavailable() {
		stopDownloads();
	}
}
