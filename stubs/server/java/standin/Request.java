/*
 * Part of the storage-server stand-in (see StandInServer): one HTTP request and its answer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {

	public final StandInServer server;
	public final HttpExchange exchange;
	private final Map<String, String> params = new HashMap<String, String>();

	Request(StandInServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		this.exchange = exchange;
		// The app puts some query values in raw, so '+' stays '+' here; formParam decodes it as a space.
		parse(exchange.getRequestURI().getRawQuery(), false);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body(), StandardCharsets.UTF_8), true);
		}
	}

	private void parse(String query, boolean form) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// A name given twice keeps its first value.
			params.putIfAbsent(key, decode(value, form));
		}
	}

	static String decode(String value, boolean form) {
		try {
			return URLDecoder.decode(form ? value : value.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException e) {
			return value;
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String otherwise) {
		String value = params.get(name);
		return value == null ? otherwise : value;
	}

	/**
	 * A value that the app URL-encodes (URLEncoder: '+' is a space), from the query or a form body;
	 * null when absent.
	 */
	public String formParam(String name) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return decode(pair.substring(name.length() + 1), true);
			}
		}
		return params.get(name);
	}

	public String formParam(String name, String otherwise) {
		String value = formParam(name);
		return value == null ? otherwise : value;
	}

	public byte[] body() throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** The user of the request's sid, or null (and an answer sent) when it names no session. */
	public String user() throws IOException {
		String user = server.sessions.get(param("sid", ""));
		if (user == null) {
			xml("<status>0</status>");
		}
		return user;
	}

	public void status(int code) throws IOException {
		exchange.sendResponseHeaders(code, -1);
	}

	public void text(String text) throws IOException {
		send(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers &lt;QDocRoot&gt;inner&lt;/QDocRoot&gt;: the app's parsers need that root. */
	public void xml(String inner) throws IOException {
		send(200, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?><QDocRoot>" + inner + "</QDocRoot>")
						.getBytes(StandardCharsets.UTF_8));
	}

	public void send(int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** An element with its text escaped for XML. */
	public static String tag(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
