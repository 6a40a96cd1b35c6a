/*
 * Keeps the connection settings for one saved server and turns the useSSL flag into the URL scheme
 * used to reach it. Identity comes from the constructors: the two-argument one makes a fresh
 * random UUID as ID, the others take ID as given, and the empty constructor leaves it as the empty
 * string; there is no setter for ID, so it stays fixed after construction. The two setServerInfo
 * methods overwrite the editable settings in place while keeping ID, songCacheNumber and the
 * secure flag.
 */
package com.zendavel.qmobile.vo;

import java.util.UUID;

public class Server {
	/**
	 * Every string field starts as the empty string rather than null, so getters return "" for
	 * anything not yet set.
	 */
	private String ID = "";
	private String name = "";
	private String host = "";
	private String username = "";
	private String password = "";

	private String port = "";
	private String autoLogin = "";
	private String useSSL = "";
	private String local_ip = "";
	private String mycloudnas = "";
	private String ddns = "";
	private String external_ip = "";
	/**
	 * The default of 500 is kept by every constructor that has no songCacheNumber argument.
	 */
	private int songCacheNumber = 500;
	/**
	 * secure is only stored and returned; getURLProtocol does not look at it.
	 */
	private boolean secure = false;
	private final String SSLON = "https://";
	private final String SSLOFF = "http://";
	private String builtinFirmwareVersion = "";
	private String originalHost = "";

	public Server() {
	}

	/**
	 * Each call gives a new random UUID, so two servers built with the same name and host still
	 * get different IDs.
	 */
	public Server(String name, String host) {
		UUID guid = UUID.randomUUID();
		this.ID = guid.toString();
		this.name = name;
		this.host = host;
	}

	public Server(String ID, String name, String host, String username, String password) {
		this.ID = ID;
		this.name = name;
		this.host = host;
		this.username = username;
		this.password = password;
	}

	public Server(String ID, String name, String host, String username, String password, int songCacheNumber) {
		this.ID = ID;
		this.name = name;
		this.host = host;
		this.username = username;
		this.password = password;
		this.songCacheNumber = songCacheNumber;
	}

	/**
	 * All arguments after ID are strings, so swapping autoLogin, port or useSSL still compiles and
	 * stores the values in the wrong fields.
	 */
	public Server(String ID, String name, String host, String username, String password, String autoLogin, String port,
			String useSSL, String local_ip, String mycloudnas, String ddns, String external_ip) {
		this.ID = ID;
		this.name = name;
		this.host = host;
		this.username = username;
		this.password = password;
		this.port = port;
		this.autoLogin = autoLogin;
		this.useSSL = useSSL;
		this.local_ip = local_ip;
		this.mycloudnas = mycloudnas;
		this.ddns = ddns;
		this.external_ip = external_ip;
	}

	public Server(String ID, String name, String host, String username, String password, String autoLogin, String port,
			String useSSL, String local_ip, String mycloudnas, String ddns, String external_ip, int songCacheNumber) {
		this.ID = ID;
		this.name = name;
		this.host = host;
		this.username = username;
		this.password = password;
		this.autoLogin = autoLogin;
		this.port = port;
		this.useSSL = useSSL;
		this.local_ip = local_ip;
		this.mycloudnas = mycloudnas;
		this.ddns = ddns;
		this.external_ip = external_ip;
		this.songCacheNumber = songCacheNumber;
	}

	/**
	 * Replaces only name, host and the credentials; port, SSL flag, addresses and ID are left as
	 * they are.
	 */
	public void setServerInfo(String name, String host, String username, String password) {
		this.name = name;
		this.host = host;
		this.username = username;
		this.password = password;

	}

	public void setServerInfo(String name, String host, String username, String password, String autoLogin,
			String port, String useSSL, String local_ip, String mycloudnas, String ddns, String external_ip) {
		this.name = name;
		this.host = host;
		this.username = username;
		this.password = password;
		this.autoLogin = autoLogin;
		this.port = port;
		this.useSSL = useSSL;
		this.local_ip = local_ip;
		this.mycloudnas = mycloudnas;
		this.ddns = ddns;
		this.external_ip = external_ip;
	}

	public String getID() {
		return this.ID;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPort() {
		return this.port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSSL() {
		return this.useSSL;
	}

	public void setSSL(String useSSL) {
		this.useSSL = useSSL;
	}

	public String getAutoLogin() {
		return this.autoLogin;
	}

	public void setAutoLogin(String autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLocalIP() {
		return local_ip;
	}

	public void setLocalIP(String local_ip) {
		this.local_ip = local_ip;
	}

	public String getMycloudnas() {
		return mycloudnas;
	}

	public void setMycloudnas(String mycloudnas) {
		this.mycloudnas = mycloudnas;
	}

	public String getDDNS() {
		return ddns;
	}

	public void setDDNS(String ddns) {
		this.ddns = ddns;
	}

	public String getExternalIP() {
		return this.external_ip;
	}

	public void setExternalIP(String external_ip) {
		this.external_ip = external_ip;
	}

	public void setSongCacheNumber(int songCacheNumber) {
		this.songCacheNumber = songCacheNumber;
	}

	public int getSongCacheNumber() {
		return songCacheNumber;
	}

	public boolean isSecure() {
		return this.secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public String getURLProtocol() {
		if (this.useSSL.equals("1")) {
			return SSLON;
		} else {
			return SSLOFF;
		}
	}

	public void setBuiltInFirmwareVersion(String firmwareVersion) {
		this.builtinFirmwareVersion = firmwareVersion;
	}

	public String getBuiltInFirmwareVersion() {
		return this.builtinFirmwareVersion;
	}

	public void setOriginalHost(String host) {
		this.originalHost = host;
	}

	public String getOriginalHost() {
		return this.originalHost;
	}

}
