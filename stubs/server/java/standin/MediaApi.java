/*
 * Part of the storage-server stand-in (see StandInServer): folder listings by type with paging,
 * the files' bytes (with Range) and thumbnails, and the tags of a song.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class MediaApi {

	static void register(final StandInServer server) {
		// Registered on the bare path so that more particular type#mode keys stay free for others.
		server.register("/MSV2/api/get_list_api.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (r.user() != null) {
					list(server.media, r);
				}
			}
		});
		server.register("/MSV2/api/get_file_api.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (!server.sessions.containsKey(r.param("sid", ""))) {
					r.status(401);
					return;
				}
				File file = server.media.resolve(r.param("f"));
				if ("thumb".equals(r.param("type"))) {
					thumb(file, r);
				} else if (!file.isFile()) {
					r.status(404);
				} else {
					bytes(file, r);
				}
			}
		});
		server.register("/MSV2/api/tool_api.php#get_music_id3_info", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (r.user() == null) {
					return;
				}
				File file = server.media.resolve(r.param("path"));
				if (!file.isFile()) {
					r.xml("<status>0</status>");
					return;
				}
				Map<String, String> tags = Media.tags(file);
				r.xml("<status>1</status>" + Request.tag("audio_playtime", Media.seconds(file))
						+ Request.tag("album", tags.get("album")) + Request.tag("artist", tags.get("artist"))
						+ Request.tag("title", tags.get("title")) + Request.tag("track_number", tags.get("track"))
						+ Request.tag("genre", tags.get("genre")) + Request.tag("year", tags.get("year")));
			}
		});
	}

	/** type=all lists folders and files with &lt;total&gt;; image, audio, video list that kind with &lt;totalFile&gt;. */
	private static void list(Media media, Request r) throws IOException {
		String type = r.param("type", "all");
		if (!type.matches("all|image|audio|video") || !r.param("mode", "folder").equals("folder")) {
			r.status(404);
			return;
		}
		File folder = media.resolve(r.formParam("foldername", ""));
		List<File> entries = new ArrayList<File>();
		for (File file : Media.children(folder)) {
			if (type.equals("all") || type.equals(Media.kind(file))) {
				entries.add(file);
			}
		}
		int limit = Integer.parseInt(r.param("limit", "0"));
		int page = Integer.parseInt(r.param("page", "1"));
		int from = limit > 0 ? Math.min(entries.size(), (page - 1) * limit) : 0;
		int to = limit > 0 ? Math.min(entries.size(), from + limit) : entries.size();
		StringBuilder xml = new StringBuilder("<status>1</status>");
		xml.append(Request.tag(type.equals("all") ? "total" : "totalFile", entries.size()));
		xml.append(Request.tag("totalPage", limit > 0 ? (entries.size() + limit - 1) / limit : 1));
		xml.append(Request.tag("currentPage", page)).append("<DataList>");
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		for (File file : entries.subList(from, to)) {
			String kind = Media.kind(file);
			String path = media.pathOf(file);
			Map<String, String> tags = kind.equals("audio") ? Media.tags(file) : new HashMap<String, String>();
			String width = "", height = "";
			if (kind.equals("image")) {
				BufferedImage image = ImageIO.read(file);
				// A picture it cannot read goes out with no size, as from a server that could not measure it.
				width = image == null ? "" : String.valueOf(image.getWidth());
				height = image == null ? "" : String.valueOf(image.getHeight());
			}
			String ext = Media.extension(file);
			xml.append("<FileItem>").append(Request.tag("name", file.getName()))
					.append(Request.tag("extention", ext)).append(Request.tag("extension", ext))
					.append(Request.tag("image", path)).append(Request.tag("path", path))
					.append(Request.tag("time", format.format(new Date(file.lastModified()))))
					.append(Request.tag("mtime", file.lastModified() / 1000))
					.append(Request.tag("has_subfolder", Media.hasSubfolder(file) ? 1 : 0)).append(Request.tag("type", kind))
					.append(Request.tag("album", tags.getOrDefault("album", ""))).append(Request.tag("artist", tags.getOrDefault("artist", "")))
					.append(Request.tag("title", tags.getOrDefault("title", ""))).append(Request.tag("track_number", tags.getOrDefault("track", "")))
					.append(Request.tag("height", height)).append(Request.tag("width", width))
					.append(Request.tag("size", file.isFile() ? file.length() : 0)).append("</FileItem>");
		}
		r.xml(xml.append("</DataList>").toString());
	}

	/** The whole file, or the one byte range asked for (206), with its length. */
	private static void bytes(File file, Request r) throws IOException {
		long length = file.length(), start = 0, end = length - 1;
		String range = r.exchange.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=") && range.contains("-")) {
			String[] ends = range.substring(6).split("-", -1);
			start = ends[0].isEmpty() ? Math.max(0, length - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
			end = ends[0].isEmpty() || ends[1].isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(ends[1]));
			if (start >= length) {
				r.exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				r.status(416);
				return;
			}
			code = 206;
			r.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		String ext = Media.extension(file);
		String kind = Media.kind(file);
		r.exchange.getResponseHeaders().set("Content-Type", kind.equals("file") ? "application/octet-stream"
				: (kind.equals("audio") ? (ext.equals("mp3") ? "audio/mpeg" : "audio/" + ext)
						: kind.equals("image") ? "image/" + (ext.equals("jpg") ? "jpeg" : ext) : "video/" + ext));
		r.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		r.exchange.sendResponseHeaders(code, end - start + 1);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = r.exchange.getResponseBody()) {
			in.seek(start);
			byte[] buffer = new byte[16384];
			long left = end - start + 1;
			int read;
			while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
				out.write(buffer, 0, read);
				left -= read;
			}
		} catch (IOException e) {
			// The player closed the connection early: normal for streaming.
		}
	}

	/**
	 * A photo scaled to fit 100 px (size=s100) or 400 px; for a song, its folder's cover image
	 * (cover/folder/front .jpg or .png); else 404.
	 */
	private static void thumb(File file, Request r) throws IOException {
		File source = null;
		if (file.isFile() && Media.kind(file).equals("image")) {
			source = file;
		} else if (file.isFile() && Media.kind(file).equals("audio")) {
			source = Media.cover(file);
		}
		BufferedImage image = source == null ? null : ImageIO.read(source);
		if (image == null) {
			r.status(404);
			return;
		}
		int max = "s100".equals(r.param("size")) ? 100 : 400;
		double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				small.setRGB(x, y, image.getRGB((int) (x / scale), (int) (y / scale)));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "png", out);
		r.send(200, "image/png", out.toByteArray());
	}
}
