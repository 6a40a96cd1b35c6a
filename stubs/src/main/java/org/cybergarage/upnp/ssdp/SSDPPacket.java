/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.upnp.ssdp;

/**
 * A received SSDP message. The stand-in never receives one, so it has no implementation.
 */
public abstract class SSDPPacket {

	/**
	 * Abstract; the library's SSDPPacket is concrete, parsing a received datagram.
	 */
	public abstract boolean isDiscover();

	public abstract boolean isAlive();

	public abstract boolean isByeBye();

	public abstract String getST();

	public abstract String getUSN();

	public abstract String getNT();

	public abstract String getLocation();

	public abstract String getRemoteAddress();

	public abstract String getServer();

}
