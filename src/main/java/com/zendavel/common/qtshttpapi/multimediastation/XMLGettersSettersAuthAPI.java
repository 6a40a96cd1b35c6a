/*
 * Collects the values parsed from an auth_api.php XML reply, with one list of strings per reply
 * element. Each setter appends rather than replaces, so an element that occurs twice leaves two
 * entries. Each getter returns the stored list itself, so changes made through it show up in the
 * holder. XMLHandlerAuthAPI creates a new holder at each QDocRoot start tag and fills it as
 * closing tags arrive.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import java.util.ArrayList;

public class XMLGettersSettersAuthAPI {

	/**
	 * A list stays empty when the reply lacks the element; XMLHandlerAuthAPI.getXMLData then pads
	 * most of these lists with one "" so that index 0 exists.
	 */
	private ArrayList<String> status;
	private ArrayList<String> auth;
	private ArrayList<String> isAdmin;
	private ArrayList<String> sid;
	private ArrayList<String> msVersion;
	private ArrayList<String> builtFirmwareVersion;
	private ArrayList<String> appVersion;
	private ArrayList<String> rtTranscoding;
	private ArrayList<String> usbSound;
	private ArrayList<String> msExtra;
	
	
	
	
	/**
	 * Creates all ten lists up front, so no getter returns null and the setters need no null
	 * check.
	 */
	public XMLGettersSettersAuthAPI()
	{
		status = new ArrayList<String>();
		auth = new ArrayList<String>();
		isAdmin = new ArrayList<String>();
		sid = new ArrayList<String>();
		msVersion = new ArrayList<String>();
		builtFirmwareVersion = new ArrayList<String>();
		appVersion = new ArrayList<String>();
		rtTranscoding = new ArrayList<String>();
		usbSound = new ArrayList<String>();
		msExtra = new ArrayList<String>();
	}
	
	public ArrayList<String> getStatus()
	{
		return status;
	}
	
	/**
	 * Appends: calling it twice with "1" leaves ["1", "1"], size 2.
	 */
	public void setStatus(String statuss)
    {
		status.add(statuss);
    }
	
	public ArrayList<String> getAuth()
	{
		return auth;
	}
	
	public void setAuth(String authS)
    {
		auth.add(authS);
    }
	
	public ArrayList<String> getIsAdmin()
	{
		return isAdmin;
	}
	
	public void setIsAdmin(String isAdminS)
    {
		isAdmin.add(isAdminS);
    }
	
	public ArrayList<String> getSid()
	{
		return sid;
	}
	
	public void setSid(String sidS)
    {
		sid.add(sidS);
    }
	
	public ArrayList<String> getMsVersion()
	{
		return msVersion;
	}
	
	public void setMsVersion(String msVersionS)
    {
		msVersion.add(msVersionS);
    }
	
	public ArrayList<String> getBuiltFirmwareVersion()
	{
		return builtFirmwareVersion;
	}
	
	public void setBuiltFirmwareVersion(String builtFirmwareVersionS)
    {
		builtFirmwareVersion.add(builtFirmwareVersionS);
    }
	
	public ArrayList<String> getAppVersion()
	{
		return appVersion;
	}
	
	public void setAppVersion(String appVersionS)
    {
		appVersion.add(appVersionS);
    }
	
	public ArrayList<String> getRTTranscoding()
	{
		return rtTranscoding;
	}
	
	public void setRTTranscoding(String rtTranscodingS)
	{
		rtTranscoding.add(rtTranscodingS);
	}
	
	public ArrayList<String> getUSBSound()
	{
		return usbSound;
	}
	
	public void setUSBSound(String usbSoundS)
	{
		usbSound.add(usbSoundS);
	}
	
	public ArrayList<String> getMsExtra()
	{
		return msExtra;
	}
	
	public void setMsExtra(String msExtraS)
	{
		msExtra.add(msExtraS);
	}
	
	
	
	
	
}
