package dorladex.comicreader.formats;

import java.io.InputStream;

/**
 * Interface that represents a page in an open comic file
 *
 */
public interface IComicPage {
	/**
	 * Get a stream of the actual data of the page
	 * @return Input stream
	 */
	InputStream getContentStream();
}
