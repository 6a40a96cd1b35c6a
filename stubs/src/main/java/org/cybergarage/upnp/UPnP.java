/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.upnp;

public class UPnP {

	/**
	 * Switches a library option on. The stand-in has no options, so this does nothing.
	 */
	public static void setEnable(int value) {
	}

}
