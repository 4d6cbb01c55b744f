package dorladex.comicreader.formats;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dorladex.comicreader.utils.InputOutputStream;
import dorladex.comicreader.utils.StreamUtils;

/**
 * Implementation of IComicPage represents a CBZ page of a comic
 *
 */
public class CbzPage implements IComicPage {
	private ZipEntry pageEntry;
	private ZipFile parentFile;

	/**
	 * Constructor
	 * @param entry The page to read
	 * @param parent The archive from which page can be read
	 */
	public CbzPage(ZipEntry entry, ZipFile parent) {
		pageEntry = entry;
		parentFile = parent;
	}
	
	
	@Override
	public InputStream getContentStream() {
		InputStream outStream = null;
		InputStream stream = null;
		try {
			//get stream from zip file
			stream = parentFile.getInputStream(pageEntry);
			//copy stream so the entry stream can be closed
			outStream = new InputOutputStream(stream, (int)pageEntry.getSize());
		} catch (IOException e) {	}
		finally {
			StreamUtils.safeCloseStream(stream);
		}
		return outStream;
	}

}
