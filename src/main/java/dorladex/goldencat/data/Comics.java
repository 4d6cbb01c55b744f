/*
 * Manages the catalog table of comics and an in-memory copy of it. initializeDB creates the table
 * and compiles the insert statement. load then reads every row in pages into a list and into a
 * SparseArray keyed by comic id, so getAllComics and getComic need load first. Inserts write the
 * full row, while the update methods write back only the columns that change during reading.
 * processComicThumbnail saves a cover thumbnail taken from a comic file to the path that
 * ThumbnailManager reads.
 */
package dorladex.goldencat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import dorladex.comicreader.formats.ComicFile;
import dorladex.comicreader.formats.ComicPage;
import dorladex.goldencat.catalog.CatalogFolderManager;

public final class Comics 
{
	/**
	 * Rows fetched by each query in findComics.
	 */
	static final int kMaxRowsPerQuery = 1000;
	
	private SQLiteStatement insertComicStatement = null;

	/**
	 * Filled by load(). insertRecord and newComic do not add to it, so a newly inserted comic
	 * shows up here only after load runs again.
	 */
	private List<ComicBookData>	mComics = null;
	/**
	 * Maps ids to the same objects held in mComics, so a change made through one is seen through
	 * the other.
	 */
	private SparseArray<ComicBookData> mComicLookup = null;
	
	public Comics()
	{
		
	}

