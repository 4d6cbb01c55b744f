/*
 * Exercises the Dashboard's buttons and menu items. It covers opening each screen, the catalog
 * statistics dialog, deleting read comics, the last-read bar and the prompt shown on restart for
 * downloads waiting on a subscription. Each test starts the host and answers its first dialog with
 * no before acting.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.service.DownloaderService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

	Dashboard dashboard;

	@Before
	public void start() {
		dashboard = Host.start();
		Fixtures.answer(false);
	}

	@Test
	public void eachButtonOpensItsScreen() {
		Fixtures.click(dashboard, R.id.catalog);
		// The catalog is opened with "intent-action" 0; the -1 default distinguishes a missing
		// extra.
		assertEquals(0, Fixtures.next(dashboard, Catalog.class).getIntent().getIntExtra("intent-action", -1));
		Fixtures.click(dashboard, R.id.help);
		Fixtures.next(dashboard, Help.class);
		Fixtures.click(dashboard, R.id.settings);
		Fixtures.next(dashboard, SettingsHome.class);
		Fixtures.click(dashboard, R.id.mydownloads);
		// Both list buttons open UserLists, and the action bar title shows which list was chosen.
		assertEquals("My Comics", Fixtures.next(dashboard, UserLists.class).getSupportActionBar().getTitle());
		Fixtures.click(dashboard, R.id.readingList);
		assertEquals("I'm Reading", Fixtures.next(dashboard, UserLists.class).getSupportActionBar().getTitle());
		Fixtures.click(dashboard, R.id.downloads);
		Fixtures.next(dashboard, ActiveDownloads.class);
	}

	@Test
	public void catalogStatsCountTheCatalog() throws Exception {
		Fixtures.downloaded(1101).setReadState(true);
		shadowOf(dashboard).clickMenuItem(R.id.showStats);
		String stats = shadowOf(Fixtures.dialog()).getMessage().toString();
		// The catalog holds 10 comics with 40 pages in all.
		assertTrue(stats, stats.contains("Total Comics in Catalog: 10\nTotal Pages: 40\n"));
		assertTrue(stats, stats.contains("Comics On Disk: 1 ("));
		assertTrue(stats, stats.contains("Total Read Comics: 1\nTotal Read Pages: 4\n"));
		// One read comic out of 10 gives 10.00%, and its 4 pages give the read page count.
		assertTrue(stats, stats.contains("read 10.00% of GoldenCat collection."));
	}

	@Test
	public void deleteReadComicsDeletesTheirFilesAndSaysHowMany() throws Exception {
		ComicBookData read = Fixtures.downloaded(1101);
		read.setReadState(true);
		ComicBookData unread = Fixtures.downloaded(1102);
		shadowOf(dashboard).clickMenuItem(R.id.deleteRead);
		// Only downloaded comics that are read are counted, so 1 of the 2 downloaded comics is
		// selected.
		assertTrue(shadowOf(Fixtures.dialog()).getMessage().toString().startsWith("This will delete 1 comics"));
		Fixtures.answer(true);

		assertEquals("1 comic file[s] deleted.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(read.absolutePath()).exists());
		assertFalse(read.isDownloaded());
		// The unread downloaded comic keeps its file.
		assertTrue(new File(unread.absolutePath()).exists());
	}

	@Test
	public void theLastReadBarShowsTheLastIncompleteComicAndReopensIt() throws Exception {
		View bar = dashboard.findViewById(R.id.lastReadContainer);
		assertEquals(View.GONE, bar.getVisibility());

		ComicBookData comic = Fixtures.downloaded(3101);
		comic.setAutosaveLocation(2);
		// The bar appears only once this preference names a downloaded comic with an autosave
		// location, and resuming refreshes it.
		prefs().setPreference("Last Incomplete Comic", "3101");
		dashboard.onContinueResume();
		assertEquals(View.VISIBLE, bar.getVisibility());

		Fixtures.click(dashboard, R.id.cover);
		Intent reader = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Viewer.class.getName(), reader.getComponent().getClassName());
		assertEquals(3101, reader.getIntExtra("comicid", 0));

		comic.setReadState(true);
		// After the comic is marked read it no longer counts as incomplete, and the bar hides
		// again.
		dashboard.onContinueResume();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void queuedComicsWaitingForASubscriptionArePromptedOnReturn() throws Exception {
		DownloaderService.getInstance().enqueueComicDownload(1101);
		// Restarting with a queued comic and no subscription raises the "awaiting subscription"
		// prompt.
		dashboard.onRestartApp();
		assertEquals(dashboard.getString(R.string.downloadsAwaitingSubscription), shadowOf(Fixtures.dialog()).getMessage().toString());
	}
}
