/*
 * Static helpers that log verbose and error messages, with or without an exception, under the
 * single tag "QMobile"; d writes nothing.
 */
package com.zendavel.qmobile.util;

import android.util.Log;

public class LogUtil {
	private final static String LOG_TAG = "QMobile";
	private final static boolean PRINT_OUT = false;
	
	public static void v(String log) {
		Log.v(LOG_TAG, log);
	}

	public static void d(String log) {
	}

	public static void e(String log) {
		Log.e(LOG_TAG, log);
	}

	public static void e(String log, Exception e) {
		Log.e(LOG_TAG, log, e);
	}

}
