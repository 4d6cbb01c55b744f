/*
 * Displays an HTML guide, chosen by the starting intent, in a WebView, and lets the user step the
 * default font size up or down from the options menu. The page is assembled from a title, a
 * stylesheet resource and the guide resource. The font size is read from the app preferences and
 * written back to them, so it carries over between openings. changeFontSize is the only method
 * that applies a size to the WebView and saves it.
 */
package dorladex.goldencat;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import dorladex.comicreader.utils.MiscUtils;
import dorladex.goldencat.data.AppDatabase;

public class UserGuide extends ReaderActivityWithActionBar {

	WebView mView;
	int mFontSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanual);

		mView=(WebView)findViewById(R.id.webview);
		
		Intent intent = getIntent();
		// Without a "guide" extra, the raw manual resource is shown. Without a "title" extra,
		// title is null, and buildGuide's string concatenation puts the text null into the page
		// title.
		int guide = intent.getIntExtra("guide", R.raw.manual);
		String title = intent.getStringExtra("title");
		setTitle(title);
		mView.loadDataWithBaseURL(null, buildGuide(guide, title), "text/html", "utf-8", null);
		
		//load saved font size
		mFontSize = (int)AppDatabase.instance().getAppPreferences().getIntegerPreference("default-html-font-size", mView.getSettings().getDefaultFontSize());
		// The saved size is applied right after loading. When no preference exists, the WebView's
		// current default size is used, so this first call simply stores that value.
		changeFontSize(mFontSize);
	}
	
	String buildGuide(int guide, String title) {
		// The stylesheet resource text goes inside head after the title, and the guide text
		// follows head directly; no body wrapper is added here.
		String s = "<title>" + title + "</title>";
		return "<html><head>" + s + 
				MiscUtils.readTextFromResource(R.raw.stylesheet) + "</head>" + 
				MiscUtils.readTextFromResource(guide) + 
				"</html>";
	}
	
    /**
     * Create the top option menu for the user guide screen.
     * 
     * @param menu
     * @return true
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.usermanualoptionsmenu, menu);
        return true;
    }
    
    /**
     * Called on user selection from option menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.increaseFontSize:
            	// Each tap changes the size by one, e.g. from 16 to 17. changeFontSize then reads
            	// back the value the WebView actually kept.
            	++mFontSize;
            	changeFontSize(mFontSize);
                result = true;
                break;      
                
            case R.id.decreaseFontSize:
            	--mFontSize;
            	changeFontSize(mFontSize);
                result = true;
                break;
            
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    private void changeFontSize(int value) {
    	// Applies the field mFontSize, which each caller updates before calling; the argument
    	// passed is that same number.
    	mView.getSettings().setDefaultFontSize(mFontSize);
    	// Reading the size back keeps mFontSize equal to what the WebView stored, so the next
    	// increment starts from the stored value rather than from the requested one.
    	mFontSize = mView.getSettings().getDefaultFontSize();
    	
    	// Stored as a string under the same key that onCreate reads as an integer, so the size is
    	// restored the next time the guide opens.
    	AppDatabase.instance().getAppPreferences().setPreference("default-html-font-size", String.valueOf(mFontSize));
    }
}
