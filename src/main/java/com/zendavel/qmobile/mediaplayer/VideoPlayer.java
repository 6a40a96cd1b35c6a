/*
 * Plays one video file full screen in an activity and closes the activity when playback ends; the
 * file is handed over through a static setter that must be called before the activity starts. A
 * touch toggles the status bar, and a runnable posted on the activity's handler restores full
 * screen 2.5 s after the latest touch. The options menu shows one item at a time, switching the
 * VideoView between original size, centred horizontally, and stretched to all four parent edges.
 * stretchVideoOn records which layout is active so the menu can offer the other one.
 */
package com.zendavel.qmobile.mediaplayer;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.vo.FileItem;

public class VideoPlayer extends Activity {
	
	private static final String TAG = "VideoPlayer";
	
	private static final int MENU_ORIGINAL_VIDEO_SIZE = 0;
	private static final int MENU_STRETCH_VIDEO_SIZE = 1;
	
	private VideoView currentVideo;
	/**
	 * Static, so a value set by setVideoFile is read by the next onCreate and stays set until it
	 * is replaced; while it is null, an empty path is given to the VideoView.
	 */
	private static FileItem currentVideoFile = null;
	/**
	 * Tracks which window flag is set, FLAG_FULLSCREEN or FLAG_FORCE_NOT_FULLSCREEN; the touch
	 * listener and the restore runnable both read and flip it.
	 */
	private boolean fullScreenOn = true;
	private Window videoWindow = null;
	
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds before full screen comes back after a touch.
	 */
	private static final int TIMEUPDATE_PERIOD = 2500;
	
	/**
	 * True while the stretch layout is applied; onPrepareOptionsMenu reads it to choose the single
	 * item to show.
	 */
	private boolean stretchVideoOn = false;
	
	public static void setVideoFile(FileItem videoFile) {
		currentVideoFile = videoFile;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoWindow = this.getWindow();
		videoWindow.setFormat(PixelFormat.TRANSLUCENT);
		this.setContentView(R.layout.video_player);
		
        // Playback starts in full screen, and fullScreenOn is set to match the window flag.
        videoWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fullScreenOn = true;
		
        currentVideo = (VideoView) findViewById(R.id.CurrentVideo);
        currentVideo.setOnTouchListener(videoClickEvent);
        String mediaUrl =  "";
        if(currentVideoFile != null)
        	mediaUrl = currentVideoFile.getPath();
        Log.i(TAG, "path: " + mediaUrl);
        // The path, the media controller and focus are all set before start(), so playback begins
        // as soon as the screen opens.
        currentVideo.setVideoPath(mediaUrl);
        currentVideo.setMediaController(new MediaController(this));
        currentVideo.requestFocus();
        currentVideo.start();
        // When playback ends, the activity finishes and returns to the screen that launched it.
        currentVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoPlayer.this.finish();
				
			}
		});
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_STRETCH_VIDEO_SIZE, Menu.NONE, R.string.StretchVideoSize);
        return result;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt before each display. For example, after stretch is chosen,
        // stretchVideoOn is true, so only the original-size item appears.
        menu.clear();
        if(!stretchVideoOn)
        	menu.add(Menu.NONE, MENU_STRETCH_VIDEO_SIZE, Menu.NONE, R.string.StretchVideoSize);
        else 
        	menu.add(Menu.NONE, MENU_ORIGINAL_VIDEO_SIZE, Menu.NONE, R.string.OriginalVideoSize);
        return result;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both cases start from fresh FILL_PARENT params. Original size leaves the parent-edge
		// alignments off and centres horizontally; stretch aligns to all four parent edges. An
		// unknown item id leaves the layout unchanged.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        switch(item.getItemId()) {
        
        case MENU_ORIGINAL_VIDEO_SIZE:
        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        	params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        	currentVideo.setLayoutParams(params);
        	stretchVideoOn = false;
        	break;
        case MENU_STRETCH_VIDEO_SIZE:
        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        	currentVideo.setLayoutParams(params);
        	stretchVideoOn = true;
        	break;
        }
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each touch (its down event) flips between full screen and a visible status bar. It also
	 * restarts the timer that brings full screen back after TIMEUPDATE_PERIOD (2.5 s). Returning
	 * false leaves the event to the VideoView, so its media controller still responds.
	 */
	private View.OnTouchListener videoClickEvent = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the down event counts, so one tap toggles once instead of toggling again on the
			// up event.
			if(event.getAction() != MotionEvent.ACTION_DOWN)
				return false;
			handler.removeCallbacks(restoreFullScreenRunnable);
        	handler.postDelayed(restoreFullScreenRunnable, TIMEUPDATE_PERIOD);
        	
        	if(fullScreenOn) {
				// The opposing flag is cleared before the new one is set, so the two are never set
				// together.
				videoWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				videoWindow.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				fullScreenOn = false;
        	} else {
				videoWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				videoWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				fullScreenOn = true;
        	}
        	
			return false;
		}
	};
    
    /**
     * Runs once, after the delay from the latest touch, and does nothing if a second touch has
     * already restored full screen.
     */
    private Runnable restoreFullScreenRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(!fullScreenOn) {
				videoWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				videoWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				fullScreenOn = true;
			}
		}
	};
}
