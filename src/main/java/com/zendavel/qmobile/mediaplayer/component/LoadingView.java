/*
 * Draws one drawable resource centred in the view and spins the whole view without end. The first
 * onDraw, once the canvas size is known, builds a 10-second RotateAnimation that pivots on the
 * canvas centre and starts it. Later draws only paint the centred bitmap.
 */
package com.zendavel.qmobile.mediaplayer.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class LoadingView extends View {

	private int resourceID;
	private Animation animation;
	private Bitmap bitmap;
	private int bitmapXOffset;
	private int bitmapYOffset;
	
	public LoadingView(Context context, int resourceID) {
		super(context);
		this.resourceID = resourceID;
	}

	private void createAnim(Canvas canvas) {
		// The pivot is the canvas centre in pixels: a 200x200 canvas pivots at (100, 100).
		this.animation = new RotateAnimation(0.0f, 360.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(10000);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		startAnimation(animation);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The null check means the animation is created and started only on the first draw.
		if (animation == null) {
			createAnim(canvas);
		}	
		int centerX = canvas.getWidth() / 2;
		int centerY = canvas.getHeight() / 2;
		
		bitmap = BitmapFactory.decodeResource(getResources(), resourceID);
		
		bitmapXOffset = bitmap.getWidth() / 2;
		bitmapYOffset = bitmap.getHeight() / 2;
		
		// The top-left corner is offset by half the bitmap's size so its centre lands on the
		// canvas centre: on a 200-wide canvas, a 60-wide bitmap is drawn at x = 100 - 30 = 70.
		canvas.drawBitmap(bitmap, (centerX - bitmapXOffset), (centerY - bitmapYOffset), null);
	}
}
