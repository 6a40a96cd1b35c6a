/*
 * Stores a list of server connection entries as XML in one app file, reading and rewriting it
 * through DOM parsing on every call. Each public method reads the whole file through
 * FileController and parses it. It then either builds Server values from each Server element's
 * child elements, or edits the DOM and writes it back serialized. The constructor makes sure the
 * file exists, and newServer creates the ServerList root on the first add. getServerList() records
 * in oldVersionServerXML whether any entry lacks autoLogin or useSSL; getServerList(true) then
 * migrates the entries by re-adding each with defaults and a new ID and deleting the old one.
 * Parse and I/O exceptions are caught where they occur and become a null or false result instead
 * of propagating.
 */
package com.zendavel.qmobile.controller;

import android.content.Context;
import android.util.Log;

import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.util.FileController;
import com.zendavel.qmobile.vo.Server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps no copy of the server list between calls; each method re-reads the file, so results
 * reflect the latest write.
 */
public class ServerController 
{
	/**
	 * Passed to every FileController read and write of the server file.
	 */
	private Context context;
	
	/**
	 * File name used for every read and write; holds one XML document whose root contains one
	 * Server element per entry.
	 */
	private final String SERVER_LIST_PATH = "server.xml";
	/**
	 * Set true by getServerList() when an entry lacks autoLogin or useSSL and never cleared there;
	 * only getServerList(true) clears it after migrating, so it stays true across calls until such
	 * a call runs.
	 */
	private boolean oldVersionServerXML = false;
	
	/**
	 * An empty file makes later reads return a zero-length string, which the readers treat as no
	 * servers and which newServer turns into a fresh document via createServer.
	 */
	public ServerController(Context context){
		this.context = context;
		
		if(!FileController.isFileExist(this.context, SERVER_LIST_PATH)){
			FileController.write(context, SERVER_LIST_PATH, "");
			Log.i("status","create new empty xml file");
		}
	}
	
