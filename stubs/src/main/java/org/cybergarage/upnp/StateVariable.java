/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.upnp;

/**
 * A state variable query. The stand-in never receives one, so it has no implementation.
 */
public abstract class StateVariable {

	/**
	 * Abstract here; the library's StateVariable class is concrete.
	 */
	public abstract String getName();

}
