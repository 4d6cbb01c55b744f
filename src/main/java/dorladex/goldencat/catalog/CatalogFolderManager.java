/*
 * Builds and creates the app's folder layout on external storage and produces paths for covers,
 * thumbnails, comics, catalogs and temp files. prepareFolders must run first, because it fills the
 * absolute folder fields that every path getter concatenates onto. Comics and catalogs sit under
 * the shared storage root. Thumbnails and temp files go under the app's external files folder when
 * there is one, and otherwise under the same root. Names taken from catalog data have reserved
 * filename characters replaced with spaces before they become path segments.
 */
package dorladex.goldencat.catalog;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import dorladex.comicreader.utils.StreamUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.ComicReaderApp;

public final class CatalogFolderManager {
	
	/**
	 * These are relative suffixes, joined to a base path in makeAbsolutePaths.
	 */
	final static String kGoldenCatRootFolder 					= "/dorladex/goldencat";
	final static String kGoldenCatComicCoversFolder 			= "/thumbnails/covers";
	final static String kGoldenCatSeriesThumbnailsFolder 		= "/thumbnails/series";
	final static String kGoldenCatPublisherThumbnailsFolder 	= "/thumbnails/publisher";
	final static String kGoldenCatComicsFolder 					= "/comics";
	final static String kGoldenCatCatalogFileFolder 			= "/catalog";
	final static String kGoldenCatTempFolder 					= "/temp";
	
	final static String kThumbnailFileExtn						= ".thm";
	final static String kCatalogExtension						= ".cat";
	final static String kComicFormatExtension					= ".cbz";

	final static String kInfoFileName							= "info" + CatalogFolderManager.kCatalogExtension;
	
	/**
	 * These stay null until makeAbsolutePaths succeeds.
	 */
	private static String GoldenCatRootFolder;
	private static String GoldenCatComicCoversFolder;
	private static String GoldenCatSeriesThumbnailsFolder;
	private static String GoldenCatPublisherThumbnailsFolder;
	private static String GoldenCatComicsFolder;
	private static String GoldenCatCatalogFileFolder;
	private static String GoldenCatTempFolder;

	/**
	 * Each of these characters is replaced by a space in fixFileName.
	 */
	static final char [] kReservedChars = new char [] { '|','\\','?','*','<','"',':','>','/' };

	/**
	 * Once a step fails, the later folder creations are skipped and the result stays false.
	 */
	public static boolean prepareFolders() {
	
		boolean outSuccess = true;

		outSuccess = makeAbsolutePaths(); 

		if (!outSuccess || !createFolderIfNotExists(GoldenCatRootFolder))
			outSuccess = false;
		
		if (!outSuccess || !createFolderIfNotExists(GoldenCatComicCoversFolder))
			outSuccess = false;
		
		if (!outSuccess || !createFolderIfNotExists(GoldenCatSeriesThumbnailsFolder))
			outSuccess = false;
		
		if (!outSuccess || !createFolderIfNotExists(GoldenCatPublisherThumbnailsFolder))
			outSuccess = false;
		
		if (!outSuccess || !createFolderIfNotExists(GoldenCatComicsFolder))
			outSuccess = false;
		
		if (!outSuccess || !createFolderIfNotExists(GoldenCatCatalogFileFolder))
			outSuccess = false;
		
		if (!outSuccess || !createFolderIfNotExists(GoldenCatTempFolder))
			outSuccess = false;
		
		return outSuccess;
	}
	
	public static String getRootPath() {
		return GoldenCatRootFolder;
	}
	
	public static String getCoversRoot() {
		return GoldenCatComicCoversFolder;
	}
	
	public static String getComicsRoot() {
		return GoldenCatComicsFolder;
	}
	
	public static String getCoverPath(int inComicId) {

		// For example, comic 42 gives covers folder + "/42.thm".
		return GoldenCatComicCoversFolder + File.separatorChar + inComicId + kThumbnailFileExtn;
	}
	
	public static String getSeriesThumbnailPath(int inSeriesId) {
		return GoldenCatSeriesThumbnailsFolder + File.separatorChar + inSeriesId + kThumbnailFileExtn;
	}
	
	public static String getPublisherThumbnailPath(int inPublisherId) {
		return GoldenCatPublisherThumbnailsFolder + File.separatorChar + inPublisherId + kThumbnailFileExtn;
	}
	
	public static String getPublisherFolderPath(String inPublisherName) {
		
		// The result is relative and begins with a separator, so "A/B" becomes "/A B".
		return "" + File.separatorChar + fixFileName(inPublisherName);
	}
	
	public static String getSeriesFolderPath(String inSeriesName, String inPublisherFolder) {

		return inPublisherFolder + File.separatorChar + fixFileName(inSeriesName);
	}

