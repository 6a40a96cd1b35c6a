package com.zendavel.qmobile.controller;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class CommonFunctions {
	
	/** The parameters for the parse the XML data */
    DocumentBuilderFactory factory;
    DocumentBuilder db;
    InputSource inStream;
    Document doc;
    String xmlString;
    


    /**
     * <p>
     * parse the given XML string
     * <p>
     * 			
     * @param String xmlInput the XML information to parse
     */
    public CommonFunctions(String xmlInput) {
        xmlString = xmlInput;
        try {
            factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            try {
                // Turns off external entities. A parser that rejects these features still parses,
                // with its default entity handling.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the parser does not support these features
            }
            db = factory.newDocumentBuilder();
            inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(xmlString));
            // Any parse failure is swallowed here, and doc then stays null.
            doc = db.parse(inStream);
        } catch (Exception e) {
        	e.getMessage();

        }
    }

    /**
     * <p>
     * get the values of the current XML file
     * <p>
     * 
     * @param String
     *            key the key of the selected XML's value
     * @return String the value of the selected Element of the current XML file
     */
    
    public final String getTagValue(String key) {
        // Reads only the first element with this tag and only its first child node. For <name> abc
        // </name> the result is "abc". It is "" when the tag is missing or empty.
        Element nameElement = (Element) doc.getElementsByTagName(key).item(0);
        String TempStr="";
        if (nameElement != null && nameElement.hasChildNodes()
                && nameElement.getFirstChild().getNodeValue().length() != 0) {
            TempStr = nameElement.getFirstChild().getNodeValue().trim();
        }
        
        if(TempStr== null)
        	TempStr = "";       
        
        return TempStr;
    }

    /**
     * <p>
     * get the attribute of the elements of the current XML file
     * <p>
     * 
     * @param String
     *            strTagName the key of the selected XML's value
     * @param String
     *            strAttributeName attribute name
     * @return String the value of the seleted element's value
     */
    public final String getAttribute(String strTagName, String strAttributeName) {
        String strAttributeValue="";
        
        // a missing tag has no attributes, like a missing attribute it gives ""
        if (doc.getElementsByTagName(strTagName).getLength() == 0)
        	return strAttributeValue;

        // get the selected attributes
        NamedNodeMap attr = doc.getElementsByTagName(strTagName).item(0).getAttributes();
        
        // search the selected attribute
        for(int i = 0; i < attr.getLength(); i++)
        {
        	if(attr.item(i).getNodeName().equals(strAttributeName))
    			strAttributeValue = attr.item(i).getNodeValue();
        }
    	return strAttributeValue;
    }

	public final Document getDoc() {
		return doc;
	}

}
