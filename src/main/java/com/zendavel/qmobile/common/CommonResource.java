package com.zendavel.qmobile.common;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

public class CommonResource {
	public enum DownloadStatus { 
        WAITING, DOWNLOADING, DOWNLOADED, FAILED
    }
	
	/**
	 * Get file from server
	 * 
	 * @param destFile the local file to store the download in
	 * @param fileUrl the URL of the file to download
	 * @return the destination file
	 */
	public static File getFileFromServer(File destFile, String fileUrl)
	{

        
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            Log.e("status","ready to get file length");
            // The length is only logged. URLConnection reports -1 when the server sends no length.
            int fileLength = connection.getContentLength();
            Log.e("file length:",String.valueOf(fileLength));
            // download the file into a temporary file first, then move it into place
            File tempfile = new File(destFile.getAbsoluteFile() + "temp");
            // The temporary name is the destination path with "temp" appended, e.g. /sdcard/a.mp3
            // becomes /sdcard/a.mp3temp.
            InputStream input = connection.getInputStream();
            FileOutputStream output = new FileOutputStream(tempfile);
            byte data[] = new byte[8192];
            int count;
            // read() returns -1 at end of stream, which ends the loop.
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // FileUtils.moveFile throws if destFile already exists. That exception is caught below
            // as an IOException.
            FileUtils.moveFile(tempfile, destFile);
            return destFile;
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        } catch (MalformedURLException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }    	
        return destFile;
   }
	
}
