/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.upnp;

/**
 * A found device. The stand-in never finds one, so it has no implementation.
 */
public abstract class Device {

	/**
	 * Abstract here; the library's Device class is concrete.
	 */
	public abstract String getFriendlyName();

	public abstract String getManufacture();

	/**
	 * @return the URL of the device description
	 */
	public abstract String getLocation();

}
