package com.obnonor.util.net;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.AbsListView;

import com.obnonor.util.net.callback.FailCallback;
import com.obnonor.util.net.callback.ImageLoadSuccessCallback;
import com.obnonor.util.net.task.ImageLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageConcentrationCamp {

	protected BackgroundTaskManager mTaskManager;
	protected DrawablePool mDrawablePool;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public ImageConcentrationCamp(int taskQueueSize, int poolSize) {
		mTaskManager = new BackgroundTaskManager(taskQueueSize);
		mDrawablePool = new DrawablePool(poolSize);
	}

	private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// called when a ListView is about to scroll to a new state
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
			// if new state is flinging, don't request any images
			if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mTaskManager.pause();
				// otherwise, resume loading queued images
			} else {
				mTaskManager.resume();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	public AbsListView.OnScrollListener getOnScrollListener(){
		return onScrollListener;
	}
	
	/**
	 * This methods lets online gallery controller to get Drawable objects.
	 * A load task is pushed to the top of the queue; when it runs, it takes
	 * the drawable from the pool if previously put, otherwise it loads it.
	 * The success callback receives the drawable object.
	 * 
	 * @param url
	 *            the address or file path of the image
	 * @param successCallback
	 *            called with the loaded drawable
	 * @param failCallback
	 *            called when loading failed
	 */
	public void getDrawable(int taskID, final String picID, final String url, final int width, final int height, 
			final ImageLoadSuccessCallback successCallback, final FailCallback failCallback) {
		// Wrapped so the drawable is cached under picID before the caller sees it. Both callbacks
		// run on the background thread that runs the task, not the UI thread.
		ImageLoadSuccessCallback onSuccess = new ImageLoadSuccessCallback(){
			@Override
			public void onSuccess(Drawable drawable, Bitmap bitmap) {
				mDrawablePool.add(picID, drawable);
				successCallback.onSuccess(drawable, bitmap);
			}
		};
		
		FailCallback onFail = new FailCallback(){
			@Override
			public void onFail() {
				failCallback.onFail();
			}
		};
		
		MyImageLoadTask task = new MyImageLoadTask(url, onSuccess, onFail, width, height);
		task.setTaskID(taskID);
		task.setPicID(picID);
		// Pushed to the head, so the latest request loads first; a queued task with the same
		// taskID is replaced.
		mTaskManager.push(task);
		mTaskManager.start();
	}

	public Drawable getDownloadedDrawable(String id) {
		return mDrawablePool.getDrawable(id);
	}

	protected class DrawablePool {

		/**
		 * Once the pool exceeds poolSize, ten of the oldest entries (at most poolSize, so the one
		 * just added stays) are evicted at once. Example: poolSize 50, adding the 51st leaves 41.
		 */
		private static final int PREDEFINED_KILL_UNIT = 10;
		
		volatile HashMap<String, Drawable> drawablePool;
		volatile ArrayList<String> ageList;
		final int poolSize;

		public DrawablePool(int poolSize) {
			drawablePool = new HashMap<String, Drawable>();
			ageList = new ArrayList<String>();
			this.poolSize = poolSize;
		}

		public boolean contains(String id) {
			return drawablePool.get(id)!=null;
		}

		public Drawable getDrawable(String id) {
			setYoungest(id);
			return drawablePool.get(id);
		}

		/**
		 * add will put drawable into pool and set it as youngest.
		 * The drawable should be always consider Garbage collected unless
		 * it has been visited, so the oldest tends to be the one that has
		 * not been visited for a while. 
		 * @param id
		 *            the key of the drawable
		 * @param drawable
		 *            the drawable to store
		 */
		public synchronized void add(String id, Drawable drawable) {
			drawablePool.put(id, drawable);
			setYoungest(id);
			
			if (drawablePool.size() > poolSize) {
				Log.e("DrawablePool Full", Integer.toString(drawablePool.size()) + ", " + Integer.toString(ageList.size()));
	            int killCount = 0;
	            Drawable val = null;
	            while(killCount < PREDEFINED_KILL_UNIT && killCount < poolSize) {
	            	 do{
	                     // ageList can hold IDs with no drawable, since getDrawable marks even
	                     // absent IDs youngest; such entries are skipped and not counted.
	                     val = drawablePool.remove(ageList.remove(0));
	                     // dead entry 
					 } while(val == null);
	            	 // Detaches the evicted drawable from its callback so it no longer refers to a
	            	 // view.
	            	 val.setCallback(null);
	            	 killCount++;
	            }
	            Log.e("DrawablePool Clean", Integer.toString(drawablePool.size()) + ", " + Integer.toString(ageList.size()));
				System.gc();
	        }
		}

		/**
		 * The tail of ageList is the youngest and the head the oldest; removing first keeps each
		 * ID listed once.
		 */
		private synchronized void setYoungest(String id) {
			ageList.remove(id);
			ageList.add(id);
		}

	}
	
	protected class MyImageLoadTask extends ImageLoadTask{

		String mPicID;
		
		public MyImageLoadTask(String url, ImageLoadSuccessCallback successCallback,
			FailCallback failCallback, int widthCap, int heightCap) {
			super(url, successCallback, failCallback, widthCap, heightCap);
		}
		
		public void setPicID(String picID){
			mPicID = picID;
		}
		
		@Override
		public void work(Runnable onFinish) {
			if(!mDrawablePool.contains(mPicID)){
				super.work(onFinish);
			}
			else{
				// A pool hit skips loading and passes a null bitmap; the caching wrapper re-adds
				// it, refreshing its age. onFinish must still run to keep the queue moving.
				mOnSuccess.onSuccess(mDrawablePool.getDrawable(mPicID), null);
				onFinish.run();
			}
		}
		
	}

}
