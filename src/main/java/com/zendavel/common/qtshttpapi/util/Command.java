/*
 * Fetches one URL by HTTP GET and returns a two-element string array tagged with a STATE_ code.
 * execute first asks NetworkCheck whether the network is up, then runs the request on a new
 * client. It returns the body on status 200, the status code for any other status, and only the
 * code when the request throws.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Command {
	public static final int STATE_RESULT_OK = 1;
	public static final int STATE_RESULT_ERROR = 2;
	public static final int STATE_NETWORK_DISCONNECTED = 3;
	public static final int STATE_CONNECTION_TIMEOUT = 4;
	public static final int STATE_UNEXCEPTED_EXCEPTION = 8;

	public static final String DEFAULT_COMMAND = "http://127.0.0.1/";
	public static final int DEFAULT_TIMEOUT = 12000;
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so 12000 allows up to
	 * 12 seconds for each.
	 */
	private int timeout = DEFAULT_TIMEOUT;
	private String command = DEFAULT_COMMAND;
	private Context context;

	public Command(Context context, String command) {
		if (null != context) {
			this.context = context;
		}
		if (null != command) {
			this.command = "http" + command;
		}
		else {
			this.command = DEFAULT_COMMAND;
		}
	}

	public Command(Context context, String command, int timeout) {
		this(context, command);
		// A zero or negative timeout falls back to DEFAULT_TIMEOUT; the URL has already been set
		// by the two-argument constructor.
		if (timeout > 0) {
			this.timeout = timeout;
		}
		else {
			this.timeout = DEFAULT_TIMEOUT;
		}
	}

	/**
	 * Return the result code and content received from connecting to the command URL
	 * 
	 * @return [0]: result code; [1]: content, or the http response code on error
	 */
	public String[] execute() {
		String[] executeResult;
		if (!checkNetworkConnected()) {
			// Element [1] stays null here and in both catch branches; only [0] is set.
			executeResult = new String[2];
			executeResult[0] = String.valueOf(STATE_NETWORK_DISCONNECTED);
		}
		else {
			HttpGet httpRequest = new HttpGet(this.command);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, this.timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, this.timeout);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					executeResult = new String[] { String.valueOf(STATE_RESULT_OK), strResult };
				}
				else {
					executeResult = new String[] { String.valueOf(STATE_RESULT_ERROR),
							String.valueOf(httpResponse.getStatusLine().getStatusCode()) };
				}
			}
			catch (ClientProtocolException e) {
				executeResult = new String[2];
				executeResult[0] = String.valueOf(STATE_UNEXCEPTED_EXCEPTION);
			}
			catch (IOException e) {
				executeResult = new String[2];
				executeResult[0] = String.valueOf(STATE_CONNECTION_TIMEOUT);
			}
		}
		return executeResult;
	}

	public String getCommand() {
		return command;
	}

	public void setTimeout(int timeout) {
		if (timeout > 0) {
			this.timeout = timeout;
		}
		else {
			this.timeout = DEFAULT_TIMEOUT;
		}
	}

	public boolean checkNetworkConnected() {
		return NetworkCheck.isNetworkAvailable(context);
	}

}
