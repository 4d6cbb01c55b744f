/*
 * Wraps a ComicBookData as a catalog item. Its getters read the data directly. getView inflates
 * the comic thumbnail layout and stores a ComicBookThumbnailViewHolder as the view's tag, and
 * prepareView fills that holder's label and icons from the same data.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.view.LayoutInflater;
import android.view.View;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;
import dorladex.goldencat.data.ComicBookData;

public class ComicBookCatalogItem implements ICatalogItem {

	/**
	 * Static, so the width is read from resources once, when the class loads; the application
	 * context must already be available then.
	 */
	private static int kThumbWidthComic = (int) ComicReaderApp.getContext().getResources()
    		.getDimension(R.dimen.thumb_column_width_comic);

	ComicBookData mData;

	public ComicBookCatalogItem(ComicBookData inData) {
		mData = inData;
	}
	
	public ItemType getType() {
		return ItemType.ekComic;
	}
	
	public String getTitle() {
		return mData.name;
	}

	public int getId() {
		return mData.id;
	}

	public int getCount() {
		// For a comic the count is its number of pages.
		return mData.pages;
	}

	public int getOnDiskCount() {
		// 1 or 0, so a single comic fits the same on-disk count method that publishers use for
		// many comics.
		return mData.isDownloaded() ? 1 : 0;
	}

	public boolean isFavourite() {
		return mData.state.has(ComicBookData.FAVOURITE);
	}

	public View getView(CatalogAdapter.ListType inType, boolean inLowPadding, LayoutInflater inInflator) {
        // Inflated with no parent. inType and inLowPadding are ignored.
        View outView = inInflator.inflate(R.layout.comicthumb, null);
        
        ComicBookThumbnailViewHolder holder = new ComicBookThumbnailViewHolder(outView);
        holder.setItemId(mData.id);
        // The holder stored in the tag is what prepareView later receives.
        outView.setTag(holder);
		return outView;
	}

	public int getViewWidth(CatalogAdapter.ListType inType, boolean inLowPadding) {
		return kThumbWidthComic;
	}
	
	public void prepareView(CatalogAdapter.ListType inType,
			ThumbnailViewHolder inViewHolder) {
		// The cast works only with a holder made by this class's getView.
		ComicBookThumbnailViewHolder holder = (ComicBookThumbnailViewHolder) inViewHolder;

        holder.setLabel(getTitle());
        // Uses the same flag as isFavourite.
        holder.setFavoriteIcon(mData.state.has(ComicBookData.FAVOURITE));
        // The status icon shows "completed" when the comic is read, and "open" only when it is
        // open but not read.
        holder.setStatusIcon(mData.isRead(), mData.isOpen());
        holder.setMediaStatusIcon(mData.isDownloaded());
        holder.setBookmarkIcon(mData.isBookmarked());
        holder.setThumbnail();
	}


	public Object getDataObject() {
		return mData;
	}
}
