/*
 * Caches publisher rows in a list sorted by name, with per-publisher counts drawn from the catalog
 * table. initializeDB creates the table and prepares the insert statement, and load rebuilds the
 * list. getAllPublishers and getPublisher read only that list, while insertPublisher,
 * updatePublisher and newPublisher write only to the table, so their effect shows in the list
 * after the next load. Each record's hidden and favourite bits live in a FlagType, and
 * getCatalogInterface wraps the record in a PublisherCatalogItem.
 */
package dorladex.goldencat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.ui.cataloggrid.ICatalogItem;
import dorladex.goldencat.ui.cataloggrid.PublisherCatalogItem;

public final class Publishers {
	// Private
	private SQLiteStatement insertPublisherStatement = null;
	
	private List<PublisherData> mPublishers;
	
	public final class PublisherData {
		/**
		 * Separate bits, so both can be set at once: flags 0x11 reads as hidden and favourite.
		 */
		public final static int HIDDEN 		= 0x01;
		public final static int FAVOURITE 	= 0x10; 
		
		public int id;
		public String name;
		public String path;
		public int comiccount;
		public int ondiskcount;
		
		public FlagType flags;
		
		public boolean isHidden()
		{
			return flags.has(PublisherData.HIDDEN);
		}
		
		/**
		 * Changes only the record in memory; updatePublisher must be called to store the new
		 * flags.
		 */
		public void setIsHidden(boolean inHidden) {
			flags.set(PublisherData.HIDDEN, inHidden);
		}

		public boolean isFavourite() {
			return flags.has(PublisherData.FAVOURITE);
		}
		
		public void setIsFavourite(boolean inFavorite) {
			flags.set(PublisherData.FAVOURITE, inFavorite);
		}

		public ICatalogItem getCatalogInterface() {
			return new PublisherCatalogItem(this);
		}
	}

	// Public
	public boolean initializeDB(int version) {
		String publisher = 
			"CREATE TABLE IF NOT EXISTS publisher (" +
		    "    publisherid INTEGER PRIMARY KEY, " +
		    "    name TEXT, " +
		    "    path TEXT, " + 
		    "    flags INTEGER, " + 
		    " 	 UNIQUE (name) ON CONFLICT FAIL)";

		boolean result = AppDatabase.instance().execNonDataSql(publisher, null);
		if(result) {
			insertPublisherStatement = AppDatabase.instance().createStatement(
				"INSERT INTO publisher ('publisherid', 'name', 'path', 'flags') VALUES (?, ?, ?, ?)");
		}
		return result;
	}

	public void load() {
		mPublishers = new ArrayList<PublisherData>();
		
		// Reads from a catalog table with publisherid and state columns. comiccount counts that
		// publisher's catalog rows, and ondiskcount counts those whose state has bit 1 set: states
		// 1, 3 and 2 give comiccount 3 and ondiskcount 2.
		String query = 
			"SELECT publisherid, name, path, " +
			"(SELECT COUNT(1) FROM catalog WHERE catalog.publisherid = publisher.publisherid) AS comiccount, " +
			"(SELECT COUNT(1) FROM catalog WHERE catalog.publisherid = publisher.publisherid AND catalog.state & 1 = 1) AS ondiskcount, " + 
			"flags " +
			"FROM publisher ORDER BY name ASC";
		
		Cursor result = AppDatabase.instance().createCursor(query, null);			
		
		if(result != null && result.getCount() > 0) {
			if(result.moveToFirst()) {
				do
				{
					PublisherData publisher = new PublisherData();
					publisher.id = result.getInt(0);
					publisher.name = result.getString(1);
					publisher.path = result.getString(2);
					publisher.comiccount = result.getInt(3);
					publisher.ondiskcount = result.getInt(4);
					publisher.flags = new FlagType(result.getInt(5));
					
					mPublishers.add(publisher);
					
				} while(result.moveToNext());
			}
		}
		if(result != null)
			result.close();
	}
	
	public List<PublisherData> getAllPublishers() {
		return mPublishers;
	}
	
	/**
	 * Linear scan of the list that load built; returns null when no id matches.
	 */
	public PublisherData getPublisher(int inId) {
		PublisherData outData = null;
		for(PublisherData data : mPublishers) {
			if(data.id == inId) {
				outData = data;
				break;
			}
		}
		return outData;
	}
		
	/**
	 * The statement is non-null only after initializeDB succeeds; a duplicate id or name makes
	 * executeInsert return -1, so the method returns false.
	 */
	public boolean insertPublisher(PublisherData publisher) {
		insertPublisherStatement.clearBindings();
		
		insertPublisherStatement.bindLong(1, publisher.id);
		insertPublisherStatement.bindString(2, publisher.name);
		insertPublisherStatement.bindString(3, publisher.path);
		insertPublisherStatement.bindLong(4, publisher.flags.toInt());
		
		return insertPublisherStatement.executeInsert() != -1;
	}
	
	/**
	 * Writes only path and flags; the name, the id and the counts computed by load are not stored
	 * here.
	 */
	public boolean updatePublisher(PublisherData publisher) {
		ContentValues values = new ContentValues();
		values.put("path", publisher.path);
		values.put("flags", publisher.flags.toInt());

		return (AppDatabase.instance().GetUnderlyingDatabase().update("publisher", values, "publisherid=" + publisher.id, null) != -1);
	}
	
	/**
	 * Builds the folder path from the name and starts with no flags set (neither hidden nor
	 * favourite). The insert's result is not checked, and the record is not added to mPublishers,
	 * so it appears in the list only after the next load.
	 */
	public PublisherData newPublisher(int inId, String inName) {
		PublisherData outData = new PublisherData();
		
		outData.id = inId;
		outData.name = inName;
		outData.path = CatalogFolderManager.getPublisherFolderPath(inName);
		outData.flags = new FlagType(0);
		
		insertPublisher(outData);
				
		return outData;
	}
	
	@Override
	protected void finalize() 
	{
	    if (insertPublisherStatement != null)
	        insertPublisherStatement.close();
	}
	
}
