/*
 * Retrieves and filters media listings from a remote media server's HTTP API, and looks up the
 * server's addresses. The static methods form three groups. In-memory filters pick photo, audio,
 * video or folder items out of a FileItem list, either passed in or taken from
 * CommonResource.getFileList(). Network listers call get_list_api.php with the User's session id,
 * parse the XML reply with DOM and build FileItem objects. getDomainList and getRequest query
 * tool_api.php for addresses. Unpaged listers return a list, while paged ones append into a
 * caller-owned list and return the server's total count, with -1 meaning failure.
 */
package com.zendavel.qmobile.controller;

import android.util.Log;

import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediacenter.util.HttpRequestUtil;
import com.zendavel.qmobile.mediacenter.util.XMLParsingUtil;
import com.zendavel.qmobile.util.FileController;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ListController {


	/**
	 * Log tag used by the Log calls in getDomainList and getRequest.
	 */
	private static final String TAG = "ListController";
	/**
	 * getRequest(String, User) compares user.getSSL() against this exact prefix to decide whether
	 * to open an HttpsURLConnection.
	 */
	private static final String SSLON = "https://";

	/**
	 * Keeps, in their original order, the items of fileList whose type equals
	 * CommonResource.PHOTO_TYPE; the input list is left unchanged and an empty input gives an
	 * empty list. The audio, folder and video overloads below follow the same pattern with a
	 * different type constant.
	 */
	public static ArrayList<FileItem> getPhotoList(ArrayList<FileItem> fileList) {
		ArrayList<FileItem> photoList = new ArrayList<FileItem>();
		for (FileItem file : fileList) {
			if (file.getType().equals(CommonResource.PHOTO_TYPE) ) {
				photoList.add(file);
			}
		}
		return photoList;
	} 

	/**
	 * Same filter as the list-taking overload, but it reads the shared list from
	 * CommonResource.getFileList(), so the result depends on that list's contents at call time.
	 */
	public static ArrayList<FileItem> getPhotoList() {
		ArrayList<FileItem> photoList = new ArrayList<FileItem>();
		ArrayList<FileItem> fileList = CommonResource.getFileList();
		for (FileItem item : fileList) {
			if (item.getType().equals(CommonResource.PHOTO_TYPE)) {
				photoList.add(item);
			}
		}
		return photoList;
	}

	/**
	 * Audio counterpart of getPhotoList(ArrayList), matching CommonResource.AUDIO_TYPE.
	 */
	public static ArrayList<FileItem> getAudioList(ArrayList<FileItem> fileList) {
		ArrayList<FileItem> audioList = new ArrayList<FileItem>();
		for (FileItem file : fileList) {
			if (file.getType().equals(CommonResource.AUDIO_TYPE) ) {
				audioList.add(file);
			}
		}
		return audioList;
	}
	/**
	 * Works on a list already in memory, unlike getFolderList(User, String), which asks the
	 * server.
	 */
	public static ArrayList<FileItem> getFolderList(ArrayList<FileItem> fileList) {
		ArrayList<FileItem> folderList = new ArrayList<FileItem>();
		for (FileItem file : fileList) {
			if (file.getType().equals(CommonResource.FOLDER_TYPE) ) {
				folderList.add(file);
			}
		}
		return folderList;
	}

	/**
	 * Audio filter over the shared CommonResource list.
	 */
	public static ArrayList<FileItem> getAudioList() {
		ArrayList<FileItem> audioList = new ArrayList<FileItem>();
		ArrayList<FileItem> fileList = CommonResource.getFileList();
		for (FileItem item : fileList) {
			if (item.getType().equals(CommonResource.AUDIO_TYPE)) {
				audioList.add(item);
			}
		}
		return audioList;
	}

	/**
	 * Video filter over a caller-supplied list.
	 */
	public static ArrayList<FileItem> getVideoList(ArrayList<FileItem> fileList) {
		ArrayList<FileItem> videoList = new ArrayList<FileItem>();
		for (FileItem file : fileList) {
			if (file.getType().equals(CommonResource.VIDEO_TYPE) ) {
				videoList.add(file);
			}
		}
		return videoList;
	}
	/**
	 * Video filter over the shared CommonResource list.
	 */
	public static ArrayList<FileItem> getVideoList() {
		ArrayList<FileItem> videoList = new ArrayList<FileItem>();
		ArrayList<FileItem> fileList = CommonResource.getFileList();
		for (FileItem item : fileList) {
			if (item.getType().equals(CommonResource.VIDEO_TYPE)) {
				videoList.add(item);
			}
		}
		return videoList;
	}

	/**
	 * Stops at the first photo in the shared list; returns null when there is none, so callers
	 * must check before use.
	 */
	public static FileItem getFirstPhoto() {
		FileItem photo = null;
		ArrayList<FileItem> fileList = CommonResource.getFileList();
		for (FileItem item : fileList) {
			if (item.getType().equals(CommonResource.PHOTO_TYPE)) {
				photo = item;
				break;
			}
		}
		return photo;
	}

	/**
	 * Fetches one folder's video listing in a single unpaged call and turns every FileItem element
	 * into a FileItem object. It returns an empty list when the reply is null or empty, null when
	 * parsing or a field conversion throws, and otherwise the items in document order. Unlike the
	 * paged variant, path is stored exactly as the server sent it and items are not filtered by
	 * type.
	 */
	public static ArrayList<FileItem> getVideoList(User user, String folderPath) { 
		ArrayList<FileItem> fileList = new ArrayList<FileItem>();
		// The base URL is the plain concatenation of the user's scheme prefix, host and port
		// strings; no separator is inserted between them here.
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";

		String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=video&mode=folder&foldername=" + folderPath
				+ "&from=gphone");

		// An empty reply counts as "no items" rather than an error, so the caller gets an empty
		// list, not null.
		if ((response == null) || response.equals("")) {
			return fileList;
		}

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			// The reply is fed to the parser as a character stream, so the parser reads the
			// already-decoded string rather than bytes.
			inStream.setCharacterStream(new StringReader(response));
			Document document = db.parse(inStream);
			// getElementsByTagName searches the whole document, so FileItem elements at any depth
			// are collected.
			NodeList itemNodeList = document.getElementsByTagName("FileItem");
			if (itemNodeList.getLength() > 0) {

				for (int i = 0; i < itemNodeList.getLength(); i++) {
					if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						NodeList nodeList = itemNodeList.item(i).getChildNodes();
						String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
						String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
						String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
						String path = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
						String convertStatus = XMLParsingUtil.getNodeValuebyName(nodeList, "convert_status");
						// These flags must be integers. "1" becomes true and any other number
						// becomes false. A non-numeric value makes parseInt throw, which discards
						// the whole result as null in the catches below.
						boolean convertFileExist = (Integer.parseInt(XMLParsingUtil.getNodeValuebyName(nodeList, "convert_file_exist")) == 1) ? true : false;
						boolean videoSupport = (Integer.parseInt(XMLParsingUtil.getNodeValuebyName(nodeList, "video_support")) == 1) ? true : false;
						String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time");
						String size = XMLParsingUtil.getNodeValuebyName(nodeList, "size");
						String length = XMLParsingUtil.getNodeValuebyName(nodeList, "length");
						String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
						fileList.add(new FileItem(name, extention, image, path, convertStatus, convertFileExist, videoSupport, time, size, length, type));
					}

				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// On any failure the partly built list is dropped and null is returned, which callers
			// can tell apart from the empty list returned for an empty reply.
			fileList = null;

		} catch (SAXException e) {
			e.printStackTrace();
			fileList = null;

		} catch (IOException e) {
			e.printStackTrace();
			fileList = null;

		} catch (Exception e) {
			// This catch also covers NumberFormatException from the flag parsing and runtime
			// errors from unexpected nodes; unlike the typed catches, it prints nothing.
			fileList = null;
		}
		return fileList;
	}

	/**
	 * Paged video listing: appends the matching items of one page to the caller's fileList and
	 * returns the total count reported by the server. limit and page go straight into the query.
	 * It returns -1 for an empty reply, a missing totalFile value or any failure, and items
	 * appended before a failure stay in fileList.
	 */
	public static int getVideoList(User user, String folderPath, int limit, int page, ArrayList<FileItem> fileList) {
		// Starts at -1 so that it stays the failure value unless a totalFile number is found.
		int totalFileCount = -1;
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";

		String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=video&mode=folder&foldername=" + folderPath + "&limit=" + limit
				+ "&page=" + page + "&from=gphone");

		if ((response == null) || response.equals("")) {
			return totalFileCount;
		}

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(response));
			Document document = db.parse(inStream);
			NodeList totalFileNode = document.getElementsByTagName("totalFile");
			// The count is the text of a totalFile element. When that text is absent or empty, the
			// result stays -1 even though items may still be appended.
			String totalFile = XMLParsingUtil.getNodeValuebyName(totalFileNode, "totalFile");			
			if (totalFile != null && totalFile.length() > 0) {
				totalFileCount = Integer.parseInt(totalFile);
			}
			NodeList itemNodeList = document.getElementsByTagName("FileItem");
			if (itemNodeList.getLength() > 0) {

				for (int i = 0; i < itemNodeList.getLength(); i++) {
					if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						NodeList nodeList = itemNodeList.item(i).getChildNodes();
						String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
						// Only items whose type is the video constant are kept, so a page can
						// yield fewer items than limit while the total still reflects the server's
						// own count.
						if (type != null && type.equals(CommonResource.VIDEO_TYPE)) {
							String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
							String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
							String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
							String originalPath = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
							// The item's path becomes a get_file_api.php download URL carrying the
							// session id, and the server-side path is kept separately as
							// originalPath.
							String path = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_file_api.php?sid=" + user.getSid() + "&f=" + originalPath + "&from=gphone";
							String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time");
							// has_subfolder is true only for the exact string "1".
							boolean hasSubFolder = (XMLParsingUtil.getNodeValuebyName(nodeList, "has_subfolder").equals("1")) ? true : false;
							type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
							String album = XMLParsingUtil.getNodeValuebyName(nodeList, "album");
							String artist = XMLParsingUtil.getNodeValuebyName(nodeList, "artist");
							String title = XMLParsingUtil.getNodeValuebyName(nodeList, "title");
							String trackNumber = XMLParsingUtil.getNodeValuebyName(nodeList, "track_number");
							fileList.add(new FileItem(name, extention, image, path, originalPath, time, hasSubFolder, type, album, artist, title, trackNumber));
						}

					}

				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Failure overrides any count already parsed, but fileList keeps the items already
			// appended to it.
			totalFileCount=-1;

		} catch (SAXException e) {
			e.printStackTrace();
			totalFileCount=-1;

		} catch (IOException e) {
			e.printStackTrace();
			totalFileCount = -1;

		} catch (Exception e) {
			totalFileCount=-1;
		}
		return totalFileCount;
	}

	/**
	 * Unpaged image listing with the same null and empty-list rules as the unpaged video lister;
	 * path is stored unchanged and items are not filtered by type.
	 */
	public static ArrayList<FileItem> getPhotoList(User user, String folderPath) {
		ArrayList<FileItem> fileList = new ArrayList<FileItem>();
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";

		String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=image&mode=folder&foldername=" + folderPath + "&from=gphone");

		if ((response == null) || response.equals("")) {
			return fileList;
		}

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(response));
			Document document = db.parse(inStream);
			NodeList itemNodeList = document.getElementsByTagName("FileItem");
			if (itemNodeList.getLength() > 0) {

				for (int i = 0; i < itemNodeList.getLength(); i++) {
					if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						NodeList nodeList = itemNodeList.item(i).getChildNodes();
						String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
						String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
						String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
						String path = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
						String heightString = XMLParsingUtil.getNodeValuebyName(nodeList, "height");
						// A missing dimension becomes "0" before parsing, so height "" gives 0 and
						// "480" gives 480. A non-numeric value still throws, and the method then
						// returns null.
						heightString = (heightString.equals(""))?"0":heightString;
						int height = Integer.parseInt(heightString);
						String widthString = XMLParsingUtil.getNodeValuebyName(nodeList, "width");
						widthString = (widthString.equals(""))?"0":widthString;
						int width = Integer.parseInt(widthString);
						String description = XMLParsingUtil.getNodeValuebyName(nodeList, "description");
						String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time");
						String size = XMLParsingUtil.getNodeValuebyName(nodeList, "size");
						String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
						fileList.add(new FileItem(name, extention, image, path, height, width, description, time, size, type));

					}

				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			fileList = null;

		} catch (SAXException e) {
			e.printStackTrace();
			fileList = null;

		} catch (IOException e) {
			e.printStackTrace();
			fileList = null;

		} catch (Exception e) {
			fileList = null;
		}
		return fileList;
	}

	/**
	 * Paged image listing with the same contract as the paged video lister. It keeps only
	 * PHOTO_TYPE items and stores dimensions, size and the mtime value alongside the download URL.
	 */
	public static int getPhotoList(User user, String folderPath, int limit, int page, ArrayList<FileItem> fileList) {
		int totalFileCount = -1;
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";

		String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=image&mode=folder&foldername=" + folderPath + "&limit=" + limit
				+ "&page=" + page + "&from=gphone");

		if ((response == null) || response.equals("")) {
			return totalFileCount;
		}

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(response));
			Document document = db.parse(inStream);
			NodeList totalFileNode = document.getElementsByTagName("totalFile");
			String totalFile = XMLParsingUtil.getNodeValuebyName(totalFileNode, "totalFile");
			if (totalFile != null && totalFile.length() > 0) {
				totalFileCount = Integer.parseInt(totalFile);
			}
			NodeList itemNodeList = document.getElementsByTagName("FileItem");
			if (itemNodeList.getLength() > 0) {

				for (int i = 0; i < itemNodeList.getLength(); i++) {
					if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						NodeList nodeList = itemNodeList.item(i).getChildNodes();
						String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
						if (type != null && type.equals(CommonResource.PHOTO_TYPE)) {
							String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
							String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
							String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
							String originalPath = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
							String path = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_file_api.php?sid=" + user.getSid() + "&f=" + originalPath + "&from=gphone";
							String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time");
							// mtime is read as timeStamp, separate from the display time value.
							String timeStamp = XMLParsingUtil.getNodeValuebyName(nodeList, "mtime");
							boolean hasSubFolder = (XMLParsingUtil.getNodeValuebyName(nodeList, "has_subfolder").equals("1")) ? true : false;
							type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
							String heightString = XMLParsingUtil.getNodeValuebyName(nodeList, "height");
							// Same empty-to-zero rule for dimensions as the unpaged image lister;
							// a non-numeric value aborts the page and the method returns -1.
							heightString = (heightString.equals(""))?"0":heightString;
							int height = Integer.parseInt(heightString);
							String widthString = XMLParsingUtil.getNodeValuebyName(nodeList, "width");
							widthString = (widthString.equals(""))?"0":widthString;
							int width = Integer.parseInt(widthString);
							String size = XMLParsingUtil.getNodeValuebyName(nodeList, "size");
							fileList.add(new FileItem(name, extention, image, path, originalPath, time, hasSubFolder, type, height, width, size, timeStamp));
						}

					}

				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			totalFileCount=-1;

		} catch (SAXException e) {
			e.printStackTrace();
			totalFileCount=-1;

		} catch (IOException e) {
			e.printStackTrace();
			totalFileCount=-1;

		} catch (Exception e) {
			totalFileCount=-1;
		}
		return totalFileCount;
	}

	/**
	 * Unpaged audio listing with the same result rules as the other unpaged listers. It keeps only
	 * name, extension, image, raw path, time, size and type, without tag fields.
	 */
	public static ArrayList<FileItem> getAudioList(User user, String folderPath) {
		ArrayList<FileItem> fileList = new ArrayList<FileItem>();
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";

		String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=audio&mode=folder&foldername=" + folderPath + "&from=gphone");

		if ((response == null) || response.equals("")) {
			return fileList;
		}

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(response));
			Document document = db.parse(inStream);
			NodeList itemNodeList = document.getElementsByTagName("FileItem");
			if (itemNodeList.getLength() > 0) {

				for (int i = 0; i < itemNodeList.getLength(); i++) {
					if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						NodeList nodeList = itemNodeList.item(i).getChildNodes();
						String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
						String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
						String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
						String path = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
						String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time");
						String size = XMLParsingUtil.getNodeValuebyName(nodeList, "size");
						String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");

						fileList.add(new FileItem(name, extention, image, path, time, size, type));
					}

				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			fileList = null;

		} catch (SAXException e) {
			e.printStackTrace();
			fileList = null;

		} catch (IOException e) {
			e.printStackTrace();
			fileList = null;

		} catch (Exception e) {
			fileList = null;
		}
		return fileList;
	}

	/**
	 * Paged audio listing with the same contract as the paged video lister, keeping AUDIO_TYPE
	 * items with album, artist, title and track number.
	 */
	public static int getAudioList(User user, String folderPath, int limit, int page, ArrayList<FileItem> fileList) {
		int totalFileCount = -1;
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";

		// option=noid3 is sent here and in the paged all-type listing, but not in the unpaged
		// audio request.
		String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=audio&mode=folder&foldername=" + folderPath + "&limit=" + limit
				+ "&page=" + page + "&from=gphone" + "&option=noid3");

		if ((response == null) || response.equals("")) {
			return totalFileCount;
		}

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(response));
			Document document = db.parse(inStream);
			NodeList totalFileNode = document.getElementsByTagName("totalFile");
			String totalFile = XMLParsingUtil.getNodeValuebyName(totalFileNode, "totalFile");
			if (totalFile != null && totalFile.length() > 0) {
				totalFileCount = Integer.parseInt(totalFile );
			}
			NodeList itemNodeList = document.getElementsByTagName("FileItem");
			if (itemNodeList.getLength() > 0) {

				for (int i = 0; i < itemNodeList.getLength(); i++) {
					if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						NodeList nodeList = itemNodeList.item(i).getChildNodes();
						String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
						if (type != null && type.equals(CommonResource.AUDIO_TYPE)) {
							String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
							String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
							String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
							String originalPath = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
							String path = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_file_api.php?sid=" + user.getSid() + "&f=" + originalPath + "&from=gphone";
							String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time");
							boolean hasSubFolder = (XMLParsingUtil.getNodeValuebyName(nodeList, "has_subfolder").equals("1")) ? true : false;
							type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
							String album = XMLParsingUtil.getNodeValuebyName(nodeList, "album");
							String artist = XMLParsingUtil.getNodeValuebyName(nodeList, "artist");
							String title = XMLParsingUtil.getNodeValuebyName(nodeList, "title");
							String trackNumber = XMLParsingUtil.getNodeValuebyName(nodeList, "track_number");
							fileList.add(new FileItem(name, extention, image, path, originalPath, time, hasSubFolder, type, album, artist, title, trackNumber));
						}

					}

				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			totalFileCount=-1;

		} catch (SAXException e) {
			e.printStackTrace();
			totalFileCount=-1;

		} catch (IOException e) {
			e.printStackTrace();
			totalFileCount=-1;

		} catch (Exception e) {
			totalFileCount=-1;
		}
		return totalFileCount;
	}

	/**
	 * Lists every type in a folder in one call. Unlike the other listers, it walks the direct
	 * children of the first DataList element, whatever their tag name, instead of searching for
	 * FileItem. It returns an empty list for an empty reply and null for any exception. A reply
	 * without a DataList element also ends in null, because item(0) then yields null.
	 */
	public static ArrayList<FileItem> getFileList(User user, String folderName) {
		ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";
		String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=all&foldername=" + folderName + "&from=gphone");
		if ((response == null) || response.equals("")) {
			return fileItemList;
		}

		try {
			// The raw reply is passed to FileController.write under the name "output" before
			// parsing, and an exception from that call also ends in the null result.
			FileController.write("output",response);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(response));
			Document document = db.parse(inStream);
			NodeList rootNode = document.getElementsByTagName("DataList");
			// Only the first DataList element is read; anything outside it is ignored.
			NodeList itemNodeList = rootNode.item(0).getChildNodes();
			if (itemNodeList.getLength() > 0) {

				for (int i = 0; i < itemNodeList.getLength(); i++) { 
					if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						NodeList nodeList = itemNodeList.item(i).getChildNodes();
						String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
						String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
						String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
						String originalPath = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
						String path = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_file_api.php?sid=" + user.getSid() + "&f=" + originalPath + "&from=gphone";		
						String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time");
						boolean hasSubFolder = (XMLParsingUtil.getNodeValuebyName(nodeList, "has_subfolder").equals("1")) ? true : false;
						
						String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
						String album = XMLParsingUtil.getNodeValuebyName(nodeList, "album");
						String artist = XMLParsingUtil.getNodeValuebyName(nodeList, "artist");
						String title = XMLParsingUtil.getNodeValuebyName(nodeList, "title");
						String trackNumber = XMLParsingUtil.getNodeValuebyName(nodeList, "track_number");
						// Every item uses the album/artist/title/track constructor whatever its
						// type, so photo dimensions are never read here.
						fileItemList.add(new FileItem(name, extention, image, path,originalPath, time, hasSubFolder, type, album, artist, title, trackNumber));

					}

				}
			}
			return fileItemList;
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		// Reached only after an exception, since the success path returns inside the try.
		return null;  
	}

	/**
	 * Paged all-type listing into the caller's fileList. The return value is the count from a
	 * total element, not totalFile as in the typed paged listers. It is -1 for an empty reply, a
	 * missing total value or any failure, and items appended before a failure remain in fileList.
	 */
	public static int getFileList(User user, String folderName, int limit, int page, ArrayList<FileItem> fileList) {
		int totalFileCount = -1;
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";

		String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=all&foldername=" + folderName + "&limit=" + limit + "&page=" + page
				+ "&from=gphone" + "&option=noid3");

		if ((response == null) || response.equals("")) {
			return totalFileCount;
		}

		try {
			FileController.write("output",response);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(response));
			Document document = db.parse(inStream);
			// The tag is total here, whereas the typed paged listers read totalFile.
			NodeList totalNode = document.getElementsByTagName("total");
			String total = XMLParsingUtil.getNodeValuebyName(totalNode, "total");
			if (total != null && total.length() > 0) {
				totalFileCount = Integer.parseInt(total);
			}
			NodeList rootNode = document.getElementsByTagName("DataList");
			// If the reply has no DataList element, item(0) is null and the call throws, so the
			// method returns -1.
			NodeList itemNodeList = rootNode.item(0).getChildNodes();
			if (itemNodeList.getLength() > 0) {

				for (int i = 0; i < itemNodeList.getLength(); i++) {
					if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						NodeList nodeList = itemNodeList.item(i).getChildNodes();
						String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
						String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
						String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
						String originalPath = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
						String path = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_file_api.php?sid=" + user.getSid() + "&f=" + originalPath + "&from=gphone";
						String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time"); 
						String timeStamp = XMLParsingUtil.getNodeValuebyName(nodeList, "mtime");
						boolean hasSubFolder = (XMLParsingUtil.getNodeValuebyName(nodeList, "has_subfolder").equals("1")) ? true : false;
						String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");
						String album = XMLParsingUtil.getNodeValuebyName(nodeList, "album");
						String artist = XMLParsingUtil.getNodeValuebyName(nodeList, "artist");
						String title = XMLParsingUtil.getNodeValuebyName(nodeList, "title");
						String trackNumber = XMLParsingUtil.getNodeValuebyName(nodeList, "track_number");
						// Dimensions are parsed for every item before the type is checked, so a
						// non-numeric width on a non-photo item still aborts the rest of the page
						// with -1.
						String heightString = XMLParsingUtil.getNodeValuebyName(nodeList, "height");
						heightString = (heightString.equals(""))?"0":heightString;
						int height =  Integer.parseInt(heightString) ;
						String widthString = XMLParsingUtil.getNodeValuebyName(nodeList, "width");
						widthString = (widthString.equals(""))?"0":widthString; 
						int width = Integer.parseInt(widthString );
						String size = XMLParsingUtil.getNodeValuebyName(nodeList, "size");
						// Photos get the constructor with dimensions, size and timeStamp; every
						// other type, including folders, gets the album/artist/title/track
						// constructor.
						if( type.equals(CommonResource.PHOTO_TYPE))
							fileList.add(new FileItem(name, extention, image, path, originalPath, time, hasSubFolder, type, height, width, size, timeStamp));
						else
							fileList.add(new FileItem(name, extention, image, path,originalPath, time, hasSubFolder, type, album, artist, title, trackNumber));
					}

				}
			}
			// The success path returns here, so the value after the catch comes only from a
			// failure.
			return totalFileCount;
		} catch (Exception e) {
			e.printStackTrace(); 
			totalFileCount = -1;
		}
		return totalFileCount;
	}

	/**
	 * Lists the subfolders of folderName, each with its download URL. Unlike the other listers, it
	 * returns null for an empty reply, for a reply with no FileItem elements, and on any
	 * exception. A list is returned only when at least one FileItem element was found.
	 */
	public static ArrayList<FileItem> getFolderList(User user, String folderName) {
		ArrayList<FileItem> folderList = new ArrayList<FileItem>();
		try {
			String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_list_api.php";
			String response = HttpRequestUtil.getURLResponse(destUrl + "?sid=" + user.getSid() + "&type=folder&foldername=" + folderName + "&from=gphone");

			if ((response == null) || response.equals("")) {
				// An empty reply yields null here, not an empty list.
				return null;
			}

			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(response));
				Document document = db.parse(inStream);
				NodeList itemNodeList = document.getElementsByTagName("FileItem");
				if (itemNodeList.getLength() > 0) {

					for (int i = 0; i < itemNodeList.getLength(); i++) {
						if (itemNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							NodeList nodeList = itemNodeList.item(i).getChildNodes();
							String name = XMLParsingUtil.getNodeValuebyName(nodeList, "name");
							String extention = XMLParsingUtil.getNodeValuebyName(nodeList, "extention");
							String image = XMLParsingUtil.getNodeValuebyName(nodeList, "image");
							String path = XMLParsingUtil.getNodeValuebyName(nodeList, "path");
							
							// The raw server path is overwritten by the download URL and not kept,
							// since this constructor takes a single path.
							path = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_file_api.php?sid=" + user.getSid() + "&f=" + path + "&from=gphone";
							String time = XMLParsingUtil.getNodeValuebyName(nodeList, "time");
							boolean hasSubFolder = (XMLParsingUtil.getNodeValuebyName(nodeList, "has_subfolder").equals("1")) ? true : false;
							String type = XMLParsingUtil.getNodeValuebyName(nodeList, "type");

							folderList.add(new FileItem(name, extention, image, path, time, hasSubFolder, type));

						}

					}
					// The return sits inside the length check, so a reply with zero FileItem
					// elements falls through to null.
					return folderList;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Collects up to four addresses for the server. Slots 0 to 2 are filled in order from the data
	 * elements of the get_ip_list reply, and slot 3 comes from get_external_ip. Every slot starts
	 * as an empty string, so a slot that no step fills stays "" rather than null.
	 */
	public static String[] getDomainList(User user) {
		String[] domains = new String[4];
		for (int i = 0; i < domains.length; i++) {
			domains[i] = "";
		}
		try {
			String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/tool_api.php?act=get_ip_list";
			Log.i(TAG, "destUrl: " + destUrl);
			// Uses the User-based getRequest, which picks HTTPS from user.getSSL().
			String xmlString = getRequest(destUrl, user);

			// An empty reply skips the parsing and moves on to the external-IP request.
			if (xmlString.equals("")) {
			} else {

				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db;

				db = dbFactory.newDocumentBuilder();

				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xmlString));
				Document document = db.parse(inStream);
				// ip is declared outside the loop and not reset, so a data element with no usable
				// ip child writes the previous element's address into its own slot.
				String ip = "";
				NodeList dataNodeList = document.getElementsByTagName("data");
				if (dataNodeList.getLength() > 0) {
					for (int i = 0; i < dataNodeList.getLength(); i++) {

						if (dataNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							NodeList nodeList = dataNodeList.item(i).getChildNodes();
							for (int j = 0; j < nodeList.getLength(); j++) {
								// Only a non-empty ip text is taken, trimmed; if one element has
								// several ip children, the last one wins.
								if (nodeList.item(j).getNodeName().equals("ip") && nodeList.item(j).hasChildNodes()) {
									if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										ip = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}
							}
						}
						// The slot index is the data element's position: the first goes to 0, the
						// second to 1, and so on. A fourth element fills slot 3 before the
						// external IP overwrites it. A fifth throws ArrayIndexOutOfBoundsException
						// into the outer catch, which also skips the external-IP request.
						domains[i] = ip;
					}
				}

			}
			// This request is made whenever the first step finishes without throwing, including
			// after an empty reply.
			destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/tool_api.php?act=get_external_ip";

			xmlString = getRequest(destUrl, user);
			if (xmlString.equals("")) {
			} else {
				CommonFunctions cf = new CommonFunctions(xmlString);

				String externalIP = cf.getTagValue("ip");
				// Slot 3 takes whatever CommonFunctions.getTagValue returns for the ip tag,
				// unchecked.
				domains[3] = externalIP; 

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return domains;
	}

	/**
	 * Server-based variant. It builds URLs from the protocol, host, ":" and port, and uses
	 * getRequest(String), which picks HTTPS from the URL's own scheme. Here the slots have fixed
	 * meanings: 0 holds names containing one of the three listed substrings, 1 a numeric address,
	 * 2 any other host name, and 3 the external IP.
	 */
	public static String[] getDomainList(Server server) {
		String[] domains = new String[4]; 
		for (int i = 0; i < domains.length; i++) {
			domains[i] = "";
		}
		try {
			String destUrl = server.getURLProtocol() + server.getHost() + ":" + server.getPort() + "/MSV2/api/tool_api.php?act=get_ip_list&from=gphone";
			Log.i(TAG, "destUrl: " + destUrl);
			String xmlString = getRequest(destUrl);

			if (xmlString.equals("")) {
			} else { 
				// With a non-empty built-in firmware version, the reply is read by the tag names
				// MyCloudNAS, LANIP and DDNS straight into slots 0, 1 and 2; otherwise the data/ip
				// list below is classified.
				if (!server.getBuiltInFirmwareVersion().equals("")) { 				
					CommonFunctions cf = new CommonFunctions(xmlString);
					String MyCloudNAS = cf.getTagValue("MyCloudNAS");
					String DDNS = cf.getTagValue("DDNS");	
					String LANIP = cf.getTagValue("LANIP");
					domains[0] = MyCloudNAS ;
					domains[1] = LANIP;
					domains[2] = DDNS; 
				} else {

					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;

					db = dbFactory.newDocumentBuilder();

					InputSource inStream = new InputSource();
					inStream.setCharacterStream(new StringReader(xmlString));
					Document document = db.parse(inStream);
					// Not reset per element, as in the User variant; a data element without an ip
					// child re-assigns the previous address to the same slot.
					String ip = "";
					NodeList dataNodeList = document.getElementsByTagName("data");
					if (dataNodeList.getLength() > 0) {
						for (int i = 0; i < dataNodeList.getLength(); i++) {

							if (dataNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
								NodeList nodeList = dataNodeList.item(i).getChildNodes();
								for (int j = 0; j < nodeList.getLength(); j++) {
									if (nodeList.item(j).getNodeName().equals("ip") && nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											ip = nodeList.item(j).getFirstChild().getNodeValue().trim();
										} 
									}
								} 
							 
							}

							// Empty addresses are skipped, and each later address of the same kind
							// overwrites the earlier one in its slot.
							if (!ip.equals("")) { 
								Pattern ps = Pattern.compile("[a-zA-Z]");
								// check input is IP or domain and Determine the destination according to type.
											if(ps.matcher(ip).find()){
												// input is domain
												if(ip.contains("mycloudnas") || ip.contains("myqnapnas") || ip.contains("qcloudnas")){
													domains[0]=ip;
												}else{
													domains[2]=ip;
												}
											}else{
												// input is IP
												domains[1]=ip;
											} 
								
							} 

						}
					}

				}

			}
			// Same external-IP step as the User variant, filling slot 3.
			destUrl = server.getURLProtocol() + server.getHost() + ":" + server.getPort() + "/MSV2/api/tool_api.php?act=get_external_ip";

			xmlString = getRequest(destUrl);
			if (xmlString.equals("")) {
			} else {

				CommonFunctions cf = new CommonFunctions(xmlString);

				String externalIP = cf.getTagValue("ip");
				domains[3] = externalIP; 

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return domains;
	}

	/**
	 * Sends a request and returns the body text. An HttpsURLConnection is used only when
	 * user.getSSL() equals SSLON exactly; otherwise a plain HttpURLConnection is used. Each line
	 * is re-appended with "\n", so a body of "a\r\nb" comes back as "a\nb\n", and an empty body
	 * gives "".
	 */
	public static String getRequest(String request, User user) {
		StringBuilder stringBuilder = null;
		try {

			BufferedReader in;
			if (user.getSSL().equals(SSLON)) {

				URL requestUrl = new URL(request);
				// The cast matches because getDomainList(User) builds the URL from the same
				// getSSL() prefix that selected this branch.
				HttpsURLConnection sslconnection = (HttpsURLConnection) requestUrl.openConnection();
				sslconnection.setUseCaches(false);
				sslconnection.setDoOutput(true);
				sslconnection.setDoInput(true);
				// HTTPS uses a 10-second connect timeout and a 15-second read timeout, while the
				// plain branch allows 30 seconds for reads.
				sslconnection.setConnectTimeout(10000);
				sslconnection.setReadTimeout(15000);
				sslconnection.connect();
				in = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()), 8192);

			} else {

				URL requestUrl = new URL(request);
				HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setUseCaches(false);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				connection.connect();
				// getResponseCode sends the request and reads the status line before the body is
				// read; the code is logged at debug level.
				Log.d(TAG, "response_code: " + connection.getResponseCode());
				in = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);

			}

			String line;

			stringBuilder = new StringBuilder();

			// Reading blocks until the server closes the body or the read timeout expires.
			while ((line = in.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
			in.close();

		} catch (IOException e) {
			// Timeouts, a malformed URL and error statuses (where getInputStream throws) all land
			// here. If the failure happens mid-read, the text read so far is still returned,
			// because stringBuilder is already set.
			e.printStackTrace();
		}
		// a failed request yields an empty response
		return stringBuilder == null ? "" : stringBuilder.toString();
	}

	public static String getRequest(String request) {
		StringBuilder stringBuilder = null;
		try {

			URL requestUrl = new URL(request);
			BufferedReader in;
			if (requestUrl.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection sslconnection = (HttpsURLConnection) requestUrl.openConnection();
				sslconnection.setUseCaches(false);
				sslconnection.setDoOutput(true);
				sslconnection.setDoInput(true);
				sslconnection.setConnectTimeout(10000);
				sslconnection.setReadTimeout(15000);
				sslconnection.connect();
				in = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()), 8192);
			} else {
				HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setUseCaches(false);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				connection.connect();
				// Same status-line read as the User-based overload, logged at info level here.
				Log.i(TAG, "response_code: " + connection.getResponseCode());
				in = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);

			}

			String line;

			stringBuilder = new StringBuilder();

			while ((line = in.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
			in.close();

		} catch (IOException e) {
			// As in the other overload, a failure during reading returns the partial text; a
			// failure before reading returns "".
			e.printStackTrace();
		}
		// a failed request yields an empty response
		return stringBuilder == null ? "" : stringBuilder.toString();
	}
}
