/*
 * A static holder for process-wide state. It stores the current ServerController and server ID,
 * both null until a caller sets them, and one AuthController created when the class loads. It also
 * defines the integer status codes for connection outcomes. The fields have no synchronisation, so
 * callers on different threads see whatever was set last.
 */
package com.zendavel.qmobile.servermanager.common;

import com.zendavel.qmobile.controller.AuthController;
import com.zendavel.qmobile.controller.ServerController;

public class CommonResource {
	private static ServerController serverController;
	private static String serverID=null;
	private final static AuthController authController=new AuthController();// common AuthController object shared globally
	/**
	 * The status codes are distinct: 0 is default, 1 is no network, and 2 to 8 are connection
	 * outcomes.
	 */
	public final static int CONNECT_TO_SERVER_FAILED=2;	
	public final static int CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD=3;
	public final static int CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED=4;
	public final static int CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED=5;
	public final static int CONNECT_TO_SERVER_WRONG_MSV2_USERNAME_OR_PASSWORD=6;
	public final static int CONNECT_TO_SERVER_WRONG_SYSTEM_USERNAME_OR_PASSWORD=7;
	public final static int CONNECT_TO_SERVER_RELOGIN_PROCESS=8;
	public final static int NO_NETWORK=1;
	public final static int DEFAULT=0;	
	
	
	public static void setServerController(ServerController instance) {
		CommonResource.serverController = instance;
	}
	public static ServerController getServerController() {
		return serverController;
	}
	
	public static void setServerID(String srvID) {
		serverID = srvID;
	}
	public static String getServerID(){
		return serverID;
	}
	
	public static AuthController getAuthcontroller(){
		return authController;
	}
	
}
