/*
 * Pairs a server's name with its local address, both fixed at construction since there are no
 * setters.
 */
package com.zendavel.qmobile.vo;

public class ServerDeviceItem {
	private String serverName = "";
	private String localAddress = "";
	
	public ServerDeviceItem(String serverName,String localAddress){
		this.serverName = serverName;
		this.localAddress = localAddress;
	}
	
	public String getServerName(){
		return this.serverName;
	}
	
	public String getLocalAddress(){
		return this.localAddress;
	}
	
	
}
