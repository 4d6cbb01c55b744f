/*
 * Applies a stored brightness level to one activity's window. While that level is in force, the
 * system brightness mode is switched from automatic to manual, and it is switched back later.
 * Callers pair setBrightness with resetBrightness. bBrightnessChanged stops a second apply, and
 * bWasAuto remembers whether automatic mode has to be restored.
 */
package dorladex.comicreader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import dorladex.goldencat.data.AppDatabase;

public final class BrightnessHandler {
	
	private static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
	private static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
	private static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;

	Activity mActivity;
	boolean bBrightnessChanged = false;
	boolean bWasAuto = false;
	
	public BrightnessHandler(Activity inActivity) {
		mActivity = inActivity;
	}

	public void setBrightness() {
		
		if (!bBrightnessChanged) {
			// The preference is a percentage, and 0 or below leaves brightness alone. A
			// non-numeric value makes parseInt throw NumberFormatException.
			int brightness = Integer.parseInt(AppDatabase.instance().getAppPreferences().getPreference("brightness-level")); 
			if (brightness > 0) {
				setManualMode();
				setBrightness(mActivity, brightness);
				bBrightnessChanged = true;
			}
		}
	}
	
	public void resetBrightness() {
		if (bBrightnessChanged) {
			resetManualMode();
			bBrightnessChanged = false;
		}
	}
	
	//Set to MANUAL mode, remembering whether the system was in automatic mode
	public void setManualMode() {
		ContentResolver cResolver = mActivity.getContentResolver();
		// If the setting is missing it reads as manual, so nothing is changed. Any value other
		// than 0 counts as automatic.
		bWasAuto = Settings.System.getInt(cResolver, SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL) != SCREEN_BRIGHTNESS_MODE_MANUAL;
		if (bWasAuto) {
			Settings.System.putInt(cResolver, SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}
	
	public void resetManualMode() {
		ContentResolver cResolver = mActivity.getContentResolver();
		// Restores automatic mode only if setManualMode turned it off, then clears the flag so a
		// second call does nothing.
		if (bWasAuto) {
			Settings.System.putInt(cResolver, SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			bWasAuto = false;
		}
	}

	public static void setBrightness(Activity inActivity, int inLevel){
		// inLevel is a percentage mapped to the window's 0 to 1 range, so 75 becomes 0.75. This
		// affects only this activity's window, not the system setting.
		WindowManager.LayoutParams layoutpars = inActivity.getWindow().getAttributes();

		// Apply activity Wide Brightness
		layoutpars.screenBrightness = inLevel / (float)100;

		// Set Brightness
		inActivity.getWindow().setAttributes(layoutpars);
	}
}