	/**
	 * Scans Server elements in document order and returns the first whose trimmed ID text equals
	 * serverID. Returns null when the file is empty, no entry matches, or parsing fails. Fields
	 * absent from an entry stay "" and SongCacheNumber stays 0; because ID also defaults to "", an
	 * entry with no ID text matches a serverID of "".
	 */
	public Server getServer(String serverID)
	{
		Server server = null;
	
		try
		{
			String xmlString = FileController.read(context, SERVER_LIST_PATH);
			// An empty file skips parsing entirely, so the result stays null.
			if(xmlString.length()>0){
				DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = fac.newDocumentBuilder();
				
				// The file was read as a string, so it is wrapped in a character stream for the
				// DOM builder.
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xmlString));
				Document document = builder.parse(inStream);
				
				// getElementsByTagName searches the whole tree, so Server elements at any depth
				// are counted, not only direct children of the root.
				NodeList serverNodeList = document.getElementsByTagName("Server");
				if(serverNodeList.getLength() > 0){
	    			for (int i = 0; i < serverNodeList.getLength(); i++){
	    				// Reset for each entry so values from one Server element never carry over
	    				// into the next.
	    				String ID = "";
						String serverName = "";
						String serverHost = "";
						String username = "";
						String password= "";
						String autoLogin = "";
						String port = "";
						String useSSL = "";
						String local_ip = "";
						String mycloudnas = "";
						String ddns = "";
						String external_ip = "";
						String oldVersionInputPort = "";
						String songCacheNumberTemp = "";
						int songCacheNumber = 0;
	    				
						if(serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE )
	   		    		{
	   		    			// Child nodes include whitespace text between elements; their name is
	   		    			// "#text", which matches no branch, so they are skipped.
	   		    			NodeList nodeList=serverNodeList.item(i).getChildNodes();
	   		    			for(int j=0; j<nodeList.getLength();j++)
	   		    			{
	   		    				// Each field takes only the element's first child, trimmed; an
	   		    				// element that is empty or whose first child has no text value
	   		    				// leaves the default "".
	   		    				if(nodeList.item(j).getNodeName().equals("ID"))
								{
	   		    					if(nodeList.item(j).hasChildNodes())
	   		    					if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
	   		    						ID=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("ServerName"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											serverName=nodeList.item(j).getFirstChild().getNodeValue().trim();	    	
								}
								else if(nodeList.item(j).getNodeName().equals("ServerHost"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
										{
											serverHost=nodeList.item(j).getFirstChild().getNodeValue().trim();
											
											// for old version to compatible
											String[] stringArray = serverHost.split(":");
											// Old entries stored the port inside the host:
											// "myhost:8080" becomes host "myhost" and
											// oldVersionInputPort "8080". Text after a second
											// colon is dropped, so "a:1:2" keeps "a" and "1".
											if(stringArray.length>1){
												serverHost = stringArray[0];
												oldVersionInputPort = stringArray[1];
											}
										}
								}
								else if(nodeList.item(j).getNodeName().equals("username"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											username=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("password"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											password=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("autoLogin"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											autoLogin=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("port"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null &&nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											port=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("useSSL"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											useSSL=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("localip"))
								{
									if(nodeList.item(j).hasChildNodes())
		    		    				if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
		    		    					local_ip=nodeList.item(j).getFirstChild().getNodeValue().trim();			    			
								}
	   		    				else if(nodeList.item(j).getNodeName().equals("mycloudnas"))
	   		    				{
	   		    					if(nodeList.item(j).hasChildNodes())
			    		    			if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			    		    				mycloudnas=nodeList.item(j).getFirstChild().getNodeValue().trim();
	   		    				}
	   		    				else if(nodeList.item(j).getNodeName().equals("ddns"))
	   		    				{
	   		    					if(nodeList.item(j).hasChildNodes())
			    		    			if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			    		    				ddns=nodeList.item(j).getFirstChild().getNodeValue().trim();
	   		    				}
	   		    				else if(nodeList.item(j).getNodeName().equals("externalip"))
	   		    				{
	   		    					if(nodeList.item(j).hasChildNodes())
			    		    			if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			    		    			{
			    		    				external_ip=nodeList.item(j).getFirstChild().getNodeValue().trim();
			    		    			}
	   		    				}
	   		    				else if(nodeList.item(j).getNodeName().equals("SongCacheNumber"))
	   		    				{
	   		    					if(nodeList.item(j).hasChildNodes())
	   		    					{
	   		    						// A non-numeric value such as "abc" makes parseInt throw
	   		    						// NumberFormatException, which the final catch handles, so
	   		    						// the whole lookup returns null, not just this field.
	   		    						if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
	   		    							songCacheNumberTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
	   		    						
	   		    						if(songCacheNumberTemp != null && ! songCacheNumberTemp.equals(""))
	   		    							songCacheNumber = Integer.parseInt(songCacheNumberTemp);
	   		    						
	   		    						
	   		    					}
	   		    				}
	   		    			}
	
	   		    			// Compared only after all children are read, so the ID element may sit
	   		    			// anywhere inside the entry. An explicit port wins; only when it is
	   		    			// empty does the port from the host string apply, so host
	   		    			// "myhost:8080" with no port element yields port "8080".
	   		    			if(ID.equals(serverID)){
	   		    				// for old version server to use
	   		    				if(port.equals("") && !oldVersionInputPort.equals(""))
	   		    					port = oldVersionInputPort;
	
	   		    				
	   		    				server = new Server(ID, serverName, serverHost,username,password,autoLogin, port, useSSL, local_ip,mycloudnas,ddns, external_ip,songCacheNumber);
	   		    				// Returning here means later entries with the same ID are never
	   		    				// examined.
	   		    				return server;
	   		    			}
	   		    		}
	    			}
				}
			}
		}
		catch(FileNotFoundException e)
		{
			// FileNotFoundException must stay ahead of IOException because it is a subclass. Every
			// failure path leaves server null, so callers cannot tell a missing entry from an
			// unreadable file.
			e.printStackTrace();
			server = null;
		}
        catch (SAXException e)
        {
			e.printStackTrace();
			server = null;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			server = null;
		}
        catch (ParserConfigurationException e) 
        {
			e.printStackTrace();
			server = null;
		}
	    catch(Exception e)
		{
	    	// Also catches runtime failures such as NumberFormatException from SongCacheNumber,
	    	// logging only the message.
	    	Log.i("exception",e.toString());
	    	server = null;
		}
		
		return server;
	}
	
	
	
	/**
	 * With the flag false this is the plain read. With it true, and an old-format entry seen by a
	 * read, every entry (not only the old ones) is rewritten by transferToNewServerList and the
	 * list is read again, so the returned IDs differ from those in the first read.
	 */
	public ArrayList<Server> getServerList(boolean checkUsingNewServerList){
		ArrayList<Server> serverList = getServerList();
		
		if(checkUsingNewServerList){
    		// check new or old version xml
    		if(oldVersionServerXML){
    			transferToNewServerList(serverList);
    			// A second read is needed because the transfer gave every entry a new ID and
    			// applied defaults; the Server objects in the first list were also changed in
    			// place by setters.
    			serverList = getServerList();	// get new server list again
    			oldVersionServerXML = false;
    		}
    	}
		
		return serverList;
	}
	
	
	/**
	 * Builds one Server per Server element in document order. Returns null, not an empty list,
	 * when the file is empty, holds no Server element, or fails to parse, so callers must check
	 * for null.
	 */
	public ArrayList<Server> getServerList()
	{
		ArrayList<Server> serverList = null;
	
		try
		{
			String xmlString = FileController.read(context,SERVER_LIST_PATH);
			// the list holds passwords, so only its size is logged
			Log.i("Server list", "length " + xmlString.length());
			if(xmlString.length()>0){
				DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = fac.newDocumentBuilder();
				
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xmlString));
				Document document = builder.parse(inStream);
				
				NodeList serverNodeList = document.getElementsByTagName("Server");
				if(serverNodeList.getLength() > 0){
	    			// The list is created only once at least one Server element exists, which is
	    			// why the no-entries result is null.
	    			serverList = new ArrayList<Server>();
	    			for (int i = 0; i < serverNodeList.getLength(); i++){
	    				String ID = "";
						String serverName = "";
						String serverHost = "";
						String username = "";
						String password= "";
						String autoLogin = "";
						String port = "";
						String useSSL = "";
						String local_ip = "";
						String mycloudnas = "";
						String ddns = "";
						String external_ip = "";
						String oldVersionInputPort = "";
						String songCacheNumberTemp = "";
						int songCacheNumber = 0;
	    				
						if(serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE )
	   		    		{
	   		    			NodeList nodeList=serverNodeList.item(i).getChildNodes();
	   		    			// Field extraction mirrors getServer; unrecognised child elements are
	   		    			// ignored.
	   		    			for(int j=0; j<nodeList.getLength();j++)
	   		    			{
	   		    				if(nodeList.item(j).getNodeName().equals("ID"))
								{
	   		    					if(nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
	   		    						ID=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("ServerName"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											serverName=nodeList.item(j).getFirstChild().getNodeValue().trim();	    	
								}
								else if(nodeList.item(j).getNodeName().equals("ServerHost"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
										{
											serverHost=nodeList.item(j).getFirstChild().getNodeValue().trim();
											
											// for old version to compatible
											String[] stringArray = serverHost.split(":");
											if(stringArray.length>1){
												serverHost = stringArray[0];
												oldVersionInputPort = stringArray[1];
											}
										}
								}
								else if(nodeList.item(j).getNodeName().equals("username"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											username=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("password"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											password=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("autoLogin"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											autoLogin=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("port"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null &&nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											port=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("useSSL"))
								{
									if(nodeList.item(j).hasChildNodes())
										if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
											useSSL=nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
								else if(nodeList.item(j).getNodeName().equals("localip"))
								{
									if(nodeList.item(j).hasChildNodes())
		    		    				if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
		    		    					local_ip=nodeList.item(j).getFirstChild().getNodeValue().trim();			    			
								}
	   		    				else if(nodeList.item(j).getNodeName().equals("mycloudnas"))
	   		    				{
	   		    					if(nodeList.item(j).hasChildNodes())
			    		    			if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			    		    				mycloudnas=nodeList.item(j).getFirstChild().getNodeValue().trim();
	   		    				}
	   		    				else if(nodeList.item(j).getNodeName().equals("ddns"))
	   		    				{
	   		    					if(nodeList.item(j).hasChildNodes())
			    		    			if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			    		    				ddns=nodeList.item(j).getFirstChild().getNodeValue().trim();
	   		    				}
	   		    				else if(nodeList.item(j).getNodeName().equals("externalip"))
	   		    				{
	   		    					if(nodeList.item(j).hasChildNodes())
			    		    			if(nodeList.item(j).getFirstChild() != null &&nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			    		    			{
			    		    				external_ip=nodeList.item(j).getFirstChild().getNodeValue().trim();
			    		    			}
	   		    				}
	   		    				else if(nodeList.item(j).getNodeName().equals("SongCacheNumber"))
	   		    				{
	   		    					if(nodeList.item(j).hasChildNodes())
	   		    					{
	   		    						if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
	   		    							songCacheNumberTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
	   		    						
	   		    						
	   		    						// A non-numeric SongCacheNumber throws
	   		    						// NumberFormatException, which is caught below and
	   		    						// discards the whole list, so one bad entry makes the
	   		    						// method return null.
	   		    						if(songCacheNumberTemp != null && ! songCacheNumberTemp.equals(""))
	   		    							songCacheNumber = Integer.parseInt(songCacheNumberTemp);
	   		    						
	   		    						
	   		    					}
	   		    				}
	   		    			}

	   		    			// missing autoLogin or useSSL marks an old version xml
	   		    			if(autoLogin.equals("") || useSSL.equals("")){
	   		    				// Unlike getServer, the port taken from the host string is applied
	   		    				// only to old-format entries; an entry with both autoLogin and
	   		    				// useSSL keeps an empty port even if its host contains ":8080".
	   		    				oldVersionServerXML = true;
	   		    				if(port.equals("")  && !oldVersionInputPort.equals(""))
	   		    					port = oldVersionInputPort;
	   		    			}
	
	   		    				
	   		    			// An entry is added even when it has no ID text, in which case its ID
	   		    			// is "".
	   		    			serverList.add(new Server(ID, serverName, serverHost,username,password,autoLogin, port, useSSL, local_ip,mycloudnas,ddns, external_ip,songCacheNumber));
	   		    		}
	    			}
				}
			}
		}
        catch (SAXException e)
        {
			e.printStackTrace();
			// Every failure path returns null, the same value as an empty file.
			serverList = null;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			serverList = null;
		}
        catch (ParserConfigurationException e) 
        {
			e.printStackTrace();
			serverList = null;
		}
	    catch(Exception e)
		{
	    	Log.i("exception",e.toString());
	    	serverList = null;
		}
		
		return serverList;
	}
	
	// update server
	public boolean updateServer(String serverID, Server server)
	{
	
		// Finds the Server element whose ID matches serverID and replaces the text of each
		// recognised field with the value from server. The ID element and any field missing from
		// the stored entry are left as they are; no element is added. The document is serialized
		// and written back even when no ID matched, and the write result is returned. An empty
		// file, or one with no Server element, returns true without writing.
		try
		{
			String serverXMLInfo = FileController.read(context,SERVER_LIST_PATH);
			if(serverXMLInfo.length()>0){
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(serverXMLInfo));
				Document document = documentBuilder.parse(inStream);
				
				NodeList serverNodeList=document.getElementsByTagName("Server");
				if(serverNodeList.getLength() > 0){
	    			for (int i = 0; i < serverNodeList.getLength(); i++){
	    				
	    				NodeList nodeList=serverNodeList.item(i).getChildNodes();
	    				for(int j=0; j<nodeList.getLength();j++)
	 		    		{
							// ID is reset for every child, so the match below only fires while j
							// points at the ID element itself.
							String ID = "";
	 		    			if(nodeList.item(j).getNodeName().equals("ID") )
							{
								if(nodeList.item(j).hasChildNodes()){
									if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
										ID=nodeList.item(j).getFirstChild().getNodeValue().trim();	    			
								}
							}
								
							// #1 check
							if(ID.equals(serverID)){
			 		    		// Reusing j restarts at the first child, so fields stored before
			 		    		// the ID element are updated too. When this loop ends, j equals
			 		    		// the child count, which also ends the outer child loop for this
			 		    		// entry.
			 		    		for(j=0; j<nodeList.getLength();j++)
								{
			 		    			// #2 check
			 		    			if(ID.equals(serverID)){
			 		    				if(nodeList.item(j).getNodeName().equals("ServerName"))
										{
											// ServerName through useSSL are rewritten even when
											// the element was empty, so a value saved empty (such
											// as <port/>) can be given one later.
											if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
												nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());

											Node node = document.createTextNode(server.getName());
											nodeList.item(j).appendChild(node);
										}
										else if(nodeList.item(j).getNodeName().equals("ServerHost"))
										{
											if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
												nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());

											// An empty getOriginalHost() falls back to getHost();
											// otherwise the original host string is stored.
											Node node = document.createTextNode(server.getOriginalHost().equals("")?server.getHost():server.getOriginalHost());
											nodeList.item(j).appendChild(node);
										}
										else if(nodeList.item(j).getNodeName().equals("username"))
										{
											if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
												nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());

											Node node = document.createTextNode(server.getUsername());
											nodeList.item(j).appendChild(node);
										}
										else if(nodeList.item(j).getNodeName().equals("password"))
										{
											if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
												nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());

											Node node = document.createTextNode(server.getPassword());
											nodeList.item(j).appendChild(node);
										}
										else if(nodeList.item(j).getNodeName().equals("autoLogin"))
										{
											if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
												nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());

											Node node = document.createTextNode(server.getAutoLogin());
											nodeList.item(j).appendChild(node);
										}
										else if(nodeList.item(j).getNodeName().equals("port"))
										{
											if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
												nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());

											Node node = document.createTextNode(server.getPort());
											nodeList.item(j).appendChild(node);
										}
										else if(nodeList.item(j).getNodeName().equals("useSSL"))
										{
											if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
												nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());

											Node node = document.createTextNode(server.getSSL());
											nodeList.item(j).appendChild(node);
										}
										else if(nodeList.item(j).getNodeName().equals("localip"))
										{
											if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
												nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());
	    		    			    			
									    	Node node = document.createTextNode(server.getLocalIP());
											nodeList.item(j).appendChild(node);			    			
										}
			 		    				else if(nodeList.item(j).getNodeName().equals("mycloudnas"))
			 		    				{
			 		    					if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			 		    						nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());
			 		    								
			 		    					Node node = document.createTextNode(server.getMycloudnas());
											nodeList.item(j).appendChild(node);
			 		    				}
			 		    				else if(nodeList.item(j).getNodeName().equals("ddns"))
			 		    				{
			 		    					if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			 		    						nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());
			 		    								
			 		    					Node node = document.createTextNode(server.getDDNS());
											nodeList.item(j).appendChild(node);
			 		    				}
			 		    				else if(nodeList.item(j).getNodeName().equals("externalip"))
			 		    				{
			 		    					if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
			 		    						nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());
			 		    								
			 		    					Node node = document.createTextNode(server.getExternalIP());
											nodeList.item(j).appendChild(node);
			 		    				}
			 		    				else if(nodeList.item(j).getNodeName().equals("SongCacheNumber"))
			 		    				{
			 		    					// Unlike the fields above, SongCacheNumber is written
			 		    					// only when the element already has a child, so an
			 		    					// empty SongCacheNumber element is not filled in.
			 		    					if(nodeList.item(j).hasChildNodes())
			 		    					{
			 		    						if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0)
			 		    							nodeList.item(j).removeChild(nodeList.item(j).getFirstChild());
			 		    						
			 		    						
			 		    						// Stored as decimal text, so 20 becomes "20", which
			 		    						// the readers parse back with parseInt.
			 		    						Node node = document.createTextNode(Integer.toString(server.getSongCacheNumber()));
												nodeList.item(j).appendChild(node);
			 		    						
			 		    					}
			 		    				}
			 		    			}
			 		    				
					 		    }
							}
	 		    		}
	    			} 
	    			
	    			// Reached after all entries are scanned, whether or not one matched, so a call
	    			// with an unknown ID still rewrites the file from the parsed document.
	    			String xmlString=FileController.xmltoStr(document);
		    		return FileController.write(context,SERVER_LIST_PATH,xmlString);
				}
			}
		}
		catch (SAXException e) 
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
			return false;
		}
	    catch (NullPointerException e) 
	    {
	    	// A NullPointerException is printed and then falls through to return true, unlike the
	    	// other failures, which return false.
	    	e.printStackTrace();
	    }
	    catch(Exception e)
		{
	    	Log.i("exception",e.toString());
	    	return false;
		}
		
		// Reached for an empty file, a file with no Server element, or after a
		// NullPointerException.
		return true;
	}
	
	// Delete server by server ID
	public boolean deleteServer(String serverID)
	{
		// Removes the first Server element whose ID matches and writes the file, returning the
		// write result. When nothing matches, or the file is empty, the file is left untouched and
		// true is returned, so true does not prove a deletion happened.
		try
		{
			String serverXMLInfo = FileController.read(context,SERVER_LIST_PATH);
			if(serverXMLInfo.length()>0){
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(serverXMLInfo));
				Document document = documentBuilder.parse(inStream);
				
				NodeList serverNodeList=document.getElementsByTagName("Server");
				if(serverNodeList.getLength() > 0){
	    			for (int i = 0; i < serverNodeList.getLength(); i++){
	    				String ID = "";
	    				if(serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE )
	    				{
	    					NodeList nodeList=serverNodeList.item(i).getChildNodes();
	    	    			for(int j=0; j<nodeList.getLength();j++)
	    	    			{

	    	    				if(nodeList.item(j).getNodeName().equals("ID"))
	    						{
	    							if(nodeList.item(j).hasChildNodes()){
	    								if(nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0 )
		    	    						ID=nodeList.item(j).getFirstChild().getNodeValue().trim();	    			
	    							}
	    						}
	    					}
	    	    			// Tested after the entry's children are scanned; an entry without ID
	    	    			// text has ID "" and matches a serverID of "".
	    	    			if(ID.equals(serverID))
		    	    		{
	    						// Removing the element shrinks the live NodeList, but the method
	    						// returns right after, so the shifted indices are never used.
	    						serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
	    						
	    						String xmlString=FileController.xmltoStr(document);
	    						return FileController.write(context,SERVER_LIST_PATH,xmlString);
	    		    		}
	    				}
	    			}
				}
			}
		}
		catch (SAXException e) 
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
			return false;
		}
	    catch(Exception e)
		{
	    	Log.i("exception",e.toString());
	    	return false;
		}
		
		return true;
	}
	
	/**
	 * Passes only the entry's field values: its ID and song cache number are dropped, so the
	 * stored entry gets a fresh random ID and the default cache number, and getHost() is stored
	 * rather than getOriginalHost().
	 */
	public boolean newServer(Server server){
		return newServer(server.getName(), server.getHost(), server.getUsername(), server.getPassword(),server.getAutoLogin(), server.getPort(), server.getSSL(), server.getLocalIP(),server.getMycloudnas(),server.getDDNS(), server.getExternalIP());
	}
	
	/**
	 * Appends a new Server element, with a random UUID as its ID, as the last child of the
	 * document element; when the file is empty, createServer builds the whole document instead.
	 * Returns the write result, or false when parsing or writing throws. The new ID is not
	 * returned, so callers must read the list again to learn it.
	 */
	public boolean newServer(String name, String host, String username, String password,String autoLogin, String port, String useSSL, String local_ip,String mycloudnas, String ddns, String external_ip)
	{
		boolean returnValue = false;
		
		try
		{
			String serverXMLInfo = FileController.read(context,SERVER_LIST_PATH);
			if(serverXMLInfo.length()>0){
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(serverXMLInfo));
				
				Document document = documentBuilder.parse(inStream);
				
				// The existing root is used whatever its name, so new entries always go under it.
				Element serverListNode = document.getDocumentElement();
				
				// No check against IDs already in the file is made; uniqueness rests on the
				// randomness of the UUID.
				UUID guid = UUID.randomUUID();
				
				Element serverNode = document.createElement("Server");
				Element ID = document.createElement("ID");
				Element serverName = document.createElement("ServerName");
				Element serverHost = document.createElement("ServerHost");
				Element serverUsername = document.createElement("username");
				Element serverPassword = document.createElement("password");
				Element serverAutoLogin = document.createElement("autoLogin");
				Element serverPort = document.createElement("port");
				Element serverUseSSL = document.createElement("useSSL");
				Element serverLocalIP = document.createElement("localip");
				Element serverMycloudnas = document.createElement("mycloudnas");
				Element serverDDNS = document.createElement("ddns");
				Element serverExternailIP = document.createElement("externalip");
				Element songCacheNumber = document.createElement("SongCacheNumber");
					
				ID.appendChild(document.createTextNode(guid.toString()));
				serverName.appendChild(document.createTextNode(name));
				serverHost.appendChild(document.createTextNode(host));
				serverUsername.appendChild(document.createTextNode(username));
				serverPassword.appendChild(document.createTextNode(password));
				serverAutoLogin.appendChild(document.createTextNode(autoLogin));
				serverPort.appendChild(document.createTextNode(port));
				serverUseSSL.appendChild(document.createTextNode(useSSL));
				serverLocalIP.appendChild(document.createTextNode(local_ip));
				serverMycloudnas.appendChild(document.createTextNode(mycloudnas));
				serverDDNS.appendChild(document.createTextNode(ddns));
				serverExternailIP.appendChild(document.createTextNode(external_ip));
				// Every new entry starts with SystemConfig.DEFAULT_SONG_CACHE_NUMBER, whatever the
				// caller had.
				songCacheNumber.appendChild(document.createTextNode(SystemConfig.DEFAULT_SONG_CACHE_NUMBER));
				
				
				// The readers match children by name, so this order sets the file layout only.
				serverNode.appendChild(ID);
				serverNode.appendChild(serverName);
				serverNode.appendChild(serverHost);
				serverNode.appendChild(serverUsername);
				serverNode.appendChild(serverPassword);
				serverNode.appendChild(serverAutoLogin);		
				serverNode.appendChild(serverPort);
				serverNode.appendChild(serverUseSSL);
				serverNode.appendChild(serverLocalIP);
				serverNode.appendChild(serverMycloudnas);
				serverNode.appendChild(serverDDNS);
				serverNode.appendChild(serverExternailIP);
				serverNode.appendChild(songCacheNumber);
				
				serverListNode.appendChild(serverNode);

				
				String xmlString=FileController.xmltoStr(document);
	    		returnValue = FileController.write(context,SERVER_LIST_PATH,xmlString);
			}else{
				// An empty file, as left by the constructor, has no root to append to, so a fresh
				// document is built.
				returnValue = createServer(name, host, username, password, autoLogin, port, useSSL, local_ip,mycloudnas,ddns, external_ip);
			}
		}
		catch(ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
	    catch (SAXException e) 
	    {
			e.printStackTrace();
		}
	    catch (IOException e) 
		{
			e.printStackTrace();
		}
	    catch(Exception e)
		{
	    	Log.i("exception",e.toString());
		}
		
		return returnValue;
	}
	
	/**
	 * Builds a new document with a ServerList root holding a single entry laid out as in
	 * newServer, and overwrites the file with it. Anything previously in the file is replaced,
	 * which is why it is called only when the file read was empty. Returns false if building or
	 * writing throws.
	 */
	private boolean createServer(String name, String host, String username, String password,String autoLogin, String port, String useSSL, String local_ip,String mycloudnas, String ddns, String external_ip)
	{
		boolean returnValue = false;
		
		UUID guid = UUID.randomUUID();
		try {
		    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		    Document document = documentBuilder.newDocument();
		    
		    Element ServerListElement = document.createElement("ServerList");
			document.appendChild(ServerListElement);

		    Element server = document.createElement("Server");
			Element ID = document.createElement("ID");
			Element serverName = document.createElement("ServerName");
			Element serverHost = document.createElement("ServerHost");
			Element serverUsername = document.createElement("username");
			Element serverPassword = document.createElement("password");
			Element serverAutoLogin = document.createElement("autoLogin");
			Element serverPort = document.createElement("port");
			Element serverUseSSL = document.createElement("useSSL");
			Element serverLocalIP = document.createElement("localip");
			Element serverMycloudnas = document.createElement("mycloudnas");
			Element serverDDNS = document.createElement("ddns");
			Element serverExternalIP = document.createElement("externalip");
			Element songCacheNumber = document.createElement("SongCacheNumber");
			
			ID.appendChild(document.createTextNode(guid.toString()));
			serverName.appendChild(document.createTextNode(name));
			serverHost.appendChild(document.createTextNode(host));
			serverUsername.appendChild(document.createTextNode(username));
			serverPassword.appendChild(document.createTextNode(password));
			serverAutoLogin.appendChild(document.createTextNode(autoLogin));
			serverPort.appendChild(document.createTextNode(port));
			serverUseSSL.appendChild(document.createTextNode(useSSL));
			serverLocalIP.appendChild(document.createTextNode(local_ip));
			serverMycloudnas.appendChild(document.createTextNode(mycloudnas));
			serverDDNS.appendChild(document.createTextNode(ddns));
			serverExternalIP.appendChild(document.createTextNode(external_ip));
			songCacheNumber.appendChild(document.createTextNode(SystemConfig.DEFAULT_SONG_CACHE_NUMBER));
			
			server.appendChild(ID);
			server.appendChild(serverName);
			server.appendChild(serverHost);
			server.appendChild(serverUsername);
			server.appendChild(serverPassword);
			server.appendChild(serverAutoLogin);		
			server.appendChild(serverPort);
			server.appendChild(serverUseSSL);
			server.appendChild(serverLocalIP);
			server.appendChild(serverMycloudnas);
			server.appendChild(serverDDNS);
			server.appendChild(serverExternalIP);
			server.appendChild(songCacheNumber);
			
			ServerListElement.appendChild(server);

			
			String xmlString=FileController.xmltoStr(document);
    		returnValue = FileController.write(context,SERVER_LIST_PATH,xmlString);
			
		} catch (ParserConfigurationException e) {}
	    catch(Exception e)
		{
	    	Log.i("exception",e.toString());
		}
		
		return returnValue;
	}
	
	/**
	 * Gives old entries defaults and rewrites every entry: autoLogin "1", useSSL "0" and port
	 * "80", each only when empty. Each entry is appended with a new ID and the old one is then
	 * deleted by its old ID, so the file is read and written twice per entry. Each moved entry
	 * lands at the end, so the final order matches the list: A,B becomes B,A' and then A',B'. A
	 * null list does nothing.
	 */
	private void transferToNewServerList(ArrayList<Server> serverList){
		if(serverList != null){
			for(int i=0; i<serverList.size(); i++){
				Server server = serverList.get(i);
				// Only a missing value takes the default, so entries that had them keep theirs.
				if(server.getAutoLogin().equals(""))
					server.setAutoLogin("1");	// for old version to transfer xml
				if(server.getSSL().equals(""))
					server.setSSL("0");	// for old version to transfer xml
				
				// A port held in an old host string such as "myhost:8080" was already moved into
				// port by getServerList, so 80 applies only when neither existed.
				if(server.getPort().equals("")){
					server.setPort("80");
				}
				
				// Adding before deleting means a failed add leaves the old entry in place, while a
				// failed delete leaves both copies; both results are ignored.
				newServer(server);
				deleteServer(server.getID());
			}
		}
	}
	
	
}
