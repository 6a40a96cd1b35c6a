/*
 * Shows a grid of device images whose media-store paths contain "dcim" or "Images" (SQLite LIKE
 * ignores ASCII case) and lets the user check some of them before choosing an upload folder. The
 * adapter's constructor runs the media query and fills state shared with the activity: the cursor,
 * its two column indexes, the row count and a position-to-checked map with every row false.
 * getView records each row's file path and either shows a cached drawable or starts a task that
 * looks up a mini-thumbnail path and asks the application's image loader for a 92 by 92 drawable.
 * Each navigation action starts another activity and finishes this one.
 */
package com.zendavel.qmobile.uploadphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zendavel.qmobile.QMobileApplication;
import com.zendavel.qmobile.R;
import com.zendavel.qmobile.controller.PhotoUploadController;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.uploadphoto.component.MyViewHolder;
import com.zendavel.qmobile.util.LogUtil;
import com.obnonor.util.net.ImageConcentrationCamp;
import com.obnonor.util.net.callback.FailCallback;
import com.obnonor.util.net.callback.ImageLoadSuccessCallback;

import java.util.HashMap;
import java.util.Map;

public class LocalPhotoGallery extends Activity {

	/**
	 * Row count of the media query, set by the adapter constructor and returned by getCount.
	 */
	private int count = 0;
	/**
	 * Shared by the adapter and the select-all handler; every read is preceded by moveToPosition,
	 * so a read reflects whichever position was moved to last.
	 */
	private Cursor mCursor;
	private int imageColumnId;
	private int imageColumnData;
	
	private GridView		gridView;
	ImageAdapter imageAdapter;
	/**
	 * Keys run from 0 to count-1, all filled by the adapter constructor; the loops use size() as
	 * their bound, which relies on the keys being contiguous.
	 */
	private Map<Integer,Boolean> isSelectedGallery;
	/**
	 * Position to file path, filled lazily by getView or by select-all, so a row never shown and
	 * never bulk-selected has no entry.
	 */
	private Map<Integer,String> dataMap;
	
