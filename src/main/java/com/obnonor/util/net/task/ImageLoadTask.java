package com.obnonor.util.net.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.obnonor.util.net.callback.FailCallback;
import com.obnonor.util.net.callback.ImageLoadSuccessCallback;

public class ImageLoadTask extends BackgroundTask{

	protected String mUrl = null;
	protected ImageLoadSuccessCallback mOnSuccess = null;
	protected FailCallback mOnFail = null;
	protected int mWidth, mHeight;
	
	public ImageLoadTask(String url, ImageLoadSuccessCallback successCallback,
			FailCallback failCallback, int widthCap, int heightCap) {
		super();
		this.mUrl = url;
		this.mOnSuccess = successCallback;
		this.mOnFail = failCallback;
		this.mWidth = widthCap;
		this.mHeight = heightCap;
	}

	@Override
	public void work(Runnable onFinish) {
		Bitmap bitmap;
		// Local paths are decoded in two passes to subsample; http and https URLs go to
		// HttpUtilNet.getURLBitmap.
		if(!mUrl.startsWith("http://")
				&& !mUrl.startsWith("https://")){
			bitmap = decodeSampledFile(mUrl, mWidth, mHeight);
		}
		else{
			bitmap = HttpUtilNet.getURLBitmap(mUrl);
		}
		// after done
		if(bitmap != null){
			mOnSuccess.onSuccess(new BitmapDrawable(bitmap), bitmap);
		}
		else{
			mOnFail.onFail();
		}
		// Runs after either callback, so the manager advances on success and failure alike.
		onFinish.run();
	}

	/**
	 * Decodes a local image file in two passes, with the largest power-of-2 sample size that still
	 * leaves the image at least widthCap x heightCap. Returns null when the file cannot be decoded.
	 * Also used by PhotoUtil.decodeImageBitmap.
	 */
	public static Bitmap decodeSampledFile(String filePath, int widthCap, int heightCap){
		//calculate inSampleSize
		// Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inPreferredConfig = Bitmap.Config.RGB_565;
	    // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
	    o.inJustDecodeBounds = true;
	    decodeFile(filePath, o);

	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    
	    // Find the correct scale value. It should be the power of 2.
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inPreferredConfig = Bitmap.Config.RGB_565;
	    
	    // use power of 2 to make pixel consistence
	    int scale = (int)Math.min((float)width_tmp/widthCap, (float)height_tmp/heightCap);
	    o2.inSampleSize = 1;
	    while(o2.inSampleSize <= scale/2){
	        o2.inSampleSize *= 2;
	    }
	    o2.inJustDecodeBounds = false;
		return decodeFile(filePath, o2);
	}

	protected Bitmap loadBitmap(BitmapFactory.Options o){
		Bitmap bitmap = null;
		if(!mUrl.startsWith("http://")
				&& !mUrl.startsWith("https://")){
			bitmap = decodeFile(mUrl, o);
		}
		else{
			bitmap = HttpUtilNet.getURLBitmap(mUrl);
		}
		return bitmap;
	}

	// Decode errors are logged and give null, which work() treats as failure.
	private static Bitmap decodeFile(String filePath, BitmapFactory.Options o){
		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeFile(filePath, o);
		}
		catch (Exception e) {
			Log.e("ImageLoadTask", e.toString());
		}
		return bitmap;
	}
	
	@Override
	public void setTaskID(int taskID) {
		mTaskID = taskID;
	}
	
	@Override
	public int getTaskID() {
		return mTaskID;
	}
	
}
