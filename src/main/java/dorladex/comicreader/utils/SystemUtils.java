/*
 * Wraps Android platform queries the app needs in one place: posting status bar notifications, the
 * app's version, the device's model and id, external storage space and how large the Java heap may
 * grow. Every member is static and most read the shared application context from
 * ComicReaderApp.getContext(), so that context must be available before these methods are called.
 * The heap helpers build on one another: heapSize() sorts the runtime's heap limit into a HeapSize
 * band, and largeHeap() tests for the top band.
 */
package dorladex.comicreader.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.UUID;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.NotificationIntentReceiverActivity;
import dorladex.goldencat.R;

// -----------------------------------------------------------------------------------------
// Retrieve various system information.
// -----------------------------------------------------------------------------------------
public final class SystemUtils
{
	// -----------------------------------------------------------------------------------------
	// Return ID's
	// -----------------------------------------------------------------------------------------
	public static final int kDownloadCompletedNotification = 1;

	//----------------------------------------------------------------------------------------
	// Publish a status bar notification.
	//----------------------------------------------------------------------------------------
	public static void publishStatusBarNotification(int inRefId, int inIconDrawable, String inTitle, String inText, boolean inVibrate, 
			boolean inSound)
	{
		// Builds a tap intent, wraps it in a PendingIntent and then a Notification, adds vibration
		// and sound defaults on request, and posts it. If the notification service is unavailable,
		// nothing is posted.
		Context appContext = ComicReaderApp.getContext();
	    NotificationManager mgr = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    if (mgr != null)
	    {
	    	Intent notificationIntent = null;
	    	// A positive reference id makes a tap open NotificationIntentReceiverActivity carrying
	    	// that id. Zero or a negative id gets an empty intent, so tapping opens no particular
	    	// screen.
	    	if (inRefId > 0)
	    	{
	    	    notificationIntent = new Intent(appContext, NotificationIntentReceiverActivity.class);
	    		// The receiving activity reads the reference id back from the "intent-action"
	    		// extra, so the key must match on both sides.
	    		notificationIntent.putExtra("intent-action", inRefId);
	    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	}
	    	else
	    		notificationIntent = new Intent();

	    	// All calls use request code 0, so they share one PendingIntent slot.
	    	// FLAG_CANCEL_CURRENT cancels the earlier one and builds a new one, so the extra
	    	// always holds the latest reference id.
	    	PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent,
	                PendingIntent.FLAG_CANCEL_CURRENT);
	    	
	    	
	    	
	    	// Auto-cancel removes the notification once the user taps it.
	    	Notification notification = new NotificationCompat.Builder(appContext)
											.setContentTitle(inTitle) 
											.setContentText(inText) 
											.setSmallIcon(R.drawable.icon) 
											.setContentIntent(contentIntent) 
											.setAutoCancel(true) 
											.getNotification();

	    	// The vibrate and sound defaults are OR-ed into the built notification's defaults bit
	    	// mask, so either one, both or neither can be added.
	    	if (inVibrate)
	    		notification.defaults |= Notification.DEFAULT_VIBRATE;
	    	
	    	if (inSound)
	    		notification.defaults |= Notification.DEFAULT_SOUND;
	    	
	    	try
	    	{
	    		// Every notification posts under the same fixed id, so each new one replaces the
	    		// last rather than stacking. Errors from the manager are printed and do not reach
	    		// the caller.
	    		mgr.notify(kDownloadCompletedNotification, notification);
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    }
	}	
	
