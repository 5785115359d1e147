/*
 * An Android activity that hosts a Unity player and offers static methods to control Wi-Fi, a
 * Wi-Fi hotspot and mobile data. onCreate fills the static service fields and a shared
 * WifiConfiguration, so the Wi-Fi and connectivity methods only work after it has run. Hotspot and
 * state queries reach WifiManager through reflection and return a default when that fails. A scan
 * receiver, active between onResume and onPause, copies SSIDs into a static array for
 * GetScanResult and adds the result count to the counter behind getNumber.
 */
package com.welvator.easylan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Config;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class HotSpotSection extends UnityPlayerActivity 
{
	
	private static final String TAG = "PluginTest_Unity";
	/**
	 * Both fields hold a WifiManager: wifi comes from the activity context and is used only by
	 * TurnOFF and TurnOn, while wifimanager comes from the base context and is used everywhere
	 * else.
	 */
	static WifiManager wifi;
	static WifiManager wifimanager;
	/**
	 * One configuration object is shared by configApState, connect and TurnApOFF. TurnApOFF
	 * therefore passes whatever SSID and key were set last, and cipher bits are only ever set,
	 * never cleared.
	 */
	static WifiConfiguration wificonfiguration;
    private static WifiScanReceiver wifiReciever;
    /**
     * Holds five nulls until the first scan broadcast replaces it.
     */
    private static String[] wifis;
    static WifiConfiguration wc;
    static ConnectivityManager cm;
    
    private static int number = 1;
    private static int wifistate = 100;
    private static int count = 1;
    /**
     * Holds the text of the last failure from TurnApOFF, configApState or connect.
     */
    private static String mymessage = "no yet";
    
	@Override
	   protected void onCreate(Bundle myBundle) {
		super.onCreate(myBundle); // Always call the superclass first
		wifi =  (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifimanager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE); 
	    wificonfiguration = new WifiConfiguration();
	    wifiReciever = new WifiScanReceiver();
	    wifis = new String[5];
	    cm = (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	  
	}
	
	/* Register the BroadcastReceiver */
    protected void onResume() {
      // Scan results that arrive while the activity is paused are not captured, because the
      // receiver is unregistered in onPause.
      registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
      super.onResume();
    } 

    @Override protected void onPause() {
      unregisterReceiver(wifiReciever);
      super.onPause();
    } 
		
	@Override
	protected void onStop() {
		if (Config.DEBUG) {
			Log.d(TAG, "onStop");
		}
		super.onStop();
	}
    
	
	/**
	 * Locks on the class, the same lock the scan receiver uses when it adds to number. Starting
	 * from 1, the first call returns 2.
	 */
	public static synchronized int getNumber()
	{
		number++;
		return number;
	}

	public static  boolean isApOn() {
		boolean result = false;
        try {
            // getDeclaredMethod only finds methods declared on the runtime class itself. Any
            // Throwable, including a missing method or a null wifimanager before onCreate, leaves
            // the result false.
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            result = (Boolean) method.invoke(wifimanager);
        } catch (Throwable ignored) {}
       
		return result;
  }
	
	public static int isApOn2() {
		// 300 is returned unchanged when the lookup or the invocation fails.
		int result = 300;
        try {
            Method method = wifimanager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            result =  (Integer) method.invoke(wifimanager,(Object[])null);
        } catch (Throwable ignored) {}
		return result;
}
	
	public static int IsWifiOn() {
    	int result = 300;
		try {
			// Returns the raw Wi-Fi state integer rather than a boolean. No setAccessible call is
			// made here, so the call relies on the method being accessible.
			Method method = wifimanager.getClass().getDeclaredMethod("getWifiState");
	        result =  (Integer) method.invoke(wifimanager, (Object[])null);
		}
		catch(Throwable ignored) {}
		return result;
	}

	public static boolean checkWifiState() {
		
	boolean result = false;
	try {
         Method method = wifimanager.getClass().getDeclaredMethod("isWifiEnabled");
	     result =  (Boolean)method.invoke(wifimanager,(Object[])null);
	}
	catch( Throwable ignored) {}
    return result;
    }
	
	public static void TurnApOFF() {
		try {
		    // getMethod searches public methods, inherited ones included, unlike the
		    // getDeclaredMethod lookups above.
		    Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
		    method.invoke(wifimanager, wificonfiguration, false);
		} catch (Exception e) {
				e.printStackTrace();
				// An exception thrown inside an invoked method arrives wrapped in
				// InvocationTargetException, so its cause is preferred when present.
				mymessage = e.getCause() != null ? e.getCause().toString() : e.toString();
		}
		
	}
	
	public static boolean StartScan() {
		// True only means the scan request was accepted. The SSIDs arrive later through
		// WifiScanReceiver.
		boolean result = wifimanager.startScan();
		Log.d("Errors", "scanning");
		return result;	
	}
	
	public static boolean configApState(String Postfix, String Key) {
		boolean result = true;
	    try {
	    	Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	    		
			// The SSID and key are stored without surrounding quotes here, unlike in connect.
			wificonfiguration.SSID = Postfix;
			wificonfiguration.preSharedKey = Key;
			wificonfiguration.status = WifiConfiguration.Status.ENABLED;
			wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wificonfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

	    	method.invoke( wifimanager, wificonfiguration, true);
	    } catch (Exception e) {
	    	           e.printStackTrace();
	    	           mymessage = e.getCause() != null ? e.getCause().toString() : e.toString();
	    	           result = false;
	    }
	    return result;
	}
	
	public static String[] GetScanResult() {
	 return wifis;
	}
	
	public static void TurnOFF() {
		wifi.setWifiEnabled(false);
	}
	
	public static void TurnOn() {
		wifi.setWifiEnabled(true);
		wifimanager.startScan();
	}
	
	public static boolean connect(String NetName, String Key) {
		
		boolean enableresult = false;
		
        try {
             // Quotes mark the values as plain strings for WifiConfiguration. For example, NetName
             // MyNet becomes "MyNet" with the quote characters included.
             wificonfiguration.SSID = "\"" + NetName + "\"";
             wificonfiguration.preSharedKey = "\"" + Key + "\"";
             wificonfiguration.status = WifiConfiguration.Status.ENABLED;
             wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
             wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
             wificonfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
             wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
             wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
             wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
             wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

             // addNetwork returns -1 on failure, and that id is still passed to enableNetwork.
             int netId = wifimanager.addNetwork(wificonfiguration);
             wifimanager.disconnect();
             // Passing true disables the other configured networks, so the device reconnects to
             // this one after reconnect().
             enableresult = wifimanager.enableNetwork(netId, true);
             wifimanager.reconnect();

        } catch (Exception e) {
        	           e.printStackTrace();
        	           mymessage = e.getCause() != null ? e.getCause().toString() : e.toString();
        }
       return enableresult;
	}

	
    private static boolean EnableDisableMobileData(boolean onoff) {
    	
    	boolean result = true;
    	
    	try {
    	               // Reads the ConnectivityManager's mService field and calls
    	               // setMobileDataEnabled on that object. Any exception along the way makes
    	               // the method return false.
    	               Class<?> conmanClass = Class.forName(cm.getClass().getName());
    	               Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
    	               iConnectivityManagerField.setAccessible(true);
    	               Object iConnectivityManager = iConnectivityManagerField.get(cm);
    	               Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
    	               Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
    	               setMobileDataEnabledMethod.setAccessible(true);
    	               setMobileDataEnabledMethod.invoke(iConnectivityManager, onoff);
    	}   	 catch (Exception e) {
    		       e.printStackTrace();
    	            Log.d("Errors", e.toString());
    		       result = false;
    	 }
    	
    	return result;
    }
	
    
    public static int GetAndroidOSVersion() {
  	  	return Build.VERSION.SDK_INT;
    }
	
    public static boolean GetMobileDataState() 
    {
      boolean result = false;
      
	   try {
      	          // If no mobile network info is returned, the null dereference is caught and the
      	          // result stays false.
      	          NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      	          
      	          Log.d("Errors", "result:   " + mobileInfo.isConnected());
      	          result = mobileInfo.isConnected();
             
	   } catch (Exception e) {
	  	                e.printStackTrace();
	  	                Log.d("Errors",  "2" + e.toString());
	  	     }
	   
	   return result;
    }
    
    private class WifiScanReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent intent) {
          List<ScanResult> wifiScanList = wifimanager.getScanResults();
          // A new array sized to the results replaces the old one on each broadcast. An empty scan
          // leaves an empty array.
          wifis = new String[wifiScanList.size()];
          // For example, with number at 2 and three results, number becomes 5, so the next
          // getNumber returns 6.
          synchronized (HotSpotSection.class) { number = number + wifiScanList.size(); }
          
          for(int i = 0; i < wifiScanList.size(); i++){
                  wifis[i] = wifiScanList.get(i).SSID.toString();
          }
        }
    }
}
