/*
 * Fetches an image with one GET over http or https and decodes the reply body into a Bitmap,
 * turning every failure into a logged null instead of an exception.
 */
package com.obnonor.util.net.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtilNet {

	/**
	 * GETs an http or https URL and decodes the reply as an image. Network and decode errors are
	 * logged and give null.
	 */
	public static Bitmap getURLBitmap(String url){
		Bitmap bitmap = null;
		try{	
			HttpURLConnection connection;
			if(url.startsWith("https://")){
				connection = (HttpsURLConnection) new URL(url).openConnection();
			}
			else{
				connection = (HttpURLConnection) new URL(url).openConnection();
			}
			connection.connect();
			// decodeStream returns null when the bytes are not an image, so a non-image reply also
			// ends as null, with nothing logged.
			bitmap = BitmapFactory.decodeStream(connection.getInputStream());
		}catch(Exception e){
			Log.e("HttpUtilNet", e.toString());
		}
		return bitmap;
	}

}
