/*
 * Drives the subscriptions screen, opened from a row of the settings list. The tests check that
 * the two products are listed and that a purchase leaves no active subscription. They also check
 * that the check button stores a new check time, and that a registered subscription hides the
 * purchase panel and shows its own details.
 */
package dorladex.goldencat;

import static dorladex.goldencat.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorladex.goldencat.subscription.SubscriptionManager;
import dorladex.goldencat.subscription.SubscriptionsActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {

	SettingsHome home;

	@Before
	public void openSettings() {
		// Each test begins on SettingsHome, reached through the settings control.
		home = Fixtures.startAt(R.id.settings, SettingsHome.class);
	}

	SubscriptionsActivity open() {
		// Index 5 is the sixth settings row, so moving that row in settings breaks every test
		// here.
		Fixtures.click(SettingsTest.rows(home), 5);
		return Fixtures.next(home, SubscriptionsActivity.class);
	}

	@Test
	public void theActiveProductsAreListedAndAPurchaseLeavesTheSubscriptionInactive() {
		SubscriptionsActivity screen = open();
		ListView products = (ListView) screen.findViewById(R.id.subscriptions);
		assertEquals(2, products.getCount());
		assertTrue(Fixtures.row(products, 0).startsWith("Monthly Subscription @ USD 0.99/month\n"));
		assertTrue(Fixtures.row(products, 1).startsWith("Annual Subscription @ USD 8.99/year (25% savings)\n"));
		assertEquals(View.GONE, screen.findViewById(R.id.current).getVisibility());

		// Tapping the monthly product starts a purchase that does not go through here, so no
		// subscription becomes active, has-subscription stays false and the purchase panel stays
		// visible.
		Fixtures.click(products, 0);
		assertFalse(SubscriptionManager.instance().isSubscriptionActive());
		assertFalse(prefs().getBooleanPreference("has-subscription"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.purchase).getVisibility());
	}

	@Test
	public void checkAsksTheStoreForARestore() {
		SubscriptionsActivity screen = open();
		// Zeroing the last check time lets the assertion below see that pressing the button stored
		// a new, nonzero one.
		prefs().setPreference("last-subscription-check", "0");
		Fixtures.click(screen, R.id.checkForSubscription);
		assertNotEquals(0, prefs().getIntegerPreference("last-subscription-check", 0));
		assertFalse(SubscriptionManager.instance().isSubscriptionActive());
	}

	@Test
	public void anActiveSubscriptionIsShownInsteadOfTheProducts() {
		// Registering the annual product directly makes the screen open with an active
		// subscription, which it describes with the product's price line and a purchase date.
		SubscriptionManager.instance().registerSubscription(0, "ref", "dorladex.goldencat.play.annual.899");
		SubscriptionsActivity screen = open();
		assertEquals(View.GONE, screen.findViewById(R.id.purchase).getVisibility());
		String current = ((TextView) screen.findViewById(R.id.currentSubscriptionInfo)).getText().toString();
		assertTrue(current, current.startsWith("Annual Subscription @ USD 8.99/year (25% savings)\nPurchase Date: "));
	}
}
