/*
 * Forwards to the HTTP API package's NetworkCheck, so a null context counts as connected here too.
 */
package com.zendavel.qmobile.common;

import android.content.Context;

import com.zendavel.common.qtshttpapi.util.NetworkCheck;

/**
 * Asks the system whether a network connection is up. The check itself is the one in the HTTP API
 * package.
 */
public class NetWorkCheck {

	/**
	 * @return true when the active network is connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkCheck.isNetworkAvailable(context);
	}

}
