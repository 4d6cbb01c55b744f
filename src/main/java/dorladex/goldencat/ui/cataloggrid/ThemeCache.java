/*
 * Decodes the catalog's shared bitmaps and keeps them in static fields that view holders and the
 * grid adapter read directly. init must run before any thumbnail view is built; until then every
 * field is null. Calling it again decodes everything anew and re-reads the grid theme preference,
 * replacing the earlier bitmaps, so a theme change takes effect only after another init.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;
import dorladex.goldencat.data.AppDatabase;

public class ThemeCache 
{
	public static Bitmap mFavoriteIcon = null;
	public static Bitmap mPublisherTray = null;
	public static Bitmap mSeriesFolderBack = null;
	public static Bitmap mSeriesFolderFront = null;
	public static Bitmap mDownloadedIcon = null;
	public static Bitmap mBookmarkIcon = null;
	public static Bitmap mComicBlank = null;
	public static Bitmap mCompletedIcon = null;
	public static Bitmap mComicOpenIcon = null;
	public static Bitmap mGridBackground = null;
	
	public static void init()
	{
		Resources res = ComicReaderApp.getContext().getResources();
		mFavoriteIcon = BitmapFactory.decodeResource( res, R.drawable.btn_star_big_on );
		mPublisherTray = BitmapFactory.decodeResource( res, R.drawable.publisher_tray);
		mSeriesFolderBack = BitmapFactory.decodeResource( res, R.drawable.folder_back);
		mSeriesFolderFront = BitmapFactory.decodeResource( res, R.drawable.folder_front);
		mDownloadedIcon = BitmapFactory.decodeResource( res, R.drawable.smartmedia_mount);
		mBookmarkIcon = BitmapFactory.decodeResource( res, R.drawable.bookmark);
		mComicBlank = BitmapFactory.decodeResource( res, R.drawable.comic_blank); 
		mCompletedIcon = BitmapFactory.decodeResource( res, R.drawable.check);		
		mComicOpenIcon = BitmapFactory.decodeResource( res, R.drawable.openbook);
		// The catalog theme picks the grid background; Black has none, so the grid shows plain black.
		String theme = AppDatabase.instance().getAppPreferences().getPreference("gridview-theme");
		// Zero means no theme matched, which includes a missing preference, since each equals call
		// is made on the literal and never dereferences a null theme.
		int background = 0;
		if ( "Wooden Shelf".equals(theme) )
			background = R.drawable.wooden;
		else if ( "Steel Mesh".equals(theme) )
			background = R.drawable.steel_mesh;
		else if ( "Titanium".equals(theme) )
			background = R.drawable.titanium;
		else if ( "Red Velvet".equals(theme) )
			background = R.drawable.red_velvet;
		// When no theme matched, the field is set to null rather than keeping a background decoded
		// by an earlier call.
		mGridBackground = ( background != 0 ) ? BitmapFactory.decodeResource( res, background ) : null;
		
	}		
}
