/*
 * Answers connectivity questions through Android's ConnectivityManager and WifiManager, fetched
 * from the application context on each call. The availability checks look at the active network
 * first, then fall back to the Wi-Fi and mobile networks one by one. checkNetworkAvailability also
 * rejects roaming connections unless the caller allows them. One shared instance is created
 * lazily.
 */
package dorladex.goldencat.catalog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import dorladex.goldencat.ComicReaderApp;

public final class NetworkManager 
{
	static NetworkManager		_instance;
	
	NetworkManager()
	{
	}
	
	public static NetworkManager instance()
	{
		if (_instance == null)
			_instance = new NetworkManager();
		
		return _instance;
	}
	
	/**
	 * With isRoamingOk false, a roaming active mobile network fails, and so does the mobile
	 * fallback, but a connected Wi-Fi network still gives true.
	 */
	public boolean checkNetworkAvailability(boolean isRoamingOk)
	{
		ConnectivityManager 	mgr = (ConnectivityManager) ComicReaderApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo				activenetwork = mgr.getActiveNetworkInfo();
		boolean 				outStatus = checkNetworkConnectivity(activenetwork, isRoamingOk);
		
		if (outStatus == false)
		{
			NetworkInfo wifi   = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			outStatus = checkNetworkConnectivity(wifi, isRoamingOk) || checkNetworkConnectivity(mobile, isRoamingOk);
		}
		
		return outStatus;
	}

	public boolean supportsWifi()
	{
		ConnectivityManager 	mgr = (ConnectivityManager) ComicReaderApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo 			wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// Reports whether the device has a Wi-Fi network type at all, not whether it is connected.
		return (wifi != null);
	}
	
	public boolean enableWifi()
	{
		boolean 			outStatus = false;
		WifiManager			mgr  = (WifiManager) ComicReaderApp.getContext().getSystemService(Context.WIFI_SERVICE);
		
		// Returns setWifiEnabled's result, or false when the Wi-Fi service is unavailable.
		if (mgr != null)
			outStatus = mgr.setWifiEnabled(true);
		
		return outStatus;
	}
	
	boolean checkNetworkConnectivity(NetworkInfo inInfo, boolean isRoamingOk)
	{
		// A null NetworkInfo counts as not connected.
		return ((inInfo != null) && inInfo.isConnected() && (isRoamingOk || (inInfo.isRoaming() == false)));
	}

	/**
	 * Uses the same fallback as checkNetworkAvailability without the roaming test, so a connected
	 * mobile network also gives true.
	 */
	public boolean checkWifiAvailability()
	{
		ConnectivityManager 	mgr = (ConnectivityManager) ComicReaderApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo				activenetwork = mgr.getActiveNetworkInfo();
		boolean 				outStatus = ((activenetwork != null) && activenetwork.isConnected());
		
		if (outStatus == false)
		{
			NetworkInfo wifi   = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			// either network type may be absent on the device
			outStatus = ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()));
		}
		
		return outStatus;
			
	}
}
