/*
 * Builds the catalog from a file in the background behind a progress dialog that can't be
 * canceled, then restores data from an earlier installation when the import produced any comics.
 * Status text from the background goes through publishProgress to onProgressUpdate, which replaces
 * the dialog message. Afterwards, onPostExecute restores the subscription on the UI thread
 * whatever the count, dismisses the dialog and passes the comic count and the manager's HasCovers
 * flag to the listener.
 */
package dorladex.goldencat.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;

import java.io.File;

import dorladex.goldencat.catalog.CatalogHandler;
import dorladex.goldencat.catalog.InstallationManager;
import dorladex.goldencat.ui.dialogs.Utils;

public class InitializeCatalogTask extends AsyncTask<File, String, Integer>
{
	Context mParent = null;
	InstallationManager mManager;
	CatalogInitCompleteListener mListener; 
	ProgressDialog mPD;
	
	public InitializeCatalogTask(Context inParent, CatalogInitCompleteListener inListener)
	{
		mListener = inListener;
		mParent = inParent;	
		mManager = new InstallationManager();
	}
	
	@Override
	protected void onPreExecute()
	{
		mPD = ProgressDialog.show(mParent, 
				"Initializing catalog", 
				"Creating catalog...", 
				true, 
				false);    	
		Utils.preventDismissOnSearchKey(mPD);
		mPD.getWindow().setGravity(Gravity.CENTER);
	}
	
	@Override
	protected Integer doInBackground(File... inFile)
	{
		publishProgress("Importing comic database...");
		// Only the first file passed to execute is imported; each percentage from the handler
		// becomes a dialog message such as "40% completed."
		CatalogHandler handler = new CatalogHandler(inFile[0], false, new CatalogHandler.ProgressListener()
		{				
			@Override
			public void update(int inPercentage)
			{					
				publishProgress(String.valueOf(inPercentage) + "% completed.");									
			}
		});
		int count = handler.process(false);		
		handler.close();			
			
		// A count of 0 skips the scan, so no covers or comics are restored.
		if (count != 0)
		{
			publishProgress("Scanning for previous installation...");
			if (mManager.searchForPreviousInstallation())
			{
				publishProgress("Restoring covers...");
				mManager.checkAndRestoreComicCovers();
				
				publishProgress("Restoring comics...");
				mManager.checkAndRestoreExistingComics();
				
				publishProgress(String.valueOf(mManager.ComicCount) + " comics restored.");
			}
		}
		return count;
	}

	@Override
	protected void onProgressUpdate(String... progress)
	{
		if (mPD != null)
			mPD.setMessage(progress[0]);		
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		mManager.checkAndRestoreSubscription();
		if (mPD != null)
			mPD.dismiss();
				
		if (mListener != null)
			mListener.onInitCompleted(result, mManager.HasCovers);
	}
	
	public interface CatalogInitCompleteListener
	{
		public void onInitCompleted(int inCount, boolean HasCovers);
	}
}
