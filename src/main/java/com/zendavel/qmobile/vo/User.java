/*
 * Holds a session's server details, sid and admin flag, and stores port and SSL in ready-to-use
 * URL form: a leading colon on the port and a scheme string for SSL.
 */
package com.zendavel.qmobile.vo;

public class User {
	
	private static final String SSLON = "https://";
	private static final String SSLOFF = "http://";
	private static final String requestON = "1";
	private static final String requestOFF = "0";
	/**
	 * Static, so setErrorCode on any User changes the value every User instance returns.
	 */
	private static int errorCode = 0;
	
	private String serverName = "";
	private String serverHost = "";
	private String serverPort = "";
	private boolean isServerSecure = false;
	private String useSSL = SSLOFF;
	private boolean isAdmin = false;
	private String sid = "";
	
	public User(){}
	
	public User(String serverName, String serverHost){
		this.serverName = serverName;
		this.serverHost = serverHost;
	}
	
	public User(String serverName, String serverHost,boolean isAdmin, String sid){
		this.serverName = serverName;
		this.serverHost = serverHost;
		this.isAdmin = isAdmin;
		this.sid = sid;
	}
	
	/**
	 * port and ssl must not be null, since contains and equals are called on them.
	 */
	public User(String serverName, String serverHost,boolean isAdmin, String sid,String port,String ssl){
		this.serverName = serverName;
		this.serverHost = serverHost;
		this.isAdmin = isAdmin;
		this.sid = sid;
		if(port.contains(":"))
			this.serverPort = port;
		else
			this.serverPort = ":"+port;
		
		if(ssl.equals(requestON))
			this.useSSL = SSLON;
		else
			this.useSSL = SSLOFF;
	}
	
	public boolean isAdmin(){
		return this.isAdmin;
	}
	
	public void setAdmin(boolean isAdmin){
		this.isAdmin = isAdmin;
	}
	
	public String getSid(){
		return this.sid;
	}
	
	public void setSid(String sid){
		this.sid = sid;
	}
	
	public void setSSL(String ssl){
		if(ssl.equals(requestON))
			this.useSSL = SSLON;
		else
			this.useSSL = SSLOFF;
	}
	
	public String getSSL(){
		return this.useSSL;
	}
	
	public void setPort(String port){
		// Prefixes a colon unless one is present anywhere: "8080" becomes ":8080", while ":8080"
		// stays as is.
		if(port.contains(":"))
			this.serverPort = port;
		else
			this.serverPort = ":"+port;
	}
	
	public String getPort(){
		return this.serverPort;
	}
	
	public void setServerHost(String serverHost){
		this.serverHost = serverHost;
	}
	
	public String getServerHost(){
		return this.serverHost;
	}
	public void setServerName(String serverName){
		this.serverName = serverName;
	}
	
	public String getServerName(){
		return this.serverName;
	}
	
	public void setServerSecure(boolean isServerSecure){
		this.isServerSecure = isServerSecure;
	}
	
	public boolean isServerSecure(){
		return this.isServerSecure;
	}
	
	public void setErrorCode(int code){
		errorCode = code;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
}
