/*
 * Base of each queued download: it keeps the status, byte count, retry count and persisted
 * DownloadData, and turns callbacks from the transfer task into status changes. After
 * construction, every status change in this class goes through updateStatus to the service
 * listener, which may re-run the scheduler. Subclasses must set TempFile before calling
 * initialize, which resumes the byte count from an existing partial file, and must supply doStart
 * and downloadSuccessful.
 */
package dorladex.goldencat.service;

import java.io.File;

import dorladex.goldencat.async.DownloadProgressListener;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.net.DownloadError;

public abstract class Download implements DownloadProgressListener {

	public enum DownloadStatus {
		ekNone,
		ekCancelled,
		ekCompleted,
		ekPaused,
		ekError,
		ekWaiting,
		ekDownloading,
		ekProcessing
	};
	
	/**
	 * Retriable errors return the item to waiting at most twice: with RetryCount at 0 and then 1
	 * it retries, and at 2 the next error leaves it in ekError.
	 */
	protected static final int kMaxAutoRetries = 2;
	
	public DownloadStatus Status;
	public int BytesDownloaded;
	public Downloads.DownloadData Data;
	public String ErrorMessage;
	public String Title;
	protected File TempFile; 
	protected int RetryCount = 0;
	QueueUpdateListener Listener;
	
	protected Download(Downloads.DownloadData inData) {
		this.Data = inData;
		if ( this.Data != null ) {
			BytesDownloaded = 0;
			// The listener comes from the running service instance, so that instance must exist
			// before any Download is built.
			Listener = DownloaderService.getInstance();
			Status = DownloadStatus.ekWaiting; //by default
			if ( inData.isPaused() )
				Status = DownloadStatus.ekPaused;
			else if ( inData.isCompleted() )
				Status = DownloadStatus.ekCompleted;
		}
	}

	
	protected void initialize() {
		if ( TempFile.exists() )
			BytesDownloaded = (int) TempFile.length();
	}
	
	final void start() {
		if ( this.canStart() ) {
			// Set before doStart so that shallContinue is already true when the task asks whether
			// to proceed.
			updateStatus(DownloadStatus.ekDownloading);
			doStart();
		}
	}
	
	void stop() {
		// Stopping only goes back to waiting and isn't persisted, so the pump may start the item
		// again later, whereas pause stores the kPaused flag in the database.
		if ( this.Status == DownloadStatus.ekDownloading )
			updateStatus(DownloadStatus.ekWaiting);
	}
	
	void pause() {
		if ( this.Status == DownloadStatus.ekCompleted || this.Status == DownloadStatus.ekProcessing )
			return;
		
		updateStatus(DownloadStatus.ekPaused);
		Data.flags.set(Downloads.DownloadData.kPaused);
		saveStatus();
	}
	
	void unpause() {
		if ( this.Status == DownloadStatus.ekPaused || this.Status == DownloadStatus.ekError ) {
			updateStatus(DownloadStatus.ekWaiting);
			Data.flags.reset(Downloads.DownloadData.kPaused);
			saveStatus();
			// Resets the retry budget, so a manual resume from ekError gets two automatic retries
			// again.
			this.RetryCount = 0;
		}
	}
	
	void cancel() {
		if ( !isEOL() ) {
			updateStatus(DownloadStatus.ekCancelled);
			if ( TempFile.exists() ) TempFile.delete();
			Listener.downloadRemoved(Data.id);
		}
	}

	public boolean isDownloading() {
		return Status == DownloadStatus.ekDownloading;
	}

	public boolean canStart() {
		return Status == DownloadStatus.ekWaiting;
	}
	
	/**
	 * Processing counts as finished here, so such items can no longer be paused or cancelled.
	 */
	public boolean isEOL() {
		return Status == DownloadStatus.ekCompleted || Status == DownloadStatus.ekProcessing;
	}
	
	protected abstract void doStart();
	public abstract void downloadSuccessful();
	
	private void saveStatus() {
		AppDatabase.instance().getDownloadsQueue().updateDownload(Data);
	}
	
	@Override
	public boolean shallContinue() {
		return Status == DownloadStatus.ekDownloading || Status == DownloadStatus.ekProcessing; 
	}

	@Override
	public void onProgress(int inProgress, int inBytesReceived, int inSpeed) {
		BytesDownloaded = inBytesReceived;
		Listener.bytesReceived(Data.id, inBytesReceived, inSpeed);
		if ( inProgress == 100 ) {
        	updateStatus( DownloadStatus.ekProcessing);
		}
	}
	
	@Override
	public void onComplete(CompletionStatus inStatus) {
        if (inStatus == CompletionStatus.SUCCESS ) {
        	// Processing is set before downloadSuccessful so that shallContinue stays true while
        	// the subclass works, and the completed flag is persisted only after it returns.
        	updateStatus( DownloadStatus.ekProcessing);

        	downloadSuccessful();
        	Data.flags.set(Downloads.DownloadData.kCompleted);
        	saveStatus();
        }
	}

	@Override
	public void onSizeReceived(int inSize) {
		Data.size = inSize;
		AppDatabase.instance().getDownloadsQueue().updateDownload(Data);
	}

	@Override
	public void onError(DownloadError code, String message) {
		ErrorMessage = message;
		DownloadStatus newStatus = DownloadStatus.ekError;
		if ( code.shallRetry() && RetryCount < kMaxAutoRetries ) {
			RetryCount++;
			newStatus = DownloadStatus.ekWaiting; //reset to waiting, the pump will reschedule
		}
		// An error arriving after stop or pause only records the message and leaves the status as
		// it is; one arriving while the finished transfer is processed (a checksum mismatch) counts.
		if ( shallContinue() )
			updateStatus(newStatus);
	}
	
	void updateStatus(DownloadStatus inStatus) {
		Status = inStatus;
		Listener.downloadStateChanged(Data.id,  Status);
	}
}
