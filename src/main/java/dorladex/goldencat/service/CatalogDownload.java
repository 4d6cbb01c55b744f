package dorladex.goldencat.service;

import android.os.AsyncTask;

import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.async.CatalogProcessingListener;
import dorladex.goldencat.async.DeleteCoversTask;
import dorladex.goldencat.async.DownloadCatalogTask;
import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.net.DownloadError;

public class CatalogDownload extends Download {

	public CatalogDownload(Downloads.DownloadData inData) {
		super(inData);
		TempFile = CatalogFolderManager.getCatalogTempFile(Data.refid);
		// Data.refid holds the catalog type here; kCatalogTypeNormal selects the full covers, any
		// other value the low-res set.
		Title = (Data.refid == CatalogManager.kCatalogTypeNormal ? "Comic Covers" : "Comic Covers (Low res)" ) ;
		// Runs after TempFile is set, because initialize() reads its length as the resume offset.
		super.initialize();
	}
	
	@Override
	public void doStart() {
		DownloadCatalogTask task = new DownloadCatalogTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Data);
	}

	@Override
	public void downloadSuccessful() {
		// The item stays in ekProcessing until the covers are processed; onSyncCompleted moves it
		// to ekCompleted, onError to ekError.
		DeleteCoversTask task = new DeleteCoversTask(null, new CatalogProcessingListener() {
			@Override
			public void onSyncCompleted(boolean inEntriesAdded) {
				ThumbnailManager.instance().initCoversFile();
				CatalogManager.instance().notifyCatalogChanged(inEntriesAdded);
				WidgetUtils.toastOrNotify(-1, "Covers Updated", "Comic covers have been downloaded and updated.");
				updateStatus(DownloadStatus.ekCompleted);
			}

			@Override
			public void onError(boolean inCorruptedFile) {
				// The item leaves processing as an error, so it can be resumed or cleared.
				ErrorMessage = inCorruptedFile ? DownloadError.kDownloadCorruptedMessage : "Processing failed.";
				updateStatus(DownloadStatus.ekError);
			}

			@Override
			public void onProgressUpdate(int inPercentageDone) {
				Listener.processingUpdateReceived(Data.id, inPercentageDone);
			}
		});
		task.execute(0);
	}

}
