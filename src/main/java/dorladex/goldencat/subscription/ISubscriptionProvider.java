/*
 * Abstracts a store billing backend: SubscriptionManager and the subscriptions screen use it to
 * list products, start purchases or restores, and attach the visible activity.
 */
package dorladex.goldencat.subscription;

import android.app.Activity;

import java.util.List;

public interface ISubscriptionProvider
{
	public boolean		supportsSubscription();
	
	public void		restoreSubscriptions();
	public void		purchaseSubscription(String inProductId);
	
	public void		modifySubscription(Activity inActivity);
	
	public List<SubscriptionProduct> getProducts();
	
	public void		setActivity(Activity activity);
}
