/*
 * Tracks whether the comic catalog has been imported, and on first run imports the catalog bundled
 * as an app resource. Readiness is a "catalog-version" preference compared with "1".
 * initializeCatalog copies the resource to a temp file and runs InitializeCatalogTask on it. It
 * marks the catalog ready when entries were added and may offer a cover download. One shared
 * instance is created lazily, and a registered listener is told when a sync completes.
 */
package dorladex.goldencat.catalog;

import android.content.Context;

import java.io.File;

import dorladex.comicreader.utils.MiscUtils;
import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.AppVersion;
import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;
import dorladex.goldencat.async.InitializeCatalogTask;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.service.DownloaderService;

public final class CatalogManager 
{
	static	CatalogManager 	_instance;
	
	/**
	 * Catalog types passed to the download service and used to build catalog file paths.
	 */
	public static final int kCatalogTypeLowRes = 1;
	public static final int kCatalogTypeNormal = 2;
	
	public interface CatalogChangeListener
	{
		void onEntryChanged();
		void onSyncCompleted(boolean inCatalogExists);
	}
	
	CatalogChangeListener					mCatalogChangeListener;
	
	private CatalogManager()
	{
	}
	
	public static CatalogManager instance()
	{
		if (_instance == null)
			_instance = new CatalogManager();
			
		return _instance;
	}
	
	/**
	 * Returns true only when the catalog is already ready. Otherwise the import runs
	 * asynchronously, false is returned, and inListener is called when it finishes, or at once
	 * when the bundled catalog cannot be copied.
	 */
	public boolean initializeCatalog(final Context inContext, final ComicReaderApp.CompletionListener inListener)
	{
		boolean		outStatus = isCatalogReady();
		
		if (outStatus == false)
		{
			// Deleting first means the resource is copied to a path with no existing file.
			final File 		tempCatalog = CatalogFolderManager.getCatalogTempFile(999);
			
			tempCatalog.delete();
			
			if (MiscUtils.saveResourceToFile(R.raw.catalog, tempCatalog))
			{
				InitializeCatalogTask	task = new InitializeCatalogTask(inContext, new InitializeCatalogTask.CatalogInitCompleteListener() {

					public void onInitCompleted(int inEntriesAdded, boolean inFoundCovers)
					{
						// With zero entries added the version stays unset, so isCatalogReady stays
						// false and a later call imports again.
						if (inEntriesAdded != 0)
							CatalogManager.this.setCatalogReady("1");
						
						tempCatalog.delete();

						if (inFoundCovers == false)
						{
							PreferenceUtils.throwCoversPreferencesDialog(inContext, new PreferenceUtils.PreferenceResultListener() {

								public void onSelect(String prefId, String value) 
								{
									String		message = "Downloading covers, check progress in the Downloads screen";
									
									// Only these two answers start a download; any other answer
									// shows the message about downloading later.
									if (value.equals("Normal covers"))
										CatalogManager.this.downloadCatalog(kCatalogTypeNormal);
									else if (value.equals("Low Res covers"))
										CatalogManager.this.downloadCatalog(kCatalogTypeLowRes);
									else message = "You can download the covers later from Catalog Preferences.";
									
									WidgetUtils.shortToast(inContext, message);
								}
							});
						}
						
						// The import succeeded when entries were added; the already-ready path
						// below reports ekNOOP instead.
						inListener.onComplete((inEntriesAdded != 0), ComicReaderApp.CompletionListener.ExtendedStatus.ekNone);
					}
				
				});
				
				task.execute(tempCatalog);
			}
			else inListener.onComplete(false, ComicReaderApp.CompletionListener.ExtendedStatus.ekNone);
		}
		else inListener.onComplete(true, ComicReaderApp.CompletionListener.ExtendedStatus.ekNOOP);
		
		return outStatus;
	}
	
	private boolean downloadCatalog(int inCatalogType)
	{
		DownloaderService 		service = DownloaderService.getInstance();
		
		return service.enqueueCatalogDownload(inCatalogType);
	}
	
	public boolean isCatalogReady()
	{
		String 				version = AppDatabase.instance().getAppPreferences().getPreference("catalog-version");
		
		// Ready when the stored version compares at or above "1".
		return AppVersion.compareCatalogVersions(version, "1") >= 0;
	}
	
	void setCatalogReady(String inVersion)
	{
		AppDatabase.instance().getAppPreferences().setPreference("catalog-version", inVersion);
	}
	
	public void setCatalogChangeListener(CatalogChangeListener inListener)
	{
		mCatalogChangeListener  = inListener;
	}
	
	/**
	 * Forwards only onSyncCompleted, and does nothing while no listener is set.
	 */
	public void notifyCatalogChanged(boolean inCatalogExists)
	{
		if (mCatalogChangeListener != null)
			mCatalogChangeListener.onSyncCompleted(inCatalogExists);
	}
}
