/*
 * Full-screen viewer that steps through a static photo list, handed in through setPhotoList before
 * the activity resumes, with previous/next buttons and flings. Each change of photo starts a
 * worker thread. That thread first posts the title, the counter and a thumbnail or placeholder to
 * the main thread through mHandler. It then decodes a local file, or asks the shared image cache
 * for the full image while preloading small thumbnails of up to five neighbours on each side.
 * Results are applied only if their path still matches the static currentPhotoItem, so late loads
 * for a photo the user has left are discarded.
 */
package com.zendavel.qmobile.mediaplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.common.imagezoom.ImageViewMatrix;
import com.zendavel.qmobile.ImageConcentrationCampWithCache.FileItemLoadFailCallback;
import com.zendavel.qmobile.ImageConcentrationCampWithCache.FileItemLoadSuccessCallback;
import com.zendavel.qmobile.ImageConcentrationCampWithCache.ImageConcentrationCampWithCache;
import com.zendavel.qmobile.QMobileApplication;
import com.zendavel.qmobile.R;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediaplayer.component.PhotoUtil;
import com.zendavel.qmobile.vo.FileItem;
import com.obnonor.util.net.callback.FailCallback;
import com.obnonor.util.net.callback.ImageLoadSuccessCallback;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.FROYO)
public class PhotoPlayer extends Activity implements OnTouchListener {

	/**
	 * Distance in pixels and velocity in pixels per second; a fling changes photo only when both
	 * are exceeded on the same axis.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;

	/**
	 * Static, so every instance shares these; each onCreate reloads them.
	 */
	private static Animation slideInRight = null;
	private static Animation slideInLeft = null;

	private String TAG = "PhotoPlayer";
	/**
	 * Shared "current photo" read by worker threads, cache callbacks and UI code alike; every
	 * stale-result check compares against this path.
	 */
	private static FileItem currentPhotoItem = null;
	private static ArrayList<FileItem> photoList = null;

	private LinearLayout headerLayout = null;
	private LinearLayout bottomLayout = null;
	private LinearLayout insidetopLayout = null;

	private TextView currentPhotoTitle = null;
	private TextView currentPhotoCounter = null;
	private ImageButton previousButton = null;
	private ImageButton nextButton = null;

	private Thread updateCurrentImageThread;
	private SlideDirection slideDirection = SlideDirection.NONE;
	/**
	 * Upper bound for both width and height, passed to the local decoder and to every full-image
	 * cache request.
	 */
	private final int imageMaxSize = 1280;

	private Handler mHandler = new Handler();
	ImageViewMatrix currentImage;
	private ImageConcentrationCampWithCache mICC = null;
	protected GestureDetector.OnGestureListener mGestureListener;
	private GestureDetector gestureDetector = null;

	/**
	 * When this equals 2, onFling reads vertical swipes instead of horizontal ones.
	 */
	private int fullPhotoViewMode = 0;

	private int monitorWidth = 480;
	private int monitorHeight = 800;

	/**
	 * Posting through mHandler puts the view update on the main thread, where this Activity and
	 * its handler were created.
	 */
	private FileItemLoadSuccessCallback onIccLoadSuccess = new FileItemLoadSuccessCallback() {
		@Override
		public void onSuccess(FileItem photoFile, Drawable drawable, Bitmap bmp) {
			// true when current photo is not changed
			if (photoFile.getPath().equals(currentPhotoItem.getPath())) {
				mHandler.post(new UpdatePhotoImageRunnable(drawable, bmp));
			}
		}
	};

	/**
	 * Only ERROR_NETWORK reaches the user as a toast; every other code is just logged.
	 */
	private FileItemLoadFailCallback onIccLoadFail = new FileItemLoadFailCallback() {
		@Override
		public void onFail(int failCode) {
			Log.e(TAG, "Get Error Message: " + Integer.toString(failCode));
			switch (failCode) {
			case FileItemLoadFailCallback.ERROR_NETWORK:
				String errorMessage = getResources().getString(R.string.cannotConnecttoServer);
				mHandler.post(new showErrorToast(errorMessage));
				break;
			default:
				Log.e(TAG, "Error Handling for Error Code " + Integer.toString(failCode) + " Not Defined");
				break;
			}
			Log.e("onIccLoadFail", "onIccLoadFail");
		}
	};

