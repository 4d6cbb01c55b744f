package dorladex.goldencat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartImportsTheBundledCatalogAndAsksForCovers() {
		Host.start();

		AppDatabase db = AppDatabase.instance();
		assertEquals(3, db.getPublishers().getAllPublishers().size());
		assertEquals(5, db.getSeries().getAllSeries().size());
		assertEquals(10, db.getCatalog().getAllComics().size());
		ComicBookData comic = db.getCatalog().getComic(2101);
		assertEquals("The Iron Falcon #1", comic.name);
		assertEquals(21, comic.seriesid);
		assertEquals(2, comic.publisherid);
		assertEquals("/Bright Star Comics/The Iron Falcon/2101 The Iron Falcon #1.cbz", comic.path);
		assertEquals(2, db.getSeries().getSeries(21).count);
		assertNotNull(ThumbnailManager.instance().getPublisherThumbnail(2));
		assertNotNull(ThumbnailManager.instance().getSeriesThumbnail(21));

		assertEquals("Download Comic Covers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
