/*
 * Loads the thumbnail for one catalog item off the UI thread and hands it, together with the item
 * id, to a listener on the UI thread; the execute arguments are ignored.
 */
package dorladex.goldencat.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.ui.cataloggrid.ICatalogItem;

public final class LoadThumbnailAsyncTask extends AsyncTask<String, Integer, Bitmap>
{
	LoadCompletionListener mListener;
	int mItemId;	
	ICatalogItem.ItemType mType;
	
	public LoadThumbnailAsyncTask(int inItemId, ICatalogItem.ItemType inType, LoadCompletionListener inListener)
	{
		mItemId = inItemId;
		mType = inType;
		mListener = inListener;
	}
		
	@Override
	protected Bitmap doInBackground(String... dummy)
	{
		return ThumbnailManager.instance().getThumbnail(mItemId, mType);		
	}
	
	@Override
    protected void onPostExecute(Bitmap result)
    {
		// The listener is called without a null check, so it must be set.
		mListener.OnLoaded(mItemId, result);
    }

	public interface LoadCompletionListener
	{
		public void OnLoaded(int inId, Bitmap inBitmap);
	}
}
