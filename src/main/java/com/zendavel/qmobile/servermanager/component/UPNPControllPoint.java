/*
 * A UPnP control point built on the CyberLink ControlPoint class. Its constructor registers it as
 * its own notify, search-response and event listener, and turns library debug output on. Each
 * callback only prints what arrived to standard output and keeps no records. Devices reach callers
 * through the inherited getDeviceList, once start() and search() have run on the ControlPoint. The
 * action and query callbacks print a name and return false.
 */
package com.zendavel.qmobile.servermanager.component;

import android.content.Context;

import java.util.ArrayList;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.util.Debug;

public class UPNPControllPoint extends ControlPoint
	implements
		NotifyListener,
		EventListener,
		SearchResponseListener,
		ActionListener,
		QueryListener
{
	private static UPNPControllPoint ctrlPoint;
	ArrayList<String> serverMap = new ArrayList<String>();

	////////////////////////////////////////////////
	//	Constructor
	////////////////////////////////////////////////
	
	public UPNPControllPoint(Context context)
	{		
		addNotifyListener(this);
		addSearchResponseListener(this);
		addEventListener(this);
		Debug.on();
	}

	@Override
	public void finalize()
	{
		super.finalize();
		ctrlPoint.stop();
		
	}
	////////////////////////////////////////////////
	//	NotifyListener
	////////////////////////////////////////////////

	public void deviceNotifyReceived(SSDPPacket ssdpPacket)
	{
		String usn;
		String nt;
		
		System.out.println( ssdpPacket.toString());

		// An SSDP packet is one of three kinds: a discover request, an alive notice or a byebye
		// notice. Only the fields printed for each kind are used.
		if (ssdpPacket.isDiscover() == true) {
			String st = ssdpPacket.getST();
			System.out.println("ssdp:discover : ST = " + st);
		}
		else if (ssdpPacket.isAlive() == true) {
			usn = ssdpPacket.getUSN();
			nt = ssdpPacket.getNT();
			String url = ssdpPacket.getLocation();
			String host = ssdpPacket.getRemoteAddress();
			String server = ssdpPacket.getServer();			
		
			System.out.println("ssdp:alive : host = " + host + ", location = " + url + "\n");
		}
		else if (ssdpPacket.isByeBye() == true) {
			usn = ssdpPacket.getUSN();
			nt = ssdpPacket.getNT();
			System.out.println("ssdp:byebye : uuid = " + usn + ", NT = " + nt);
		}	
	}
	
	////////////////////////////////////////////////
	//	SearchResponseListener
	////////////////////////////////////////////////

	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket)
	{
		// Search responses are logged only; device registration is left to the inherited
		// ControlPoint handling.
		String host = ssdpPacket.getRemoteAddress();
		String location = ssdpPacket.getLocation();
		
		System.out.println("device search res : host = " + host + ", location = " + location);
	}

	////////////////////////////////////////////////
	//	EventListener
	////////////////////////////////////////////////

	public void eventNotifyReceived(String uuid, long seq, String name, String value)
	{
		System.out.println("event notify : uuid = " + uuid + ", seq = " + seq + ", name = " + name + ", value =" + value);
	}	

	////////////////////////////////////////////////
	//	ActionListener
	////////////////////////////////////////////////

	public boolean actionControlReceived(Action action)
	{
		String actionName = action.getName();
		System.out.println("actionName" + actionName);
		// False is returned for every action after its name is printed.
		return false;
	}

	////////////////////////////////////////////////
	//	QueryListener
	////////////////////////////////////////////////
	
	public boolean queryControlReceived(StateVariable stateVar)
	{
		System.out.println("query control" + stateVar.getName());
		// False is returned for every query after the variable name is printed.
		return false;
	}
	
}
