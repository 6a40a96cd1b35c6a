/*
 * Parses an auth_api.php XML reply with SAX into a static XMLGettersSettersAuthAPI holder.
 * startElement clears the text buffer and, at QDocRoot, replaces the holder. characters buffers
 * text, and endElement matches the closing tag against the auth_api return keys and appends the
 * buffered text to the matching list. getXMLData then pads empty lists with "" and returns the
 * holder. Because the holder is static, two parses running at once write into the same object,
 * even with separate handler instances.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerAuthAPI extends DefaultHandler {

	String elementValue = null;
	/**
	 * Shared by all instances. It is null until a QDocRoot start tag or setXMLData runs, and while
	 * it is null, getXMLData fails with NullPointerException inside fillEmptyString.
	 */
	public static XMLGettersSettersAuthAPI data = null;
	/**
	 * SAX may deliver one element's text over several characters calls, so the pieces are
	 * collected here and read at the end tag.
	 */
	StringBuffer sb = new StringBuffer();
	
	public static XMLGettersSettersAuthAPI getXMLData()
	{
		fillEmptyString();
		return data;		
	}
	
	public static void setXMLData(XMLGettersSettersAuthAPI xmlData)
	{
		data = xmlData;
	}
	
	// Event Handlers
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{	
		sb.delete(0, sb.length());
		// This match is exact and case-sensitive, unlike the key matching in endElement, so a root
		// named "qdocroot" creates no new holder.
		if(localName.equals("QDocRoot"))
		{
			data = new XMLGettersSettersAuthAPI();
        }
	}
	
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
    	if (data!=null)
		{
		    // The buffer is cleared only at start tags, so at a parent's closing tag it still
		    // holds text from the parent's last child. Here that has no effect, because QDocRoot
		    // matches no key.
		    elementValue = sb.toString();
		    if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNLEY_STATUS))
		    {
		    	data.setStatus(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_AUTH))
		    {
		    	data.setAuth(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_IS_ADMIN))
		    {
		    	data.setIsAdmin(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_SID))
		    {
		    	data.setSid(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_MSVERSION))
		    {
		    	data.setMsVersion(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_BUILT_FIRMWARE_VERSION))
		    {
		    	data.setBuiltFirmwareVersion(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_APP_VERSION))
		    {
		    	data.setAppVersion(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_RTTRANSCODING))
		    {
		    	data.setRTTranscoding(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_USBSOUND))
		    {
		    	data.setUSBSound(elementValue);
		    }
		    else if (localName.equalsIgnoreCase(HTTPRequestConfig.MSV2_AUTHAPI_RETURNKEY_MSEXTRA))
		    {
		    	data.setMsExtra(elementValue);
		    }
		    
		    elementValue="";
		}
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException
    {
    	sb.append(ch, start, length);
    }
    
    private static void fillEmptyString()
    {
    	// Adds "" only to an empty list, so a second getXMLData call keeps the size at 1 and a
    	// parsed value stays at index 0.
    	if(data.getStatus().size()<=0)
		{
			data.setStatus("");
		}
    	if(data.getAuth().size()<=0)
		{
			data.setAuth("");
		}
    	if(data.getIsAdmin().size()<=0)
		{
			data.setIsAdmin("");
		}
    	if(data.getSid().size()<=0)
		{
			data.setSid("");
		}
    	if(data.getMsVersion().size()<=0)
		{
			data.setMsVersion("");
		}
    	if(data.getBuiltFirmwareVersion().size()<=0)
		{
			data.setBuiltFirmwareVersion("");
		}
    	if(data.getAppVersion().size()<=0)
		{
			data.setAppVersion("");
		}
    	if(data.getRTTranscoding().size()<=0)
		{
			data.setRTTranscoding("");
		}
    	if(data.getMsExtra().size()<=0)
		{
			data.setMsExtra("");
		}
    }
}
