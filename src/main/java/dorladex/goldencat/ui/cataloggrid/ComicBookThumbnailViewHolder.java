/*
 * Adds three comic icons to the base thumbnail holder. The icons are looked up once in the
 * constructor, and each is shown or hidden from a flag using bitmaps from ThemeCache.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.view.View;
import android.widget.ImageView;

import dorladex.goldencat.R;

public class ComicBookThumbnailViewHolder extends ThumbnailViewHolder {
	
	ImageView mStatusIcon;
	ImageView mMediaStatusIcon;
	ImageView mBookmarkIcon;

	public ComicBookThumbnailViewHolder(View inView) {
		super(inView);
		mStatusIcon = (ImageView) inView.findViewById(R.id.statusIcon);
		mMediaStatusIcon = (ImageView) inView.findViewById(R.id.mediaStatusIcon);
		mBookmarkIcon = (ImageView) inView.findViewById(R.id.bookmarkIcon);
	}
	
	@Override
	ICatalogItem.ItemType getType() {
		return ICatalogItem.ItemType.ekComic;
	}
	
	public void setStatusIcon(boolean inRead, boolean inOpen) {
    	// Neither flag hides the icon. If read is set the completed bitmap wins, even when the
    	// comic is also open.
    	if (!inRead && !inOpen) {
    	   mStatusIcon.setVisibility(View.GONE);
    	} else {
     	   mStatusIcon.setVisibility(View.VISIBLE);
     	   mStatusIcon.setImageBitmap(inRead ? ThemeCache.mCompletedIcon : ThemeCache.mComicOpenIcon);
    	}
	}
    
    public void setMediaStatusIcon(boolean inShow) {
       if (inShow) {
           // The bitmap is set only when the icon is shown; when it is hidden the old bitmap stays
           // but is not drawn.
           mMediaStatusIcon.setImageBitmap(ThemeCache.mDownloadedIcon);
       }
       mMediaStatusIcon.setVisibility(inShow ? View.VISIBLE : View.GONE);
    }

    public void setBookmarkIcon(boolean inShow) {
        if (inShow) {
        	mBookmarkIcon.setImageBitmap(ThemeCache.mBookmarkIcon);
        }
        mBookmarkIcon.setVisibility(inShow ? View.VISIBLE : View.GONE);
     }
}
