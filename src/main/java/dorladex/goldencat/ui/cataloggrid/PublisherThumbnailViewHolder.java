/*
 * Holder for publisher thumbnails. The front image is set to the ThemeCache tray bitmap once, when
 * the holder is built, and the holder reports ekPublisher as its type.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.view.View;
import android.widget.ImageView;

import dorladex.goldencat.R;

public class PublisherThumbnailViewHolder extends ThumbnailViewHolder {
	public PublisherThumbnailViewHolder(View inView) {
		super(inView);
        // Set only here, because prepareView does not touch this image.
        ImageView tray = (ImageView) inView.findViewById(R.id.thumbFront);
        tray.setImageBitmap(ThemeCache.mPublisherTray);
	}
	
	@Override
	public ICatalogItem.ItemType getType() {
		return ICatalogItem.ItemType.ekPublisher;
	}
}
