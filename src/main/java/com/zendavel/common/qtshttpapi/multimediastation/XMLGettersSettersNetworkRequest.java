/*
 * Holds authPassed values from a network request reply; setAuthPassed appends, and getAuthPassed
 * returns the stored list itself.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import java.util.ArrayList;

public class XMLGettersSettersNetworkRequest {
	
	private ArrayList<String> authPassed;
	
	public XMLGettersSettersNetworkRequest()
	{
		authPassed = new ArrayList<String>();
	}
	
	public ArrayList<String> getAuthPassed()
	{
		return authPassed;
	}
	
	public void setAuthPassed(String authPassedS)
	{
		authPassed.add(authPassedS);
	}
	
}
