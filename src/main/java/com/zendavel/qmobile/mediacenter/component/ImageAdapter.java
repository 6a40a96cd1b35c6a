/*
 * Turns each FileItem into an 80 by 80 center-cropped grid thumbnail. Local photos are decoded
 * straight from disk at reduced resolution. Remote ones go through a file in the app cache
 * directory, fetched from the server only when it is absent, and are loaded into the view by
 * CommonResource helpers.
 */
package com.zendavel.qmobile.mediacenter.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.vo.FileItem;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private Context context = null;
	ArrayList<FileItem> photoList = null;
	private int defaultThumbnailSize = 80;

	public ImageAdapter(Context context, ArrayList<FileItem> photoList) {
		this.context = context;
		this.photoList = photoList;
	}

	@Override
	public int getCount() {

		return this.photoList.size();
	}

	@Override
	public Object getItem(int position) {

		return this.photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("ImageAdapter", "show photo album");
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(this.context);

		} else {
			imageView = (ImageView) convertView;
		}
		if (photoList.get(position).isLocalFile()) {
			Log.i("ImageAdapter", "show local photo album");
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.outHeight = defaultThumbnailSize;
			opts.inJustDecodeBounds = true;
			// Reads only the picture size without loading the pixels into memory
			BitmapFactory.decodeFile(photoList.get(position).getPath(), opts);
			opts.inJustDecodeBounds = false;
			// The bounds pass overwrote outHeight with the real height, so e.g. a 1200 pixel tall
			// photo gives 1200/80 = 15 and decodes much smaller. Images under 80 pixels, or a
			// failed bounds pass, give 0 or less and are clamped to 1.
			int sampleSize = (int) (opts.outHeight / (float) defaultThumbnailSize);
			if (sampleSize <= 0)
				sampleSize = 1;
			opts.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(photoList.get(position).getPath(), opts);
			imageView.setImageBitmap(bitmap);

		}else {
			Log.i("ImageAdapter", "show remote photo album");
			// The cache file is named after the item plus .album and is marked for deletion when
			// the VM exits, so it is reused only within one run.
			File f = new File(this.context.getCacheDir(),photoList.get(position).getName() + ".album");
			f.deleteOnExit();
			if (!f.exists())
				f = CommonResource.getSmallAlbumFileFromServer(f, photoList.get(position));
			imageView = CommonResource.getImageViewbyFile(imageView, f, 1);
		}
		imageView.setLayoutParams(new AbsListView.LayoutParams(defaultThumbnailSize, defaultThumbnailSize));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return imageView;
	}

}
