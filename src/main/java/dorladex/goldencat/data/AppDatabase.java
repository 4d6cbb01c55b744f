/*
 * Owns the app's single SQLite database and the table helpers stored in it, and exposes them
 * through an eagerly built singleton. The database is opened from the application context during
 * class initialization, so that context must exist before the class is first touched. initialize()
 * must run before any helper is used: each helper creates its table and prepares statements, the
 * schema version is stamped, and then preferences, publishers, series and the catalog are loaded
 * into memory. Query helpers catch SQL errors and report them as null or false instead of
 * throwing.
 */
package dorladex.goldencat.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import dorladex.goldencat.ComicReaderApp;

public final class AppDatabase 
{
	public  static final String kDBName = "GoldenCatDB";
	private static final int kSchemaVersion = 1;
	
	private static AppDatabase _instance = new AppDatabase();
	
	private Comics				catalogDB = new Comics();
	private Preferences			prefsDB = new Preferences();	
	private Bookmarks			bookmarksDB = new Bookmarks();
	private Publishers			publishersDB = new Publishers();
	private Series				seriesDB = new Series();
	private Genres				genresDB = new Genres();
	private Downloads			downloadsDB = new Downloads(); 
	
	private SQLiteDatabase		appDatabase = ComicReaderApp.getContext().openOrCreateDatabase(kDBName, Context.MODE_PRIVATE, null);
	
	/**
	 * Probes a table by selecting at most one row, and any exception, such as a missing table,
	 * yields false. The name is joined into the SQL text, so it must be a plain table identifier.
	 */
	public boolean checkTableExists(String inTableName)
	{
		boolean outTableExist = false;
		
		String query = "SELECT 1 FROM " + inTableName + " LIMIT 1";
		
		try
		{
			Cursor tableCursor = appDatabase.rawQuery(query, new String[0]);

			if (tableCursor != null)
			{
				tableCursor.close();
			}
			
			outTableExist = true;
		}
		catch (Exception e)
		{
			
		}
		
		
		return outTableExist;
	}
	
	public void initialize()
	{
		 initializeDB();
		 prefetchDB();
	}
	
    public static AppDatabase instance()
    {
        return _instance;
    }
	
	public boolean isReady()
	{
		return appDatabase != null;
	}
	
	public void setLockState(boolean inLockState)
	{
		appDatabase.setLockingEnabled(inLockState);
	}
	
	public void startTrasaction()
	{
		appDatabase.beginTransaction();
	}
	
	/**
	 * Commits only when inSuccess is true; otherwise endTransaction rolls the work back. Each call
	 * must pair with an earlier startTrasaction.
	 */
	public void endTrasaction(boolean inSuccess)
	{
		if(inSuccess)
			appDatabase.setTransactionSuccessful();
		
		appDatabase.endTransaction();
	}
	
	/**
	 * Ends the innermost open transaction without marking it successful, so its changes roll back.
	 */
	public void clearTransactions()
	{
		if(appDatabase.inTransaction())
		{
			appDatabase.endTransaction();
		}
	}
	
	/**
	 * Returns null instead of throwing when the SQL does not compile, so table helpers can end up
	 * holding a null statement.
	 */
	public SQLiteStatement createStatement(String inSql)
	{
		SQLiteStatement outStatement = null;
		try
		{
			outStatement = appDatabase.compileStatement(inSql);			
		}
		catch(Exception ex)
		{
			
		}
		return outStatement;
	}
	
	public android.database.Cursor createCursor(String inQuery, String[] inArgs)
	{
		android.database.Cursor outCursor = null;
		try
		{
			outCursor = appDatabase.rawQuery(inQuery, inArgs);
		}
		catch(Exception ex)
		{
			
		}
		
		return outCursor;
	}
	
	/**
	 * Passes bind arguments only when some are given, and returns false on any SQL error.
	 */
	public boolean execNonDataSql(String inQuery, String[] inArgs)
	{
		boolean outResult = true;
		try
		{
			if(inArgs != null && inArgs.length != 0)
				appDatabase.execSQL(inQuery, inArgs);
			else
				appDatabase.execSQL(inQuery);
		}
		catch (Exception ex)
		{
			outResult = false;
		}
		
		return outResult;
	}
	
	/**
	 * Each helper receives the stored version before it is updated, so a new database still
	 * reports version 0 to them. The method returns true whatever the helpers report.
	 */
	private boolean initializeDB()
	{
		int schemaVersion = appDatabase.getVersion();
		
		catalogDB.initializeDB(schemaVersion);
		prefsDB.initializeDB(schemaVersion);
		bookmarksDB.initializeDB(schemaVersion);
		publishersDB.initializeDB(schemaVersion);
		seriesDB.initializeDB(schemaVersion);
		genresDB.initializeDB(schemaVersion);
		downloadsDB.initializeDB(schemaVersion);
		
		if(schemaVersion != kSchemaVersion)
			appDatabase.setVersion(kSchemaVersion);

		return true;
	}
	
	/**
	 * Bookmarks, genres and downloads are not preloaded; they are read on demand.
	 */
	private void prefetchDB()
	{
		prefsDB.load();
		publishersDB.load();
		seriesDB.load();		
		catalogDB.load();
	}
	
	public Preferences getAppPreferences()
	{
		return prefsDB;
	}
	
	public SQLiteDatabase GetUnderlyingDatabase()
	{
		return appDatabase;
	}
	
	public Comics getCatalog()
	{
		return catalogDB;
	}
	
	public Publishers getPublishers()
	{
		return publishersDB;
	}
	
	public Series getSeries()
	{
		return seriesDB;
	}
	
	public Genres getGenres()
	{
		return genresDB;
	}
	
	public Bookmarks getBookmarks()
	{
		return bookmarksDB;
	}
	
	public Downloads getDownloadsQueue()
	{
		return downloadsDB;
	}
	
	public static int getAppSchemaVersion()
	{
		return kSchemaVersion;
	}
}
