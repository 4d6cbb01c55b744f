package dorladex.comicreader.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * A mail to send through the mail app the user picks.
 */
public final class Mail {

	private final String mTo;
	private final String mSubject;
	private final String mBody;

	public Mail(String inTo, String inSubject, String inBody) {
		mTo = inTo;
		mSubject = inSubject;
		mBody = inBody;
	}

	/**
	 * Opens the system chooser with the address, subject and body filled in.
	 */
	public void send(Activity inActivity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mTo });
		intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
		intent.putExtra(Intent.EXTRA_TEXT, mBody);
		inActivity.startActivity(Intent.createChooser(intent, "Send mail"));
	}
}
