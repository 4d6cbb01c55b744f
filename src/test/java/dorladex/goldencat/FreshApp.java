package dorladex.goldencat;

import java.lang.reflect.Field;

import dorladex.comicreader.utils.GlobalErrorHandler;
import dorladex.goldencat.catalog.AccountManager;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.catalog.ComicInfoManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.net.ConnectivityReceiver;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.subscription.SubscriptionManager;

/**
 * ComicReaderApp as a new process starts it: Robolectric keeps the app's classes, and with them
 * their singletons, from one test to the next, so they are set back first. Crashes reach a
 * platform handler, as on a device.
 */
public class FreshApp extends ComicReaderApp {

	static Throwable lastCrash;

	@Override
	public void onCreate() {
		try {
			set(ComicReaderApp.class, "_instance", this);
			set(ComicReaderApp.class, "lastPaused", 0L);
			set(ComicReaderApp.class, "mIsBootstrapping", false);
			set(ReaderActivityImpl.class, "isDialogUp", false);
			set(AppDatabase.class, "_instance", construct(AppDatabase.class));
			set(Catalog.class, "prefs", AppDatabase.instance().getAppPreferences());
			for (Class<?> singleton : new Class<?>[] { CatalogManager.class, SubscriptionManager.class, ThumbnailManager.class,
					AccountManager.class, ComicInfoManager.class, GlobalErrorHandler.class, ConnectivityReceiver.class, DownloaderService.class })
				set(singleton, "_instance", null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// as in a release build, unclosed cursors are not reported
		dalvik.system.CloseGuard.setEnabled(false);
		lastCrash = null;
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> lastCrash = crash);
		super.onCreate();
	}

	static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static <T> T construct(Class<T> type) throws Exception {
		java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}
}
