/*
 * Fetches one photo from the server into the app's cache directory on a background thread, decodes
 * it at full size and hands the bitmap to the given ImageView on its UI thread.
 */
package com.zendavel.qmobile.mediacenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.vo.FileItem;

import java.io.File;

public class ShowPhotoThread extends Thread{
	/**
	 * The initializer runs first, but the constructor always overwrites this field with its
	 * argument.
	 */
	private FileItem currentPhotoFile=CommonResource.getFileItem();
	private File currentCacheImageFile=null;
	private Context context;
	private ImageView photoView;
	public ShowPhotoThread(FileItem currentPhotoFile, ImageView photoView){
		this.currentPhotoFile=currentPhotoFile;
		this.photoView=photoView;
		this.context=photoView.getContext();
	}
	@Override
	public void run() { 
		super.run(); 
		showPhoto(currentPhotoFile);
	}
	private boolean showPhoto(FileItem fileItem){
		currentCacheImageFile=new File(this.context.getCacheDir(), fileItem.getName());
		// The File returned by getAlbumFileFromServer replaces the local one, and that returned
		// file is the one decoded.
		currentCacheImageFile.deleteOnExit();
		currentCacheImageFile=CommonResource.getAlbumFileFromServer(currentCacheImageFile, fileItem);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution with no downscaling.
		options.inSampleSize=1;
		final Bitmap bm = BitmapFactory.decodeFile(currentCacheImageFile.getAbsolutePath(), options);
		// Views change on the UI thread: the photo is set there.
		photoView.post(new Runnable() {
			public void run() {
				photoView.setImageBitmap(bm);
			}
		});
		// decodeFile yields null for a file it cannot decode; that null is still posted to the
		// view, and run ignores this result.
		return bm != null;
	}
	
}
