/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.util;

public class Debug {

	/**
	 * Switches the library debug output on. The stand-in writes none, so this does nothing.
	 */
	public static void on() {
	}

}
