/*
 * Collects static helpers for app settings kept in the shared Preferences object from
 * AppDatabase.instance(). Most methods build a single-choice AlertDialog with the same steps. Each
 * reads the current value under one preference key and preselects the matching label. On a tap it
 * saves the chosen label under that key, reports the key and value to a PreferenceResultListener,
 * and closes the dialog. Other helpers build PreferenceItem rows for a settings list, work out
 * from stored folder lists and flags whether comics are hidden, run a brightness dialog that saves
 * its level on dismissal, and pick an image size from the heap class.
 */
package dorladex.comicreader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import dorladex.goldencat.PreferenceItem;
import dorladex.goldencat.R;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

public final class PreferenceUtils {
	
	/**
	 * Called after a dialog has already saved the choice. inPrefName is the key that was written
	 * and inPrefValue the stored label, so a caller can react without reading the preference back.
	 */
	public interface PreferenceResultListener {
		public void onSelect(String inPrefName, String inPrefValue);
	}
	
	/**
	 * Stores the label itself ("Sensor", "Portrait" or "Landscape") under "orientation", so code
	 * reading that key must compare against these exact strings. Renaming a label changes the
	 * stored value, and older saved values then no longer preselect an entry.
	 */
	public static void throwOrientationDialog(
	        final Context inContext, final PreferenceResultListener inListener) {
	
		final CharSequence[] items = {"Sensor", "Portrait", "Landscape"};
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(inContext);
		builder.setTitle("Viewer Orientation");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String currentOrientation = p.getPreference("orientation");
		int current = MiscUtils.findItemInArray(items, currentOrientation);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	// The tapped index is read from items, the same array used to find the preselected
		    	// entry, so saving and preselection stay in step.
		    	String value = (String) items[item];
		    	// Saved before the listener runs, so a listener that reads preferences already
		    	// sees the new value.
		    	AppDatabase.instance().getAppPreferences().setPreference("orientation", value);
		    	inListener.onSelect("orientation", value);
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Same steps as the orientation picker, keyed "view-mode". The four fit labels are the values
	 * stored.
	 */
	public static void throwViewModeDialog(
			final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = {"Fit Visible", "Fit Width", "Fit Height", "Original Size"};
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(inContext);
		builder.setTitle("Pick a View Mode");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String viewmode = p.getPreference("view-mode");
		int current = MiscUtils.findItemInArray(items, viewmode);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("view-mode", value);
		    	inListener.onSelect("view-mode", value);
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Keyed "comic-sort-order". The chosen sort label is stored word for word, and reading it back
	 * depends on these strings staying unchanged.
	 */
	public static void throwComicSortOrderDialog(
			final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items =
				{"Sort By Recently Downloaded", "Sort By Favorites First", "Sort Alphabetically"};
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(inContext);
		builder.setTitle("Sort Comics By");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String viewmode = p.getPreference("comic-sort-order");
		int current = MiscUtils.findItemInArray(items, viewmode);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("comic-sort-order", value);
		    	inListener.onSelect("comic-sort-order", value);
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Keeps one sort order per list, because the key is built from inListType; for example, "read"
	 * gives "list-sort-order-read". inChronologicalOrderName changes only the fourth label shown,
	 * and the stored value stays "Sort Chronologically".
	 */
	public static void throwUserListSortOrderDialog(
	        final Context inContext, final String inListType,
	        final String inChronologicalOrderName,
	        final PreferenceResultListener inListener) {

		final CharSequence[] items = {
				"Sort Alphabetically", "Sort By Publisher",
				"Sort By Series", "Sort Chronologically"};
		// Shown in place of items. Both arrays must keep the same order and length, since the
		// tapped index is looked up in items.
		final CharSequence[] displayItems = {
				"Sort Alphabetically", "Sort By Publisher",
				"Sort By Series", inChronologicalOrderName};
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(inContext);
		builder.setTitle("Sort List By");
		
		final String pref = "list-sort-order-" + inListType;
		Preferences p = AppDatabase.instance().getAppPreferences();
		String sortOrder = p.getPreference(pref);
		// With nothing stored yet for this list, the alphabetical entry at index 0 is preselected
		// instead of searching for a null value.
		if (sortOrder == null) {
			sortOrder = "Sort Alphabetically";
		}
		int current = MiscUtils.findItemInArray(items, sortOrder);
		
		builder.setSingleChoiceItems(displayItems, current, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	// Read from items, not displayItems, so the label supplied by the caller never
		    	// reaches the stored preference.
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference(pref, value);
		    	inListener.onSelect(pref, value);
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Keyed "series-sort-order". Its labels are the same as in the publisher sort dialog, but each
	 * dialog saves under its own key.
	 */
	public static void throwSeriesSortOrderDialog(
			final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = {
		        "Sort By Favorites First", "Sort Alphabetically", "Sort By Comic Count"
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Sort Series By");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String viewmode = p.getPreference("series-sort-order");
		int current = MiscUtils.findItemInArray(items, viewmode);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("series-sort-order", value);
		    	inListener.onSelect("series-sort-order", value);
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Keyed "publisher-sort-order", separate from the series setting even though the choices are
	 * identical.
	 */
	public static void throwPublisherSortOrderDialog(
			final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = {
		        "Sort By Favorites First", "Sort Alphabetically", "Sort By Comic Count"
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Sort Publishers By");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String viewmode = p.getPreference("publisher-sort-order");
		int current = MiscUtils.findItemInArray(items, viewmode);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("publisher-sort-order", value);
		    	inListener.onSelect("publisher-sort-order", value);
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Keyed "gridview-theme". The theme name shown is exactly what gets stored.
	 */
	public static void throwGridViewThemeDialog(
			final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = {
		        "Black", "Wooden Shelf", "Steel Mesh", "Titanium", "Red Velvet"
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Catalog Theme for Thumbnail View");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String sortOrder = p.getPreference("gridview-theme");
		int current = MiscUtils.findItemInArray(items, sortOrder);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("gridview-theme", value);
		    	inListener.onSelect("gridview-theme", value);
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keyed "limit-touchzone". The stored value is the readable label, such as "Bottom 25%", not a
	 * number.
	 */
	public static void throwTouchZoneDialog(final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = { "Don't Limit", "Bottom 25%", "Top 25%" };
		AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Limit Touch Zone");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String touchzone = p.getPreference("limit-touchzone");
		int current = MiscUtils.findItemInArray(items, touchzone);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("limit-touchzone", value);
		    	inListener.onSelect("limit-touchzone", value);
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The labels shown add size notes, while items holds the plain labels stored under
	 * "comic-covers". The two arrays share indexes, so choosing the second row saves "Normal
	 * covers".
	 */
	public static void throwCoversPreferencesDialog(final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = { "No Covers", "Normal covers", "Low Res covers" };
		final CharSequence[] displayitems = {
		        "No Covers", "Normal covers (130MB approx.)", "Low Res covers (65MB approx.)"
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Download Comic Covers");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String covertype = p.getPreference("comic-covers");
		int current = MiscUtils.findItemInArray(items, covertype);
		
		builder.setSingleChoiceItems(displayitems, current, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("comic-covers", value);
		    	inListener.onSelect("comic-covers", value);
		        dialog.dismiss();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Keyed "sort-downloads-by", with three sort labels stored as shown.
	 */
	public static void throwSortDownloadPreferencesDialog(final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = {
		        "Sort By Download Status", "Sort Alphabetically", "Sort By Added First"
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Sort Downloads");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String sortorder = p.getPreference("sort-downloads-by");
		int current = MiscUtils.findItemInArray(items, sortorder);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("sort-downloads-by", value);
		    	inListener.onSelect("sort-downloads-by", value);
		        dialog.dismiss();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Keyed "notify". It saves one of four labels, from "No Notification" up to text with a tone.
	 */
	public static void throwNotificationPreferencesDialog(final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = {
		        "No Notification",
		        "Text Only",
		        "Text and Vibration",
		        "Text and Notification tone"
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Download Complete Notifications");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String option = p.getPreference("notify");
		int current = MiscUtils.findItemInArray(items, option);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("notify", value);
		    	inListener.onSelect("notify", value);
		        dialog.dismiss();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Keyed "search-for". The stored labels include their trailing periods, so comparisons must
	 * use the exact strings.
	 */
	public static void throwSearchPreferenceDialog(final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = {
		        "Search only comics.", "Search comics, series and publishers."
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Search For");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String option = p.getPreference("search-for");
		int current = MiscUtils.findItemInArray(items, option);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("search-for", value);
		    	inListener.onSelect("search-for", value);
		        dialog.dismiss();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Keyed "back-button-behavior", with two choices stored as their labels.
	 */
	public static void throwBackButtonBehaviorDialog(final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = {
		        "Go Up In Hierarchy", "Back To Previous Screen"
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Back Button Behavior");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String option = p.getPreference("back-button-behavior");
		int current = MiscUtils.findItemInArray(items, option);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("back-button-behavior", value);
		    	inListener.onSelect("back-button-behavior", value);
		        dialog.dismiss();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows the picker for where the viewer opens a comic. The label is saved under "open-position".
	 */
	public static void throwOpenPositionDialog(final Context inContext, final PreferenceResultListener inListener) {

		final CharSequence[] items = { "Bookmark", "Last Read Page", "Start" };
		final AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Starting View");
		
		Preferences p = AppDatabase.instance().getAppPreferences();
		String option = p.getPreference("open-position");
		int current = MiscUtils.findItemInArray(items, option);
		
		builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int item) {
		    	String value = (String) items[item];
		    	AppDatabase.instance().getAppPreferences().setPreference("open-position", value);
		    	inListener.onSelect("open-position", value);
		        dialog.dismiss();
		    }
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Appends one settings row to inList. prefid ties the row to a preference key, isBoolean
	 * records whether it is a boolean preference, and isEnabled is copied as given.
	 */
	public static void addListItem(
	        ArrayList<PreferenceItem> inList,
	        String inTitle,
	        String inDetails,
	        String inPropId,
	        boolean isBooleanPreference, boolean inEnabled) {
		PreferenceItem item = new PreferenceItem();
		item.title = inTitle;
		item.details = inDetails;
		item.prefid = inPropId;
		item.isBoolean = isBooleanPreference;
		item.isEnabled = inEnabled;
		inList.add(item);
	}
	
	/**
	 * Shortcut for rows that start enabled; it forwards true as inEnabled.
	 */
	public static void addListItem(
	        ArrayList<PreferenceItem> inList,
	        String inTitle,
	        String inDetails,
	        String inPropId,
	        boolean isBooleanPreference) {
		addListItem(inList, inTitle, inDetails, inPropId, isBooleanPreference, true);
	}
	
	/**
	 * Returns null, not an empty array, when "folders-hidden" is missing or empty. Otherwise the
	 * stored string is split on the "#,#" separator, so "a#,#b" yields {"a", "b"}.
	 */
	public static String[] getHiddenFolders() {
		String[] outFolders = null;
		Preferences p = AppDatabase.instance().getAppPreferences();
		
		String folders = p.getPreference("folders-hidden");
		if (null != folders && folders.length() > 0) {
			outFolders = folders.split("#,#");
		}
		
		return outFolders;
	}
	
	/**
	 * Matches inFolder against each entry, ignoring case. A null or empty list gives false. Only
	 * whole-string equality counts, so a folder inside a listed folder does not match.
	 */
	public static boolean isHiddenFolder(String[] inHiddenFolders, String inFolder) {
		boolean found = false;
		if (inHiddenFolders != null && inHiddenFolders.length > 0) {
			for (String folder: inHiddenFolders) {
				if (folder.equalsIgnoreCase(inFolder)) {
					found = true;
					break;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Checks only the parent path that FileUtils.getParentPath returns for the comic, and reads
	 * the hidden list from preferences again on every call.
	 */
	public static boolean isHiddenComics(String inPath) {
		return isHiddenFolder(getHiddenFolders(), FileUtils.getParentPath(inPath));
	}
	
	/**
	 * True only when both "enable-hidden-folders" and "current-hidden-state" are set; if either is
	 * false, the result is false.
	 */
	public static boolean shallHideComics() {
		
		Preferences prefs = AppDatabase.instance().getAppPreferences();
		return prefs.getBooleanPreference("enable-hidden-folders") &&
		       prefs.getBooleanPreference("current-hidden-state");

	}
	
	/**
	 * Shows a brightness dialog. The seek bar applies brightness live as it moves, and the
	 * checkbox enables or disables the bar. On dismissal the dialog writes "brightness-level": the
	 * level when the box is checked, or 0 when it is not. A stored 0 therefore stands for the
	 * unchecked box, and any checked level is at least 1.
	 */
	public static void captureBrightness(Activity inContext, MiscDialogs.DialogResultListener inListener) {
		BrightnessHandler handler = new BrightnessHandler(inContext);
		// Paired with resetManualMode in the dismiss listener. Cancelling the dialog also
		// dismisses it, so that reset runs however the dialog closes.
		handler.setManualMode();
		LayoutInflater layoutInflater = LayoutInflater.from(inContext);
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.brightnesslevel, null);
		final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.brightnessLevel);
		final CheckBox manual = (CheckBox) layout.findViewById(R.id.manageBrightness);
		AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
		builder.setTitle("Pick a brightness level").setView(layout).setCancelable(true);
		
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar sBar, int progress, boolean fromUser) {
				// Progress 0 is raised to 1 before it is applied, so the slider at its minimum
				// still sets a level of 1.
				if (progress == 0) progress = 1;
				BrightnessHandler.setBrightness(inContext, progress);
		}
			
			public void onStartTrackingTouch(SeekBar sBar) {
			}
			
			public void onStopTrackingTouch(SeekBar sBar) {
			}
		});
        
        manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				seekBar.setEnabled(isChecked);
			}
		});
        
        AlertDialog dlg = builder.create();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.resetManualMode();
				// Same clamp as while dragging: a progress of 0 is saved as 1 when the box is
				// checked.
				int value = seekBar.getProgress();
				if (value == 0) { 
					value = 1;
				}
				Preferences appPreferences = AppDatabase.instance().getAppPreferences();
				appPreferences.setPreference("brightness-level", manual.isChecked()?String.valueOf(value):String.valueOf(0));
			}
		});
        
        // Integer.parseInt needs the stored value to be a decimal integer string. The listeners
        // are attached above first, so setChecked here also updates the seek bar's enabled state,
        // and setProgress can apply the brightness through onProgressChanged.
        int brightness = Integer.parseInt(AppDatabase.instance().getAppPreferences().getPreference("brightness-level"));
        manual.setChecked(brightness > 0);
        seekBar.setEnabled(brightness > 0);
        seekBar.setProgress(brightness);
		dlg.show();
	}
	
	/**
	 * Maps the heap-size class from SystemUtils.heapSize to 5, 6 or 7. Any class not listed keeps
	 * the default of 5.
	 */
	public static int getOptimumMaxImageSize()
	{
		int outValue = 5;
		switch (SystemUtils.heapSize())
		{
			case ekNormal:
				outValue = 5; break;
			case ekBig:
				outValue = 6; break;
			case ekLarge:
				outValue = 7; break;
		}
		
		return outValue;
	}
}
