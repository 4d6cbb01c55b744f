/*
 * Plain activity base that hands pause and resume to a shared ReaderActivityImpl. On the restart
 * callback it rechecks subscription state, but only once the catalog is ready.
 */
package dorladex.goldencat;

import android.app.Activity;

import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.subscription.SubscriptionManager;

public class ReaderActivity extends Activity implements ReaderActivityImpl.onResumeListener {

	private ReaderActivityImpl _impl;
	
	public ReaderActivity()
	{
		_impl = new ReaderActivityImpl(this);
	} 

	@Override
	protected void onPause() {
		_impl.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		_impl.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onContinueResume() {
	}
	
	@Override
	public void onRestartApp() {
		
		if( CatalogManager.instance().isCatalogReady() )
			SubscriptionManager.instance().checkSubscriptionState(false);
	}
}
