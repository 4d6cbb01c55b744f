/*
 * Registers the device with the server in the background. It takes the previous account id and
 * token as params[0] and params[1], falls back to a fresh registration when the server rejects the
 * old account, stores a non-empty returned id through AccountManager, and hands the response data,
 * or null, to the listener.
 */
package dorladex.goldencat.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import dorladex.goldencat.catalog.AccountManager;
import dorladex.goldencat.net.DownloadError;
import dorladex.goldencat.net.ProtocolHandler;
import dorladex.goldencat.net.XMLResponse;

public final class RegistrationTask  extends AsyncTask<String, Integer, String> {

	public static interface RegistrationStatusListener {
	
		void onComplete(String inAccountId);
	}

	RegistrationStatusListener mListener;

	ProgressDialog mPD = null;
	
	public RegistrationTask(Context inParent, RegistrationStatusListener inListener) {

		mListener = inListener;

		// Without a context no dialog is made, and the show and dismiss calls are skipped.
		if (inParent != null) {
			mPD = new ProgressDialog(inParent, AlertDialog.THEME_TRADITIONAL);
			mPD.setCancelable(false);
			mPD.setIndeterminate(true);
			mPD.setMessage("Registering device with the server...");
		}
	}

	@Override
	protected void onPreExecute() {

		if (mPD != null)
			mPD.show();
	}

	
	/**
	 * This is the failure code that triggers the retry in doInBackground, and it is derived from
	 * the generic server error code.
	 */
	static final int kInvalidAccountServerErrorCode = DownloadError.kServerError.code + 54;

	@Override
	protected String doInBackground(String... params) {
		
		String outString = null;
		
		XMLResponse resp = ProtocolHandler.registerDevice(params[0], params[1]);
		// the previous account is unknown to the server: register as a new device
		if (resp != null && resp.Status == false && resp.Code == kInvalidAccountServerErrorCode)
			resp = ProtocolHandler.registerDevice(null, null);
		
		// A null response or a false status leaves the result null, and the listener reads null as
		// failure.
		if (resp != null && resp.Status != false) {
			
			outString = resp.Data;
			// Empty data is returned but not stored.
			if (outString != null && outString.length() > 0)
				AccountManager.instance().storeAccountIdFromServerResponse(outString);
		}
			
		return outString;
	}

	@Override
	protected void onPostExecute(String result) {
		
		if (mPD != null)
			mPD.dismiss();

		if (mListener != null) {

			mListener.onComplete(result);
		}
	}
	
}
