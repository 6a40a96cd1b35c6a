/*
 * Stand-in for the UPnP library, which no package registry serves. It holds only the members
 * this app calls, from servermanager/SearchLocalServerList and
 * servermanager/component/UPNPControllPoint.
 */
package org.cybergarage.upnp.control;

import org.cybergarage.upnp.StateVariable;

public interface QueryListener {

	public boolean queryControlReceived(StateVariable stateVar);

}
