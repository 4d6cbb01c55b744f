/*
 * Holder for placeholder cells. It ignores the view it is given and reports ekInvalid as its type.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.view.View;

public class EmptyThumbnailViewHolder extends ThumbnailViewHolder {

	public EmptyThumbnailViewHolder(View inView) {
	}
	
	@Override
	public ICatalogItem.ItemType getType() {
		return ICatalogItem.ItemType.ekInvalid;
	}
}
