/*
 * Opens SettingsHome from the Dashboard and drives its sub-screens by row position. It checks the
 * text each row shows, the preference that a click or choice stores, and the check icon of boolean
 * rows. rows is static and is shared with GeneralSettingsTest, because both look up the settings
 * list by the same view id. One test checks that switching the covers setting off removes the
 * cover files of comics that are not downloaded.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.subscription.SubscriptionsActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	SettingsHome home;

	@Before
	public void openSettings() {
		home = Fixtures.startAt(R.id.settings, SettingsHome.class);
	}

	static ListView rows(Activity screen) {
		return (ListView) screen.findViewById(R.id.categories);
	}

	<T extends Activity> T open(int position, Class<T> screen) {
		// Fixtures.next asserts the started class, so open fails if the row leads anywhere else.
		Fixtures.click(rows(home), position);
		return Fixtures.next(home, screen);
	}

	/** The check icon that a boolean row shows. */
	static int checkIcon(Activity screen, int position) {
		// The row view is built again from the adapter, so it shows the current preference. The
		// drawable's source resource id tells the on icon from the off icon.
		ImageView icon = (ImageView) rows(screen).getAdapter().getView(position, null, rows(screen)).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachRowOfTheHomeOpensItsScreen() {
		// Home rows 0 to 5 open the General, Viewer, Catalog, Download, Performance and
		// Subscriptions screens, in that order.
		assertEquals("General\nGeneral preferences like Starting View, Catalog View mode etc.\n", Fixtures.row(rows(home), 0));
		open(0, GeneralSettings.class);
		open(1, ViewerSettings.class);
		open(2, CatalogSettings.class);
		open(3, DownloadSettings.class);
		open(4, PerformanceSettings.class);
		open(5, SubscriptionsActivity.class);
	}

	@Test
	public void viewerRowsShowTheirValuesTogglesFlipAndChoicesAreSaved() {
		ViewerSettings viewer = open(1, ViewerSettings.class);
		assertEquals("Limit Gesture Zone\nDon't Limit\n", Fixtures.row(rows(viewer), 6));
		// Row 4, split-2-ups, starts checked. One click clears both the preference and the icon.
		assertEquals(R.drawable.btn_check_on_holo_dark, checkIcon(viewer, 4));

		Fixtures.click(rows(viewer), 4);
		assertFalse(prefs().getBooleanPreference("split-2-ups"));
		assertEquals(R.drawable.btn_check_off_holo_dark, checkIcon(viewer, 4));

		Fixtures.click(rows(viewer), 6);
		Fixtures.choose("Top 25%");
		assertEquals("Limit Gesture Zone\nTop 25%\n", Fixtures.row(rows(viewer), 6));
		Fixtures.click(rows(viewer), 1);
		Fixtures.choose("Fit Height");
		assertEquals("Fit Height", prefs().getPreference("view-mode"));
		// After the view mode changes, the viewer screen's result code is expected to be
		// RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
	}

	@Test
	public void downloadAndPerformanceRowsChangeTheirPreferences() {
		DownloadSettings downloads = open(3, DownloadSettings.class);
		assertEquals("Maximum Parallel Downloads\n2\n", Fixtures.row(rows(downloads), 0));
		Fixtures.click(rows(downloads), 0);
		Fixtures.choose("3");
		assertEquals("Maximum Parallel Downloads\n3\n", Fixtures.row(rows(downloads), 0));
		Fixtures.click(rows(downloads), 5);
		Fixtures.choose("No Notification");
		assertEquals("No Notification", prefs().getPreference("notify"));
		Fixtures.click(rows(downloads), 2);
		assertTrue(prefs().getBooleanPreference("download-only-on-wifi"));

		// The download screen stays open while home starts the performance screen.
		PerformanceSettings performance = open(4, PerformanceSettings.class);
		Fixtures.click(rows(performance), 0);
		Fixtures.choose("9 MB");
		// Unlike the other choices, this one is not stored as its option text: picking 9 MB stores
		// 9.
		assertEquals("9", prefs().getPreference("max-image-memory"));
		Fixtures.click(rows(performance), 1);
		assertFalse(prefs().getBooleanPreference("use-animation"));
	}

	@Test
	public void removingCoversDeletesThoseOfComicsNotDownloadedAndDecliningKeepsThem() throws Exception {
		// Comic 1101 is downloaded and 1102 is not. Both get an empty file at their cover path.
		Fixtures.downloaded(1101);
		for (int id : new int[] { 1101, 1102 })
			new File(CatalogFolderManager.getCoverPath(id)).createNewFile();
		prefs().setPreference("comic-covers", "Normal covers");
		CatalogSettings catalog = open(2, CatalogSettings.class);
		assertEquals("Comic Covers\nNormal covers\n", Fixtures.row(rows(catalog), 0));

		Fixtures.click(rows(catalog), 0);
		Fixtures.choose("Low Res covers (65MB approx.)");
		// Declining the confirmation keeps the previous covers setting.
		Fixtures.answer(false);
		assertEquals("Normal covers", prefs().getPreference("comic-covers"));

		Fixtures.click(rows(catalog), 0);
		Fixtures.choose("No Covers");
		Fixtures.answer(true);
		// The deletion is waited for with idleUntil rather than checked at once. 1101 keeps its
		// cover because it is downloaded.
		Host.idleUntil(() -> !new File(CatalogFolderManager.getCoverPath(1102)).exists());
		assertTrue(new File(CatalogFolderManager.getCoverPath(1101)).exists());
		assertEquals("No Covers", prefs().getPreference("comic-covers"));
		// No cover file was made for 1103, so no cover is expected for it.
		assertEquals(null, ThumbnailManager.instance().getComicCover(1103));
	}
}
