package dorladex.comicreader.formats;

import android.util.Log;

import java.io.File;

import dorladex.comicreader.utils.MiscUtils;
import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.data.AppDatabase;

/**
 * Represents a comic file. Supports all methods for opening and managing 
 * current state of the comic file.
 *
 */
public final class ComicFile {
	//handler of the opened comic file
	private IComicFile comicFile = null;
	//path to the file represented
	private String path = null;
	//actual extension of the comic file
	private String realExtn = null;
	
	PageWindow pages = new PageWindow();

	/**
	 * Constructor 
	 * @param filepath absolute path to a comic file
	 */
	public ComicFile(String filepath) {
		path = filepath;
		File file = new File(filepath);
		if (file.exists() && file.length() > 0) {
			comicFile = createFileHandler(file);
		}
	}
	
	
	
	//creates decoder handler and open it.
	private IComicFile createFileHandler(File inFile) {
		return tryOpenWithHandler(new CbzFile(), inFile);
	}
	
	//tries to open comic file with given handler and returns handler if successfull
	//if not returns null
	private IComicFile tryOpenWithHandler(IComicFile inHandler, File inFile) {
		try {
			if (!inHandler.open(inFile)) {
				inHandler.close();
				inHandler = null;
			}
		} catch (Exception ex) {
			inHandler = null;
			Log.e("ComicFile", ex.getMessage());
		}
		return inHandler;
	}
	
	
	/**
	 * closes the comic and free all resouces
	 */
	public void close() {
		if (comicFile != null) {
			comicFile.close();
			comicFile = null;
			pages.close();
		}
	}	
		
	/**
	 * check if file is a valid comic archive
	 * @return true is file is valid otherwise false. 
	 */
	public boolean isValid() {
		return (comicFile != null);
	}

	
	/**
	 * get native path to the comic archive file
	 * @return The native path
	 */
	public String getNativePath() {
		return path;
	}
	
	/**
	 * Checks if comic archive has a wrong file extension
	 * @return true if comci file has wrong extension otherwise false
	 */
	public boolean hasWrongExtn() {
		return (realExtn != null);
	}
	
	/**
	 * if comic archive has wrong file extension gets the real extension
	 * @return the real file extension or null
	 */
	public String getCorrectExtn() {
		return realExtn;
	}
	
	/**
	 * get a page of comic archive
	 * @param pageNum The index of page to retrieve, must be in range
	 * @return instance of ComicPage
	 */
	public ComicPage getPage(int pageNum) {
		ComicPage outPage = null;
		if (pageNum >= 0 && pageNum < comicFile.getPageCount()) {
			try {
				IComicPage page = comicFile.getPage(pageNum);
				if (page != null) {
					outPage = new ComicPage(page);
				}
			} catch(Exception ex) {
				outPage = null;
				Log.e("ComicFile", ex.getMessage());
			}
		}
		return outPage;
	}
	
	/**
	 * prepare the cached pages after setting current page position
	 */
	public void prepareCache() {
		pages.prepareCache();
	}
	
	/**
	 * get the n umber or pages in the comic archive
	 * @return The page count
	 */
	public int getPageCount() {
		return comicFile.getPageCount();
	}
	
	/**
	 * get the comic archive cover image
	 * @return ComicPage of the cover
	 */
	public ComicPage getCoverImage() {
		return getPage(0);
	}	
	
	public void setCurrentIndex(int index) {
		pages.close();
		pages.currentIndex = index;
	}
	
	public int getCurrentIndex() {
		return pages.currentIndex;
	}
	
	public ComicPage getCurrentPage() {
		if (pages.currentPage == null) {
			pages.currentPage = getPage(pages.currentIndex);
		}
		return pages.currentPage;
	}
	
	public ComicPage getPreviousPage() {
		ComicPage outPage = null;
		if (pages.currentPage != null) {
			if (pages.currentPage.moveToPreviousImage()) {
				outPage = pages.currentPage;
			} else {
				outPage = null;
			}
		}
		boolean hasPrevious = (pages.currentIndex > 0);
		if (outPage == null && hasPrevious) {
			pages.currentIndex--;
			pages.moveBack();
			if (pages.currentPage == null) { 
				pages.currentPage = getPage(pages.currentIndex);
			}
			pages.prevPage = getPage((pages.currentIndex - 1));
			if (pages.currentPage != null) {
				pages.currentPage.setReverse();
				outPage = pages.currentPage;
			}
		} 
		return outPage;
	}
	

	
	public ComicPage getNextPage() {
		ComicPage outPage = null;
		if (pages.currentPage != null) {
			if (pages.currentPage.moveToNextImage()) {
				outPage = pages.currentPage;
			} else {
				outPage = null;
			}
		}
		boolean hasNext = (pages.currentIndex < (comicFile.getPageCount() - 1));
		if (outPage == null && hasNext) {
			pages.currentIndex++;
			pages.moveForward();
			if (pages.currentPage == null) { 
				pages.currentPage = getPage(pages.currentIndex);
			}
			pages.nextPage = getPage((pages.currentIndex + 1));
			outPage = pages.currentPage;
		}
		return outPage;
	}
	

	@Override
	protected void finalize() {
		close();
	}
	
	
	public static String makeComicTitle(File inFile) {
		String name = inFile.getName();
		int index = name.lastIndexOf(".");
		String outName;
		if (index != -1) {
			outName = name.substring(0, index);
		} else {
			outName = name;
		}
		outName = outName.replace("_", " ").replace("-", " ");
		outName = MiscUtils.capitalize(outName);
		return outName.replace("  ", " ");
	}
	
	
	
	
	class PageWindow {
		int currentIndex = 0;
		ComicPage currentPage = null;
		ComicPage nextPage = null;
		ComicPage prevPage = null;
		boolean prefetchImage = AppDatabase.instance().getAppPreferences().getBooleanPreference("aggressive-caching");
	
		public PageWindow() {
		}
		
		public void close() {
			currentPage = null;
			nextPage = null;
			prevPage = null;
		}
		
		public void moveBack() {
			nextPage = currentPage;
			currentPage = prevPage;
			prevPage = null;
		}

		public void moveForward() {
			prevPage = currentPage;
			currentPage = nextPage;
			nextPage = null;
		}		
		
		public void prepareCache() {
			if (this.nextPage != null) {
				this.nextPage.prefetchContent(prefetchImage && 
						!ComicReaderApp.instance().isLowMemory());
			}
			if (this.prevPage != null) {
				this.prevPage.prefetchContent(false);
			}
		}
	}



}
