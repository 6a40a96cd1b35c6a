/*
 * A subclass that forwards start, stop and getDeviceList unchanged to UDPBaseControl, so it shares
 * that class's static socket and device list.
 */
package com.zendavel.qmobile.servermanager.component;

import com.zendavel.qmobile.vo.ServerDeviceItem;

import java.net.SocketException;
import java.util.ArrayList;

public class UDPControllPoint extends UDPBaseControl {

	@Override
	public void start() throws SocketException {
		super.start();
	} 
	
	@Override
	public void stop(){ 
		super.stop();  
	}	
	
	@Override
	public ArrayList<ServerDeviceItem> getDeviceList() {
		return super.getDeviceList();
	}

    
}
