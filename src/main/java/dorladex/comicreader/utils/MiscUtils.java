/*
 * Static helpers that turn raw values into display text: index lookup in string arrays, word
 * capitalization, byte sizes, durations, dates and decimals, and status lines for a ComicBookData
 * built from its state flags, page fields and the AppDatabase download queue. Raw resources from
 * the app context are read into a string or copied to a file. The methods keep no shared state;
 * getFilesizeString formats through doubleToString and getDownloadStateString through
 * datetimeToString.
 */
package dorladex.comicreader.utils;

import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

public final class MiscUtils
{

//-------------------------------------------------------------------------
// Public Static Helper Functions
//-------------------------------------------------------------------------
	public static int findItemInArray(String[] inArray, String item)
	{
		// Stays -1 when nothing matches or the array is empty, otherwise holds the first matching
		// index; every element must be non-null because equals is called on it.
		int outStatus = -1;
		for(int nIndex=0; nIndex<inArray.length; nIndex++){
			if(inArray[nIndex].equals(item) == true) {
				outStatus = nIndex;
				break;
			}
		}
		
		return outStatus;
	}

	public static int findItemInArray(CharSequence[] inArray, String item)
	{
		int outStatus = -1;
		for(int nIndex=0; nIndex<inArray.length; nIndex++){
			// Equality is decided by the element's own equals, so only elements that accept a
			// String as equal will match.
			if(inArray[nIndex].equals(item) == true) {
				outStatus = nIndex;
				break;
			}
		}
		
		return outStatus;
	}
	
	public static String capitalize(String str) 
	{
		String outString = null;
		
        // Null and empty input are handed back unchanged.
        if( str == null || str.length() == 0 ) {
        	outString = str;
        } else {
            StringBuffer buffer;
            int          strLen;
            boolean      capitalizeNext;
            char         ch;
            
            strLen         = str.length();
            buffer         = new StringBuffer( strLen );
            // Starts true so the first non-space character is title-cased; only characters right
            // after whitespace change, so "hello wORLD" becomes "Hello WORLD".
            capitalizeNext = true;
            for( int i = 0; i < strLen; i++ ) {
                ch = str.charAt( i );
                
                if( Character.isWhitespace( ch ) ) {
                    buffer.append( ch );
                    capitalizeNext = true;
                } else if( capitalizeNext ) {
                    buffer.append( Character.toTitleCase( ch ) );
                    capitalizeNext = false;
                } else {
                    buffer.append( ch );
                }
            }
            outString = buffer.toString();
        }

        return outString;
	}
	
	public static String getFilesizeString(long inSizeInBytes)
	{
		double size = (double)inSizeInBytes;
		String suffix = "B";
		
		// Each step divides only when the value is strictly above 1024, so 1536 becomes "1.50KB",
		// exactly 1024 stays "1024.00B", and GB is the largest unit.
		if(size>1024) { suffix = "KB"; size/=1024.0; }
		if(size>1024) { suffix = "MB"; size/=1024.0; }
		if(size>1024) { suffix = "GB"; size/=1024.0; }
		
		String countstr = String.format("%s%s",doubleToString(size),suffix);
		
		return countstr;
	}
	
	public static String getDurationString(int inSeconds)
	{
		double size = (double)inSeconds;
		String suffix = " Sec";
		
		// Math.ceil rounds up at each step: 61 gives "2 Min", 3601 gives 61 minutes and then "2
		// Hr", while 60 stays "60 Sec".
		if(size>60) { suffix = " Min"; size=Math.ceil(size/60.0); }
		if(size>60) { suffix = " Hr";  size=Math.ceil(size/60.0); }
		
		String countstr = String.format("%s%s",String.valueOf((int)size),suffix);
		
		return countstr;
	}
	
	public static String datetimeToString(long inDateTime)
	{
		String outString = null;
		
		Date dt=new Date(inDateTime);
		// getInstance uses the default locale with short styles for both date and time.
		outString = DateFormat.getInstance().format(dt);
		
		return outString;
	}

