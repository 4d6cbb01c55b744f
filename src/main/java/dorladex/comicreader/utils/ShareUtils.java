/*
 * Sends content to other apps through an ACTION_SEND chooser. For a comic page, the bitmap is
 * shrunk if it exceeds 800 by 1200 and written as a JPEG into the catalog cache folder under a
 * name from pageFileName. It is then passed as a file Uri with a caption. A text share sends a
 * message with a fixed subject. A failure while scaling or saving shows a toast and returns before
 * any intent is sent.
 */
package dorladex.comicreader.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import dorladex.goldencat.catalog.CatalogFolderManager;

public final class ShareUtils {

	static final int kMaxShareImageWidth = 800;
	static final int kMaxShareImageHeight = 1200;
	    
	public static void shareComicImage(Activity inActivity, Bitmap inImage, String inComicTitle, int inPageIndex) {

		String dstFolder = CatalogFolderManager.getCacheDir();
		Bitmap outgoingImage = inImage;
		
		// Scaling happens only when a side is over its limit. A 1000x900 page is scaled, while an
		// 800x1200 page is sent as it is.
		if (outgoingImage.getWidth() > kMaxShareImageWidth  ||
			outgoingImage.getHeight() > kMaxShareImageHeight) {
			outgoingImage = 
					BitmapUtils.getScaledBitmap(
							outgoingImage, kMaxShareImageWidth, kMaxShareImageHeight);
		}

		if (null == outgoingImage) {
			WidgetUtils.toast(inActivity, "Internal error, please try later.");
			return;
		}
		
		// For title "X", page 0 becomes "X-cover.jpg" and page 3 becomes "X-pg3.jpg". The same
		// page always gets the same name, so an older copy is removed first.
		File destinationFile =
				new File(dstFolder + '/' + pageFileName(inComicTitle, inPageIndex));
		
		// save the image to cache dir.
		if (destinationFile.exists() && !destinationFile.delete()) {
			WidgetUtils.toast(inActivity, "Error saving temporary file, please free some space and try again later.");
			return;
		}

		if (!BitmapUtils.saveBitmapToFile(outgoingImage, destinationFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG)) {
			WidgetUtils.toast(inActivity, "Error saving temporary file, please free some space and try again later.");
			return;
		}
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/*");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, inComicTitle + ", " + (inPageIndex == 0?"Cover":"Pg" + inPageIndex));
		sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(destinationFile));
		inActivity.startActivity(Intent.createChooser(sharingIntent, "Share comic page"));		
		// The file has to stay in place while the receiving app reads it, so it is only scheduled
		// for deletion when the VM exits.
		destinationFile.deleteOnExit();
	}
	
	private static String pageFileName(String inComicTitle, int inPageIndex)
	{
		return inComicTitle + "-" +
			   (inPageIndex == 0?"cover":"pg"+ inPageIndex) + 
			   ".jpg";
	}

	public static void textShare(Activity inActivity, String message) 
	{
	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I am enjoying GoldenCat");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
	    inActivity.startActivity(Intent.createChooser(sharingIntent, "Share Using"));
	}
	
}
