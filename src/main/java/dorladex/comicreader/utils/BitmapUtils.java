/*
 * Static helpers that decode, resize, frame, rotate and save Android bitmaps. Each method works
 * only on its arguments and returns a bitmap or a success flag, so the calls can be made in any
 * order. The one shared value is the size of the scratch buffer used when decoding.
 */
package dorladex.comicreader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import java.io.FileOutputStream;

public final class BitmapUtils {
	
	private static final int tempStorageSize = 8 * 1024;
	
	
	public static Bitmap getScaledBitmap(Bitmap inSource, int inRequiredWidth, int inRequiredHeight) {
		float currentwidth = inSource.getWidth();
		float currentheight = inSource.getHeight();
		// Takes the smaller of the two ratios so the whole image fits the box and keeps its shape.
		// For example, 1000x500 into 200x200 gives scaleX 0.2 and scaleY 0.4, so 0.2 is used and
		// the result is 200x100.
		float scaleX = inRequiredWidth / currentwidth;
		float scaleY = inRequiredHeight / currentheight;
		float widthscale = scaleX > scaleY ? scaleY : scaleX;

		currentwidth = (int)(currentwidth * widthscale);
		currentheight = (int)(currentheight * widthscale);
		
		return Bitmap.createScaledBitmap(inSource, (int)currentwidth, (int)currentheight, true);
	}
	
	public static Bitmap loadThumbnail(String inPath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and drops alpha. decodeFile returns
		// null if the file cannot be decoded.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inTempStorage = new byte[tempStorageSize];

		return BitmapFactory.decodeFile(inPath, options);
	}
	
	public static boolean saveBitmapToFile(Bitmap inBitmap, final String path, Bitmap.CompressFormat inFormat) {
		
		boolean outStatus = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 80 only affects lossy formats such as JPEG. The result is false when
			// compress reports failure, even though no exception is thrown.
			outStatus = inBitmap.compress(inFormat, 80, out);
			out.close();
		} catch(Exception e) {
			outStatus = false;
			StreamUtils.safeCloseStream(out);
			Log.e("Save Image", "Image save failed", e);
		}

		return outStatus;
	}

	
	public static Bitmap addBorderToBitmap(Bitmap inSource, int borderSize, int inColor) {
		// The source is drawn inset by borderSize on every side, and drawColor fills the whole
		// canvas first, so only the edge strip keeps the colour. For example, 100x50 with border 5
		// becomes 110x60, with the image at (5,5)-(105,55).
		RectF DestinationRectangle = new RectF((float)borderSize, (float)borderSize, (float)inSource.getWidth() + borderSize, (float)inSource.getHeight() + borderSize);
		Bitmap output = Bitmap.createBitmap(inSource.getWidth() + borderSize * 2, inSource.getHeight() + borderSize * 2, inSource.getConfig());

		Canvas canvas = new Canvas(output);
		canvas.drawColor(inColor);
		canvas.drawBitmap(inSource, null, DestinationRectangle, null);
		return output;
	}
	
	public static Bitmap rotateBitmap(Bitmap inSource, float angle) {
      Matrix matrix = new Matrix();
      matrix.postRotate(angle);
      // createBitmap sizes the output to the rotated bounds, so a 90 degree turn of 100x50 gives
      // 50x100. The final true turns on filtering.
      return Bitmap.createBitmap(inSource, 0, 0, inSource.getWidth(), inSource.getHeight(), matrix, true);
	}
	
}
