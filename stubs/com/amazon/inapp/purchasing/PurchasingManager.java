/*
 * Stand-in for Amazon in-app purchasing (com.amazon.inapp.purchasing), which no registry serves:
 * the store's entry point. A billing stand-in: nothing is ever paid, so a purchase request
 * answers FAILED and a purchase-updates request answers SUCCESSFUL with no receipts.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public final class PurchasingManager {

	private static BasePurchasingObserver sObserver;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver observer) {
		sObserver = observer;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable() {
			@Override
			public void run() {
				sObserver.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable() {
			@Override
			public void run() {
				sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, Collections.<Receipt>emptySet()));
			}
		});
		return requestId;
	}

	// answers arrive later on the main thread, as the store's do
	private static void post(Runnable answer) {
		if (sObserver != null)
			new Handler(Looper.getMainLooper()).post(answer);
	}
}
