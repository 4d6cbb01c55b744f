package dorladex.goldencat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Preferences;

/**
 * What the tests make and how they act on screens as a user does.
 */
final class Fixtures {

	static final int kMargin = 10;

	static Preferences prefs() {
		return AppDatabase.instance().getAppPreferences();
	}

	/** A PNG page of that size: a white margin around a block of the colour, or of two side by side. */
	static byte[] page(int width, int height, int... colors) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.clipRect(kMargin, kMargin, width - kMargin, height - kMargin);
		canvas.drawColor(colors[0]);
		if (colors.length > 1) {
			canvas.clipRect(width / 2, 0, width, height);
			canvas.drawColor(colors[1]);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** A CBZ of pages, each {width, height, colour[, right half's colour]}, named in page order. */
	static File cbz(File file, int[]... pages) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < pages.length; i++) {
				zip.putNextEntry(new ZipEntry(String.format("page%02d.png", i + 1)));
				zip.write(page(pages[i][0], pages[i][1], java.util.Arrays.copyOfRange(pages[i], 2, pages[i].length)));
				zip.closeEntry();
			}
		}
		return file;
	}

	/** Puts a CBZ at the comic's path and records it as a finished download does. */
	static ComicBookData downloaded(int comicId, int[]... pages) throws Exception {
		ComicBookData comic = AppDatabase.instance().getCatalog().getComic(comicId);
		cbz(new File(comic.absolutePath()), pages);
		comic.setDownloaded();
		AppDatabase.instance().getCatalog().updateRecord(comic);
		CatalogUtils.fixDownloadCountForSeriesAndPublisher(comic);
		return comic;
	}

	/** Four portrait pages of different colours. */
	static ComicBookData downloaded(int comicId) throws Exception {
		return downloaded(comicId, new int[] { 300, 450, Color.RED }, new int[] { 300, 450, Color.GREEN },
				new int[] { 300, 450, Color.BLUE }, new int[] { 300, 450, Color.YELLOW });
	}

	/** Starts the app, declines the covers question and opens the screen of a Dashboard button. */
	static <T extends Activity> T startAt(int button, Class<T> screen) {
		Dashboard dashboard = Host.start();
		answer(false);
		click(dashboard, button);
		return next(dashboard, screen);
	}

	/** The activity that inActivity started last, created and resumed. */
	static <T extends Activity> T next(Activity inActivity, Class<T> type) {
		Intent intent = shadowOf(inActivity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T outActivity = Robolectric.buildActivity(type, intent).setup().get();
		Host.idle();
		return outActivity;
	}

	/** The options menu as the window builds and prepares it. */
	static Menu menu(Activity activity) {
		Menu outMenu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(outMenu);
		activity.onPrepareOptionsMenu(outMenu);
		return outMenu;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(boolean positive) {
		dialog().getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
	}

	/** The items that the latest dialog's list offers. */
	static List<String> options() {
		List<String> outItems = new ArrayList<String>();
		ListAdapter items = dialog().getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			outItems.add(items.getItem(i).toString());
		return outItems;
	}

	/** Picks an item of the latest dialog's list. */
	static void choose(String item) {
		int position = options().indexOf(item);
		if (position < 0)
			throw new AssertionError(item + " is not offered in " + options());
		shadowOf(dialog()).clickOnItem(position);
		Host.idle();
	}

	static void click(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Host.idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	/** The texts of a list's row. */
	static String row(AbsListView list, int position) {
		return StartApp.texts(list.getAdapter().getView(position, null, list));
	}
}
