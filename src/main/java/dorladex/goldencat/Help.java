/*
 * Builds a help menu as a list of seven rows, each with a title and a description, and turns each
 * tap into an action. The first five rows open a guide activity with a raw text resource and a
 * title. The sixth shares a canned message as text. The seventh composes a support mail whose
 * subject lists the app version, the account id (or an unregistered marker) and the stored device
 * id. Rows are added in onCreate in the order the click listener's positions assume, so the two
 * must change together.
 */
package dorladex.goldencat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import dorladex.comicreader.utils.Mail;
import dorladex.comicreader.utils.ShareUtils;
import dorladex.comicreader.utils.SystemUtils;
import dorladex.goldencat.catalog.AccountManager;
import dorladex.goldencat.data.AppDatabase;

public class Help extends ReaderActivityWithActionBar {

	/**
	 * Canned text handed to the share action for the "Share" row at position 5.
	 */
	static final   String kMessage      = "I've been using GoldenCat for downloading and reading Golden Age comics. It has been fun so far, check it out: http://www.reader-app.example/";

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

		// Insertion order sets list positions 0 to 6, which the listener's switch maps to actions;
		// reordering these calls without updating the switch sends taps to the wrong action.
		addListItem(list, "Settings Guide", "A concise guide to common and not so common app settings.");
		addListItem(list, "How To?", "Some common use cases.");
		addListItem(list, "Troubleshoot", "Houston we have a problem.");
		addListItem(list, "FAQ", "Frequently asked questions about GoldenCat.");
		addListItem(list, "Credits", "People whose work we have used in GoldenCat.");
		addListItem(list, "Share", "Tell your friends about GoldenCat.");
		addListItem(list, "Contact Us", "Report bugs, issues, make feature suggestions etc.");

		// setup adapter and refresh view
		PreferenceListAdapter	adapt = new PreferenceListAdapter(this, list); 
		lv.setAdapter(adapt);

		// attach click handler
		lv.setOnItemClickListener(new ItemClickListner());
	}

	/**
	 * Leaves prefid null, so the adapter draws no icon and reads no stored value for help rows.
	 */
	private void addListItem(ArrayList<PreferenceItem> inList, String inTitle, String inDetails)
	{
		PreferenceItem item = new PreferenceItem();
		item.title = inTitle;
		item.details = inDetails;

		inList.add(item);
	}

	private class ItemClickListner implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
			// Positions are fixed by the order of addListItem calls in onCreate; any position
			// outside 0 to 6 matches no case and does nothing.
			switch(  position ) {
				case 0:
					openUserGuide(R.raw.manual, "Settings Guide");
					break;
					
				case 1:
					openUserGuide(R.raw.howto, "How To");
					break;
					
				case 2:
					openUserGuide(R.raw.troubleshoot, "Troubleshooting Guide");
					break;
					
				case 3:
					openUserGuide(R.raw.faq, "FAQ");
					break;

				case 4:
					openUserGuide(R.raw.credits, "Credits");
					break;
					
				case 5:
					ShareUtils.textShare(Help.this, kMessage);
					break;
					
				case 6:
					
					// collect app, account and device details
					String appversion = "GoldenCat Version: " + SystemUtils.getAppVersion() + '\n';
					
					// Default line when no account is registered; replaced by the account id line
					// otherwise.
					String userid = "Unregistered\n";
					if( AccountManager.instance().isAccountRegistered() ) 
						userid = "UID: " + AccountManager.instance().getAccountId() + '\n';
					
					// If getPreference returns null, string concatenation writes the word null
					// into the line.
					String deviceid = "Device Id: " + AppDatabase.instance().getAppPreferences().getPreference("device-id") + '\n';
					
					// Each part ends in a newline, so the subject has three lines: version, then
					// UID or Unregistered, then device id.
					String subject = appversion + userid + deviceid;
					
					Mail	mail = new Mail("support@reader-app.example", "", subject);
					mail.send(Help.this);
					break;
			}
		}
	}

	/**
	 * The guide's raw resource id goes under "guide" and its display title under "title";
	 * UserGuide must read these exact extra keys.
	 */
	void openUserGuide(int which, String inTitle)
	{
		Intent i = new Intent(this, UserGuide.class);
		i.putExtra("guide", which);
		i.putExtra("title", inTitle);
		startActivity(i);
	}
	
}
