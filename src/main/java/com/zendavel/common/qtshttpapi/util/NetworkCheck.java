/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * network; a missing context counts as connected.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system whether a network connection is up.
 */
public class NetworkCheck {

	/**
	 * @return true when the active network is connected. Command keeps a null context when it is
	 *         given none; with no context there is nothing to ask, so the request is let through
	 *         and its own connection failure reports the state.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (null == context) {
			return true;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which counts as unavailable, and
		// a network that is still connecting also gives false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

}
