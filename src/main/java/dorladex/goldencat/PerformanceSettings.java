/*
 * Shows performance settings as a list: a maximum image memory choice, a transition toggle and,
 * only when the device reports a large heap, an aggressive caching toggle. Taps are handled by
 * position. Position 0 opens a single-choice dialog of 3 to 9 MB, and positions 1 and 2 flip
 * boolean preferences. Every value lives in the app preferences store, and after a change the
 * adapter is invalidated so rows redraw from the stored state.
 */
package dorladex.goldencat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.comicreader.utils.SystemUtils;
import dorladex.goldencat.data.AppDatabase;

public class PerformanceSettings extends ReaderActivityWithActionBar {
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// setup view
		setContentView(R.layout.genericlist);	

		// get entry list view
		ListView lv = (ListView)findViewById(R.id.categories);

		// setup item list
		ArrayList<PreferenceItem>	list = new ArrayList<PreferenceItem>();
		
		PreferenceUtils.addListItem(list, "Max Image Size", "Max memory size of image to load. Bigger images will be scaled down. Lower the value if you are having random crashes while viweing comics.", "max-image-memory", false);
		PreferenceUtils.addListItem(list, "Show Transitions", "Show transition animation on page change (requires more memory). Turn off if you are having crahses in viewer.", "use-animation", true);
		
		// add aggressive caching option if large heap
		if( SystemUtils.largeHeap() )
			PreferenceUtils.addListItem(list, "Aggressive Caching", "Cache more content for improved performance. Turn it off if you experience app crashes.", "aggressive-caching", true);

		// setup adapter and refresh view
		PreferenceListAdapter	adapt = new PreferenceListAdapter(this, list); 
		lv.setAdapter(adapt);

		// attach click handler
		lv.setOnItemClickListener(new ItemClickListner());
	}
	

	/**
	 * Position 2 exists only when the caching row was added, so that case is reachable only on
	 * large-heap devices.
	 */
	private class ItemClickListner implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(final AdapterView<?> parent, View view, int position, long rowid) {

			// build dialog for max image size item
			switch(  position ) {

				case 0:
					// Index i stands for i + 3 megabytes, so the stored value and the checked
					// index differ by 3 in both directions.
					CharSequence[] viewModes = new CharSequence[7];
					viewModes[0] = "3 MB";
					viewModes[1] = "4 MB";
					viewModes[2] = "5 MB";
					viewModes[3] = "6 MB";
					viewModes[4] = "7 MB";
					viewModes[5] = "8 MB";
					viewModes[6] = "9 MB";

					AlertDialog.Builder builder = new AlertDialog.Builder(PerformanceSettings.this);
					builder.setTitle("Max Image Size in Megs");

					String maxmemsize = AppDatabase.instance().getAppPreferences().getPreference("max-image-memory");
					// Subtracting 3 turns a stored value into a list index; for example, a stored
					// "5" checks index 2, "5 MB". With no stored value the computed optimum is
					// used, and a non-numeric stored string makes parseInt throw
					// NumberFormatException.
					int startval = (maxmemsize == null ? PreferenceUtils.getOptimumMaxImageSize() : Integer.parseInt(maxmemsize)) - 3;
					builder.setSingleChoiceItems(viewModes, startval, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Adds the offset back, so choosing index 4 stores "7".
							AppDatabase.instance().getAppPreferences().setPreference("max-image-memory", String.valueOf(item+3));
							PreferenceListAdapter adapter = (PreferenceListAdapter)parent.getAdapter();
							// Needed here because the refresh at the end of onItemClick runs as
							// soon as the dialog is shown, before any choice is made.
							if( adapter != null ) adapter.notifyDataSetInvalidated();
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();					
					break;

				case 1:
					// Flips the stored flag; the refresh below redraws the row's checkbox icon
					// from the new value.
					AppDatabase.instance().getAppPreferences().toggleBooleanPreference("use-animation");
					break;
				case 2:
					AppDatabase.instance().getAppPreferences().toggleBooleanPreference("aggressive-caching");
					break;
			}

			// update view
			PreferenceListAdapter adapter = (PreferenceListAdapter)parent.getAdapter();
			// Runs after every tap, including position 0, where the value has not changed yet.
			if( adapter != null ) adapter.notifyDataSetInvalidated();
		}
	}
}
