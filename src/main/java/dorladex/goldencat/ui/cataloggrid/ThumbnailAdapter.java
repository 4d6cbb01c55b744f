/*
 * Shows catalog items in a GridView, padded with empty placeholder cells so the grid fills at
 * least one screen and its last row is complete. The first item serves as a prototype whose view
 * width, together with the screen size, fixes the column and row counts in configure. getCount
 * uses those counts to add placeholders, and getView builds or reuses either an item's own view or
 * an empty thumbnail, then binds the item through its view holder. The constructor and
 * resetComicList call setPrototype before configure so the width comes from the current list.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;

public class ThumbnailAdapter extends CatalogAdapter 
{
	private int cols;
	private int rows;
	/**
	 * Kept from an earlier list when a new list is empty, so the column width does not jump back
	 * to the default.
	 */
	private ICatalogItem proto = null;
	GridView catalogGrid;
	Drawable defaultSelector;
	private BitmapDrawable background;
	
	public static float kColumnHeight = ComicReaderApp.getContext().getResources().getDimension(R.dimen.thumb_column_height);
	
	
	public ThumbnailAdapter(Activity c, List<ICatalogItem> inComics, GridView inGrid ) 
	{
		super(c, inComics);
		setPrototype();
		catalogGrid = inGrid;
		defaultSelector = catalogGrid.getSelector();
		
		background = getBackground();
		
		catalogGrid.setSelector(R.drawable.selection_rect);
		
		catalogGrid.setDrawSelectorOnTop( true );
		
		configure();
	}

	@Override
	public void resetComicList(List<ICatalogItem> inComics) 
	{
		super.resetComicList(inComics);
		setPrototype();
		catalogGrid.setFastScrollEnabled( getCount() > cols*2*rows );
		configure();		
	}
	
	void setPrototype()
	{
		// A null or empty list keeps the previous prototype instead of clearing it.
		proto = ( (mComics != null) && (mComics.size() > 0) ) ? mComics.get(0) : proto;
	}
	
	BitmapDrawable getBackground()
	{
		BitmapDrawable drawable = new BitmapDrawable( ComicReaderApp.getContext().getResources(), ThemeCache.mGridBackground );
		drawable.setTileModeX(Shader.TileMode.MIRROR);
		drawable.setTileModeY(Shader.TileMode.REPEAT);
		drawable.setGravity( Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL );		
		return drawable;
	}

	public void configure()
	{
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Works in density-scaled units with 10 and 70 taken off width and height; a 1080 by 1920
		// screen at scaled density 3 gives 350 by 570.
		int screenWidth = (int)(dm.widthPixels / dm.scaledDensity) - 10;
		int screenHeight = (int)(dm.heightPixels / dm.scaledDensity) - 70;
		int colHeight = (int)(kColumnHeight / dm.scaledDensity );		
		int colWidth = 100;
		if( proto != null )
			colWidth = (int)( proto.getViewWidth( ListType.ekGrid, false) / dm.scaledDensity );
		
		// With 350 available and a prototype 300 pixels wide (100 scaled) this gives 3 columns.
		cols = screenWidth / colWidth;
		// Rounded up so a partly visible row still counts; 570 over a 150 column height gives 4
		// rows.
		rows = (int)Math.ceil( (double)screenHeight/(double)colHeight);
		
		catalogGrid.setNumColumns( cols );
		// Fast scroll appears only once the padded count is more than two screens of cells.
		catalogGrid.setFastScrollEnabled( getCount() > cols*2*rows );
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
		ICatalogItem item = null;
		if( position < super.getCount() )
			item = mComics.get(position);

		ThumbnailViewHolder holder = null;

		//try to reuse a view.
		View v = convertView;		
		if( v != null )
		{
			holder = (ThumbnailViewHolder)v.getTag();
			ICatalogItem.ItemType type = (item != null) ? item.getType() : ICatalogItem.ItemType.ekInvalid;
			// A view with no holder, or with a holder of another type, cannot be rebound, so it is
			// dropped and a fresh one is built.
			if( (holder == null) || (holder.getType() != type ) )
			{
				v=null; holder=null;
			}
		}
		
		
		//create a new view; reused empty placeholders need no binding.
		if( (holder == null) || (holder.getType() != ICatalogItem.ItemType.ekInvalid) )
		{
			if(v == null)
			{
				LayoutInflater li = mContext.getLayoutInflater();
				if( item != null )
				{
					v = item.getView( ListType.ekGrid, false, li);
				}
				else
				{
					v = li.inflate(R.layout.empty_thumbnail, null);			
					v.setTag( new EmptyThumbnailViewHolder(v) );			
				}
				// Each newly built cell, item or placeholder, gets the same shared background
				// drawable.
				v.setBackgroundDrawable( background );
				// Item views must carry a ThumbnailViewHolder as their tag, as
				// SeriesCatalogItem.getView sets one.
				holder = (ThumbnailViewHolder)v.getTag();
			}
			
			//bind data to the view 
			if( item != null )
			{		
				holder.setItemId( item.getId() );
				item.prepareView( ListType.ekGrid, holder );
			}
		}
		
		
    	return v;
    }

	@Override
	public int getCount()
	{
		int count = super.getCount();		
		int emptySlots = 0;
		if (cols > 0)
			emptySlots = (count %cols ) > 0 ?  (cols - (count % cols) ) : 0 ;  
			
		// With 10 items, 3 columns and 4 rows, 10 % 3 is 1 so 2 slots are added, making 12, which
		// equals one screen of 12; with 20 items the result is 21.
		return Math.max(cols*rows, count + emptySlots);
	}
	
	@Override
	public ICatalogItem.ItemType getListType() 
	{
		ICatalogItem.ItemType type = super.getListType();
		// Falls back to the prototype's type when the base class reports none, such as after the
		// list became empty.
		if( type == ICatalogItem.ItemType.ekInvalid && proto != null ) type = proto.getType();
		return type;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Positions past the real items are placeholders with the invalid type, so they are
		// recycled only among themselves.
		return ( position < super.getCount() ) ? getListType().ordinal() : ICatalogItem.ItemType.ekInvalid.ordinal();
	}
	
	@Override
	public int getViewTypeCount() 
	{
		// Android requires every value from getItemViewType to lie below this count, so it must
		// exceed each ordinal used.
		return 4;
	}
	
	@Override
	public boolean hasStableIds ()
	{
		return true;
	}
	
	@Override
	public boolean areAllItemsEnabled() 
	{
		return false;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// Placeholder cells cannot be clicked or selected.
		return position < super.getCount();
	}
}
