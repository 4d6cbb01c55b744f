/*
 * Shows a fixed list of six settings categories, each a title with a short description, and opens
 * the matching settings screen when a row is tapped. The click listener maps the tapped row's
 * position to a screen through the position constants, so those constants must stay equal to the
 * order in which onCreate adds the rows.
 */
package dorladex.goldencat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import dorladex.goldencat.subscription.SubscriptionsActivity;

public class SettingsHome extends ReaderActivityWithActionBar {

	/**
	 * Row positions in the list that onCreate builds: GENERAL is the first row added and
	 * SUBSCRIPTION the sixth. Reordering the addListItem calls without renumbering these sends
	 * taps to the wrong screen.
	 */
	private static final int GENERAL = 0;
	private static final int VIEWER = 1;
	private static final int CATALOG = 2;
	private static final int DOWNLOADS = 3;
	private static final int PERFORMANCE = 4;
	private static final int SUBSCRIPTION = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.genericlist);

		ListView lv = (ListView) findViewById(R.id.categories);
		// All six rows are added before the adapter is set, so the list shows every entry at once.
		ArrayList<PreferenceItem> list = new ArrayList<PreferenceItem>();
		addListItem(list, "General","General preferences like Starting View, Catalog View mode etc.");
		addListItem(list, "Viewer","Settings to tweak Comic Viewer.");
		addListItem(list, "Catalog","Catalog Settings.");
		addListItem(list, "Downloads","Download Settings.");
		addListItem(list, "Performance","Settings to optimize performance on your device.");
		addListItem(list, "Subscription","Manage your subscription to GoldenCat service.");
		lv.setAdapter(new PreferenceListAdapter(this, list));
		lv.setOnItemClickListener(new ItemClickListner());
	}
	
	private void addListItem(ArrayList<PreferenceItem> inList, String inTitle, String inDetails) {
		PreferenceItem item = new PreferenceItem();
		item.title = inTitle;
		item.details = inDetails;
		inList.add(item);
	}
	
	private class ItemClickListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView <?> parent, View view, int position, long rowid) {
			// position is the zero-based row index. For example, tapping the fourth row gives 3,
			// which matches DOWNLOADS and opens DownloadSettings. A position outside 0 to 5
			// matches no case and starts nothing.
			switch(position) {
			case GENERAL:
				startActivity(new Intent(SettingsHome.this, GeneralSettings.class));
				break;
			case VIEWER:
				startActivity(new Intent(SettingsHome.this, ViewerSettings.class));
				break;
			case CATALOG:
				startActivity(new Intent(SettingsHome.this, CatalogSettings.class));
				break;
			case DOWNLOADS:
				startActivity(new Intent(SettingsHome.this, DownloadSettings.class));
				break;
			case PERFORMANCE:
				startActivity(new Intent(SettingsHome.this, PerformanceSettings.class));
				break;
			case SUBSCRIPTION:
				startActivity(new Intent(SettingsHome.this, SubscriptionsActivity.class));
				break;
			}
		}
	}
}
