/*
 * Keeps the device's account id and token in app preferences and registers with the server when
 * none is stored. getAccountId first checks preferences and then looks for a previous install's
 * encrypted id file under the catalog root. It then runs a RegistrationTask and blocks on it,
 * re-reading preferences afterwards. The task stores the server's "id:token" answer both in
 * preferences and, encrypted, in that file, so a reinstall can reuse the account.
 */
package dorladex.goldencat.catalog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.locks.ReentrantLock;

import dorladex.comicreader.utils.FileUtils;
import dorladex.comicreader.utils.SimpleCrypto;
import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.async.RegistrationTask;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;

public final class AccountManager {

	static AccountManager _instance;
	/**
	 * The instance is created lazily on the first call.
	 */
	public static AccountManager instance() {
		
		if (_instance == null)
			_instance = new AccountManager();
		return _instance;
	}
	
	private static String kAccountIdFileName = "gc.bin";
	private static String kCypherSeed = "CYPHER_SEED_PLACEHOLDER"; 
	ReentrantLock _lock = new ReentrantLock();
	Preferences mPrefs;
	
	AccountManager() {
		
		mPrefs = AppDatabase.instance().getAppPreferences();
	}
	
	public String getAccountId() {
		
		// The lock makes concurrent callers wait while one registration is in progress, so only
		// one of them registers.
		_lock.lock();
		
		String outAccountId = getAccountIdFromPreference(); 
		if (outAccountId == null) {
			
			String[] account = getPreviousInstalledAccount();
			// A null context and a null listener make registerWithServer block until the task
			// finishes, without a dialog.
			registerWithServer((account != null)? account[0]:null, (account != null)? account[1]:null, null,
					null);
			// The id is re-read because the task writes it into preferences during doInBackground.
			outAccountId = getAccountIdFromPreference();
		}
		
		_lock.unlock();
		return outAccountId;
	}
	
	/**
	 * The file is expected to decrypt to "id:token", and any other shape or any exception yields
	 * null.
	 */
	private String[] getPreviousInstalledAccount() {
		
		String[] account = null;
		File aid = new File(CatalogFolderManager.getRootPath() + '/' + kAccountIdFileName);
		if (aid.exists()) {
			try {
				String idString = FileUtils.readTextFile(aid);
				if (idString != null && idString.length() > 0) {

					idString = SimpleCrypto.decrypt(kCypherSeed, idString);
					Log.d("Account Manager", "Previous Installed Account Found");
					account = idString.split(":");
					// For example, "a:b" gives two parts and is accepted, while "a" or "a:b:c" is
					// rejected.
					if (account.length != 2)
						account = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return account;
	}
	
	private void registerWithServer(String inPreviousId, String inToken, Context inContext,
			final ComicReaderApp.CompletionListener inListener) {
				
		RegistrationTask task = new RegistrationTask(inContext, new RegistrationTask.RegistrationStatusListener() {

			@Override
			public void onComplete(String inAccountId) {

				boolean status = (inAccountId != null);
				if (inListener != null)
					inListener.onComplete(status, ComicReaderApp.CompletionListener.ExtendedStatus.ekNone);
			}
		});
		
		task.execute(inPreviousId, inToken);

		// without a listener the caller expects the registration to be finished on return
		if (inListener == null) {

			try {
				
				task.get();

			} catch (Exception e) {
		
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For example, "123:xyz" stores id 123 and token xyz, then writes the whole string encrypted
	 * to the id file for later installs.
	 */
	public void storeAccountIdFromServerResponse(String inServerResponse) {
		
		if (inServerResponse != null) {

			String[] sections = inServerResponse.split(":");
			// A response with no colon or with several colons is ignored completely.
			if (sections.length == 2) {
				setAccountId(sections[0], sections[1]);
				
				try {
					File aid = new File(CatalogFolderManager.getRootPath() + '/' + kAccountIdFileName);
					if (aid.exists())
						aid.delete();
					// An existing file was deleted above, so the new content replaces it.
					FileWriter writer = new FileWriter(aid);
					writer.write(SimpleCrypto.encrypt(kCypherSeed, inServerResponse));
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isAccountRegistered() {
		return (getAccountIdFromPreference() != null);
	}
	
	public void setAccountId(String inAccountId, String inToken) {

		mPrefs.setPreference("account-id", inAccountId);
		mPrefs.setPreference("token", inToken);
	}
	
	private String getAccountIdFromPreference() {
		return mPrefs.getPreference("account-id");
	}
	
	public String getToken() {
		return mPrefs.getPreference("token");
	}
}
