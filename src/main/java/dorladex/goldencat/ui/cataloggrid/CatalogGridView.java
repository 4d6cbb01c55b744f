/*
 * Grid that shows catalog items through a ThumbnailAdapter. setItems builds a new adapter and can
 * scroll to an item by id. resetItems swaps the list inside the existing adapter and refreshes it.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;

public class CatalogGridView extends GridView {

	public CatalogGridView(Context context) {
		super(context);
	}

	public CatalogGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CatalogGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItems(List<ICatalogItem> inItems, int inItemId) {
		// The view's context is cast to Activity, so the grid must be inflated from an activity.
		setAdapter(new ThumbnailAdapter((Activity)getContext(), inItems,
				this));

		// Ids of zero or less skip the selection. An id that is not found gives -1 from
		// searchItem, and that value is still passed to setSelection.
		if (inItemId > 0) {
			int position = searchItem(inItems, inItemId);
			setSelection(position);
		}
	}

	public void resetItems(List<ICatalogItem> inItems) {
		ThumbnailAdapter adapter = (ThumbnailAdapter) this.getAdapter();
		if (adapter != null) {
			adapter.resetComicList(inItems);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan where the first match wins; ids [4, 7, 7] searched for 7 give position 1.
	 */
	int searchItem(List<ICatalogItem> inItems, int inItemId) {
		int outPosition = -1;
		if (inItems != null) {
			for (int nIndex = 0; nIndex < inItems.size(); nIndex ++) {
				ICatalogItem item = inItems.get(nIndex);
				if (item.getId() == inItemId) {
					outPosition = nIndex;
					break;
				}
			}
		}
		return outPosition;
	}
}
