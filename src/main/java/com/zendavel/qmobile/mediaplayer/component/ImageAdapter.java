/*
 * Supplies adapter views that show thumbnails of a photo list. Local files are decoded straight
 * from disk with downsampling toward defaultThumbnailSize. Server photos use a small ".album" copy
 * in the cache directory, which is drawn at once if present and otherwise fetched in an AsyncTask.
 * Each cell is tagged with the cache file it expects, so a fetch that finishes late does not paint
 * a cell reused for another photo.
 */
package com.zendavel.qmobile.mediaplayer.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.vo.FileItem;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	
	private Context context = null;
    /**
     * Adapter positions index straight into this list, and getCount is its size.
     */
    ArrayList<FileItem> photoList = null; 
    
    /**
     * Target thumbnail height in pixels, used to pick the decode sample size.
     */
    private int defaultThumbnailSize = 100; // change max height or width value to resize albums

    public ImageAdapter(Context context, ArrayList<FileItem> photoList){
        this.context = context;
        this.photoList = photoList;
    }
    
    public int getCount() {
        return photoList.size();
    }

    public Object getItem(int position) {
        return photoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parentView) {
        System.gc();
    	ImageView imageView;

        if (convertView == null){
            imageView = new ImageView(context.getApplicationContext());
        }else {
            imageView = (ImageView) convertView;
        }
        
        Log.i("imageAdapter", "show photo");
        if(photoList.get(position).isLocalFile()) {
        	Log.i("status", "show local photo album");
        	
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.outHeight = defaultThumbnailSize;
        	// This first pass only reads the image dimensions into options and allocates no
        	// bitmap.
        	options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoList.get(position).getPath(), options);
            
            options.inJustDecodeBounds = false;
            // Integer division picks the sample size: a 450-pixel-high photo gives 450/100 = 4 and
            // is decoded at a quarter size. A photo under 100 pixels gives 0, which is raised to 1
            // (full size).
            int scale = options.outHeight / defaultThumbnailSize;
            if(scale < 1)
            	scale = 1;
            options.inSampleSize = scale;    // make sampleSize scale times smaller than original 
            Bitmap bmp = BitmapFactory.decodeFile(photoList.get(position).getPath(), options);
            imageView.setImageBitmap(bmp);
        } else {
        	Log.i("status", "show server photo album");
        	File currentCacheAlbumFile = null;
    		currentCacheAlbumFile = new File(context.getCacheDir(), photoList.get(position).getName() + ".album");
    		currentCacheAlbumFile.deleteOnExit();
    		// The tag records the file this cell now expects; onPostExecute compares against it.
    		imageView.setTag(currentCacheAlbumFile);
        	// Fetches only when no cached file exists. The item's ready flag is not checked here.
        	// The fetch runs off the UI thread; the cell shows the file when it arrives, unless
        	// the cell has been reused for another photo meanwhile.
        	if(!currentCacheAlbumFile.exists()) {
        		final File albumFile = currentCacheAlbumFile;
        		final FileItem photoFile = photoList.get(position);
        		final ImageView albumView = imageView;
        		// Clears the previous image so a reused cell does not show another photo while the
        		// fetch runs.
        		imageView.setImageBitmap(null);
        		new AsyncTask<Void, Void, File>() {
        			protected File doInBackground(Void... unused) {
        				File currentCacheAlbumFile = CommonResource.getSmallAlbumFileFromServer(albumFile, photoFile);
        				currentCacheAlbumFile.deleteOnExit();
        				return currentCacheAlbumFile;
        			}

        			protected void onPostExecute(File currentCacheAlbumFile) {
        				// File.equals compares paths, so a mismatch means the cell was reused for
        				// a different photo before the fetch finished.
        				if(currentCacheAlbumFile.equals(albumView.getTag())) {
        					CommonResource.getImageViewbyFile(albumView, currentCacheAlbumFile, 4);
        				}
        			}
        		}.execute();
        	} else {
        		// A cached copy exists, so it is drawn on the UI thread with no fetch.
        		imageView = CommonResource.getImageViewbyFile(imageView, currentCacheAlbumFile, 4);
        	}
        }
        // Applied in both the local and the server branch.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Log.i("status", "show photo album");
        return imageView;
    }
}
