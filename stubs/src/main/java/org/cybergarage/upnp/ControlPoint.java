/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;

/**
 * A control point that never finds a device: it sends and receives nothing, so no listener is
 * ever called and the device list stays empty.
 */
public class ControlPoint {
	private DeviceList deviceList = new DeviceList();

	public ControlPoint() {
	}

	public void addNotifyListener(NotifyListener listener) {
	}

	public void addSearchResponseListener(SearchResponseListener listener) {
	}

	public void addEventListener(EventListener listener) {
	}

	/**
	 * Empty, unlike the library, whose start opens SSDP sockets and searches and whose search
	 * multicasts an M-SEARCH.
	 */
	public void start() {
	}

	public void search() {
	}

	public void stop() {
	}

	public DeviceList getDeviceList() {
		return deviceList;
	}

	/**
	 * Declared without "throws Throwable", because UPNPControllPoint overrides it and calls it
	 * without a throws clause.
	 */
	@Override
	public void finalize() {
	}

}
