/*
 * Application subclass that keeps itself in a static field for global access. In onCreate it sets
 * up the shared managers and starts DownloaderService. It also holds app-wide state: the pause
 * flag and time, a low-memory flag and a base activity. applicationBootstrap runs catalog
 * initialization one at a time, guarded by mIsBootstrapping until the completion callback clears
 * it. isNewVersion compares the running version with the preference that
 * updateLastInstalledVersion writes.
 */
package dorladex.goldencat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import dorladex.comicreader.utils.GlobalErrorHandler;
import dorladex.comicreader.utils.SystemUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.subscription.SubscriptionManager;
import dorladex.goldencat.ui.cataloggrid.ThemeCache;

public class ComicReaderApp extends Application
{
/**
 * Null until onCreate runs; getContext and instance both return it.
 */
private static ComicReaderApp		_instance;
private static boolean				mIsPaused;
/**
 * Stays 0 until setPaused is first called; setResumed leaves it unchanged.
 */
private static long					lastPaused	= 0;
/**
 * Cleared only in the completion callback, so while a bootstrap is pending, later calls do
 * nothing.
 */
private static boolean				mIsBootstrapping = false;
private boolean						lowMemory = false;
private Activity					mBaseActivity;

public interface CompletionListener
{
public enum ExtendedStatus
{
ekNone,
ekNOOP
}

void onComplete(boolean inSuccess,ExtendedStatus inExtendedStatus);
}

@Override
public void onCreate()
{
_instance = this;

CatalogFolderManager.prepareFolders();
GlobalErrorHandler.instance().initialize();
AppDatabase.instance().initialize();
ThumbnailManager.instance();
SubscriptionManager.instance();
Intent svc = new Intent(this,DownloaderService.class);
startService(svc);
super.onCreate();

ThemeCache.init();
}

public static Context getContext()
{
return _instance;
}

public static ComicReaderApp instance()
{
return _instance;
}

public static void setPaused()
{
mIsPaused = true;
// Wall-clock milliseconds of the most recent pause.
lastPaused = System.currentTimeMillis();
}

public static void setResumed()
{
mIsPaused = false;
}

public static boolean isPaused()
{
return mIsPaused;
}

public static long getLastPaused()
{
return lastPaused;
}

public void applicationBootstrap(final Context inContext)
{
// A call made while a bootstrap is still running is ignored.
if(!mIsBootstrapping)
	{
	mIsBootstrapping = true;
	GlobalErrorHandler.instance().checkPreviousError();
	CatalogManager.instance().initializeCatalog(inContext,new CompletionListener()
		{

			@Override
			public void onComplete(boolean inSuccess,ExtendedStatus inExtendedStatus)
			{
			if(inSuccess)
				// once all is done, load the catalog
				CatalogManager.instance().notifyCatalogChanged(true);
			else
				WidgetUtils.shortToast(inContext,"GoldenCat failed to initialize, please reinstall and try again.");
			
			// Cleared after both success and failure, so a later call can bootstrap again.
			mIsBootstrapping = false;
			}
		});
	}
}

public boolean isNewVersion()
{
String cv = SystemUtils.getAppVersion();
String liv = AppDatabase.instance().getAppPreferences().getPreference("last-installed-version");

// A stored value that differs counts as a new version; so does a null one, since equals returns
// false for null.
return !cv.equals(liv);
}


public void updateLastInstalledVersion()
{
String cv = SystemUtils.getAppVersion();
AppDatabase.instance().getAppPreferences().setPreference("last-installed-version",cv);

}

public void setBaseActivity(Activity inActivity)
{
mBaseActivity = inActivity;
}

public Activity getBaseActivity()
{
return mBaseActivity;
}

@Override
public void onLowMemory()
{
// Only ever set to true in this class; nothing here resets it.
lowMemory = true;
}

public boolean isLowMemory()
{
return lowMemory;
}

}
