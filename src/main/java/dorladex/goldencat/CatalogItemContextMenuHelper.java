/*
 * Builds and handles the long-press menus for comic, series and publisher rows in the catalog
 * lists. Each create method looks the row id up in AppDatabase. When a record exists, it inflates
 * the matching menu resource and retitles or hides items from the record's state; when the record
 * is missing, no menu is inflated. Each handle method re-reads the record using the id in the
 * adapter's context-menu info, applies the chosen action, writes changes back through the database
 * and calls onCatalogChange on the listener. Handlers return true when they consumed the selection
 * and false for unknown items or missing records.
 */
package dorladex.goldencat;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.comicreader.utils.MiscUtils;
import dorladex.comicreader.utils.SystemUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Comics;
import dorladex.goldencat.data.Publishers;
import dorladex.goldencat.data.Series;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

public final class CatalogItemContextMenuHelper {

	/**
	 * Raised after a handler has changed a comic, series or publisher record, so the owning screen
	 * can reload what it shows.
	 */
	static public interface ICatalogChangeListener {
		public void onCatalogChange();
	}

	/**
	 * inItemId is looked up as a comic id, and isInSeries true hides the show-in-series item.
	 */
	static public void createComicContextMenu(Activity inActivity, ContextMenu inMenu, int inItemId, boolean isInSeries) {
		ComicBookData cb = AppDatabase.instance().getCatalog().getComic(inItemId);
		if(cb != null)
		{
			inActivity.getMenuInflater().inflate(R.menu.comiccontextmenu, inMenu);
			inMenu.setHeaderTitle("Comic Options");
			if(cb.isRead())
				inMenu.findItem(R.id.markRead).setTitle("Mark Unread");
			// A bookmark of zero or less means no saved page, so resuming from a bookmark is not
			// offered.
			if(cb.bookmark <= 0)
			{
				MenuItem mi = inMenu.findItem(R.id.openFromBookmark);
				mi.setVisible(false);
			}
			
			if(cb.state.has(ComicBookData.INREADINGLIST))
				inMenu.findItem(R.id.addToReadingList).setTitle("Remove From Reading List");
			// A downloaded comic gets open and delete made visible and download hidden.
			if(cb.isDownloaded())
			{
				MenuItem mi = inMenu.findItem(R.id.download);
				mi.setVisible(false);

				inMenu.findItem(R.id.open).setVisible(true);
				inMenu.findItem(R.id.delete).setVisible(true);
			}
			// A comic already in the downloads queue keeps its download item but disabled, so it
			// cannot be queued again from this menu.
			if(AppDatabase.instance().getDownloadsQueue().isInQueue(cb.id))
			{
				MenuItem mi = inMenu.findItem(R.id.download);
				mi.setEnabled(false);
			}
			
			if(cb.state.has(ComicBookData.FAVOURITE))
				inMenu.findItem(R.id.markFavourite).setTitle("Unmark Favorite");
			
			MenuItem mi = inMenu.findItem(R.id.showInSeries);
			mi.setVisible(!isInSeries);
		}
	}

	/**
	 * The comic is found from the row id in the adapter's context-menu info; the method returns
	 * false if no comic has that id or the item is not one handled here.
	 */
	static public boolean handleComicContextMenuSelection(final Catalog inActivity, MenuItem item, final ICatalogChangeListener inListener) {
		boolean retval = true;
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final ComicBookData cb = AppDatabase.instance().getCatalog().getComic((int) info.id);
		if(cb == null)
			retval = false;
		else
		{
			switch (item.getItemId())
			{
			case R.id.showInfo:
				CatalogUtils.displayComicInfo(inActivity, cb.id);
				break;
			case R.id.open:
				CatalogUtils.displayComics(inActivity, (int)info.id, false);
				break;
			case R.id.openFromBookmark:
				CatalogUtils.displayComics(inActivity, (int)info.id, true);
				break;
			case R.id.download:
				CatalogUtils.addComicToDownloadQueue(inActivity, cb);
				break;
			case R.id.addToReadingList:
			{
				// Toggling then testing means READ is reset only when the comic was just added.
				// The record is written once after both changes.
				cb.state.toggle(ComicBookData.INREADINGLIST);
				if(cb.state.has(ComicBookData.INREADINGLIST))
					cb.state.reset(ComicBookData.READ);
				
				AppDatabase.instance().getCatalog().updateRecord(cb);
				inListener.onCatalogChange();
			}
				break;
			case R.id.markRead:
				cb.setReadState(!cb.isRead());
				inListener.onCatalogChange();
				break;
				
			case R.id.markFavourite:
				cb.state.toggle(ComicBookData.FAVOURITE);
				
				AppDatabase.instance().getCatalog().updateRecord(cb);
				inListener.onCatalogChange();
				
				break;

			case R.id.showInSeries:
				inActivity.showComicInSeries(cb.id);
				break;
				
			case R.id.delete:
				MiscDialogs.doDeleteFile(inActivity, cb, inActivity);
				break;
				
			default:
				retval = false;
			}
		}
		
		return retval;
	}

