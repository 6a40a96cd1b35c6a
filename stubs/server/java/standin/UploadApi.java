/*
 * Part of the storage-server stand-in (see StandInServer): the folder tree offered as upload
 * destinations, and the photo upload (one multipart part "upload_file", saved into the folder that
 * the query's path names).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class UploadApi {

	static void register(final StandInServer server) {
		server.register("/MSV2/api/get_list_api.php#folder", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				if (r.user() == null) {
					return;
				}
				File folder = server.media.resolve(r.formParam("foldername", ""));
				StringBuilder xml = new StringBuilder("<DataList>");
				for (File child : Media.children(folder)) {
					if (child.isDirectory()) {
						xml.append("<FileItem>").append(Request.tag("name", child.getName()))
								.append("<extention></extention><image></image>")
								.append(Request.tag("path", server.media.pathOf(child))).append("<time></time>")
								.append(Request.tag("has_subfolder", Media.hasSubfolder(child) ? 1 : 0)).append("<type>Folder</type></FileItem>");
					}
				}
				r.xml(xml.append("</DataList>").toString());
			}
		});
		server.register("/MSV2/api/upload_api.php", new StandInServer.Api() {
			public void handle(Request r) throws IOException {
				byte[] body = r.body();
				if (r.user() == null) {
					return;
				}
				String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
				int at = type == null ? -1 : type.indexOf("boundary=");
				File folder = server.media.resolve(r.formParam("path", ""));
				if (at < 0 || !folder.isDirectory()) {
					r.xml("<status>0</status>");
					return;
				}
				byte[] boundary = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
				// The part's head runs from the boundary line to a blank line; its data ends at CRLF + boundary.
				String text = new String(body, StandardCharsets.ISO_8859_1);
				String delimiter = new String(boundary, StandardCharsets.ISO_8859_1);
				for (int start = text.indexOf(delimiter); start >= 0; start = text.indexOf(delimiter, start + 1)) {
					int headEnd = text.indexOf("\r\n\r\n", start);
					int end = headEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headEnd + 4);
					if (end < 0) {
						break;
					}
					String head = text.substring(start, headEnd);
					int name = head.indexOf("filename=\"");
					if (head.contains("name=\"upload_file\"") && name >= 0) {
						String fileName = new File(head.substring(name + 10, head.indexOf('"', name + 10))).getName();
						byte[] data = new byte[end - headEnd - 4];
						System.arraycopy(body, headEnd + 4, data, 0, data.length);
						Files.write(new File(folder, fileName).toPath(), data);
						r.xml("<status>1</status>");
						return;
					}
				}
				r.xml("<status>0</status>");
			}
		});
	}
}
