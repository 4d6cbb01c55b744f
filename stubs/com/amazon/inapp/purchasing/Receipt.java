/*
 * Stand-in for Amazon in-app purchasing (com.amazon.inapp.purchasing), which no registry serves:
 * a purchased item.
 */
package com.amazon.inapp.purchasing;

/**
 * No stub answer carries a Receipt; purchase updates always come back empty.
 */
public final class Receipt {

	private final String mSku;
	private final String mItemType;
	private final String mPurchaseToken;
	private final SubscriptionPeriod mSubscriptionPeriod;

	Receipt(String sku, String itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
		mSku = sku;
		mItemType = itemType;
		mPurchaseToken = purchaseToken;
		mSubscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() {
		return mSku;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}

	public SubscriptionPeriod getSubscriptionPeriod() {
		return mSubscriptionPeriod;
	}
}
