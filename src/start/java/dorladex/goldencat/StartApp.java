package dorladex.goldencat;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts GoldenCat as its users do, on Robolectric, then writes a screenshot of the screen to
 * target/start.png and prints the texts of the screen and of any dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComicReaderApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Dashboard dashboard = Host.start();
		show(dashboard, "target/start.png");
	}

	/** The grid on top of the Catalog's stack: the last one added. */
	static AdapterView<?> grid(Catalog catalog) {
		ViewGroup stack = (ViewGroup) catalog.findViewById(R.id.catalogGrid);
		return (AdapterView<?>) stack.getChildAt(stack.getChildCount() - 1);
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
