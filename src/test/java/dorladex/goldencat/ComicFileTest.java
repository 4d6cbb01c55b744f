/*
 * Checks how ComicFile pages through generated cbz archives. It covers splitting a wide scan into
 * two halves, right-to-left order, margin cropping, downscaling past the memory limit, and turning
 * a downloaded comic's cover into its catalog thumbnail. Fixtures.cbz writes one page per int
 * array, giving width, height and the colour or colours of its halves. Pages are told apart by
 * their centre pixel's colour, and preferences are set before the file is opened or a page is
 * loaded.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorladex.comicreader.formats.ComicFile;
import dorladex.comicreader.formats.ComicPage;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicFileTest {

	/** A cover, a 2-page scan (red left, blue right) and a last page. */
	ComicFile openWithSpread() throws Exception {
		File file = new File(ComicReaderApp.getContext().getCacheDir(), "spread.cbz");
		Fixtures.cbz(file, new int[] { 300, 450, Color.GREEN }, new int[] { 600, 450, Color.RED, Color.BLUE },
				new int[] { 300, 450, Color.YELLOW });
		ComicFile outComic = new ComicFile(file.getAbsolutePath());
		// The archive is checked to be valid before any page is read.
		assertTrue(outComic.isValid());
		return outComic;
	}

	static int colorOf(ComicPage page) {
		Bitmap image = page.getImage();
		// The centre pixel lies inside a single colour region of a page or of a split half, so it
		// identifies the page.
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}

	@Test
	public void walksForwardAndBackAcrossTheHalvesOfA2PageScan() throws Exception {
		ComicFile comic = openWithSpread();
		assertEquals(Color.GREEN, colorOf(comic.getCurrentPage()));
		assertEquals(Color.RED, colorOf(comic.getNextPage()));
		// Both halves of the scan report index 1: the index counts archive pages, not shown
		// halves.
		assertEquals(1, comic.getCurrentIndex());
		assertEquals(Color.BLUE, colorOf(comic.getNextPage()));
		assertEquals(1, comic.getCurrentIndex());
		assertEquals(Color.YELLOW, colorOf(comic.getNextPage()));
		// Moving past the last page yields null, and the same holds before the first page below.
		assertNull(comic.getNextPage());

		assertEquals(Color.BLUE, colorOf(comic.getPreviousPage()));
		assertEquals(Color.RED, colorOf(comic.getPreviousPage()));
		assertEquals(Color.GREEN, colorOf(comic.getPreviousPage()));
		assertEquals(0, comic.getCurrentIndex());
		assertNull(comic.getPreviousPage());
	}

	@Test
	public void rightToLeftShowsTheRightHalfFirst() throws Exception {
		prefs().setPreference("right-to-left", "true");
		ComicFile comic = openWithSpread();
		comic.getCurrentPage();
		// Right-to-left reading shows the blue right half before the red left half.
		assertEquals(Color.BLUE, colorOf(comic.getNextPage()));
		assertEquals(Color.RED, colorOf(comic.getNextPage()));
		assertEquals(Color.YELLOW, colorOf(comic.getNextPage()));
		assertEquals(Color.RED, colorOf(comic.getPreviousPage()));
	}

	@Test
	public void without2PageSplitTheScanIsOneImage() throws Exception {
		prefs().setPreference("split-2-ups", "false");
		ComicFile comic = openWithSpread();
		comic.getCurrentPage();
		// With splitting off, the 600-pixel scan comes back whole as a single page, and the next
		// page is the last one.
		assertEquals(600, comic.getNextPage().getImage().getWidth());
		assertEquals(Color.YELLOW, colorOf(comic.getNextPage()));
	}

	@Test
	public void cropMarginsTrimsTheUniformBorderOnlyWhenOn() throws Exception {
		ComicFile comic = openWithSpread();
		assertEquals(300, comic.getCurrentPage().getImage().getWidth());

		prefs().setPreference("crop-margins", "true");
		// The cover is loaded again after cropping is turned on, so the new setting applies to it.
		comic.setCurrentIndex(0);
		Bitmap cropped = comic.getCurrentPage().getImage();
		// The fixture's uniform border of kMargin pixels is cut from each side, for example 300 -
		// 2 * kMargin wide, and the corner pixel is then green.
		assertEquals(300 - 2 * Fixtures.kMargin, cropped.getWidth());
		assertEquals(450 - 2 * Fixtures.kMargin, cropped.getHeight());
		assertEquals(Color.GREEN, cropped.getPixel(0, 0));
	}

	@Test
	public void aPageLargerThanTheMaxImageSizeIsDecodedScaledDown() throws Exception {
		prefs().setPreference("max-image-memory", "1");
		File file = new File(ComicReaderApp.getContext().getCacheDir(), "large.cbz");
		Fixtures.cbz(file, new int[] { 800, 1000, Color.GREEN });
		Bitmap image = new ComicFile(file.getAbsolutePath()).getCurrentPage().getImage();
		// Under this memory limit the 800 x 1000 page decodes at half size, 400 x 500.
		assertEquals(400, image.getWidth());
		assertEquals(500, image.getHeight());
	}

	@Test
	public void theCoverOfADownloadedComicBecomesItsCatalogThumbnail() throws Exception {
		Host.start();
		ComicBookData comic = Fixtures.downloaded(1102);
		// No cover exists until the catalog processes the downloaded comic's thumbnail.
		assertNull(ThumbnailManager.instance().getComicCover(1102));

		assertTrue(AppDatabase.instance().getCatalog().processComicThumbnail(comic));
		Bitmap cover = ThumbnailManager.instance().getComicCover(1102);
		float width = ComicReaderApp.getContext().getResources().getDimension(R.dimen.thumb_column_width_comic);
		assertEquals((int) width, cover.getWidth());
		// The thumbnail takes the comic column width, truncated to an int, and a height of 1.5
		// times that width.
		assertEquals((int) (width * 1.5f), cover.getHeight());
	}
}
