/*
 * Stand-in for the Play in-app billing client classes, which no registry serves:
 * the constants of billing answers.
 */
package dorladex.goldencat.subscription.google;

public final class Consts {

	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED
	}

	public enum PurchaseState {
		PURCHASED,
		CANCELED
	}
}
