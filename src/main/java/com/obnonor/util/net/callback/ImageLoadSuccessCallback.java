package com.obnonor.util.net.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * This class is use after image task has done loading
 */
public interface ImageLoadSuccessCallback {
	/**
	 * bitmap is null when the drawable is served from the pool.
	 */
	public void onSuccess(Drawable drawable, Bitmap bitmap);
}
