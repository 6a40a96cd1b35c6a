/*
 * Wraps a server's music HTTP API under /musicstation/api in static calls. login turns a Server's
 * credentials into a MusicRemoteUser that holds the session id, the user id and the connection
 * fields, and every later call builds its URL from that user and sends the sid. Replies are XML:
 * CommonFunctions reads single tags, and for listings its DOM Document supplies the <data>
 * elements that become MusicRemoteFileItem objects. The class keeps no state of its own, so a
 * successful login has to come first for the other calls to have a sid. Each method catches every
 * exception and reports failure as null, false or -1 rather than throwing.
 */
package com.zendavel.qmobile.musicremote;

import android.graphics.Bitmap;

import com.zendavel.qmobile.controller.CommonFunctions;
import com.zendavel.qmobile.mediacenter.util.XMLParsingUtil;
import com.zendavel.qmobile.vo.Server;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields besides the charset constant, so concurrent callers share nothing here; any
 * shared session state lives in the MusicRemoteUser they pass in.
 */
public class MusicRemoteController {
	
	/**
	 * Charset name given to every URLEncoder and URLDecoder call and to the password bytes.
	 * Because these calls take a charset name, they declare UnsupportedEncodingException, which
	 * the surrounding catch blocks absorb along with everything else.
	 */
	private static final String ENC = "UTF-8";

