/*
 * Exercises the comic viewer on comic 1101, downloaded before each test, by starting it with
 * comicid and Bookmark extras. The viewer is then fed synthetic touches, keys, menu clicks,
 * settings results and preference changes. The current page is read as a zero-based index from the
 * viewer's comic file, and zoom as the X scale of the page view's image matrix. The tests cover
 * page turns, the page a comic opens on, touch zones, the offer at the end of a comic, bookmarks,
 * a missing file, view modes and zoom, rotation, orientation and brightness, and sharing a page.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

	ComicBookData comic;

	@Before
	public void downloadAComic() throws Exception {
		Host.start();
		comic = Fixtures.downloaded(1101);
	}

	static ActivityController<Viewer> open(int comicId, boolean fromBookmark) {
		Intent intent = new Intent(ComicReaderApp.getContext(), Viewer.class);
		intent.putExtra("comicid", comicId);
		intent.putExtra("Bookmark", fromBookmark);
		// setup takes the viewer through create, start and resume, so the page view has its size
		// and page when the caller reads them. fromBookmark asks the viewer to open at the saved
		// bookmark.
		ActivityController<Viewer> outController = Robolectric.buildActivity(Viewer.class, intent).setup();
		Host.idle();
		return outController;
	}

	static int page(Viewer viewer) {
		return viewer.mComicFile.getCurrentIndex();
	}

	/** A quick horizontal fling across the page at height y. */
	static void swipe(Viewer viewer, float fromX, float toX, float y) {
		long start = SystemClock.uptimeMillis();
		// The events are down, a move halfway and up, 40 ms apart at one height. From 280 to 40
		// the finger travels 240 pixels left in 80 ms.
		float[] xs = { fromX, (fromX + toX) / 2, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			viewer.mPageView.dispatchTouchEvent(MotionEvent.obtain(start, start + 40 * i, actions[i], xs[i], y, 0));
		Host.idle();
	}

	static void swipeLeft(Viewer viewer) {
		// A swipe from right to left turns forward, for example from page 0 to 1.
		swipe(viewer, 280, 40, 100);
	}

	static void tap(Viewer viewer, float x) {
		long start = SystemClock.uptimeMillis();
		viewer.mPageView.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 100, 0));
		viewer.mPageView.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, 100, 0));
		// Advancing the main looper clock by 300 ms lets any delayed work posted by the tap run
		// before the page is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void readingTurnsPagesAndRemembersWhereItWasLeft() {
		ActivityController<Viewer> controller = open(1101, false);
		Viewer viewer = controller.get();
		assertEquals("Lady Lantern #1", viewer.getTitle().toString());
		assertEquals(0, page(viewer));

		swipeLeft(viewer);
		swipeLeft(viewer);
		// Two left swipes go from page 0 to 2, and the right swipe from 40 to 280 comes back to
		// page 1.
		assertEquals(2, page(viewer));
		swipe(viewer, 40, 280, 100);
		assertEquals(1, page(viewer));
		controller.pause().stop().destroy();

		// Reloading the catalog from storage shows what destroying the viewer saved: readtill 1
		// and comic 1101 as the last incomplete comic.
		AppDatabase.instance().getCatalog().load();
		assertEquals(1, AppDatabase.instance().getCatalog().getComic(1101).readtill);
		assertEquals(1101, prefs().getIntegerPreference("Last Incomplete Comic", 0));
	}

	@Test
	public void opensWhereTheOpenPositionSaysOrAtTheBookmark() {
		comic.readtill = 2;
		comic.bookmark = 4;
		// With readtill 2 and bookmark 4, a plain open lands on index 2 and an open from the
		// bookmark on index 3. The bookmark value is thus one above the index it opens at.
		assertEquals(2, page(open(1101, false).get()));
		assertEquals(3, page(open(1101, true).get()));

		// The open-position preference overrides the extra: Bookmark opens at index 3 without it,
		// Start at 0, and Last Read Page with an invalid readtill falls back to 0.
		prefs().setPreference("open-position", "Bookmark");
		assertEquals(3, page(open(1101, false).get()));
		prefs().setPreference("open-position", "Start");
		assertEquals(0, page(open(1101, false).get()));
		prefs().setPreference("open-position", "Last Read Page");
		comic.readtill = ComicBookData.kInvalidPageNumber;
		assertEquals(0, page(open(1101, false).get()));
	}

	@Test
	public void tapsVolumeKeysAndRightToLeftTurnThePages() {
		Viewer viewer = open(1101, false).get();
		tap(viewer, 300);
		assertEquals(1, page(viewer));
		tap(viewer, 10);
		assertEquals(0, page(viewer));
		// Taps at x 300 and 10 turn forward and back, while a tap at x 160 turns no page and hides
		// the action bar.
		tap(viewer, 160);
		assertFalse(viewer.getSupportActionBar().isShowing());

		// Volume down is consumed and turns forward, from page 0 to 1.
		assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(1, page(viewer));

		// With right-to-left set, the same left swipe turns back, from page 1 to 0.
		prefs().setPreference("right-to-left", "true");
		swipeLeft(viewer);
		assertEquals(0, page(viewer));
	}

	@Test
	public void onlySwipesStartingInTheTouchZoneTurnPages() {
		prefs().setPreference("limit-touchzone", "Bottom 25%");
		Viewer viewer = open(1101, false).get();
		int height = viewer.mPageView.getHeight();
		// With the Bottom 25% zone, a swipe at a quarter of the height starts outside the zone and
		// stays on page 0. One 10 pixels above the bottom starts inside it and turns to page 1.
		swipe(viewer, 280, 40, height / 4);
		assertEquals(0, page(viewer));
		swipe(viewer, 280, 40, height - 10);
		assertEquals(1, page(viewer));
	}

	@Test
	public void pastTheLastPageTheNextUnreadComicIsOfferedAndThisOneMarkedRead() throws Exception {
		Fixtures.downloaded(2101);
		// readtill 3 opens the viewer on the last page, so the next left swipe goes past the end
		// and brings up the choice below.
		comic.readtill = 3;
		Viewer viewer = open(1101, false).get();
		swipeLeft(viewer);

		// Choosing the offer marks 1101 read, starts a viewer for 2101, the other downloaded
		// comic, and finishes this viewer.
		Fixtures.choose("Open next unread comic.");
		assertTrue(AppDatabase.instance().getCatalog().getComic(1101).isRead());
		Intent next = shadowOf(viewer).getNextStartedActivity();
		assertEquals(2101, next.getIntExtra("comicid", 0));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aBookmarkSurvivesAReopen() {
		ActivityController<Viewer> controller = open(1101, false);
		swipeLeft(controller.get());
		swipeLeft(controller.get());
		shadowOf(controller.get()).clickMenuItem(R.id.bookmarkPage);
		controller.pause().stop().destroy();

		AppDatabase.instance().getCatalog().load();
		// Bookmarking at index 2 stores 3, and opening from the bookmark returns to index 2.
		assertEquals(3, AppDatabase.instance().getCatalog().getComic(1101).bookmark);
		assertEquals(2, page(open(1101, true).get()));
	}

	@Test
	public void aMissingFileIsToldAndTheViewerCloses() {
		// Comic 1102 is in the catalog but is not downloaded in this test, so the viewer finishes
		// at once with a toast.
		Viewer viewer = open(1102, false).get();
		assertTrue(viewer.isFinishing());
		assertEquals("The comic file is missing or damaged, please download it again.", ShadowToast.getTextOfLatestToast());
	}

	static float scale(Viewer viewer) {
		float[] values = new float[9];
		viewer.mPageView.getImageMatrix().getValues(values);
		// Only the X scale is read, and the tests compare it with the expected ratio for each view
		// mode.
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void viewModesScaleThePageAndZoomResetsOnATurnUnlessLocked() {
		prefs().setPreference("view-mode", "Fit Height");
		Viewer viewer = open(1101, false).get();
		// Under Fit Height the expected scale is the view height divided by 450; a 900-pixel-high
		// view, for example, gives 2.
		assertEquals(viewer.mPageView.getHeight() / 450f, scale(viewer), 0.001f);
		shadowOf(viewer).clickMenuItem(R.id.viewerSettings);
		// The intent is peeked before it is consumed, because receiveResult needs it to route the
		// settings result back to the viewer.
		Intent settingsIntent = shadowOf(viewer).peekNextStartedActivity();
		ViewerSettings settings = Fixtures.next(viewer, ViewerSettings.class);
		Fixtures.click(SettingsTest.rows(settings), 1);
		Fixtures.choose("Original Size");
		// Handing back the result makes the viewer apply Original Size, which gives scale 1.
		shadowOf(viewer).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		assertEquals(1f, scale(viewer), 0.001f);

		// With a 2x zoom and no-swipe-on-zoom set, the left swipe stays on page 0, yet a tap at x
		// 300 still turns to page 1 and resets the scale to 1.
		viewer.handlePinchZoom(2f);
		assertEquals(2f, scale(viewer), 0.001f);
		prefs().setPreference("no-swipe-on-zoom", "true");
		swipeLeft(viewer);
		assertEquals(0, page(viewer));
		tap(viewer, 300);
		assertEquals("a turn resets the zoom", 1f, scale(viewer), 0.001f);

		// With lock-zoom-level set, the 2x zoom survives the tap that turns to page 2.
		prefs().setPreference("lock-zoom-level", "true");
		viewer.handlePinchZoom(2f);
		tap(viewer, 300);
		assertEquals(2, page(viewer));
		assertEquals(2f, scale(viewer), 0.001f);
	}

	@Test
	public void turnedToLandscapeThePageFitsTheNewWidth() {
		prefs().setPreference("view-mode", "Fit Height");
		ActivityController<Viewer> controller = open(1101, false);
		Viewer viewer = controller.get();
		int portraitWidth = viewer.mPageView.getWidth();
		RuntimeEnvironment.setQualifiers("+land");
		// Adding the land qualifier and passing the new configuration widens the page view. Fit
		// Height is then expected to scale by the new width divided by 300.
		controller.configurationChange(ComicReaderApp.getContext().getResources().getConfiguration());
		Host.idle();
		assertTrue(viewer.mPageView.getWidth() > portraitWidth);
		assertEquals(viewer.mPageView.getWidth() / 300f, scale(viewer), 0.001f);
	}

	@Test
	public void orientationAndBrightnessFollowThePreferences() {
		prefs().setPreference("orientation", "Landscape");
		prefs().setPreference("brightness-level", "60");
		ContentResolver settings = ComicReaderApp.getContext().getContentResolver();
		// Brightness mode starts as automatic so the assertions can see the viewer switch it to
		// manual, with a level of 60 giving 0.6, and pausing restore automatic.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		ActivityController<Viewer> controller = open(1101, false);
		Viewer viewer = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
		assertEquals(0.6f, viewer.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		controller.pause();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
	}

	@Test
	public void thePageIsSharedAsAnImage() {
		Viewer viewer = open(1101, false).get();
		shadowOf(viewer).clickMenuItem(R.id.sharePage);
		// The share goes through a chooser, so the actual share intent is read from its
		// EXTRA_INTENT.
		Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals("Lady Lantern #1, Cover", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri page = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The page is written as a JPEG file named after the comic and the page, and the file must
		// be nonempty.
		assertEquals("Lady Lantern #1-cover.jpg", page.getLastPathSegment());
		assertTrue(new java.io.File(page.getPath()).length() > 0);
	}
}
