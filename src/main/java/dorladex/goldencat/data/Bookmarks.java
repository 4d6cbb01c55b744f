/*
 * Stores per-comic bookmarks in a table whose rows are deleted in cascade with their catalog
 * comic. initializeDB creates the table and compiles one reusable insert statement, which
 * setBookmark rebinds on every call, so initializeDB must run first. Reads come back as lists of
 * BookmarkData built from a cursor.
 */
package dorladex.goldencat.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class Bookmarks 
{
	  private SQLiteStatement insertStatement = null;
	  
	  public boolean initializeDB(int inSchemaVersion)
	  {
		  boolean result = true;
		  
		  String       createDB = 
		  "CREATE TABLE IF NOT EXISTS bookmarks (" +
				  "    bookmarkId INTEGER PRIMARY KEY AUTOINCREMENT, " +
				  "    comicId INTEGER, " +
				  "    location INTEGER, " +
				  "\t comment TEXT, " +
				  "\t FOREIGN KEY(comicId) REFERENCES catalog(comicId) ON DELETE CASCADE)"
		  ;
		  
		  result = AppDatabase.instance().execNonDataSql(createDB, null);
		  
		  if(result)
		  {
		  	insertStatement = AppDatabase.instance().createStatement("INSERT INTO bookmarks" +
		                                                      " ('comicId', 'location', 'comment')" +
		                                                      " VALUES (?, ?, ?)");
		  }
		  
		  return result;
	  }
	  
	  /**
	   * Returns true when SQLite assigns a row id, since executeInsert gives -1 on failure. Each
	   * call adds a new row, so the same comic and location can be stored more than once.
	   */
	  public boolean setBookmark(int comic, int location, String comment)
	  {
		  insertStatement.clearBindings();
		  insertStatement.bindLong(1, comic);
		  insertStatement.bindLong(2, location);
		  insertStatement.bindString(3, comment);
		  return (insertStatement.executeInsert() != -1);
	  }
	  
	  /**
	   * True only when a row with that id was deleted.
	   */
	  public boolean removeBookmark(int id)
	  {
		  return (AppDatabase.instance().GetUnderlyingDatabase().delete("bookmarks", "bookmarkId = " + id, null) != 0);
	  }
	  
	  /**
	   * Returns an empty list, never null, when the comic has no bookmarks or the query fails. The
	   * order of the SELECT columns must match the getInt and getString indexes below.
	   */
	  public List<BookmarkData> getBookmarksFor(int comic)
	  {
		  ArrayList<BookmarkData> outBookmarks = new ArrayList<BookmarkData>();
		  
		  Cursor result = AppDatabase.instance().createCursor("SELECT bookmarkId, comicId, location, comment FROM bookmarks WHERE comicId = " + comic, null);
		  		  
		  if(result != null)
		  {
			  if(result.moveToFirst())
			  {
				  do
				  {
					  BookmarkData bmk = new BookmarkData();
					  bmk.id 		= result.getInt(0);
					  bmk.comicId	= result.getInt(1);
					  bmk.location  = result.getInt(2);
					  bmk.comment   = result.getString(3);
					  outBookmarks.add(bmk);
				  }while(result.moveToNext());
			  }
			  
			  result.close();
		  }
		  
		  return outBookmarks;
	  }
	  
	  /**
	   * Closes the prepared insert when the helper is garbage-collected.
	   */
	  protected void finalize()
	  {
	  	  if(insertStatement != null)
	  	  {
	  		  insertStatement.close();
	  	  }
	  }
}
