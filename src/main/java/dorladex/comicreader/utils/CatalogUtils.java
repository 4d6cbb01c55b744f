/*
 * Catalog-level actions for comics. It deletes a comic's file and records that, opens the viewer,
 * catalog or info screens with the comic id as an intent extra, queues downloads, and adjusts
 * per-series and per-publisher on-disk counts. All persistent state goes through the AppDatabase
 * singleton. Deleting a comic updates the catalog record and then the counts, in that order.
 */
package dorladex.comicreader.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.List;

import dorladex.goldencat.Catalog;
import dorladex.goldencat.ComicInfo;
import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;
import dorladex.goldencat.Viewer;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.data.Publishers;
import dorladex.goldencat.data.Series;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.subscription.SubscriptionManager;

public final class CatalogUtils {
	
	/**
	 * Returns true only when the file existed and File.delete succeeded. A missing file or a
	 * failed delete leaves the record and the counts untouched.
	 */
	public static boolean deleteComic(ComicBookData inComic) {
		boolean outValue = false;
		File comicFile = new File(inComic.absolutePath());
		if (comicFile.exists()) {
			if (comicFile.delete()) {
				// The comic is flagged deleted before the counts are fixed, because
				// fixDownloadCountForSeriesAndPublisher picks its adjustment from the comic's
				// state.
				inComic.setDeleted();
				AppDatabase.instance().getCatalog().updateRecord(inComic);
				outValue = true;

				fixDownloadCountForSeriesAndPublisher(inComic);
			}
		}
		
		return outValue;
	}
	
	public static void displayComicsAsync(final Activity inActivity, final View inView, final int comicid, final boolean inFromBookmark) {
		// Posting to the view's queue runs the launch on the UI thread after the current pass of
		// work, instead of inside the caller.
		inView.post(new Runnable() {
			@Override
			public void run() {
				displayComics(inActivity, comicid, inFromBookmark);
			}
		});
	}
	
	public static void displayComics(final Activity inActivity, final int comicid, final boolean inFromBookmark)	{
		Intent intent = new Intent(inActivity, Viewer.class);
		intent.putExtra("comicid", comicid);
		intent.putExtra("Bookmark", inFromBookmark);
		inActivity.startActivity(intent);
	}

	public static void displayComicInCatalog(final Activity inActivity, final int comicid)	{
		Intent intent = new Intent(inActivity, Catalog.class);
		intent.putExtra("intent-action", comicid);
		// REORDER_TO_FRONT brings an existing Catalog activity forward rather than stacking a new
		// one. The comic id travels in the "intent-action" extra.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		inActivity.startActivity(intent);
	}

	public static void displayComicInfo(final Activity inActivity, final int comicid)	{
		Intent intent = new Intent(inActivity, ComicInfo.class);
		intent.putExtra("comicid", comicid);
		inActivity.startActivity(intent);
	}
	
	
	public static void addComicToDownloadQueue(final Activity inActivity, final ComicBookData comic) {
		
		// The comic is queued only when four things hold: a subscription is active, the comic is
		// not downloaded, it is not already queued, and its size is below the free space. The
		// toast appears only if the service exists and accepts the id.
		if (SubscriptionManager.instance().isSubscriptionActive() && !comic.isDownloaded()) {
			if (!AppDatabase.instance().getDownloadsQueue().isInQueue(comic.id)) {
				long freespace = SystemUtils.getSDCardFreeSpace();
				
				if (comic.size < freespace) {
					DownloaderService service = DownloaderService.getInstance();
					if(service != null && service.enqueueComicDownload(comic.id)) {
						WidgetUtils.shortToast(ComicReaderApp.getContext(), comic.name + " added to download queue.");
					}
				} else {
					WidgetUtils.longToast(ComicReaderApp.getContext(), "There is not enough (" + 
							MiscUtils.getFilesizeString(comic.size) + ") free space to download the comic.");
					
				}
			}
		}
		
		// This runs on every path, including after a successful enqueue, so any subscription
		// prompt is left to the manager.
		SubscriptionManager.instance().checkAndPromptForSubscription(inActivity, R.string.needsSubscription);
	}
	
	public static void fixDownloadCountForSeriesAndPublisher(ComicBookData inComic) {
		// +1 for a downloaded comic, -1 for one flagged deleted
		int i = inComic.isDownloaded() ? 1 : (inComic.state.has(ComicBookData.DELETED) ? -1 : 0);
		Series.SeriesData series = AppDatabase.instance().getSeries().getSeries(inComic.seriesid);
		if (series != null) {
			// Only the in-memory counts change here, and a null series or publisher is skipped. A
			// comic that is neither downloaded nor deleted adds 0.
			series.ondiskcount += i;
		}

		Publishers.PublisherData publisher = AppDatabase.instance().getPublishers().getPublisher(inComic.publisherid);
		if (publisher != null) {
			publisher.ondiskcount += i;
		}
	}
	
	
	/**
	 * Returns false for an empty queue. Completed entries and entries of other download types
	 * never make it true.
	 */
	public static boolean hasPendingComicInDownloadQueue() {
		List<Downloads.DownloadData> downloads = AppDatabase.instance().getDownloadsQueue().getAllDownloads();
		boolean outValue = false;
		for (Downloads.DownloadData download : downloads) {
			// Only comic downloads count. The loop stops at the first one not completed.
			if (download.type == DownloaderService.kDownloadTypeComic && !download.isCompleted()) {
				outValue = true;
				break;
			}
		}
		
		return outValue;
	}

}
