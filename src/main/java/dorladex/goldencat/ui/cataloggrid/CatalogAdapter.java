/*
 * Base for adapters that render a list of catalog items. Count, item and id lookups read that
 * list. getListType takes the type of the first item as the type of the whole list. Filtering is
 * not offered, because getFilter returns null.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

public abstract class CatalogAdapter extends BaseAdapter implements Filterable {

	public enum ListType {
		ekInvalid,
		ekGrid,
		ekList,
		ekGallery
	}

	protected List<ICatalogItem> mComics;
	protected Activity mContext;

	public CatalogAdapter(Activity c, List<ICatalogItem> inComics) {
		mContext = c;
		mComics = inComics;
	}

	/**
	 * Only swaps the list and does not notify. Callers must call notifyDataSetChanged themselves,
	 * as CatalogGridView.resetItems does.
	 */
	public void resetComicList(List<ICatalogItem> inComics) {
		mComics = inComics;
	}

	public int getCount() {
		// A null list counts as zero items.
		return (mComics != null) ? mComics.size(): 0;
	}

	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return (position < mComics.size()) ? mComics.get(position): null;
	}

	public long getItemId(int position) {
		// -1 marks a position at or past the end.
		return (position < mComics.size()) ? mComics.get(position).getId(): -1;
	}

	public Filter getFilter() {
		return null;
	}

	protected void handleConfigChange() {
	}
	
	public ICatalogItem.ItemType getListType() {
		ICatalogItem.ItemType type = ICatalogItem.ItemType.ekInvalid;
		// An empty or null list gives ekInvalid. A list whose first entry is a comic gives
		// ekComic.
		if ((mComics != null) && (mComics.size() > 0))
			type = mComics.get(0).getType();
		return type;
	}
}
