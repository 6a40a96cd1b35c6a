/*
 * Builds 92 by 92 photo thumbnails for a grid, using drawables already cached in the application's
 * ImageConcentrationCamp and requesting missing ones asynchronously. Because grid views are
 * recycled, mTaskMap records which position each ImageView was last bound to, and a successful
 * load is applied only if the view still holds that position. Callbacks cast the context to
 * MediaCenterList to reach the UI thread, so the adapter must be created with that activity.
 * MyAsyncTask holds the same lookup and request, split between a background step and
 * onPostExecute.
 */
package com.zendavel.qmobile.mediacenter.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zendavel.qmobile.QMobileApplication;
import com.zendavel.qmobile.R;
import com.zendavel.qmobile.mediacenter.MediaCenterList;
import com.zendavel.qmobile.vo.FileItem;
import com.obnonor.util.net.ImageConcentrationCamp;
import com.obnonor.util.net.callback.FailCallback;
import com.obnonor.util.net.callback.ImageLoadSuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoGallerySimpleAdapter extends SimpleAdapter {
	private static final String TAG=PhotoGallerySimpleAdapter.class.getSimpleName();
	private Context context = null;
	Handler mHandler = new Handler();
	ArrayList<HashMap<String, Object>> data = null;
	private int resourceId;
	/**
	 * Static, so every instance reads the list passed to the most recently constructed adapter.
	 */
	private static ArrayList<FileItem> photoList = null;

	/**
	 * Maps an ImageView's hash code to the position it last showed; each bind overwrites the entry
	 * for that view.
	 */
	volatile HashMap<Integer, Integer> mTaskMap;
	ImageConcentrationCamp mICC;

	public PhotoGallerySimpleAdapter(Context context, ArrayList<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ArrayList<FileItem> photoList ) {
		super(context, data, resource, from, to);
		this.context = context;
		this.resourceId = resource;
		this.data = (ArrayList<HashMap<String, Object>>) data; 
		this.photoList = photoList;

		mTaskMap = new HashMap<Integer, Integer>();
		QMobileApplication app = (QMobileApplication) context.getApplicationContext();
		mICC = app.getImageConcentrationCamp();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView thumb1;
		if(convertView==null)
		{
			thumb1 = new ImageView(context);
			thumb1.setAdjustViewBounds(true);
			thumb1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb1.setLayoutParams(new AbsListView.LayoutParams(92, 92));
			thumb1.setPadding(2, 2, 2, 2);
			
		}else
		{
			thumb1 = (ImageView)convertView;
		}
		
		FileItem photo = photoList.get(position);
		String url = photo.getPath();
		// Remote items request a thumbnail variant by appending query parameters to their path,
		// and that extended url is also the cache lookup key.
		if(!photo.isLocalFile())
			url+="&type=thumb&size=s100";
		
		mTaskMap.put(thumb1.hashCode(), position);
		// A cached drawable is shown at once; otherwise the frame placeholder stays up until the
		// request completes.
		Drawable D = mICC.getDownloadedDrawable(url);
		if(D!=null)
		{
			thumb1.setImageDrawable(D);
			thumb1.invalidate();
		}else
		{
			thumb1.setImageResource(R.drawable.photo_thumb_frame);
			thumb1.invalidate();
			final ImageView view = thumb1;
			ImageLoadSuccessCallback onSuccess = new ImageLoadSuccessCallback() {

				@Override
				public void onSuccess(final Drawable drawable, final Bitmap bmp) {
					mHandler.post(new Runnable() {
						public void run() {
							((MediaCenterList)context).runOnUiThread(new Runnable() {
								public void run() {
									// If the view has since been rebound to another position, the
									// finished drawable is dropped rather than shown in the wrong
									// cell.
									if(mTaskMap.get(view.hashCode()).intValue()==position)
									{
										
											view.setImageDrawable(drawable);
											view.invalidate();
										
											// A successful load also redraws the whole grid.
											notifyDataSetChanged();
									}
								}
							});
						}
					});
				}
			};

			FailCallback onFail = new FailCallback() {

				@Override
				public void onFail() {
					mHandler.post(new Runnable() {
						public void run() {
							((MediaCenterList)context).runOnUiThread(new Runnable() {
								public void run() {
									
									// Unlike success, failure resets the placeholder without
									// checking which position the view now holds.
									view.setImageResource(R.drawable.photo_thumb_frame);
									view.invalidate();
									
									
									Log.d(TAG, "LoadImage failed position:"+position);
								}
							});
						}
					});
				}
			};

			// The view's hash code serves as the request id and the url is passed twice; 92 by 92
			// matches the thumbnail layout size.
			mICC.getDrawable(thumb1.hashCode(),url, url, 92, 92, onSuccess, onFail);
		}
		
		return thumb1;

	}
	/**
	 * Splits a bind in two: doInBackground records the position and shows a cached drawable or the
	 * placeholder, and onPostExecute requests the image for the url returned. Callers must set i
	 * and position before executing it.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, String> {

		public ImageView i;
		public int
		position = 0;

		@Override
		protected String doInBackground(Void... arg0) {
			String url="";
			try {
				FileItem photo = photoList.get(position);
				url = photo.getPath();
				if(!photo.isLocalFile())
					url+="&type=thumb&size=s100";
				
				mTaskMap.put(i.hashCode(), position);
				Drawable D = mICC.getDownloadedDrawable(url);
				if(D!=null)
				{
					i.setImageDrawable(D);
					i.invalidate();
				}else
				{
					i.setImageResource(R.drawable.photo_thumb_frame);
					i.invalidate();
				}
				
			}catch (Exception e) {
			}
			return url;
		}

		@Override
		protected void onPostExecute(String url) {

			ImageLoadSuccessCallback onSuccess = new ImageLoadSuccessCallback() {

				@Override
				public void onSuccess(final Drawable drawable, final Bitmap bmp) {
					mHandler.post(new Runnable() {
						public void run() {
							((MediaCenterList)context).runOnUiThread(new Runnable() {
								public void run() {
									// Same stale-view guard as in getView, but here a successful
									// load does not redraw the grid.
									if(mTaskMap.get(i.hashCode()).intValue()==position)
									{
										i.setImageDrawable(drawable);
										i.invalidate();
									}
								}
							});
						}
					});
				}
			};

			FailCallback onFail = new FailCallback() {

				@Override
				public void onFail() {
					mHandler.post(new Runnable() {
						public void run() {
							((MediaCenterList)context).runOnUiThread(new Runnable() {
								public void run() {
									i.setImageResource(R.drawable.photo_thumb_frame);
									i.invalidate();
								}
							});
						}
					});
				}
			};

			mICC.getDrawable(i.hashCode(),url, url, 92, 92, onSuccess, onFail);
		}

	}
}
