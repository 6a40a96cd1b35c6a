/*
 * Wraps a media server's HTTP API for audio playlists: it builds request URLs from a User's
 * connection details and session id, fetches them with HttpRequestUtil and parses the XML replies
 * with the JDK DOM parser into PlayListItem and FileItem lists. A special playlist named "Recently
 * Play List" tracks recently played songs, and its server id is cached in the static
 * SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID, where the empty string means "not yet known". Lookups
 * fill that cache, deletion clears it, and adding a song may set it from the server's reply. Every
 * list fetch goes through get_list_api.php with a different mode parameter, and every change goes
 * through manage_api.php.
 */
package com.zendavel.qmobile.controller;

import android.util.Log;

import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.mediacenter.util.HttpRequestUtil;
import com.zendavel.qmobile.mediacenter.util.XMLParsingUtil;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.PlayListItem;
import com.zendavel.qmobile.vo.User;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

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
 * Holds no instance state; every method is static, and the only state they share is the
 * SystemConfig playlist-id cache.
 */
public class PlaylistController {
	private final static String TAG = "PlaylistController";

	/**
	 * Resolves the id first, using the cache or a server lookup, and only then issues the delete,
	 * so callers need not know the id.
	 */
	public static boolean deleteCurrentlyPlayedList(User info) {
		String playListID = getCurrentlyPlayedListID(info);
		if (playListID != null)
			return delCurrentlyPlayedList(info, playListID);
		else
			return false;
	}

	/**
	 * Returns the cached id when set; otherwise scans every playlist for the exact name "Recently
	 * Play List". If several playlists share that name, the last match wins. If none matches, the
	 * empty string is returned and nothing is cached, so the next call asks the server again.
	 */
	public static String getCurrentlyPlayedListID(User info) {
		String PlayListID = SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID;
		if (PlayListID.equals("")) {
			final ArrayList<PlayListItem> PlaylistArray = getAllPlaylist(info);
			if (PlaylistArray != null) {
				for (PlayListItem playListItem : PlaylistArray) {
					if (playListItem.getPlaylistName().equals("Recently Play List")) {
						PlayListID = playListItem.getPlaylistID();
						SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID = PlayListID;
					}
				}
			}
		}
		return PlayListID;
	}

	/**
	 * Sends do=del for the given id and returns true whenever info is non-null, whatever the
	 * server replied, since the response is only logged.
	 */
	public static boolean delCurrentlyPlayedList(User info, String playListID) {
		if (info != null) {

			String destUrl = info.getSSL() + info.getServerHost()
					+ info.getPort() + "/MSV2/api/manage_api.php";
			destUrl = destUrl + "?sid=" + info.getSid();
			destUrl = destUrl + "&act=playlist";
			destUrl = destUrl + "&do=del";
			destUrl = destUrl + "&pl_id=" + playListID;
			destUrl = destUrl + "&from=gphone";

			String response = HttpRequestUtil.getURLResponse(destUrl);
			Log.i(TAG, "response:\n" + response);
			// Clears the cache unconditionally, so the next lookup or add rediscovers or recreates
			// the list instead of reusing a deleted id.
			SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID = "";
		} else
			return false;

		return true;
	}

	/**
	 * Counts the tracks in the recently played list. Unlike getCurrentlyPlayedListID, a lookup
	 * result found here is not written back to the cache.
	 */
	public static int getNumberofCurrentlyPlayedList(User info) {
		int nrOfTracks = 0;
		String playListID = SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID;
		if (playListID.equals("")) {
			final ArrayList<PlayListItem> PlaylistArray = getAllPlaylist(info);
			if (PlaylistArray != null) {
				for (PlayListItem playListItem : PlaylistArray) {
					if (playListItem.getPlaylistName().equals("Recently Play List")) {
						playListID = playListItem.getPlaylistID();
					}
				}
			}
		}

		// When no id was found, playListID is still the empty string and the request goes out with
		// an empty pl_id.
		ArrayList<FileItem> playedSongList = getAllPlaylistItems(info,
				playListID);

		if (playedSongList != null && playedSongList.size() > 0) {
			// A reply whose first entry has an empty title is counted as zero tracks; for example,
			// one data element with no title yields 0, not 1.
			if (playedSongList.get(0).getTitle().equals("")) {
				nrOfTracks = 0;
			} else
				nrOfTracks = playedSongList.size();
		}
		return nrOfTracks;
	}

