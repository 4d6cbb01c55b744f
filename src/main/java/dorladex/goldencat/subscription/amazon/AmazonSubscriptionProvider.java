/*
 * Billing provider for the Amazon store build: it registers a purchase observer once, forwards
 * restore and purchase requests to PurchasingManager, and serves a fixed catalog; results come
 * back through that observer.
 */
package dorladex.goldencat.subscription.amazon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.List;

import dorladex.comicreader.utils.SystemUtils;
import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.subscription.ISubscriptionProvider;
import dorladex.goldencat.subscription.SubscriptionProduct;

public class AmazonSubscriptionProvider implements ISubscriptionProvider
{
	/**
	 * validity counts months: 1, 6 and 12; getProducts offers only entries with active set.
	 */
	private static final SubscriptionProduct[] SUBSCRIPTIONS = 
		{
			new SubscriptionProduct("dorladex.goldencat.amazon.monthly.99", "Monthly Subscription @ 0.99$", "Access to premium downloaded service for full one month.", 1, true),
			new SubscriptionProduct("dorladex.goldencat.amazon.semianually.499", "Six monthly Subscription @ 4.99$ (15% savings)", "Access to premium downloaded service for six months.", 6, true),
			new SubscriptionProduct("dorladex.goldencat.amazon.annual.899", "Yearly Subscription @ 8.99$ (25% savings)", "Access to premium downloaded service for full one year.", 12, true),
		};
	private AmazonPurchaseObserver mObserver;   
   
	public AmazonSubscriptionProvider()
	{
		mObserver = new AmazonPurchaseObserver(ComicReaderApp.getContext());
		// Registered in the constructor, which SubscriptionManager runs once for its singleton, so
		// responses go to this one observer.
		PurchasingManager.registerObserver(mObserver);
	}

	
	@Override
	public void		restoreSubscriptions()
	{
		// Asks for updates from the beginning, so the full receipt history is returned rather than
		// only changes since a saved offset.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}
	
	@Override
	public void		purchaseSubscription(String inProductId)
	{
		PurchasingManager.initiatePurchaseRequest(inProductId);
	}
	
	@Override
	public List<SubscriptionProduct> getProducts()
	{
		// A new list each call, in catalog order, which the screen's row positions depend on.
		ArrayList<SubscriptionProduct> products = new ArrayList<SubscriptionProduct>();
		int nIndex;
		for (nIndex = 0; nIndex < AmazonSubscriptionProvider.SUBSCRIPTIONS.length ; nIndex++)
		{
			SubscriptionProduct entry = AmazonSubscriptionProvider.SUBSCRIPTIONS[nIndex];
			if (entry.active)
			{
				products.add(entry);
			}
		}
		return products;                        
	}
	
	@Override
	public void		modifySubscription(Activity inParent)
	{	
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens this package's page in the store app, where the subscription can be changed.
		intent.setData(Uri.parse("amzn://apps/android?p=" + SystemUtils.getApplicationPackage()));
		inParent.startActivity(intent);
	}
	
	@Override
	public boolean	supportsSubscription()
	{
		return true;
	}

	@Override
	public void setActivity(Activity activity)
	{
		mObserver.setActivity(activity);
	}
}
