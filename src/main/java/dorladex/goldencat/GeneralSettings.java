/*
 * Builds a list of eight preference rows and turns each tap into a change of the stored app
 * preferences. Plain on/off rows toggle at once, choice rows open a PreferenceUtils dialog, and
 * the lock code and hidden folder rows change only when a MiscDialogs dialog is answered
 * positively, through SetOnResult. Every path ends in the same refresh listener, which invalidates
 * the list adapter so the rows are drawn again from the stored values.
 */
package dorladex.goldencat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;
import dorladex.goldencat.ui.cataloggrid.ThemeCache;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

/**
 * General settings: the lock code, the back button, the catalog theme, hidden folders, and where
 * and how the reader opens and turns pages. Click positions map to the items in the order onCreate
 * adds them.
 */
public class GeneralSettings extends ReaderActivityWithActionBar {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.genericlist);

		ListView lv = (ListView) findViewById(R.id.categories);
		ArrayList<PreferenceItem> list = new ArrayList<PreferenceItem>();
		// The last argument is true exactly for the rows whose tap below toggles or sets a
		// boolean, and false for the rows that open a choice dialog instead.
		PreferenceUtils.addListItem(list, "Password Protection", "Ask for a lock code when GoldenCat is opened again", "password-protect", true);
		PreferenceUtils.addListItem(list, "Back Button", null, "back-button-behavior", false);
		PreferenceUtils.addListItem(list, "Catalog Theme", null, "gridview-theme", false);
		PreferenceUtils.addListItem(list, "Hidden Folders", "Hide folders until their code is entered", "enable-hidden-folders", true);
		PreferenceUtils.addListItem(list, "Hide On Relaunch", "Hide the folders again each time GoldenCat is opened", "hide-on-relaunch", true);
		PreferenceUtils.addListItem(list, "Starting View", null, "open-position", false);
		PreferenceUtils.addListItem(list, "Right To Left", "Turn and split pages for reading from right to left", "right-to-left", true);
		PreferenceUtils.addListItem(list, "Lock Zoom Level", "Keep the zoom when turning pages", "lock-zoom-level", true);

		lv.setAdapter(new PreferenceListAdapter(this, list));
		lv.setOnItemClickListener(new ItemClickListner());
	}

	private class ItemClickListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(final AdapterView<?> parent, View view, int position, long rowid) {
			final Preferences prefs = AppDatabase.instance().getAppPreferences();
			// Ignores both arguments, so it can be passed to dialogs as their result listener and
			// also called directly with nulls after the switch.
			PreferenceUtils.PreferenceResultListener refresh = new PreferenceUtils.PreferenceResultListener() {
				@Override
				public void onSelect(String prefId, String value) {
					((PreferenceListAdapter) parent.getAdapter()).notifyDataSetInvalidated();
				}
			};

			switch (position) {
				case 0:
					// Turning it on needs a lock code; without one it stays off.
					if (prefs.getBooleanPreference("password-protect")) {
						prefs.setBooleanPreference("password-protect", false);
					} else {
						// Only a positive answer stores true; on a negative one the preference
						// keeps its false value, yet the list is refreshed in both cases.
						MiscDialogs.capturePassword(GeneralSettings.this, new SetOnResult("password-protect", true, refresh));
					}
					break;

				case 1:
					PreferenceUtils.throwBackButtonBehaviorDialog(GeneralSettings.this, refresh);
					break;

				case 2:
					// Wraps refresh so that the theme cache is rebuilt before the list is redrawn.
					PreferenceUtils.throwGridViewThemeDialog(GeneralSettings.this, new PreferenceUtils.PreferenceResultListener() {
						@Override
						public void onSelect(String prefId, String value) {
							// the next Catalog opened shows the picked theme
							ThemeCache.init();
							refresh.onSelect(prefId, value);
						}
					});
					break;

				case 3:
					// A code is picked to turn hidden folders on, and must be matched to turn them off.
					if (prefs.getBooleanPreference("enable-hidden-folders")) {
						// A matched code stores false; a failed match leaves hidden folders on.
						MiscDialogs.matchUnhideCode(GeneralSettings.this, new SetOnResult("enable-hidden-folders", false, refresh));
					} else {
						MiscDialogs.captureUnhideCode(GeneralSettings.this, new SetOnResult("enable-hidden-folders", true, refresh));
					}
					break;

				case 4:
					// Toggles need no dialog: the new value shows through the refresh after the
					// switch.
					prefs.toggleBooleanPreference("hide-on-relaunch");
					break;

				case 5:
					PreferenceUtils.throwOpenPositionDialog(GeneralSettings.this, refresh);
					break;

				case 6:
					prefs.toggleBooleanPreference("right-to-left");
					break;

				case 7:
					prefs.toggleBooleanPreference("lock-zoom-level");
					break;

				default:
					break;
			}

			// Runs after every case, even those whose dialog answers later and then calls refresh
			// again, so a dialog row is redrawn twice.
			refresh.onSelect(null, null);
		}
	}

	/**
	 * Sets a boolean preference when its dialog is answered positively, then refreshes the list.
	 */
	private static class SetOnResult implements MiscDialogs.DialogResultListener {
		/**
		 * The preference to set, the value stored on a positive answer, and the listener run after
		 * any answer.
		 */
		final String prefId;
		final boolean value;
		final PreferenceUtils.PreferenceResultListener refresh;

		SetOnResult(String inPrefId, boolean inValue, PreferenceUtils.PreferenceResultListener inRefresh) {
			prefId = inPrefId;
			value = inValue;
			refresh = inRefresh;
		}

		@Override
		public void onDialogResult(boolean inStatus) {
			if (inStatus) {
				AppDatabase.instance().getAppPreferences().setBooleanPreference(prefId, value);
			}
			// Called whatever the answer, with the intended value even when it was not stored.
			refresh.onSelect(prefId, String.valueOf(value));
		}
	}
}
