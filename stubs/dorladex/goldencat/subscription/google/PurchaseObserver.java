/*
 * Stand-in for the Play in-app billing client classes, which no registry serves:
 * the base of an observer that the billing answers are handed to.
 */
package dorladex.goldencat.subscription.google;

import android.app.Activity;

public abstract class PurchaseObserver {

	protected Activity mActivity;

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
