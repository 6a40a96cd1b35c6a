/*
 * Creates and holds an Android Wi-Fi lock through WifiManager. One of the createWifiLock overloads
 * must first return RETURN_SUCCESS, because lockWifi, releaseLock and isHeld all use the lock it
 * stores. Failures return one of the negative RETURN_ codes, and the one-argument overload also
 * logs them.
 */
package com.zendavel.qmobile.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

public class QWifiLock {

	private static final String TAG = "QWifiLock";
	
	private WifiManager.WifiLock wifiLock = null;
	private Context context = null;
	private int defaultWifiSleepPolicy = Settings.System.WIFI_SLEEP_POLICY_DEFAULT;
	
	public static final int RETURN_SUCCESS = 0;
	public static final int RETURN_FAILED = -1;
	public static final int RETURN_FAILED_GET_SERVICE = -2;
	public static final int RETURN_FAILED_CREATE_LOCK = -3;
	public static final int RETURN_FAILED_PARAMETER = -4;
	
	public QWifiLock(Context context){
		this.context = context;
	}
	
	public int createWifiLock(String lockString){
		int returnValue = RETURN_SUCCESS;
		// A null tag is rejected before the context is checked, so the call returns
		// RETURN_FAILED_PARAMETER even when context is null.
		if(null == lockString){
			returnValue = RETURN_FAILED_PARAMETER;
		}else if(null != context){
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(null != wifiManager){
				wifiLock = wifiManager.createWifiLock(lockString);
				if(null == wifiLock){
					Log.e(TAG, "FAILED_CREATE_LOCK");
					returnValue = RETURN_FAILED_CREATE_LOCK;
				}
			}else{
				Log.e(TAG, "FAILED_GET_SERVICE");
				returnValue = RETURN_FAILED_GET_SERVICE;
			}
		}else {
			Log.e(TAG, "FAILED");
			returnValue = RETURN_FAILED;
		}
		return returnValue;
	}
	
	public int createWifiLock(String lockString, int wifiLockType){
		int returnValue = RETURN_SUCCESS;
		
		if(null == lockString){
			returnValue = RETURN_FAILED_PARAMETER;
		}else{
			// Unsupported types fall back to WIFI_MODE_FULL; for example, 99 is treated as full
			// mode instead of failing.
			switch(wifiLockType)
			{
			case WifiManager.WIFI_MODE_FULL:
			case WifiManager.WIFI_MODE_FULL_HIGH_PERF:
			case WifiManager.WIFI_MODE_SCAN_ONLY:
				break;
			default:
				wifiLockType = WifiManager.WIFI_MODE_FULL;
			}
			
			if(null != this.context){
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if(null != wifiManager){
					wifiLock = wifiManager.createWifiLock(wifiLockType, lockString);
					if(null == wifiLock){
						returnValue = RETURN_FAILED_CREATE_LOCK;
					}
				}else{
					returnValue = RETURN_FAILED_GET_SERVICE;
				}
			}else {
				returnValue = RETURN_FAILED;
			}
		}
		return returnValue;
	}
	
	/**
	 * Requires a successful createWifiLock first, since wifiLock is null until then.
	 */
	public void lockWifi(){
		wifiLock.acquire();
	}
	
	public void releaseLock(){
		// Checks isHeld first, so calling this when the lock was never acquired does nothing.
		if(wifiLock.isHeld()){
			Log.i(TAG, "release wifi Lock");
			wifiLock.release();
		}
	}
	public boolean isHeld(){
		return wifiLock.isHeld();
	}
}
