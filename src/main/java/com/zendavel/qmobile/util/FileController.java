/*
 * Static file helpers for two roots: the app's private storage, reached through a Context, and
 * external storage, reached by relative path. Writes encode as UTF-8 and replace the whole file;
 * they log failures and return false. Reads and XML serialization throw to the caller. Both write
 * overloads end in one private method that always closes the stream.
 */
package com.zendavel.qmobile.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * File helpers. Methods taking a Context work on the app's private files (such as server.xml);
 * the others take paths relative to the external storage root, such as "qmobile/tmp/".
 */
public class FileController {
	private static final String TAG = "FileController";
	/**
	 * Used for both writing and reading, so text comes back from read as it was written.
	 */
	private static final String ENC = "UTF-8";

	/** the app's temporary folder on external storage, also used by FavoriteController */
	private static final String TEMP_DIRECTORY = "qmobile/tmp/";

	public static void createTempDirectory() {
		// Creates qmobile/tmp/ and any missing parents under the external storage root; the
		// boolean from mkdir is not passed on.
		mkdir(TEMP_DIRECTORY);
	}

	/**
	 * @return true when external storage is mounted for reading and writing
	 */
	public static boolean checkExternalStorageMount() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return true when the app's private file exists
	 */
	public static boolean isFileExist(Context context, String fileName) {
		// getFileStreamPath only resolves the name inside the app's files folder; it creates
		// nothing.
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * Replaces the app's private file with content (UTF-8).
	 * 
	 * @return true when written
	 */
	public static boolean write(Context context, String fileName, String content) {
		try {
			// MODE_PRIVATE truncates an existing file, so content replaces it; a
			// FileNotFoundException from openFileOutput is an IOException and ends in the catch.
			return write(context.openFileOutput(fileName, Context.MODE_PRIVATE), content);
		} catch (IOException e) {
			Log.e(TAG, "write " + fileName + " failed", e);
			return false;
		}
	}

	/**
	 * @return the whole private file (UTF-8), "" when it is empty
	 */
	public static String read(Context context, String fileName) throws IOException {
		// Throws FileNotFoundException when the file does not exist; isFileExist(context,
		// fileName) can be checked first.
		Reader in = new InputStreamReader(context.openFileInput(fileName), ENC);
		try {
			StringBuilder content = new StringBuilder();
			// Reads in chunks of 4096 chars and appends only the count actually read, since the
			// last chunk is usually partial.
			char[] buffer = new char[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				content.append(buffer, 0, length);
			}
			return content.toString();
		} finally {
			// Closing the reader also closes the file stream under it, even when reading threw.
			in.close();
		}
	}

	/**
	 * @return the document serialized as XML text
	 */
	public static String xmltoStr(Document document) throws TransformerException {
		// A new identity Transformer is made on each call and copies the DOM as it is, with its
		// default output properties.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * @return true when the file or folder exists under the external storage root
	 */
	public static boolean isFileExist(String path) {
		return new File(Environment.getExternalStorageDirectory(), path).exists();
	}

	/**
	 * Creates the folder, and any missing parents, under the external storage root.
	 * 
	 * @return true when the folder exists afterwards, also when it existed before
	 */
	public static boolean mkdir(String path) {
		File folder = new File(Environment.getExternalStorageDirectory(), path);
		// mkdirs returns false when the folder already exists, so isDirectory() is checked too;
		// the result is false only when the folder could not be made or a plain file has that
		// name.
		return folder.mkdirs() || folder.isDirectory();
	}

	/**
	 * Replaces the file under the external storage root with content (UTF-8).
	 * 
	 * @return true when written
	 */
	public static boolean write(String path, String content) {
		try {
			// FileOutputStream truncates an existing file; missing parent folders cause a
			// FileNotFoundException, which is returned as false.
			return write(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), path)), content);
		} catch (IOException e) {
			Log.e(TAG, "write " + path + " failed", e);
			return false;
		}
	}

	/**
	 * Closes the stream it is given in finally, even when the write throws, so a caller must not
	 * use the stream afterwards.
	 */
	private static boolean write(OutputStream out, String content) throws IOException {
		try {
			// The whole content is encoded into one byte array first, so the string and its bytes
			// are both in memory at that point.
			out.write(content.getBytes(ENC));
			return true;
		} finally {
			out.close();
		}
	}

}
