/*
 * Tracks whether the device has an active network and tells a single listener when that changes.
 * One shared instance is created lazily with the application context and reads the system
 * connectivity service. The constructor and bind poll that service directly; after bind registers
 * for connectivity broadcasts, onReceive updates the cached flag on each broadcast. hasConnection
 * returns the cached flag. hasSuitableConnection and hasWifiConnection query the active network
 * again, and hasSuitableConnection also applies the user's Wi-Fi-only and no-roaming download
 * preferences.
 */
package dorladex.goldencat.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import dorladex.goldencat.ComicReaderApp;
import dorladex.goldencat.data.AppDatabase;

public final class ConnectivityReceiver extends BroadcastReceiver {
    static ConnectivityReceiver _instance;
    
    public static interface NetworkActivityListener
    {
    	public void onNetworkAvailable();
    	public void onNetworkUnavailable();
    }

    public static ConnectivityReceiver instance()
    {
    	if ( _instance == null )
    		_instance = new ConnectivityReceiver(ComicReaderApp.getContext());
    	
    	return _instance;
    }

    public enum ConnectivityState {
    	ekOK,
    	ekNoNetworks,
    	ekNoWifi,
    	ekIsRoaming,
    	ekNotConnected
    };
    
    private final ConnectivityManager connectivityManager;

    private boolean connection = false;
    
    private NetworkActivityListener onNetworkAvailableListener;
    
    Context mContext;
    
    private ConnectivityReceiver(Context context) {
    	mContext = context;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // At this point connection is still false and no listener is set, so this call only
        // records the current state.
        checkConnectionOnDemand();
    }

    /**
     * Registers for connectivity broadcasts, then polls again so that a change since construction
     * reaches a listener set before bind.
     */
    public void bind() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, filter);
        
        checkConnectionOnDemand();
    }

    /**
     * Call only after bind: Android throws IllegalArgumentException when unregistering a receiver
     * that is not registered.
     */
    public void unbind() {
    	mContext.unregisterReceiver(this);
    }

    /**
     * Notifies only on a transition, judged by whether the active network's State is CONNECTED.
     * Repeated polls in the same state send nothing.
     */
    private void checkConnectionOnDemand()
    {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    	if (info == null || info.getState() != NetworkInfo.State.CONNECTED)
        {
    		if ( connection )
    		{
    			connection = false;
	        	if ( onNetworkAvailableListener != null )
	        		onNetworkAvailableListener.onNetworkUnavailable();
    		}
        }
        else
        {
    		if ( ! connection )
    		{
	        	connection = true;
	        	if ( onNetworkAvailableListener != null )
	        		onNetworkAvailableListener.onNetworkAvailable();
    		}
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Network Listener", "Network status changed.");
        
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null
                || intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
        {
        	connection = false;
        	if ( onNetworkAvailableListener != null )
        	{
	        	Log.d("Network Listener", "Network Unavailable.");
	        	onNetworkAvailableListener.onNetworkUnavailable();
        	}
        } 
        else if (info != null
                && !intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
        	connection = true;
        	if ( onNetworkAvailableListener != null )
        	{
	        	Log.d("Network Listener", "Network Available.");
	        	onNetworkAvailableListener.onNetworkAvailable();
        	}
        }
    }

    /**
     * The checks run in a fixed order and the first match wins. For example, with both preferences
     * on and a connected mobile network that is roaming, the result is ekNoWifi, not ekIsRoaming.
     */
    public ConnectivityState hasSuitableConnection() {
    	ConnectivityState outState;
    	
    	boolean wifionly = AppDatabase.instance().getAppPreferences().getBooleanPreference("download-only-on-wifi");
    	boolean noroaming = AppDatabase.instance().getAppPreferences().getBooleanPreference("dont-download-on-roaming");
    	
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    	if (info == null )
        {
    		outState = ConnectivityState.ekNoNetworks;
        }
        else if ( info.getDetailedState() != NetworkInfo.DetailedState.CONNECTED )
        {
    		outState = ConnectivityState.ekNotConnected;
        }
        else if ( wifionly && info.getType() != ConnectivityManager.TYPE_WIFI )
        {
        	outState = ConnectivityState.ekNoWifi;
        }
        else if ( noroaming && info.isRoaming() )
        {
        	outState = ConnectivityState.ekIsRoaming;
        }
        else
        	outState = ConnectivityState.ekOK;
        
        return outState;
    }

    /**
     * Returns the flag from the last poll or broadcast; it does not query the network.
     */
    public boolean hasConnection() {
        return connection;
    }
    
    /**
     * Queries the network again. Returns true whenever the active network is Wi-Fi, connected or
     * not, and false when there is no active network.
     */
    public boolean hasWifiConnection() {
    	boolean outWifi = false;
    	
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null)
        {
        	if ( info.getType() == ConnectivityManager.TYPE_WIFI )
        		outWifi = true;
        	else
        		outWifi = false;
        }

        return outWifi;
    }

    /**
     * Only one listener is kept: a new one replaces the old one, and null stops notifications.
     */
    public void setOnNetworkAvailableListener(
            NetworkActivityListener onNetworkAvailableListener) {
        this.onNetworkAvailableListener = onNetworkAvailableListener;
    }
}