	public static String getComicPath(int inComicId, String inComicName, String inSeriesFolder) {

		// For example, id 7, "Issue: 1" and "/Pub/Ser" give "/Pub/Ser/7 Issue  1.cbz", with the
		// colon turned into a space.
		return inSeriesFolder + File.separatorChar + String.valueOf(inComicId) + ' '
				+ fixFileName(inComicName) + kComicFormatExtension;
	}

	public static File getComicTempFile(int inComicId) {

		return new File(GoldenCatTempFolder + File.separatorChar + inComicId + "_tmp");
	}

	public static File getCatalogTempFile(int inCatalogType) {

		// For example, type 3 gives temp folder + "/catalog_3_tmp".
		return new File(GoldenCatTempFolder + File.separatorChar + "catalog_" + inCatalogType + "_tmp");
	}
	
	public static String getCatalogFilePath(int inCatalogType) {
		
		return GoldenCatCatalogFileFolder + File.separatorChar + "catalog_" + inCatalogType + kCatalogExtension;
	}
	
	public static String getCacheDir() {
		
		// If the external cache is missing or absent, the internal cache dir is used instead.
		File cacheDir = ComicReaderApp.instance().getExternalCacheDir();
		if (cacheDir == null || !cacheDir.exists())
			cacheDir = ComicReaderApp.instance().getCacheDir();

		return cacheDir.getAbsolutePath();
	}
	
	public static String getInfoArchivePath() {
		
		File cacheDir = ComicReaderApp.instance().getExternalCacheDir();
		if (cacheDir == null || !cacheDir.exists())
			cacheDir = ComicReaderApp.instance().getCacheDir();
		
		// The info.cat file goes in the same cache dir that getCacheDir chooses.
		return cacheDir.getAbsolutePath() + File.separatorChar + kInfoFileName;
	}
	
	static boolean makeAbsolutePaths() {

		boolean outSuccess = false;
		
		File storageDir = Environment.getExternalStorageDirectory();
		
		if (storageDir != null) {
					
			// Comics and catalogs stay on the shared storage root.
			final String storageRoot = storageDir.getAbsolutePath();

			GoldenCatRootFolder = storageRoot + kGoldenCatRootFolder;
			GoldenCatComicsFolder = GoldenCatRootFolder + kGoldenCatComicsFolder;
			GoldenCatCatalogFileFolder = GoldenCatRootFolder + kGoldenCatCatalogFileFolder;

			// thumbnails and temp files go to the app's own external folder when available
			File appDirectory = ComicReaderApp.getContext().getExternalFilesDir(null);
			// Without an app external dir, thumbnails and temp files fall back to the root folder.
			final String coverPathBase = appDirectory != null? appDirectory.getAbsolutePath(): GoldenCatRootFolder;
			
			GoldenCatComicCoversFolder = coverPathBase + kGoldenCatComicCoversFolder;
			GoldenCatSeriesThumbnailsFolder = coverPathBase + kGoldenCatSeriesThumbnailsFolder;
			GoldenCatPublisherThumbnailsFolder = coverPathBase + kGoldenCatPublisherThumbnailsFolder;
			GoldenCatTempFolder = coverPathBase + kGoldenCatTempFolder;
			
			outSuccess = true;
		}
		else {

			WidgetUtils.shortToast(ComicReaderApp.getContext(), "External Storage not found!");
		}
		
		return outSuccess;
	}
	
	/**
	 * The result is true if the path already exists or if mkdirs creates it along with any missing
	 * parents.
	 */
	static boolean createFolderIfNotExists(String inPath) {
		
		boolean outSuccess = false;
		
		File folder = new File(inPath);
		if (folder.exists()) {
			
			outSuccess = true;
		} else {
			
    		if (folder.mkdirs())
    			outSuccess = true;
		}
		
		return outSuccess;
	}
	
	/**
	 * Each reserved char is swapped for a space, so the length is unchanged.
	 */
	static String fixFileName(String inName) {
		
		for (char letter : kReservedChars) {
			
			inName = inName.replace(letter, ' ');
		}
		
		return inName;
	}
	
	/**
	 * This creates or truncates the file at inPath. On any exception it closes the stream, logs
	 * the path and returns false.
	 */
	public static boolean saveToFile(String inPath, byte[] inData) { 
		
		boolean outStatus = false;
		FileOutputStream fos = null;
		
		try { 
			
		    fos = new FileOutputStream(inPath); 
		    fos.write(inData); 
		    fos.close(); 
		    outStatus = true;

		} catch (Exception e) { 
			
		    StreamUtils.safeCloseStream(fos);
		    Log.e("saveToFile", "failed writing to: " + inPath, e);
		} 
		
		return outStatus;
	}
	
}
