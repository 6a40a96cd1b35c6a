/*
 * Shows the photo CameraCapturer placed in the static photoBitmap, scaled to the screen and turned
 * a quarter turn, with two tinted buttons. Reshoot reopens CameraCapturer; use-photo writes the
 * full bitmap as JPEG to the file PhotoUploadController provides and moves on to
 * UploadPhotosFolderSelector. Back goes to LocalPhotoGallery, and onDestroy frees the shared
 * bitmap when the screen finishes.
 */
package com.zendavel.qmobile.uploadphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.controller.PhotoUploadController;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediaplayer.component.PhotoUtil;
import com.zendavel.qmobile.vo.User;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CameraPreviewer extends Activity {
	/**
	 * Shared with CameraCapturer, which sets it before starting this activity. onDestroy recycles it
	 * and sets it to null once this screen closes.
	 */
	private static Bitmap photoBitmap = null;
	private PorterDuffColorFilter defaultfColorFilter;
	private ImageView imageView = null;
	private Button reshotButton = null;
	private Button usePhotoButton = null;
	private File tempCaptureFile = null;
	private StateListDrawable drwBackgroundSend = null;
	private Matrix matrix = new Matrix();
	private User user = null;
	/**
	 * Starting values only; onResume replaces both with the display size before use.
	 */
	private int previewImageWidth = 600;
	private int previewImageHeight = 800;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = CommonResource.getUser(this);
		setContentView(R.layout.camera_photo_preview);
		// Quarter turn applied to each preview in onResume; it swaps width and height, so a scaled
		// 800x480 image shows as 480x800.
		matrix.setRotate(90);
		// Grey tint at alpha 200 over each button background; buttonOnTouch restores it after a
		// press.
		defaultfColorFilter = new PorterDuffColorFilter(Color.argb(200, 44, 42, 45), PorterDuff.Mode.SRC_ATOP);
		imageView = (ImageView) findViewById(R.id.CameraImageView);
		
		reshotButton = (Button) findViewById(R.id.ReshotButton);
		usePhotoButton = (Button) findViewById(R.id.UsePhotoButton);
		reshotButton.setOnClickListener(reshotEvent);
		usePhotoButton.setOnClickListener(usePhotoEvent);
		reshotButton.setOnTouchListener(buttonOnTouch);
		usePhotoButton.setOnTouchListener(buttonOnTouch);
		// Both backgrounds must be StateListDrawables or the casts throw; the variable is reused
		// for the second button.
		drwBackgroundSend = (StateListDrawable) reshotButton.getBackground();
		drwBackgroundSend.setColorFilter(defaultfColorFilter);
		drwBackgroundSend = (StateListDrawable) usePhotoButton.getBackground();
		drwBackgroundSend.setColorFilter(defaultfColorFilter);
		
		
	
	}
	
	protected void onResume() {
		super.onResume();
		Display display = getWindowManager().getDefaultDisplay();

		previewImageWidth = display.getWidth();
		previewImageHeight = display.getHeight();
		// Rebuilt on every resume from photoBitmap, so CameraCapturer must have set it before this
		// screen starts.
		Bitmap bitmapResize = PhotoUtil.resizeBitmap(photoBitmap,
				previewImageWidth, previewImageHeight);
		Bitmap previewImageBitmap = Bitmap.createBitmap(bitmapResize, 0, 0, bitmapResize.getWidth(), bitmapResize.getHeight(),
				matrix, true);
		// Only the scaled intermediate is recycled; the rotated copy is displayed and photoBitmap
		// is kept for saving.
		bitmapResize.recycle();
		imageView.setImageBitmap(previewImageBitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
	}
	
	public static void setPhotoBitmap(Bitmap bitmap){
		photoBitmap = bitmap;
	}
	
	public static Bitmap getPhotoBitmap(){
		return photoBitmap;
	}
	
	private View.OnClickListener reshotEvent  = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CameraPreviewer.this, CameraCapturer.class);
			startActivity(intent);	    		
			finish();
		}
	};
	
	private View.OnClickListener usePhotoEvent  = new View.OnClickListener() {
		
		public void onClick(View v) {
			// A null file saves nothing and keeps this screen open.
			tempCaptureFile = PhotoUploadController.getPhotoUploadFile(user);
			if(tempCaptureFile != null){
				try{
					
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempCaptureFile));
				    // Saves the full captured bitmap, not the scaled preview, at JPEG quality 100.
				    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				    bos.flush();
				    bos.close();
					CommonResource.showToast(CameraPreviewer.this, R.string.photoReadytoUpload, Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					intent.setClass(CameraPreviewer.this, UploadPhotosFolderSelector.class);
					startActivity(intent);
					
					finish();			
				}catch(Exception ex){
					Log.e("Error", ex.getMessage());
					// The photo was not saved, so the entry that getPhotoUploadFile staged for it goes.
					PhotoUploadController.getTmpPhotoUploadFileList().remove(PhotoUploadController.getTmpPhotoUploadFileList().size() - 1);
				}
			}
		}
	};
	
	private View.OnTouchListener buttonOnTouch = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			// findViewById on a view matches the view itself first, so this is v as a Button.
			Button button = (Button) v.findViewById(v.getId());
			StateListDrawable drwBackground;		
			// Opaque blue while pressed; SRC_IN recolours the background but keeps its shape.
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(255,53, 146, 220), PorterDuff.Mode.SRC_IN);
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					drwBackground = (StateListDrawable) button.getBackground();	
					drwBackground.setColorFilter(colorFilter);
					break;
				// A move already restores the grey tint, so blue lasts only until the finger
				// moves; returning false lets the click still fire.
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
						
					drwBackground = (StateListDrawable) button.getBackground();	
					drwBackground.setColorFilter(defaultfColorFilter);
					break;
			}
			return false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back leads to LocalPhotoGallery instead of reshooting, and finish closes this screen.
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
	
	protected void onDestroy() {
		super.onDestroy();
		// Once this activity has closed, photoBitmap stays null until CameraCapturer captures
		// again. A stop, or a restart for rotation, keeps it for the next onResume.
		if(photoBitmap != null && isFinishing()){
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}
}
