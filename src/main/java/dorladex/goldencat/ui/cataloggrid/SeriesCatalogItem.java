/*
 * Adapts one series record to the catalog item interface so the grid can handle it like any other
 * entry. The getters read straight from the wrapped record. getView inflates the series thumbnail
 * layout and tags it with a series view holder, and prepareView later fills that holder with
 * title, favourite mark, thumbnail and counts.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.view.LayoutInflater;
import android.view.View;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;
import dorladex.goldencat.data.Series;

public class SeriesCatalogItem implements ICatalogItem 
{
	Series.SeriesData mData;
	/**
	 * Read once, when the class first loads, so the app context must already exist;
	 * ThumbnailAdapter divides this width by scaled density to work out its column count.
	 */
	private static int kThumbWidthSeries = (int)ComicReaderApp.getContext().getResources().getDimension(R.dimen.thumb_column_width_series);
		
	public SeriesCatalogItem( Series.SeriesData inData )
	{
		mData = inData;
	}
	
	@Override
	public ItemType getType() 
	{
		return ItemType.ekSeries;
	}

	@Override
	public String getTitle() 
	{
		return mData.name;
	}

	@Override
	public int getId() 
	{
		return mData.id;
	}

	@Override
	public int getCount() 
	{
		return mData.count;
	}

	@Override
	public int getOnDiskCount() 
	{
		return mData.ondiskcount;
	}

	@Override
	public boolean isFavourite()
	{
		return mData.isFavourite();
	}

	public int getStatusIcon() 
	{
		return -1;
	}

	public int getViewResource( CatalogAdapter.ListType inType, boolean inLowPadding)
	{
		return R.layout.seriesthumb;
	}

	@Override
	public View getView(CatalogAdapter.ListType inType, boolean inLowPadding, LayoutInflater inInflator )
	{
		View outView = inInflator.inflate(R.layout.seriesthumb, null);
		SeriesThumbnailViewHolder holder = new SeriesThumbnailViewHolder(outView);
		// The holder needs the id before prepareView runs, because the thumbnail lookup is keyed
		// by it.
		holder.setItemId( mData.id );
		outView.setTag( holder );
		
		return outView; 
	}

	@Override
	public int getViewWidth( CatalogAdapter.ListType inType, boolean inLowPadding ) 
	{
		return kThumbWidthSeries;
	}

	@Override
	public void prepareView(CatalogAdapter.ListType inType, ThumbnailViewHolder inViewHolder) 
	{
		inViewHolder.setLabel( getTitle() );
		inViewHolder.setFavoriteIcon( mData.isFavourite() );
		inViewHolder.setThumbnail();

		// With 3 of 12 comics on disk this shows "3/12 comics"; with none on disk the prefix is
		// dropped and it reads "12 comics".
		inViewHolder.setCount( mData.ondiskcount, mData.count, "comics" );
	}

	@Override
	public Object getDataObject() 
	{
		return mData;
	}
	
	
}
