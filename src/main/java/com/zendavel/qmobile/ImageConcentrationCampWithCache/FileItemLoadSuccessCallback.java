/*
 * Callback for a loaded image; ImageConcentrationCampWithCache passes a null Drawable and the
 * decoded Bitmap.
 */
package com.zendavel.qmobile.ImageConcentrationCampWithCache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zendavel.qmobile.vo.FileItem;

public interface FileItemLoadSuccessCallback {
	
	public void onSuccess(FileItem photoFile, Drawable drawble, Bitmap bmp);
}
