/*
 * Process-wide holder of the subscription state. It caches the persisted has-subscription flag,
 * picks the billing provider for this build, and throttles restore requests to one per day unless
 * forced. Billing callbacks feed back through registerSubscription and cancelSubscription, which
 * rewrite the stored purchase preferences and then notify the DownloaderService. A flag, kept set
 * by the subscriptions screen while it is started, stops purchase prompts from stacking.
 */
package dorladex.goldencat.subscription;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import dorladex.goldencat.AppVersion;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.subscription.amazon.AmazonSubscriptionProvider;
import dorladex.goldencat.subscription.google.GoogleSubscriptionProvider;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

public class SubscriptionManager
{
	private static SubscriptionManager _instance = null;
	
	private static String TAG = "Subscription Manager";
	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day between automatic restore calls.
	 */
	private static long kSubscriptionRecheckDelay = 24*60*60*1000;
	
	/**
	 * In-memory copy of the has-subscription preference; the two billing handlers write it back
	 * whenever they change it.
	 */
	private boolean				hasActiveSubscription = false;
	
	/**
	 * True from the moment a purchase prompt is shown until the user declines it or the
	 * subscriptions screen stops, so repeated checks do not open a second dialog.
	 */
	private boolean				_subscriptionDialogOrActivityShowing = false;
	
	public ISubscriptionProvider	Provider;
	
	public static SubscriptionManager instance()
	{
		if (_instance == null)
		{
			_instance = new SubscriptionManager();
		}
		return _instance;
	}
	
	
	private SubscriptionManager()
	{
		// Reads the persisted flag before any provider exists, so the state survives restarts
		// without waiting for the store.
		hasActiveSubscription = checkActiveSubscription();
		
		Provider = AppVersion.isGoogleRelease()? new GoogleSubscriptionProvider() : new AmazonSubscriptionProvider();
	}

	public boolean isSubscriptionActive()
	{
		return hasActiveSubscription;
	}
	
	public void	checkAndPromptForSubscription(Activity parentActivity, int prompt)
	{
		if (!isSubscriptionActive())
		{
			startSubscriptionPurchase(parentActivity, parentActivity.getString(prompt));
		}
	}
	
	public void checkSubscriptionState(boolean inForce)
	{
		long lastchecked = AppDatabase.instance().getAppPreferences().getIntegerPreference("last-subscription-check", 0L);
		long currenttime = System.currentTimeMillis();
		long intervalsincelastcheck = currenttime - lastchecked;
		// On first run the default of 0 makes the interval equal the current time, so a restore
		// runs; e.g. last check 100,000,000 and now 190,000,000 gives 90,000,000 > 86,400,000, so
		// restore again. The timestamp is stored right after the request is made, whatever its
		// result.
		if (inForce || intervalsincelastcheck > kSubscriptionRecheckDelay)
		{
			Log.d(TAG, "Making restore subscription call");
			Provider.restoreSubscriptions();
			AppDatabase.instance().getAppPreferences().setPreference("last-subscription-check", String.valueOf(currenttime));
		}
	}
	
	public void 	startSubscriptionPurchase(final Activity inActivity, String prompt)
	{
		if (!_subscriptionDialogOrActivityShowing)
		{
			// Set before the dialog appears; after confirmation it stays true because the
			// subscriptions screen takes over and clears it in onStop.
			_subscriptionDialogOrActivityShowing = true;
			MiscDialogs.throwConfirmationDialog(inActivity, "Purchase Subscription", prompt, new MiscDialogs.DialogResultListener()
			{	
				@Override
				public void onDialogResult(boolean inStatus)
				{
				   if (inStatus)
				   {
					   Intent intent = new Intent(inActivity, SubscriptionsActivity.class);
					   inActivity.startActivity(intent);
				   }
				   else
				   {
					   _subscriptionDialogOrActivityShowing = false;
				   }
				}
			});
		}
	}
	
	////////////////////////////////////// Handler for billing callbacks.. ///////////////////////////////////////////
	
	public void 			registerSubscription(long inPurchaseTimestamp, String refid, String sku)
	{
		// Locks the singleton so results handled on background threads do not interleave their
		// preference writes.
		synchronized (_instance) 
		{
			Log.d(TAG, "Registering Subscription for sku: " + sku + ", refid: " + refid);
			Preferences prefs = AppDatabase.instance().getAppPreferences();
			
			hasActiveSubscription = true;
			prefs.setBooleanPreference("has-subscription", hasActiveSubscription);
			prefs.setPreference("purchase-ref", refid);
			prefs.setPreference("purchased-product", sku);
			prefs.setPreference("purchase-timestamps", 	String.valueOf(inPurchaseTimestamp));
		}
		DownloaderService.getInstance().preferenceUpdated();
	}

	public void 			cancelSubscription(long inPurchaseTimestamp, String refid, String sku)
	{
		Log.d(TAG, "Received cancel notification for sku: " + sku + ", refid: " + refid);
		synchronized (_instance) 
		{
			Preferences prefs = AppDatabase.instance().getAppPreferences();
			String storedref = prefs.getPreference("purchase-ref");
			// State is cleared only when refid matches the stored purchase-ref, ignoring case; a
			// mismatched notice changes nothing but still notifies the downloader.
			if (storedref.equalsIgnoreCase(refid))
			{
				Log.d(TAG, "Canceling Subscription");
				hasActiveSubscription = false;
				prefs.setBooleanPreference("has-subscription", hasActiveSubscription);
				prefs.setPreference("purchase-ref", "");
				prefs.setPreference("purchased-product", "");
				prefs.setPreference("purchase-timestamps", "");
			}
		}
		
		DownloaderService.getInstance().preferenceUpdated();
	}
	
	
	////////////////////////////////////// Internal Calls //////////////////////////////////
	
	
	
	private boolean checkActiveSubscription()
	{
		return AppDatabase.instance().getAppPreferences().getBooleanPreference("has-subscription");
	}
	public void setSubscriptionsActivity(Activity inActivity)
	{
		_subscriptionDialogOrActivityShowing = (inActivity != null); 
		
		Provider.setActivity(inActivity);
	}
}