	/**
	 * Puts the song at the head of the recently played list, creating the list when no id is
	 * known. Returns false only when parsing the server's reply fails; a null response, an
	 * encoding failure or a caught NullPointerException still end in true.
	 */
	public static boolean addCurrentlyPlayedList(User info, FileItem song) {

		String playListID = SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID;
		try {
			// Same lookup as in getCurrentlyPlayedListID, but without the null check on the
			// fetched list and without caching the match; the cache is filled later from the
			// server's reply.
			if (playListID.equals("")) {
				final ArrayList<PlayListItem> PlaylistArray = getAllPlaylist(info);

				for (PlayListItem playListItem : PlaylistArray) {
					if (playListItem.getPlaylistName().equals(
							"Recently Play List")) {
						playListID = playListItem.getPlaylistID();
					}
				}
			}

			String destUrl = info.getSSL() + info.getServerHost()
					+ info.getPort() + "/MSV2/api/manage_api.php";
			// A known id means the list exists, so the whole ordered list is rewritten with
			// do=save; otherwise do=add creates it with this one song.
			if (!playListID.equals("")) {
				ArrayList<FileItem> playedSongList = getAllPlaylistItems(
						info, playListID);

				String itemPath = "";

				// the played song goes first, followed by the other songs of the list
				for (FileItem fileItem : playedSongList) {
					// Entries with the same original path as the song are dropped so it is not
					// listed twice. Example: list paths A, B, C and song B give itemPath ",A,C"
					// and item_path "B,A,C" before URL encoding.
					if (!fileItem.getOriginalPath().equals(
							song.getOriginalPath()))
						itemPath += "," + fileItem.getOriginalPath();
				}
				destUrl = destUrl + "?sid=" + info.getSid();
				destUrl = destUrl + "&act=playlist";
				destUrl = destUrl + "&do=save";
				destUrl = destUrl + "&pl_id=" + playListID;
				destUrl = destUrl
						+ "&playlist_name="
						+ URLEncoder
								.encode("Recently Play List", "UTF-8");
				// The combined comma-separated path string is encoded as a whole, so the commas
				// are sent percent-encoded.
				destUrl = destUrl + "&item_path="
						+ URLEncoder.encode(song.getOriginalPath() + itemPath, "UTF-8");
				destUrl = destUrl + "&from=gphone";
			} else {

				destUrl = destUrl + "?sid=" + info.getSid();
				destUrl = destUrl + "&act=playlist";
				destUrl = destUrl + "&do=add";
				destUrl = destUrl
						+ "&playlist_name="
						+ URLEncoder
								.encode("Recently Play List", "UTF-8");
				destUrl = destUrl + "&item_path="
						+ URLEncoder.encode(song.getOriginalPath(), "UTF-8");
				destUrl = destUrl + "&from=gphone";

			}
			// The regex replaces the session id value with asterisks so it is not written to the
			// log.
			Log.i(TAG, "destUrl: " + destUrl.replaceAll("sid=[^&]*", "sid=***"));
			String response = HttpRequestUtil.getURLResponse(destUrl);
			if (response != null) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;

					db = dbf.newDocumentBuilder();

					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(response));
					Document doc = db.parse(is);
					// The manage API reply is read from QDocRoot elements; their child nodes carry
					// the status and pl_id values.
					NodeList nodemedia = doc.getElementsByTagName("QDocRoot");
					if (nodemedia.getLength() > 0) {
						for (int i = 0; i < nodemedia.getLength(); i++) {
							if (nodemedia.item(i).getNodeType() == Node.ELEMENT_NODE) {
								Element Media = (Element) nodemedia.item(i);
								NodeList fileItem = Media.getChildNodes();
								String status = XMLParsingUtil.getNodeValuebyName(fileItem,
										"status");

								String plid = XMLParsingUtil.getNodeValuebyName(fileItem,
										"pl_id");
								// The cache is only filled while still empty and only on status
								// "1", so an id found earlier is never overwritten by a reply.
								if (status.equals("1")
										&& SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID
												.equals(""))
									SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID = plid;
							}
						}
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					return false;
				} catch (SAXException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					Log.i("exception", e.toString());
					return false;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e(TAG, "Null pointer exception");
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Lists every audio playlist as id and name pairs. Returns null for a null User or any parse
	 * failure, and an empty list when the response is null.
	 */
	public static ArrayList<PlayListItem> getAllPlaylist(User info) {

		ArrayList<PlayListItem> PlaylistArray = null;
		if (info == null)
			return PlaylistArray;
		PlaylistArray = new ArrayList<PlayListItem>();

		String destUrl = info.getSSL() + info.getServerHost() + info.getPort()
				+ "/MSV2/api/get_list_api.php";

		destUrl = destUrl + "?sid=" + info.getSid();
		destUrl = destUrl + "&" + "type=" + "audio";
		destUrl = destUrl + "&" + "mode=" + "playlist";
		destUrl = destUrl + "&from=gphone";

		String response = HttpRequestUtil.getURLResponse(destUrl);

		if (response != null) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db;

				db = dbf.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				Document doc = db.parse(is);
				// getElementsByTagName searches all descendants, so each data element anywhere in
				// the reply becomes one entry.
				NodeList nodemedia = doc.getElementsByTagName("data");
				if (nodemedia.getLength() > 0) {
					for (int i = 0; i < nodemedia.getLength(); i++) {
						if (nodemedia.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element Media = (Element) nodemedia.item(i);
							NodeList fileItem = Media.getChildNodes();
							String plid = XMLParsingUtil.getNodeValuebyName(fileItem,
									"pl_id");
							String name = XMLParsingUtil.getNodeValuebyName(fileItem,
									"name");
							// Entries are added in document order, which the recently-played
							// lookup depends on when duplicate names exist.
							PlaylistArray.add(new PlayListItem(plid, name));
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				PlaylistArray = null;
			} catch (SAXException e) {
				e.printStackTrace();
				PlaylistArray = null;
			} catch (IOException e) {
				e.printStackTrace();
				PlaylistArray = null;
			} catch (Exception e) {
				Log.i("exception", e.toString());
				PlaylistArray = null;
			}
		}

		return PlaylistArray;
	}

	/**
	 * Lists albums with the same request and error handling as getAllPlaylist but mode=album. Each
	 * entry holds the album name and an empty id, so songs are fetched by name through
	 * getAlbumPlaylistItems.
	 */
	public static ArrayList<PlayListItem> getAlbumPlaylist(User info) {

		ArrayList<PlayListItem> playlistArray = null;
		if (info == null)
			return playlistArray;
		playlistArray = new ArrayList<PlayListItem>();

		String destUrl = info.getSSL() + info.getServerHost() + info.getPort()
				+ "/MSV2/api/get_list_api.php";

		destUrl = destUrl + "?sid=" + info.getSid();
		destUrl = destUrl + "&" + "type=" + "audio";
		destUrl = destUrl + "&" + "mode=" + "album";
		destUrl = destUrl + "&from=gphone";

		String response = HttpRequestUtil.getURLResponse(destUrl);

		if (response != null) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db;

				db = dbf.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				Document doc = db.parse(is);
				NodeList nodemedia = doc.getElementsByTagName("data");
				String plid = "";
				if (nodemedia.getLength() > 0) {
					for (int i = 0; i < nodemedia.getLength(); i++) {
						if (nodemedia.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element Media = (Element) nodemedia.item(i);
							NodeList fileItem = Media.getChildNodes();
							String albumName = XMLParsingUtil.getNodeValuebyName(
									fileItem, "album");

							playlistArray
									.add(new PlayListItem(plid, albumName));
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				playlistArray = null;
			} catch (SAXException e) {
				e.printStackTrace();
				playlistArray = null;
			} catch (IOException e) {
				e.printStackTrace();
				playlistArray = null;
			} catch (Exception e) {
				Log.i("exception", e.toString());
				playlistArray = null;
			}
		}

		return playlistArray;
	}

	/**
	 * Same as getAlbumPlaylist but with mode=artist, reading the artist field; ids are again empty
	 * and songs are fetched through getArtistPlaylistItems.
	 */
	public static ArrayList<PlayListItem> getArtistPlaylist(User info) {

		ArrayList<PlayListItem> playlistArray = null;
		if (info == null)
			return playlistArray;
		playlistArray = new ArrayList<PlayListItem>();

		String destUrl = info.getSSL() + info.getServerHost() + info.getPort()
				+ "/MSV2/api/get_list_api.php";

		destUrl = destUrl + "?sid=" + info.getSid();
		destUrl = destUrl + "&" + "type=" + "audio";
		destUrl = destUrl + "&" + "mode=" + "artist";
		destUrl = destUrl + "&from=gphone";

		String response = HttpRequestUtil.getURLResponse(destUrl);

		if (response != null) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db;

				db = dbf.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				Document doc = db.parse(is);
				NodeList nodemedia = doc.getElementsByTagName("data");
				String plid = "";
				if (nodemedia.getLength() > 0) {
					for (int i = 0; i < nodemedia.getLength(); i++) {
						if (nodemedia.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element Media = (Element) nodemedia.item(i);
							NodeList fileItem = Media.getChildNodes();
							String artist = XMLParsingUtil.getNodeValuebyName(
									fileItem, "artist");

							playlistArray
									.add(new PlayListItem(plid, artist));
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				playlistArray = null;
			} catch (SAXException e) {
				e.printStackTrace();
				playlistArray = null;
			} catch (IOException e) {
				e.printStackTrace();
				playlistArray = null;
			} catch (Exception e) {
				Log.i("exception", e.toString());
				playlistArray = null;
			}
		}

		return playlistArray;
	}

	/**
	 * Fetches every audio track (mode=title). Returns null for a null User or a parse failure and
	 * an empty list on a null response.
	 */
	public static ArrayList<FileItem> getSongPlaylist(User info) {

		ArrayList<FileItem> audioList = null;
		if (info == null)
			return audioList;
		audioList = new ArrayList<FileItem>();

		String destUrl = info.getSSL() + info.getServerHost() + info.getPort()
				+ "/MSV2/api/get_list_api.php";

		destUrl = destUrl + "?sid=" + info.getSid();
		destUrl = destUrl + "&" + "type=" + "audio";
		destUrl = destUrl + "&" + "mode=" + "title";
		destUrl = destUrl + "&from=gphone";
		Log.i(TAG, "destUrl: " + destUrl.replaceAll("sid=[^&]*", "sid=***"));
		String response = HttpRequestUtil.getURLResponse(destUrl);

		if (response != null) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db;

				db = dbf.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				Document doc = db.parse(is);
				NodeList nodemedia = doc.getElementsByTagName("data");
				String path = "";
				if (nodemedia.getLength() > 0) {
					for (int i = 0; i < nodemedia.getLength(); i++) {
						if (nodemedia.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element Media = (Element) nodemedia.item(i);
							NodeList fileItem = Media.getChildNodes();
							String did = XMLParsingUtil.getNodeValuebyName(fileItem,
									"did");
							String name = XMLParsingUtil.getNodeValuebyName(fileItem,
									"name");
							String oriPath = XMLParsingUtil.getNodeValuebyName(
									fileItem, "path");
							// The playable URL points at get_file_api.php with the session id and
							// the server path appended as received, without encoding.
							path = info.getSSL()
									+ info.getServerHost()
									+ info.getPort()
									+ "/MSV2/api/get_file_api.php?sid="
									+ info.getSid() + "&f=" + oriPath
									+ "&from=gphone";

							String time = XMLParsingUtil.getNodeValuebyName(
									fileItem, "audio_playtime");
							String album = XMLParsingUtil.getNodeValuebyName(
									fileItem, "album");
							String artist = XMLParsingUtil.getNodeValuebyName(
									fileItem, "artist");
							String title = XMLParsingUtil.getNodeValuebyName(fileItem,
									"title");
							String trackNumber = XMLParsingUtil.getNodeValuebyName(
									fileItem, "track_number");

							// The fifth FileItem argument is left empty here, whereas
							// getPlaylistItems passes the item's mtime in that slot.
							audioList.add(new FileItem(did, name, path,
									oriPath, "", time, album, artist, title,
									trackNumber));
						}
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				audioList = null;
			} catch (SAXException e) {
				e.printStackTrace();
				audioList = null;
			} catch (IOException e) {
				e.printStackTrace();
				audioList = null;
			} catch (Exception e) {
				Log.i("exception", e.toString());
				audioList = null;
			}
		}

		return audioList;
	}

	/**
	 * Each constant ends in "=" so that the value appended by getPlaylistItems completes the
	 * query; for example, album "Best Of" becomes "mode=album&album=Best+Of".
	 */
	private static String PLAYLIST_ITEM_MODE_ALL = "playlist&pl_id=";
	private static String PLAYLIST_ITEM_MODE_ALBUM = "album&album=";
	private static String PLAYLIST_ITEM_MODE_ARTIST = "artist&artist=";

	/**
	 * The playlist id is appended without URL encoding, unlike the album and artist names.
	 */
	public static ArrayList<FileItem> getAllPlaylistItems(User info,
			String playListID) {
		return getPlaylistItems(info, playListID, PLAYLIST_ITEM_MODE_ALL);
	}

	/**
	 * URLEncoder turns spaces into "+" and escapes reserved characters before the name joins the
	 * query. Returns null only when UTF-8 encoding is unavailable.
	 */
	public static ArrayList<FileItem> getAlbumPlaylistItems(User info,
			String album) {
		try {
			album = URLEncoder.encode(album, "UTF-8");
			return getPlaylistItems(info, album, PLAYLIST_ITEM_MODE_ALBUM);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<FileItem> getArtistPlaylistItems(User info,
			String artist) {
		try {
			artist = URLEncoder.encode(artist, "UTF-8");
			return getPlaylistItems(info, artist, PLAYLIST_ITEM_MODE_ARTIST);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches the tracks chosen by mode plus itemToIdentify, which callers must already have
	 * encoded. Returns null for a null User or a parse failure and an empty list on a null
	 * response; each track gets a streaming URL built from the session.
	 */
	public static ArrayList<FileItem> getPlaylistItems(User info,
			String itemToIdentify, String mode) {

		ArrayList<FileItem> audioList = null;
		if (info == null)
			return audioList;
		audioList = new ArrayList<FileItem>();

		String destUrl = info.getSSL() + info.getServerHost() + info.getPort()
				+ "/MSV2/api/get_list_api.php";

		destUrl = destUrl + "?sid=" + info.getSid();
		destUrl = destUrl + "&" + "type=" + "audio";
		// The mode constant supplies both the mode value and the name of the next parameter, so
		// itemToIdentify becomes that parameter's value.
		destUrl = destUrl + "&" + "mode=" + mode + itemToIdentify;
		destUrl = destUrl + "&from=gphone";
		Log.i(TAG, "destUrl: " + destUrl.replaceAll("sid=[^&]*", "sid=***"));
		String response = HttpRequestUtil.getURLResponse(destUrl);

		if (response != null) {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db;

				db = dbf.newDocumentBuilder();

				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				Document doc = db.parse(is);
				NodeList nodemedia = doc.getElementsByTagName("data");
				String path = "";
				if (nodemedia.getLength() > 0) {
					for (int i = 0; i < nodemedia.getLength(); i++) {
						if (nodemedia.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element Media = (Element) nodemedia.item(i);
							NodeList fileItem = Media.getChildNodes();
							String did = XMLParsingUtil.getNodeValuebyName(fileItem,
									"did");
							String name = XMLParsingUtil.getNodeValuebyName(fileItem,
									"name");
							String oriPath = XMLParsingUtil.getNodeValuebyName(
									fileItem, "path");
							path = info.getSSL()
									+ info.getServerHost()
									+ info.getPort()
									+ "/MSV2/api/get_file_api.php?sid="
									+ info.getSid() + "&f=" + oriPath
									+ "&from=gphone";

							// mtime fills the FileItem's time slot while audio_playtime goes in
							// the next slot, the reverse of the single audio_playtime that
							// getSongPlaylist passes.
							String time = XMLParsingUtil.getNodeValuebyName(
									fileItem, "mtime");
							String audio_playtime = XMLParsingUtil
									.getNodeValuebyName(fileItem, "audio_playtime");
							String album = XMLParsingUtil.getNodeValuebyName(
									fileItem, "album");
							String artist = XMLParsingUtil.getNodeValuebyName(
									fileItem, "artist");
							String title = XMLParsingUtil.getNodeValuebyName(fileItem,
									"title");
							String trackNumber = XMLParsingUtil.getNodeValuebyName(
									fileItem, "track_number");

							audioList.add(new FileItem(did, name, path,
									oriPath, time, audio_playtime, album,
									artist, title, trackNumber));
						}
					}
					// The size is logged only when at least one data node was present.
					Log.i(TAG, "audio list size: " + audioList.size());
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				audioList = null;
			} catch (SAXException e) {
				e.printStackTrace();
				audioList = null;
			} catch (IOException e) {
				e.printStackTrace();
				audioList = null;
			} catch (Exception e) {
				Log.i("exception", e.toString());
				audioList = null;
			}

		}

		return audioList;
	}

}
