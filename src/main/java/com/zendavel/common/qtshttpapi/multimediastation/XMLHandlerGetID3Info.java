/*
 * Reads an ID3 tag reply into a static XMLGettersSettersGetID3Info: status, play time, album,
 * artist, title, track number, genre and year. startElement clears the text buffer and creates a
 * fresh object on QDocRoot, characters accumulates text, and endElement stores it by tag name.
 * getXMLData pads empty fields and returns the shared object.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerGetID3Info extends DefaultHandler
{
	public static XMLGettersSettersGetID3Info data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	public static XMLGettersSettersGetID3Info getXMLData() 
	{
		fillEmptyString();
		return data;
	}
	public static void setXMLData(XMLGettersSettersGetID3Info setdata)
	{
		data = setdata;
	}
	
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
        sb.delete(0, sb.length());
        if (localName.equals("QDocRoot")) {
                // Replaces the shared object, so values from any earlier parse are gone once a new
                // QDocRoot begins.
                data = new XMLGettersSettersGetID3Info();
        }
	}
		    
    @Override
    public void endElement(String uri, String localName, String qName)
                    throws SAXException {
        if (data != null) 
        {
        	elementValue = sb.toString();
        	
        	// Matched ignoring case, so <Album> and <album> both reach setAlbum, and tags not
        	// listed here are dropped.
        	if (localName.equalsIgnoreCase("status"))
        		data.setStatus(elementValue);
        	else
	        	if (localName.equalsIgnoreCase("audio_playtime"))
	        		data.setAudioPlaytime(elementValue);
	        	else
        	    	if (localName.equalsIgnoreCase("album"))
        	    		data.setAlbum(elementValue);
        			else
        	        	if (localName.equalsIgnoreCase("artist"))
        	        		data.setArtist(elementValue);
        	        	else
        	            	if (localName.equalsIgnoreCase("title"))
        	            		data.setTitle(elementValue);
        	            	else
        	                	if (localName.equalsIgnoreCase("track_number"))
        	                		data.setTrackNumber(elementValue);
        	                	else
        	                    	if (localName.equalsIgnoreCase("genre"))
        	                    		data.setGenre(elementValue);
        	                    	else
        	                        	if (localName.equalsIgnoreCase("year"))
        	                        		data.setYear(elementValue);
        	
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
    	// Status is not padded here and stays as parsed. The other seven fields get "" when their
    	// collection size is zero.
    	if(data.getAudioPlaytime().size() <= 0)
    		data.setAudioPlaytime("");

    	if(data.getAlbum().size() <= 0)
    		data.setAlbum("");
    	
    	if(data.getArtist().size() <= 0)
    		data.setArtist("");

    	if(data.getTitle().size() <= 0)
    		data.setTitle("");

    	if(data.getTrackNumber().size() <= 0)
    		data.setTrackNumber("");

    	if(data.getGenre().size() <= 0)
    		data.setGenre("");

    	if(data.getYear().size() <= 0)
    		data.setYear("");

    }
}
