/*
 * Extracts only the authPassed value from a network request reply into a static
 * XMLGettersSettersNetworkRequest, using the same SAX flow as the sibling handlers. Every other
 * tag is buffered and discarded. getXMLData gives authPassed "" when its collection is empty and
 * returns the shared object.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerNetworkRequest extends DefaultHandler
{
	public static XMLGettersSettersNetworkRequest data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	public static XMLGettersSettersNetworkRequest getXMLData() 
	{
		fillEmptyString();
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersNetworkRequest setdata)
	{
		data = setdata;
	}
	
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
        sb.delete(0, sb.length());
        if (localName.equals("QDocRoot")) {
                data = new XMLGettersSettersNetworkRequest();
        }
	}
		    
    @Override
    public void endElement(String uri, String localName, String qName)
                    throws SAXException {
        if (data != null) 
        {
        	elementValue = sb.toString();
        	
        	if (localName.equalsIgnoreCase("authPassed"))
        		data.setAuthPassed(elementValue);
        	
        	elementValue = "";
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
                    throws SAXException {
    	sb.append(ch, start, length);
    }
    
    private static void fillEmptyString()
    {
    	// Reads data without a null check, so a QDocRoot must have been parsed or setXMLData
    	// called before getXMLData.
    	if(data.getAuthPassed().size() <= 0)
    		data.setAuthPassed("");
    }
}
