/*
 * Opens Help from the Dashboard and checks its category list. The first five rows open UserGuide
 * with a title and bundled HTML, the font size menu items change the guide's size and keep it, and
 * rows 5 and 6 start a share intent and a mail intent. Guide pages are read back from the HTML
 * handed to the WebView, not from anything rendered.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {

	Help help;

	@Before
	public void openHelp() {
		help = Fixtures.startAt(R.id.help, Help.class);
	}

	ListView rows() {
		return (ListView) help.findViewById(R.id.categories);
	}

	/**
	 * Clicks a category and returns the UserGuide it starts; next fails if another screen was
	 * started.
	 */
	UserGuide openGuide(int position) {
		Fixtures.click(rows(), position);
		return Fixtures.next(help, UserGuide.class);
	}

	/**
	 * The HTML last passed to loadDataWithBaseURL on the guide's WebView, as Robolectric's shadow
	 * records it.
	 */
	static String page(UserGuide guide) {
		return shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void eachGuideOpensWithItsTitleAndBundledText() {
		// Title and first heading for rows 0 to 4, in order. The troubleshooting heading is
		// shorter than its title.
		String[][] guides = { { "Settings Guide", "<h1>Settings Guide</h1>" }, { "How To", "<h1>How To</h1>" },
				{ "Troubleshooting Guide", "<h1>Troubleshooting</h1>" }, { "FAQ", "<h1>Frequently Asked Questions</h1>" },
				{ "Credits", "<h1>Credits</h1>" } };
		for (int i = 0; i < guides.length; i++) {
			UserGuide guide = openGuide(i);
			assertEquals(guides[i][0], guide.getTitle().toString());
			// The page itself is the failure message, so a mismatch prints the whole HTML.
			assertTrue(page(guide), page(guide).startsWith("<html><head><title>" + guides[i][0] + "</title><style"));
			assertTrue(page(guide).contains("</style>\n</head><body>\n" + guides[i][1]));
		}
	}

	@Test
	public void fontSizeUpAndDownChangeAndKeepTheSize() {
		UserGuide guide = openGuide(1);
		// Two increases and one decrease net one step, for example 16, 17, 18, then 17. That size
		// must reach the WebView, the default-html-font-size preference and a guide opened
		// afterwards.
		int size = guide.mFontSize;
		shadowOf(guide).clickMenuItem(R.id.increaseFontSize);
		shadowOf(guide).clickMenuItem(R.id.increaseFontSize);
		shadowOf(guide).clickMenuItem(R.id.decreaseFontSize);
		assertEquals(size + 1, ((WebView) guide.findViewById(R.id.webview)).getSettings().getDefaultFontSize());
		assertEquals(size + 1, prefs().getIntegerPreference("default-html-font-size", 0));
		assertEquals(size + 1, openGuide(2).mFontSize);
	}

	@Test
	public void shareAndContactUsStartTheirIntents() {
		Fixtures.click(rows(), 5);
		// Row 5 starts a wrapper intent whose EXTRA_INTENT is the send intent carrying
		// Help.kMessage.
		Intent share = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Help.kMessage, share.getStringExtra(Intent.EXTRA_TEXT));

		Fixtures.click(rows(), 6);
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@reader-app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail body must open with the version line, the registration state and a device id
		// label.
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("GoldenCat Version: 1.0\nUnregistered\nDevice Id: "));
	}
}
