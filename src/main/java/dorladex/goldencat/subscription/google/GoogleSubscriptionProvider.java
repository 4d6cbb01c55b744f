/*
 * Connects the app's subscription interface to an in-app billing service. The constructor creates
 * a BillingService bound to the application context and registers a purchase observer with
 * ResponseHandler, so the service's callbacks reach that observer. Purchase and restore requests
 * go straight to the service, with "subs" as the item type, and their results come back to the
 * observer, which only logs them. The product list is a fixed static table filtered by each
 * entry's active field. Changing a subscription opens the store page for this app's package.
 */
package dorladex.goldencat.subscription.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import dorladex.comicreader.utils.SystemUtils;
import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.subscription.ISubscriptionProvider;
import dorladex.goldencat.subscription.SubscriptionProduct;

public class GoogleSubscriptionProvider implements ISubscriptionProvider {

	private static final String TAG = "GoogleSubscriptionProvider";

	/* Google Subscriptions Service */
	private BillingService mBillingService;
	private SubscriptionsPurchaseObserver mSubscriptionsPurchaseObserver;
	/**
	 * Fixed product table; getProducts leaves out any entry whose active field is false, and keeps
	 * the rest in the order written here.
	 */
	private static final SubscriptionProduct[] SUBSCRIPTIONS = new SubscriptionProduct[] {
			new SubscriptionProduct("dorladex.goldencat.play.monthly.99", "Monthly Subscription @ USD 0.99/month", 
					"Access to premium downloaded service for full one month.", 1, true),
			new SubscriptionProduct("dorladex.goldencat.play.annual.899", 
					"Annual Subscription @ USD 8.99/year (25% savings)", 
					"Access to premium downloaded service for full one year.", 12, true),
			new SubscriptionProduct("android.test.purchased", "Monthly Subscription 0.99$/month", 
					"Access to premium downloaded service for full one month.", 1, false),
			new SubscriptionProduct("android.test.canceled", "Yearly Subscription 7.99$/year (20% savings)", 
					"Access to premium downloaded service for full one year.", 12, false)
	};
	
	/**
	 * The billing service gets the application context rather than an activity, and the observer
	 * is registered here, so responses can arrive before setActivity is called.
	 */
	public GoogleSubscriptionProvider() {
		mBillingService = new BillingService();
		mBillingService.setContext(ComicReaderApp.getContext());
		mSubscriptionsPurchaseObserver = new SubscriptionsPurchaseObserver();
		ResponseHandler.register(mSubscriptionsPurchaseObserver);	
	}

	
	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android Market sends messages to
	 * this application.
	 */
	private class SubscriptionsPurchaseObserver extends PurchaseObserver {
		
		@Override
		public void onBillingSupported(boolean supported, String type) {
			Log.i(TAG, "supported: " + supported);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, 
				int quantity, long purchaseTime, String developerPayload) {
			
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			switch (purchaseState) {
				default:
					break;
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			Log.d(TAG, request.mProductId + ": " + responseCode);
			// Sorts the response into three outcomes (sent, cancelled, any other code) and only
			// logs each one.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user canceled purchase");
			} else {
				Log.i(TAG, "purchase failed");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// Any code other than RESULT_OK is logged together with the code that was received.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}

	
	@Override
	public void restoreSubscriptions() {
		mBillingService.restoreTransactions();
	}


	@Override
	public void purchaseSubscription(String sku) {
		// Passes "subs" as the item type and null as the developer payload.
		mBillingService.requestPurchase(sku, "subs", null);
	}


	@Override
	public List<SubscriptionProduct> getProducts() {
		List<SubscriptionProduct> products = new ArrayList<SubscriptionProduct>();
		
		// Scans the table in order, so the result keeps the declaration order; if no entry is
		// active the list is empty, never null.
		for (int nIndex = 0; nIndex < SUBSCRIPTIONS.length; nIndex ++) {
			SubscriptionProduct entry = SUBSCRIPTIONS[nIndex];
			if (entry.active) {
				products.add(entry);
			}
		}
		
		return products;
	}


	@Override
	public void modifySubscription(Activity inParent) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + SystemUtils.getApplicationPackage()));
		inParent.startActivity(intent);		
	}


	@Override
	public boolean supportsSubscription() {
		// The answer comes from the service's check for the "subs" type.
		return mBillingService.checkBillingSupported("subs");
	}


	@Override
	public void setActivity(Activity activity) {
		// Forwards the activity to the observer.
		mSubscriptionsPurchaseObserver.setActivity(activity);
	}
}