	private enum SlideDirection {
		NONE, LEFT, RIGHT
	};

	/**
	 * Stores the caller's references as they are; onResume and every navigation call read
	 * photoList, so this must run before the activity is shown.
	 */
	public static void setPhotoList(ArrayList<FileItem> photoList, FileItem currentPhotoItem) {
		PhotoPlayer.photoList = photoList;
		PhotoPlayer.currentPhotoItem = currentPhotoItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_player);
		CommonResource.dismissLoadingProgressDialog();

		headerLayout = (LinearLayout) findViewById(R.id.Header);
		bottomLayout = (LinearLayout) findViewById(R.id.BottomMenu);
		insidetopLayout = (LinearLayout) findViewById(R.id.InsideTop);

		currentImage = (ImageViewMatrix) findViewById(R.id.CurrentPhoto);
		currentImage.setLongClickable(true);
		currentImage.setOnTouchListener(this);

		currentPhotoTitle = (TextView) findViewById(R.id.CurrentPhotoTitle);
		currentPhotoCounter = (TextView) findViewById(R.id.CurrentPhotoCounter);

		previousButton = (ImageButton) findViewById(R.id.PhotoPreviousTouch);
		previousButton.setOnClickListener(previousPhotoEvent);
		previousButton.setOnTouchListener(buttonOnTouch);
		nextButton = (ImageButton) findViewById(R.id.PhotoNextTouch);
		nextButton.setOnClickListener(nextPhotoEvent);
		nextButton.setOnTouchListener(buttonOnTouch);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		mGestureListener = new GestureListener();

