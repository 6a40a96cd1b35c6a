/*
 * Shows the drawable through the product of two matrices: a base one that fits or centres it in
 * the view, and a supplementary one holding the user's zoom and pan. Layout changes and new
 * drawables rebuild the base. Pinch gestures scale the supplementary matrix around the fingers'
 * focus, one-finger drags translate it, and both then call keepInView so the image cannot drift
 * off the view. applyMatrix is the one place where the two are multiplied and shown, so every
 * change to either matrix ends with it.
 */
package com.zendavel.common.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed with two fingers and, while zoomed, panned with one. Zoom and
 * pan work only with ScaleType.MATRIX; other scale types behave as in ImageView. A new image
 * starts unzoomed.
 */
public class ImageViewMatrix extends ImageView {
	/**
	 * Upper bound for getScale(); onScale clamps the requested zoom to it, so a pinch can enlarge
	 * the fitted image at most four times.
	 */
	private static final float MAX_SCALE = 4.0f;

	/** fits the image to the view (setFitToScreen) or only centres it */
	private Matrix mBaseMatrix;
	/** the user's zoom and pan, applied after mBaseMatrix */
	private Matrix mSuppMatrix;
	/**
	 * Holds mBaseMatrix followed by mSuppMatrix and is refilled on each applyMatrix call, so no
	 * new Matrix is made per touch event.
	 */
	private Matrix mDisplayMatrix;
	/**
	 * Scratch array for Matrix.getValues in getScale; a 3x3 matrix has nine entries.
	 */
	private float[] mMatrixValues;
	private boolean mFitToScreen = false;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Position of the panning finger at the previous event; each move translates by the difference
	 * from it and then stores the new position.
	 */
	private float mLastX, mLastY;

	public ImageViewMatrix(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDisplayMatrix = new Matrix();
		mMatrixValues = new float[9];
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// The view has no size yet here (getWidth() is 0), so with fit-to-screen the scale comes
		// out 0; onLayout rebuilds the base once the size is known.
		updateBaseMatrix();
	}

	/**
	 * @param fitToScreen true scales the image to fit the view, false shows it at its own size;
	 *            either way it is centred and unzoomed
	 */
	public void setFitToScreen(boolean fitToScreen) {
		mFitToScreen = fitToScreen;
		mSuppMatrix.reset();
		updateBaseMatrix();
	}

	/**
	 * @return the user's zoom on top of the fitted image, exactly 1 when not zoomed
	 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Reading MSCALE_X alone is enough because zoom is only ever changed by reset or by
		// postScale with equal x and y factors.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor calls this for android:src, before the matrices exist.
		if (mSuppMatrix != null) {
			mSuppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a change of size or position needs a new fit; mSuppMatrix is left as it is.
		if (changed) {
			updateBaseMatrix();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside MATRIX scale type the image matrix is not what positions the image, and without
		// a drawable there is nothing to move, so ImageView handles the event alone.
		if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The detector sees every event first, so a pinch in progress is known before the pan code
		// checks isInProgress().
		mScaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Go on panning from the finger that stays down.
			int remaining = (event.getActionIndex() == 0) ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with a single finger, outside a pinch, and while zoomed in; at scale 1 the
			// base matrix already places the image and drags are ignored.
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress() && getScale() > 1.0f) {
				mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepInView();
				applyMatrix();
			}
			// Updated even when no pan happens, so a pan that starts later measures from the
			// latest position instead of from ACTION_DOWN.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		// ImageView still sees the event for its own click handling, but true is returned in every
		// case so the gesture stays with this view.
		super.onTouchEvent(event);
		return true;
	}

	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		mBaseMatrix.reset();
		// A drawable with no intrinsic size, which reports -1, keeps the identity base matrix.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float imageWidth = drawable.getIntrinsicWidth();
			float imageHeight = drawable.getIntrinsicHeight();
			// Example: a 1000x500 view and a 2000x2000 image give min(0.5, 0.25) = 0.25, so the
			// image is drawn 500x500 and shifted by (250, 0) to centre it.
			float scale = mFitToScreen ? Math.min(viewWidth / imageWidth, viewHeight / imageHeight) : 1.0f;
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - imageWidth * scale) / 2, (viewHeight - imageHeight * scale) / 2);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// postConcat applies mSuppMatrix after the base, so the zoom focus and pan offsets are in
		// view coordinates.
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}

	/**
	 * Moves the zoomed image so that it covers the view where it is larger than the view, and is
	 * centred where it is smaller.
	 */
	private void keepInView() {
		Drawable drawable = getDrawable();
		// The drawable's bounds mapped through the full display matrix give where the image lies
		// on screen right now.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postConcat(mSuppMatrix);
		matrix.mapRect(rect);
		// The correction goes into mSuppMatrix, so the base fit is left untouched.
		mSuppMatrix.postTranslate(offsetIntoView(rect.left, rect.right, getWidth()),
				offsetIntoView(rect.top, rect.bottom, getHeight()));
	}

	/**
	 * Shift needed along one axis. With viewSize 1000: a span 100..700 (narrower than the view)
	 * gives (1000-600)/2-100 = 100 and moves to 200..800; a span 100..1600 leaves a gap on the
	 * left and gives -100; a span -900..600 leaves a gap on the right and gives 400; a span
	 * covering the view gives 0.
	 */
	private static float offsetIntoView(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = getScale();
			// getScaleFactor is the change since the last onScale call, so it multiplies the
			// current zoom; at MAX_SCALE further spreading has no effect.
			float target = Math.min(scale * detector.getScaleFactor(), MAX_SCALE);
			if (target <= 1.0f) {
				// Back to the fitted image, so getScale() is exactly 1 again.
				mSuppMatrix.reset();
			} else {
				// Scaling by target/scale around the focus keeps the point between the fingers
				// fixed; for example, a current zoom of 2 and a target of 3 post-scale by 1.5.
				mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				keepInView();
			}
			applyMatrix();
			return true;
		}
	}

}
