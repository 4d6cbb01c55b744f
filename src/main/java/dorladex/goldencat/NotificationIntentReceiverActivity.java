package dorladex.goldencat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dorladex.comicreader.utils.CatalogUtils;

/**
 * Receives notification taps: makes sure the dashboard exists, shows the comic, then finishes
 * itself.
 */
public class NotificationIntentReceiverActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
 		
		// check and run if dashboard is not running
		checkAndRunDashboard();
		
		Intent i = getIntent();
		initializeActivity(i);
		
		// we are finished
		finish();
	}
	
	void checkAndRunDashboard()
	{
		// A null base activity is taken to mean the app has no running screen, so Dashboard is
		// started first.
		if( ComicReaderApp.instance().getBaseActivity() == null ) {
			
			Intent intent = new Intent(this, Dashboard.class);
			startActivity(intent);
		}		
	}
	
	void initializeActivity(Intent intent)
	{
		// post on main thread for setup
		runOnUiThread( new Runnable() {
			public void run() {
						
		        // get comicid from intent
				int comicid = intent.getIntExtra(ReaderActivityWithActionBar.kKeyAction, 0);
				// A missing extra yields 0, so nothing is shown.
				if( comicid > 0 )
					CatalogUtils.displayComicInfo(NotificationIntentReceiverActivity.this, comicid);
			}
		});
	}
}
