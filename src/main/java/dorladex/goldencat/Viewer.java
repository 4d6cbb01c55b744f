package dorladex.goldencat;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import dorladex.comicreader.formats.ComicFile;
import dorladex.comicreader.formats.ComicPage;
import dorladex.comicreader.utils.BrightnessHandler;
import dorladex.comicreader.utils.CatalogUtils;
import dorladex.comicreader.utils.ShareUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Preferences;
import dorladex.goldencat.ui.dialogs.LastPageOptionsDialog;
import dorladex.goldencat.ui.viewer.GestureListenerActivity;

/**
 * Shows the pages of a downloaded comic, the one whose id comes under "comicid"; the boolean
 * "Bookmark" extra opens it at its bookmark. Bookmarks count pages from 1, readtill from 0.
 */
public class Viewer extends GestureListenerActivity implements LastPageOptionsDialog.LastPageOptionsListener {

	static final int kViewerSettingsRequest = 1;

	Preferences mPrefs = AppDatabase.instance().getAppPreferences();
	ComicBookData mComic;
	ComicFile mComicFile;
	ImageView mPageView;
	Bitmap mImage;
	BrightnessHandler mBrightness;
	float mZoom = 1.0f;
	//where the image's top left corner is drawn, in view pixels
	float mPanX = 0;
	float mPanY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewer);
		mPageView = (ImageView) findViewById(R.id.page);
		mPageView.setOnTouchListener(this);
		//a rotation resizes the view: the page is scaled again once it is laid out at its new size
		mPageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					updateMatrix();
				}
			}
		});
		mBrightness = new BrightnessHandler(this);

		mComic = AppDatabase.instance().getCatalog().getComic(getIntent().getIntExtra("comicid", 0));
		if (mComic != null) {
			mComicFile = new ComicFile(mComic.absolutePath());
		}
		if (mComicFile == null || !mComicFile.isValid()) {
			WidgetUtils.toast(this, "The comic file is missing or damaged, please download it again.");
			finish();
			return;
		}

		setTitle(mComic.name);
		if (mPrefs.getBooleanPreference("always-hide-title-bar")) {
			mActionBar.hide();
		}
		setOrientation();

		mComicFile.setCurrentIndex(getStartPage());
		//shown once laid out, so that the page is scaled to the view
		mPageView.post(new Runnable() {
			public void run() {
				showPage(mComicFile.getCurrentPage());
			}
		});
	}

	int getStartPage() {
		String openAt = mPrefs.getPreference("open-position");
		int page = 0;
		if (getIntent().getBooleanExtra("Bookmark", false) || "Bookmark".equals(openAt)) {
			page = mComic.bookmark - 1;
		} else if ("Last Read Page".equals(openAt)) {
			page = mComic.readtill;
		}
		//-1 marks no page: the comic opens at its start
		return page < 0 ? 0 : page;
	}

	void setOrientation() {
		String orientation = mPrefs.getPreference("orientation");
		if ("Portrait".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("Landscape".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			WidgetUtils.freeOrientation(this);
		}
	}

	void showPage(ComicPage inPage) {
		mImage = inPage.getImage();
		if (!mPrefs.getBooleanPreference("lock-zoom-level")) {
			mZoom = 1.0f;
			resetLatentScale();
		}
		mPanX = 0;
		mPanY = 0;
		mPageView.setImageBitmap(mImage);
		updateMatrix();
		mComicFile.prepareCache();
		autosave();
	}

	void turnPage(boolean inForward) {
		ComicPage page = inForward ? mComicFile.getNextPage() : mComicFile.getPreviousPage();
		if (page != null) {
			showPage(page);
			if (mPrefs.getBooleanPreference("use-animation")) {
				mPageView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			}
		} else if (inForward) {
			new LastPageOptionsDialog(this, mComic).show(this);
		}
	}

	//LEFT moves forward, RIGHT back; right to left reading swaps them
	void turnTowards(int inDirection) {
		turnPage((inDirection == LEFT) != mPrefs.getBooleanPreference("right-to-left"));
	}

	void autosave() {
		mComic.setAutosaveLocation(mComicFile.getCurrentIndex());
		AppDatabase.instance().getCatalog().updateAutosaveLocation(mComic);
		mPrefs.setPreference("Last Incomplete Comic", String.valueOf(mComic.id));
	}

	/**
	 * Scales the image by the view mode and the zoom. What is smaller than the view is centred,
	 * what is larger is kept within reach of panning.
	 */
	void updateMatrix() {
		if (mImage == null) {
			return;
		}
		float viewWidth = mPageView.getWidth();
		float viewHeight = mPageView.getHeight();
		String mode = mPrefs.getPreference("view-mode");
		if (WidgetUtils.isLandscape(this) && mPrefs.getBooleanPreference("fit-width-on-rotate")) {
			mode = "Fit Width";
		}

		float scale = 1.0f;
		if ("Fit Width".equals(mode)) {
			scale = viewWidth / mImage.getWidth();
		} else if ("Fit Height".equals(mode)) {
			scale = viewHeight / mImage.getHeight();
		} else if ("Fit Visible".equals(mode)) {
			scale = Math.min(viewWidth / mImage.getWidth(), viewHeight / mImage.getHeight());
		}
		scale *= mZoom;

		float width = mImage.getWidth() * scale;
		float height = mImage.getHeight() * scale;
		mPanX = width <= viewWidth ? (viewWidth - width) / 2 : Math.max(viewWidth - width, Math.min(0, mPanX));
		mPanY = height <= viewHeight ? (viewHeight - height) / 2 : Math.max(viewHeight - height, Math.min(0, mPanY));

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(mPanX, mPanY);
		mPageView.setImageMatrix(matrix);
	}

	@Override
	public boolean handlePinchZoom(float scale) {
		mZoom = scale;
		updateMatrix();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mPanX -= distanceX;
		mPanY -= distanceY;
		updateMatrix();
		return true;
	}

	@Override
	public boolean onSwipe(int direction, boolean isatfastspeed) {
		if (mZoom > 1.0f && mPrefs.getBooleanPreference("no-swipe-on-zoom")) {
			return false;
		}
		if (direction == LEFT || direction == RIGHT) {
			turnTowards(direction);
		}
		return true;
	}

	/**
	 * A tap on the left third turns as a swipe to the right does, one on the right third as a swipe
	 * to the left; one in the middle shows or hides the title bar.
	 */
	@Override
	public boolean doSingleTap(MotionEvent e) {
		int third = mPageView.getWidth() / 3;
		if (e.getX() < third) {
			turnTowards(RIGHT);
		} else if (e.getX() > 2 * third) {
			turnTowards(LEFT);
		} else if (mActionBar.isShowing()) {
			mActionBar.hide();
		} else {
			mActionBar.show();
		}
		return true;
	}

	@Override
	protected Point getTouchZoneBounds() {
		int height = mPageView.getHeight();
		String zone = mPrefs.getPreference("limit-touchzone");
		Point outBounds = new Point(0, height);
		if ("Bottom 25%".equals(zone)) {
			outBounds = new Point(height * 3 / 4, height);
		} else if ("Top 25%".equals(zone)) {
			outBounds = new Point(0, height / 4);
		}
		return outBounds;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean volumeKey = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP);
		if (volumeKey && mPrefs.getBooleanPreference("volume-control-for-navigation")) {
			turnPage(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBrightness.setBrightness();
	}

	@Override
	protected void onPause() {
		mBrightness.resetBrightness();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mComicFile != null) {
			mComicFile.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.viewermenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.bookmarkPage:
				mComic.setBookmark(mComicFile.getCurrentIndex() + 1);
				AppDatabase.instance().getCatalog().updateBookmark(mComic);
				WidgetUtils.shortToast(this, "Bookmarked page " + mComic.bookmark + ".");
				break;

			case R.id.sharePage:
				ShareUtils.shareComicImage(this, mImage, mComic.name, mComicFile.getCurrentIndex());
				break;

			case R.id.viewerSettings:
				startActivityForResult(new Intent(this, ViewerSettings.class), kViewerSettingsRequest);
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//a choice that changes the page's look was made: build the page again
		if (requestCode == kViewerSettingsRequest && resultCode == RESULT_OK) {
			mComicFile.setCurrentIndex(mComicFile.getCurrentIndex());
			showPage(mComicFile.getCurrentPage());
		}
	}

	/**
	 * The last page's choice: null goes back, a comic opens in place of this one.
	 */
	@Override
	public void onResult(ComicBookData inNextComic) {
		if (inNextComic != null) {
			CatalogUtils.displayComics(this, inNextComic.id, false);
		}
		finish();
	}
}
