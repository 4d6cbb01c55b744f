/*
 * Robolectric tests of the download queue screen, opened from the Dashboard that Host.start
 * launches. Each test fills the DownloaderService queue, opens the screen, and drives it through
 * its options menu, the quick-action popup bar and the row context menu. Confirmation dialogs are
 * answered with Fixtures.answer. The results are checked in the service, in the database's
 * downloads queue and in the row texts. The Server rule serves the comic files for the test whose
 * downloads really run.
 */
package dorladex.goldencat;

import static dorladex.goldencat.DownloadTest.download;
import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.service.Download;
import dorladex.goldencat.service.Download.DownloadStatus;
import dorladex.goldencat.service.DownloaderService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActiveDownloadsTest {

	@Rule
	public Server server = new Server();

	Dashboard dashboard;

	@Before
	public void start() {
		dashboard = Host.start();
		Fixtures.answer(false);
	}

	ActiveDownloads open() {
		// Taps the Dashboard's downloads button and returns the activity started by it.
		Fixtures.click(dashboard, R.id.downloads);
		return Fixtures.next(dashboard, ActiveDownloads.class);
	}

	static ListView list(ActiveDownloads screen) {
		return (ListView) screen.findViewById(R.id.downloadQueue);
	}

	/**
	 * Rows whose Download has no Data are skipped, so a returned index counts those rows too, as
	 * getView and getChildAt need.
	 */
	static int position(ActiveDownloads screen, int comicId) {
		for (int i = 0; i < list(screen).getCount(); i++) {
			Download download = (Download) list(screen).getItemAtPosition(i);
			if (download.Data != null && download.Data.refid == comicId)
				return i;
		}
		throw new AssertionError(comicId + " is not listed");
	}

	/** Taps the comic's row and picks an action of its quick-action bar. */
	static void quickAction(ActiveDownloads screen, int comicId, String action) {
		Fixtures.click(list(screen), position(screen, comicId));
		// The bar is the first child of the popup's content; every child whose text equals the
		// action is clicked.
		ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(ComicReaderApp.instance()).getLatestPopupWindow().getContentView()).getChildAt(0);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (((TextView) bar.getChildAt(i)).getText().toString().equals(action))
				bar.getChildAt(i).performClick();
		Host.idle();
	}

	static void contextMenu(ActiveDownloads screen, int comicId, String option) {
		// getChildAt indexes only the visible children, hence the list position less the first
		// visible one.
		list(screen).getChildAt(position(screen, comicId) - list(screen).getFirstVisiblePosition()).showContextMenu();
		Host.idle();
		Fixtures.choose(option);
	}

	@Test
	public void anEmptyQueueSaysSoAndCloses() {
		ActiveDownloads screen = open();
		assertEquals("No downloads in queue", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theQueueIsListedWithStatesAndTheMenuActsOnAll() {
		DownloaderService service = DownloaderService.getInstance();
		service.enqueueComicDownload(1101);
		service.enqueueComicDownload(2201);
		ActiveDownloads screen = open();
		// One row beyond the two downloads holds no download data.
		assertEquals(3, list(screen).getCount());
		String row = Fixtures.row(list(screen), position(screen, 2201));
		assertTrue(row, row.startsWith("JUNGLE TALES OF KOBA #1\nWaiting: No active subscription\nDownload Size: 0B/14.52KB\n"));
		// 28.86KB is the sum of the two comics' sizes, 14.52KB being the size of 2201.
		assertTrue(StartApp.texts(screen.findViewById(R.id.downloadStatus)).startsWith("Preferred Network Available. 2 downloads in queue with size 28.86KB."));

		shadowOf(screen).clickMenuItem(R.id.pauseAll);
		Fixtures.answer(true);
		assertEquals(DownloadStatus.ekPaused, download(1101).Status);
		assertTrue(AppDatabase.instance().getDownloadsQueue().getDownload(2201).isPaused());
		assertTrue(Fixtures.row(list(screen), position(screen, 2201)).contains("Paused"));
		shadowOf(screen).clickMenuItem(R.id.resumeAll);
		assertEquals(DownloadStatus.ekWaiting, download(2201).Status);

		shadowOf(screen).clickMenuItem(R.id.cancelAll);
		// Declining Cancel All keeps both downloads queued.
		Fixtures.answer(false);
		assertEquals(2, service.getDownloadQueue().size());
		shadowOf(screen).clickMenuItem(R.id.cancelAll);
		Fixtures.answer(true);
		assertTrue(service.getDownloadQueue().isEmpty());
		assertTrue(AppDatabase.instance().getDownloadsQueue().getAllDownloads().isEmpty());
		assertEquals(0, list(screen).getCount());
	}

	@Test
	public void pauseResumeCancelAndPriorityActOnRunningDownloads() throws Exception {
		server.comic(1101);
		server.comic(1102);
		server.comic(1103);
		DownloadTest.subscribe();
		// With one download slot, raising 1102 to high priority takes the slot from 1101, and
		// pausing 1102 hands it back.
		prefs().setPreference("max-parallel-downloads", "1");
		// the downloads wait at their first database write until this transaction ends
		AppDatabase.instance().startTrasaction();
		DownloaderService service = DownloaderService.getInstance();
		service.enqueueComicDownload(1101);
		service.enqueueComicDownload(1102);
		service.enqueueComicDownload(1103);
		ActiveDownloads screen = open();
		assertEquals(DownloadStatus.ekDownloading, download(1101).Status);

		quickAction(screen, 1102, "High Priority");
		assertTrue(download(1102).Data.isHighPriority());
		assertEquals(DownloadStatus.ekDownloading, download(1102).Status);
		assertEquals(DownloadStatus.ekWaiting, download(1101).Status);

		contextMenu(screen, 1102, "Pause");
		assertEquals(DownloadStatus.ekPaused, download(1102).Status);
		assertEquals(DownloadStatus.ekDownloading, download(1101).Status);
		contextMenu(screen, 1101, "Cancel");
		Fixtures.answer(true);
		assertNull(download(1101));
		// Ending the transaction lets the downloads go on; 1101 is cancelled and 1102 paused, so
		// 1103 alone completes until 1102 is resumed.
		AppDatabase.instance().endTrasaction(true);

		Host.idleUntil(() -> DownloadTest.comic(1103).isDownloaded());
		assertFalse(DownloadTest.comic(1101).isDownloaded());
		assertFalse(DownloadTest.comic(1102).isDownloaded());
		quickAction(screen, 1102, "Resume");
		Host.idleUntil(() -> DownloadTest.comic(1102).isDownloaded());

		shadowOf(screen).clickMenuItem(R.id.clearDownloaded);
		// Clearing the finished downloads leaves nothing, since both remaining ones completed.
		assertTrue(service.getDownloadQueue().isEmpty());
	}

	@Test
	public void aRecycledRowShowsNoOtherDownloadsProgress() {
		DownloaderService service = DownloaderService.getInstance();
		service.enqueueComicDownload(1101);
		service.enqueueComicDownload(2201);
		// Pausing 1101 before the screen opens puts the two downloads under different headers.
		service.pauseDownload(download(1101));
		ActiveDownloads screen = open();
		ListAdapter adapter = list(screen).getAdapter();
		int paused = position(screen, 1101), waiting = position(screen, 2201);
		// one row view shows both headers in turn, then the paused download, then the waiting one
		View row = adapter.getView(waiting - 1, null, list(screen));
		for (int position : new int[] { paused - 1, paused, waiting })
			adapter.getView(position, row, list(screen));
		String shown = StartApp.texts(row);
		// Progress for the paused download, whose data the row no longer shows, must not alter the
		// waiting download's texts.
		screen.bytesReceived(download(1101).Data.id, 1000, 0);
		assertEquals(shown, StartApp.texts(row));
	}
}