	/**
	 * Application-wide image loader; it supplies the grid's scroll listener, the drawable cache
	 * and the thumbnail fetch.
	 */
	private ImageConcentrationCamp mICC;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.photo_gallery);
        // Must exist before the adapter is built, because the adapter constructor writes every
        // row's initial false into it.
        isSelectedGallery =  new HashMap<Integer,Boolean>();
        gridView = (GridView) this.findViewById(R.id.PhotoListGridView);
        // Constructing the adapter runs the media query and sets mCursor, the column indexes and
        // count.
        imageAdapter = new ImageAdapter(LocalPhotoGallery.this, R.layout.gridview_photo_item);
        Log.d("Count", imageAdapter.getCount() + "");
        dataMap = new HashMap<Integer,String> ();
        
        mICC = ((QMobileApplication) getApplicationContext()).getImageConcentrationCamp();
        
        gridView.setAdapter(imageAdapter);
        gridView.setOnScrollListener(mICC.getOnScrollListener());
        gridView.setOnItemClickListener(cbEvent);
        
        
        
        ((ImageButton)findViewById(R.id.UseCamera)).setOnClickListener(useCameraEvent);
        ((ImageButton)findViewById(R.id.UseCamera)).setOnTouchListener(buttonOnTouch);
        ((ImageButton)findViewById(R.id.UseCamera)).setBackgroundColor(Color.TRANSPARENT);
        ((ImageButton)findViewById(R.id.SelectUploadDestination)).setOnClickListener(selectUploadDestinationEvent);
        ((ImageButton)findViewById(R.id.SelectUploadDestination)).setOnTouchListener(buttonOnTouch);
        ((ImageButton)findViewById(R.id.SelectUploadDestination)).setBackgroundColor(Color.TRANSPARENT);
        
        ((ImageButton)findViewById(R.id.UploadPhotoInfo)).setOnClickListener(uploadPhotoInfoEvent);
        ((ImageButton)findViewById(R.id.UploadPhotoInfo)).setOnTouchListener(buttonOnTouch);
        ((ImageButton)findViewById(R.id.UploadPhotoInfo)).setBackgroundColor(Color.TRANSPARENT);
        ((CheckBox)findViewById(R.id.SelectAllcheckbox)).setOnClickListener(selectAllEvent);
        findViewById(R.id.backButton).setOnClickListener(backEvent);
    }
    
    /**
     * Sets every row to the checkbox state. When checking, it also fills dataMap for rows never
     * scrolled into view, since the upload handler reads dataMap for each checked position;
     * unchecking leaves the stored paths in place.
     */
    View.OnClickListener selectAllEvent = new View.OnClickListener() {
        public void onClick(View v) {
        	boolean isChecked = ((CheckBox)v).isChecked();
        	if(isChecked)
        	{
        		for(int i=0; i<isSelectedGallery.size(); i++)
        		{
        			isSelectedGallery.put(i, true);
        			mCursor.moveToPosition(i);
	        		if(dataMap.get(i) == null){
	        			dataMap.put(i, mCursor.getString(imageColumnData));
	        		}
                    	
        			// Rebinds the visible cells so their checkboxes pick up the new map values.
        			imageAdapter.notifyDataSetChanged();
        		}
        			
        	}
        			
        	else
        	{
        		for(int i=0; i<isSelectedGallery.size(); i++)
        		{
        			isSelectedGallery.put(i, false);
        			imageAdapter.notifyDataSetChanged();
        		}
        			
        	}
            	
        }
    };
    
    /**
     * A tap anywhere on a cell toggles its checkbox through the holder that getView stored as the
     * view tag, then saves the new state. The map must be updated because getView resets each
     * reused cell's checkbox from it.
     */
    AdapterView.  OnItemClickListener  cbEvent = new AdapterView.OnItemClickListener (){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
            	MyViewHolder h = (MyViewHolder) view.getTag();
               h.cBox.toggle();
               isSelectedGallery.put(position, h.cBox.isChecked());     
            }
    };
    /**
     * Returns to MediaCenter and closes this screen.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(LocalPhotoGallery.this, com.zendavel.qmobile.mediacenter.MediaCenter.class);
            startActivity(intent);
            LocalPhotoGallery.this.finish();
       }
    };
    
    private View.OnClickListener useCameraEvent = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent();
            intent.setClass(LocalPhotoGallery.this, CameraCapturer.class);
            startActivity(intent);
            LocalPhotoGallery.this.finish();
        }
    };
    
    /**
     * Queues the path of each checked row in position order, e.g. rows 0 and 3 checked gives two
     * calls with dataMap.get(0) then dataMap.get(3). With nothing checked it shows a
     * non-cancelable warning whose only button dismisses it.
     */
    private View.OnClickListener selectUploadDestinationEvent = new View.OnClickListener() {
        public void onClick(View v) {
        	boolean isSelect = false;
        	for(int i=0; i<isSelectedGallery.size(); i++)
        	{
        		if(isSelectedGallery.get(i))
        		{
        			PhotoUploadController.addToTmpUploadList(dataMap.get(i));
        			isSelect = true;
        		}
        	}
        	if(isSelect)
        	{
        		Intent intent = new Intent();
	            intent.setClass(LocalPhotoGallery.this, com.zendavel.qmobile.uploadphoto.UploadPhotosFolderSelector.class);
	            startActivity(intent);
	            LocalPhotoGallery.this.finish();
        	}
        	else
        	{
        		new AlertDialog.Builder(LocalPhotoGallery.this)
		        	.setCancelable(false)
		        	.setTitle(R.string.warning)
		        	.setMessage(R.string.PleaseSelectPhotoUpload)
		        	.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    				dialog.dismiss();
		    			}
	            	})
		        	.create().show();
        	}
        }
    };
    
    private View.OnClickListener uploadPhotoInfoEvent = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent();
            intent.setClass(LocalPhotoGallery.this, com.zendavel.qmobile.uploadphoto.UploadStatus.class);
            startActivity(intent);
            LocalPhotoGallery.this.finish();
        }
    };
    
    /**
     * Shades a button while pressed and clears it on release or movement. Returning false leaves
     * the event unconsumed, so the button's click listener still fires.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event)
        {
            switch(event.getAction())
            {
                    case android.view.MotionEvent.ACTION_DOWN:
                    {
                            view.findViewById(view.getId()).setBackgroundResource( R.drawable.ic_light_50);
                            Log.i("Touch","DOWN");
                            break;
                    }
                    case android.view.MotionEvent.ACTION_UP:
                    {
                            view.findViewById(view.getId()).setBackgroundColor(Color.TRANSPARENT);
                            Log.i("Touch","UP");
                            break;
                    }
                    case android.view.MotionEvent.ACTION_MOVE:
                    {
                            view.findViewById(view.getId()).setBackgroundColor(Color.TRANSPARENT);
                            Log.i("Touch","UP");
                            break;
                    }
            }
            return false;
    }


    };    
    
    /**
     * Binds grid cells to rows of the shared cursor, using the row position as item and id.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;		
		private int resourceId;
		private LayoutInflater layoutInflater;
        
        Handler mHandler = new Handler();
		/**
		 * Maps an image view's hash code to the position it was last bound to, so a late thumbnail
		 * result for a recycled view can be discarded.
		 */
		volatile HashMap<Integer, Integer> mTaskMap = new HashMap<Integer, Integer>();
	
		public ImageAdapter(Context c, int resource) {
			context = c;
			resourceId = resource;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			String[] img = { Media._ID, Media.DATA };
			// Rows are ordered by _ID, so positions follow media-store insertion order.
			mCursor = managedQuery(Media.EXTERNAL_CONTENT_URI, img ,"_data LIKE '%dcim%' OR _data LIKE '%Images%'", null ,MediaStore.Images.Media._ID);
			imageColumnId = mCursor.getColumnIndexOrThrow(Media._ID);
			imageColumnData = mCursor.getColumnIndexOrThrow(Media.DATA);
			count = mCursor.getCount();
			for(int i=0; i<count; i++)
				isSelectedGallery.put(i, false);
		}
	
		public int getCount() {
			return count;
		}
	
		public Object getItem(int position) {
			return position;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * Reuses the holder stored as the tag of a recycled cell; only new cells are inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyViewHolder holder;
			if (convertView == null) { 
				// if it's not recycled, initialize some attributes
				holder = new MyViewHolder(); 
				convertView = layoutInflater.inflate(resourceId, null);
				holder.image = (ImageView) convertView.findViewById(R.id.ItemImage);
				holder.cBox = (CheckBox) convertView.findViewById(R.id.gallery_checkbox);
				
				convertView.setTag(holder); 
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			
			try{
				
				mCursor.moveToPosition(position);
				int id = mCursor.getInt(imageColumnId);
					
        		if(dataMap.get(position) == null){
        			dataMap.put(position, mCursor.getString(imageColumnData));
        		}
				// Overwrites any earlier position for this image view, marking older pending loads
				// for it as stale.
				mTaskMap.put(holder.image.hashCode(), position);
				
				String url = mCursor.getString(imageColumnData);
				// The cache is keyed by the full image path, the same string later passed to the
				// loader as its url.
				Drawable dr = mICC.getDownloadedDrawable(url);
				if (dr != null) {
					holder.image.setImageDrawable(dr);
					holder.image.invalidate();
    			} else {
					// default drawable
					holder.image.setImageResource(R.drawable.photo_thumb_frame);
					holder.image.invalidate();
    				
    				MyAsyncTask task = new MyAsyncTask();
					task.imageView = holder.image;
    				task.id = id;
					task.position = position;
					task.url = url;
					task.execute();
    			}
                
			} catch (Exception e) {
				
			}
			
			holder.image.setScaleType(ScaleType.CENTER_CROP);
			// Restores the checkbox from the map so a recycled cell does not keep the previous
			// row's state.
			holder.cBox.setChecked(isSelectedGallery.get(position));
			return convertView;
		}
        
        /**
         * The caller sets all four fields before execute; doInBackground finds a thumbnail path
         * and onPostExecute hands it to the loader.
         */
        class MyAsyncTask extends AsyncTask<Void, Void, String> {
        	public ImageView imageView;
        	public String url;
			public int position;
			public int id;

			@Override
			protected String doInBackground(Void... arg0) {
				// Builds the image's content URI from its id and reads the id back, e.g. id 42
				// gives a URI ending in /42 and origId 42.
				Uri testUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, ""+id);
				ContentResolver cr  = getContentResolver();
				long origId = ContentUris.parseId(testUri);
				String[] projection = {Media._ID};
				// Queries the mini-kind thumbnail row for the image, returning only its _ID.
				Cursor myCursor = Thumbnails.queryMiniThumbnail(cr, origId, Thumbnails.MINI_KIND, projection);
				// Falls back to the full image path when the store has no thumbnail row.
				String thumbURL = url;
				
				if(myCursor.getCount() > 0){
					myCursor.moveToFirst();
					int mini_id = myCursor.getInt(imageColumnId);
					Uri uri = Uri.withAppendedPath(Thumbnails.EXTERNAL_CONTENT_URI, ""+mini_id);

					thumbURL = getAbsoluteImagePath(uri);
					LogUtil.v("THUMB");
				}
				myCursor.close();
				return thumbURL;
			}

			@Override
			protected void onPostExecute(final String thumbURL) {
				
				// The loader may call back off the main thread, so the drawable is applied via the
				// handler and runOnUiThread. It is applied only if the view is still bound to the
				// same position.
				final ImageLoadSuccessCallback onSuccess = new ImageLoadSuccessCallback(){
					@Override
					public void onSuccess(final Drawable dr, Bitmap bitmap) {
						mHandler.post(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										// only apply if the view was not recycled for another position
										if (mTaskMap.get(imageView.hashCode()) == position) {
											imageView.setImageDrawable(dr);
											imageView.invalidate();
										
											notifyDataSetChanged();	//important to refresh the ImageView
										}
									}
								});
							}
						});
					}
				};
				
				
				// On failure the placeholder is restored without the position check.
				final FailCallback onFail = new FailCallback(){
					@Override
					public void onFail() {
						mHandler.post(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
											imageView.setImageResource(R.drawable.photo_thumb_frame);
											imageView.invalidate();
									}
								});
							}
						});		
					}
				};
				
				// Requested thumbnail size in pixels.
				int w = 92;
				int h = 92;
		        // The view's hash code keys the request, the full path identifies the image and
		        // the thumbnail path is what gets loaded.
		        mICC.getDrawable(imageView.hashCode(), this.url, thumbURL, w, h, onSuccess, onFail);
			}
		}
		
		/**
		 * Reads the DATA column of the first row for the given content URI, yielding the file path
		 * of a thumbnail.
		 */
		protected String getAbsoluteImagePath(Uri uri) {
	      String[] proj = { Media.DATA };
	      // Not managed: it is closed here, and the activity would requery a managed one on restart.
	      Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
	      int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
	      cursor.moveToFirst();
	      String imagePath = cursor.getString(column_index);
	      cursor.close();
	      return imagePath;
	    }
    }
    
    /**
     * Back goes to MediaCenter and finishes this activity, then still passes the key to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                  Intent intent = new Intent();

                 intent.setClass(LocalPhotoGallery.this, MediaCenter.class);

                 startActivity(intent);   

                 LocalPhotoGallery.this.finish();
               return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
	}
}
