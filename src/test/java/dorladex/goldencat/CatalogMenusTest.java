/*
 * Tests the catalog's long-press context menus for publishers, series and comics, checking which
 * options each item offers and what picking one changes in the database, in toasts and in started
 * activities. Each test opens a fresh Catalog, drills down with CatalogTest.tap, and then uses
 * longPress or act to open a menu and pick an option through Fixtures.choose. Assertions fetch
 * each comic by id from the AppDatabase catalog, so they check the stored state after each action.
 */
package dorladex.goldencat;

import static dorladex.goldencat.CatalogTest.tap;
import static dorladex.goldencat.CatalogTest.titles;
import static dorladex.goldencat.Fixtures.choose;
import static dorladex.goldencat.Fixtures.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.service.DownloaderService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogMenusTest {

	Catalog catalog;

	@Before
	public void openTheCatalog() {
		catalog = Fixtures.startAt(R.id.catalog, Catalog.class);
	}

	/** Long-presses the item, which opens its context menu. */
	void longPress(String title) {
		CatalogTest.cell(catalog, title).showContextMenu();
		// Idles the host after showing the menu, so that options() and choose() see the opened
		// menu.
		Host.idle();
	}

	/**
	 * Long-press followed by a choice; every menu action in these tests goes through this pair.
	 */
	void act(String title, String option) {
		longPress(title);
		choose(option);
	}

	static ComicBookData comic(int id) {
		return AppDatabase.instance().getCatalog().getComic(id);
	}

	@Test
	public void aComicsMenuTogglesItsListsReadStateAndFavourite() {
		tap(catalog, "Atlas Harbor Press");
		tap(catalog, "Lady Lantern");
		longPress("Lady Lantern #2");
		// A comic that is not downloaded offers Download and has no Open or Delete, unlike the
		// downloaded comic in the next test.
		assertEquals(Arrays.asList("Info", "Download", "Add To Reading List", "Mark Read", "Mark Favorite"), options());
		choose("Info");
		// Info starts an activity carrying the comic's id, 1102 for "Lady Lantern #2", as the
		// "comicid" extra.
		assertEquals(1102, shadowOf(catalog).getNextStartedActivity().getIntExtra("comicid", 0));

		act("Lady Lantern #2", "Add To Reading List");
		assertTrue(comic(1102).state.has(ComicBookData.INREADINGLIST));
		act("Lady Lantern #2", "Mark Favorite");
		assertTrue(comic(1102).state.has(ComicBookData.FAVOURITE));
		act("Lady Lantern #2", "Mark Read");
		assertTrue(comic(1102).isRead());
		// Marking a comic read also clears its reading-list flag, which the menu below reflects.
		assertFalse("marking read takes it off the reading list", comic(1102).state.has(ComicBookData.INREADINGLIST));

		longPress("Lady Lantern #2");
		// The read and favourite labels flip to their undo forms, while "Add To Reading List"
		// returns because marking read took the comic off the list.
		assertEquals(Arrays.asList("Info", "Download", "Add To Reading List", "Mark Unread", "Unmark Favorite"), options());
		choose("Mark Unread");
		assertFalse(comic(1102).isRead());
		act("Lady Lantern #2", "Unmark Favorite");
		assertFalse(comic(1102).state.has(ComicBookData.FAVOURITE));
	}

	@Test
	public void aDownloadedComicCanBeOpenedOrDeleted() throws Exception {
		ComicBookData comic = Fixtures.downloaded(1101);
		// A downloaded comic with a bookmark set gets Open, Open At Bookmark and Delete in its
		// menu.
		comic.setBookmark(2);
		tap(catalog, "Atlas Harbor Press");
		tap(catalog, "Lady Lantern");
		longPress("Lady Lantern #1");
		assertEquals(Arrays.asList("Info", "Open", "Open At Bookmark", "Add To Reading List", "Mark Read", "Mark Favorite", "Delete"), options());
		choose("Open At Bookmark");
		assertTrue(shadowOf(catalog).getNextStartedActivity().getBooleanExtra("Bookmark", false));

		act("Lady Lantern #1", "Delete");
		// Delete asks for confirmation first, and only the yes answer removes the file.
		Fixtures.answer(true);
		assertEquals("Comic Deleted.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(comic.absolutePath()).exists());
		assertTrue(comic.state.has(ComicBookData.DELETED));
		// Series 11 is Lady Lantern, and deleting its only downloaded comic brings its on-disk
		// count back to 0.
		assertEquals(0, AppDatabase.instance().getSeries().getSeries(11).ondiskcount);
	}

	@Test
	public void showInSeriesOpensTheSeriesOfAFoundComic() {
		AppDatabase.instance().getAppPreferences().setPreference("search-for", "Search only comics.");
		// The preference is read on resume, so the catalog is resumed before the search opens.
		catalog.onContinueResume();
		shadowOf(catalog).clickMenuItem(R.id.search);
		((android.widget.EditText) catalog.searchMode.mContainer.findViewById(R.id.comicSearch)).setText("koba");
		Host.idle();
		act("Jungle Tales of Koba #1", "Show In Series");
		assertFalse(catalog.searchMode.isActive());
		assertEquals(Arrays.asList("Jungle Tales of Koba #1"), titles(catalog));
		// Show In Series ends the search and moves to series 22, the series of the found comic.
		assertEquals(22, catalog.selectedSeries);
	}

	@Test
	public void aSeriesMenuListsQueuesAndMarksItsUnreadComics() {
		tap(catalog, "Atlas Harbor Press");
		// Comic 1101 is marked read first, so only 1102 and 1103 count as unread, which gives the
		// "2 unread comics" in the toast.
		comic(1101).setReadState(true);
		act("Lady Lantern", "Add Unread To Reading List");
		assertEquals("2 unread comics from 'Lady Lantern' added to reading list.", ShadowToast.getTextOfLatestToast());
		assertFalse(comic(1101).state.has(ComicBookData.INREADINGLIST));
		assertTrue(comic(1102).state.has(ComicBookData.INREADINGLIST) && comic(1103).state.has(ComicBookData.INREADINGLIST));

		act("Lady Lantern", "Download Unread");
		assertEquals("2 unread comics from Lady Lantern added to download queue.", ShadowToast.getTextOfLatestToast());
		// Both unread comics go into the downloader's queue, so it holds two entries.
		assertEquals(2, DownloaderService.getInstance().getDownloadQueue().size());

		act("Lady Lantern", "Mark Favorite");
		assertTrue(AppDatabase.instance().getSeries().getSeries(11).isFavourite());
		longPress("Lady Lantern");
		assertTrue(options().contains("Unmark Favorite"));
	}

	@Test
	public void aPublisherMarkedFavouriteComesFirst() {
		// Crescent Publications is third in the default order (see CatalogTest), so being first
		// here shows that favourites are sorted ahead.
		act("Crescent Publications", "Mark Favorite");
		assertTrue(AppDatabase.instance().getPublishers().getPublisher(3).isFavourite());
		assertEquals("Crescent Publications", titles(catalog).get(0));
	}
}
