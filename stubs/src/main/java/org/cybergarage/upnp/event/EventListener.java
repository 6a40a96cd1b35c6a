/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.upnp.event;

public interface EventListener {

	public void eventNotifyReceived(String uuid, long seq, String name, String value);

}
