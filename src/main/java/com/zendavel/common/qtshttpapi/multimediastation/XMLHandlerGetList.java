/*
 * Parses a folder listing reply into a static XMLGettersSettersGetList. It holds summary values
 * such as status, total and page numbers, plus per-item fields kept as parallel collections with
 * one entry per FileItem. The object is created and its item counter reset at QDocRoot, and leaf
 * text is stored at each end tag. Each FileItem end raises the counter and pads lagging
 * collections with "", so index i of every collection refers to the same item. getXMLData pads
 * once more and returns the object, which all handler instances and callers share.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerGetList extends DefaultHandler 
{
	/**
	 * Null until a QDocRoot is parsed or setXMLData runs, and getXMLData needs it non-null.
	 */
	public static XMLGettersSettersGetList data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	public static XMLGettersSettersGetList getXMLData() 
	{
		// After the last FileItem end all collections already match the count, so this normally
		// adds nothing. With zero items the count is 0 and no collection is touched.
		fillEmptyString();
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersGetList setdata)
	{
		data = setdata;
	}
 
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
        // Clearing at every start keeps sb to the text of the element now ending. A FileItem end
        // therefore sees only text after its last child, and that text is never stored.
        sb.delete(0, sb.length());
        if (localName.equals("QDocRoot")) {
                data = new XMLGettersSettersGetList();
            	// The counter restarts with the new object, so the padding target counts only
            	// items in this document.
            	data.ResetFileItemCount();
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
    		throws SAXException {
    	if (data != null) 
    	{
    		elementValue = sb.toString();
        	
			// Summary tags such as status, total, totalFile, totalPage and currentPage lie outside
			// the padding. Tags are matched ignoring case, and unlisted tags are dropped.
			if (localName.equalsIgnoreCase("status"))
				data.setStatus(elementValue);
			else
				if (localName.equalsIgnoreCase("total"))
					data.setTotal(elementValue);
				else
					if (localName.equalsIgnoreCase("totalFile"))
						data.setTotalFile(elementValue);
					else
						if (localName.equalsIgnoreCase("totalPage"))
							data.setTotalPage(elementValue);
						else
							if (localName.equalsIgnoreCase("currentPage"))
								data.setCurrentPage(elementValue);
							else
								if (localName.equalsIgnoreCase("FileItem")){
									// The count goes up first, so padding compares each collection
									// to the number of items including this one. Example: a first
									// item with name and path but no album ends with count 1, name
									// and path at size 1 and album at 0. Album then receives "",
									// bringing every collection to size 1.
									data.increaseFileItemCount();
									fillEmptyString();
								}else
									if (localName.equalsIgnoreCase("name"))
										data.setName(elementValue);
									else
										if (localName.equalsIgnoreCase("extension"))
											data.setExtension(elementValue);
										else
											if (localName.equalsIgnoreCase("image"))
												data.setImage(elementValue);
											else
												if (localName.equalsIgnoreCase("path"))
													data.setPath(elementValue);
												else
													if (localName.equalsIgnoreCase("fid"))
														data.setFID(elementValue);
													else
														if (localName.equalsIgnoreCase("time"))
															data.setTime(elementValue);
														else
															if (localName.equalsIgnoreCase("mtime"))
																data.setMtime(elementValue);
															else
																if (localName.equalsIgnoreCase("size"))
																	data.setSize(elementValue);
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
																							else
																								if (localName.equalsIgnoreCase("type"))
																									data.setType(elementValue);
																								else
																									if (localName.equalsIgnoreCase("height"))
																										data.setHeight(elementValue);
																									else
																										if (localName.equalsIgnoreCase("width"))
																											data.setWidth(elementValue);
																										else
																											if (localName.equalsIgnoreCase("video_support"))
																												data.setVideoSupport(elementValue);
																											else
																												if (localName.equalsIgnoreCase("length"))
																													data.setLength(elementValue);
																												else
																													if (localName.equalsIgnoreCase("description"))
																														data.setDescription(elementValue);
																													else
																														if (localName.equalsIgnoreCase("convert_status"))
																															data.setConvertStatus(elementValue);
																														else
																															if (localName.equalsIgnoreCase("convert_file_exist"))
																																data.setConvertFileExist(elementValue);
																															else
																																if (localName.equalsIgnoreCase("has_subfolder"))
																																	data.setHasSubfolder(elementValue);
        	
        	elementValue = "";
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
                    throws SAXException {
    	sb.append(ch, start, length);
    }
    
    // Pads every list that is shorter than the number of file items seen so far
    private static void fillEmptyString()
    {
    	// Each check adds at most one entry, so alignment holds only while every tag appears at
    	// most once per FileItem. A tag repeated inside one item leaves its collection ahead of
    	// the count.
    	int FileItemCount = data.getFileItemCount();
    	
    	if(data.getName().size() < FileItemCount)
    		data.setName("");

    	if(data.getExtension().size() < FileItemCount)
    		data.setExtension("");
    	
    	if(data.getImage().size() < FileItemCount)
    		data.setImage("");

    	if(data.getPath().size() < FileItemCount)
    		data.setPath("");

    	if(data.getFID().size() < FileItemCount)
    		data.setFID("");

    	if(data.getTime().size() < FileItemCount)
    		data.setTime("");

    	if(data.getMtime().size() < FileItemCount)
    		data.setMtime("");

    	if(data.getSize().size() < FileItemCount)
    		data.setSize("");

    	if(data.getAudioPlaytime().size() < FileItemCount)
    		data.setAudioPlaytime("");

    	if(data.getAlbum().size() < FileItemCount)
    		data.setAlbum("");
    	
    	if(data.getArtist().size() < FileItemCount)
    		data.setArtist("");

    	if(data.getTitle().size() < FileItemCount)
    		data.setTitle("");

    	if(data.getTrackNumber().size() < FileItemCount)
    		data.setTrackNumber("");

    	if(data.getGenre().size() < FileItemCount)
    		data.setGenre("");

    	if(data.getYear().size() < FileItemCount)
    		data.setYear("");

    	if(data.getType().size() < FileItemCount)
    		data.setType("");

    	if(data.getHeight().size() < FileItemCount)
    		data.setHeight("");

    	if(data.getWidth().size() < FileItemCount)
    		data.setWidth("");

    	if(data.getVideoSupport().size() < FileItemCount)
    		data.setVideoSupport("");

    	if(data.getLength().size() < FileItemCount)
    		data.setLength("");

    	if(data.getDescription().size() < FileItemCount)
    		data.setDescription("");

    	if(data.getConvertStatus().size() < FileItemCount)
    		data.setConvertStatus("");

    	if(data.getConvertFileExist().size() < FileItemCount)
    		data.setConvertFileExist("");

    	if(data.getHasSubfolder().size() < FileItemCount)
    		data.setHasSubfolder("");
    }
}
