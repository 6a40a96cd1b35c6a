/*
 * Shows a five-image loading indicator. A background thread wakes every 300 ms and sends a message
 * to the handler, which moves each ImageView one step back through the images list. The volatile
 * stopped flag is shared between the UI-side calls (dismiss, startAnimation) and the ticking
 * thread. Each ImageView's tag holds its current index as a string. prepareLayout never sets these
 * tags, so they must already hold integers when the first tick arrives.
 */
package com.zendavel.qmobile.mediaplayer.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendavel.qmobile.R;

import java.util.ArrayList;

public class LoadingProgressBar extends LinearLayout implements Runnable {

	private ArrayList<ImageView> imageHolders;
	private Context context;
	private ArrayList<String> images;
	/**
	 * Starts true, so no ticking runs until startAnimation clears it.
	 */
	private volatile boolean stopped = true;
	private Thread animationThread;
	/**
	 * Created with the view, so handleMessage runs on that thread's looper and the image updates
	 * stay off the ticking thread.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			for (ImageView imageView : imageHolders) {
				int imageIndex = Integer.parseInt(imageView.getTag().toString());
				
				// Steps the index back one, wrapping around: with 5 images, 0 becomes 4 and 3
				// becomes 2. Adding size - 1 instead of subtracting 1 keeps the remainder
				// non-negative.
				int newIndex = (images.size() - 1 + imageIndex) % images.size();
				imageView.setTag("" + (newIndex));
				// The drawable is looked up by name on every tick.
				imageView.setImageResource(getResources()
						.getIdentifier(images.get(newIndex),
						"drawable", context.getPackageName()));
			}
			super.handleMessage(msg);
		};
	}; 

	public LoadingProgressBar(Context context) {
		super(context);
		this.context = context;
		prepareLayout();
	}

	public LoadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepareLayout();
	}

	/**
	 * Only sets the flag. The thread exits after its current sleep and may still deliver one more
	 * tick.
	 */
	public void dismiss() {
		stopped = true;
		setVisibility(View.INVISIBLE);
		Log.e("progress", "INVISIBLE");
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// An animation that dismiss stopped starts again.
		if (animationThread != null) {
			startAnimation();
		}
		Log.e("progress", "VISIBLE");
	}

	private void prepareLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.loading_progressbar,
				null);
		addView(layout);
		this.imageHolders = new ArrayList<ImageView>();
		imageHolders.add((ImageView) layout
				.findViewById(R.id.LoadingImageOne));
		imageHolders.add((ImageView) layout
				.findViewById(R.id.LoadingImageTwo));
		imageHolders.add((ImageView) layout
				.findViewById(R.id.LoadingImageThree));
		imageHolders.add((ImageView) layout
				.findViewById(R.id.LoadingImageFour));
		imageHolders.add((ImageView) layout
				.findViewById(R.id.LoadingImageFive));
		this.images = new ArrayList<String>();
		// The list holds three "progress_1" entries, one "progress_2" and one "progress_3", so
		// each tick shifts which views show the two distinct images.
		this.images.add("progress_2");
		this.images.add("progress_3");
		this.images.add("progress_1");
		this.images.add("progress_1");
		this.images.add("progress_1");
		
		
	}
	
	/**
	 * Starts the ticking thread unless one still runs; dismiss ends it.
	 */
	public void startAnimation() {
		setVisibility(View.VISIBLE);
		stopped = false;
		// If dismiss was called but the old thread is still in its last sleep, it is still alive.
		// Clearing stopped then keeps that thread running, and no second thread is started.
		if (animationThread == null || !animationThread.isAlive()) {
			animationThread = new Thread(this, "Progress");
			animationThread.start();
		}
	}

	@Override
	public void run() {
		// The loop runs until dismiss sets stopped.
		while (!stopped) {
		    try {
		        Thread.sleep(300);
		        handler.sendEmptyMessage(0);
		    } catch (InterruptedException e) {
		        e.printStackTrace();
		    }
		}
	}

}
