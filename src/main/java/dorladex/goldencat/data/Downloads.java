/*
 * Keeps a list of download records mirrored from the SQLite table named download, reached through
 * the shared AppDatabase instance. initializeDB creates the table and prepares the insert
 * statement, and it must succeed before newDownload can run. load, or getAllDownloads which calls
 * it, must run before newDownload, removeDownload or getDownload use the list. newDownload and
 * removeDownload change both the list and the table, while updateDownload writes only to the
 * table. Each record's flags word is wrapped in a FlagType holding paused, completed and
 * high-priority bits.
 */
package dorladex.goldencat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class Downloads {
	// Private
	private SQLiteStatement insertDownloadStatement = null;
	
	/**
	 * Stays null until load runs, and each load swaps in a new list, so a list taken from an
	 * earlier getAllDownloads call no longer sees later newDownload or removeDownload changes.
	 */
	private List<DownloadData> mDownloads;
	
	/**
	 * Inner, non-static class, so each instance belongs to an enclosing Downloads; its fields
	 * mirror the table's columns.
	 */
	public final class DownloadData
	{
		public int id;
		public int refid;
		
		public int type;
		public int size;
		
		public FlagType flags;
		
		/**
		 * Each constant is a separate bit, so a record can carry several at once: flags 0x0A reads
		 * as completed and high priority, but not paused.
		 */
		public static final int kCompleted = 0x02;
		public static final int kPaused = 0x01;
		public static final int kHighPriority = 0x08;
		
		public boolean isCompleted() {
			return flags.has(kCompleted);
		}
		
		public boolean isPaused() {
			return flags.has(kPaused);
		}
		
		public boolean isHighPriority() {
			return flags.has(kHighPriority);
		}
	}
	
	
	// Public
	public boolean initializeDB(int version) {
		// With AUTOINCREMENT, SQLite never reuses the downloadid of a deleted row, so ids stay
		// unique across removals.
		String queue = 
			"CREATE TABLE IF NOT EXISTS download (" +
		    "    downloadid INTEGER PRIMARY KEY AUTOINCREMENT, " +
		    "    refid INTEGER, " +
		    "    type INTEGER, " + 
		    "    size INTEGER, " +
		    "    flags INTEGER" +
		    " )";

		boolean result = AppDatabase.instance().execNonDataSql(queue, null);
		if(result) {
			// The insert is prepared only after the table exists, because preparing it earlier
			// would fail.
			insertDownloadStatement = AppDatabase.instance().createStatement(
				"INSERT INTO download ('refid', 'type', 'size', 'flags') VALUES (?, ?, ?, ?)");
		}
		return result;
	}
	
	void load() {
		mDownloads = new ArrayList<DownloadData>();
		
		String query = "SELECT downloadid, refid, type, size, flags FROM download";
		Cursor result = AppDatabase.instance().createCursor(query, null);			
		
		// An empty or missing result leaves mDownloads as an empty list, not null.
		if(result != null && result.getCount() > 0) {
			if(result.moveToFirst()) {
				do
				{
					DownloadData download = new DownloadData();
				
					download.id = result.getInt(0);
					
					download.refid = result.getInt(1);
				
					download.type = result.getInt(2);
				
					download.size = result.getInt(3);
					
					download.flags = new FlagType(result.getInt(4));
				
					mDownloads.add(download);
				}while(result.moveToNext());
			}
		}
		if(result != null)
			result.close();
	}

	public List<DownloadData> getAllDownloads() {
		load();
		
		return mDownloads;
	}
		
	/**
	 * Returns the new downloadid, or -1 when the insert fails, cast down from the long that
	 * executeInsert returns.
	 */
	int insertDownload(int inRefId, int inType, int inSize, int inStartFlags) {
		insertDownloadStatement.clearBindings();
		
		insertDownloadStatement.bindLong(1, inRefId);
		insertDownloadStatement.bindLong(2, inType);
		insertDownloadStatement.bindLong(3, inSize);
		insertDownloadStatement.bindLong(4, inStartFlags);
		
		return (int) insertDownloadStatement.executeInsert();
	}
	
	/**
	 * The start mode becomes the flags word, so passing kPaused (0x01) yields a record whose
	 * isPaused() is true; on a failed insert it returns null and leaves the list unchanged.
	 */
	public DownloadData newDownload(int inRefId, int inType, int inSize, int inStartMode) {
		DownloadData outData = null;
		
		int id = insertDownload(inRefId, inType, inSize, inStartMode);
		if(id != -1) {
			outData = new DownloadData();
			
			outData.id = id;
			outData.refid = inRefId;
			outData.type = inType;
			outData.size = inSize;
			outData.flags = new FlagType(inStartMode);
			
			mDownloads.add(outData);
		}
		
		return outData;
	}
	
	/**
	 * DownloadData does not override equals, so the list removal matches the same object only; the
	 * result reports just whether a table row was deleted.
	 */
	public boolean removeDownload(DownloadData inDownload) {
		mDownloads.remove(inDownload);

		return (AppDatabase.instance().GetUnderlyingDatabase().delete("download", 
			"downloadid=" + inDownload.id, null) > 0);
	}

	/**
	 * Writes only flags and size, so refid and type keep their inserted values; returns true when
	 * a row with this id was changed.
	 */
	public boolean updateDownload(DownloadData download) {
		ContentValues values = new ContentValues();
		values.put("flags", download.flags.toInt());
		values.put("size", download.size);
		
		return (AppDatabase.instance().GetUnderlyingDatabase().update("download", values, "downloadid=" + download.id, null) > 0);
	}
	
	/**
	 * Linear scan of the cached list that returns the first record with this refid, or null; it
	 * reads only what load and newDownload have put in the list.
	 */
	public DownloadData getDownload(int inRefId) {
		for(DownloadData download : mDownloads) {
			if(download.refid == inRefId) {
				return download;
			}
		}
		return null;
	}
	
	public boolean isInQueue(int inRefId) {
		return getDownload(inRefId) != null;
	}
	
	@Override
	protected void finalize() 
	{
	    if (insertDownloadStatement != null)
	        insertDownloadStatement.close();
	}
	
}
