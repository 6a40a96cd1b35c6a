/*
 * Collects the fields of an authLogin.cgi XML reply, such as firmware version, ports, enabled
 * flags, auth result and session id, as one list of strings per element. As in the other holders,
 * setters append to a list and getters return the stored list itself, so repeated elements pile up
 * and edits made by callers reach the holder. Nothing here converts values, so a port such as
 * "8080" is stored as a string and parsing is left to the reader.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import java.util.ArrayList;

public class XMLGettersSettersAuthLogin {

	private ArrayList<String> version;
	private ArrayList<String> build;
	private ArrayList<String> webPort;
	private ArrayList<String> webSSLPort;
	private ArrayList<String> systemPort;
	private ArrayList<String> systemSSLPort;
	private ArrayList<String> msv2WebEnabled;
	private ArrayList<String> msv2WebSSLEnabled;
	private ArrayList<String> multiMediaEnabled;
	private ArrayList<String> authPassed;
	private ArrayList<String> authSid;
	private ArrayList<String> isAdmin;
	private ArrayList<String> errorValue;
	
	/**
	 * Builds all thirteen lists empty, so getters never return null. Nothing shown pads these
	 * lists with "", so get(0) on a list whose element was absent from the reply throws
	 * IndexOutOfBoundsException.
	 */
	public XMLGettersSettersAuthLogin()
	{
		version = new ArrayList<String>();
		build = new ArrayList<String>();
		webPort = new ArrayList<String>();
		webSSLPort = new ArrayList<String>();
		systemPort = new ArrayList<String>();
		systemSSLPort = new ArrayList<String>();
		msv2WebEnabled = new ArrayList<String>();
		msv2WebSSLEnabled = new ArrayList<String>();
		multiMediaEnabled = new ArrayList<String>();
		authPassed = new ArrayList<String>();
		authSid = new ArrayList<String>();
		isAdmin = new ArrayList<String>();
		errorValue = new ArrayList<String>();
	}
	
	public ArrayList<String> getVersion()
	{
		return version;
	}
	
	
	/**
	 * Appends instead of overwriting, so reusing one holder for two replies leaves the first
	 * reply's version at index 0 and the second at index 1.
	 */
	public void setVersion(String versionS)
    {
		version.add(versionS);
    }
	
	public ArrayList<String> getBuild()
	{
		return build;
	}
	
	public void setBuild(String buildS)
    {
		build.add(buildS);
    }
	
	public ArrayList<String> getWebPort()
	{
		return webPort;
	}
	
	public void setWebPort(String webPortS)
    {
		webPort.add(webPortS);
    }
	
	public ArrayList<String> getWebSSLPort()
	{
		return webSSLPort;
	}
	
	public void setWebSSLPort(String webSSLPortS)
    {
		webSSLPort.add(webSSLPortS);
    }
	
	public ArrayList<String> getSystemPort()
	{
		return systemPort;
	}
	
	public void setSystemPort(String systemPortS)
    {
		systemPort.add(systemPortS);
    }

	public ArrayList<String> getSystemSSLPort()
	{
		return systemSSLPort;
	}
	
	public void setSystemSSLPort(String systemSSLPortS)
	{
		systemSSLPort.add(systemSSLPortS);
	}
	
	public ArrayList<String> getMSV2WebEnabled()
	{
		return msv2WebEnabled;
	}
	
	public void setMSV2WebEnabled(String msv2WebEnabledS)
    {
		msv2WebEnabled.add(msv2WebEnabledS);
    }
	
	public ArrayList<String> getMSV2WebSSLEnabled()
	{
		return msv2WebSSLEnabled;
	}
	
	public void setMSV2WebSSLEnabled(String msv2WebSSLEnabledS)
	{
		msv2WebSSLEnabled.add(msv2WebSSLEnabledS);
	}

	public ArrayList<String> getMultimediaEnabled()
	{
		return multiMediaEnabled;
	}
	
	public void setMultimediaEnabled(String multiMediaEnabledS)
	{
		multiMediaEnabled.add(multiMediaEnabledS);
	}
	
	public ArrayList<String> getAuthPassed()
	{
		return authPassed;
	}
	
	public void setAuthPassed(String authPassedS)
	{
		authPassed.add(authPassedS);
	}
	
	public ArrayList<String> getAuthSid()
	{
		return authSid;
	}
	
	public void setAuthSid(String authSidS)
	{
		authSid.add(authSidS);
	}
	
	public ArrayList<String> getIsAdmin()
	{
		return isAdmin;
	}
	
	public void setIsAdmin(String isAdminS)
	{
		isAdmin.add(isAdminS);
	}
	
	public ArrayList<String> getErrorValue()
	{
		return errorValue;
	}
	
	/**
	 * An empty list and a list holding "" are different states: the first means setErrorValue was
	 * never called.
	 */
	public void setErrorValue(String errorValueS)
	{
		errorValue.add(errorValueS);
	}
	
}
