/*
 * Downloads one comic from the catalog. The constructor looks the comic up and sizes any partial
 * temp file. doStart checks that the comic exists and that the remaining bytes fit on the SD card,
 * then hands Data to DownloadComicTask. downloadSuccessful marks the comic downloaded, refreshes
 * its cover, record and counts, and reports completion, while starting also needs an active
 * subscription.
 */
package dorladex.goldencat.service;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.comicreader.utils.SystemUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.async.DownloadComicTask;
import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.net.DownloadError;
import dorladex.goldencat.subscription.SubscriptionManager;

public class ComicDownload extends Download {

	private ComicBookData mComic;

	public ComicDownload(Downloads.DownloadData inData) {
		super(inData);

		// A comic that the catalog doesn't know is titled by its id, and its start ends in error.
		mComic = AppDatabase.instance().getCatalog().getComic(inData.refid);
		TempFile = CatalogFolderManager.getComicTempFile(inData.refid);
		if ( mComic != null ) {
			Title = mComic.name;
		} else {
			Title = "Comic " + inData.refid;
		}
		super.initialize();
	}

	@Override
	public void doStart() {
		if ( mComic == null ) {
			onError(DownloadError.kLocalError, "No such comic.");
			return;
		}
		// Only the missing bytes must fit: with size 50,000,000 and 20,000,000 already in the temp
		// file, 30,000,000 must be strictly below the free space.
		long todownload = mComic.size - BytesDownloaded;
		if ( todownload < SystemUtils.getSDCardFreeSpace() ) {
			DownloadComicTask task = new DownloadComicTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Data);
		} else {
			onError(DownloadError.kSpaceNotAvailable, DownloadError.kNotEnoughSpaceMessage);
		}
			
	}

	@Override
	public void downloadSuccessful() {
		mComic.setDownloaded();

		//regenerate the thumbnail if not already generated
		final Bitmap thumb = ThumbnailManager.instance().getComicCover(mComic.id);
		// The cover is loaded only to test whether one exists, so a found bitmap is recycled at
		// once rather than kept.
		if ( thumb == null )
			AppDatabase.instance().getCatalog().processComicThumbnail(mComic);
		else
			thumb.recycle();

		//update database, local cache
		AppDatabase.instance().getCatalog().updateRecord(mComic);
		CatalogUtils.fixDownloadCountForSeriesAndPublisher(mComic);

		// Reported before the catalog notification, and the service may drop the item from the
		// queue here if it auto-clears completed comics.
		updateStatus(DownloadStatus.ekCompleted);

		CatalogManager.instance().notifyCatalogChanged(false);

		WidgetUtils.postDownloadCompletedNotification(mComic.id, "Download Complete", this.mComic.name + " has been downloaded.");
	}

	@Override
	public boolean	canStart () {
		return super.canStart() && SubscriptionManager.instance().isSubscriptionActive();
	}
}
