/*
 * Builds a Command whose URL uses https instead of http by putting one letter in front of the
 * command; nothing else about the request differs.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;

/**
 * Command over https. Everything but the scheme is Command's: the request, the timeouts and the
 * result states. Certificates and host names are checked by the HTTP client's own https scheme;
 * on Android its socket factory is the default HTTPS one, which the app replaces with a trust-all
 * factory at start (controller.HttpRequestSSL).
 */
public class Command_SSL extends Command {

	/**
	 * The context and the timeout go to Command unchanged.
	 */
	public Command_SSL(Context context, String command, int timeout) {
		// Command puts "http" in front of the command, so an "s" in front of "://host..." gives
		// "https://host...". A null command keeps Command's default.
		super(context, (null != command) ? "s" + command : null, timeout);
	}

}
