/*
 * Throws an uncaught exception on a separate thread and checks that a report file is written to
 * the catalog root. On the next app start the report is offered in a dialog, and the file is gone
 * once shown. The positive button then launches a chooser that wraps a mail intent with a fixed
 * subject and a body that starts with a version header and includes the exception.
 */
package dorladex.goldencat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import dorladex.comicreader.utils.GlobalErrorHandler;
import dorladex.goldencat.catalog.CatalogFolderManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReportTest {

	@Test
	public void aCrashIsWrittenToDiskAndOfferedByMailOnTheNextStart() throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("the page went missing");
		});
		crashing.start();
		// Joining the thread ensures that the uncaught-exception handling has run before the file
		// and FreshApp.lastCrash are checked.
		crashing.join();
		File report = new File(CatalogFolderManager.getRootPath() + GlobalErrorHandler.kStackTraceFileName);
		assertTrue(report.exists());
		assertEquals("the page went missing", FreshApp.lastCrash.getMessage());

		Dashboard dashboard = Host.start();
		// The start-up dialog is answered with no; the crash offer is then taken as the last
		// dialog still showing.
		Fixtures.answer(false);
		AlertDialog offer = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing())
				offer = (AlertDialog) shown;
		assertEquals("Oops, that was embarrasing!", shadowOf(offer).getTitle());
		// Once the report has been offered, its file is already removed.
		assertFalse(report.exists());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent chooser = shadowOf(dashboard).getNextStartedActivity();
		// The chooser carries the actual mail intent in its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("GoldenCat Error Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("UnregisteredGoldenCat App Version: 1.0\n"));
		assertTrue(body, body.contains("java.lang.IllegalStateException: the page went missing"));
	}
}
