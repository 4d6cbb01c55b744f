/*
 * Wraps a publisher's data as a catalog item. It uses the publisher thumbnail layout and holder,
 * and shows a count of comics on disk against total comics.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.view.LayoutInflater;
import android.view.View;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;
import dorladex.goldencat.data.Publishers;

public final class PublisherCatalogItem implements ICatalogItem {

	/**
	 * Static, so the width is read from resources once, when the class loads.
	 */
	private static int kThumbWidthPublishers = (int) ComicReaderApp.getContext().getResources()
    		.getDimension(R.dimen.thumb_column_width_publisher);

	Publishers.PublisherData mData;
	
	public PublisherCatalogItem(Publishers.PublisherData inData) {
		mData = inData;
	}
	
	public ItemType getType() {
		return ItemType.ekPublisher;
	}
	
	public String getTitle() {
		return mData.name;
	}

	public int getId() {
		return mData.id;
	}

	public int getCount() {
		// Total comics for the publisher, while getOnDiskCount gives how many of them are
		// downloaded.
		return mData.comiccount;
	}

	public int getOnDiskCount() {
		return mData.ondiskcount;
	}
	
	public boolean isFavourite() {
		return mData.isFavourite();
	}
	
	public Object getDataObject() {
		return mData;
	}
	
	public View getView(CatalogAdapter.ListType inType, boolean inLowPadding, LayoutInflater inInflator) {
        View outView = inInflator.inflate(R.layout.publisherthumb, null);
        PublisherThumbnailViewHolder holder = new PublisherThumbnailViewHolder(outView);
        holder.setItemId(mData.id);
        outView.setTag(holder);
		return outView;
	}

	public int getViewWidth(CatalogAdapter.ListType inType, boolean inLowPadding) {
		return kThumbWidthPublishers;
	}
	
	public void prepareView(CatalogAdapter.ListType inType,
			ThumbnailViewHolder inViewHolder) {
		// A null holder is skipped, and nothing is drawn.
		if (inViewHolder != null) {
	        inViewHolder.setLabel(getTitle());
	        inViewHolder.setFavoriteIcon(mData.isFavourite());
	        inViewHolder.setThumbnail();
	        // Passes on-disk, total and the label "comics", for example 3 on disk out of 10.
	        inViewHolder.setCount(mData.ondiskcount, mData.comiccount, "comics");
		}
	}
}