		// The null handler ties the detector to the calling thread, and true makes it ignore
		// multitouch.
		gestureDetector = new GestureDetector(this, mGestureListener, null, true);
		mICC = ((QMobileApplication) getApplicationContext()).getImageConcentrationCamp();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		monitorWidth = dm.widthPixels;
		monitorHeight = dm.heightPixels;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Buttons are set before loading starts, so they reflect the photo chosen by setPhotoList.
		updatePreviousNextButton.run();
		showCurrentPhotoItem();
	}

	private Runnable updatePreviousNextButton = new Runnable() {
		@Override
		public void run() {
			// indexOf matches by equals and returns the first hit, or -1. With -1, previous stays
			// enabled, and next is disabled only for an empty list (-1 + 1 == 0). With three
			// photos and index 2, 2 + 1 == 3 disables next.
			int currentPhotoIndex = photoList.indexOf(currentPhotoItem);
			if (currentPhotoIndex == 0) {
				previousButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back_invalid));
				previousButton.setEnabled(false);

				LinearLayout PreviousLayout = (LinearLayout) previousButton.getParent();
				// The button is disabled here, so its parent's highlight from buttonOnTouch is
				// cleared directly.
				PreviousLayout.setBackgroundColor(Color.TRANSPARENT);
			} else {
				previousButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_back));
				previousButton.setEnabled(true);
			}

			if ((currentPhotoIndex + 1) == photoList.size()) {
				nextButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_forward_invalid));
				nextButton.setEnabled(false);

				LinearLayout NextLayout = (LinearLayout) nextButton.getParent();
				NextLayout.setBackgroundColor(Color.TRANSPARENT);
			} else {
				nextButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_forward));
				nextButton.setEnabled(true);
			}
		}
	};

	/**
	 * Each call starts a new thread, so loads for earlier photos can still finish later;
	 * onIccLoadSuccess and the local decode drop those by comparing paths.
	 */
	private void showCurrentPhotoItem() {
		updateCurrentImageThread = new Thread(updateCurrentImage);
		updateCurrentImageThread.start();
	}

	private Runnable updateCurrentImage = new Runnable() {
		private FileItem targetPhotoItem;
		// No-op callbacks, used when the full image is already cached and the thumbnail is fetched
		// only to fill the cache.
		ImageLoadSuccessCallback onAlbumSuccessNoUpdate = new ImageLoadSuccessCallback() {

			@Override
			public void onSuccess(Drawable result, Bitmap bmp) {

			}

		};

		FailCallback onAlbumFailNoUpdate = new FailCallback() {

			@Override
			public void onFail() {

			}

		};

		// Once the thumbnail exists, reposting the info runnable swaps the placeholder for it,
		// because that runnable looks the thumbnail up by URL; the full image is requested
		// afterwards.
		ImageLoadSuccessCallback onAlbumSuccess = new ImageLoadSuccessCallback() {
			@Override
			public void onSuccess(Drawable result, Bitmap bmp) {

				mHandler.post(new UpdatePhotoInfoRunnable(targetPhotoItem));
				mICC.getDrawableFromCache(currentImage.hashCode(), targetPhotoItem, imageMaxSize, imageMaxSize, onIccLoadSuccess,
						onIccLoadFail);
			}
		};

		// A failed thumbnail still leads to the full-image request.
		FailCallback onAlbumFail = new FailCallback() {
			@Override
			public void onFail() {
				mICC.getDrawableFromCache(currentImage.hashCode(), targetPhotoItem, imageMaxSize, imageMaxSize, onIccLoadSuccess,
						onIccLoadFail);

			}
		};

		@Override
		public void run() {
			if (currentPhotoItem != null) {
				targetPhotoItem = currentPhotoItem;
				// Posted before any decoding or network work, so the title, counter and
				// placeholder appear at once.
				mHandler.post(new UpdatePhotoInfoRunnable(targetPhotoItem));

				Log.d(TAG, "image Max Size: " + imageMaxSize);
				Log.d(TAG, "Photo width: " + targetPhotoItem.getWidth() + ",height: " + targetPhotoItem.getHeight());
				Log.d(TAG, "monitor width: " + monitorWidth + ",height: " + monitorHeight);
				if (targetPhotoItem.isLocalFile()) {
					FileItem decodedPhotoItem = targetPhotoItem;
					// Decoding runs on this worker thread, bounded to imageMaxSize on each side.
					Bitmap bmp = PhotoUtil.decodeImageBitmap(decodedPhotoItem.getPath(), imageMaxSize, imageMaxSize);
					// Dropped when the user has moved to another photo while this one was decoded.
					if (bmp != null && decodedPhotoItem.getPath().equals(currentPhotoItem.getPath())) {
						mHandler.post(new UpdatePhotoImageRunnable(null, bmp));
					}
				} else {

        	    	int index = photoList.indexOf(targetPhotoItem);
					// The same key string is built in UpdatePhotoInfoRunnable and
					// DownloadAllPhotoAlbumThread; lookups only hit if all three agree.
					String urlAlbum = targetPhotoItem.getPath() + "&type=thumb&size=s100";
        	    	// If the full image is cached, show it and fill in the thumbnail silently. If
        	    	// no thumbnail is downloaded yet, fetch it first and let its callbacks request
        	    	// the full image. Otherwise request the full image at once.
        	    	if(mICC.isFileItemInCache(targetPhotoItem)){
        	    		mICC.getDrawableFromCache(currentImage.hashCode(), targetPhotoItem, imageMaxSize, imageMaxSize,
        	    				onIccLoadSuccess, onIccLoadFail);
        				mICC.getDrawable(index, urlAlbum, urlAlbum, 100, 100,
        						onAlbumSuccessNoUpdate, onAlbumFailNoUpdate);        	    		
        	    	}else{
	        	    	if(mICC.getDownloadedDrawable(urlAlbum) == null){
	        				mICC.getDrawable(index, urlAlbum, urlAlbum, 100, 100,
	        								onAlbumSuccess, onAlbumFail);
	        	    	}else{
	        	    		mICC.getDrawableFromCache(currentImage.hashCode(), targetPhotoItem, imageMaxSize, imageMaxSize,
	        	    				onIccLoadSuccess, onIccLoadFail);        	    		
	        	    	}
        	    	}
					// Uses currentPhotoItem as it is now, which can already differ from
					// targetPhotoItem if the user moved on during this run.
					new DownloadAllPhotoAlbumThread(currentPhotoItem).start();
				}
			}
		}
	};

	private View.OnClickListener previousPhotoEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPreviousPhoto();
		}
	};

	/**
	 * Does nothing at index 0. RIGHT makes the next image applied slide in with slideInRight.
	 */
	private void showPreviousPhoto() {
		int currentPhotoIndex = photoList.indexOf(currentPhotoItem);
		if ((currentPhotoIndex - 1) >= 0) {
			currentPhotoItem = photoList.get(currentPhotoIndex - 1);
			slideDirection = SlideDirection.RIGHT;

			updatePreviousNextButton.run();
			showCurrentPhotoItem();
		}
	}

	private View.OnClickListener nextPhotoEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showNextPhoto();
		}
	};

	/**
	 * Does nothing on the last photo. LEFT makes the next image applied use slideInLeft.
	 */
	private void showNextPhoto() {
		int currentPhotoIndex = photoList.indexOf(currentPhotoItem);
		if ((currentPhotoIndex + 1) < photoList.size()) {
			currentPhotoItem = photoList.get(currentPhotoIndex + 1);
			slideDirection = SlideDirection.LEFT;

			updatePreviousNextButton.run();
			showCurrentPhotoItem();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the image goes through the detector, and its result tells the view
		// whether the event was consumed.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Shows a highlight on the button's parent layout while pressed. Returning false leaves the
	 * event to the button, so its click listener still fires.
	 */
	private OnTouchListener buttonOnTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("GetId", v.getId() + "");
			// When the id matches, findViewById on v returns v itself.
			ImageButton touchedButton = (ImageButton) v.findViewById(v.getId());
			LinearLayout buttonLayout = (LinearLayout) touchedButton.getParent();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				buttonLayout.setBackgroundResource(R.drawable.ic_light_50);
				Log.i("Touch", "DOWN");

				break;
			case MotionEvent.ACTION_UP:
				buttonLayout.setBackgroundColor(Color.TRANSPARENT);
				Log.i("Touch", "UP");

				break;
			}

			return false;
		}
	};

	/**
	 * Applies whichever image it was given, preferring the bitmap. Bitmaps use matrix scaling with
	 * fit-to-screen so ImageViewMatrix can zoom them; drawables are fit-centered. With both null
	 * nothing changes, and slideDirection is kept for the next image.
	 */
	private final class UpdatePhotoImageRunnable implements Runnable {
		private Drawable photoDrawable = null;
		private Bitmap photoBmp = null;

		public UpdatePhotoImageRunnable(Drawable drawable, Bitmap bmp) {
			photoDrawable = drawable;
			photoBmp = bmp;
		}

		@Override
		public void run() {
			if (photoDrawable != null || photoBmp != null) {
				if (slideDirection != SlideDirection.NONE) {
					switch (slideDirection) {
					case LEFT:
						currentImage.startAnimation(slideInLeft);
						break;
					case RIGHT:
						currentImage.startAnimation(slideInRight);
						break;
					}
				}
				// The animation plays once per navigation. After "next", the placeholder or
				// thumbnail slides in and this resets the direction to NONE, so the full image
				// that arrives later replaces it without animating.
				slideDirection = SlideDirection.NONE;

				if (photoBmp != null) {
					currentImage.setImageBitmap(photoBmp);
					currentImage.setScaleType(ScaleType.MATRIX);
					currentImage.setFitToScreen(true);
					currentImage.setBackgroundResource(R.drawable.transparent_background);
				} else {
					currentImage.setImageDrawable(photoDrawable);
					currentImage.setScaleType(ScaleType.FIT_CENTER);
					currentImage.setBackgroundResource(R.drawable.transparent_background);
				}
			}
		}
	}

	/**
	 * Runs on the main thread. For index 2 in a list of 10 the counter reads "3 of 10". The image
	 * runnable is called directly here, not posted, since this is already the main thread.
	 */
	private final class UpdatePhotoInfoRunnable implements Runnable {
		private FileItem photoFile = null;

		public UpdatePhotoInfoRunnable(FileItem file) {
			photoFile = file;
		}

		@Override
		public void run() {
			if (photoFile != null) {
				int currentPhotoIndex = photoList.indexOf(photoFile);

				currentPhotoTitle.setText(photoFile.getName());
				currentPhotoCounter.setText(new StringBuilder(Integer.toString(currentPhotoIndex + 1)).append(" of ")
						.append(photoList.size()).toString());
			
					String albumUrl = photoFile.getPath() + "&type=thumb&size=s100";
					Drawable albumDrawable = mICC.getDownloadedDrawable(albumUrl);
					if (albumDrawable != null) {
						// The thumbnail replaces the current view, or the default drawable is
						// shown if the thumbnail isn't downloaded yet.
						new UpdatePhotoImageRunnable(albumDrawable, null).run();
					}else {
						
						new UpdatePhotoImageRunnable(getResources().getDrawable(R.drawable.photo_default),null).run();
						
					}
				}
			
			
		}
	}

	/**
	 * Prefetches small thumbnails around a photo, alternating forward and back. For index 7 in a
	 * list of 10 it tries 8, 6, 9, 5, 4, 3, 2, skipping indexes past the end. Local files are
	 * skipped, and so are items whose "&type=thumb" or s100 thumbnail is already downloaded.
	 */
	class DownloadAllPhotoAlbumThread extends Thread {

		private FileItem threadCurrentPhotoFile = null;

		public DownloadAllPhotoAlbumThread(FileItem threadCurrentPhotoFile) {
			this.threadCurrentPhotoFile = threadCurrentPhotoFile;
		}

		@Override
		public void run() {
			super.run();
			// If the photo is no longer in the list, index is -1: the forward pass covers indexes
			// 0 to 4 and the backward pass covers none.
			int index = photoList.indexOf(threadCurrentPhotoFile);
			int downloadCount = 5;
			for (int i = 1; i <= downloadCount; i++) {
				int targetIndex = index + i;
				if (targetIndex < photoList.size()) {
					FileItem cacheFile = photoList.get(targetIndex);

					if (!cacheFile.isLocalFile()) {
						String url = cacheFile.getPath() + "&type=thumb";
						Drawable drawable = mICC.getDownloadedDrawable(url);
						if (drawable == null) {

							String urlAlbum = cacheFile.getPath() + "&type=thumb&size=s100";
							Drawable drawableAlbum = mICC.getDownloadedDrawable(urlAlbum);
							if (drawableAlbum == null) {
								mICC.getDrawableBackground(targetIndex, urlAlbum, urlAlbum, 100, 100, onSuccess, onFail);
							}
						}
					}
				}

				targetIndex = index - i;
				if (targetIndex >= 0) {
					FileItem cacheFile = photoList.get(targetIndex);
					if (!cacheFile.isLocalFile()) {
						String url = cacheFile.getPath() + "&type=thumb";
						Drawable drawable = mICC.getDownloadedDrawable(url);
						if (drawable == null) {

							String urlAlbum = cacheFile.getPath() + "&type=thumb&size=s100";
							Drawable drawableAlbum = mICC.getDownloadedDrawable(urlAlbum);
							if (drawableAlbum == null) {
								mICC.getDrawableBackground(targetIndex, urlAlbum, urlAlbum, 100, 100, onSuccess, onFail);
							}
						}
					}
				}
			}
		}

		ImageLoadSuccessCallback onSuccess = new ImageLoadSuccessCallback() {

			@Override
			public void onSuccess(Drawable result, Bitmap bmp) {
				Log.d(TAG, "onSuccess...");
			}
		};

		FailCallback onFail = new FailCallback() {
			@Override
			public void onFail() {
				Log.d(TAG, "onFail...");
			}
		};
	}

	public class GestureListener extends SimpleOnGestureListener {

		public GestureListener() {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d("status", "On Fling");
			// Flings are ignored while the photo is zoomed, leaving them to panning.
			if (currentImage.getScale() != 1.0f) {
				return false;
			} else if (fullPhotoViewMode != 2) {
				// A swipe from x=400 to x=250 moves 150 px, which is over 100; at 800 px/s, which
				// is over 200, it shows the next photo. A swipe to the right shows the previous
				// one.
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					Log.d("status", "On Fling left");
					showNextPhoto();
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					Log.d("status", "On Fling right");
					showPreviousPhoto();
				}
			} else {
				if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					showNextPhoto();
				} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					showPreviousPhoto();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap, one not part of a double tap, toggles the header, the bottom
			// menu and the window's fullscreen flag together.
			if (headerLayout.getVisibility() == View.VISIBLE) {
				headerLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				insidetopLayout.setVisibility(View.GONE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				headerLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				insidetopLayout.setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

	}

	/**
	 * Carries a message so a toast can be posted to the main thread from the cache's failure
	 * callback.
	 */
	private final class showErrorToast implements Runnable {
		private String errorMessage = null;

		public showErrorToast(String message) {
			errorMessage = message;
		}

		@Override
		public void run() {
			Toast.makeText(PhotoPlayer.this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
