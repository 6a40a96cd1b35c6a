/*
 * Network calls of the music remote: string replies for GET and POST, a probe that reads only the
 * status, and an image fetch. All but the probe forward to shared helpers that turn errors into
 * null; the probe throws its IOException to the caller instead.
 */
package com.zendavel.qmobile.musicremote;

import android.graphics.Bitmap;

import com.obnonor.util.net.task.HttpUtilNet;
import com.zendavel.qmobile.mediacenter.util.HttpRequestUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls of the music remote. GET, POST and the image fetch are the app's shared ones.
 */
public class HttpUtil {

	/**
	 * GET.
	 * 
	 * @return the reply body, or null on any failure
	 */
	public static String getURLResponse(String requestURL) {
		return HttpRequestUtil.getURLResponse(requestURL);
	}

	/**
	 * POST of a form-urlencoded body such as "from=gphone&act=login".
	 * 
	 * @return the reply body, or null on any failure
	 */
	public static String getURLResponse(String requestURL, String requestContent) {
		return HttpRequestUtil.getURLResponse(requestURL, requestContent);
	}

	/**
	 * GET, reading only the status.
	 * 
	 * @return true when the server answers 200
	 */
	public static boolean testURLResponse(String requestURL) throws IOException {
		// https relies on the trust-all defaults set at app start (controller.HttpRequestSSL), as
		// getURLBitmap does.
		HttpURLConnection con = (HttpURLConnection) new URL(requestURL).openConnection();
		try {
			// getResponseCode sends the request and reads the status line; only exactly 200
			// counts, so 204 or 404 gives false.
			return con.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			// Done in finally, so the connection is released whether the status was read or an
			// exception escaped.
			con.disconnect();
		}
	}

	/**
	 * GET and decode the reply as an image.
	 * 
	 * @return the bitmap, or null on any failure
	 */
	public static Bitmap getURLBitmap(String requestURL) {
		return HttpUtilNet.getURLBitmap(requestURL);
	}

}
