package dorladex.goldencat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.service.DownloaderService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startImportsTheBundledCatalog() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Robolectric.buildService(DownloaderService.class).create();
		Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
		for (int i = 0; i < 100 && AppDatabase.instance().getCatalog().getAllComics().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(AppDatabase.instance().getPublishers().getAllPublishers().size());
		System.out.println(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, AppDatabase.instance().getCatalog().getAllComics().size());
	}
}
