/*
 * Mirrors the genre table in an in-memory list. initializeDB creates the table and prepares the
 * insert statement, and load rebuilds the list from every row. getGenres and getGenre read only
 * that list, and insertGenre writes only to the table, so a new genre shows up in lookups after
 * the next load.
 */
package dorladex.goldencat.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class Genres {
	// Private
	private SQLiteStatement insertGenreStatement = null;
	
	private List<GenreData> mGenres;
	
	public class GenreData {
		public int id;
		public String name;
	}

	// Public
	public boolean initializeDB(int version) {
		String genre = 
			"CREATE TABLE IF NOT EXISTS genre (" +
		    "    genreid INTEGER PRIMARY KEY, " +
		    "    name TEXT, " +
		    " 	 UNIQUE (name) ON CONFLICT FAIL)";

		boolean result = AppDatabase.instance().execNonDataSql(genre, null);
		if(result) {
			insertGenreStatement = AppDatabase.instance().createStatement(
				"INSERT INTO genre ('genreid', 'name') VALUES (?, ?)");
		}
		return result;
	}
	
	public void load() {
		mGenres = new ArrayList<GenreData>();
		
		String query = "SELECT genreid, name FROM genre";
		Cursor result = AppDatabase.instance().createCursor(query, null);			
		
		if(result != null && result.getCount() > 0) {
			if(result.moveToFirst()) {
				do
				{
					GenreData genre = new GenreData(); 
					genre.id = result.getInt(0);
					genre.name = result.getString(1);
					
					mGenres.add(genre);
					
				} while(result.moveToNext());
			}
		}
		if(result != null) {
			result.close();
		}

	}
	
	public List<GenreData> getGenres() {
		return mGenres;
	}

	/**
	 * Linear scan of the list that load built, so load must run first; returns null when no id
	 * matches.
	 */
	public GenreData getGenre(int inId) {
		GenreData outData = null;
		
		for(GenreData data : mGenres) {
			if(data.id == inId) {
				outData = data;
				break;
			}
		}
		
		return outData;
	}
	
	public boolean insertGenre(GenreData genre) {
		insertGenreStatement.clearBindings();
		
		insertGenreStatement.bindLong(1, genre.id);
		insertGenreStatement.bindString(2, genre.name);
		
		// executeInsert returns -1 on failure, so a duplicate genreid or name gives false.
		return (insertGenreStatement.executeInsert() != -1);
	}
	
	@Override
	protected void finalize() 
	{
	    if (insertGenreStatement != null)
	        insertGenreStatement.close();
	}
	
}
