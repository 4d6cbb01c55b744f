/*
 * Opens the ComicInfo activity for one comic id and checks the fields it shows, its reading-list
 * and favourite menu toggles, and the jump to the series in the catalog. open() builds the
 * activity through Robolectric with the id as the "comicid" extra. text() returns null for a
 * hidden view, so a null expectation means that the field is not shown.
 */
package dorladex.goldencat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicInfoTest {

	@Before
	public void start() {
		Host.start();
	}

	static ComicInfo open(int comicId) {
		Intent intent = new Intent(ComicReaderApp.getContext(), ComicInfo.class).putExtra("comicid", comicId);
		ComicInfo outInfo = Robolectric.buildActivity(ComicInfo.class, intent).setup().get();
		Host.idle();
		return outInfo;
	}

	static String text(ComicInfo info, int id) {
		TextView view = (TextView) info.findViewById(id);
		// Null stands for a view that is not visible, so tests can assert that a field is absent.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void fieldsComeFromTheInfoletOrElseFromTheCatalog() {
		ComicInfo info = open(2101);
		assertEquals("The Iron Falcon #1", text(info, R.id.comicTitle));
		// For comic 2101 the writer, genre, stories and year fields are all filled, with stories
		// joined by newlines.
		assertEquals("Sam Holt, Ray Dunn", text(info, R.id.comicWriter));
		assertEquals("Superhero, Aviation", text(info, R.id.comicGenre));
		assertEquals("Wings of Iron\nThe Pirate Zeppelin", text(info, R.id.comicStories));
		assertEquals("1940", text(info, R.id.comicYear));
		assertEquals("Not Downloaded\nUnread.", text(info, R.id.comicState));

		info = open(1201);
		assertEquals("Rocket Rangers #1", text(info, R.id.comicTitle));
		assertEquals("Rocket Rangers", text(info, R.id.comicSeries));
		assertEquals("Atlas Harbor Press", text(info, R.id.comicPublisher));
		assertEquals("4", text(info, R.id.comicPages));
		assertEquals(null, text(info, R.id.comicYear));
		// Rocket Rangers #1 has no year, so both the value and its header are hidden.
		assertEquals(View.GONE, info.findViewById(R.id.hdrYear).getVisibility());
	}

	@Test
	public void readingListAndFavouriteTogglesSwapTheirItemsAndTheStateLine() {
		ComicInfo info = open(3102);
		// The menu is fetched again after each change, because item visibility is set when the
		// menu is prepared.
		Menu menu = Fixtures.menu(info);
		assertTrue(menu.findItem(R.id.addToRL).isVisible());
		assertFalse(menu.findItem(R.id.openComic).isVisible());

		shadowOf(info).clickMenuItem(R.id.addToRL);
		shadowOf(info).clickMenuItem(R.id.makeFavorite);
		// Each toggle appends to the state line's "In:" list, and both the stored flags and the
		// menu items flip.
		assertEquals("Not Downloaded\nUnread.\nIn: Reading List, Favorites", text(info, R.id.comicState));
		menu = Fixtures.menu(info);
		assertTrue(menu.findItem(R.id.removeFromRL).isVisible());
		assertFalse(menu.findItem(R.id.addToRL).isVisible());
		assertTrue(menu.findItem(R.id.removeFavorite).isVisible());
		assertTrue(AppDatabase.instance().getCatalog().getComic(3102).state.has(ComicBookData.FAVOURITE));

		shadowOf(info).clickMenuItem(R.id.removeFromRL);
		assertEquals("Not Downloaded\nUnread.\nIn: Favorites", text(info, R.id.comicState));
	}

	@Test
	public void openSeriesShowsTheComicInTheCatalog() {
		ComicInfo info = open(2201);
		shadowOf(info).clickMenuItem(R.id.openSeries);
		Intent catalog = shadowOf(info).getNextStartedActivity();
		assertEquals(Catalog.class.getName(), catalog.getComponent().getClassName());
		// The comic id travels as the "intent-action" extra, and the info screen finishes after
		// starting the catalog.
		assertEquals(2201, catalog.getIntExtra("intent-action", 0));
		assertTrue(info.isFinishing());
	}
}
