/*
 * Holder for series thumbnails that fills the folder front and back images from ThemeCache, so
 * ThemeCache.init must run first, and reports the series type used for reuse checks.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.view.View;
import android.widget.ImageView;

import dorladex.goldencat.R;

public class SeriesThumbnailViewHolder extends ThumbnailViewHolder
{
	public SeriesThumbnailViewHolder( View inView )
	{
		super( inView );

		ImageView front = (ImageView)inView.findViewById(R.id.thumbFront);
		ImageView back = (ImageView)inView.findViewById(R.id.thumbBack);

		front.setImageBitmap( ThemeCache.mSeriesFolderFront );
		back.setImageBitmap( ThemeCache.mSeriesFolderBack );
	}
	
	@Override
	public ICatalogItem.ItemType getType()
	{
		return ICatalogItem.ItemType.ekSeries;
	}
	
}
