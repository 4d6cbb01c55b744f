/*
 * Deletes the cover image files of every catalog comic that is not downloaded, in the background
 * inside one database transaction, behind an optional non-cancelable progress dialog. Progress
 * goes to the listener when one is given. At the end, the listener is told the sync completed with
 * no updates, or, without a listener, the catalog is flagged as changed and a toast is shown.
 */
package dorladex.goldencat.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.List;

import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Comics;
import dorladex.goldencat.ui.dialogs.Utils;

public final class DeleteCoversTask extends AsyncTask<Integer, Integer, Integer>
{
	ProgressDialog mPD = null;
	CatalogProcessingListener mListener = null;
	
	public DeleteCoversTask(Context inParent, CatalogProcessingListener inListener)
	{
		// With no context there is no dialog, and onPreExecute and onPostExecute skip it.
		if (inParent != null)
		{
			mPD = new ProgressDialog(inParent, 0);     
	        mPD.setCancelable(false);
	        mPD.setIndeterminate(true);
	        mPD.setMessage("Deleting covers...");     
	        Utils.preventDismissOnSearchKey(mPD);
		}
		
        mListener = inListener;
	}
	
	@Override
	protected void onPreExecute()
    {
		if (mPD != null)
			mPD.show();   
    }
	
	@Override
	protected Integer doInBackground(Integer... params)
	{
		AppDatabase.instance().startTrasaction();
		try
		{
			Comics catalog = AppDatabase.instance().getCatalog();
			List<ComicBookData> comics = catalog.getAllComics();
			
			int nCount = 0;
			for (ComicBookData comic: comics)
			{
				if (!comic.isDownloaded())
				{
					File coverfile = new File(CatalogFolderManager.getCoverPath(comic.id));
					coverfile.delete();
				}
				nCount++;
				
				// Progress is sent once per 100 comics, as a percentage of the whole list: with
				// 250 comics, updates of 40 and 80 are published and none at the end.
				if ((nCount % 100) == 0)
					publishProgress(nCount * 100 / comics.size());
			}
		}		
		finally
		{
			AppDatabase.instance().endTrasaction(true);
		}
		return 0;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
    {		
		if (mListener != null)
			mListener.onProgressUpdate(progress[0]);				
    }		
	
	@Override
    protected void onPostExecute(Integer result)
    {
		if (mPD != null)
			mPD.dismiss();
		
		if (mListener == null)
		{
			CatalogManager.instance().notifyCatalogChanged(false);
			WidgetUtils.shortToast(ComicReaderApp.getContext(), "Covers deleted");
		}
		else
			mListener.onSyncCompleted(false);
    }
}
