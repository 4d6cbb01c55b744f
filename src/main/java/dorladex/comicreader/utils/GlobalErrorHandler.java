/*
 * Crash reporting for the app. The singleton records the default handler that was present when it
 * was created, and initialize installs the singleton as the new default. When a thread dies, a
 * text report with app version, device and stack traces is written to a log under the catalog
 * root, and the crash is then passed to the recorded handler. On a later run, checkPreviousError
 * finds that log, asks the user whether to send it by mail, and deletes it.
 */
package dorladex.comicreader.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.catalog.AccountManager;
import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

public class GlobalErrorHandler implements Thread.UncaughtExceptionHandler {

	static GlobalErrorHandler _instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	public static final String kStackTraceFileName = "/stacktrace.log";

	public static GlobalErrorHandler instance() {
		if (_instance == null) {
			// Created lazily on first call, which is also when the previous default handler is
			// captured.
			_instance = new GlobalErrorHandler();
		}

		return _instance;
	}

	public void initialize() {
		// Passes the singleton, which exists because initialize can only be reached through
		// instance().
		Thread.setDefaultUncaughtExceptionHandler(_instance);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try {

			Writer result = new StringWriter();			
			result.append("GoldenCat App Version: " + SystemUtils.getAppVersion() + "\n\n");
			result.append("Device: " + SystemUtils.getDeviceName() + "(" + 
					AppDatabase.instance().getAppPreferences().getPreference("device-id") + ")\n\n");
			result.append(e.toString() + "\n\n");
			// The PrintWriter writes into the same StringWriter, so the stack traces land between
			// the appended separator lines in order.
			PrintWriter printWriter = new PrintWriter(result);
			result.append("--------- Stack trace ---------\n");
			e.printStackTrace(printWriter);
			result.append("-------------------------------\n\n");
			
			Throwable cause = e.getCause();
			if (cause != null) {
				result.append("--------- Cause ---------\n\n");
				result.append(cause.toString() + "\n");
				cause.printStackTrace(printWriter);
				result.append("-------------------------------\n\n");
			}
			
			String stacktrace = result.toString();
			printWriter.close();
			writeToFile(stacktrace, kStackTraceFileName);

			// Passing the crash on lets the previously installed handler finish its normal
			// handling. The catch below does the same, so a failure while building the report
			// still reaches it.
			mDefaultHandler.uncaughtException(thread, e);
		} catch (Exception ex) {
			ex.printStackTrace();
			mDefaultHandler.uncaughtException(thread, e);
		}
	}


	public void checkPreviousError() {
		// Same location that writeToFile uses for the crash report.
		File logFile = new File(CatalogFolderManager.getRootPath() + kStackTraceFileName);
		if (logFile.exists()) {
			final String log = FileUtils.readTextFile(logFile);
			MiscDialogs.throwConfirmationDialog(ComicReaderApp.instance().getBaseActivity(), 
					"Oops, that was embarrasing!",
					"On the last run GoldenCat had done something terribly wrong. "+
					"Would you like to send an error report to help us improve the app?\n\n"+
					"*We have 100% no spam policy.",
					new MiscDialogs.DialogResultListener() {

						@Override
						public void onDialogResult(boolean inStatus) {
							if (inStatus) {
								try {
									String userid = "Unregistered";
									if (AccountManager.instance().isAccountRegistered()) {
										// A registered id ends with a newline before the log,
										// while "Unregistered" is joined to the log directly.
										userid = "UID: " + AccountManager.instance().getAccountId() + "\n";
									}
									Mail mail = new Mail("support@reports.example", "GoldenCat Error Report", userid + log);
									mail.send(ComicReaderApp.instance().getBaseActivity());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} 
						}
					});


			// The file is deleted straight after the dialog is shown, without waiting for the
			// answer. The log text was already read into the final variable that the callback
			// uses.
			logFile.delete();
		}
	}

	private GlobalErrorHandler() {
		// Records the handler present at construction, so instance() must run before initialize
		// replaces it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		
	}

	private void writeToFile(String stacktrace, String filename) {

		try {
			File logFile = new File(CatalogFolderManager.getRootPath() + filename);
			File logDirectory = logFile.getParentFile();

			if(!logDirectory.exists()) {
				logDirectory.mkdirs();
			}

			// FileWriter without append overwrites any earlier report, so only the latest crash is
			// kept.
			BufferedWriter bos = new BufferedWriter(new FileWriter(logFile.getAbsolutePath()));
			bos.write(stacktrace);
			bos.flush();
			bos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
