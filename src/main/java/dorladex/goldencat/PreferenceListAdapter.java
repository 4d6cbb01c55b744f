/*
 * Adapts a list of PreferenceItem rows to a ListView, drawing each row as a title, optional
 * details and an icon. For rows with a preference key it reads the preference store on every
 * getView. A boolean row then shows a checked or unchecked box; a non-boolean row shows an
 * expander icon and, if it has no fixed details, the stored value as detail text. Disabled items
 * are drawn greyed and reported as not clickable.
 */
package dorladex.goldencat;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import dorladex.goldencat.data.AppDatabase;

public class PreferenceListAdapter extends BaseAdapter {

	Activity							activity;
	ArrayList<PreferenceItem>			items;

	public PreferenceListAdapter(Activity inActivity, ArrayList<PreferenceItem> inItems)
	{
		activity = inActivity;
		items = inItems;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0; the click listeners shown key on position instead.
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled () {
		// Returning false makes the list query isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).isEnabled;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		// Inflates only when no recycled row is given; a recycled row has its colours, text, icon
		// and details visibility reset below.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.settingslistitem, null);
		}

		// load index object
		PreferenceItem item = items.get(position);

		// create values for text views
		TextView title   = (TextView)rowView.findViewById(R.id.text1);
		TextView details = (TextView)rowView.findViewById(R.id.text2);
		
		ImageView icon   = (ImageView)rowView.findViewById(R.id.icon);
		
		title.setTextColor(item.isEnabled ? Color.WHITE : Color.GRAY);
		details.setTextColor(item.isEnabled ? Color.GRAY : Color.DKGRAY);
		// Alpha 50 of 255 dims the icon of a disabled row.
		icon.setAlpha(item.isEnabled ? 255 : 50);
		
		// set actual data
		title.setText(item.title);
		
		
		// May still become true below when a stored value fills in missing details.
		boolean showDetails = (item.details != null);
		details.setText(item.details != null ? item.details : "");
		

		// use boolean value to set image
		int imgId = 0;
		// Rows without a prefid keep imgId 0, which clears any icon left on a recycled row.
		if( item.prefid != null ) {

			if( !item.isBoolean ) {

				imgId = R.drawable.expander_ic_maximized;
				// A fixed description takes priority; the stored value is shown only when details
				// is null.
				if( item.details == null ) {
					String value = AppDatabase.instance().getAppPreferences().getPreference(item.prefid);
					if( value != null ) {
						details.setText(value);
						showDetails = true;
					}
				}
			}
			else {
				if( AppDatabase.instance().getAppPreferences().getBooleanPreference(item.prefid) )
					imgId = R.drawable.btn_check_on_holo_dark;
				else
					imgId = R.drawable.btn_check_off_holo_dark;
			}
		}

		// set icon or dont show space 
		icon.setImageResource(imgId);
		if( !showDetails ) {
			details.setVisibility(View.GONE);
		}
		else {
			// recycled rows may have hidden details
			details.setVisibility(View.VISIBLE);
		}

		return rowView;
	}
}
