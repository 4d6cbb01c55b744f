/*
 * Supplies bitmaps for comics, series and publishers in the catalog grid. A lazily created
 * singleton keeps one open zip of covers, chosen by the "comic-covers" preference. The first
 * request for a comic's cover extracts it from that zip into a per-comic file on disk, and later
 * requests read only the disk copy. Series and publisher images are always loaded straight from
 * their folder paths. Calling initCoversFile again after the preference changes swaps the open
 * archive.
 */
package dorladex.goldencat.catalog;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dorladex.comicreader.utils.BitmapUtils;
import dorladex.comicreader.utils.StreamUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;
import dorladex.goldencat.ui.cataloggrid.ICatalogItem.ItemType;

public class ThumbnailManager {

	static ThumbnailManager _instance = null;
	
	/**
	 * Open covers archive, or null when the preference names no archive or the file is missing,
	 * cannot be opened or has no entries; getComicCover skips extraction while it is null.
	 */
	ZipFile					mCoversFile = null;
	
	/**
	 * Archive kinds passed to CatalogFolderManager.getCatalogFilePath to pick which covers file to
	 * open.
	 */
	final static int kThumbnailTypeLowRes = 1;
	final static int kThumbnailTypeNormal = 2;
	
	
	private ThumbnailManager()
	{
		initCoversFile();
	}
	
	public static ThumbnailManager instance()
	{
		if(_instance == null)
		{
			_instance = new ThumbnailManager();
		}
		
		return _instance;
	}
	
	public void initCoversFile()
	{
		// Closes any previous archive first so a rerun after a preference change does not keep the
		// old file open; a close failure is only logged, and the reference is still dropped.
		if(mCoversFile != null)
		{
			try 
			{
				mCoversFile.close();
				
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			mCoversFile = null;
		}
		
		Preferences prefs = AppDatabase.instance().getAppPreferences();
		String thumbType = prefs.getPreference("comic-covers");
		
		// Any other preference value, including null, leaves mCoversFile null, so covers then come
		// only from files already cached on disk.
		if("Normal covers".equals(thumbType))
		{
			loadThumbnailsFile(CatalogFolderManager.getCatalogFilePath(kThumbnailTypeNormal));
		}
		else if("Low Res covers".equals(thumbType))
		{
			loadThumbnailsFile(CatalogFolderManager.getCatalogFilePath(kThumbnailTypeLowRes));
		}
	}
	
	/**
	 * Returns true only when the zip opened and holds at least one entry; an empty archive is
	 * closed and dropped at once, and any exception is logged and yields false.
	 */
	boolean loadThumbnailsFile(String inFile)
	{
		boolean outThumbs = false;

		File thumbnailFile = new File(inFile);
		if(thumbnailFile.exists())
		{
			try 
			{
				mCoversFile = new ZipFile(thumbnailFile);

				outThumbs = (mCoversFile.size() > 0);
				if(!outThumbs)
				{
					mCoversFile.close();
					mCoversFile = null;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		return outThumbs;
	}
	
	public Bitmap getPublisherThumbnail(int inPublisherId)
	{
		String publisherFolderPath = CatalogFolderManager.getPublisherThumbnailPath(inPublisherId);
		return BitmapUtils.loadThumbnail(publisherFolderPath);
		
	}
	
	public Bitmap getSeriesThumbnail(int inSeriesId)
	{
		String seriesFolderPath = CatalogFolderManager.getSeriesThumbnailPath(inSeriesId);
		return BitmapUtils.loadThumbnail(seriesFolderPath);
	}
	
	public Bitmap getComicCover(int inComicId)
	{
		Bitmap outThumb = null;
		File coverFile = new File(CatalogFolderManager.getCoverPath(inComicId));
		
		// Extract the cover from the covers archive if it is not cached on disk yet
		if(!coverFile.exists())
		{
			if(mCoversFile != null)
			{
				InputStream stream = getThumbStream(mCoversFile, inComicId, ItemType.ekComic);
				if(stream != null)
				{
					// A failed save removes the partial file, so the exists() check below does not
					// load a truncated image and the next call retries extraction.
					if(!StreamUtils.saveStreamToFile(stream, coverFile))
					{
						coverFile.delete();
					}
				}
			}
		}
		
		if(coverFile.exists())
		{
			outThumb = BitmapUtils.loadThumbnail(coverFile.getAbsolutePath());
		}

		return outThumb;
	}
	
	/**
	 * Looks entries up by the path thumbs/<kind>/<id>.jpg, so comic 42 maps to
	 * thumbs/comic/42.jpg; any type other than comic or publisher uses "series". Returns null when
	 * the entry is missing or cannot be opened.
	 */
	InputStream getThumbStream(ZipFile inFile, int inItemId, ItemType inItemType)
	{
		InputStream outStream = null;
		ZipEntry thumbentry = null;
		String entrytype = (inItemType == ItemType.ekComic ? "comic" : (inItemType == ItemType.ekPublisher ? "publisher" : "series"));
		thumbentry = inFile.getEntry("thumbs/" + entrytype + "/" + inItemId + ".jpg");
		if(thumbentry != null)
		{
			try 
			{
				outStream = inFile.getInputStream(thumbentry);
			} 
			catch (IOException e) 
			{
				outStream = null;
				e.printStackTrace();
			}
		}
		
		return outStream;
	}
	
	/**
	 * Dispatches on the item type; any type not handled below returns null.
	 */
	public Bitmap getThumbnail(int inItemId, ItemType inType)
	{
		Bitmap outBitmap = null;
		switch (inType) {
		case ekComic:
			outBitmap = ThumbnailManager.instance().getComicCover(inItemId);
			break;

		case ekSeries:
			outBitmap = ThumbnailManager.instance().getSeriesThumbnail(inItemId);
			break;

		case ekPublisher:
			outBitmap = ThumbnailManager.instance().getPublisherThumbnail(inItemId);
			break;

		default:
			break;
		}
		
		return outBitmap;
	}
}
