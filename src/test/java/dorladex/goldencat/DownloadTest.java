/*
 * Runs the downloader end to end against the Server rule, whose comic() and covers() prepare what
 * the service fetches. It covers account registration and recovery, queuing from the catalog, the
 * completion notification, auto-clearing, the subscription gate, resuming a partial file, checksum
 * failure, unknown comics, parallel and serial downloads, wifi-only mode, cover packs, progress
 * states, a rebuilt queue and a stopped service. Tests wait on conditions with Host.idleUntil
 * rather than fixed sleeps. Helpers read comics from AppDatabase and downloads from the live
 * DownloaderService queue.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowNetworkInfo;

import dorladex.comicreader.utils.SimpleCrypto;
import dorladex.goldencat.catalog.AccountManager;
import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.service.Download;
import dorladex.goldencat.service.Download.DownloadStatus;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.service.QueueUpdateListener;
import dorladex.goldencat.subscription.SubscriptionManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

	@Rule
	public Server server = new Server();

	Dashboard dashboard;

	@Before
	public void start() throws Exception {
		dashboard = Host.start();
		Fixtures.answer(false);
	}

	static ComicBookData comic(int id) {
		return AppDatabase.instance().getCatalog().getComic(id);
	}

	/**
	 * Linear search of the queue by the comic's refid; it returns null when the comic is not
	 * queued, which the auto-clear test relies on.
	 */
	static Download download(int refId) {
		for (Download download : DownloaderService.getInstance().getDownloadQueue())
			if (download.Data.refid == refId)
				return download;
		return null;
	}

	static void subscribe() {
		// Registers a subscription starting now; without one, downloads stay waiting.
		SubscriptionManager.instance().registerSubscription(System.currentTimeMillis(), "test-ref", "dorladex.goldencat.play.monthly.99");
	}

	Catalog catalogAt(int comicId) {
		// Opens the catalog positioned at the comic and returns the started Catalog.
		dorladex.comicreader.utils.CatalogUtils.displayComicInCatalog(dashboard, comicId);
		return Fixtures.next(dashboard, Catalog.class);
	}

	@Test
	public void aFirstDownloadRegistersTheDeviceAndKeepsTheAccount() throws Exception {
		server.comic(1101);
		subscribe();
		DownloaderService.getInstance().enqueueComicDownload(1101);
		Host.idleUntil(() -> comic(1101).isDownloaded());

		String account = prefs().getPreference("account-id");
		assertNotNull(account);
		File kept = new File(CatalogFolderManager.getRootPath(), "gc.bin");
		String stored = new String(Files.readAllBytes(kept.toPath()));
		// The stored file must not hold the account id in clear text; decrypted, it reads
		// "account:token".
		assertFalse(stored.contains(account));
		assertEquals(account + ":" + prefs().getPreference("token"), SimpleCrypto.decrypt("CYPHER_SEED_PLACEHOLDER", stored));

		// a new install finds the account again on storage, and the server knows it
		FreshApp.set(AppDatabase.class, "_instance", FreshApp.construct(AppDatabase.class));
		// The database is rebuilt from scratch and AccountManager's singleton is cleared, so the
		// account id can only be recovered from gc.bin.
		ComicReaderApp.getContext().deleteDatabase(AppDatabase.kDBName);
		FreshApp.set(AppDatabase.class, "_instance", FreshApp.construct(AppDatabase.class));
		AppDatabase.instance().initialize();
		FreshApp.set(AccountManager.class, "_instance", null);
		assertNull(prefs().getPreference("account-id"));
		assertEquals(account, AccountManager.instance().getAccountId());
	}

	@Test
	public void anAccountThatTheServerDoesNotKnowIsReplacedByANewOne() throws Exception {
		try (FileOutputStream kept = new FileOutputStream(new File(CatalogFolderManager.getRootPath(), "gc.bin"))) {
			// Stores an account, 999, that the server does not know, so registration must replace
			// it with a new id.
			kept.write(SimpleCrypto.encrypt("CYPHER_SEED_PLACEHOLDER", "999:0123456789abcdefghijklmnopqrstuv").getBytes());
		}
		server.comic(1101);
		subscribe();
		DownloaderService.getInstance().enqueueComicDownload(1101);
		Host.idleUntil(() -> comic(1101).isDownloaded());
		assertNotEquals("999", prefs().getPreference("account-id"));
	}

	@Test
	public void aComicQueuedFromTheCatalogIsDownloadedAndItsNotificationOpensItsInfo() throws Exception {
		File served = server.comic(2101);
		subscribe();
		Catalog catalog = catalogAt(2101);
		CatalogTest.tap(catalog, "The Iron Falcon #1");
		Fixtures.answer(true);
		Host.idleUntil(() -> comic(2101).isDownloaded());

		ComicBookData comic = comic(2101);
		// The stored file must match the served bytes exactly.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(comic.absolutePath()).toPath()));
		assertNotNull(ThumbnailManager.instance().getComicCover(2101));
		// Series 21 and publisher 2 each rise to one comic on disk.
		assertEquals(1, AppDatabase.instance().getSeries().getSeries(21).ondiskcount);
		assertEquals(1, AppDatabase.instance().getPublishers().getPublisher(2).ondiskcount);
		assertEquals(Download.DownloadStatus.ekCompleted, download(2101).Status);
		assertTrue(download(2101).Data.isCompleted());

		NotificationManager notifications = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
		// The completion notification is posted under id 1.
		Notification done = shadowOf(notifications).getNotification(1);
		assertEquals("The Iron Falcon #1 has been downloaded.", shadowOf(done).getContentText());
		Intent tap = shadowOf(done.contentIntent).getSavedIntent();
		// Tapping the notification goes through the receiver activity, which then opens ComicInfo
		// for the comic.
		NotificationIntentReceiverActivity receiver = Robolectric.buildActivity(NotificationIntentReceiverActivity.class, tap).setup().get();
		Host.idle();
		Intent info = shadowOf(receiver).getNextStartedActivity();
		assertEquals(ComicInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(2101, info.getIntExtra("comicid", 0));
	}

	@Test
	public void autoClearRemovesACompletedComicFromTheQueue() throws Exception {
		server.comic(1201);
		subscribe();
		// With auto-clear on, a completed download leaves both the in-memory queue and the
		// downloads table.
		prefs().setBooleanPreference("auto-clear-completed", true);
		DownloaderService.getInstance().enqueueComicDownload(1201);
		Host.idleUntil(() -> comic(1201).isDownloaded());
		assertNull(download(1201));
		assertTrue(AppDatabase.instance().getDownloadsQueue().getAllDownloads().isEmpty());
	}

	@Test
	public void withoutASubscriptionTheComicStaysQueuedAndThePurchaseIsOffered() throws Exception {
		server.comic(2101);
		DownloaderService.getInstance().enqueueComicDownload(2101);
		Catalog catalog = catalogAt(2101);
		CatalogTest.tap(catalog, "The Iron Falcon #1");
		// A tap on a queued comic shows a toast instead of the queue dialog.
		assertEquals("The Iron Falcon #1 is still in the download queue, you can open it once it has been downloaded.",
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		shadowOf(catalog).clickMenuItem(R.id.downloads);
		ActiveDownloads downloads = Fixtures.next(catalog, ActiveDownloads.class);
		assertEquals(Download.DownloadStatus.ekWaiting, download(2101).Status);
		// The downloads screen shows why the comic waits.
		assertTrue(Fixtures.row((ListView) downloads.findViewById(R.id.downloadQueue), 1).contains("Waiting: No active subscription"));

		// Queuing another comic without a subscription shows the purchase dialog, and the first
		// comic stays undownloaded.
		dorladex.comicreader.utils.CatalogUtils.addComicToDownloadQueue(catalog, comic(2201));
		assertEquals(catalog.getString(R.string.needsSubscription), shadowOf(Fixtures.dialog()).getMessage().toString());
		assertFalse(comic(2101).isDownloaded());
		assertFalse(new File(comic(2101).absolutePath()).exists());
	}

	@Test
	public void aPartialTempFileResumesFromItsLength() throws Exception {
		byte[] whole = Files.readAllBytes(server.comic(3101).toPath());
		// The expected size is set to the full length, so a temp file of half that length is
		// resumed from byte whole.length / 2.
		comic(3101).size = whole.length;
		try (FileOutputStream partial = new FileOutputStream(CatalogFolderManager.getComicTempFile(3101))) {
			partial.write(whole, 0, whole.length / 2);
		}
		subscribe();
		DownloaderService.getInstance().enqueueComicDownload(3101);
		Host.idleUntil(() -> comic(3101).isDownloaded());
		assertArrayEquals(whole, Files.readAllBytes(new File(comic(3101).absolutePath()).toPath()));
	}

	@Test
	public void aChecksumMismatchEndsInAnErrorAndARetry() throws Exception {
		byte[] whole = Files.readAllBytes(server.comic(3102).toPath());
		comic(3102).size = whole.length;
		// Half a file of zeros passes as a partial download, so the resumed result fails its
		// checksum; the error is recorded and a retry still ends with the right bytes.
		try (FileOutputStream damaged = new FileOutputStream(CatalogFolderManager.getComicTempFile(3102))) {
			damaged.write(new byte[whole.length / 2]);
		}
		subscribe();
		DownloaderService.getInstance().enqueueComicDownload(3102);
		Host.idleUntil(() -> comic(3102).isDownloaded());
		assertEquals("Downloaded file is corrupted.", download(3102).ErrorMessage);
		assertArrayEquals(whole, Files.readAllBytes(new File(comic(3102).absolutePath()).toPath()));
	}

	@Test
	public void anUnknownComicReachesTheDownloadsErrorMessage() throws Exception {
		subscribe();
		// The server was never given comic 1103, so its download ends in error.
		DownloaderService.getInstance().enqueueComicDownload(1103);
		Host.idleUntil(() -> download(1103).Status == Download.DownloadStatus.ekError);
		assertEquals("No such comic.", download(1103).ErrorMessage);
	}

	@Test
	public void withTwoParallelDownloadsBothComicsTransferAtOnce() throws Exception {
		// 24 << 20 is 25,165,824 bytes, large enough that the two transfers overlap in time.
		byte[] first = Files.readAllBytes(server.comic(1101, 24 << 20).toPath());
		byte[] second = Files.readAllBytes(server.comic(1102, 24 << 20).toPath());
		subscribe();
		prefs().setPreference("max-parallel-downloads", "2");
		DownloaderService.getInstance().enqueueComicDownload(1101);
		DownloaderService.getInstance().enqueueComicDownload(1102);

		// a finished download leaves no temp file, so both holding bytes means both are in transfer
		File firstTemp = CatalogFolderManager.getComicTempFile(1101), secondTemp = CatalogFolderManager.getComicTempFile(1102);
		File firstDone = new File(comic(1101).absolutePath()), secondDone = new File(comic(1102).absolutePath());
		// Polls until both temp files hold bytes, either download finishes, or Host.kWaitMillis
		// passes.
		long end = System.currentTimeMillis() + Host.kWaitMillis;
		boolean together = false;
		while (!together && !firstDone.exists() && !secondDone.exists() && System.currentTimeMillis() < end)
			together = firstTemp.length() > 0 && secondTemp.length() > 0;
		assertTrue(together);

		Host.idleUntil(() -> comic(1101).isDownloaded() && comic(1102).isDownloaded());
		assertArrayEquals(first, Files.readAllBytes(firstDone.toPath()));
		assertArrayEquals(second, Files.readAllBytes(secondDone.toPath()));
	}

	@Test
	public void withOneDownloadAtATimeTheSecondWaits() throws Exception {
		server.comic(1101);
		server.comic(1102);
		subscribe();
		prefs().setPreference("max-parallel-downloads", "1");
		DownloaderService.getInstance().enqueueComicDownload(1101);
		DownloaderService.getInstance().enqueueComicDownload(1102);
		// With one slot, the first comic is downloading right after enqueue while the second
		// waits.
		assertTrue(download(1101).isDownloading());
		assertEquals(Download.DownloadStatus.ekWaiting, download(1102).Status);
		Host.idleUntil(() -> comic(1101).isDownloaded() && comic(1102).isDownloaded());
	}

	@Test
	public void withWifiOnlyADownloadWaitsForWifi() throws Exception {
		server.comic(1101);
		subscribe();
		prefs().setBooleanPreference("download-only-on-wifi", true);
		DownloaderService.getInstance().enqueueComicDownload(1101);
		Host.idle();
		// Without wifi, the download waits.
		assertEquals(Download.DownloadStatus.ekWaiting, download(1101).Status);

		ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connected wifi network plus a connectivity broadcast lets the waiting download start.
		dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idleUntil(() -> comic(1101).isDownloaded());
	}

	@Test
	public void normalCoversAreDownloadedAndShownInTheCatalog() throws Exception {
		server.covers(2, 1101, 1102, 1103);
		Fixtures.click(dashboard, R.id.settings);
		SettingsHome settings = Fixtures.next(dashboard, SettingsHome.class);
		// Settings category 2 opens CatalogSettings, whose first entry offers the cover packs.
		Fixtures.click((ListView) settings.findViewById(R.id.categories), 2);
		CatalogSettings catalogSettings = Fixtures.next(settings, CatalogSettings.class);
		Fixtures.click((ListView) catalogSettings.findViewById(R.id.categories), 0);
		Fixtures.choose("Normal covers (130MB approx.)");
		Host.idleUntil(() -> DownloaderService.getInstance().getDownloadQueue().isEmpty());

		assertTrue(new File(CatalogFolderManager.getCatalogFilePath(2)).exists());
		Bitmap cover = ThumbnailManager.instance().getComicCover(1102);
		// The downloaded covers are 60 pixels wide, and the catalog cell shows that same bitmap
		// size.
		assertEquals(60, cover.getWidth());
		Catalog catalog = catalogAt(1102);
		ImageView thumb = (ImageView) CatalogTest.cell(catalog, "Lady Lantern #2").findViewById(R.id.thumbImage);
		assertEquals(60, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void theProgressOfAComicOver21MBReaches100PercentBeforeTheTransferEnds() throws Exception {
		// A 24 MiB comic is over the 21 MB in the test's name.
		server.comic(1101, 24 << 20);
		subscribe();
		final List<DownloadStatus> states = new ArrayList<DownloadStatus>();
		DownloaderService.getInstance().setQueueUpdateListener(new QueueUpdateListener() {
			public void downloadStateChanged(int inDownloadId, DownloadStatus inNewState) { states.add(inNewState); }
			public void downloadAdded(Download item) {}
			public void downloadRemoved(int id) {}
			public void bytesReceived(int inDownloadId, int inTotalDownloaded, int inSpeed) {}
			public void downloadSizeReceived(int inDownloadId, int inSize) {}
			public void processingUpdateReceived(int inDownloadId, int inPercentageDone) {}
		});
		DownloaderService.getInstance().enqueueComicDownload(1101);
		Host.idleUntil(() -> comic(1101).isDownloaded());
		// 100% moves it to processing, and so does the transfer's end
		assertEquals(Arrays.asList(DownloadStatus.ekDownloading, DownloadStatus.ekProcessing, DownloadStatus.ekProcessing,
				DownloadStatus.ekCompleted), states);
	}

	@Test
	public void aStoredDownloadOfAComicTheCatalogDoesNotKnowEndsInErrorAndTheOthersDownload() throws Exception {
		server.comic(1101);
		subscribe();
		// A download for an id unknown to the catalog is written straight into the database, so
		// only a service that reloads the stored queue sees it.
		AppDatabase.instance().getDownloadsQueue().newDownload(9999, DownloaderService.kDownloadTypeComic, 0, 0);
		// a new service rebuilds its queue from the database
		Host.startService().enqueueComicDownload(1101);
		Host.idleUntil(() -> comic(1101).isDownloaded());
		Fixtures.click(dashboard, R.id.downloads);
		ActiveDownloads screen = Fixtures.next(dashboard, ActiveDownloads.class);
		String row = Fixtures.row(ActiveDownloadsTest.list(screen), ActiveDownloadsTest.position(screen, 9999));
		// The unknown entry shows its error row while comic 1101 still completes.
		assertTrue(row, row.startsWith("COMIC 9999\nError: No such comic.\n"));
	}

	@Test
	public void aStoppedServiceLeavesItsDownloadsStopped() throws Exception {
		server.comic(1101);
		subscribe();
		DownloaderService.getInstance().enqueueComicDownload(1101);
		Download running = download(1101);
		assertTrue(running.isDownloading());
		// Stopping the service puts a running download back to waiting.
		DownloaderService.getInstance().onDestroy();
		assertEquals(DownloadStatus.ekWaiting, running.Status);
	}

	/** The resources open now: Robolectric keeps each open CloseGuard, cursors' among them. */
	static Set<Object> openResources() throws Exception {
		// Reads Robolectric's private static set of open CloseGuards by reflection, and copies it
		// while holding the set's lock.
		Field open = ShadowCloseGuard.class.getDeclaredField("openCloseGuards");
		open.setAccessible(true);
		Set<?> guards = (Set<?>) open.get(null);
		synchronized (guards) {
			return new HashSet<Object>(guards);
		}
	}

	@Test
	public void loadingAnEmptyQueueLeavesNoCursorOpen() throws Exception {
		Set<Object> before = openResources();
		AppDatabase.instance().getDownloadsQueue().getAllDownloads();
		Set<Object> opened = openResources();
		// Only the resources opened by loading the empty queue remain after removing those already
		// open before.
		opened.removeAll(before);
		assertTrue(opened.isEmpty());
	}
}
