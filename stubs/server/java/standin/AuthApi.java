/*
 * Part of the storage-server stand-in (see StandInServer): sign-in, the server's addresses, and
 * the system API that switches its web server and media service on.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

class AuthApi {

	static void register(final StandInServer server) {
		server.register("/MSV2/api/auth_api.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (!server.mediaServiceOn) {
					r.text("Multimedia Station is not enabled.");
				} else if ("login".equals(r.param("do"))) {
					String user = r.param("id", "");
					if (!passwordMatches(server, user, r.formParam("password", ""))) {
						r.xml("<status>0</status>");
						return;
					}
					r.xml("<status>1</status>" + Request.tag("sid", server.login(user))
							+ Request.tag("is_admin", "admin".equals(user) ? 1 : 0));
				} else if ("logout".equals(r.param("do"))) {
					r.xml(Request.tag("status", server.sessions.remove(r.param("sid", "")) == null ? 0 : 1));
				} else {
					// Accounts other than admin sign in with the media service's own password form.
					r.xml("<auth>0</auth>");
				}
			}
		});
		server.register("/MSV2/api/tool_api.php#get_ip_list", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				StringBuilder xml = new StringBuilder();
				for (String address : server.addresses) {
					xml.append("<data>").append(Request.tag("ip", address)).append("</data>");
				}
				r.xml(xml.toString());
			}
		});
		server.register("/MSV2/api/tool_api.php#get_external_ip", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				r.xml(Request.tag("ip", server.externalAddress));
			}
		});
		server.register("/cgi-bin/authLogin.cgi", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				String user = r.param("user");
				if (user == null) {
					int port = r.exchange.getLocalAddress().getPort();
					r.xml("<version>4.0.0</version><build>20261215</build>"
							+ Request.tag("QWebPort", server.port()) + Request.tag("QWebSSLPort", server.sslPort())
							+ Request.tag("webAccessPort", port) + Request.tag("stunnelPort", server.sslPort())
							+ Request.tag("MSV2WebEnabled", server.webServerOn ? 1 : 0)
							+ Request.tag("QWebSSLEnabled", server.sslPort() > 0 ? 1 : 0)
							+ Request.tag("QMultimediaEnabled", server.mediaServiceOn ? 1 : 0));
				} else if ("admin".equals(user) && base64(server.accounts.get(user)).equals(r.formParam("pwd"))) {
					r.xml("<authPassed>1</authPassed><isAdmin>1</isAdmin>" + Request.tag("authSid", server.login(user)));
				} else {
					r.xml("<authPassed>0</authPassed><isAdmin>0</isAdmin><authSid></authSid>");
				}
			}
		});
		server.register("/cgi-bin/net/networkRequest.cgi", switchOn(server, "chk_webserver", () -> server.webServerOn = true));
		server.register("/cgi-bin/application/appRequest.cgi", switchOn(server, "chk_Qphoto", () -> server.mediaServiceOn = true));
	}

	/** The system API's switch: an admin's session with the box ticked turns the service on. */
	private static StandInServer.Api switchOn(final StandInServer server, final String box, final Runnable on) {
		return new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				boolean admin = "admin".equals(server.sessions.get(r.param("sid", "")));
				if (admin && "1".equals(r.param(box))) {
					on.run();
				}
				r.xml(Request.tag("authPassed", admin ? 1 : 0));
			}
		};
	}

	/**
	 * The app sends the password as Base64, or as the MD5 of "qmsv2" + password + "f1231"; the
	 * query value is URL-decoded as a real server does ('+' is a space).
	 */
	static boolean passwordMatches(StandInServer server, String user, String sent) {
		String password = server.accounts.get(user);
		return password != null && (base64(password).equals(sent) || md5(password).equalsIgnoreCase(sent));
	}

	static String base64(String password) {
		return password == null ? "" : Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(("qmsv2" + password + "f1231").getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