	//----------------------------------------------------------------------------------------
	// Return the applications current version.
	//----------------------------------------------------------------------------------------
	public static String getAppVersion()
	{
		// "Unknown" is returned when the package manager cannot find this app's own package.
		String appVer = "Unknown";
		
		try
		{
			Context context = ComicReaderApp.getContext(); 
			appVer = context.getPackageManager().getPackageInfo(
					 context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.v("Stats", e.getMessage());
		}
		
		return appVer;
	}

	//----------------------------------------------------------------------------------------
	// Thread sleep, consuming exceptions.
	//----------------------------------------------------------------------------------------
	public static void safeSleep(int milli)
	{
		try
		{
			// If the thread is interrupted, the sleep ends early and the method returns normally,
			// after printing the stack trace.
			Thread.sleep(milli);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------------------------------------
	// Get SD card total space
	//----------------------------------------------------------------------------------------
	public static long getSDCardTotalSpace()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are widened to long before multiplying, so large cards don't overflow int.
		// For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is above
		// Integer.MAX_VALUE.
		long bytesAvailable = (long)stat.getBlockCount() * (long)stat.getBlockSize();
		return bytesAvailable;
	}

	//----------------------------------------------------------------------------------------
	// Get SD card free space
	//----------------------------------------------------------------------------------------
	public static long getSDCardFreeSpace()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Counts only the blocks available to applications, not the total free blocks. The result
		// is in bytes.
		long bytesAvailable = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
		return bytesAvailable;
	}
	
	//----------------------------------------------------------------------------------------
	// An enumeration for heap size.
	//----------------------------------------------------------------------------------------
	public enum HeapSize 
	{
		ekNormal,
		ekBig,
		ekLarge
	}
	
	//----------------------------------------------------------------------------------------
	// Heap size thresholds.
	//----------------------------------------------------------------------------------------
	static final long kBigHeapThreshold = 32 * 1024 * 1024 - 1;
	/**
	 * Both limits sit one byte below a power-of-two size, and the checks use "greater than", so a
	 * heap of exactly 32 MiB already counts as big and exactly 64 MiB as large.
	 */
	static final long kLargeHeapThreshold = 64 * 1024 * 1024 - 1;
		
	//----------------------------------------------------------------------------------------
	// Large heap checker.
	//----------------------------------------------------------------------------------------
	public static boolean largeHeap()
	{
		// True only when the heap limit is at least 64 MiB.
		return heapSize() == HeapSize.ekLarge;
	}

	//----------------------------------------------------------------------------------------
	// Returns heap size
	//----------------------------------------------------------------------------------------	
	public static HeapSize heapSize()
	{
		HeapSize outSize = HeapSize.ekNormal;
		// The bands are tested from the highest down. For example, a 48 MiB limit (50,331,648
		// bytes) is not above 67,108,863 but is above 33,554,431, so it gives ekBig. A 24 MiB
		// limit stays ekNormal.
		long maxmemory = Runtime.getRuntime().maxMemory();
		if (maxmemory > kLargeHeapThreshold)
			outSize = HeapSize.ekLarge;
		else if (maxmemory > kBigHeapThreshold)
			outSize = HeapSize.ekBig;
		return outSize;
	}
	
	//----------------------------------------------------------------------------------------
	// Returns Device Name as set by the manufacturer.
	//----------------------------------------------------------------------------------------
	public static String getDeviceName()
	{
		return android.os.Build.MODEL;
	}
	
	//----------------------------------------------------------------------------------------
	// Returns the internal device name as set by the manufacturer.
	//----------------------------------------------------------------------------------------
	public static String getDeviceInternalName()
	{
		return android.os.Build.DEVICE;
	}
	
	static final String kUUIDDeviceIdPrefix = "gc-";
	
	//----------------------------------------------------------------------------------------
	// Returns a persistent UNIQUE Device Id or a generated one
	//----------------------------------------------------------------------------------------
	public static String getDeviceId()
	{
		// 1. Try to return the device id.
		String id = android.provider.Settings.Secure.getString(ComicReaderApp.getContext().getContentResolver(), 
				android.provider.Settings.Secure.ANDROID_ID);
		
		// When the platform gives no id or an empty one, a prefixed random UUID is returned
		// instead. It is generated anew on each call and is not stored here.
		if (id == null || id.length() == 0)
			id = kUUIDDeviceIdPrefix + UUID.randomUUID().toString();
		
		return id;
	}
	
	//----------------------------------------------------------------------------------------
	// Helper method to know if we're running on a KF.
	//----------------------------------------------------------------------------------------
	public static boolean isKindleFire()
	{
		// Compares the model string exactly, and the comparison is case-sensitive.
		return getDeviceName().equals("Kindle Fire");
	}
	
	//----------------------------------------------------------------------------------------
	// A Debug helper. Debug mode is always off.
	//----------------------------------------------------------------------------------------
	public static boolean isDebugMode()
	{
		// Fixed at false, so every debug-only branch gated on this stays off.
		return false;
	}
	
	//----------------------------------------------------------------------------------------
	// Returns the application package for this applicaiton.
	//----------------------------------------------------------------------------------------
	public static String getApplicationPackage()
	{
		return ComicReaderApp.getContext().getPackageName();
	}
}
