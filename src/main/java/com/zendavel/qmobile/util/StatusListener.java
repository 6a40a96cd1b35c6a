/*
 * Callback interface that receives one integer status from whatever notifies it.
 */
package com.zendavel.qmobile.util;

public interface StatusListener {
	public void statusEventCallback(int status);
}
