/*
 * Screen that shows the current subscription, lists purchasable products and lets the user buy,
 * modify or recheck. The UI is rebuilt in onStart and again when billing results arrive through
 * subscriptionStateChanged. Between onStart and onStop it registers itself with
 * SubscriptionManager, which hands it to the provider so billing callbacks can refresh it, and
 * which keeps the purchase prompt from reopening.
 */
package dorladex.goldencat.subscription;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import dorladex.comicreader.utils.MiscUtils;
import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.comicreader.utils.SystemUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.PreferenceItem;
import dorladex.goldencat.PreferenceListAdapter;
import dorladex.goldencat.R;
import dorladex.goldencat.ReaderActivityWithActionBar;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;

public class SubscriptionsActivity extends ReaderActivityWithActionBar implements AdapterView.OnItemClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriptions);
		
		if (!SubscriptionManager.instance().Provider.supportsSubscription())
		{
			WidgetUtils.longToast(this, getString(R.string.subscriptionsNotSupported, SystemUtils.getDeviceName()));
			// Leaves the screen when the provider reports no subscription support, so no product
			// list is shown.
			finish();
		}
	}
	

	void setupUI()
	{
		boolean subscriptionActive = SubscriptionManager.instance().isSubscriptionActive();
		
		// Exactly one of the two panels is visible: current info when active, purchase options
		// otherwise.
		findViewById(subscriptionActive? R.id.purchase : R.id.current).setVisibility(View.GONE);
		findViewById(subscriptionActive? R.id.current : R.id.purchase).setVisibility(View.VISIBLE);
		
		if (subscriptionActive)
		{
			Preferences prefs		= AppDatabase.instance().getAppPreferences();
			String  sku 		    = prefs.getPreference("purchased-product");
			// Expects purchase-timestamps to hold a millisecond count, as registerSubscription
			// writes it whenever the flag is set.
			String purchasedate = MiscUtils.datetimeToString(Long.parseLong(prefs.getPreference("purchase-timestamps")));
			String productTitle = "Unknown";
			List<SubscriptionProduct> products = SubscriptionManager.instance().Provider.getProducts();
			for (SubscriptionProduct subscription : products)
			{
				// Matches by substring of the product SKU; if several match, the last one's title
				// wins, and no match leaves "Unknown".
				if (subscription.sku.contains(sku))
				{
					productTitle = subscription.title;
				}
			}
			
			TextView info = (TextView) findViewById(R.id.currentSubscriptionInfo);
			info.setText(productTitle + "\nPurchase Date: " + purchasedate);
		}
		
		
		ListView lv 							= (ListView) findViewById(R.id.subscriptions);
		ArrayList<PreferenceItem> list 			= new ArrayList<PreferenceItem>();
		List<SubscriptionProduct> products 		=  SubscriptionManager.instance().Provider.getProducts();
		for (SubscriptionProduct entry : products)
		{
			// Rows are added in getProducts order, so a row's position is also its index for
			// onItemClick.
			PreferenceUtils.addListItem(list, entry.title, entry.details, null, false);
		}
		
		lv.setAdapter(new PreferenceListAdapter(this, list));
		lv.setOnItemClickListener(this);
		
		Button btn = (Button) findViewById(R.id.changeSubscription);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				try
				{
					SubscriptionManager.instance().Provider.modifySubscription(SubscriptionsActivity.this);
				}catch(Exception e)
				{
					// Any exception from the provider is only printed, so a failed store launch
					// leaves the screen unchanged.
					e.printStackTrace();
				}
				
			}
		});
		Button reqbtn = (Button) findViewById(R.id.checkForSubscription);
		reqbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				// Forces a restore, bypassing the one-day throttle in checkSubscriptionState.
				SubscriptionManager.instance().checkSubscriptionState(true);
				
			}
		});
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		setupUI();
		SubscriptionManager.instance().setSubscriptionsActivity(this);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		SubscriptionManager.instance().setSubscriptionsActivity(null);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		List<SubscriptionProduct> products = SubscriptionManager.instance().Provider.getProducts();
		// The product list is fetched again here; the bound check guards a click on a row past its
		// end.
		if (position < products.size())
		{
			SubscriptionManager.instance().Provider.purchaseSubscription(products.get(position).sku);
		}
	}


	/**
	 * Called on the UI thread by the billing observer after a successful result, to redraw from
	 * the updated preferences.
	 */
	public void subscriptionStateChanged()
	{
		setupUI();
	}
}
