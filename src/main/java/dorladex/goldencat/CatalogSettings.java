/*
 * Shows catalog preferences as a list and handles taps on its rows by position. Rows 0 to 4 open
 * choice dialogs from PreferenceUtils, and rows 5 and 6 toggle boolean preferences directly; the
 * adapter is invalidated after each tap and again after a dialog choice, so shown values refresh.
 * Switching cover resolution confirms when covers would be replaced, then cancels the other
 * resolution's catalog download and queues the chosen one. Choosing no covers cancels both
 * downloads, deletes covers in a background task and resets the covers file. Declining any
 * confirmation writes the previous value back.
 */
package dorladex.goldencat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.async.DeleteCoversTask;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

public class CatalogSettings extends ReaderActivityWithActionBar {

    /**
     * Row positions must match the order of addListItem calls in onCreate; reordering one without
     * the other makes taps change the wrong preference.
     */
    private class ItemClickListner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long rowid) {
        	switch (position) {
			case 0:
			{
				// Captured before the dialog opens, so the callback can compare the new choice
				// with it and restore it if a confirmation is declined.
				final String existingpref = AppDatabase.instance().getAppPreferences().getPreference("comic-covers");
				PreferenceUtils.throwCoversPreferencesDialog(CatalogSettings.this, new PreferenceUtils.PreferenceResultListener() {
					@Override
					public void onSelect(String prefId, String value) {
						// Picking the value already stored does nothing in this callback.
						if(!value.equals(existingpref))
						{
							CoversChangePromptListener ppd = new CoversChangePromptListener();
							ppd.existingPref = existingpref;
							ppd.parent = parent;
							
							if(value.equals("Normal covers"))
							{
								ppd.catalogtype = CatalogManager.kCatalogTypeNormal;
								// Only a switch from low res to normal asks first; from any other
								// previous value the download is scheduled at once.
								if(existingpref.equals("Low Res covers"))
									MiscDialogs.throwConfirmationDialog(CatalogSettings.this, "Replace covers?", "This will download normal resolution covers and replace the existing low res ones, continue?", ppd);
								else
									ppd.downloadCatalog();
							}
							else if(value.equals("Low Res covers"))
							{
								ppd.catalogtype = CatalogManager.kCatalogTypeLowRes;
								// Moving from normal to low res asks first, because the existing
								// covers get replaced.
								if(existingpref.equals("Normal covers"))
									MiscDialogs.throwConfirmationDialog(CatalogSettings.this, "Replace covers?", "This will download low resolution covers and replace the existing ones, continue?", ppd);
								else
									ppd.downloadCatalog();
							}
							else if(value.equals("No Covers"))
							{
								// On confirm, pending cover catalog downloads are cancelled before
								// covers are deleted and the covers file is reset; on decline, the
								// old value is restored.
								MiscDialogs.DialogResultListener drl = new MiscDialogs.DialogResultListener() {
									@Override
									public void onDialogResult(boolean inStatus) {
										if(inStatus)
										{
											cancelCatalogDownloads();
											removeExistingCovers();
											ThumbnailManager.instance().initCoversFile();
										}
										else
											revertPreference("comic-covers", existingpref, parent);
									}
								};
								
								MiscDialogs.throwConfirmationDialog(CatalogSettings.this, "Remove covers?", "This will delete all the covers (except for the downloaded comics) from the disk, continue?", drl);
							}
							
							// Refreshes immediately, before any confirmation is answered; a later
							// revert refreshes again.
							PreferenceListAdapter adapter = (PreferenceListAdapter)parent.getAdapter();
							if(adapter != null)
								adapter.notifyDataSetInvalidated();
						}						
					}
				});
			}
				break;

			case 1:
				PreferenceUtils.throwComicSortOrderDialog(
						CatalogSettings.this, new PreferenceUtils.PreferenceResultListener() {
							@Override
							public void onSelect(String prefId, String value) {
					        	PreferenceListAdapter adapter = (PreferenceListAdapter)parent.getAdapter();
					        	if(adapter != null)
					        		adapter.notifyDataSetInvalidated();
							}
						});
				break;

			case 2:
				PreferenceUtils.throwSeriesSortOrderDialog(
						CatalogSettings.this, new PreferenceUtils.PreferenceResultListener() {
							@Override
							public void onSelect(String prefId, String value) {
					        	PreferenceListAdapter adapter = (PreferenceListAdapter)parent.getAdapter();
					        	if(adapter != null)
					        		adapter.notifyDataSetInvalidated();
							}
						});
				break;

			case 3:
				PreferenceUtils.throwPublisherSortOrderDialog(
						CatalogSettings.this, new PreferenceUtils.PreferenceResultListener() {
							@Override
							public void onSelect(String prefId, String value) {
					        	PreferenceListAdapter adapter = (PreferenceListAdapter)parent.getAdapter();
					        	if(adapter != null)
					        		adapter.notifyDataSetInvalidated();
							}
						});
				break;

			case 4:
				PreferenceUtils.throwSearchPreferenceDialog(
						CatalogSettings.this, new PreferenceUtils.PreferenceResultListener() {
							@Override
							public void onSelect(String prefId, String value) {
					        	PreferenceListAdapter adapter = (PreferenceListAdapter)parent.getAdapter();
					        	if(adapter != null)
					        		adapter.notifyDataSetInvalidated();
							}
						});
				break;
				
			case 5:
	        	// The key keeps its trailing dot and must match the key given to addListItem in
	        	// onCreate.
	        	AppDatabase.instance().getAppPreferences().toggleBooleanPreference("search-hierarchical.");
				break;
			case 6:
	        	AppDatabase.instance().getAppPreferences().toggleBooleanPreference("clear-bookmark-on-read");
				break;
				
			default:
				break;
			}
	        
        	// For dialog rows this runs as soon as the dialog opens, so those rows refresh again
        	// in their callbacks once a value is chosen.
        	PreferenceListAdapter adapter = (PreferenceListAdapter)parent.getAdapter();
        	if(adapter != null)
        		adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.genericlist);

        ListView lv = (ListView) findViewById(R.id.categories);
        ArrayList<PreferenceItem> list = new ArrayList<PreferenceItem>();
        // Rows are added in the order the click listener's positions expect; the final argument is
        // true only for the two toggle rows.
        PreferenceUtils.addListItem(list, "Comic Covers", null, "comic-covers", false);
        PreferenceUtils.addListItem(list, "Sort Comics By", null, "comic-sort-order", false);
        PreferenceUtils.addListItem(list, "Sort Series By", null, "series-sort-order", false);
        PreferenceUtils.addListItem(list, "Sort Publishers By", null, "publisher-sort-order", false);
        PreferenceUtils.addListItem(list, "Search For", null, "search-for", false);
        PreferenceUtils.addListItem(list, "Search In Current Set", "Search within selected publisher and series", "search-hierarchical.", true);
        PreferenceUtils.addListItem(list, "Clear bookmarks on Finish", "Clear bookmarks as a comic is marked read", "clear-bookmark-on-read", true);

        lv.setAdapter(new PreferenceListAdapter(this, list));

        lv.setOnItemClickListener(new ItemClickListner());
    }

    private void removeExistingCovers() {
		// Deletion is delegated to DeleteCoversTask, started with this activity and no result
		// listener.
		DeleteCoversTask task = new DeleteCoversTask(this, null);
		task.execute(new Integer[] {0});
	}
    
    /**
     * Keeps at most one cover catalog download queued. If the chosen type has no queue entry, the
     * other type's entry is cancelled and the chosen one enqueued: with low res queued and normal
     * chosen, lrc is cancelled and normal is enqueued. If the chosen type is already queued,
     * nothing changes.
     */
    private void scheduleCatalogDownload(int inCatalogType)
    {
		// Queue entries are looked up by refid, which for cover catalog downloads is the catalog
		// type.
		Downloads.DownloadData lrc = AppDatabase.instance().getDownloadsQueue().getDownload(CatalogManager.kCatalogTypeLowRes);
		Downloads.DownloadData nrc = AppDatabase.instance().getDownloadsQueue().getDownload(CatalogManager.kCatalogTypeNormal);
		DownloaderService dds = DownloaderService.getInstance();

		// Any other type schedules nothing.
		if(inCatalogType == CatalogManager.kCatalogTypeNormal)
		{
			if(nrc == null)
			{
				// A low res catalog download is running, abort the download and start new
				// download for high res covers
				if(lrc != null)
					dds.cancelDownload(lrc.id);

				dds.enqueueCatalogDownload(inCatalogType);
			}
		}

		if(inCatalogType == CatalogManager.kCatalogTypeLowRes)
		{
			if(lrc == null)
			{
				// A high res catalog download is running, abort the download and start new
				// download for low res covers
				if(nrc != null)
					dds.cancelDownload(nrc.id);

				dds.enqueueCatalogDownload(inCatalogType);
			}
		}
    }
    
    /**
     * Cancels whichever cover catalog downloads are queued, of either resolution; used when covers
     * are turned off.
     */
    private void cancelCatalogDownloads()
    {
		Downloads.DownloadData lrc = AppDatabase.instance().getDownloadsQueue().getDownload(CatalogManager.kCatalogTypeLowRes);
		Downloads.DownloadData nrc = AppDatabase.instance().getDownloadsQueue().getDownload(CatalogManager.kCatalogTypeNormal);
		DownloaderService dds = DownloaderService.getInstance();
		if(nrc != null)
			dds.cancelDownload(nrc.id);
        if(lrc != null)
        	dds.cancelDownload(lrc.id);
    }
    
    /**
     * Writes the old value back and refreshes the list, so the shown value matches what is stored.
     */
    private void revertPreference(String inPref, String inValue, AdapterView<?> inParent)
    {
    	AppDatabase.instance().getAppPreferences().setPreference(inPref, inValue);
		PreferenceListAdapter adapter = (PreferenceListAdapter)inParent.getAdapter();
		if(adapter != null)
			adapter.notifyDataSetInvalidated();
    }
    
	/**
	 * Carries one covers change across the confirmation dialog; the caller sets all three fields
	 * before either method can run.
	 */
	public class CoversChangePromptListener implements MiscDialogs.DialogResultListener
	{
		public String existingPref;
		public int catalogtype;
		public AdapterView<?> parent;

		@Override
		public void onDialogResult(boolean inStatus)
		{
			if(inStatus)
				downloadCatalog();
			else
				revertPreference("comic-covers", existingPref, parent);
		}
		
		/**
		 * Also called directly when no confirmation is needed, so catalogtype must already be set.
		 */
		public void downloadCatalog()
		{
			scheduleCatalogDownload(catalogtype);
    		WidgetUtils.shortToast(CatalogSettings.this, "Downloading covers, check progress in the Downloads screen");
		}
	}
}
