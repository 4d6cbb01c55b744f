package dorladex.goldencat;

import android.app.Activity;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

/**
 * Shared pause and resume logic for activity bases; detects an app restart from the time since the
 * last pause.
 */
public class ReaderActivityImpl {
	
	private Activity mActivity;
	
	/**
	 * A resume later than this after the last pause counts as an app restart.
	 */
	private static long			kRestartIdentificationDelay = 8000;	// 8 seconds
	
	/**
	 * Static so it spans all activities: while the password dialog is up, resumes skip restart
	 * handling and onContinueResume.
	 */
	static boolean isDialogUp = false;
	
	public ReaderActivityImpl(Activity inActivity)
	{
		mActivity = inActivity;
	}
	
	public void onPause() 
	{
		ComicReaderApp.setPaused();
	}

	//
	// Application Start Handling
	//
	protected void onResume(final onResumeListener inListener) {

		ComicReaderApp.setResumed();

		// is a dialog already up, dont process
		if (!isDialogUp) {

			// get current time
			long currentTime = System.currentTimeMillis();
			// E.g. a resume 10000 ms after the last pause is a restart; 3000 ms is not.
			if (currentTime - ComicReaderApp.getLastPaused() > kRestartIdentificationDelay) {

				// clear the current hidden state
				Preferences prefs = AppDatabase.instance()
						.getAppPreferences();
				if (prefs
						.getBooleanPreference("enable-hidden-folders")
						&& prefs.getBooleanPreference("hide-on-relaunch"))
					prefs.setBooleanPreference("current-hidden-state", true);

				// check if we need to password protect
				boolean passprotect = prefs
						.getBooleanPreference("password-protect");
				if (passprotect) {
					// Set before showing the dialog so the onContinueResume check below is held
					// until the password is accepted.
					isDialogUp = true;
					showPasswordDialog(inListener);
				} else {
					// handle app restart
					inListener.onRestartApp();
					onRestartApp();
				}
			}
		}
		
		if( !isDialogUp ) {
			inListener.onContinueResume();
		}
	}
	
	private void showPasswordDialog(final onResumeListener inListener) {
		MiscDialogs.throwPasswordDialog(mActivity,
				new MiscDialogs.DialogResultListener() {
					@Override
					public void onDialogResult(boolean inStatus) {

						// ask again until the password is accepted
						if (!inStatus) {
							showPasswordDialog(inListener);
							return;
						}

						// Cleared before the callbacks so later resumes are processed normally.
						isDialogUp = false;

						// handle app restart
						inListener.onRestartApp();
						ReaderActivityImpl.this.onRestartApp();
						inListener.onContinueResume();
					}
				});
	}
	
	public interface onResumeListener {
		public void onRestartApp();
		public void onContinueResume();
	}
	
	
	/**
	 * Re-runs the application bootstrap with this activity.
	 */
	protected void onRestartApp() {
		
		// bootstrap the application again
		ComicReaderApp.instance().applicationBootstrap(mActivity);
	}
}
