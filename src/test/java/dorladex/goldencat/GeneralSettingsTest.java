/*
 * Drives the General settings screen as a user does: through the Dashboard's settings button and
 * the first row of SettingsHome, then checks each row's shown value, the preference it stores and
 * how other screens react. Rows are picked by position, so each test depends on the row order of
 * GeneralSettings. The setup keeps its own Dashboard controller. One test pauses and resumes it,
 * and others open new Catalog screens from it while the settings screen stays open.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static dorladex.goldencat.SettingsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralSettingsTest {

	/**
	 * Held as a controller rather than as an activity, so the lock code test can drive its pause
	 * and resume.
	 */
	ActivityController<Dashboard> dashboard;
	GeneralSettings general;

	@Before
	public void openGeneralSettings() {
		Host.start();
		// As in Fixtures.startAt, the covers question is declined right after start, before any
		// other dialog is looked up.
		Fixtures.answer(false);
		// a Dashboard that the test pauses and resumes
		dashboard = Robolectric.buildActivity(Dashboard.class).setup();
		Host.idle();
		Fixtures.click(dashboard.get(), R.id.settings);
		SettingsHome home = Fixtures.next(dashboard.get(), SettingsHome.class);
		// Row 0 of SettingsHome opens GeneralSettings, and next asserts the started class before
		// building it.
		Fixtures.click(rows(home), 0);
		general = Fixtures.next(home, GeneralSettings.class);
	}

	/** Types a code into the latest dialog's text field and answers Ok. */
	static void enterCode(String code) {
		((EditText) shadowOf(Fixtures.dialog()).getView()).setText(code);
		Fixtures.answer(true);
	}

	@Test
	public void rowsShowTheirValues() {
		// Row order as these tests use it: 0 lock code, 1 back button, 2 catalog theme, 3 hidden
		// folders, 4 hide-on-relaunch, 5 starting view, 6 right-to-left, 7 lock zoom.
		assertEquals("Back Button\nGo Up In Hierarchy\n", Fixtures.row(rows(general), 1));
		assertEquals("Catalog Theme\nWooden Shelf\n", Fixtures.row(rows(general), 2));
		Fixtures.click(rows(general), 2);
		Fixtures.choose("Steel Mesh");
		assertEquals("Catalog Theme\nSteel Mesh\n", Fixtures.row(rows(general), 2));
		// After a single click on this toggle row, hide-on-relaunch is expected to be false.
		Fixtures.click(rows(general), 4);
		assertFalse(prefs().getBooleanPreference("hide-on-relaunch"));
	}

	@Test
	public void readerRowsSetWhatTheReaderReads() {
		assertEquals("Starting View\nLast Read Page\n", Fixtures.row(rows(general), 5));
		Fixtures.click(rows(general), 5);
		assertEquals("Starting View", shadowOf(Fixtures.dialog()).getTitle());
		// The picked option's text is stored as the preference and also becomes the row's second
		// line.
		Fixtures.choose("Bookmark");
		assertEquals("Bookmark", prefs().getPreference("open-position"));
		assertEquals("Starting View\nBookmark\n", Fixtures.row(rows(general), 5));

		Fixtures.click(rows(general), 6);
		assertTrue(prefs().getBooleanPreference("right-to-left"));
		Fixtures.click(rows(general), 7);
		assertTrue(prefs().getBooleanPreference("lock-zoom-level"));
		// A second click flips the same toggle back off.
		Fixtures.click(rows(general), 7);
		assertFalse(prefs().getBooleanPreference("lock-zoom-level"));
	}

	/**
	 * Returns the shelf image behind the publisher cell. The cast throws if the background is not
	 * a BitmapDrawable, so for the Black theme the test expects such a drawable with no bitmap.
	 */
	static Bitmap shelf(Catalog catalog) {
		return ((BitmapDrawable) CatalogTest.cell(catalog, "Atlas Harbor Press").getBackground()).getBitmap();
	}

	@Test
	public void thePickedCatalogThemeIsTheNextCatalogsBackground() {
		// Each check opens a new Catalog from the Dashboard after the pick and compares the
		// shelf's first pixel with the colour for that theme.
		Fixtures.click(dashboard.get(), R.id.catalog);
		assertEquals(0xff6d4c2f, shelf(Fixtures.next(dashboard.get(), Catalog.class)).getPixel(0, 0));

		Fixtures.click(rows(general), 2);
		Fixtures.choose("Red Velvet");
		Fixtures.click(dashboard.get(), R.id.catalog);
		assertEquals(0xff7b1f2b, shelf(Fixtures.next(dashboard.get(), Catalog.class)).getPixel(0, 0));

		Fixtures.click(rows(general), 2);
		Fixtures.choose("Black");
		Fixtures.click(dashboard.get(), R.id.catalog);
		assertNull(shelf(Fixtures.next(dashboard.get(), Catalog.class)));
	}

	@Test
	public void backToPreviousScreenMakesBackLeaveADrilledDownCatalog() {
		Fixtures.click(rows(general), 1);
		assertEquals("Back Button Behavior", shadowOf(Fixtures.dialog()).getTitle());
		Fixtures.choose("Back To Previous Screen");
		assertEquals("Back To Previous Screen", prefs().getPreference("back-button-behavior"));
		assertEquals("Search comics, series and publishers.", prefs().getPreference("search-for"));

		Fixtures.click(dashboard.get(), R.id.catalog);
		Catalog catalog = Fixtures.next(dashboard.get(), Catalog.class);
		// Back is pressed while inside a publisher, and the Catalog is then expected to be
		// finishing rather than staying open.
		CatalogTest.tap(catalog, "Atlas Harbor Press");
		catalog.onBackPressed();
		assertTrue(catalog.isFinishing());
	}

	@Test
	public void aLockCodePickedHereIsAskedForWhenTheAppReturns() throws Exception {
		// Declining the code dialog leaves protection off. The second attempt enters a code, which
		// turns protection on.
		Fixtures.click(rows(general), 0);
		Fixtures.answer(false);
		assertFalse(prefs().getBooleanPreference("password-protect"));
		Fixtures.click(rows(general), 0);
		enterCode("2468");
		assertTrue(prefs().getBooleanPreference("password-protect"));

		dashboard.pause();
		// the app comes back later than a restart's delay
		FreshApp.set(ComicReaderApp.class, "lastPaused", System.currentTimeMillis() - 10000);
		dashboard.resume();
		Host.idle();
		// Looked up through ShadowDialog, which returns the latest dialog of any kind, not only
		// the latest AlertDialog as Fixtures.dialog does.
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue(lock.isShowing());
		((EditText) lock.findViewById(R.id.password)).setText("1111");
		lock.findViewById(R.id.unlock).performClick();
		// A wrong code keeps the dialog up and shows the incorrectPass text. Only the code chosen
		// above, 2468, dismisses it.
		assertTrue(lock.isShowing());
		assertEquals(general.getString(R.string.incorrectPass), ((TextView) lock.findViewById(R.id.message)).getText().toString());
		((EditText) lock.findViewById(R.id.password)).setText("2468");
		lock.findViewById(R.id.unlock).performClick();
		assertFalse(lock.isShowing());
	}

	@Test
	public void hiddenFoldersNeedTheirCodeToBeTurnedOff() {
		Fixtures.click(rows(general), 3);
		enterCode("77");
		assertTrue(prefs().getBooleanPreference("enable-hidden-folders"));

		// With hidden folders on, the row asks for the existing code. A wrong one, 12, leaves the
		// preference on.
		Fixtures.click(rows(general), 3);
		Dialog match = ShadowDialog.getLatestDialog();
		((EditText) match.findViewById(R.id.password)).setText("12");
		match.findViewById(R.id.unlock).performClick();
		assertTrue(prefs().getBooleanPreference("enable-hidden-folders"));
		((EditText) match.findViewById(R.id.password)).setText("77");
		match.findViewById(R.id.unlock).performClick();
		// As after each of Fixtures' clicks, Host.idle runs before the preference is read.
		Host.idle();
		assertFalse(prefs().getBooleanPreference("enable-hidden-folders"));
	}
}
