/*
 * Part of the storage-server stand-in (see StandInServer): the jukebox. Albums, artists and songs
 * come from the ID3v1 tags of the audio files below the served folder; playlists are kept by the
 * stand-in, per user, as lists of files.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

class JukeboxApi {

	static final class Playlist {
		final String name;
		final List<File> items = new ArrayList<File>();

		Playlist(String name) {
			this.name = name;
		}
	}

	/** User name to that user's playlists by pl_id, in the order made. */
	final Map<String, Map<String, Playlist>> playlists = new LinkedHashMap<String, Map<String, Playlist>>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final StandInServer server;

	private JukeboxApi(StandInServer server) {
		this.server = server;
	}

	static void register(final StandInServer server) {
		final JukeboxApi jukebox = new JukeboxApi(server);
		server.register("/MSV2/api/get_list_api.php#audio#playlist", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				String user = r.user();
				if (user == null) {
					return;
				}
				Map<String, Playlist> mine = jukebox.of(user);
				StringBuilder xml = new StringBuilder();
				synchronized (jukebox) {
					String id = r.param("pl_id");
					if (id == null) {
						for (Map.Entry<String, Playlist> list : mine.entrySet()) {
							xml.append("<data>").append(Request.tag("pl_id", list.getKey()))
									.append(Request.tag("name", list.getValue().name)).append("</data>");
						}
					} else if (mine.containsKey(id)) {
						for (File song : mine.get(id).items) {
							xml.append(jukebox.song(song));
						}
					}
				}
				r.xml("<status>1</status>" + xml);
			}
		});
		server.register("/MSV2/api/get_list_api.php#audio#album", jukebox.grouped("album"));
		server.register("/MSV2/api/get_list_api.php#audio#artist", jukebox.grouped("artist"));
		server.register("/MSV2/api/get_list_api.php#audio#title", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (r.user() == null) {
					return;
				}
				StringBuilder xml = new StringBuilder();
				for (File song : jukebox.songs()) {
					xml.append(jukebox.song(song));
				}
				r.xml("<status>1</status>" + xml);
			}
		});
		server.register("/MSV2/api/manage_api.php#playlist", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				String user = r.user();
				if (user == null) {
					return;
				}
				Map<String, Playlist> mine = jukebox.of(user);
				String act = r.param("do", "");
				String id = r.param("pl_id", "");
				synchronized (jukebox) {
					if ("add".equals(act)) {
						id = String.valueOf(jukebox.nextId.getAndIncrement());
						// The app sends the name form-encoded ("Recently+Play+List").
						String name = r.formParam("playlist_name");
						Playlist list = new Playlist(name == null ? "" : name);
						jukebox.addItems(list, r.param("item_path", ""));
						mine.put(id, list);
					} else if ("save".equals(act) && mine.containsKey(id)) {
						mine.get(id).items.clear();
						jukebox.addItems(mine.get(id), r.param("item_path", ""));
					} else if (!("del".equals(act) && mine.remove(id) != null)) {
						r.xml("<status>0</status>");
						return;
					}
				}
				r.xml("<status>1</status>" + Request.tag("pl_id", id));
			}
		});
	}

	private synchronized Map<String, Playlist> of(String user) {
		Map<String, Playlist> mine = playlists.get(user);
		if (mine == null) {
			mine = new LinkedHashMap<String, Playlist>();
			playlists.put(user, mine);
		}
		return mine;
	}

	/** Adds the files named by a comma-joined list of paths (decoded once, or still encoded). */
	private void addItems(Playlist list, String paths) {
		for (String path : paths.split(",")) {
			File file = server.media.resolve(path);
			if (file.isFile() && "audio".equals(Media.kind(file))) {
				list.items.add(file);
			}
		}
	}

	/** Every audio file below the served folder. */
	private List<File> songs() {
		List<File> songs = new ArrayList<File>();
		for (File file : Media.tree(server.root)) {
			if ("audio".equals(Media.kind(file))) {
				songs.add(file);
			}
		}
		return songs;
	}

	/** mode=album / mode=artist: the names found in the tags (sorted), or with album= / artist= their songs. */
	private StandInServer.Api grouped(final String tag) {
		return new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (r.user() == null) {
					return;
				}
				// The app sends the name form-encoded (a space as '+').
				String wanted = r.formParam(tag);
				StringBuilder xml = new StringBuilder();
				Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
				for (File song : songs()) {
					String name = Media.tags(song).get(tag);
					if (wanted == null && !name.isEmpty()) {
						names.add(name);
					} else if (name.equals(wanted)) {
						xml.append(song(song));
					}
				}
				for (String name : names) {
					xml.append("<data>").append(Request.tag(tag, name)).append("</data>");
				}
				r.xml("<status>1</status>" + xml);
			}
		};
	}

	private String song(File file) {
		Map<String, String> tags = Media.tags(file);
		String path = server.media.pathOf(file);
		return "<data>" + Request.tag("did", path) + Request.tag("name", file.getName()) + Request.tag("path", path)
				+ Request.tag("mtime", file.lastModified() / 1000) + Request.tag("audio_playtime", Media.seconds(file))
				+ Request.tag("album", tags.get("album")) + Request.tag("artist", tags.get("artist"))
				+ Request.tag("title", tags.get("title")) + Request.tag("track_number", tags.get("track")) + "</data>";
	}
}
