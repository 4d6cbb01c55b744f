package dorladex.comicreader.formats;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import dorladex.comicreader.utils.BitmapUtils;
import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.comicreader.utils.StreamUtils;
import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.R;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;

/**
 * One page of an open comic. A page wider than high is a 2-page scan when "split-2-ups" is on and
 * then holds two images, its halves; any other page holds one image.
 */
public final class ComicPage {
	/**
	 * How far, per colour channel, a margin pixel may be from the margin colour.
	 */
	static final int kMarginTolerance = 24;

	private IComicPage page;
	private byte[] content = null;
	private Bitmap bitmap = null;
	//0 until the page size is known
	private int imageCount = 0;
	private int imageIndex = 0;

	private boolean split2ups;
	private boolean rightToLeft;
	private boolean cropMargins;
	private long maxImageBytes;

	public ComicPage(IComicPage inPage) {
		page = inPage;
		Preferences prefs = AppDatabase.instance().getAppPreferences();
		split2ups = prefs.getBooleanPreference("split-2-ups");
		rightToLeft = prefs.getBooleanPreference("right-to-left");
		cropMargins = prefs.getBooleanPreference("crop-margins");
		maxImageBytes = prefs.getIntegerPreference("max-image-memory", PreferenceUtils.getOptimumMaxImageSize()) * 1024 * 1024;
	}

	/**
	 * Steps to the next image of this page.
	 * @return false when this is the page's last image
	 */
	public boolean moveToNextImage() {
		boolean outMoved = (imageIndex + 1 < getImageCount());
		if (outMoved) {
			imageIndex++;
		}
		return outMoved;
	}

	/**
	 * Steps to the previous image of this page.
	 * @return false when this is the page's first image
	 */
	public boolean moveToPreviousImage() {
		boolean outMoved = (imageIndex > 0);
		if (outMoved) {
			imageIndex--;
		}
		return outMoved;
	}

	/**
	 * Starts at the page's last image, for a page reached backwards.
	 */
	public void setReverse() {
		imageIndex = getImageCount() - 1;
	}

	/**
	 * Reads the page's data ahead, and decodes it too when inDecodeImage is set.
	 */
	public void prefetchContent(boolean inDecodeImage) {
		readContent();
		if (inDecodeImage) {
			getBitmap();
		}
	}

	/**
	 * The current image: the whole page, or its current half, with margins cropped when
	 * "crop-margins" is on.
	 * @return null when the page can't be decoded
	 */
	public Bitmap getImage() {
		Bitmap outImage = getBitmap();
		if (outImage != null) {
			if (getImageCount() == 2) {
				int half = outImage.getWidth() / 2;
				//the left half comes first, the right one when reading right to left
				boolean rightHalf = (imageIndex == 1) != rightToLeft;
				outImage = Bitmap.createBitmap(outImage, rightHalf ? half : 0, 0, half, outImage.getHeight());
			}
			if (cropMargins) {
				outImage = cropMargins(outImage);
			}
		}
		return outImage;
	}

	/**
	 * The current image scaled down to the catalog's thumbnail size.
	 * @return JPEG data, or null when the page can't be decoded
	 */
	public byte[] getThumbnail() {
		byte[] outData = null;
		Bitmap image = getImage();
		if (image != null) {
			Resources res = ComicReaderApp.getContext().getResources();
			Bitmap thumb = BitmapUtils.getScaledBitmap(image,
					(int) res.getDimension(R.dimen.thumb_column_width_comic),
					(int) res.getDimension(R.dimen.thumb_column_height));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			if (thumb.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
				outData = stream.toByteArray();
			}
		}
		return outData;
	}

	private void readContent() {
		if (content == null) {
			InputStream stream = page.getContentStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (stream != null && StreamUtils.transferStream(stream, data, true)) {
				content = data.toByteArray();
			}
		}
	}

	private int getImageCount() {
		if (imageCount == 0) {
			BitmapFactory.Options bounds = getBounds();
			imageCount = (split2ups && bounds.outWidth > bounds.outHeight) ? 2 : 1;
		}
		return imageCount;
	}

	private BitmapFactory.Options getBounds() {
		readContent();
		BitmapFactory.Options outOptions = new BitmapFactory.Options();
		outOptions.inJustDecodeBounds = true;
		if (content != null) {
			BitmapFactory.decodeByteArray(content, 0, content.length, outOptions);
		}
		return outOptions;
	}

	//decodes the whole page, scaled down by powers of 2 until it fits in "max-image-memory"
	private Bitmap getBitmap() {
		if (bitmap == null) {
			BitmapFactory.Options options = getBounds();
			if (content != null) {
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				while ((long) (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) * 4 > maxImageBytes) {
					options.inSampleSize *= 2;
				}
				bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, options);
			}
		}
		return bitmap;
	}

	/**
	 * Trims the rows and columns at the edges that are all of the top left corner's colour.
	 */
	static Bitmap cropMargins(Bitmap inImage) {
		int width = inImage.getWidth();
		int height = inImage.getHeight();
		int margin = inImage.getPixel(0, 0);
		int top = 0, bottom = height - 1, left = 0, right = width - 1;

		int[] row = new int[width];
		int[] column = new int[height];
		while (top < bottom && isMargin(inImage, row, 0, top, width, 1, margin)) {
			top++;
		}
		while (bottom > top && isMargin(inImage, row, 0, bottom, width, 1, margin)) {
			bottom--;
		}
		while (left < right && isMargin(inImage, column, left, top, 1, bottom - top + 1, margin)) {
			left++;
		}
		while (right > left && isMargin(inImage, column, right, top, 1, bottom - top + 1, margin)) {
			right--;
		}

		Bitmap outImage = inImage;
		if (top != 0 || left != 0 || bottom != height - 1 || right != width - 1) {
			outImage = Bitmap.createBitmap(inImage, left, top, right - left + 1, bottom - top + 1);
		}
		return outImage;
	}

	private static boolean isMargin(Bitmap inImage, int[] buffer, int x, int y, int width, int height, int margin) {
		inImage.getPixels(buffer, 0, width, x, y, width, height);
		int count = width * height;
		for (int nIndex = 0; nIndex < count; nIndex++) {
			int pixel = buffer[nIndex];
			if (Math.abs(((pixel >> 16) & 0xFF) - ((margin >> 16) & 0xFF)) > kMarginTolerance
					|| Math.abs(((pixel >> 8) & 0xFF) - ((margin >> 8) & 0xFF)) > kMarginTolerance
					|| Math.abs((pixel & 0xFF) - (margin & 0xFF)) > kMarginTolerance) {
				return false;
			}
		}
		return true;
	}
}
