/*
 * Stand-in for the Play in-app billing client classes, which no registry serves:
 * the billing service. A billing stand-in: billing is supported, nothing is ever paid. A purchase
 * request is answered with RESULT_USER_CANCELED and a restore with RESULT_OK and no purchases, so no
 * start, setting or class can make it report a purchase.
 */
package dorladex.goldencat.subscription.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported(final String itemType) {
		post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.billingSupported(true, itemType);
			}
		});
		return true;
	}

	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		final RequestPurchase request = new RequestPurchase(productId);
		post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
			}
		});
		return true;
	}

	public boolean restoreTransactions() {
		final RestoreTransactions request = new RestoreTransactions();
		post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	// answers arrive later on the main thread, as the market's do
	private void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
