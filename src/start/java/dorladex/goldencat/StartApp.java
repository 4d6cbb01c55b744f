package dorladex.goldencat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.subscription.SubscriptionManager;

/**
 * Starts GoldenCat as its users do, on Robolectric, then writes a screenshot of the screen to
 * target/start.png and prints the texts of the screen and of any dialog.
 *
 * With -Dcomic=ID it goes on as a user would: with a subscription set by this run's own call, it
 * queues that comic from the Catalog, waits for the download from the content server stand-in,
 * and opens the comic in the reader (target/reader.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComicReaderApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Dashboard dashboard = Host.start();
		show(dashboard, "target/start.png");

		String comic = System.getProperty("comic");
		if (comic != null) {
			read(dashboard, Integer.parseInt(comic));
		}
	}

	void read(Dashboard dashboard, int comicId) throws Exception {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		SubscriptionManager.instance().registerSubscription(System.currentTimeMillis(), "start-run", "start-run");
		CatalogUtils.displayComicInCatalog(dashboard, comicId);
		Catalog catalog = Robolectric.buildActivity(Catalog.class, Shadows.shadowOf(dashboard).getNextStartedActivity()).setup().get();
		Host.idle();
		tap(catalog, comicId);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ComicBookData data = AppDatabase.instance().getCatalog().getComic(comicId);
		Host.idleUntil(() -> data.isDownloaded());
		System.out.println("Downloaded: " + data.name + " to " + data.absolutePath());

		tap(catalog, comicId);
		Intent open = Shadows.shadowOf(catalog).getNextStartedActivity();
		Viewer viewer = Robolectric.buildActivity(Viewer.class, open).setup().get();
		Host.idle();
		show(viewer, "target/reader.png");
	}

	/** The grid on top of the Catalog's stack: the last one added. */
	static AdapterView<?> grid(Catalog catalog) {
		ViewGroup stack = (ViewGroup) catalog.findViewById(R.id.catalogGrid);
		return (AdapterView<?>) stack.getChildAt(stack.getChildCount() - 1);
	}

	static void tap(Catalog catalog, int comicId) {
		AdapterView<?> grid = grid(catalog);
		for (int position = 0; position < grid.getCount(); position++) {
			if (grid.getItemIdAtPosition(position) == comicId) {
				grid.performItemClick(null, position, comicId);
				return;
			}
		}
		throw new IllegalStateException("Comic " + comicId + " is not in the Catalog");
	}

	static void show(Activity activity, String screenshot) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(screenshot)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getTitle() + " (" + screenshot + ")");
		printTexts(root);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== Dialog");
				printTexts(dialog.getWindow().getDecorView());
			}
		}
	}

	static void printTexts(View view) {
		for (String text : texts(view).split("\n"))
			System.out.println("  " + text);
	}

	/** The non-empty texts of a view and its children, visible ones only, a line each. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				out.append(((TextView) view).getText()).append('\n');
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
