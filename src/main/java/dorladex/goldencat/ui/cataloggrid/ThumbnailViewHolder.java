/*
 * Base view holder for catalog thumbnails: it finds the title, image, favourite and count views
 * once and offers setters that item classes call from prepareView. mItemId records which item the
 * view currently shows. The thumbnail lookup is keyed by it, and asynchronous completions compare
 * against it, so a recycled view does not show an image meant for an earlier item. Subclasses
 * supply the item type used for lookups and reuse checks.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorladex.comicreader.utils.BitmapUtils;
import dorladex.goldencat.R;
import dorladex.goldencat.async.LoadThumbnailAsyncTask;
import dorladex.goldencat.catalog.ThumbnailManager;

public abstract class ThumbnailViewHolder implements LoadThumbnailAsyncTask.LoadCompletionListener
{
	protected int mItemId;
	protected TextView mLabel;
	protected ImageView mThumb;
	protected ImageView mFavourite;
	protected TextView mItemCount;
	
	protected ThumbnailViewHolder()
	{
		
	}
	
	protected ThumbnailViewHolder( View inView )
	{
		mLabel = (TextView)inView.findViewById(R.id.thumbTitle);
		mThumb = (ImageView)inView.findViewById(R.id.thumbImage);
		mFavourite = (ImageView)inView.findViewById(R.id.favouritesIcon);
		mItemCount = (TextView)inView.findViewById(R.id.itemCount);
	}
	
	public int getItemId()
	{
		return mItemId;
	}
	
	public void setItemId(int inItemId)
	{
		mItemId = inItemId;
	}
	
	public void setLabel(String inLabel)
	{
		mLabel.setText(inLabel);
	}
	
	public void setFavoriteIcon( boolean inSet )
	{
		if( inSet )
			mFavourite.setImageBitmap(ThemeCache.mFavoriteIcon);
		// INVISIBLE keeps the icon's space in the layout, so labels line up whether or not an item
		// is a favourite.
		mFavourite.setVisibility( inSet ? View.VISIBLE : View.INVISIBLE );
	}
	
	public void setCount( int count, int totalcount, String suffix )
	{
		// A zero count omits the prefix, so 0 of 5 shows "5 comics" rather than "0/5 comics".
		String prefix = (count != 0) ? (new StringBuilder()).append(count).append("/").toString() : "";
		String msg = (new StringBuilder()).append(prefix).append(totalcount).append(" ").append(suffix).toString();
		mItemCount.setText(msg);
	}
	
	public void setThumbnail()
	{
		setThumbnailSync();
	}
	
	public void setThumbnailSync()
	{
		Bitmap thumb = ThumbnailManager.instance().getThumbnail( mItemId, getType() );		
		// A missing thumbnail shows the blank comic image instead of leaving the previous item's
		// picture in a reused view.
		mThumb.setImageBitmap( (thumb != null) ? thumb : ThemeCache.mComicBlank );
	}
	
	public void setThumbnailAsync() 
	{
		final LoadThumbnailAsyncTask task = new LoadThumbnailAsyncTask(mItemId,getType(), this );		
		
		try 
		{
			// If execute throws, the catch falls back to the synchronous load so the view is not
			// left without an image.
			task.execute( "" );
		}
		catch(Exception e)
		{
			e.printStackTrace();
			setThumbnail();
		}
	}
	
	@Override
	public void OnLoaded(int inItemId, Bitmap inThumb) 
	{
		// Drops a result whose id no longer matches, which happens when the view was rebound to
		// another item during the load.
		if( mItemId == inItemId )
			mThumb.setImageBitmap( (inThumb == null) ? ThemeCache.mComicBlank : inThumb );
	}

	abstract ICatalogItem.ItemType getType();
	
	class ThumbLoader implements Runnable
	{
		String mPath;
		int mId;
		public ThumbLoader(String inPath,int inId)
		{
			mPath = inPath; mId = inId;
		}
		
		@Override
		public void run() 
		{
			// Checked both before and after the load, because the holder may be rebound to another
			// item while the bitmap is decoded.
			if( mId == mItemId  )
			{
				Bitmap bmp = BitmapUtils.loadThumbnail(mPath);
				if( mId == mItemId ) 
					mThumb.setImageBitmap( bmp );
			}
		}   
	}
}
