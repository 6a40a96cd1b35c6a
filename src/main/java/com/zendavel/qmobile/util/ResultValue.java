/*
 * Integer result codes: zero means success, and distinct negative values mark kinds of failure
 * such as permission, connection or an invalid parameter.
 */
package com.zendavel.qmobile.util;

public class ResultValue {
	public static final int S_OK = 0;
	public static final int E_FAILED = -1;
	public static final int E_NO_CONSTRUCT = -2;
	public static final int E_PERMISSION_ERROR = -3;
	public static final int E_CONNECTION_FAIL = -4;
	public static final int E_NETWORK_DISCONNECTED = -5;
	public static final int E_PARAMETER_INVALID = -6;
}