	/**
	 * Returns a populated MusicRemoteUser only when the reply's status tag parses to 1. Otherwise
	 * it returns null, including when the request, the XML parse or the status parse throws. The
	 * Server must supply a non-null username, or username.equals throws and the call returns null.
	 */
	public static MusicRemoteUser login(Server server) {
		MusicRemoteUser remoteUser = null;

		try {
			Base64 base64 = new Base64();
			String username = server.getUsername();
			String password;
			
			// The admin account sends its password Base64 encoded
			if (username.equals("admin")) {
				// The password's UTF-8 bytes are Base64-encoded and then URL-encoded in the body.
				// For example, "abcd" becomes "YWJjZA==" and is sent as "YWJjZA%3D%3D", so the
				// padding survives the form encoding.
				password = new String(
						base64.encode(server.getPassword().getBytes(ENC)));
			} else {
				password = server.getPassword();
			}
			
			// The login URL uses the Server's own protocol and inserts ':' before the port. Later
			// calls take their prefix from the MusicRemoteUser's SSL value instead, because they
			// no longer have the Server.
			String purl = StringUtil.getString(server.getURLProtocol(), 
					server.getHost(), 
					":", 
					server.getPort(), 
					"/musicstation/api/as_login_api.php");
			
			// Username and password are URL-encoded so that an '&' or '=' inside them cannot split
			// or add form fields. For example, the id "a&b" is sent as "a%26b".
			String pcontent = StringUtil.getString(
					"from=gphone", 
					"&act=login", 
					"&id=", 
					URLEncoder.encode(username, ENC),
					"&password=",
					URLEncoder.encode(password, ENC));
			
			// Uses the two-argument form, which passes the credentials as a separate content
			// string rather than appending them to the URL as the other calls do.
			String purlContent = HttpUtil.getURLResponse(purl, pcontent);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			// A missing or empty status leaves remoteUser null. A non-numeric status makes
			// parseInt throw, which the outer catch turns into a null return. Only the exact value
			// 1 counts as success.
			if (status != null && status.length() > 0
					&& Integer.parseInt(status) == 1) {	
				
				String upnp = xmlParser.getTagValue("upnp");
				String localPlayback = xmlParser.getTagValue("localplayback");
				String internetRadio = xmlParser.getTagValue("internetradio");
				String isAdmin = xmlParser.getTagValue("is_admin");
				String userId = xmlParser.getTagValue("usr_id");
				String sid = xmlParser.getTagValue("sid");

				// The user is built only after the status check, so a non-null result always
				// carries the Server's name, host, secure flag, port and SSL value. Those fields
				// are copied so that every later call can rebuild URLs without the Server.
				remoteUser = new MusicRemoteUser();
				
				remoteUser.setServerName(server.getName());
				remoteUser.setServerHost(server.getHost());
				remoteUser.setServerSecure(server.isSecure());
				remoteUser.setPort(server.getPort());
				remoteUser.setSSL(server.getSSL());
				
				// Each reply field is decoded inside its own try, so a missing or malformed tag
				// leaves only that field at the MusicRemoteUser default and does not stop the
				// others. For example, if is_admin is absent, URLDecoder.decode(null) throws,
				// admin keeps its default, and sid is still read.
				try {
					remoteUser.setAdmin(Integer.parseInt(URLDecoder.decode(isAdmin, ENC)) == 1);
				} catch (Exception e) {

				}

				try {
					// This sid is what every other method in this class URL-encodes into its
					// requests. If decoding fails here, the user is still returned, without
					// whatever sid setter would have stored.
					remoteUser.setSid(URLDecoder.decode(sid, ENC));
				} catch (Exception e) {

				}

				try {
					// The flag fields follow the same rule: the decoded text must parse to 1 to
					// set true. "0", "2" or any other integer sets false, and a non-integer leaves
					// the default.
					remoteUser.setUpnp(Integer.parseInt(URLDecoder.decode(upnp, ENC)) == 1);
				} catch (Exception e) {

				}

				try {
					remoteUser.setLocalPlayback(Integer.parseInt(URLDecoder.decode(localPlayback, ENC)) == 1);
				} catch (Exception e) {

				}

				try {
					remoteUser.setInternetRadio(Integer.parseInt(URLDecoder.decode(internetRadio, ENC)) == 1);
				} catch (Exception e) {

				}

				try {
					// The numeric user id is sent later as usr_id by the playlist and playback
					// calls. A non-integer value leaves the default in place.
					remoteUser.setUserId(Integer.parseInt(URLDecoder.decode(userId, ENC)));
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return remoteUser;
	}

	/**
	 * Ends the session named by the user's sid. Returns true only when the reply's status decodes
	 * to 1. A missing status makes URLDecoder.decode throw and gives false, as does a null user or
	 * sid.
	 */
	public static boolean logout(MusicRemoteUser remoteUser) {
		boolean bStatus = false;

		try {
			// The whole request is a GET whose query carries from, act and the URL-encoded sid; no
			// body is sent.
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_login_api.php",
					"?from=gphone",
					"&act=logout",
					"&sid=",
					URLEncoder.encode(remoteUser.getSid(), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			// Unlike login, this decodes the status before parsing it. A null or non-numeric
			// status throws and is caught, so bStatus stays false.
			int status = Integer.parseInt(URLDecoder.decode(xmlParser.getTagValue("status"), ENC));

			if (status == 1) {
				bStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}

	/**
	 * Fetches the user's saved local-playback list. Returns null when the reply's status is
	 * exactly "0" or when the request or parse throws. Otherwise it returns a list that may be
	 * empty when no <data> elements parse into items.
	 */
	public static ArrayList<MusicRemoteFileItem> getLocalPlaybackList(
			MusicRemoteUser remoteUser) {
		ArrayList<MusicRemoteFileItem> fileItemList = null;

		try {
			// The query names the list type "localplayback" and identifies the owner by both sid
			// and the numeric user id from login.
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_playlist_api.php",
					"?from=gphone",
					"&act=get_user_playlist",
					"&type=localplayback",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&usr_id=",
					URLEncoder.encode(Integer.toString(remoteUser.getUserId()), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			// Status is compared as text, so any value other than "0", including "1" or "2",
			// proceeds to parsing. A reply without a status tag makes compareTo throw on null, and
			// the method returns null.
			if (status.compareTo("0") != 0) {
				fileItemList = new ArrayList<MusicRemoteFileItem>();
				if (fileItemList != null) {
					Document doc = xmlParser.getDoc();

					// getElementsByTagName searches the whole document in document order, so every
					// <data> element at any depth yields one candidate item, in the server's
					// order.
					NodeList nodeList = doc.getElementsByTagName("data");
					for (int i = 0; i < nodeList.getLength(); i++) {
						// The per-element try means one bad entry is skipped with a stack trace
						// while the rest of the list is still built.
						try {
							// Guards the cast-free use of getChildNodes; only element nodes are
							// treated as entries.
							if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
								NodeList dataList = nodeList.item(i)
										.getChildNodes();

								// Every tag value is read from the entry's direct children by
								// XMLParsingUtil and is still in the server's encoded form.
								// Decoding happens later, per field.
								String debug = XMLParsingUtil
										.getNodeValuebyName(dataList, "debug");

								String fileName = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileName");
								
								String fileType = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileType");

								String fullPath = XMLParsingUtil
										.getNodeValuebyName(dataList, "FullPath");

								String extension = XMLParsingUtil
										.getNodeValuebyName(dataList, "Extension");

								String imagePath = XMLParsingUtil
										.getNodeValuebyName(dataList, "ImagePath");

								String audioPlaytime = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"audio_playtime");

								String title = XMLParsingUtil
										.getNodeValuebyName(dataList, "Title");

								String artist = XMLParsingUtil
										.getNodeValuebyName(dataList, "Artist");

								String album = XMLParsingUtil
										.getNodeValuebyName(dataList, "Album");

								String trackNumber = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"Tracknumber");

								String genre = XMLParsingUtil
										.getNodeValuebyName(dataList, "Genre");

								String hasPermission = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"hasPermission");

								String did = XMLParsingUtil
										.getNodeValuebyName(dataList, "did");

								String playlistId = XMLParsingUtil
										.getNodeValuebyName(dataList, "pl_id");

								String description = XMLParsingUtil
										.getNodeValuebyName(dataList, "desc");

								String url = XMLParsingUtil
										.getNodeValuebyName(dataList, "url");

								String fileUrl = StringUtil.getString(
										remoteUser.getSSL(),
										remoteUser.getServerHost(),
										remoteUser.getPort(),
										"/musicstation/api/as_get_file_api.php?sid=",
										URLEncoder.encode(remoteUser.getSid(), ENC),
										"&ext=", 
										extension, 
										"&f=", 
										fullPath);

								// fileName is passed as received, while extension and fileType are
								// decoded. A missing Extension or FileType makes decode throw
								// before any item exists, so that entry is dropped by the
								// per-element catch.
								MusicRemoteFileItem fileItem = new MusicRemoteFileItem(
										fileName,
										URLDecoder.decode(extension, ENC),
										URLDecoder.decode(fileType, ENC));
								
								try {
									// All later setters are optional. Each sits in its own try, so
									// a missing tag only leaves that property at the
									// MusicRemoteFileItem default.
									fileItem.setPath(URLDecoder.decode(fileUrl, ENC));
								} catch (Exception e) {

								}
								
								try {
									// The original path is the decoded FullPath.
									// setLocalPlaybackList and setLocalPlaybackCollection send
									// this value back when saving a list.
									fileItem.setOriginalPath(URLDecoder.decode(fullPath, ENC));
								} catch (Exception e) {

								}
								
								try {
									// ImagePath is stored as received, with no decoding, unlike
									// the other text fields.
									fileItem.setImage(imagePath);
								} catch (Exception e) {

								}
								
								try {
									// Play time is kept as decoded text; no numeric parsing
									// happens here.
									fileItem.setAudioPlaytime(URLDecoder.decode(audioPlaytime, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTitle(URLDecoder.decode(title, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setArtist(URLDecoder.decode(artist, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAlbum(URLDecoder.decode(album, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTrackNumber(URLDecoder.decode(trackNumber, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDid(URLDecoder.decode(did, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDebug(URLDecoder.decode(debug, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setGenre(URLDecoder.decode(genre, ENC));
								} catch (Exception e) {

								}
								
								try {
									// hasPermission must decode to the integer 1 to mark the item
									// permitted. "0" sets false, and a missing or non-numeric
									// value leaves the default.
									fileItem.setPermitted(Integer.parseInt(URLDecoder.decode(hasPermission, ENC)) == 1);
								} catch (Exception e) {

								}
								
								try {
									// pl_id, desc and url are read for playlist-style listings.
									// Folder listings skip these three fields.
									fileItem.setPlId(URLDecoder.decode(playlistId, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDescription(URLDecoder.decode(description, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setUrl(URLDecoder.decode(url, ENC));
								} catch (Exception e) {

								}
								
								try {
									// The item is appended only after all setters have run, so the
									// list never holds a half-built entry from this loop.
									fileItemList.add(fileItem);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileItemList;
	}
	
	/**
	 * Performs the same request and parsing as getLocalPlaybackList, but appends items into the
	 * caller's collection, whose existing contents are kept. Returns true whenever the status is
	 * not "0", even if some or all entries failed to parse. Returns false when the status is "0"
	 * or the request throws.
	 */
	public static boolean getLocalPlaybackCollection(
			MusicRemoteUser remoteUser, 
			Collection<MusicRemoteFileItem> fileCollection) {
		boolean bStatus = false;

		try {
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_playlist_api.php",
					"?from=gphone",
					"&act=get_user_playlist",
					"&type=localplayback",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&usr_id=",
					URLEncoder.encode(Integer.toString(remoteUser.getUserId()), ENC));
			
			// The reply is parsed once and both the status and the DOM come from the same
			// CommonFunctions instance.
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			if (status.compareTo("0") != 0) {
				// A null collection skips parsing entirely but still reaches bStatus = true below,
				// so the call then only reports whether the server accepted the request.
				if (fileCollection != null) {
					Document doc = xmlParser.getDoc();

					NodeList nodeList = doc.getElementsByTagName("data");
					for (int i = 0; i < nodeList.getLength(); i++) {
						try {
							if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
								NodeList dataList = nodeList.item(i)
										.getChildNodes();

								String debug = XMLParsingUtil
										.getNodeValuebyName(dataList, "debug");

								String fileName = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileName");
								
								String fileType = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileType");

								String fullPath = XMLParsingUtil
										.getNodeValuebyName(dataList, "FullPath");

								String extension = XMLParsingUtil
										.getNodeValuebyName(dataList, "Extension");

								String imagePath = XMLParsingUtil
										.getNodeValuebyName(dataList, "ImagePath");

								String audioPlaytime = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"audio_playtime");

								String title = XMLParsingUtil
										.getNodeValuebyName(dataList, "Title");

								String artist = XMLParsingUtil
										.getNodeValuebyName(dataList, "Artist");

								String album = XMLParsingUtil
										.getNodeValuebyName(dataList, "Album");

								String trackNumber = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"Tracknumber");

								String genre = XMLParsingUtil
										.getNodeValuebyName(dataList, "Genre");

								String hasPermission = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"hasPermission");

								String did = XMLParsingUtil
										.getNodeValuebyName(dataList, "did");

								String playlistId = XMLParsingUtil
										.getNodeValuebyName(dataList, "pl_id");

								String description = XMLParsingUtil
										.getNodeValuebyName(dataList, "desc");

								String url = XMLParsingUtil
										.getNodeValuebyName(dataList, "url");

								// The URL is built the same way as in the list version: the sid is
								// encoded, extension and fullPath are embedded raw, and the result
								// is decoded before storing.
								String fileUrl = StringUtil.getString(
										remoteUser.getSSL(),
										remoteUser.getServerHost(),
										remoteUser.getPort(),
										"/musicstation/api/as_get_file_api.php?sid=",
										URLEncoder.encode(remoteUser.getSid(), ENC),
										"&ext=", 
										extension, 
										"&f=", 
										fullPath);

								// A missing Extension or FileType drops the entry here, exactly as
								// in the list version.
								MusicRemoteFileItem fileItem = new MusicRemoteFileItem(
										fileName,
										URLDecoder.decode(extension, ENC),
										URLDecoder.decode(fileType, ENC));
								
								try {
									fileItem.setPath(URLDecoder.decode(fileUrl, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setOriginalPath(URLDecoder.decode(fullPath, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setImage(imagePath);
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAudioPlaytime(URLDecoder.decode(audioPlaytime, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTitle(URLDecoder.decode(title, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setArtist(URLDecoder.decode(artist, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAlbum(URLDecoder.decode(album, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTrackNumber(URLDecoder.decode(trackNumber, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDid(URLDecoder.decode(did, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDebug(URLDecoder.decode(debug, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setGenre(URLDecoder.decode(genre, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setPermitted(Integer.parseInt(URLDecoder.decode(hasPermission, ENC)) == 1);
								} catch (Exception e) {

								}
								
								try {
									fileItem.setPlId(URLDecoder.decode(playlistId, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDescription(URLDecoder.decode(description, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setUrl(URLDecoder.decode(url, ENC));
								} catch (Exception e) {

								}

								try {
									// The add runs inside its own try, so a collection that
									// rejects an element, for example one that is unmodifiable or
									// refuses duplicates, only logs and continues with the next
									// entry.
									fileCollection.add(fileItem);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Success is set after the loop, regardless of how many entries were added.
				bStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}
	
	
	/**
	 * Saves the local-playback list by sending every item's original path joined with commas.
	 * Returns true only when the reply status decodes to 1. A null list or user throws inside the
	 * try and gives false.
	 */
	public static boolean setLocalPlaybackList(MusicRemoteUser remoteUser, ArrayList<MusicRemoteFileItem> fileItemList) {
		boolean bStatus = false;
		
		try {
			StringBuilder itemPathBuilder = new StringBuilder(); 
			
			// Builds the comma-joined path string. For ["a.mp3", "b/c.mp3"] it produces
			// "a.mp3,b/c.mp3", which is sent as "a.mp3%2Cb%2Fc.mp3". An item with a null original
			// path contributes the text "null", and an empty list sends an empty item_path.
			for (int i = 0; i < fileItemList.size(); i++) {
				String originalPath = fileItemList.get(i).getOriginalPath();
				
				if (i != 0) {
					itemPathBuilder.append(",");
				}
				
				itemPathBuilder.append(originalPath);
			}

			// The URL carries only the endpoint; all parameters, including the potentially long
			// path list, go in the content string.
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_playlist_api.php");
			
			String pcontent = StringUtil.getString(
					"from=gphone",
					"&act=save_user_playlist",
					"&type=localplayback",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&usr_id=",
					URLEncoder.encode(Integer.toString(remoteUser.getUserId()), ENC),
					"&item_path=",
					URLEncoder.encode(itemPathBuilder.toString(), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl, pcontent);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			// A missing status makes decode throw, which is caught, so the result stays false.
			int status = Integer.parseInt(URLDecoder.decode(xmlParser.getTagValue("status"), ENC));

			if (status == 1) {
				bStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}
	
	/**
	 * Sends the same save_user_playlist request as setLocalPlaybackList, for any Collection, in
	 * its iteration order. The joined string is identical to the list version for the same
	 * sequence of items.
	 */
	public static boolean setLocalPlaybackCollection(MusicRemoteUser remoteUser, Collection<MusicRemoteFileItem> fileCollection) {
		boolean bStatus = false;
		
		try {
			StringBuilder itemPathBuilder = new StringBuilder(); 
			
			Iterator<MusicRemoteFileItem> fileIterator = fileCollection.iterator();
			// The first element is appended without a separator and each later one is prefixed
			// with ','. This yields "a,b,c" for three items and "" for an empty collection.
			if (fileIterator.hasNext()) {
				String originalPath = fileIterator.next().getOriginalPath();
				itemPathBuilder.append(originalPath);
				
				while (fileIterator.hasNext()) {
					originalPath = fileIterator.next().getOriginalPath();
					itemPathBuilder.append(",").append(originalPath);
				}
			}

			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_playlist_api.php");
			
			String pcontent = StringUtil.getString(
					"from=gphone",
					"&act=save_user_playlist",
					"&type=localplayback",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&usr_id=",
					URLEncoder.encode(Integer.toString(remoteUser.getUserId()), ENC),
					"&item_path=",
					URLEncoder.encode(itemPathBuilder.toString(), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl, pcontent);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			int status = Integer.parseInt(URLDecoder.decode(xmlParser.getTagValue("status"), ENC));

			if (status == 1) {
				bStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}
	
	/**
	 * Lists one folder with act=folder. Returns null when the status is "0" or the call throws;
	 * otherwise it returns a possibly empty list. A null folderPath throws on startsWith and
	 * returns null.
	 */
	public static ArrayList<MusicRemoteFileItem> getFolderList(
			MusicRemoteUser remoteUser, 
			String folderPath) {
		ArrayList<MusicRemoteFileItem> fileItemList = null;

		try {
			// Only one leading slash is removed. For example, "/Music/Rock" becomes "Music/Rock",
			// sent as "Music%2FRock", while "//x" becomes "/x".
			if (folderPath.startsWith("/")) {
				folderPath = folderPath.substring(1);
			}
			
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_get_list_api.php",
					"?from=gphone",
					"&act=folder",
					"&type=list",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&foldername=",
					URLEncoder.encode(folderPath, ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			// The same text comparison as the playlist call applies: any status except "0"
			// proceeds, and a missing status throws and yields null.
			if (status.compareTo("0") != 0) {
				fileItemList = new ArrayList<MusicRemoteFileItem>();
				if (fileItemList != null) {
					Document doc = xmlParser.getDoc();

					NodeList nodeList = doc.getElementsByTagName("data");
					for (int i = 0; i < nodeList.getLength(); i++) {
						try {
							if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
								NodeList dataList = nodeList.item(i)
										.getChildNodes();

								String debug = XMLParsingUtil
										.getNodeValuebyName(dataList, "debug");

								String fileName = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileName");
								
								String fileType = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileType");

								String fullPath = XMLParsingUtil
										.getNodeValuebyName(dataList, "FullPath");

								String extension = XMLParsingUtil
										.getNodeValuebyName(dataList, "Extension");

								String imagePath = XMLParsingUtil
										.getNodeValuebyName(dataList, "ImagePath");

								String audioPlaytime = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"audio_playtime");

								String title = XMLParsingUtil
										.getNodeValuebyName(dataList, "Title");

								String artist = XMLParsingUtil
										.getNodeValuebyName(dataList, "Artist");

								String album = XMLParsingUtil
										.getNodeValuebyName(dataList, "Album");

								String trackNumber = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"Tracknumber");

								String genre = XMLParsingUtil
										.getNodeValuebyName(dataList, "Genre");

								String hasPermission = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"hasPermission");

								// Folder entries stop at did; pl_id, desc and url are not read, so
								// those item properties keep their defaults.
								String did = XMLParsingUtil
										.getNodeValuebyName(dataList, "did");

								// The URL is built the same way as in the playlist listings: the
								// sid is encoded, extension and fullPath are embedded as received,
								// and the whole string is decoded before setPath.
								String fileUrl = StringUtil.getString(
										remoteUser.getSSL(),
										remoteUser.getServerHost(),
										remoteUser.getPort(),
										"/musicstation/api/as_get_file_api.php?sid=",
										URLEncoder.encode(remoteUser.getSid(), ENC),
										"&ext=", 
										extension, 
										"&f=", 
										fullPath);
								
								MusicRemoteFileItem fileItem = new MusicRemoteFileItem(
										fileName,
										URLDecoder.decode(extension, ENC),
										URLDecoder.decode(fileType, ENC));
								
								try {
									fileItem.setPath(URLDecoder.decode(fileUrl, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setOriginalPath(URLDecoder.decode(fullPath, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setImage(imagePath);
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAudioPlaytime(URLDecoder.decode(audioPlaytime, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTitle(URLDecoder.decode(title, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setArtist(URLDecoder.decode(artist, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAlbum(URLDecoder.decode(album, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTrackNumber(URLDecoder.decode(trackNumber, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDid(URLDecoder.decode(did, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDebug(URLDecoder.decode(debug, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setGenre(URLDecoder.decode(genre, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setPermitted(Integer.parseInt(URLDecoder.decode(hasPermission, ENC)) == 1);
								} catch (Exception e) {

								}
								
								try {
									fileItemList.add(fileItem);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileItemList;
	}
	
	/**
	 * Paged folder listing with act=noid3. Items are appended to the caller's list, and the method
	 * returns a total count, or -1 when the status is "0" or the request throws. maxItems is sent
	 * as cpp and pageIndex as pages, both as given with no range checks.
	 */
	public static int getFolderList(
			MusicRemoteUser remoteUser, 
			String folderPath, 
			int maxItems, 
			int pageIndex, 
			ArrayList<MusicRemoteFileItem> fileItemList) {
		
		int totalCounts = -1;

		try {
			// Strips a single leading slash, as in the unpaged listing.
			if (folderPath.startsWith("/")) {
				folderPath = folderPath.substring(1);
			}
			
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_get_list_api.php",
					"?from=gphone",
					"&act=noid3",
					"&type=list",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&foldername=",
					URLEncoder.encode(folderPath, ENC),
					"&cpp=",
					URLEncoder.encode(Integer.toString(maxItems), ENC),
					"&pages=",
					URLEncoder.encode(Integer.toString(pageIndex), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			// The early return keeps -1 as the failure value. A missing status makes compareTo
			// throw and also ends with -1.
			if (status.compareTo("0") == 0) {
				return totalCounts;
			}

			// TotalCounts is read before the entries so the server's figure can override the local
			// count at the end.
			String totalCountsString = xmlParser.getTagValue("TotalCounts");

			// A null list skips parsing, so the call only asks the server for its count.
			if (fileItemList != null) {
				Document doc = xmlParser.getDoc();

				NodeList nodeList = doc.getElementsByTagName("data");
				for (int i = 0; i < nodeList.getLength(); i++) {
					try {
						if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							NodeList dataList = nodeList.item(i)
									.getChildNodes();

							String debug = XMLParsingUtil
									.getNodeValuebyName(dataList, "debug");

							String fileName = XMLParsingUtil
									.getNodeValuebyName(dataList, "FileName");
							
							String fileType = XMLParsingUtil
									.getNodeValuebyName(dataList, "FileType");

							String fullPath = XMLParsingUtil
									.getNodeValuebyName(dataList, "FullPath");

							String extension = XMLParsingUtil
									.getNodeValuebyName(dataList, "Extension");

							String imagePath = XMLParsingUtil
									.getNodeValuebyName(dataList, "ImagePath");

							String audioPlaytime = XMLParsingUtil
									.getNodeValuebyName(dataList,
											"audio_playtime");

							String title = XMLParsingUtil.getNodeValuebyName(
									dataList, "Title");

							String artist = XMLParsingUtil.getNodeValuebyName(
									dataList, "Artist");

							String album = XMLParsingUtil.getNodeValuebyName(
									dataList, "Album");

							String trackNumber = XMLParsingUtil
									.getNodeValuebyName(dataList, "Tracknumber");

							String genre = XMLParsingUtil.getNodeValuebyName(
									dataList, "Genre");

							String hasPermission = XMLParsingUtil
									.getNodeValuebyName(dataList, "hasPermission");

							String did = XMLParsingUtil.getNodeValuebyName(
									dataList, "did");

							// The URL is built the same way as in the unpaged listing: the sid is
							// encoded, extension and fullPath are embedded as received, and the
							// result is decoded into the item's path.
							String fileUrl = StringUtil.getString(
									remoteUser.getSSL(),
									remoteUser.getServerHost(),
									remoteUser.getPort(),
									"/musicstation/api/as_get_file_api.php?sid=",
									URLEncoder.encode(remoteUser.getSid(), ENC),
									"&ext=", 
									extension, 
									"&f=", 
									fullPath);
							
							MusicRemoteFileItem fileItem = new MusicRemoteFileItem(
									fileName,
									URLDecoder.decode(extension, ENC),
									URLDecoder.decode(fileType, ENC));
							
							try {
								fileItem.setPath(URLDecoder.decode(fileUrl, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setOriginalPath(URLDecoder.decode(fullPath, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setImage(imagePath);
							} catch (Exception e) {

							}
							
							try {
								fileItem.setAudioPlaytime(URLDecoder.decode(audioPlaytime, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setTitle(URLDecoder.decode(title, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setArtist(URLDecoder.decode(artist, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setAlbum(URLDecoder.decode(album, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setTrackNumber(URLDecoder.decode(trackNumber, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setDid(URLDecoder.decode(did, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setDebug(URLDecoder.decode(debug, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setGenre(URLDecoder.decode(genre, ENC));
							} catch (Exception e) {

							}
							
							try {
								fileItem.setPermitted(Integer.parseInt(URLDecoder.decode(hasPermission, ENC)) == 1);
							} catch (Exception e) {

							}
								
							try {
								// Entries are appended after whatever the caller's list already
								// held; nothing is cleared first.
								fileItemList.add(fileItem);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// This counts the whole list, including items present before the call. For
				// example, a list holding 5 items that gains 20 from this page yields 25 unless
				// the server sends TotalCounts.
				totalCounts = fileItemList.size();
			}

			// The server's total count takes precedence over the number of parsed items
			if (totalCountsString != null && totalCountsString.length() > 0) {
				// A non-numeric TotalCounts is ignored and the size-based count stands. With a
				// null list and no TotalCounts, the result stays -1 even though the server
				// accepted the request.
				try {
					totalCounts = Integer.parseInt(totalCountsString);
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return totalCounts;
	}
	
	/**
	 * Lists the entries of one playlist with act=playlist, passing the path as pl_id after
	 * removing a single leading '/'. Returns null on status "0" or on any exception. Otherwise it
	 * returns a possibly empty list of items that include pl_id, desc and url.
	 */
	public static ArrayList<MusicRemoteFileItem> getPlaylistList(
			MusicRemoteUser remoteUser,
			String playlistPath) {
		ArrayList<MusicRemoteFileItem> fileItemList = null;

		try {
			if (playlistPath.startsWith("/")) {
				playlistPath = playlistPath.substring(1);
			}
			
			// The identifier travels URL-encoded as pl_id. For example, "/12" is sent as "12" and
			// "/My List" as "My+List".
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_get_list_api.php",
					"?from=gphone",
					"&act=playlist",
					"&type=list",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&pl_id=",
					URLEncoder.encode(playlistPath, ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			if (status.compareTo("0") != 0) {
				fileItemList = new ArrayList<MusicRemoteFileItem>();
				if (fileItemList != null) {
					Document doc = xmlParser.getDoc();

					NodeList nodeList = doc.getElementsByTagName("data");
					for (int i = 0; i < nodeList.getLength(); i++) {
						try {
							if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
								NodeList dataList = nodeList.item(i)
										.getChildNodes();

								String debug = XMLParsingUtil
										.getNodeValuebyName(dataList, "debug");

								String fileName = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileName");
								
								String fileType = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileType");

								String fullPath = XMLParsingUtil
										.getNodeValuebyName(dataList, "FullPath");

								String extension = XMLParsingUtil
										.getNodeValuebyName(dataList, "Extension");

								String imagePath = XMLParsingUtil
										.getNodeValuebyName(dataList, "ImagePath");

								String audioPlaytime = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"audio_playtime");

								String title = XMLParsingUtil
										.getNodeValuebyName(dataList, "Title");

								String artist = XMLParsingUtil
										.getNodeValuebyName(dataList, "Artist");

								String album = XMLParsingUtil
										.getNodeValuebyName(dataList, "Album");

								String trackNumber = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"Tracknumber");

								String genre = XMLParsingUtil
										.getNodeValuebyName(dataList, "Genre");

								String hasPermission = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"hasPermission");

								String did = XMLParsingUtil
										.getNodeValuebyName(dataList, "did");

								String playlistId = XMLParsingUtil
										.getNodeValuebyName(dataList, "pl_id");

								String description = XMLParsingUtil
										.getNodeValuebyName(dataList, "desc");

								String url = XMLParsingUtil
										.getNodeValuebyName(dataList, "url");

								// The URL is built the same way as in the other listings: the sid
								// is encoded, extension and fullPath are embedded raw, and the
								// string is decoded before setPath.
								String fileUrl = StringUtil.getString(
										remoteUser.getSSL(),
										remoteUser.getServerHost(),
										remoteUser.getPort(),
										"/musicstation/api/as_get_file_api.php?sid=",
										URLEncoder.encode(remoteUser.getSid(), ENC),
										"&ext=", 
										extension, 
										"&f=", 
										fullPath);
								
								// An entry missing Extension or FileType throws here and is
								// skipped by the per-element catch.
								MusicRemoteFileItem fileItem = new MusicRemoteFileItem(
										fileName,
										URLDecoder.decode(extension, ENC),
										URLDecoder.decode(fileType, ENC));
								
								try {
									fileItem.setPath(URLDecoder.decode(fileUrl, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setOriginalPath(URLDecoder.decode(fullPath, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setImage(imagePath);
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAudioPlaytime(URLDecoder.decode(audioPlaytime, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTitle(URLDecoder.decode(title, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setArtist(URLDecoder.decode(artist, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAlbum(URLDecoder.decode(album, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTrackNumber(URLDecoder.decode(trackNumber, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDid(URLDecoder.decode(did, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDebug(URLDecoder.decode(debug, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setGenre(URLDecoder.decode(genre, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setPermitted(Integer.parseInt(URLDecoder.decode(hasPermission, ENC)) == 1);
								} catch (Exception e) {

								}
								
								try {
									fileItem.setPlId(URLDecoder.decode(playlistId, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDescription(URLDecoder.decode(description, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setUrl(URLDecoder.decode(url, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItemList.add(fileItem);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileItemList;
	}
	
	/**
	 * Requests act=radio with the same pl_id handling and the same response parsing as
	 * getPlaylistList. It returns null on status "0" or on failure, and otherwise a possibly empty
	 * list of items that include pl_id, desc and url.
	 */
	public static ArrayList<MusicRemoteFileItem> getRadioList(
			MusicRemoteUser remoteUser,
			String playlistPath) {
		ArrayList<MusicRemoteFileItem> fileItemList = null;

		try {
			if (playlistPath.startsWith("/")) {
				playlistPath = playlistPath.substring(1);
			}
			
			// Only the act value differs from the playlist request; the leading-slash strip and
			// the pl_id encoding are the same.
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_get_list_api.php",
					"?from=gphone",
					"&act=radio",
					"&type=list",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&pl_id=",
					URLEncoder.encode(playlistPath, ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			if (status.compareTo("0") != 0) {
				fileItemList = new ArrayList<MusicRemoteFileItem>();
				if (fileItemList != null) {
					Document doc = xmlParser.getDoc();

					NodeList nodeList = doc.getElementsByTagName("data");
					for (int i = 0; i < nodeList.getLength(); i++) {
						try {
							if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
								NodeList dataList = nodeList.item(i)
										.getChildNodes();

								String debug = XMLParsingUtil
										.getNodeValuebyName(dataList, "debug");

								String fileName = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileName");
								
								String fileType = XMLParsingUtil
										.getNodeValuebyName(dataList, "FileType");

								String fullPath = XMLParsingUtil
										.getNodeValuebyName(dataList, "FullPath");

								String extension = XMLParsingUtil
										.getNodeValuebyName(dataList, "Extension");

								String imagePath = XMLParsingUtil
										.getNodeValuebyName(dataList, "ImagePath");

								String audioPlaytime = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"audio_playtime");

								String title = XMLParsingUtil
										.getNodeValuebyName(dataList, "Title");

								String artist = XMLParsingUtil
										.getNodeValuebyName(dataList, "Artist");

								String album = XMLParsingUtil
										.getNodeValuebyName(dataList, "Album");

								String trackNumber = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"Tracknumber");

								String genre = XMLParsingUtil
										.getNodeValuebyName(dataList, "Genre");

								String hasPermission = XMLParsingUtil
										.getNodeValuebyName(dataList,
												"hasPermission");

								String did = XMLParsingUtil
										.getNodeValuebyName(dataList, "did");

								String playlistId = XMLParsingUtil
										.getNodeValuebyName(dataList, "pl_id");

								String description = XMLParsingUtil
										.getNodeValuebyName(dataList, "desc");

								String url = XMLParsingUtil
										.getNodeValuebyName(dataList, "url");

								// The URL is built the same way as in the other listings: the sid
								// is encoded, extension and fullPath are embedded raw, and the
								// string is decoded before setPath.
								String fileUrl = StringUtil.getString(
										remoteUser.getSSL(),
										remoteUser.getServerHost(),
										remoteUser.getPort(),
										"/musicstation/api/as_get_file_api.php?sid=",
										URLEncoder.encode(remoteUser.getSid(), ENC),
										"&ext=", 
										extension, 
										"&f=", 
										fullPath);
								
								// An entry missing Extension or FileType throws here and is
								// skipped by the per-element catch.
								MusicRemoteFileItem fileItem = new MusicRemoteFileItem(
										fileName,
										URLDecoder.decode(extension, ENC),
										URLDecoder.decode(fileType, ENC));
								
								try {
									fileItem.setPath(URLDecoder.decode(fileUrl, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setOriginalPath(URLDecoder.decode(fullPath, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setImage(imagePath);
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAudioPlaytime(URLDecoder.decode(audioPlaytime, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTitle(URLDecoder.decode(title, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setArtist(URLDecoder.decode(artist, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setAlbum(URLDecoder.decode(album, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setTrackNumber(URLDecoder.decode(trackNumber, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDid(URLDecoder.decode(did, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDebug(URLDecoder.decode(debug, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setGenre(URLDecoder.decode(genre, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setPermitted(Integer.parseInt(URLDecoder.decode(hasPermission, ENC)) == 1);
								} catch (Exception e) {

								}
								
								try {
									fileItem.setPlId(URLDecoder.decode(playlistId, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setDescription(URLDecoder.decode(description, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItem.setUrl(URLDecoder.decode(url, ENC));
								} catch (Exception e) {

								}
								
								try {
									fileItemList.add(fileItem);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileItemList;
	}

	/**
	 * Asks HttpUtil.testURLResponse about a file URL and returns its answer. Returns false if
	 * building the URL throws, for example on a null path or sid.
	 */
	public static boolean testGetFile(MusicRemoteUser remoteUser, String filePath) {
		boolean bStatus = false;

		try {
			// Unlike the listing URLs, this one URL-encodes the file path and sends no ext
			// parameter. A path such as "a b.mp3" is sent as "a+b.mp3".
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_get_file_api.php?from=gphone",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&f=",
					URLEncoder.encode(filePath, ENC));
			
			bStatus = HttpUtil.testURLResponse(purl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}
	
	/**
	 * Starts playback of one file on the server. Returns true only when the reply's status parses
	 * to 1. A null or non-numeric status throws inside the try and gives false.
	 */
	public static boolean playMusic(MusicRemoteUser remoteUser, String filePath, int offset, boolean repeat, int volume) {
		boolean bStatus = false;
		
		try {
			// offset is sent twice, as t and as ss. repeat maps true to "2" and false to "1", and
			// "p=null" is literal text. Volume goes through as given, with no range check here.
			// For example, repeat=true with offset 30 sends "&t=30&ss=30&repeat=2".
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_localplayback.php",
					"?from=gphone",
					"&a=play",
					"&p=null",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&usr_id=",
					URLEncoder.encode(Integer.toString(remoteUser.getUserId()), ENC),
					"&f=",
					URLEncoder.encode(filePath, ENC),
					"&t=",
					URLEncoder.encode(Integer.toString(offset), ENC),
					"&ss=",
					URLEncoder.encode(Integer.toString(offset), ENC),
					"&repeat=",
					URLEncoder.encode(repeat ? "2" : "1", ENC),
					"&v=",
					URLEncoder.encode(Integer.toString(volume), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			// Unlike logout, the status is parsed without URL-decoding, so only a plain "1"
			// succeeds.
			if (Integer.parseInt(status) == 1) {
				String action = xmlParser.getTagValue("action");
				String currentVolume = xmlParser.getTagValue("volume");
				String isEnabledControlSound = xmlParser.getTagValue("checksoundenable");
				String nextMusic = xmlParser.getTagValue("nextmusic");

				bStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}
	
	/**
	 * Sends the stop action with the sid and the offset as t. Returns true only when the reply
	 * status parses to 1.
	 */
	public static boolean stopMusic(MusicRemoteUser remoteUser, int offset) {
		boolean bStatus = false;
		
		try {
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_localplayback.php",
					"?from=gphone",
					"&a=stop",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&t=",
					URLEncoder.encode(Integer.toString(offset), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			if (Integer.parseInt(status) == 1) {
				String action = xmlParser.getTagValue("action");
				String currentVolume = xmlParser.getTagValue("volume");
				String isEnabledControlSound = xmlParser.getTagValue("checksoundenable");
				String nextMusic = xmlParser.getTagValue("nextmusic");

				bStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}
	
	/**
	 * Sends the repeat mode integer unchanged as repmode. playMusic instead derives 2 or 1 from a
	 * boolean, so callers choose the raw mode value here. Returns true only on a status of exactly
	 * 1.
	 */
	public static boolean setRepeat(MusicRemoteUser remoteUser, int repeatMode) {
		boolean bStatus = false;
		
		try {
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_localplayback.php",
					"?from=gphone",
					"&a=setrepeatmode",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&repmode=",
					URLEncoder.encode(Integer.toString(repeatMode), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			if (Integer.parseInt(status) == 1) {
				String action = xmlParser.getTagValue("action");
				String currentVolume = xmlParser.getTagValue("volume");
				String isEnabledControlSound = xmlParser.getTagValue("checksoundenable");
				String nextMusic = xmlParser.getTagValue("nextmusic");

				bStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}
	
	/**
	 * Sends the volume integer unchanged as v, with no clamping in this method. Returns true only
	 * when the reply status parses to 1.
	 */
	public static boolean setVolume(MusicRemoteUser remoteUser, int volume) {
		boolean bStatus = false;
		
		try {
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_localplayback.php",
					"?from=gphone",
					"&a=setvolume",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC),
					"&v=",
					URLEncoder.encode(Integer.toString(volume), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String status = xmlParser.getTagValue("status");

			if (Integer.parseInt(status) == 1) {
				String action = xmlParser.getTagValue("action");
				String currentVolume = xmlParser.getTagValue("volume");
				String isEnabledControlSound = xmlParser.getTagValue("checksoundenable");
				String nextMusic = xmlParser.getTagValue("nextmusic");

				bStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bStatus;
	}
	
	/**
	 * Polls the server's playback state and maps the reply into a MusicRemotePlaybackStatus.
	 * Returns null when the reply is not a checkplaystatus answer, when errorcode equals
	 * MUSICSTOPFAILED, or when anything throws.
	 */
	public static MusicRemotePlaybackStatus getLocalPlaybackStatus(MusicRemoteUser remoteUser) {
		MusicRemotePlaybackStatus playbackStatus = null;
		
		try {
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/api/as_localplayback.php",
					"?from=gphone",
					"&a=checkplaystatus",
					"&sid=", 
					URLEncoder.encode(remoteUser.getSid(), ENC));
			
			String purlContent = HttpUtil.getURLResponse(purl);

			CommonFunctions xmlParser = new CommonFunctions(purlContent);

			String action = xmlParser.getTagValue("action");
			String errorCode = xmlParser.getTagValue("errorcode");

			// Both action and errorcode tags must be present. A null from either makes compareTo
			// throw, and the method returns null rather than a partial status.
			if (action.compareTo("checkplaystatus") == 0) {
				if (errorCode.compareTo("MUSICSTOPFAILED") != 0) {
					// In this reply, status is the playing flag, not a success code. It is read
					// only after the action and error checks pass.
					String status = xmlParser.getTagValue("status");
					String currentVolume = xmlParser.getTagValue("volume");
					String sourcePath = xmlParser.getTagValue("sourcepath");
					String filePath = xmlParser.getTagValue("filepath");
					String playlistId = xmlParser.getTagValue("plid");
					String lastPlayedTime = xmlParser.getTagValue("lastplayedtime");
					String isEnabledControlSound = xmlParser.getTagValue("checksoundenable");
					String nextMusic = xmlParser.getTagValue("nextmusic");
					String repeatMode = xmlParser.getTagValue("repeatmode");
					String lastPausedTime = xmlParser.getTagValue("pausetime");
		
					// The status object exists only after both checks pass. Each field below is
					// filled independently, so a missing tag leaves that property at its default.
					playbackStatus = new MusicRemotePlaybackStatus();
					
					try {
						// The playing flag is set only for the integer 1; any other integer means
						// not playing.
						playbackStatus.setPlaying(Integer.parseInt(URLDecoder.decode(status, ENC)) == 1);
					} catch (Exception e) {

					}
					
					try {
						playbackStatus.setVolume(Integer.parseInt(URLDecoder.decode(currentVolume, ENC)));
					} catch (Exception e) {

					}
					
					try {
						playbackStatus.setSourcePath(URLDecoder.decode(sourcePath, ENC));
					} catch (Exception e) {

					}
					
					try {
						playbackStatus.setFilePath(URLDecoder.decode(filePath, ENC));
					} catch (Exception e) {

					}
					
					try {
						playbackStatus.setPlId(URLDecoder.decode(playlistId, ENC));
					} catch (Exception e) {

					}
					
					try {
						// lastplayedtime and pausetime must decode to integers. Otherwise those
						// two properties keep their defaults, and the other fields are unaffected.
						playbackStatus.setLastPlayedTime(Integer.parseInt(URLDecoder.decode(lastPlayedTime, ENC)));
					} catch (Exception e) {

					}
					
					try {
						playbackStatus.setSoundEnabled(Integer.parseInt(URLDecoder.decode(isEnabledControlSound, ENC)) == 1);
					} catch (Exception e) {

					}
					
					try {
						playbackStatus.setNextMusic(URLDecoder.decode(nextMusic, ENC));
					} catch (Exception e) {

					}
					
					try {
						// The repeat mode comes back as the same integer form that setRepeat
						// sends.
						playbackStatus.setRepeatMode(Integer.parseInt(URLDecoder.decode(repeatMode, ENC)));
					} catch (Exception e) {

					}
					
					try {
						playbackStatus.setLastPausedTime(Integer.parseInt(URLDecoder.decode(lastPausedTime, ENC)));
					} catch (Exception e) {

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return playbackStatus;
	}
	
	/**
	 * Downloads an image from a path relative to /musicstation/ and returns
	 * HttpUtil.getURLBitmap's result, or null if anything throws. This URL carries no sid, and the
	 * path is not URL-encoded.
	 */
	public static Bitmap getThumbnailFile(MusicRemoteUser remoteUser, String filePath) {
		Bitmap bitmap = null;

		try {
			// Removes one leading "./". For example, "./thumbs/x.jpg" is fetched from
			// "/musicstation/thumbs/x.jpg", while a path without that prefix is appended as given.
			if (filePath.startsWith("./")) {
				filePath = filePath.substring(2);
			}
			
			String purl = StringUtil.getString(
					remoteUser.getSSL(),
					remoteUser.getServerHost(),
					remoteUser.getPort(),
					"/musicstation/",
					filePath);
			
			bitmap = HttpUtil.getURLBitmap(purl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
