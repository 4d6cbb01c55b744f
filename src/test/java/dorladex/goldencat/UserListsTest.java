/*
 * Checks the user list screens opened from the dashboard's downloads and reading list buttons. The
 * setup downloads three comics, marks one of them favourite, saves a reading position in another
 * and puts a fourth comic on the reading list. The tests read the rows of each tab, sort and
 * search them, and use the quick actions popup of a row. Rows are read straight from the list
 * adapter, where a section header is an entry with id -1.
 */
package dorladex.goldencat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserListsTest {

	Dashboard dashboard;

	@Before
	public void start() throws Exception {
		dashboard = Host.start();
		Fixtures.answer(false);
		Fixtures.downloaded(2101);
		Fixtures.downloaded(1102).state.set(ComicBookData.FAVOURITE);
		// An autosave location of 1 puts Mystery Manor #1 on the second reading tab and in
		// History, shown as read till page 2.
		ComicBookData reading = Fixtures.downloaded(3101);
		reading.setAutosaveLocation(1);
		AppDatabase.instance().getCatalog().getComic(1201).state.set(ComicBookData.INREADINGLIST);
	}

	UserLists open(int button) {
		Fixtures.click(dashboard, button);
		return Fixtures.next(dashboard, UserLists.class);
	}

	static ListView list(UserLists lists) {
		return (ListView) lists.findViewById(R.id.categories);
	}

	/** The rows of the list, headers in brackets. */
	static List<String> rows(UserLists lists) {
		List<String> outRows = new ArrayList<String>();
		ListAdapter adapter = list(lists).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ComicBookData comic = (ComicBookData) adapter.getItem(i);
			// A header's name is its section label, so a header comes out as "[L]" and a comic as
			// its plain name.
			outRows.add(comic.id == -1 ? "[" + comic.name + "]" : comic.name);
		}
		return outRows;
	}

	static void selectTab(UserLists lists, int index) {
		lists.getSupportActionBar().selectTab(lists.getSupportActionBar().getTabAt(index));
		// Callers read rows right after this, so the tab change has to have taken effect by then.
		Host.idle();
	}

	@Test
	public void eachTabListsTheComicsOfItsFilter() {
		UserLists mine = open(R.id.mydownloads);
		// By default the three downloads are grouped under the first letter of their names, so The
		// Iron Falcon #1 falls under T. The second tab holds only the favourite.
		assertEquals(Arrays.asList("[L]", "Lady Lantern #2", "[M]", "Mystery Manor #1", "[T]", "The Iron Falcon #1"), rows(mine));
		selectTab(mine, 1);
		assertEquals(Arrays.asList("[L]", "Lady Lantern #2"), rows(mine));

		// The reading list button opens the same screen with its Reading List tab selected, where
		// only comic 1201, Rocket Rangers #1, appears.
		UserLists reading = open(R.id.readingList);
		assertEquals("Reading List", reading.getSupportActionBar().getSelectedTab().getText());
		assertEquals(Arrays.asList("[R]", "Rocket Rangers #1"), rows(reading));
		selectTab(reading, 1);
		assertEquals(Arrays.asList("[M]", "Mystery Manor #1"), rows(reading));
		assertTrue(Fixtures.row(list(reading), 1).contains("Read till pg.2."));
		selectTab(reading, 2);
		assertEquals("History", reading.getSupportActionBar().getSelectedTab().getText());
		assertEquals(Arrays.asList("[M]", "Mystery Manor #1"), rows(reading));
	}

	@Test
	public void sortAndSearchAct() {
		UserLists mine = open(R.id.mydownloads);
		shadowOf(mine).clickMenuItem(R.id.sortBy);
		// Sorting by publisher regroups the same three downloads under publisher names instead of
		// letters.
		Fixtures.choose("Sort By Publisher");
		assertEquals(Arrays.asList("[Atlas Harbor Press]", "Lady Lantern #2", "[Bright Star Comics]", "The Iron Falcon #1",
				"[Crescent Publications]", "Mystery Manor #1"), rows(mine));

		shadowOf(mine).clickMenuItem(R.id.search);
		((EditText) mine.searchMode.mContainer.findViewById(R.id.comicSearch)).setText("falcon");
		Host.idle();
		assertEquals(Arrays.asList("[Bright Star Comics]", "The Iron Falcon #1"), rows(mine));
		// A second search request brings back all six rows, three headers and three comics.
		mine.onSearchRequested();
		Host.idle();
		assertEquals(6, rows(mine).size());
	}

	@Test
	public void aTapOpensTheQuickActionsForTheComicAndTheyAct() {
		UserLists mine = open(R.id.mydownloads);
		// The comic is tapped by its position among the rows, so the index follows the current
		// grouping.
		Fixtures.click(list(mine), rows(mine).indexOf("The Iron Falcon #1"));
		PopupWindow bar = shadowOf(ComicReaderApp.instance()).getLatestPopupWindow();
		assertTrue(bar.isShowing());
		ViewGroup actions = (ViewGroup) ((ViewGroup) bar.getContentView()).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < actions.getChildCount(); i++)
			titles.add(((TextView) actions.getChildAt(i)).getText().toString());
		// The popup offers these eight actions in this order, and the lookup below finds Make
		// Favorite by its title.
		assertEquals(Arrays.asList("Open", "Info", "Open Series", "Make Favorite", "Add to RL", "Mark Read", "Remove History", "Delete"), titles);

		View makeFavorite = actions.getChildAt(titles.indexOf("Make Favorite"));
		makeFavorite.performClick();
		Host.idle();
		// Make Favorite sets the FAVOURITE state on comic 2101 and closes the popup. The comic
		// then shows on the favourites tab next to Lady Lantern #2.
		assertTrue(AppDatabase.instance().getCatalog().getComic(2101).state.has(ComicBookData.FAVOURITE));
		assertFalse(bar.isShowing());
		selectTab(mine, 1);
		assertTrue(rows(mine).contains("The Iron Falcon #1"));
	}
}
