/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

/**
 * The devices a control point has found.
 */
public class DeviceList {
	/**
	 * Nothing adds devices here, unlike in the library.
	 */
	private ArrayList<Device> devices = new ArrayList<Device>();

	public int size() {
		return devices.size();
	}

	public Device get(int index) {
		return devices.get(index);
	}

}