	static public void createSeriesContextMenu(Activity inActivity, ContextMenu inMenu, int inItemId) {
		Series.SeriesData sd = AppDatabase.instance().getSeries().getSeries(inItemId);
		if(sd != null)
		{
			inActivity.getMenuInflater().inflate(R.menu.seriescontextmenu, inMenu);
			inMenu.setHeaderTitle("Series Options");
			if(sd.isFavourite())
				inMenu.findItem(R.id.markFavourite).setTitle("Unmark Favorite");
		}
	}
	
	
	/**
	 * Returns false for a missing series or an unknown item; a series download may be queued
	 * later, from inside a confirmation dialog callback.
	 */
	static public boolean handleSeriesContextMenuSelection(final Catalog inActivity, MenuItem item, final ICatalogChangeListener inListener) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final Series.SeriesData sd = AppDatabase.instance().getSeries().getSeries((int)info.id);
		
		if(sd == null)
			return false;
		
		switch (item.getItemId())
		{
		case R.id.download:
		{
			// Collects this series' comics that are unread, not on disk and not queued, summing
			// their sizes: three such comics of 40, 50 and 60 MB give totalsize 150 MB.
			final List<ComicBookData> toDownload = new ArrayList<ComicBookData>();
			List<ComicBookData> comics = AppDatabase.instance().getCatalog().getAllComics();
			long totalsize = 0;
			for (ComicBookData comic : comics)
			{
				if(comic.seriesid == sd.id)
				{
					if(!comic.isRead() && !comic.isDownloaded() && !AppDatabase.instance().getDownloadsQueue().isInQueue(comic.id))
					{
						totalsize += comic.size;
						toDownload.add(comic);
					}
				}
			}
				
			// The whole batch must fit strictly below free SD card space; otherwise nothing is
			// queued and the not-enough-space dialog shows both sizes.
			long availableSpace = SystemUtils.getSDCardFreeSpace();
			if(totalsize < availableSpace)
			{
				final MiscDialogs.DialogResultListener drl = new MiscDialogs.DialogResultListener()
				{
					@Override
					public void onDialogResult(boolean inStatus) {
						if(inStatus)
						{
							// When no downloader service instance exists, nothing is queued and
							// the user is asked to restart instead.
							DownloaderService dds = DownloaderService.getInstance();
							if(dds != null)
							{
								for (ComicBookData comic : toDownload)
								{
									dds.enqueueComicDownload(comic.id);
								}
								WidgetUtils.shortToast(inActivity, toDownload.size() + " unread comics from " + sd.name + " added to download queue.");
							}
							else 
								WidgetUtils.shortToast(inActivity, "Downloader Service not running, please restart the app and retry.");
						}
					}
				};
				
				// Only batches of more than five comics ask first; five or fewer, including zero,
				// are queued at once and still toast the count.
				if(toDownload.size() > 5)
				{
					String message = "This will add " + toDownload.size() + " comics (" + MiscUtils.getFilesizeString(totalsize) + ") to download queue, continue?";
					MiscDialogs.throwConfirmationDialog(inActivity, "Download Series", message, drl);
				}
				else
					drl.onDialogResult(true);
			}
			else
				MiscDialogs.throwNotEnoughSpaceDialog(inActivity, "Download Failed!", totalsize, availableSpace);
		}
		
			break;
		case R.id.addToReadingList:
		{
			Comics db = AppDatabase.instance().getCatalog();
			List<ComicBookData> comics = db.getAllComics();
			// Counts every unread comic in the series, including ones already in the list, but
			// writes back only those whose flag was not yet set.
			long inreadinglist = 0;
			for (ComicBookData comic : comics)
			{
				if(comic.seriesid == sd.id && !comic.isRead())
				{
					inreadinglist++;
					if(comic.state.has(ComicBookData.INREADINGLIST) == false)
					{
						comic.state.set(ComicBookData.INREADINGLIST, true);
						db.updateRecord(comic);
					}
				}
			}
			
			WidgetUtils.longToast(inActivity, inreadinglist + " unread comics from '" + sd.name + "' added to reading list.");
			inListener.onCatalogChange();
		}
			return true;
			
		case R.id.markFavourite:
			sd.flags.toggle(Series.SeriesData.FAVOURITE);
			AppDatabase.instance().getSeries().updateSeries(sd);
			inListener.onCatalogChange();
			return true;
			
		default:
			return false;
		}
		
		// Only the download option breaks out of the switch, and it is handled.
		return true;
	}
	
	
	static public void createPublisherContextMenu(Activity inActivity, ContextMenu inMenu, int inItemId) {
		Publishers.PublisherData pd = AppDatabase.instance().getPublishers().getPublisher(inItemId);
		if(pd != null)
		{
			inActivity.getMenuInflater().inflate(R.menu.publishercontextmenu, inMenu);
			inMenu.setHeaderTitle("Publisher Options");
			if(pd.isFavourite())
				inMenu.findItem(R.id.markFavourite).setTitle("Unmark Favorite");
		}
	}
	
	/**
	 * Only markFavourite is handled; any other item, or a missing publisher, returns false.
	 */
	static public boolean handlePublisherContextMenuSelection(Catalog inActivity, MenuItem item, final ICatalogChangeListener inListener) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean retval = false;
		
		Publishers.PublisherData pd = AppDatabase.instance().getPublishers().getPublisher((int)info.id);
		if(pd != null)
		{
			switch (item.getItemId())
			{
			case R.id.markFavourite:
				pd.flags.toggle(Publishers.PublisherData.FAVOURITE);
				AppDatabase.instance().getPublishers().updatePublisher(pd);
				inListener.onCatalogChange();
				retval = true;
				break;
				
			default:
				break;
			}
		}
		
		return retval;
	}
}
