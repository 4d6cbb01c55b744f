/*
 * Checks app startup under Robolectric. A first start fills the database with the bundled
 * catalog's publishers, series and comics, makes publisher and series thumbnails and offers to
 * download covers. A second bootstrap whose catalog copy cannot be written ends with a toast.
 */
package dorladex.goldencat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartImportsTheBundledCatalogAndAsksForCovers() {
		Host.start();

		AppDatabase db = AppDatabase.instance();
		// These counts are the contents of the bundled catalog: 3 publishers, 5 series and 10
		// comics, so changing that catalog means changing these numbers.
		assertEquals(3, db.getPublishers().getAllPublishers().size());
		assertEquals(5, db.getSeries().getAllSeries().size());
		assertEquals(10, db.getCatalog().getAllComics().size());
		ComicBookData comic = db.getCatalog().getComic(2101);
		assertEquals("The Iron Falcon #1", comic.name);
		assertEquals(21, comic.seriesid);
		assertEquals(2, comic.publisherid);
		assertEquals("/Bright Star Comics/The Iron Falcon/2101 The Iron Falcon #1.cbz", comic.path);
		// Series 21 holds two comics, and comic 2101 above is one of them.
		assertEquals(2, db.getSeries().getSeries(21).count);
		assertNotNull(ThumbnailManager.instance().getPublisherThumbnail(2));
		assertNotNull(ThumbnailManager.instance().getSeriesThumbnail(21));

		assertEquals("Download Comic Covers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aBundledCatalogThatCannotBeCopiedEndsTheStartWithAMessage() {
		Dashboard dashboard = Host.start();
		// Zeroing the stored catalog version makes the bootstrap below try to copy the bundled
		// catalog again, and the folder made next blocks that copy.
		Fixtures.prefs().setPreference("catalog-version", "0");
		// a folder in the copy's place makes writing it fail, as a full storage does
		new File(CatalogFolderManager.getCatalogTempFile(999), "taken").mkdirs();
		ComicReaderApp.instance().applicationBootstrap(dashboard);
		assertEquals("GoldenCat failed to initialize, please reinstall and try again.", ShadowToast.getTextOfLatestToast());
	}
}
