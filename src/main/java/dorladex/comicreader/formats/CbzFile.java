/*
 * Opens a zip archive, keeps its non-directory entries whose extension is in the image list, sorts
 * them by entry name, and serves them by index as pages that read from the same open archive. open
 * must run first, since getPageCount and getPage use the page list it builds, and close releases
 * the archive those pages read from.
 */
package dorladex.comicreader.formats;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dorladex.comicreader.utils.FileUtils;
import dorladex.comicreader.utils.MiscUtils;

/**
 * Implementation of IComicFile that represents a CBZ file
 *
 */
public class CbzFile implements IComicFile {
	private ZipFile comic;
	private ArrayList<ZipEntry> pages;
	private final String[] kImageFileExtensions = { "jpg", "jpeg", "png",
			"bmp", "gif" };

	
	
	
	
	@Override
	public boolean open(File file) {
		boolean result = true;
		try {
			comic = new ZipFile(file, ZipFile.OPEN_READ);
			loadPages();
			// An archive that opens but holds no matching image entries still counts as a failed
			// open.
			result = (pages.size() > 0);
		} catch(Exception exp) {
			Log.e("CBZ Open", "Open failed", exp);
			result = false;
		}
		return result;
	}
	
	
	private void loadPages() {
		//search for all image files in zip file
		pages = new ArrayList<ZipEntry>();
		try {
			Enumeration<? extends ZipEntry> entryList = comic.entries();
			while (entryList.hasMoreElements()) {
				ZipEntry entry = entryList.nextElement();
				if (entry == null || entry.isDirectory()) {
					continue;
				}
				String extn = FileUtils.getExtension(entry.getName());
				if (MiscUtils.findItemInArray(kImageFileExtensions, extn) != -1) {
					pages.add(entry);
				}
			}
			//sort pages so in correct order
			Collections.sort(pages, new Comparator<ZipEntry>() {
			    @Override public int compare(ZipEntry o1, ZipEntry o2) {
			        // Plain string order, so "page10.jpg" sorts before "page2.jpg".
			        return o1.getName().compareTo(o2.getName());
			    }
			});
		} catch (Exception e) { }
	}
	
	@Override
	public void close() {
		if (comic != null) {
			try {
				comic.close();
			} catch (Exception e) { }
		}
	}

	@Override
	public int getPageCount() {
		return pages.size();
	}

	@Override
	public IComicPage getPage(int index) {
		IComicPage outPage = null;
		if (index < pages.size()) {
			try {
				// Each call builds a new page over the shared archive, so it can only be read
				// until close runs.
				outPage = new CbzPage(pages.get(index), comic);
			} catch (Exception e) { }
		}		
		return outPage;
	}

}
