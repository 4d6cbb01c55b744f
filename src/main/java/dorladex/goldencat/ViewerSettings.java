/*
 * Shows the page viewer's settings as a list and applies a change when a row is tapped. onCreate
 * fills the list with ten items whose order matches the position switch in the click handler: rows
 * with a true final flag toggle a stored boolean preference at once, while the others open a
 * PreferenceUtils dialog whose callback runs later. The activity result starts as canceled and is
 * set to OK only by the view mode, crop margins, split scans and gesture zone rows, so the caller
 * can tell whether those settings changed.
 */
package dorladex.goldencat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.goldencat.data.AppDatabase;

public class ViewerSettings extends ReaderActivityWithActionBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.genericlist);
		ListView lv = (ListView) findViewById(R.id.categories);
				
		ArrayList<PreferenceItem> list = new ArrayList<PreferenceItem>();
		// Rows are matched to actions by position, so inserting or reordering an item here shifts
		// every case in ItemClickListner. The final flag is true exactly for the rows that a tap
		// toggles.
		PreferenceUtils.addListItem(list, "Orientation", "Default orientation for the page viewer", "orientation", false);
		PreferenceUtils.addListItem(list, "View Mode", "Default view mode for the page viewer", "view-mode", false);
		PreferenceUtils.addListItem(list, "Fit Width On Rotation", "Change view mode to Fit Width when orientation is set to landscape.", "fit-width-on-rotate", true);
		PreferenceUtils.addListItem(list, "Crop Comic Page Margins", "Auto crop margins for more reading space", "crop-margins", true);
		PreferenceUtils.addListItem(list, "Split 2-page Scans", "Convert 2 page scans to 1 page scans", "split-2-ups", true);
		PreferenceUtils.addListItem(list, "Always Hide Titlebar", "Keep comic title hidden by default", "always-hide-title-bar", true);
		PreferenceUtils.addListItem(list, "Limit Gesture Zone", null, "limit-touchzone", false);
		PreferenceUtils.addListItem(list, "Disable Swipe on Zoom", "Avoid page turns while panning zoomed page images", "no-swipe-on-zoom", true);
		PreferenceUtils.addListItem(list, "Brightness Level", "Brightness level of viewer", "no-swipe-on-zoom", false);
		PreferenceUtils.addListItem(list, "Use Volume Controls", "Use hardware volume button for page navigation", "volume-control-for-navigation", true);
	
		lv.setAdapter(new PreferenceListAdapter(this, list));
		lv.setOnItemClickListener(new ItemClickListner());		
		// Leaving without touching any row that calls SetOkResult reports a canceled result.
		setResult(RESULT_CANCELED);		
	}
	
	void SetOkResult() { setResult(RESULT_OK); }
	
	private class ItemClickListner implements AdapterView.OnItemClickListener
	{
		public void onItemClick(final AdapterView<?> parent, View view,
				int position, long rowid)
		{
			switch (position)
			{
				case 0:							
					PreferenceUtils.throwOrientationDialog(ViewerSettings.this, new PreferenceUtils.PreferenceResultListener()
					{							
						@Override
						public void onSelect(String prefId, String value)
						{
							// The chosen value arrives after onItemClick has already redrawn the
							// list, so the adapter is invalidated again here to show it.
							PreferenceListAdapter adapter = (PreferenceListAdapter) parent.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetInvalidated();														
						}
					});					
					break;
				
				case 1:
					PreferenceUtils.throwViewModeDialog(ViewerSettings.this, new PreferenceUtils.PreferenceResultListener()
					{							
						@Override
						public void onSelect(String prefId, String value)
						{
							PreferenceListAdapter adapter = (PreferenceListAdapter) parent.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetInvalidated();						
							SetOkResult();
						}
					});					
					break;
					
				// Toggles flip the stored boolean immediately, and the redraw at the end of
				// onItemClick shows the new state.
				case 2:					
					AppDatabase.instance().getAppPreferences().toggleBooleanPreference("fit-width-on-rotate");
					break;
					
				case 3:
					AppDatabase.instance().getAppPreferences().toggleBooleanPreference("crop-margins");
					SetOkResult();
					break;
													
				case 4:
					AppDatabase.instance().getAppPreferences().toggleBooleanPreference("split-2-ups");
					SetOkResult();
					break;
											
				case 5:
					AppDatabase.instance().getAppPreferences().toggleBooleanPreference("always-hide-title-bar");					
					break;
				
				case 6:
					PreferenceUtils.throwTouchZoneDialog(ViewerSettings.this, new PreferenceUtils.PreferenceResultListener() {
						
						@Override
						public void onSelect(String prefId, String value) {
							PreferenceListAdapter adapter = (PreferenceListAdapter) parent.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetInvalidated();						
							SetOkResult();							
						}
					});
					break;
					
				case 7:
					AppDatabase.instance().getAppPreferences().toggleBooleanPreference("no-swipe-on-zoom");
					break;
					
				case 8:
					// No listener is passed, so nothing in this screen reacts when a brightness is
					// picked.
					PreferenceUtils.captureBrightness(ViewerSettings.this, null);
					break;
					
				case 9:
					AppDatabase.instance().getAppPreferences().toggleBooleanPreference("volume-control-for-navigation");
					break;
			}	
			
			// Runs after every tap, including dialog rows, where it redraws before any choice has
			// been made.
			PreferenceListAdapter adapter = (PreferenceListAdapter) parent.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetInvalidated();	
		}		
	}		
}