	public static String doubleToString(double inValue) 
	{
		String outString;
		
		// Exactly zero prints as "0" with no decimals; any other value gets two decimal places.
		if(inValue==0.0) { 
			
			outString = "0"; 
			
		} else {
		
			DecimalFormat decim = new DecimalFormat("0.00");
			outString = decim.format(inValue);
			
		}
			
		return (outString);
	}	
	
//-------------------------------------------------------------------------
// Helper functions for ComicBookData
//-------------------------------------------------------------------------
	public static String getDownloadStateString(ComicBookData comic) 
	{
		String downloadStatus = "Not Downloaded";
		
		// Downloaded is checked before Deleted, and the download queue is asked only when neither
		// holds; a comic in none of these keeps "Not Downloaded".
		if(comic.isDownloaded()) {			
			
			downloadStatus = "Downloaded ";
			if( DateUtils.isToday(comic.downloadedon) ) { downloadStatus += "Today"; }
			else { downloadStatus += "on " + MiscUtils.datetimeToString(comic.downloadedon); }
			
		} else if (comic.state.has(ComicBookData.DELETED) == true ) {
			
			downloadStatus = "Deleted";
			
		} else {
			
			if(AppDatabase.instance().getDownloadsQueue().isInQueue(comic.id) == true) { downloadStatus = "In download Queue"; }
			
		}
		
		return downloadStatus;
	}

	public static String getReadingStateString(ComicBookData comic, boolean includePageCount)
	{
		String readingStatus = "";
		
		if( includePageCount ) { readingStatus += comic.pages + " pages, "; }
		
		// isRead is tested before isIncomplete, so a completed comic never shows page positions.
		if     ( comic.isRead() == true       ) { readingStatus += "Completed."; }
		else if( comic.isIncomplete() == true ) { 
			
			String text = "";
			// readtill is shown plus one, while bookmark is printed unchanged. kInvalidPageNumber
			// in either means it is left out.
			if(comic.readtill != ComicBookData.kInvalidPageNumber) { text = "Read till pg." + (comic.readtill + 1); }
			// With readtill 4 and bookmark 7 this builds "Read till pg.5, Bookmarked at pg.7."; if
			// both are invalid the result is just ".".
			if(comic.bookmark != ComicBookData.kInvalidPageNumber) { 
				if(text.length() > 0) { text += ", "; }
				text += "Bookmarked at pg." + comic.bookmark;
			}
			
			readingStatus += text + ".";
			
		} else { readingStatus += "Unread."; }

		return readingStatus;
	}
	
	public static String getListStateString(ComicBookData comic)
	{
		// Stays null when neither flag is set, so callers get null rather than an empty string.
		String listState = null;
		if( comic.state.has(ComicBookData.INREADINGLIST) == true ||
			comic.state.has(ComicBookData.FAVOURITE) == true
		  ) {
			
			if( comic.state.has(ComicBookData.INREADINGLIST) == true ) { listState = "In: Reading List"; }
			if( comic.state.has(ComicBookData.FAVOURITE) == true    ) { 
				
				// Both flags together give "In: Reading List, Favorites".
				if(listState==null) { listState = "In: Favorites"; }
				else { listState += ", Favorites"; }
				
			}
		}
		
		return listState;
	}
	
//-------------------------------------------------------------------------
// Safe Read Text Resource
//-------------------------------------------------------------------------
	public static String readTextFromResource(int resourceID)
	{
		String outString = "";
		
		InputStream         raw;
		int                 count;  
		ByteArrayOutputStream stream;

		raw = ComicReaderApp.getContext().getResources().openRawResource(resourceID);

		stream = new ByteArrayOutputStream();
		// Copies in 1 KB chunks; the result is assigned only after the loop, so an IOException
		// leaves the empty string.
		byte[] buffer = new byte[1024];  
		try {
			while( ( count = raw.read(buffer)) > 0 ) {
				stream.write( buffer,0,count );
			}
			
			// Bytes are decoded with the platform default charset.
			outString = stream.toString();
			
			raw.close();
			stream.close();
		} catch( IOException e ) {
			e.printStackTrace();
		}
		
		return outString;
	}
	
	public static boolean saveResourceToFile(int resourceID, File outFile)
	{
		boolean outStatus = false;
		
		InputStream raw;
		FileOutputStream stream;
		int count;
		
		raw = ComicReaderApp.getContext().getResources().openRawResource(resourceID);
		stream = null;
		
		try {
			
			// Stays null if the file cannot be opened and is still passed to safeCloseStream in
			// finally.
			stream = new FileOutputStream(outFile);
			byte[] buffer = new byte[10240];
			while( ( count = raw.read(buffer)) > 0 ) {
				stream.write( buffer, 0, count );
			}
			
			// Set only after the whole copy; any exception returns false, and the file may then be
			// partly written.
			outStatus = true;
			
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			
			StreamUtils.safeCloseStream(raw);
			StreamUtils.safeCloseStream(stream);
			
		}		
		
		return outStatus;
	}

}
