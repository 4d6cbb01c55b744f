/*
 * Holds one catalog row for a comic together with its reading progress, packed state flags and
 * timestamps. readFromCursor fills it in the column order that Comics.findComics selects. The
 * setters change only memory, except setReadState, which also writes the record back through the
 * catalog. The value -1 in readtill and in bookmark means not opened and not bookmarked.
 */
package dorladex.goldencat.data;

import android.database.Cursor;

import java.util.Calendar;

import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.ui.cataloggrid.ComicBookCatalogItem;
import dorladex.goldencat.ui.cataloggrid.ICatalogItem;

public final class ComicBookData
{
	/**
	 * Bit flags packed into state; bit 1 is not used here, so READ is 4 and FAVOURITE is 16.
	 */
	public static final int DOWNLOADED 	= 1 << 0;
	public static final int READ 		= 1 << 2;
	public static final int INREADINGLIST = 1 << 3;
	public static final int FAVOURITE 	= 1 << 4;
	public static final int DELETED 	= 1 << 5;
	public static final int NOHISTORY 	= 1 << 6;
	
	public static final int kInvalidPageNumber = -1;
		
	public int	   		  id;
	public int         	  seriesid;
	public int         	  publisherid;
	/**
	 * Null until readFromCursor or Comics.newComic sets it, so the flag methods need one of those
	 * to run first.
	 */
	public FlagType       state;
	public int         	  readtill;
	public int         	  pages;
	public int            size;
	public int            condition;
	public int         	  bookmark;
	public String      	  name;
	public String         path;
	public long           downloadedon;
	public long           lastread;
	
	public ComicBookData()
	{
		path = "";
		bookmark = kInvalidPageNumber;
		readtill = kInvalidPageNumber;
		downloadedon = 0;
		lastread = 0;		
	}
	
	public boolean isDownloaded()
	{
		return state.has(DOWNLOADED);
	}
	
	/**
	 * True when reading has started, by autosave or by bookmark, but the comic is not marked read;
	 * for example readtill 5, bookmark -1 and READ clear give true.
	 */
	public boolean isIncomplete()
	{
		return  (isOpen() || isBookmarked()) && !isRead();
	}
	
	public boolean isRead()
	{
	    return state.has(READ);
	}
	
	public boolean isOpen()
	{
		return this.readtill != kInvalidPageNumber;
	}
	
	public boolean isBookmarked()
	{
		return this.bookmark != kInvalidPageNumber;
	}
	
	public void setDownloaded()
	{
		state.set(DOWNLOADED);
		state.reset(DELETED);
		
		downloadedon = System.currentTimeMillis();
	}
	
	public void setDeleted()
	{
		state.reset(DOWNLOADED);
		state.set(DELETED);
		
		downloadedon = 0;		
	}

	/**
	 * Marking read stamps lastread only if it was never set, drops INREADINGLIST and clears the
	 * autosave position. It also clears the bookmark when the "clear-bookmark-on-read" preference
	 * is on. Marking unread changes only the flag, and either way the full record is saved.
	 */
	public void setReadState(boolean inState)
	{
		state.set(READ, inState);
		
		if(state.has(READ))
		{
			if(lastread == 0)
			{
				lastread = Calendar.getInstance().getTimeInMillis();
			}
			
		    state.reset(INREADINGLIST);
			readtill = kInvalidPageNumber;
			
			Preferences prefs = AppDatabase.instance().getAppPreferences();
			boolean clearBookmarkOnRead = prefs.getBooleanPreference("clear-bookmark-on-read");
			if(clearBookmarkOnRead)
			{
				bookmark = kInvalidPageNumber;
			}
		}
		
		AppDatabase.instance().getCatalog().updateRecord(this);
	}
	
	/**
	 * Changes memory only; Comics.updateAutosaveLocation persists readtill and lastread.
	 */
	public void setAutosaveLocation(int inLocation)
	{	
		lastread = Calendar.getInstance().getTimeInMillis();
		readtill = inLocation;
	}
	
	public void setBookmark(int inLocation)
	{
		if(lastread == 0)
		{
			lastread = Calendar.getInstance().getTimeInMillis();
		}

		bookmark = inLocation;
	}
	
	/**
	 * Indexes follow the SELECT in findComics, where size and path come after lastread rather than
	 * in table order.
	 */
	public void readFromCursor(Cursor inCursor)
	{
		id = inCursor.getInt(0);
		seriesid = inCursor.getInt(1);
		publisherid = inCursor.getInt(2);
		state = new FlagType(inCursor.getInt(3));
		readtill = inCursor.getInt(4);
		bookmark = inCursor.getInt(5);
		pages = inCursor.getInt(6);
		condition = inCursor.getInt(7);
		name = inCursor.getString(8);
		downloadedon = inCursor.getLong(9);
		lastread = inCursor.getLong(10);
		size = inCursor.getInt(11);
		path = inCursor.getString(12);
	}
	
	/**
	 * The stored path is relative to the comics root.
	 */
	public String absolutePath()
	{
		return (CatalogFolderManager.getComicsRoot() + this.path);
	}
	
	public ICatalogItem getCatalogInterface()
	{
		return new ComicBookCatalogItem(this);
	}
}
