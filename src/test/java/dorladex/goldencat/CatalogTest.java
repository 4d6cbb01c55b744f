/*
 * Drives the Catalog grid through its levels, from publishers to series to comics and back. It
 * covers the breadcrumb text, the navigation spinner, the sort dialog, both search modes and
 * tapping a comic that is not downloaded. The static helpers titles, cell and tap read and click
 * the grid found by StartApp.grid, and other test classes use them too. Each test starts from a
 * fresh Catalog at the publishers level.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorladex.goldencat.ui.cataloggrid.ICatalogItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {

	Catalog catalog;

	@Before
	public void openTheCatalog() {
		catalog = Fixtures.startAt(R.id.catalog, Catalog.class);
	}

	static List<String> titles(Catalog catalog) {
		List<String> outTitles = new ArrayList<String>();
		AdapterView<?> grid = StartApp.grid(catalog);
		// Walks adapter positions until the first one whose item is null, collecting each item's
		// title in grid order.
		for (int i = 0; grid.getAdapter().getItem(i) != null; i++)
			outTitles.add(((ICatalogItem) grid.getAdapter().getItem(i)).getTitle());
		return outTitles;
	}

	/** The grid's view of an item; the grid is laid out. */
	static View cell(Catalog catalog, String title) {
		AdapterView<?> grid = StartApp.grid(catalog);
		// Child views exist only for laid-out positions, so the adapter position is offset by the
		// first visible one; the title must be among the laid-out cells.
		return grid.getChildAt(titles(catalog).indexOf(title) - grid.getFirstVisiblePosition());
	}

	static void tap(Catalog catalog, String title) {
		AdapterView<?> grid = StartApp.grid(catalog);
		int position = titles(catalog).indexOf(title);
		// Clicks by adapter position with no view, as a tap on that item would, then idles so that
		// the next level is shown.
		grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
		Host.idle();
	}

	String crumbs() {
		// Joins the three crumb views with nothing between them; the expected strings show that
		// the " > " separators come from the views' own text.
		return "" + ((TextView) catalog.findViewById(R.id.home)).getText() + ((TextView) catalog.findViewById(R.id.publisher)).getText()
				+ ((TextView) catalog.findViewById(R.id.series)).getText();
	}

	void search(String text) {
		// Opens search mode from the options menu, then types into its field, which filters the
		// grid as the text changes.
		shadowOf(catalog).clickMenuItem(R.id.search);
		((EditText) catalog.searchMode.mContainer.findViewById(R.id.comicSearch)).setText(text);
		Host.idle();
	}

	@Test
	public void drillsDownFromPublishersToSeriesToComicsAndBackUp() {
		assertEquals(Arrays.asList("Atlas Harbor Press", "Bright Star Comics", "Crescent Publications"), titles(catalog));
		assertEquals("Publishers", crumbs());
		assertEquals("Bright Star Comics\n3 comics\n", StartApp.texts(cell(catalog, "Bright Star Comics")));

		tap(catalog, "Bright Star Comics");
		assertEquals(Arrays.asList("Jungle Tales of Koba", "The Iron Falcon"), titles(catalog));
		assertEquals("Publishers > Bright Star Comics", crumbs());

		tap(catalog, "The Iron Falcon");
		assertEquals(Arrays.asList("The Iron Falcon #1", "The Iron Falcon #2"), titles(catalog));
		assertEquals("Publishers > Bright Star Comics > The Iron Falcon", crumbs());

		// Each back press pops one level, and at the top level it finishes the activity.
		catalog.onBackPressed();
		assertEquals(Arrays.asList("Jungle Tales of Koba", "The Iron Falcon"), titles(catalog));
		assertEquals("Publishers > Bright Star Comics", crumbs());
		catalog.onBackPressed();
		assertEquals(3, titles(catalog).size());
		catalog.onBackPressed();
		assertTrue(catalog.isFinishing());
	}

	@Test
	public void theSpinnerSelectsAPublisher() {
		// Navigation item 3 is expected to select Crescent Publications, so the grid jumps
		// straight to its series.
		catalog.getSupportActionBar().setSelectedNavigationItem(3);
		Host.idle();
		assertEquals(Arrays.asList("Mystery Manor"), titles(catalog));
		assertEquals("Publishers > Crescent Publications", crumbs());
	}

	@Test
	public void sortOrdersReSortTheShownLevel() throws Exception {
		// Comic 3101, Mystery Manor #1 under Crescent Publications, is downloaded before sorting,
		// and the expected count order puts Crescent first.
		Fixtures.downloaded(3101);
		shadowOf(catalog).clickMenuItem(R.id.sortBy);
		assertEquals("Sort Publishers By", shadowOf(Fixtures.dialog()).getTitle());
		Fixtures.choose("Sort By Comic Count");
		assertEquals(Arrays.asList("Crescent Publications", "Atlas Harbor Press", "Bright Star Comics"), titles(catalog));

		tap(catalog, "Atlas Harbor Press");
		tap(catalog, "Lady Lantern");
		// Comic 1102 is downloaded after 3101, so sorting by recently downloaded puts "Lady
		// Lantern #2" at the top.
		Fixtures.downloaded(1102);
		shadowOf(catalog).clickMenuItem(R.id.sortBy);
		Fixtures.choose("Sort By Recently Downloaded");
		assertEquals("Lady Lantern #2", titles(catalog).get(0));
		shadowOf(catalog).clickMenuItem(R.id.sortBy);
		Fixtures.choose("Sort Alphabetically");
		assertEquals(Arrays.asList("Lady Lantern #1", "Lady Lantern #2", "Lady Lantern #3"), titles(catalog));
	}

	@Test
	public void searchNarrowsTheGridWithOrWithoutPrefix() {
		search("star");
		assertEquals(Arrays.asList("Bright Star Comics"), titles(catalog));
		assertEquals("Search in Publishers for 'star'", crumbs());
		((TextView) catalog.searchMode.mContainer.findViewById(R.id.searchPrefix)).performClick();
		Host.idle();
		assertEquals(0, titles(catalog).size());
		// Back ends the search and restores all three publishers.
		catalog.onBackPressed();
		assertEquals(3, titles(catalog).size());
	}

	@Test
	public void comicSearchLooksInTheCurrentSetOrEverywhere() {
		prefs().setPreference("search-for", "Search only comics.");
		catalog.onContinueResume();
		tap(catalog, "Atlas Harbor Press");
		search("#2");
		// Hierarchical comic search stays inside the current publisher, so "#2" finds only Atlas
		// Harbor Press's two issues.
		assertEquals(Arrays.asList("Lady Lantern #2", "Rocket Rangers #2"), titles(catalog));

		// The search is ended before the preference changes, so the next search starts fresh after
		// resume.
		catalog.searchMode.endSearch(true);
		prefs().setPreference("search-hierarchical.", "false");
		catalog.onContinueResume();
		search("#2");
		// With hierarchical search off, "#2" matches across the whole catalog, which gives four
		// comics.
		assertEquals(4, titles(catalog).size());
	}

	@Test
	public void aTapOnAComicNotDownloadedOffersToQueueIt() throws Exception {
		tap(catalog, "Crescent Publications");
		tap(catalog, "Mystery Manor");
		tap(catalog, "Mystery Manor #2");
		String question = shadowOf(Fixtures.dialog()).getMessage().toString();
		assertTrue(question, question.startsWith("Mystery Manor #2 is not yet downloaded, add to download queue ("));
		// Accepting the offer without a subscription queues nothing and shows the subscription
		// dialog instead.
		Fixtures.answer(true);
		// without a subscription nothing is queued and the purchase is offered
		assertEquals(catalog.getString(R.string.needsSubscription), shadowOf(Fixtures.dialog()).getMessage().toString());

		Fixtures.downloaded(3101);
		// The entry change refreshes the grid, so the downloaded comic shows its status icon and
		// the other one does not.
		catalog.onEntryChanged();
		Host.idle();
		assertEquals(View.VISIBLE, cell(catalog, "Mystery Manor #1").findViewById(R.id.mediaStatusIcon).getVisibility());
		assertEquals(View.GONE, cell(catalog, "Mystery Manor #2").findViewById(R.id.mediaStatusIcon).getVisibility());
		tap(catalog, "Mystery Manor #1");
		// A tap on a downloaded comic opens it directly, passing its id, instead of offering the
		// queue.
		assertEquals(3101, shadowOf(catalog).getNextStartedActivity().getIntExtra("comicid", 0));
	}
}
