/*
 * Contract for catalog entries, so adapters can count, identify and render comics, series and
 * publishers the same way. getView creates a cell with its holder as the tag, and prepareView
 * fills that holder.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.view.LayoutInflater;
import android.view.View;

public interface ICatalogItem {
	public enum ItemType {
		/**
		 * Used when a list or the view stack is empty.
		 */
		ekInvalid,
		ekComic,
		ekSeries,
		ekPublisher
	}

	ItemType getType();
	
	String getTitle();
	int getId();
	int getCount();
	int getOnDiskCount();
	Object getDataObject();
	
	boolean isFavourite();

	View getView(CatalogAdapter.ListType inType, boolean inLowPadding, LayoutInflater inInflator);
	int getViewWidth(CatalogAdapter.ListType inType, boolean inLowPadding);
	void prepareView(CatalogAdapter.ListType inType,
			ThumbnailViewHolder inViewHolder);
}
