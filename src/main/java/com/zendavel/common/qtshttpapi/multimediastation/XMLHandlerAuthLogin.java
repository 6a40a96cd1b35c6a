/*
 * Collects the fields of a login reply XML document into one XMLGettersSettersAuthLogin kept in a
 * static field. The SAX parser calls startElement, characters and endElement in document order,
 * and sb carries the text between them. A QDocRoot start replaces data with a fresh object. After
 * parsing, getXMLData pads every field whose collection is still empty and returns the shared
 * object. Because data is static, every handler instance and every caller sees the same object.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerAuthLogin extends DefaultHandler
{
	/**
	 * Null until a QDocRoot start is parsed or setXMLData is called, and endElement drops values
	 * while it is null.
	 */
	public static XMLGettersSettersAuthLogin data = null;
	String elementValue = null;
	/**
	 * Text can arrive in several characters calls, so chunks are appended here and read only at
	 * endElement.
	 */
	StringBuffer sb = new StringBuffer();
	/**
	 * Needs data to be non-null, because fillEmptyString reads it without a check: parse past a
	 * QDocRoot start or call setXMLData first.
	 */
	public static XMLGettersSettersAuthLogin getXMLData() 
	{
		fillEmptyString();
		return data;
	}
	public static void setXMLData(XMLGettersSettersAuthLogin setdata)
	{
		data = setdata;
	}
	
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
        // Clearing on every start means a leaf such as <build>42</build> yields exactly "42" at
        // its end.
        sb.delete(0, sb.length());
        // Exact, case-sensitive match, while endElement compares tag names ignoring case.
        if (localName.equals("QDocRoot")) {
                data = new XMLGettersSettersAuthLogin();
        }
	}
		    
    @Override
    public void endElement(String uri, String localName, String qName)
                    throws SAXException {
        if (data != null) 
        {
        	elementValue = sb.toString();
        	
        	// Tags do not always map to setters of the same name: webAccessPort goes to
        	// setSystemPort, stunnelPort to setSystemSSLPort and QWebSSLEnabled to
        	// setMSV2WebSSLEnabled. Tags not listed are ignored.
        	if (localName.equalsIgnoreCase("version"))
        		data.setVersion(elementValue);
        	else
	        	if (localName.equalsIgnoreCase("build"))
	        		data.setBuild(elementValue);
	        	else
        	    	if (localName.equalsIgnoreCase("QWebPort"))
        	    		data.setWebPort(elementValue);
        			else
        	        	if (localName.equalsIgnoreCase("QWebSSLPort"))
        	        		data.setWebSSLPort(elementValue);
        	        	else
        	            	if (localName.equalsIgnoreCase("webAccessPort"))
        	            		data.setSystemPort(elementValue);
        	            	else
        	                	if (localName.equalsIgnoreCase("stunnelPort"))
        	                		data.setSystemSSLPort(elementValue);
        	                	else
        	                    	if (localName.equalsIgnoreCase("MSV2WebEnabled"))
        	                    		data.setMSV2WebEnabled(elementValue);
        	                    	else
        	                        	if (localName.equalsIgnoreCase("QWebSSLEnabled"))
        	                        		data.setMSV2WebSSLEnabled(elementValue);
        	                        	else
        	                            	if (localName.equalsIgnoreCase("QMultimediaEnabled"))
        	                            		data.setMultimediaEnabled(elementValue);
        	                            	else
        	                                	if (localName.equalsIgnoreCase("authPassed"))
        	                                		data.setAuthPassed(elementValue);
        	                                	else
        	                                    	if (localName.equalsIgnoreCase("authSid"))
        	                                    		data.setAuthSid(elementValue);
        	                                    	else
        	                                        	if (localName.equalsIgnoreCase("isAdmin"))
        	                                        		data.setIsAdmin(elementValue);
        	                                        	else
        	                                            	if (localName.equalsIgnoreCase("errorValue"))
        	                                            		data.setErrorValue(elementValue);
        	
        	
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
    	// Each check sets "" on a field whose collection has size zero, and leaves fields that
    	// already hold values unchanged.
    	if(data.getVersion().size() <= 0)
    		data.setVersion("");

    	if(data.getBuild().size() <= 0)
    		data.setBuild("");
    	
    	if(data.getWebPort().size() <= 0)
    		data.setWebPort("");

    	if(data.getWebSSLPort().size() <= 0)
    		data.setWebSSLPort("");

    	if(data.getSystemPort().size() <= 0)
    		data.setSystemPort("");

    	if(data.getSystemSSLPort().size() <= 0)
    		data.setSystemSSLPort("");

    	if(data.getMSV2WebEnabled().size() <= 0)
    		data.setMSV2WebEnabled("");

    	if(data.getMSV2WebSSLEnabled().size() <= 0)
    		data.setMSV2WebSSLEnabled("");

    	if(data.getMultimediaEnabled().size() <= 0)
    		data.setMultimediaEnabled("");

    	if(data.getAuthPassed().size() <= 0)
    		data.setAuthPassed("");

    	if(data.getAuthSid().size() <= 0)
    		data.setAuthSid("");

    	if(data.getIsAdmin().size() <= 0)
    		data.setIsAdmin("");

    	if(data.getErrorValue().size() <= 0)
    		data.setErrorValue("");
    }
}
