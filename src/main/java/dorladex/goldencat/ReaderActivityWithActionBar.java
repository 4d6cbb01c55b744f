/*
 * Base for screens with an action bar. Pause and resume go through a ReaderActivityImpl, which
 * calls back onRestartApp and onContinueResume; the restart hook rechecks subscription state once
 * the catalog is ready. onCreate requires an action bar and enables the up button unless the
 * activity is the task root, and the home item finishes non-root activities. Subclasses must call
 * super.onCreate before addTab, since addTab dereferences mActionBar.
 */
package dorladex.goldencat;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.subscription.SubscriptionManager;

public abstract class ReaderActivityWithActionBar extends SherlockActivity implements ReaderActivityImpl.onResumeListener{
	
	private ReaderActivityImpl _impl;
	
	/**
	 * Intent extra key shared across activities; the notification receiver reads a comic id under
	 * it.
	 */
	public static final  String  kKeyAction = "intent-action";
	
	protected ActionBar 	mActionBar; 
	
	public ReaderActivityWithActionBar() 
	{
		_impl = new ReaderActivityImpl(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// we have action bar always
		mActionBar = getSupportActionBar();
		// Failing here aborts onCreate, so the rest of the class can assume mActionBar is
		// non-null.
		if( mActionBar == null )
			throw new IllegalStateException("Action Bar could not be created");
		
		// dont use the logo
		mActionBar.setDisplayUseLogoEnabled(false);

		// dont use up button for root activity
		if( !isRootActivity() ) {
			
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
		}
	}
	
	//
	// Application Pause
	//
	@Override
	protected void onPause() {
		_impl.onPause();
		super.onPause();
	}
	
	//
	// Application Start Handling
	//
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
	
	//
	// Action Bar
	//
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			
			// kill activity
			if( !isRootActivity() ) {

				// A root activity is not finished, yet the home item is still reported as handled.
				finish();
			}
			
			handled = true;
			break;
		}
		return handled;
	}
	
	protected boolean isRootActivity()
	{
		// The first activity in its task counts as root, so it gets no up button and ignores home.
		return isTaskRoot();
	}
	
	protected void addTab(String text, int iconResourceId, ActionBar.TabListener clickListener, int identifier, boolean isDefault)
	{
		// create tab
		ActionBar.Tab tab = mActionBar.newTab(). 
				setText(text).
				setIcon(iconResourceId).
				setTabListener(clickListener).
				setTag(identifier);
		
		// add it to action bar
		mActionBar.addTab(tab);
		
		// select it if requested
		if(isDefault) 
			tab.select();
	}
}
