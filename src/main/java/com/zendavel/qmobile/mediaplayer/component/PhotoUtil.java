/*
 * Two bitmap helpers for the photo screens: a subsampled decode from a file that uses less memory
 * than a full decode, and an exact rescale that draws into a new ARGB_8888 bitmap with filtering.
 */
package com.zendavel.qmobile.mediaplayer.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obnonor.util.net.task.ImageLoadTask;

/**
 * Bitmap helpers for photos.
 */
public class PhotoUtil {

	/**
	 * Decodes an image file subsampled by a power of 2 toward maxWidth x maxHeight (the decode of
	 * ImageLoadTask).
	 * 
	 * @return the bitmap, or null when the file cannot be decoded
	 */
	public static Bitmap decodeImageBitmap(String filePath, int maxWidth, int maxHeight) {
		return ImageLoadTask.decodeSampledFile(filePath, maxWidth, maxHeight);
	}

	/**
	 * Scales bitmap to exactly width x height.
	 * 
	 * @return always a new bitmap, even when the size is unchanged, so the caller may recycle it
	 *         and keep the original
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		// ARGB_8888 takes four bytes per pixel, so a 1000x800 result needs about 3.2 MB, whatever
		// the source's config.
		Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resized);
		// A null source rectangle draws the whole bitmap stretched to the target;
		// FILTER_BITMAP_FLAG smooths the scaling.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return resized;
	}

}
