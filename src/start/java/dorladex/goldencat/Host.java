package dorladex.goldencat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.service.DownloaderService;

/**
 * The host's part, which Robolectric leaves to the start and to the tests: the service that the
 * Application starts, the external storage sizes, the launch, and idling the main looper while
 * background work finishes.
 */
public final class Host {

	static final long kWaitMillis = 30000;

	/** Reports external storage of the given total and free size, in 4 KB blocks. */
	public static void reportStorage(long totalBytes, long freeBytes) {
		int blocks = (int) (totalBytes / ShadowStatFs.BLOCK_SIZE);
		int free = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, free, free);
	}

	/** Creates the DownloaderService that ComicReaderApp.onCreate asked for. */
	public static DownloaderService startService() {
		return Robolectric.buildService(DownloaderService.class).create().startCommand(0, 1).get();
	}

	/** Starts the service, reports storage and launches the Dashboard; returns once the first-start import is done. */
	public static Dashboard start() {
		// as in a release build, unclosed cursors are not reported
		dalvik.system.CloseGuard.setEnabled(false);
		reportStorage(8L << 30, 4L << 30);
		startService();
		Intent launch = ComicReaderApp.getContext().getPackageManager().getLaunchIntentForPackage(ComicReaderApp.getContext().getPackageName());
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, launch).setup().get();
		idleUntil(() -> CatalogManager.instance().isCatalogReady());
		return dashboard;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while background threads work. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + kWaitMillis;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("Timed out waiting for background work");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
		idle();
	}
}
