/*
 * Stand-in for Amazon in-app purchasing (com.amazon.inapp.purchasing), which no registry serves:
 * the observer base that receives the store's answers on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	protected final Context mContext;

	public BasePurchasingObserver(Context context) {
		mContext = context;
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}
}
