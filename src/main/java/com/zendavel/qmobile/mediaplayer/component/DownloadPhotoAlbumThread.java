/*
 * Runs on its own thread and makes sure one photo has two cached copies in the app cache
 * directory: a small copy named with an ".album" suffix and a full copy named after the photo.
 * Each copy is fetched from the server through CommonResource when its file is missing or the
 * item's matching ready flag is false. The flag is then set on the shared FileItem, so later runs
 * reuse the cache.
 */
package com.zendavel.qmobile.mediaplayer.component;

import android.content.Context;
import android.util.Log;

import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.vo.FileItem;

import java.io.File;

public class DownloadPhotoAlbumThread extends Thread {
	
	private Context context = null;
	private FileItem photoFile = null;
	
	public DownloadPhotoAlbumThread(Context context, FileItem file) {
		this.context = context;
		this.photoFile = file;
	}
	
	@Override
	public void run() {
		super.run();
		File currentCacheAlbumFile = null;
		// The ".album" suffix keeps the small copy apart from the full photo, which has the same
		// base name.
		currentCacheAlbumFile = new File(context.getCacheDir(), photoFile.getName() + ".album");
		
    	if(!currentCacheAlbumFile.exists() || !photoFile.isAlbumReady()) {
			// The cache file is marked for deletion when the JVM exits, so it does not outlive the
			// process.
			currentCacheAlbumFile.deleteOnExit();
			currentCacheAlbumFile = CommonResource.getSmallAlbumFileFromServer(currentCacheAlbumFile, photoFile);
			// The flag is set once the fetch call returns, and the returned file's path and length
			// are logged.
			photoFile.setAlbumReady(true);
			Log.i("album path", currentCacheAlbumFile.getAbsolutePath());
			Log.i("album size", "" + currentCacheAlbumFile.length() );
			Log.i("status", photoFile.getName() + ".album" + " is got");
		}
    	
    	File currentCachePhotoFile = null;
		currentCachePhotoFile = new File(context.getCacheDir(), photoFile.getName());
		if(!currentCachePhotoFile.exists() || !photoFile.isReady()) {
			currentCachePhotoFile.deleteOnExit();
			currentCachePhotoFile = CommonResource.getAlbumFileFromServer(currentCachePhotoFile, photoFile);
			photoFile.setReady(true);
			Log.i("photo path", currentCachePhotoFile.getAbsolutePath());
			Log.i("photo size", "" + currentCachePhotoFile.length() );
			Log.i("status", photoFile.getName() + " is got");
		}
	}

}
