/*
 * Stand-in for the Play in-app billing client classes, which no registry serves:
 * hands billing answers to the registered observer.
 */
package dorladex.goldencat.subscription.google;

public final class ResponseHandler {

	private static PurchaseObserver sObserver;

	private ResponseHandler() {
	}

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	static synchronized void billingSupported(boolean supported, String type) {
		if (sObserver != null)
			sObserver.onBillingSupported(supported, type);
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sObserver != null)
			sObserver.onRequestPurchaseResponse(request, responseCode);
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (sObserver != null)
			sObserver.onRestoreTransactionsResponse(request, responseCode);
	}
}
