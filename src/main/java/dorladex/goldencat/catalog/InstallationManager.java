/*
 * Recovers state from an earlier installation whose files are still on storage.
 * searchForPreviousInstallation checks for the root folder. The restore methods then rebuild the
 * cover preference, mark comics whose files exist as downloaded, and recheck subscription state.
 * HasCovers and ComicCount record what the restore methods found, for the caller to read.
 */
package dorladex.goldencat.catalog;

import java.io.File;
import java.util.List;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Comics;
import dorladex.goldencat.subscription.SubscriptionManager;

public final class InstallationManager
{
	public boolean 		HasCovers;
	public int	   		CoverCount;
	public int	   		ComicCount;
	
	public boolean searchForPreviousInstallation()
	{
		String 		root = CatalogFolderManager.getRootPath();
		File   		rootFolder = new File(root);
		
		return rootFolder.exists() && rootFolder.isDirectory();
	}
	

	public void checkAndRestoreComicCovers()
	{
		// Normal covers win over low-res covers, and "No Covers" stays when neither file exists.
		// The preference is written in every case before the covers file is initialized.
		String		pref = "No Covers";
		File		catalogfile = new File(CatalogFolderManager.getCatalogFilePath(CatalogManager.kCatalogTypeNormal));
		
		if (catalogfile.exists())
		{
			pref = "Normal covers";
			HasCovers = true;
		}
		else 
		{
			catalogfile = new File(CatalogFolderManager.getCatalogFilePath(CatalogManager.kCatalogTypeLowRes));
			
			if (catalogfile.exists())
			{
				pref = "Low Res covers";
				HasCovers = true;
			}
			
		}

		AppDatabase.instance().getAppPreferences().setPreference("comic-covers", pref);
		ThumbnailManager.instance().initCoversFile();
	}

	public void checkAndRestoreExistingComics()
	{
		String				comicspath  = CatalogFolderManager.getComicsRoot();
		File    			root        = new File(comicspath);

		// The scan runs only when the comics folder exists and lists at least one entry; comics
		// whose file is absent are left unchanged.
		if (root.exists() && root.isDirectory() && (root.list().length > 0))
		{
			Comics				catalog	    = AppDatabase.instance().getCatalog();
			List<ComicBookData> allComics   = catalog.getAllComics();
			
			// An exception ends the scan at that comic, and records already updated keep their
			// changes.
			try
			{
				if (allComics != null)
				{
					for(ComicBookData comic: allComics)
					{
						File file = new File (comic.absolutePath());
						
						if (file.exists())
						{
							// Accumulates across calls, because it is never reset.
							++ComicCount;
							
							// A comic whose file is on disk gets the DOWNLOADED state and its file's
							// modification time as downloadedon. The series and publisher download
							// counts are then adjusted.
							comic.state.set(ComicBookData.DOWNLOADED);
							comic.downloadedon = file.lastModified();
							
							catalog.updateRecord(comic);
							CatalogUtils.fixDownloadCountForSeriesAndPublisher(comic);

							AppDatabase.instance().getCatalog().processComicThumbnail(comic);
						}
					}
				}

			}
			catch (Exception e)
			{
				
			}
		}		
	}
	
	public void checkAndRestoreSubscription()
	{
		SubscriptionManager 	subsmgr = SubscriptionManager.instance();
		
		subsmgr.checkSubscriptionState(false);
	}
}
