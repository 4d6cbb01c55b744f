/*
 * Receives purchase and purchase-update results from the in-app purchasing library and hands each
 * to an AsyncTask. The task's doInBackground turns the response into a registerSubscription or
 * cancelSubscription call on SubscriptionManager, off the main thread. onPostExecute then runs on
 * the UI thread and, when the result counts as success and a screen is attached through
 * setActivity, asks that SubscriptionsActivity to redraw.
 */
package dorladex.goldencat.subscription.amazon;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;

import dorladex.goldencat.subscription.SubscriptionManager;
import dorladex.goldencat.subscription.SubscriptionsActivity;

public class AmazonPurchaseObserver extends BasePurchasingObserver
{
	private static final String TAG = "AmazonPurchaseObserver";
	
	/**
	 * Fixed ref used for every registration or cancellation coming from a purchase-updates
	 * response, so those two calls match each other in cancelSubscription.
	 */
	private static final String kAmazonSubscriptionRefId = "amzn-subscription";
	
	/**
	 * Set while the subscriptions screen is started and cleared in its onStop; it must be a
	 * SubscriptionsActivity because onPostExecute casts it.
	 */
	private Activity mActivity;
	
	public AmazonPurchaseObserver(Context context)
	{
		super(context);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse)
	{	
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		new PurchaseAsyncTask().execute(purchaseResponse);	
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
	{
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
		new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);	
	}

	private void printReceipt(Receipt receipt)
	{
		Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
	}
	
	public void setActivity(Activity inActivity)
	{
		mActivity = inActivity;
	}
	
	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> 
	{
		@Override
		protected Boolean doInBackground(PurchaseResponse... params) 
		{
			final PurchaseResponse purchaseResponse = params[0];
			Boolean b;
			switch (purchaseResponse.getPurchaseRequestStatus()) 
			{
				case SUCCESSFUL:
				{	
					final Receipt receipt = purchaseResponse.getReceipt();	
					// Uses the start of the subscription period as the purchase time and the
					// receipt's purchase token as the stored ref.
					SubscriptionManager.instance().registerSubscription(receipt.getSubscriptionPeriod().getStartDate().getTime(), 
																																				 receipt.getPurchaseToken(), 
																																				 receipt.getSku());
					printReceipt(receipt);
					b = true;
					break;
				}
				case FAILED:
				{				
					Log.v(TAG, "Failed purchase for request: " + purchaseResponse.getRequestId());
					b = false;
					break;
				}
				case INVALID_SKU:
				{
					Log.v(TAG, "Invalid Sku");
					b = false;
					break;
				}
				// Any other status counts as no change, so the screen is not refreshed.
				default:
					b = false;
					break;
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			if (success && mActivity!= null)
			{
				((SubscriptionsActivity) mActivity).subscriptionStateChanged();
			}
		}
	}
	
	private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> 
	{
		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... params) 
		{
			final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
			boolean outStatus = false;
			if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
			{
				Receipt activeReceipt = null;
				// pick the receipt to register from those in the response
				for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) 
				{	
					SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
					// Keeps the last receipt in iteration order whose period has an end date;
					// receipts without one are only logged.
					if (subscriptionPeriod.getEndDate() != null) activeReceipt = receipt;
					printReceipt(receipt);
				}
				
				if (activeReceipt != null)
				{
					SubscriptionPeriod subscriptionPeriod = activeReceipt.getSubscriptionPeriod();
					Date startDate = subscriptionPeriod.getStartDate();
					
					SubscriptionManager.instance().registerSubscription(startDate.getTime(), kAmazonSubscriptionRefId, activeReceipt.getSku());
				}
				else
				{
					// With no such receipt the state is cleared, but only if the stored ref is the
					// fixed update ref.
					SubscriptionManager.instance().cancelSubscription(0, kAmazonSubscriptionRefId, "");
				}
				// Success here means the request succeeded, whichever branch ran, so the screen
				// redraws in both cases.
				outStatus = true;
			}
			return outStatus;
		}
		
		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			if (success && mActivity!= null)
			{
				((SubscriptionsActivity) mActivity).subscriptionStateChanged();
			}
		}
	}
}