	public boolean initializeDB(int inSchemaVersion)
	{
		boolean result = true;

		String catalog = 
				"CREATE TABLE IF NOT EXISTS catalog (" +
				"    comicid INTEGER PRIMARY KEY, " + 
				"    seriesid INTEGER, " + 
				"    publisherid INTEGER, " + 
				"    state INTEGER, " + 
				"    readtill INTEGER, " + 
				"    bookmark INTEGER, " + 
				"    pages INTEGER, " +
				"    size INTEGER, " +
				"    condition INTEGER, " + 
				"    name TEXT, " + 
				"    path TEXT, " +
				"\t downloadedon INTEGER, " + 
				"\t lastread INTEGER, " + 
				"\t FOREIGN KEY (seriesid) REFERENCES series (seriesid)," +
				"\t FOREIGN KEY (publisherid) REFERENCES publisher (publisherid))"
				;

		result = AppDatabase.instance().execNonDataSql(catalog, null);

		if(result)
		{
			insertComicStatement = AppDatabase.instance().createStatement("INSERT INTO catalog (" + 
					"'comicid', " + 
					"'seriesid', " +  
					"'publisherid', " +
					"'state', " +
					"'readtill', " +
					"'bookmark', " +
					"'pages', " +  
					"'size', " +  
					"'condition', " +  
					"'name', " +
					"'path', " +  
					"'downloadedon', " +
					"'lastread')" + 
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		}

		return result;
	}
	
	/**
	 * Replaces both collections; if an id occurs twice, the later row wins in the lookup.
	 */
	public void load()
	{
		mComics = findComics();
		mComicLookup = new SparseArray<ComicBookData>(mComics.size());
		
		for(ComicBookData data : mComics)
		{
			mComicLookup.put(data.id, data);
		}
	}
	
	public List<ComicBookData> getAllComics()
	{
		return mComics;
	}	

	/**
	 * Returns null for an id not loaded.
	 */
	public ComicBookData getComic(int inId)
	{
		return mComicLookup.get(inId);
	}
	
	/**
	 * Pages through the table with LIMIT offset,count and advances by the number of rows actually
	 * returned. For example, 2,300 rows are read as 1000, 1000 and 300, and then a query at offset
	 * 2300 returns nothing and ends the loop. A failed query also ends the loop, keeping whatever
	 * was read so far.
	 */
	public List<ComicBookData> findComics()
	{
		ArrayList<ComicBookData> comics = new ArrayList<ComicBookData>();
		// Preallocation only; the list still grows past 11,500 rows.
		comics.ensureCapacity(11500);

		int nIndex = 0;
		while(true)
		{
			String query = "SELECT comicid, seriesid, publisherid, state, readtill, bookmark, pages, condition, name, downloadedon, lastread, size, path FROM catalog" +
					" LIMIT " + nIndex + "," + kMaxRowsPerQuery;

			Cursor result = AppDatabase.instance().createCursor(query, null);
			if(result != null && result.getCount() != 0)
			{
				nIndex += result.getCount();
				if(result.moveToFirst())
				{
					do
					{
						ComicBookData info = new ComicBookData();	
						info.readFromCursor(result);
						comics.add(info);
					}while(result.moveToNext());

				}
				result.close();
			}
			else
			{
				if(result != null)
					result.close();
				break;
			}
		}

		return comics;
	}

	/**
	 * Binding indexes follow the column list of the prepared INSERT, and the state flags are
	 * stored as their int value. Returns false when executeInsert reports -1.
	 */
	public boolean insertRecord(ComicBookData info)
	{
		boolean success = true;

		insertComicStatement.clearBindings();

		insertComicStatement.bindLong(1, info.id);
		insertComicStatement.bindLong(2, info.seriesid);
		insertComicStatement.bindLong(3, info.publisherid);
		insertComicStatement.bindLong(4, info.state.toInt());
		insertComicStatement.bindLong(5, info.readtill);
		insertComicStatement.bindLong(6, info.bookmark);
		insertComicStatement.bindLong(7, info.pages);
		insertComicStatement.bindLong(8, info.size);
		insertComicStatement.bindLong(9, info.condition);
		insertComicStatement.bindString(10, info.name);
		insertComicStatement.bindString(11, info.path);
		insertComicStatement.bindLong(12, info.downloadedon);
		insertComicStatement.bindLong(13, info.lastread);

		success = !(insertComicStatement.executeInsert() == -1);

		return success;
	}
	
	/**
	 * Writes only state, progress and timestamps, leaving id, series, name, path and size
	 * untouched; true when at least one row matched the id.
	 */
	public boolean updateRecord(ComicBookData info)
	{
		boolean outResult = true;
		
		ContentValues values = new ContentValues();
		
		values.put("state", info.state.toInt());
		values.put("readtill", info.readtill);
		values.put("bookmark", info.bookmark);
		values.put("downloadedon", info.downloadedon);
		values.put("lastread", info.lastread);
		
		outResult = (AppDatabase.instance().GetUnderlyingDatabase().update("catalog", values, "comicid=" + info.id, null) > 0);
		
		return outResult;
	}

	/**
	 * Writes just the two autosave columns, so frequent saves while reading touch nothing else.
	 */
	public boolean updateAutosaveLocation(ComicBookData info)
	{
		boolean outResult = true;
		
		ContentValues values = new ContentValues();
		
		values.put("readtill", info.readtill);
		values.put("lastread", info.lastread);
		
		outResult = (AppDatabase.instance().GetUnderlyingDatabase().update("catalog", values, "comicid=" + info.id, null) > 0);
		
		return outResult;
	}
	
	public boolean updateBookmark(ComicBookData info)
	{
		boolean outResult = true;
		
		ContentValues values = new ContentValues();
		
		values.put("bookmark", info.bookmark);
		values.put("lastread", info.lastread);
		
		outResult = (AppDatabase.instance().GetUnderlyingDatabase().update("catalog", values, "comicid=" + info.id, null) > 0);
		
		return outResult;
	}
	
	public void removeFromCatalog(ComicBookData data)
	{
		deleteRecordById(data.id);
	}
	
	/**
	 * Builds and inserts a new comic under the given series, taking the publisher and series ids
	 * from it; a condition of -1 is stored as 0, and state starts with no flags set. The object is
	 * returned whether or not the insert succeeds.
	 */
	public ComicBookData newComic(int inComicId, Series.SeriesData inSeries, String inTitle, int inPages, int inSize, int inCondition)
	{
		ComicBookData outData = new ComicBookData();
		
		outData.id = inComicId;
		outData.name = inTitle;
		outData.publisherid = inSeries.publisher;
		outData.seriesid = inSeries.id;
		outData.size = inSize;
		outData.pages = inPages;
		outData.condition = (inCondition == -1 ? 0 : inCondition);
		outData.path = CatalogFolderManager.getComicPath(inComicId, inTitle, inSeries.path);
		outData.state = new FlagType(0);	
		outData.downloadedon = 0;
		outData.lastread = 0;
		
		insertRecord(outData);
		
		return outData;
	}
	
	private boolean deleteRecordById(int id)
	{
		String deleteStatement = "comicid=" + id;
		return AppDatabase.instance().GetUnderlyingDatabase().delete("catalog", deleteStatement, null) != -1;
	}
	
	/**
	 * Opens the comic at its absolute path, takes the cover page's thumbnail bytes and saves them
	 * to the cover path that ThumbnailManager.getComicCover loads. Returns false when the file is
	 * not valid, has no cover or thumbnail, or the save fails; exceptions are logged, and the file
	 * is closed in every case.
	 */
	public boolean processComicThumbnail(ComicBookData data)
	{
		boolean outAdded = false;
		
		ComicFile comic = null;
		try 
		{
			comic = new ComicFile(data.absolutePath());
			if(comic.isValid())
			{
				ComicPage cover = comic.getCoverImage();
				if(cover != null)
				{
					byte[] thumbnail = cover.getThumbnail();
					if(thumbnail != null)
					{
						String file = CatalogFolderManager.getCoverPath(data.id);
						if(CatalogFolderManager.saveToFile(file, thumbnail))
						{
							outAdded = true;
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.e("CatalogDB", "Error processing file: " + data.path, ex);
		}
		finally
		{
			if(comic != null)
				comic.close();
		}
		
		return outAdded;
	}
	
	/**
	 * Closes the prepared insert when the helper is garbage-collected.
	 */
	protected void finalize()
	{
		if(insertComicStatement != null)
		{
			insertComicStatement.close();
		}
	}

}
