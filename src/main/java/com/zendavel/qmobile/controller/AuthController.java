/*
 * Logs a phone client into a media-station server over HTTP(S) and returns a User that holds
 * either a session id or an error code. The two-argument login picks one address from the Server.
 * It probes the auth API through checkLoginAccountSetting to choose how to encode the password,
 * then sends the login through setRequest. When no answer comes back or an exception is thrown, it
 * recurses to the next address in the order host, local IP, cloud name, DDNS, external IP. State
 * is shared statically across calls: setContext and setStatusListener enable service probing and
 * re-enable callbacks, reset re-arms the one-shot retries between servers, and stopLogin lets
 * another thread cut a read short.
 */
package com.zendavel.qmobile.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendavel.qmobile.common.MD5;
import com.zendavel.qmobile.servermanager.common.CommonResource;
import com.zendavel.qmobile.util.MSV2API;
import com.zendavel.qmobile.util.StatusListener;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;

public class AuthController {
	private static final String TAG = "AuthController";
	/**
	 * Address choices for login(server, which); the fallback chain walks them in numeric order
	 * from METHOD_HOST to METHOD_EXTERNAL, and METHOD_STOREHOST falls back to METHOD_HOST.
	 */
	public final static int METHOD_HOST = 0;
	public final static int METHOD_LOCAL = 1;
	public final static int METHOD_MYCLOUDNAS = 2;
	public final static int METHOD_DDNS = 3;
	public final static int METHOD_EXTERNAL = 4;
	public final static int METHOD_STOREHOST = 5;
	/**
	 * Password encodings returned by checkLoginAccountSetting, which returns -1 instead when the
	 * probe request fails.
	 */
	private final static int USER_ACCOUNT_SYSTEM = 1;
	private final static int USER_ACCOUNT_MEDIASTATION = 2;
	/**
	 * Read only by the METHOD_STOREHOST case of login.
	 */
	private static String currentHost = "";
	/**
	 * Rebuilt on every login while a context is set; a non-null value is what lets the finally
	 * block try to re-enable services.
	 */
	private static MSV2API msv2API = null;
	private static Context mContext = null;
	private static StatusListener mStatusCallback = null;

	public static boolean keepReading = true;// Cleared by stopLogin() to abort a
										// running request.
	private static boolean reTryLogin = false;
	private static boolean reTryWebServer = false;
	/**
	 * Service flags read from the server, where "0" means off; when getAuthLoginInfo returns null
	 * they keep the values from the previous call.
	 */
	private static HashMap<String, Object> authLoginInfo = null;
	private static String webServerEnable = "1";
	private static String webServerSSLEnable = "1";

