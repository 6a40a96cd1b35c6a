/*
 * Part of the storage-server stand-in (see StandInServer): the music service's API that drives the
 * server's own (local) music player: its sign-in, the folder, playlist and radio lists, the
 * now-playing queue, the player itself and its files. Playlists are the folder's *.m3u files
 * (pl_id: the file's name without ".m3u"); radio stations are the lines
 * "category|station|url" of the folder's radio.txt.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class MusicStationApi {

	private static final Map<StandInServer, MusicStationApi> APIS = new ConcurrentHashMap<StandInServer, MusicStationApi>();

	/** The music service's API of a stand-in, to set up what its owner would. */
	public static MusicStationApi of(StandInServer server) {
		return APIS.get(server);
	}

	/** Accounts that the music service grants no local playback, or no internet radio. */
	public final Set<String> withoutLocalPlayback = ConcurrentHashMap.newKeySet();
	public final Set<String> withoutRadio = ConcurrentHashMap.newKeySet();
	public final Player player = new Player();

	private final StandInServer server;
	private final Media media;

	private MusicStationApi(StandInServer server) {
		this.server = server;
		this.media = server.media;
	}

	/** The server's one local player: its queue (raw paths or station urls) and where it is. */
	public class Player {
		public final List<String> queue = Collections.synchronizedList(new ArrayList<String>());
		public volatile boolean soundDevice = true;
		public volatile String source = "";
		public volatile boolean playing;
		public volatile int repeatMode = 1, volume = 50;
		/** How many status checks it has answered. */
		public volatile int checks;
		private int from, pausedAt;
		private long startedAt;

		/** The position in seconds, after moving on through the queue as the songs end. */
		public synchronized int position() {
			while (playing) {
				int length = length(source);
				int at = from + (int) ((System.currentTimeMillis() - startedAt) / 1000);
				if (length <= 0 || at < length) {
					return at;
				}
				startedAt += (length - from) * 1000L;
				from = 0;
				int next = queue.indexOf(source) + 1;
				if (next < queue.size()) {
					source = queue.get(next);
				} else if (repeatMode == 2 && !queue.isEmpty()) {
					source = queue.get(0);
				} else {
					playing = false;
					pausedAt = 0;
				}
			}
			return pausedAt;
		}

		public synchronized void play(String path, int t) {
			if (path != null && !path.isEmpty()) {
				source = path;
			}
			playing = true;
			from = t;
			startedAt = System.currentTimeMillis();
		}

		/** Pauses at t, or stops when t is 0. */
		public synchronized void stop(int t) {
			playing = false;
			pausedAt = t;
		}

		private int length(String path) {
			File file = media.resolve(path);
			return path.startsWith("http") || !file.isFile() ? 0 : Media.seconds(file);
		}
	}

	static void register(StandInServer server) {
		final MusicStationApi api = new MusicStationApi(server);
		APIS.put(server, api);
		server.register("/musicstation/api/as_login_api.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				api.login(r);
			}
		});
		server.register("/musicstation/api/as_get_list_api.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (r.user() != null) {
					api.list(r);
				}
			}
		});
		server.register("/musicstation/api/as_playlist_api.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (r.user() != null) {
					api.queue(r);
				}
			}
		});
		server.register("/musicstation/api/as_localplayback.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (r.user() != null) {
					api.playback(r);
				}
			}
		});
		server.register("/musicstation/api/as_get_file_api.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				File file = api.media.resolve(r.formParam("f", ""));
				if (r.user() == null) {
					return;
				} else if (file.isFile()) {
					String ext = Media.extension(file);
					r.send(200, Media.IMAGE.contains(ext) ? "image/" + ext : "application/octet-stream",
							Files.readAllBytes(file.toPath()));
				} else {
					r.status(404);
				}
			}
		});
	}

	private void login(Request r) throws IOException {
		if ("logout".equals(r.param("act"))) {
			r.xml(Request.tag("status", server.sessions.remove(r.formParam("sid", "")) == null ? 0 : 1));
			return;
		}
		String user = r.formParam("id", "");
		String password = server.accounts.get(user);
		if (password == null || !(password.equals(r.formParam("password", "")) || AuthApi.passwordMatches(server, user, r.formParam("password", "")))) {
			r.xml("<status>0</status>");
			return;
		}
		r.xml("<status>1</status>" + Request.tag("sid", server.login(user)) + Request.tag("is_admin", "admin".equals(user) ? 1 : 0)
				+ "<upnp>1</upnp>" + Request.tag("localplayback", withoutLocalPlayback.contains(user) ? 0 : 1)
				+ Request.tag("internetradio", withoutRadio.contains(user) ? 0 : 1) + Request.tag("usr_id", userId(user)));
	}

	/** admin is 1, the others follow in name order. */
	private int userId(String user) {
		List<String> names = new ArrayList<String>(new TreeSet<String>(server.accounts.keySet()));
		names.remove("admin");
		return "admin".equals(user) ? 1 : 2 + names.indexOf(user);
	}

	private void list(Request r) throws IOException {
		String act = r.param("act", "");
		String sid = r.formParam("sid", "");
		StringBuilder xml = new StringBuilder("<status>1</status>");
		if (act.equals("noid3") || act.equals("folder")) {
			File folder = media.resolve(r.formParam("foldername", ""));
			List<File> entries = new ArrayList<File>();
			for (File file : Media.children(folder)) {
				if (file.isDirectory() || Media.kind(file).equals("audio")) {
					entries.add(file);
				}
			}
			int cpp = act.equals("folder") ? entries.size() : Integer.parseInt(r.formParam("cpp", ""));
			int first = act.equals("folder") ? 0 : (Integer.parseInt(r.formParam("pages", "")) - 1) * cpp;
			xml.append(Request.tag("TotalCounts", entries.size()));
			for (int i = first; i < Math.min(entries.size(), first + cpp); i++) {
				xml.append(entry(entries.get(i), sid));
			}
		} else if (act.equals("playlist")) {
			String id = r.formParam("pl_id", "");
			for (File list : Media.tree(server.root)) {
				String name = list.getName().replaceFirst("(?i)\\.m3u$", "");
				if (!Media.extension(list).equals("m3u")) {
					continue;
				} else if (id.isEmpty()) {
					xml.append(category(name, media.pathOf(list)));
				} else if (id.equals(name)) {
					for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
						if (!line.isBlank() && !line.startsWith("#")) {
							String item = line.trim().startsWith("http") ? line.trim()
									: media.pathOf(new File(list.getParentFile(), line.trim()));
							xml.append(item(item, sid));
						}
					}
				}
			}
		} else if (act.equals("radio")) {
			String id = r.formParam("pl_id", "");
			Map<String, List<String[]>> categories = stations();
			for (String category : categories.keySet()) {
				if (id.isEmpty()) {
					xml.append(category(category, enc(category)));
				} else if (id.equals(category)) {
					for (String[] station : categories.get(category)) {
						xml.append(station(station));
					}
				}
			}
		}
		r.xml(xml.toString());
	}

	private void queue(Request r) throws IOException {
		if ("save_user_playlist".equals(r.param("act"))) {
			String paths = r.formParam("item_path", "");
			synchronized (player.queue) {
				player.queue.clear();
				for (String path : paths.isEmpty() ? new String[0] : paths.split(",")) {
					player.queue.add(path);
				}
			}
			r.xml("<status>1</status>");
		} else {
			StringBuilder xml = new StringBuilder("<status>1</status>");
			for (String path : new ArrayList<String>(player.queue)) {
				xml.append(item(path, r.formParam("sid", "")));
			}
			r.xml(xml.toString());
		}
	}

	private void playback(Request r) throws IOException {
		String a = r.formParam("a", "");
		int position = player.position();
		if (a.equals("play") && player.soundDevice) {
			if (r.param("repeat") != null) {
				player.repeatMode = Integer.parseInt(r.formParam("repeat", ""));
			}
			if (r.param("v") != null) {
				player.volume = Integer.parseInt(r.formParam("v", ""));
			}
			player.play(r.formParam("f", ""), Integer.parseInt(r.formParam("t", "")));
		} else if (a.equals("stop") && player.soundDevice) {
			player.stop(Integer.parseInt(r.formParam("t", "")));
		} else if (a.equals("setrepeatmode")) {
			player.repeatMode = Integer.parseInt(r.formParam("repmode", ""));
		} else if (a.equals("setvolume")) {
			player.volume = Integer.parseInt(r.formParam("v", ""));
		} else if (!a.equals("checkplaystatus")) {
			r.xml("<status>0</status>" + Request.tag("action", a));
			return;
		}
		String source = player.source.startsWith("http") || player.source.isEmpty() ? enc(player.source)
				: media.pathOf(media.resolve(player.source));
		r.xml(Request.tag("status", a.equals("checkplaystatus") ? (player.playing ? 1 : 0) : 1) + Request.tag("action", a)
				+ Request.tag("volume", player.volume) + Request.tag("checksoundenable", player.soundDevice ? 1 : 0)
				+ Request.tag("sourcepath", source) + Request.tag("filepath", source) + "<plid></plid>"
				+ Request.tag("lastplayedtime", player.playing ? position : 0)
				+ Request.tag("pausetime", player.playing ? 0 : position) + Request.tag("repeatmode", player.repeatMode)
				+ Request.tag("nextmusic", ""));
		if (a.equals("checkplaystatus")) {
			player.checks++;
		}
	}

	/** A queue or playlist item: a file of the folder, or a station's url. */
	private String item(String path, String sid) throws IOException {
		if (path.startsWith("http")) {
			for (List<String[]> category : stations().values()) {
				for (String[] station : category) {
					if (station[2].equals(path)) {
						return station(station);
					}
				}
			}
			return "";
		}
		File file = media.resolve(path);
		return file.isFile() ? entry(file, sid) : "";
	}

	private String entry(File file, String sid) {
		boolean folder = file.isDirectory();
		StringBuilder xml = new StringBuilder("<data>").append(Request.tag("FileName", file.getName()))
				.append(Request.tag("FileType", folder ? "Folder" : "music"))
				.append(Request.tag("FullPath", media.pathOf(file)))
				.append(Request.tag("Extension", folder ? "dir" : Media.extension(file)));
		if (!folder) {
			Map<String, String> tags = Media.tags(file);
			File cover = Media.cover(file);
			if (cover != null) {
				xml.append(Request.tag("ImagePath", "./api/as_get_file_api.php?sid=" + sid + "&f=" + media.pathOf(cover)));
			}
			xml.append(Request.tag("audio_playtime", Media.seconds(file))).append(Request.tag("Title", enc(tags.get("title"))))
					.append(Request.tag("Artist", enc(tags.get("artist")))).append(Request.tag("Album", enc(tags.get("album"))))
					.append(Request.tag("Tracknumber", tags.get("track"))).append("<hasPermission>1</hasPermission>");
		}
		return xml.append("</data>").toString();
	}

	private static String category(String name, String fullPath) {
		return "<data>" + Request.tag("FileName", name) + "<FileType>playlist</FileType>" + Request.tag("FullPath", fullPath)
				+ "<Extension>m3u</Extension>" + Request.tag("pl_id", enc(name)) + "</data>";
	}

	private static String station(String[] station) {
		return "<data>" + Request.tag("FileName", station[1]) + "<FileType>radio</FileType>"
				+ Request.tag("FullPath", enc(station[2])) + "<Extension>radio</Extension>" + Request.tag("Title", enc(station[1]))
				+ Request.tag("url", enc(station[2])) + "</data>";
	}

	/** radio.txt's stations (category, name, url) by category, in the file's order. */
	private Map<String, List<String[]>> stations() throws IOException {
		Map<String, List<String[]>> categories = new LinkedHashMap<String, List<String[]>>();
		File file = new File(server.root, "radio.txt");
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] station = line.split("\\|", 3);
				if (station.length == 3) {
					categories.computeIfAbsent(station[0].trim(), k -> new ArrayList<String[]>())
							.add(new String[] {station[0].trim(), station[1].trim(), station[2].trim()});
				}
			}
		}
		return categories;
	}

	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
