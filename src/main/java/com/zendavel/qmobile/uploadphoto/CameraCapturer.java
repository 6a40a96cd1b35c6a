/*
 * Runs a fullscreen landscape camera screen: onCreate opens the default camera and starts its
 * preview on the SurfaceView, and each surfaceChanged releases and reopens it through resetCamera
 * and initCamera. A tap on the capture button, guarded by mCameraWorking, runs TakePictureAsync,
 * which detaches the button listeners, calls takePicture off the UI thread and reattaches them.
 * jpegCallback decodes the resulting JPEG into the bitmap CameraPreviewer shows, starts
 * CameraPreviewer, releases the camera and finishes. If no camera opens, a dialog sends the user
 * to LocalPhotoGallery, as does the back key.
 */
package com.zendavel.qmobile.uploadphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zendavel.qmobile.R;

import java.io.IOException;

public class CameraCapturer extends Activity implements SurfaceHolder.Callback {
	private SurfaceView cameraSurfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera = null;
	private ImageButton capturePhotoButton = null;
	/**
	 * Set when the button is tapped and cleared in jpegCallback, or at once when no preview runs,
	 * so taps are ignored while a picture is pending.
	 */
	private boolean mCameraWorking = false;
	
	/**
	 * True only from a successful startPreview in initCamera until resetCamera releases the
	 * camera; initCamera opens a camera only while it is false.
	 */
	private boolean isPreview=false;
	
	/**
	 * Dialog id built by onCreateDialog and shown by initCamera when camera is still null.
	 */
	private static final int DIALOG_NO_BACK_CAMERA = 1;
	private View.OnClickListener takePictureEvent = new View.OnClickListener(){
		public void onClick(View v) {			
			if (!mCameraWorking) {
		        mCameraWorking = true;
				new TakePictureAsync().execute();
		        }	

		}
	};
	
	/**
	 * Swaps between pressed and normal drawables; returning false lets the click listener still
	 * receive the tap.
	 */
	private OnTouchListener takePictureTouchedEvent = new OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				capturePhotoButton.setBackgroundResource(R.drawable.camera_press);
				break;
			case MotionEvent.ACTION_UP:
				capturePhotoButton.setBackgroundResource(R.drawable.camera);
				break;
			}
			return false;
		}
	};
	
	/**
	 * Passed to takePicture with rawCallback; neither acts, so only jpegCallback handles the
	 * picture.
	 */
	private ShutterCallback shutterCallback = new ShutterCallback() {

		public void onShutter() {
		}
	};

	/** Handles data for raw picture */
	private PictureCallback rawCallback = new PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/** Handles data for jpeg picture */
	private PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// The bitmap is stored before CameraPreviewer starts, because its onResume reads it
			// from that static field.
			CameraPreviewer.setPhotoBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			
			Intent intent = new Intent();
			intent.setClass(CameraCapturer.this, CameraPreviewer.class);
			startActivity(intent);
			CameraCapturer.this.camera.release();
			
			// Nulling the field makes a later resetCamera, from surfaceDestroyed, skip a second
			// release.
			CameraCapturer.this.camera = null;
			finish();
			mCameraWorking = false;
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_photo_capturer);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		cameraSurfaceView = (SurfaceView) this.findViewById(R.id.CameraSurfaceView);
		surfaceHolder = cameraSurfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setSizeFromLayout();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		capturePhotoButton = (ImageButton) findViewById(R.id.CapturePhotoButton);
		capturePhotoButton.setOnClickListener(takePictureEvent);
		capturePhotoButton.setOnTouchListener(takePictureTouchedEvent);
		// Opens the camera at once; surfaceChanged later releases it and opens a new one once the
		// surface has a size.
		initCamera();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private void resetCamera(){
		//only release a camera that is previewing
		if(camera!=null && isPreview){
			camera.stopPreview();
			camera.release();
			camera=null;
			isPreview = false;
		}
	}
	
	/**
	 * Camera.open returns null on a device without a back-facing camera, and any exception it
	 * throws is only logged; either way a null camera shows DIALOG_NO_BACK_CAMERA, otherwise the
	 * preview is bound to surfaceHolder with JPEG picture format and started.
	 */
	private void initCamera(){
		if(!isPreview){
			try{
				camera = Camera.open();
			}catch(Exception ex){
				Log.e("error", ex.getMessage());
			}
	   }
	   
	   if(camera==null){
			showDialog(DIALOG_NO_BACK_CAMERA);
		}else if(camera!=null && !isPreview){
			try{
				Log.i("status", "inside the camera");
				camera.setPreviewDisplay(surfaceHolder);
				Camera.Parameters parameters = camera.getParameters();
                 
					parameters.setPictureFormat(ImageFormat.JPEG);
					camera.setParameters(parameters);
					camera.setPreviewDisplay(surfaceHolder);
				
					
				camera.startPreview();
				isPreview=true;
				Log.i("status","startPreview");
			}catch(IOException e){
				// Releasing on failure leaves no camera open without a preview, and isPreview
				// stays false.
				camera.release();
				camera = null;
				Log.i("status",e.toString());
				e.printStackTrace();
			
			}
		}
		
	
	}

	
	
	/**
	 * Runs on TakePictureAsync's worker thread; the picture arrives later through jpegCallback,
	 * possibly after onPostExecute has reattached the listeners, so mCameraWorking is what blocks
	 * a second capture meanwhile.
	 */
	private void takePicture(){
		if(camera!=null && isPreview){
			camera.takePicture(shutterCallback, rawCallback, jpegCallback);
		} else {
			// No picture will arrive, so the next tap may try again.
			mCameraWorking = false;
		}
	}
	
	

	// 重写三个回调函数
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Each size or format change, including the first after creation, stops any running preview
	 * and opens a new camera bound to the changed surface.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {	
		resetCamera();
		initCamera();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		resetCamera();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// Back leads to LocalPhotoGallery instead of the previous screen, and finish closes this
		// one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, LocalPhotoGallery.class);
			startActivity(intent);

			finish();
			flag = super.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
		
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_NO_BACK_CAMERA:
			dialog = new AlertDialog.Builder(CameraCapturer.this)
			    .setTitle(R.string.noBackFacingCamera)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    	
			        // The only button leaves for LocalPhotoGallery, since no capture is possible
			        // here.
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	Intent intent = new Intent();
			    		intent.setClass(CameraCapturer.this, LocalPhotoGallery.class);
			    		startActivity(intent);			    		
			    		
			    		finish();
			        }
			    })
			    .create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Wraps takePicture so the button listeners are removed on the UI thread before it runs and
	 * restored after it returns.
	 */
	private class TakePictureAsync extends AsyncTask<Void, Void, Void>  {
		@Override
		protected void onPreExecute() {
			capturePhotoButton.setOnClickListener(null);
			capturePhotoButton.setOnTouchListener(null);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			takePicture();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			capturePhotoButton.setOnClickListener(takePictureEvent);
			capturePhotoButton.setOnTouchListener(takePictureTouchedEvent);
			super.onPostExecute(result);
		}	
	}
}
