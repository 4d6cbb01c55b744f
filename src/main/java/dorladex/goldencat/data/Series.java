/*
 * Keeps an in-memory list of comic series read from the series table, and writes new or changed
 * series back to that table. initializeDB must succeed first, because it creates the table and
 * prepares the insert statement that insertSeries and newSeries reuse. load then fills the list
 * with every series and its counts from the catalog table. getAllSeries and getSeries read only
 * that list, and writes never add to it or refresh it.
 */
package dorladex.goldencat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.ui.cataloggrid.ICatalogItem;
import dorladex.goldencat.ui.cataloggrid.SeriesCatalogItem;

public final class Series
{
	/**
	 * One series row plus its derived counts. It is an inner class, so it is created through a
	 * Series instance, as load and newSeries do.
	 */
	public class SeriesData
	{
		public static final int HIDDEN = 1;
		public static final int FAVOURITE = 16;

		public int id;
		public int publisher;
		public String name;
		public String path;
		public int count;
		public int ondiskcount;
		/**
		 * Null after the constructor. load and newSeries set it; the flag accessors, insertSeries
		 * and updateSeries all dereference it.
		 */
		public FlagType flags;

		public SeriesData()
		{
			count = 0;
			ondiskcount = 0;
		}

		public boolean isHidden()
		{
			return flags.has(HIDDEN);
		}

		public void setIsHidden(boolean inHidden)
		{
			flags.set(HIDDEN, inHidden);
		}

		public boolean isFavourite()
		{
			return flags.has(FAVOURITE);
		}

		public void setIsFavourite(boolean inFavorite)
		{
			flags.set(FAVOURITE, inFavorite);
		}

		public ICatalogItem getCatalogInterface()
		{
			return new SeriesCatalogItem(this);
		}
	}

    /**
     * Null until load runs, so load must come before getAllSeries or getSeries. Each load replaces
     * it with a new list.
     */
    private List<SeriesData> mSeries;
    
    private SQLiteStatement insertSeriesStatement = null;

	public boolean initializeDB( int version )
	{
		String series = 
			"CREATE TABLE IF NOT EXISTS series (" +
				"    seriesid INTEGER PRIMARY KEY, " +
				"    publisherid INTEGER, " +
				"    name TEXT, " +
				"    path TEXT, " +
				"\t flags INTEGER, " +
				"\t FOREIGN KEY (publisherid) REFERENCES publisher (publisherid)" +
			")";
		
		boolean result = AppDatabase.instance().execNonDataSql(series, null);
		// The insert statement is prepared only when table creation succeeds, and insertSeries
		// uses it without a null check.
		if ( result )
			insertSeriesStatement = AppDatabase.instance().createStatement("INSERT INTO series ('seriesid', 'publisherid', 'name', 'path', 'flags') VALUES (?, ?, ?, ?, ?)");
		
    	return result;
	}
	
	public void load()
	{
		mSeries = new ArrayList<SeriesData>();
		// Columns 0 to 6 are id, publisher, name, path, the number of catalog rows for the series,
		// the number of those rows whose state has bit 1 set, and flags. Rows are sorted by name,
		// which puts getAllSeries in name order.
		String query = "SELECT seriesid, publisherid, name, path, " + 
						"(SELECT COUNT(1) FROM catalog WHERE catalog.seriesid = series.seriesid) AS count, " +
						"(SELECT COUNT(1) FROM catalog WHERE catalog.seriesid = series.seriesid AND catalog.state & 1 = 1) AS ondiskcount, flags FROM series ORDER BY name ASC";
		
		Cursor result = AppDatabase.instance().createCursor(query, null);
		if ( result != null && result.getCount() > 0 ) {
		    if (result.moveToFirst()) {
		        do {
		        	SeriesData series = new SeriesData();
		        	
		        	// These indices follow the SELECT column order, so a change to that order
		        	// means renumbering them.
		        	series.id = result.getInt(0);
		        	series.publisher = result.getInt(1);
		        	series.name = result.getString(2);
		        	series.path = result.getString(3);
		        	series.count = result.getInt(4);
		        	series.ondiskcount = result.getInt(5);
		        	series.flags = new FlagType(result.getInt(6));
		        	mSeries.add(series);
		        } while (result.moveToNext());
		    }
		}
		if ( result != null )
		    result.close();
	}

	public List<SeriesData> getAllSeries()
	{
		return mSeries;
	}
	
	/**
	 * Linear scan that returns null when no loaded series has this id.
	 */
	public SeriesData getSeries( int inId )
	{
		SeriesData outData = null;

		for ( SeriesData data : mSeries )
		{
			if ( data.id == inId )
			{
				outData = data;
				break;
			}
		}

		return outData;
	}

	public boolean insertSeries( SeriesData series )
	{
		insertSeriesStatement.clearBindings();
		insertSeriesStatement.bindLong(1, series.id);
		insertSeriesStatement.bindLong(2, series.publisher);
		insertSeriesStatement.bindString(3, series.name);
		insertSeriesStatement.bindString(4, series.path);
		insertSeriesStatement.bindLong(5, series.flags.toInt());
		
    	return (insertSeriesStatement.executeInsert() != -1);
	}

	/**
	 * Only path and flags are stored, matched on seriesid. A changed name or publisher stays in
	 * memory only.
	 */
	public boolean updateSeries( SeriesData series )
	{
		ContentValues values = new ContentValues();
		values.put("path", series.path);
		values.put("flags", series.flags.toInt());

		return (AppDatabase.instance().GetUnderlyingDatabase().update("series", values, "seriesid=" + series.id, null) != -1);
	}

	public SeriesData newSeries( int inId, String inName, Publishers.PublisherData inPublisher )
	{
		SeriesData outData = new SeriesData();

		outData.id = inId;
		outData.publisher = inPublisher.id;
		outData.name = inName;
		outData.path = CatalogFolderManager.getSeriesFolderPath(inName, inPublisher.path);
		outData.flags = new FlagType( 0 );

		// The insert result is ignored and the series is not added to mSeries, so getSeries cannot
		// find it until load runs again.
		insertSeries( outData );

		return outData;
	}

	@Override
	protected void finalize()
	{
		if (insertSeriesStatement != null)
			insertSeriesStatement.close();
	}
}
