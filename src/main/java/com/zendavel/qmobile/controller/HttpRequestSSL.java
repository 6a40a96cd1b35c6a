/*
 * Changes the process-wide HttpsURLConnection defaults so later connections accept any server
 * certificate and any host name. A connection takes these defaults when it is created, so this
 * must run before the connections it should affect are opened.
 */
package com.zendavel.qmobile.controller;

import android.content.Context;

import com.zendavel.qmobile.mediacenter.util.HttpRequestUtil;

import javax.net.ssl.HttpsURLConnection;

/**
 * Makes every later HTTPS connection of the process accept self-signed server certificates and
 * any host name.
 */
public class HttpRequestSSL {

	/**
	 * The defaults changed are process-wide, so the context is not needed for them.
	 */
	public HttpRequestSSL(Context context) {
	}

	/**
	 * Sets the trust-all socket factory and host name verifier as the HttpsURLConnection defaults.
	 */
	public void allowAllSSL() {
		// The socket factory decides which certificates are accepted; the host name verifier is a
		// separate default and is set on the next line.
		HttpRequestUtil.trustAllHosts();
		HttpsURLConnection.setDefaultHostnameVerifier(HttpRequestUtil.DO_NOT_VERIFY);
	}

}
