package dorladex.comicreader.formats;

import java.io.File;

/**
 * Interface that handles decoding of specific comic files.
 *
 */
public interface IComicFile {

	/**
	 * Open the file
	 * @param file The file to open
	 * @return return true if file successfully opened otherwise false
	 */
	boolean open(File file);
	
	/**
	 * close the comic file and free resources
	 */
	void close();
	
	/**
	 * gets the total number of pages in the comic
	 * @return number of comic pages
	 */
	int getPageCount();
	
	/**
	 * Gets the page with specified index. The index is zero based.
	 * @param index The index of the page
	 * @return returns IComicPage if page retrieved otherwise null
	 */
	IComicPage getPage(int index);
}
