/*
 * Shared UI helpers used by activities: they link checkboxes to string preferences in AppDatabase,
 * pick the toast length, decide between a toast and a status bar notification, and lock or free
 * the screen orientation. Preference values go through AppDatabase.instance().getAppPreferences()
 * as strings. Notifications are posted through SystemUtils.publishStatusBarNotification, after
 * checking the user's "notify" preference.
 */
package dorladex.comicreader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.Toast;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;
import dorladex.goldencat.data.AppDatabase;

//-----------------------------------------------------------------------------------------
//Various utility method, implement common functionality (toasts etc) in a single place.
//-----------------------------------------------------------------------------------------
public final class WidgetUtils 
{
	//-------------------------------------------------------------------------------------
	// Retrieve checkbox value
	//-------------------------------------------------------------------------------------
	public static boolean getCheckbokValue(Activity parent, int id)
	{
		// The view with this id must be a CheckBox in the parent's layout, or the cast throws
		// ClassCastException.
		CheckBox cb = (CheckBox)parent.findViewById(id);
		return cb.isChecked();
	}
	
	//-------------------------------------------------------------------------------------
	// Set checkbox value.
	//-------------------------------------------------------------------------------------
	public static void setCheckboxValue(Activity parent, int id, boolean value)
	{
		CheckBox cb = (CheckBox)parent.findViewById(id);
		cb.setChecked(value);
	}

	//-------------------------------------------------------------------------------------
	// Set a checkbox value to a preference setting.
	//-------------------------------------------------------------------------------------
	public static void setCheckboxFromPreference(Activity parent, int id, String prefId)
	{
		// Booleans are stored as the strings "true" and "false". Any other stored value, or a
		// missing one, reads as unchecked.
		boolean value = "true".equals(AppDatabase.instance().getAppPreferences().getPreference(prefId));
		setCheckboxValue(parent, id, value);
	}
	
	//-------------------------------------------------------------------------------------
	// Get a checkbox value and save it to a preference.
	//-------------------------------------------------------------------------------------
	public static void saveCheckboxToPreference(Activity parent, int id, String prefId)
	{
		boolean checked = getCheckbokValue(parent, id);
		// Writes the string form that setCheckboxFromPreference reads back, so the two round-trip.
		AppDatabase.instance().getAppPreferences().setPreference(prefId, checked ? "true" : "false");
	}
	
	//-------------------------------------------------------------------------------------
	// Display a toast
	//-------------------------------------------------------------------------------------
	public static void toast(Context context, String message)
	{
		// Messages under 60 characters get a short toast and longer ones a long toast. For
		// example, 59 characters is short and 60 is long.
		if (message.length() < 60)
			shortToast(context, message);
		else
			longToast(context, message);
	}

	//-------------------------------------------------------------------------------------
	// Display a short toast.
	//-------------------------------------------------------------------------------------
	public static void shortToast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	//-------------------------------------------------------------------------------------
	// Display a long toast.
	//-------------------------------------------------------------------------------------
	public static void longToast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	//----------------------------------------------------------------------------------------
	// Post download completed notification
	//----------------------------------------------------------------------------------------
	public static void postDownloadCompletedNotification(int inRefId, String inTitle, String inMessage)
	{
		// respect notification preferences.
		String pref = AppDatabase.instance().getAppPreferences().getPreference("notify");
		// Any "notify" value other than "No Notification" posts a notification, including a
		// preference that was never set. Unrecognised values post text alone.
		if (!"No Notification".equals(pref))
		{
			// Each preference value turns on at most one of vibration and sound, so the two never
			// both come on from here.
			boolean vibrate = "Text and Vibration".equals(pref);
			boolean sound = "Text and Notification tone".equals(pref);
					
			// The reference id is passed through, so a tap can lead back to the item the
			// notification refers to.
			SystemUtils.publishStatusBarNotification(inRefId, R.drawable.stat_sys_download_anim0, inTitle, inMessage, vibrate, sound);
		}
	}
	
	//----------------------------------------------------------------------------------------
	// Toast while the app is active, otherwise post a notification.
	//----------------------------------------------------------------------------------------
	public static void toastOrNotify(int inRefId, String title, String message)
	{
		// Shows a toast while the app is in the foreground. When ComicReaderApp reports paused, it
		// falls back to a notification, which still respects the notify preference.
		if (!ComicReaderApp.isPaused())
		{
			Toast.makeText(ComicReaderApp.getContext(), message, Toast.LENGTH_SHORT).show();
		}
		else
			postDownloadCompletedNotification(inRefId, title, message);
	}
	
	//----------------------------------------------------------------------------------------
	// Display density, in dpi.
	//----------------------------------------------------------------------------------------
	public static int getDisplayDensity()
	{
		// Returns the density bucket in dots per inch as reported by the platform (for example 160
		// or 240), not the exact physical density.
		DisplayMetrics dm = ComicReaderApp.getContext().getResources().getDisplayMetrics();
		return dm.densityDpi;
	}
	
	//----------------------------------------------------------------------------------------
	// Returns true if the current display is setup for landscape.
	//----------------------------------------------------------------------------------------
	public static boolean isLandscape(Activity inActivity)
	{
		return (inActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	//----------------------------------------------------------------------------------------
	// Lock the orientation of a given activity to the current one.
	//----------------------------------------------------------------------------------------
	public static void lockOrientation(Activity inActivity)
	{
		// Configuration and ActivityInfo share the same value for portrait, so only landscape
		// needs mapping before the value is passed to setRequestedOrientation.
		int orientation = inActivity.getResources().getConfiguration().orientation;
		// Configuration and ActivityInfo use different values for landscape.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		inActivity.setRequestedOrientation(orientation);
	}

	//----------------------------------------------------------------------------------------
	// Unlock the orientation of a given activity
	//----------------------------------------------------------------------------------------
	public static void freeOrientation(Activity inActivity)
	{
		// Hands orientation back to the sensor, undoing lockOrientation.
		inActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

}
