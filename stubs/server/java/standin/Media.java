/*
 * Part of the storage-server stand-in (see StandInServer): the served folder's files, their
 * paths as the API names them, their kinds, and the tags and length read from the files.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Media {

	static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "wma");
	static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
	static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "m4v");

	private final File root;

	Media(File root) {
		this.root = root;
	}

	/**
	 * The API's name for a file: its path below the root ("/Music/a.mp3"), percent-encoded so that
	 * it carries no "/" and sits safely in a query.
	 */
	String pathOf(File file) {
		String relative = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
		return URLEncoder.encode("/" + relative, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** The file that a path names, given decoded once or raw ("/Music/a.mp3"); empty means the root. */
	File resolve(String path) {
		if (path == null || path.isEmpty()) {
			return root;
		}
		if (path.contains("%")) {
			path = Request.decode(path, false);
		}
		File file = new File(root, path).getAbsoluteFile();
		if (!file.toPath().normalize().startsWith(root.getAbsoluteFile().toPath().normalize())) {
			return root;
		}
		return file;
	}

	/** Folders first, then files, each by name. */
	static List<File> children(File folder) {
		File[] files = folder.listFiles();
		List<File> list = new ArrayList<File>(files == null ? List.of() : Arrays.asList(files));
		list.removeIf(f -> f.isHidden());
		list.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
				: a.getName().compareToIgnoreCase(b.getName()));
		return list;
	}

	/** Every file below a folder, depth first in name order. */
	static List<File> tree(File folder) {
		List<File> all = new ArrayList<File>();
		for (File file : children(folder)) {
			if (file.isDirectory()) {
				all.addAll(tree(file));
			} else {
				all.add(file);
			}
		}
		return all;
	}

	static boolean hasSubfolder(File folder) {
		return folder.isDirectory() && children(folder).stream().anyMatch(File::isDirectory);
	}

	/** A song's cover: the cover, folder or front .jpg or .png beside it, or null. */
	static File cover(File song) {
		for (File sibling : children(song.getParentFile())) {
			if (sibling.getName().toLowerCase(Locale.ROOT).matches("(cover|folder|front)\\.(jpe?g|png)")) {
				return sibling;
			}
		}
		return null;
	}

	static String extension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	/** "Folder", "audio", "image", "video" or "file". */
	static String kind(File file) {
		if (file.isDirectory()) {
			return "Folder";
		}
		String ext = extension(file);
		return AUDIO.contains(ext) ? "audio" : IMAGE.contains(ext) ? "image" : VIDEO.contains(ext) ? "video" : "file";
	}

	/** title, artist, album, track, genre and year from the file's ID3v1 tag (empty when it has none). */
	static Map<String, String> tags(File file) {
		Map<String, String> tags = new HashMap<String, String>();
		for (String key : new String[] {"title", "artist", "album", "track", "genre", "year"}) {
			tags.put(key, "");
		}
		if (file.length() < 128) {
			return tags;
		}
		byte[] tag = new byte[128];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(file.length() - 128);
			in.readFully(tag);
		} catch (IOException e) {
			return tags;
		}
		if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
			return tags;
		}
		tags.put("title", text(tag, 3, 30));
		tags.put("artist", text(tag, 33, 30));
		tags.put("album", text(tag, 63, 30));
		tags.put("year", text(tag, 93, 4));
		if (tag[125] == 0 && tag[126] != 0) {
			tags.put("track", String.valueOf(tag[126] & 0xff));
		}
		tags.put("genre", String.valueOf(tag[127] & 0xff));
		return tags;
	}

	private static String text(byte[] bytes, int offset, int length) {
		int end = offset;
		while (end < offset + length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, offset, end - offset, StandardCharsets.ISO_8859_1).trim();
	}

	/**
	 * The length in seconds of an MP3 of constant bit rate (from its first frame header) or of a
	 * PCM WAV file (from its header); 0 when neither can be read.
	 */
	static int seconds(File file) {
		byte[] head = new byte[4096];
		int read;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			read = in.read(head);
		} catch (IOException e) {
			return 0;
		}
		if (read >= 44 && head[0] == 'R' && head[1] == 'I' && head[8] == 'W' && head[9] == 'A') {
			int byteRate = le(head, 28);
			return byteRate > 0 ? (int) ((file.length() - 44) / byteRate) : 0;
		}
		int start = 0;
		if (read >= 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
			start = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
		}
		for (int i = start; i + 3 < read; i++) {
			if ((head[i] & 0xff) == 0xff && (head[i + 1] & 0xe0) == 0xe0) {
				// MPEG-1 Layer III bit rates in kbit/s, by the header's index.
				int[] rates = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
				int kbps = rates[(head[i + 2] & 0xf0) >> 4];
				long audio = file.length() - i - (hasTag(file) ? 128 : 0);
				return kbps > 0 ? (int) (audio * 8 / (kbps * 1000L)) : 0;
			}
		}
		return 0;
	}

	private static boolean hasTag(File file) {
		// tags() fills the genre only from a tag that is there.
		return !tags(file).get("genre").isEmpty();
	}

	private static int le(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
	}
}
