/*
 * Keeps one shared ResultController built from the last server handed in. The two- and
 * three-argument getters store that server and an optional overriding address, drop the cached
 * controller and rebuild it. The one-argument getter reuses the cache and returns null until a
 * server has been set.
 */
package com.zendavel.qmobile.util;

import android.content.Context;

import com.zendavel.common.qtshttpapi.multimediastation.ResultController;
import com.zendavel.qmobile.vo.Server;

public class ResultControllerSingleton {

	static private ResultController mController = null;
	static private Server mServer = null;
	static private String ip_assigned = null;
	
	private ResultControllerSingleton() {
	
	}
	
	static public ResultController getResultController(Context context) {
		if (mServer == null)
			return null;
		
		// Built lazily: ip_assigned, when set, is used in place of the server host, the port
		// string is parsed to an int, and SSL is on only when getSSL() is "1".
		if (mController == null)
			mController = new ResultController(
				context,				
				ip_assigned != null ? ip_assigned : mServer.getHost(),
				Integer.parseInt(mServer.getPort()),
				mServer.getUsername(),
				mServer.getPassword(),
				mServer.getSSL().equals("1") ? true : false);
		
		return mController;
	}
	
	static public ResultController getResultController(Context context, Server server) {
		return getResultController(context, server, null);
	}
	
	static public ResultController getResultController(Context context, Server server, String ip_assigned) {
		mServer = server;
		ResultControllerSingleton.ip_assigned = ip_assigned;
		mController = null;
		
		return getResultController(context);
	}
	
}