	/**
	 * Single-address login with no fallback. Any nonzero status counts as success here, while the
	 * two-argument login needs exactly 1. A status of 0 gives the wrong-credentials code and a
	 * timeout gives CONNECT_TO_SERVER_FAILED. Any other exception is only logged, and the fresh
	 * User goes back with its default error code.
	 */
	@SuppressWarnings("deprecation")
	public static User login(Server server) {
		BufferedReader reader = null;
		User u = new User();
		try {
			String urlStr = server.getURLProtocol() + server.getHost() + ":"
					+ server.getPort() + "/MSV2/api/auth_api.php";
			// The password is wrapped in fixed text before hashing; the media-station branch of
			// the two-argument login builds the same form.
			String passwordForServerMd5 = "qmsv2" + server.getPassword()
					+ "f1231";
			String md5password = MD5.getMD5(passwordForServerMd5.getBytes());
			urlStr += "?do=login";
			urlStr += "&id=" +server.getUsername();
			urlStr += "&password=" + md5password;
			urlStr += "&from=gphone";
		
			HttpURLConnection urlConn = null;
			if (server.getSSL().equals("1")) {
				URL url = new URL(urlStr);
				urlConn = (HttpsURLConnection) url.openConnection(); // SSL
			} else
				urlConn = (HttpURLConnection) new URL(urlStr).openConnection();// not
																				// SSL

			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);
			// A connect slower than 10 s or a read stall longer than 15 s raises
			// SocketTimeoutException, which maps to CONNECT_TO_SERVER_FAILED below.
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(15000);
			urlConn.connect();

			reader = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()), 8192);

			StringBuilder buffer = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				buffer.append(line + "\n");
			}

			CommonFunctions functionXML = new CommonFunctions(buffer.toString());
			int status = Integer
					.parseInt(functionXML.getTagValue("status").toString());
			if (status != 0) {
				boolean isAdmin = functionXML.getTagValue("is_admin").equals(
						"1") ? true : false;
				String sid = functionXML.getTagValue("sid");

				u = new User(server.getName(), server.getHost(), isAdmin, sid,
						server.getPort(), server.getSSL());
			} else {
				Log.i("result", buffer.toString());
				u.setErrorCode(CommonResource.CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD);
			}

		} catch (SocketTimeoutException e) {
			u.setErrorCode(CommonResource.CONNECT_TO_SERVER_FAILED);
		} catch (Exception e1) {
			Log.i("exception", e1.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.i("IOexception", e.toString());
				}
			}
		}
		return u;
	}

	/**
	 * Tries the address chosen by which and falls back along the chain on an empty answer or
	 * exception. Example: with the host unreachable, setRequest returns "", so login runs with
	 * METHOD_LOCAL, then METHOD_MYCLOUDNAS and METHOD_DDNS. METHOD_EXTERNAL ends the chain with
	 * CONNECT_TO_SERVER_FAILED.
	 */
	public static User login(Server server, int which) {
		User result = new User();
		try {
			String urlStr = "";
			server.setOriginalHost(server.getHost());
			switch (which) {
			case METHOD_HOST:
				urlStr = server.getHost();
				break;
			case METHOD_LOCAL:
				urlStr = server.getLocalIP();
				break;
			case METHOD_MYCLOUDNAS:
				urlStr = server.getMycloudnas();
				break;
			case METHOD_DDNS:
				urlStr = server.getDDNS();
				break;
			case METHOD_EXTERNAL:
				urlStr = server.getExternalIP();
				break;
			case METHOD_STOREHOST:
				urlStr = currentHost;
				break;
			}

			if (mContext != null) {
				// A copy with the chosen address as host, so MSV2API queries that address and the
				// caller's Server is not changed.
				Server server_tmp = new Server(server.getID(),
						server.getName(), server.getHost(),
						server.getUsername(), server.getPassword(),
						server.getAutoLogin(), server.getPort(),
						server.getSSL(), server.getLocalIP(),
						server.getMycloudnas(), server.getDDNS(),
						server.getExternalIP(), server.getSongCacheNumber());
				if (!server_tmp.getHost().equals(urlStr))
					server_tmp.setHost(urlStr);

				msv2API = new MSV2API(mContext, server_tmp);
				authLoginInfo = msv2API.getAuthLoginInfo();
				if (authLoginInfo != null) {
					webServerEnable = (String) authLoginInfo
							.get("MSV2WebEnabled");
					webServerSSLEnable = (String) authLoginInfo
							.get("QWebSSLEnabled");
				}

			}

			// The first probe; on failure it returns -1 and leaves setRequest's error code in
			// result.
			int useraccount = checkLoginAccountSetting(result, server, urlStr);

			// Only try to log in while the web server (and SSL, if used) is enabled
			if (!webServerEnable.equals("0")
					&& (!server.getSSL().equals("1") || !webServerSSLEnable
							.equals("0"))
					&& result.getErrorCode() != CommonResource.CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED) {
				// The probe is retried up to three times, 2 s apart. If it still fails, the method
				// returns; the finally block still runs after that return.
				if ((useraccount == -1) && (result.getErrorCode() != CommonResource.CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED)
						&& (webServerEnable.equals("1"))) {
					for (int tmp = 0; tmp < 3; tmp++) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						useraccount = checkLoginAccountSetting(result, server,
								urlStr);
						if (useraccount != -1)
							break;
					}

					if (useraccount == -1)
						return result;
				}
				String result_buf = "";
				if (urlStr != "") {
					String password = "";
					// Media-station accounts get the salted MD5. System accounts get Base64 of the
					// UTF-8 password, which is URL-encoded because Base64 output can hold '+', '/'
					// and '='.
					if (useraccount == USER_ACCOUNT_MEDIASTATION) {
						String passwordForServerMd5 = "qmsv2"
								+ server.getPassword() + "f1231";
						password = MD5.getMD5(passwordForServerMd5
								.getBytes());
					} else {
						Base64 b64 = new Base64();
						password = new String(b64.encode(server.getPassword()
								.getBytes("UTF-8")));
					}
					String url = server.getURLProtocol() + urlStr + ":"
							+ server.getPort() + "/MSV2/api/auth_api.php"
							+ "?do=login" + "&id=" + server.getUsername()
							+ "&password=" + URLEncoder.encode(password, "UTF-8") + "&from=gphone";

					// The last argument is true only when SSL is "0", which selects a plain
					// HttpURLConnection.
					result_buf = setRequest(result, server, url, server.getSSL()
							.equals("0"));
				}

				// No answer from this address: fall back to the next one
				if (result_buf == "") {
					switch (which) {
					case METHOD_HOST:
						return login(server, METHOD_LOCAL);
					case METHOD_LOCAL:
						return login(server, METHOD_MYCLOUDNAS);
					case METHOD_MYCLOUDNAS:
						return login(server, METHOD_DDNS);
					case METHOD_DDNS:
						return login(server, METHOD_EXTERNAL);
					case METHOD_EXTERNAL:
						result.setErrorCode(CommonResource.CONNECT_TO_SERVER_FAILED);
						break;
					case METHOD_STOREHOST:
						// A stored host that fails restarts the whole chain from METHOD_HOST.
						return login(server, METHOD_HOST);
					}
				}

				CommonFunctions functionXML = new CommonFunctions(
						result_buf.toString());
				String s_status = functionXML.getTagValue("status");
				Log.i(TAG, "auth status: " + s_status);
				int status = Integer.parseInt(s_status);
				if (status == 1) {
					boolean isAdmin = functionXML.getTagValue("is_admin").equals(
							"1") ? true : false;
					String sid = functionXML.getTagValue("sid");
					// The address that answered becomes the server's host, and the returned User
					// is built from it.
					server.setHost(urlStr);
					result = new User(server.getName(), server.getHost(), isAdmin,
							sid, server.getPort(), server.getSSL());
					server.setBuiltInFirmwareVersion(functionXML.getTagValue(
							"builtinFirmwareVersion").equals("") ? ""
							: functionXML.getTagValue("builtinFirmwareVersion"));
				} else {
					Log.i("result", result_buf.toString());
					// Which wrong-credentials code is set depends on the account kind found by the
					// probe.
					if (useraccount == USER_ACCOUNT_MEDIASTATION) {
						Log.i(TAG, "User mediastation account/pwd incorrect");
						result.setErrorCode(CommonResource.CONNECT_TO_SERVER_WRONG_MSV2_USERNAME_OR_PASSWORD);
					} else {
						Log.i(TAG, "User system account/pwd incorrect");
						result.setErrorCode(CommonResource.CONNECT_TO_SERVER_WRONG_SYSTEM_USERNAME_OR_PASSWORD);
					}
				}
			}

		} catch (Exception e1) {
			// Any exception, including a non-numeric status or auth tag, follows the same fallback
			// chain as an empty answer.
			switch (which) {
			case METHOD_HOST:
				return login(server, METHOD_LOCAL);
			case METHOD_LOCAL:
				return login(server, METHOD_MYCLOUDNAS);
			case METHOD_MYCLOUDNAS:
				return login(server, METHOD_DDNS);
			case METHOD_DDNS:
				return login(server, METHOD_EXTERNAL);
			case METHOD_EXTERNAL:
				result.setErrorCode(CommonResource.CONNECT_TO_SERVER_FAILED);
				break;
			case METHOD_STOREHOST:
				return login(server, METHOD_HOST);
			}
		} finally {
			// Ask to enable Multimedia Station or the web server, then log in again
			if (result.getErrorCode() != CommonResource.CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED && webServerEnable.equals("1")
					&& (!server.getSSL().equals("1") || !webServerSSLEnable.equals("0"))) {
				// The finally block runs after every return above, including after a recursive
				// fallback has finished, and a return here replaces that value. If Multimedia
				// Station was reported off, the listener is told. If enabling it succeeds, login
				// restarts once from METHOD_HOST.
				if (result.getErrorCode() == CommonResource.CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED && msv2API != null && !reTryLogin) {
					mStatusCallback.statusEventCallback(CommonResource.CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED);
					if (msv2API.multiMediaStationEnable()) {
						mStatusCallback.statusEventCallback(CommonResource.CONNECT_TO_SERVER_RELOGIN_PROCESS);
						reTryLogin = true;
						return login(server, METHOD_HOST);
					}
				}
			} else if (msv2API != null) {
				// This branch is reached when the web server or its SSL is off, or the request got
				// a 404. mStatusCallback is called without a null check, so a listener must be set
				// whenever a context is.
				mStatusCallback.statusEventCallback(CommonResource.CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED);
				// one retry: a server that still answers 404 after enabling ends with code 4
				if (!reTryWebServer && msv2API.webServerEnable()) {
					mStatusCallback.statusEventCallback(CommonResource.CONNECT_TO_SERVER_RELOGIN_PROCESS);
					reTryWebServer = true;
					return login(server, METHOD_HOST);
				}
				// Enabling failed or was already tried once, so the disabled code is final.
				result.setErrorCode(CommonResource.CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED);
			}
		}
		return result;
	}

	public static boolean logout(User u) throws IOException { // Log out of the
																// media station

		String surl = u.getSSL() + u.getServerHost() + u.getPort()
				+ "/MSV2/api/auth_api.php";
		surl += "?do=logout";
		surl += "&sid=" + u.getSid();
		surl += "&from=gphone";

		HttpURLConnection urlConn = null;
		if (u.getSSL().equals("https://")) {
			URL url = new URL(surl);
			urlConn = (HttpsURLConnection) url.openConnection(); // SSL
		} else
			urlConn = (HttpURLConnection) new URL(surl).openConnection();// not
																			// SSL

		urlConn.setRequestMethod("GET");
	    urlConn.setDoInput(true);
	    // Only a read timeout is set here; no connect timeout is set.
	    urlConn.setReadTimeout(5000);
	    urlConn.connect();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				urlConn.getInputStream()),8192);
		StringBuilder buffer = new StringBuilder();
		String line = "";
		while ((line = reader.readLine()) != null) {
			buffer.append(line + "\n");
		}
		if(reader != null){
			try{
				reader.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		CommonFunctions functionXML = new CommonFunctions(buffer.toString());
		int status = Integer.parseInt(functionXML.getTagValue("status").toString());

		return status == 0 ? false : true;
	}

	/**
	 * Sends the request and returns the body, or "" when no usable answer came. It sets result's
	 * error code in every case: 200 gives 0, or the Multimedia Station code when the body is that
	 * notice. 404 gives the web-server-disabled code, and anything else, including 0 when no
	 * response was read, gives CONNECT_TO_SERVER_FAILED.
	 */
	@SuppressWarnings("deprecation")
	private static String setRequest(User result, Server server, String url,
			boolean plainHttp) {
		// The flag is cleared at the start, so a stopLogin issued before this request has no
		// effect on it.
		keepReading = true;
		HttpURLConnection urlConn = null;
		HttpsURLConnection SSLurlConn = null;
		StringBuilder buffer = null;
		int res_code = 0;
		try {
			BufferedReader reader;
			if (plainHttp) {
				urlConn = (HttpURLConnection) new URL(url).openConnection();
				urlConn.setUseCaches(false);
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setConnectTimeout(10000);
				urlConn.setReadTimeout(15000);
				urlConn.connect();
				// The code is read before getInputStream. For a 404, getInputStream throws an
				// IOException, but res_code is already 404 and buffer stays null, so the 404
				// branch below is taken.
				res_code = urlConn.getResponseCode();
				Log.i(TAG, "setRequest response code: " + res_code);
				reader = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()),8192);
			} else {
				SSLurlConn = (HttpsURLConnection) new URL(url).openConnection();
				SSLurlConn.setUseCaches(false);
				SSLurlConn.setDoOutput(true);
				SSLurlConn.setDoInput(true);
				SSLurlConn.setConnectTimeout(10000);
				SSLurlConn.setReadTimeout(15000);
				SSLurlConn.connect();
				res_code = SSLurlConn.getResponseCode();
				Log.i(TAG, "setRequest response code: " + res_code);
				reader = new BufferedReader(new InputStreamReader(
						SSLurlConn.getInputStream()),8192);
			}
			buffer = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				
				buffer.append(line + "\n");
				
				// Checked after each line, so stopLogin takes effect at the next line boundary.
				// Nulling buffer makes a 200 answer fall to CONNECT_TO_SERVER_FAILED below, and
				// the flag is restored for later requests.
				if (!keepReading) {
					if (plainHttp)
						urlConn.disconnect();
					else
						SSLurlConn.disconnect();

					keepReading = true;
					buffer = null;
					break;
				}
			}
			reader.close();
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "setRequest() SocketTimeoutException\n");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "setRequest() IOException\n");
			e.printStackTrace();
		}
		String result_buf = "";
		// buffer is null when stopLogin ended the read or no answer could be read
		if (res_code == HttpURLConnection.HTTP_OK && buffer != null) {
			// This compares the whole body, ignoring case but including the newline the read loop
			// appends to its only line.
			if (buffer.toString().equalsIgnoreCase(
					"Multimedia Station is not enabled.\n"))
				result.setErrorCode(CommonResource.CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED);
			else
				result.setErrorCode(0);

			result_buf = buffer.toString();
		} else if (res_code == HttpURLConnection.HTTP_NOT_FOUND) {
			result.setErrorCode(CommonResource.CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED);
		} else
			result.setErrorCode(CommonResource.CONNECT_TO_SERVER_FAILED);

		return result_buf;
	}

	public static void stopLogin() {
		keepReading = false;
	}

	/**
	 * Probes the auth API without parameters. Returns -1 when the request failed or the body was
	 * empty. Otherwise the "auth" tag decides: an empty tag gives media-station, as does a user
	 * other than "admin" with auth not 1. Examples: user "bob" with auth "2" gives 2, "admin" with
	 * auth "2" gives 1, and any user with auth "1" gives 1.
	 */
	private static int checkLoginAccountSetting(User u, Server server,
			String urlStr) {
		int USER_ACCOUNT = USER_ACCOUNT_SYSTEM;
		String authApiUrl = server.getURLProtocol() + urlStr + ":"
				+ server.getPort() + "/MSV2/api/auth_api.php";

		String s = setRequest(u, server, authApiUrl, server.getSSL().equals(
				"0"));

		if (!(u.getErrorCode() == 0) || s.equals(""))
			USER_ACCOUNT = -1;
		else {
			String result = new CommonFunctions(s.toString()).getTagValue("auth");
			if (result.equals("")
					|| (!server.getUsername().equals("admin") && Integer
							.parseInt(result) != 1))
				USER_ACCOUNT = USER_ACCOUNT_MEDIASTATION;
		}

		return USER_ACCOUNT;
	}

	/**
	 * Ignores both arguments and always returns METHOD_HOST.
	 */
	public static int checkAuthMethod(Context ctx, Server server) {
		return METHOD_HOST;
	}
	
	/**
	 * Saves the host synchronously under "currentHost" in the app's private preferences; the
	 * static currentHost field is not touched.
	 */
	public static void storeCurrentHost(Context ctx, String host) {
		SharedPreferences prefs = ctx.getSharedPreferences("qmobile_preferences",
				Context.MODE_PRIVATE);
		prefs.edit().putString("currentHost", host).commit();
	}

	/**
	 * Without a context, login skips the service-flag query and the re-enable steps, because
	 * msv2API stays null.
	 */
	public static void setContext(Context context) {
		mContext = context;
	}

	public static void setStatusListener(StatusListener listener) {
		mStatusCallback = listener;
	}

	/**
	 * Call this before logging into another server so both one-shot retries are available again
	 * and stale service flags from the last server are cleared.
	 */
	public static void reset() {
		reTryLogin = false;
		reTryWebServer = false;
		// until the next server's authLogin.cgi answers, its services count as on
		webServerEnable = "1";
		webServerSSLEnable = "1";
	}
}
