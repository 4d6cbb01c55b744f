/*
 * Runs catalog processing on a background thread and reports it on the UI thread. onPreExecute
 * shows the optional progress dialog, doInBackground opens a CatalogHandler on the first file,
 * processes it if valid and forwards its percentages through publishProgress, and onPostExecute
 * dismisses the dialog and reports the outcome. The mInvalidCatalog and mSuccess flags are written
 * in the background and read afterwards in onPostExecute.
 */
package dorladex.goldencat.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import dorladex.goldencat.catalog.CatalogHandler;
import dorladex.goldencat.catalog.CatalogManager;

public final class ProcessCatalogTask extends AsyncTask<File, Integer, Integer> {

	CatalogProcessingListener mListener;
	
	boolean mImportThumbs;
	boolean mInvalidCatalog;
	boolean mSuccess;
	
	ProgressDialog mPD;
	
	public ProcessCatalogTask(Context inParent, boolean inImportThumbnails, ProgressDialog inPD, CatalogProcessingListener inListener) {

		mListener = inListener;
		mImportThumbs = inImportThumbnails;
		mPD = inPD;
		
		mInvalidCatalog = false;
		mSuccess = false;
	}
	
	@Override
	protected void onPreExecute() {

		if (mPD != null) {

			// The message depends on the mode: cover import or catalog preparation.
			final String msg = mImportThumbs? "Processing Comic Covers...": "Please wait while we prepare your catalog...";
			mPD.setMessage(msg);
			mPD.show();
		}
	}

	@Override
	protected Integer doInBackground(File... inFile) {
		
		int outCount = 0;
		
		// Only inFile[0] is used, and the handler's progress callback feeds onProgressUpdate.
		CatalogHandler catHandler = new CatalogHandler(inFile[0], true,
				new CatalogHandler.ProgressListener() {
					
					@Override
					public void update(int inPercentage) {

						publishProgress(inPercentage);
					}
				});

		mInvalidCatalog = !catHandler.Valid;

		if (!mInvalidCatalog) {
			try {
				
				outCount = catHandler.process(mImportThumbs);
				mSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This runs whether the catalog was invalid, processed or threw.
		catHandler.close();

		return outCount;
	}

	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		
		if (mPD != null)
			mPD.setProgress(progress[0]);

		if (mListener != null)
			mListener.onProgressUpdate(progress[0]);

	}
	
	@Override
	protected void onPostExecute(Integer result) {

		if (mPD != null)
			mPD.dismiss();

		if (mListener != null) {
			// mSuccess stays false both for an invalid catalog and for an exception in process, so
			// the flag passed to onError tells the two apart.
			if (mSuccess)
				mListener.onSyncCompleted(!mImportThumbs);
			else
				mListener.onError(mInvalidCatalog);
		}
	
		// The catalog change is announced on success and on failure alike.
		CatalogManager.instance().notifyCatalogChanged(!mImportThumbs);
	}
}
