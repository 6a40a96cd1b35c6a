/*
 * Screen for choosing the song-cache size (100, 200, 500, 1000 or 2000) of the current server and
 * for clearing the currently played list. onCreate loads the user, tints the delete button, loads
 * the server by the shared server id, and then calls createTouchEvent, which highlights the saved
 * size and attaches the five size listeners. Each size click resets all five images, highlights
 * one, and saves the value through serverCacheSongsSettingEditor. The screen finishes itself as
 * soon as it is paused.
 */
package com.zendavel.qmobile.servermanager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.controller.PlaylistController;
import com.zendavel.qmobile.controller.ServerController;
import com.zendavel.qmobile.servermanager.common.CommonResource;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;

public class CacheSettings extends Activity{
	
	private static final String TAG="CacheSettings";
	/**
	 * Taken when the field is initialised, which is before onCreate runs.
	 */
	private ServerController serverController = CommonResource.getServerController();
	private Server server = null;
	private User user = null;
	/**
	 * Both filters are built in onCreate and shared with the touch listener: the default one dims
	 * with SRC_ATOP, and the touch-down one tints with SRC_IN.
	 */
	private PorterDuffColorFilter defaultfColorFilter = null;
	private PorterDuffColorFilter onTouchDownColorFilter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = com.zendavel.qmobile.mediacenter.common.CommonResource.getUser(this);
		this.setContentView(R.layout.cache_settings);
		defaultfColorFilter = new PorterDuffColorFilter(Color.argb(200, 44, 42, 45), PorterDuff.Mode.SRC_ATOP);
		onTouchDownColorFilter = new PorterDuffColorFilter(Color.argb(255, 53, 146, 220), PorterDuff.Mode.SRC_IN);
		Button button = (Button) findViewById(R.id.DeleteCachedListButton);
		// The cast requires the button's background to be a StateListDrawable, otherwise a
		// ClassCastException is thrown.
		StateListDrawable drwBackgroundSend = (StateListDrawable) button.getBackground();
		drwBackgroundSend.setColorFilter(defaultfColorFilter);
		button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only down and up are handled; any other action leaves whichever filter is
				// currently applied.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// findViewById with the view's own id returns the view itself, so this is the
					// touched button's background.
					StateListDrawable drwBackgroundSend = 
						    (StateListDrawable) view.findViewById(view.getId()).getBackground();
						drwBackgroundSend.setColorFilter(onTouchDownColorFilter);
						break;
					}
				case MotionEvent.ACTION_UP: {
					StateListDrawable drwBackgroundSend = 
						    (StateListDrawable) view.findViewById(view.getId()).getBackground();
						drwBackgroundSend.setColorFilter(defaultfColorFilter);
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// on release.
				return false;
			}
		});
		
		button.setOnClickListener(clearCachedListEvent);
		// A NullPointerException here is logged and leaves server null; the methods below check
		// for null before they use it.
		try{
			server = serverController.getServer(CommonResource.getServerID());
		}catch(NullPointerException e){
			Log.e(TAG,"Null pointer exception");
			e.printStackTrace();
		}
		// Has to run after server is loaded, because it reads the saved cache number to pick the
		// highlight.
		createTouchEvent();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means the screen never remains in the back stack.
        finish();
    }
	
	/**
	 * Saves and shows a toast only when a server was loaded; without one, a click still changes
	 * the images but nothing is stored.
	 */
	public void serverCacheSongsSettingEditor(int maximalCacheNumber){
		if(server!=null){
			server.setSongCacheNumber(maximalCacheNumber);
			serverController.updateServer(server.getID(), server);
			com.zendavel.qmobile.mediacenter.common.CommonResource.showToast(this, R.string.changeSettingSuccessful, Toast.LENGTH_SHORT);
		}
	}
	
	public void createTouchEvent(){
		// A stored value of 0, or any value other than the five cases, highlights nothing. For
		// example, 500 turns song500 blue.
		if(server!=null && server.getSongCacheNumber()!=0){
			Log.e("server.getSongCacheNumber():",""+server.getSongCacheNumber());
			// The highlight images follow the same pattern as initSettingButtons: block1 for 100,
			// block2 for 200, 500 and 1000, and block3 for 2000.
			switch(server.getSongCacheNumber()){
			case 100:
				((ImageButton)findViewById(R.id.song100)).setImageResource(R.drawable.block1_blue);
				break;
			case 200:
				((ImageButton)findViewById(R.id.song200)).setImageResource(R.drawable.block2_blue);
				break;
			case 500:
				((ImageButton)findViewById(R.id.song500)).setImageResource(R.drawable.block2_blue);
				break;
			case 1000:
				((ImageButton)findViewById(R.id.song1000)).setImageResource(R.drawable.block2_blue);
				break;
			case 2000:
				((ImageButton)findViewById(R.id.song2000)).setImageResource(R.drawable.block3_blue);
				break;
			
			}
		}
		((ImageButton)findViewById(R.id.song100)).setOnClickListener(cacheSettng100ClickedEvent);
		((ImageButton)findViewById(R.id.song200)).setOnClickListener(cacheSettng200ClickedEvent);
		((ImageButton)findViewById(R.id.song500)).setOnClickListener(cacheSettng500ClickedEvent);
		((ImageButton)findViewById(R.id.song1000)).setOnClickListener(cacheSettng1000ClickedEvent);
		((ImageButton)findViewById(R.id.song2000)).setOnClickListener(cacheSettng2000ClickedEvent);
		
	}
	
	/**
	 * Each size listener follows the same order: reset all images so that only one is highlighted,
	 * highlight its own button, then save its value.
	 */
	private View.OnClickListener cacheSettng100ClickedEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			initSettingButtons();
			((ImageButton)findViewById(R.id.song100)).setImageResource(R.drawable.block1_blue);
			serverCacheSongsSettingEditor(100);
		}
	};
	private View.OnClickListener cacheSettng200ClickedEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			initSettingButtons();
			((ImageButton)findViewById(R.id.song200)).setImageResource(R.drawable.block2_blue);
			serverCacheSongsSettingEditor(200);
		}
	};
	private View.OnClickListener cacheSettng500ClickedEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			initSettingButtons();
			((ImageButton)findViewById(R.id.song500)).setImageResource(R.drawable.block2_blue);
			serverCacheSongsSettingEditor(500);
		}
	};
	private View.OnClickListener cacheSettng1000ClickedEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			initSettingButtons();
			((ImageButton)findViewById(R.id.song1000)).setImageResource(R.drawable.block2_blue);
			serverCacheSongsSettingEditor(1000);
		}
	};
	private View.OnClickListener cacheSettng2000ClickedEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			initSettingButtons();
			((ImageButton)findViewById(R.id.song2000)).setImageResource(R.drawable.block3_blue);
			serverCacheSongsSettingEditor(2000);
		}
	};
	
	/**
	 * Puts all five buttons back to the unhighlighted counterparts of the blue images.
	 */
	private void initSettingButtons(){
		((ImageButton)findViewById(R.id.song100)).setImageResource(R.drawable.block1);
		((ImageButton)findViewById(R.id.song200)).setImageResource(R.drawable.block2);
		((ImageButton)findViewById(R.id.song500)).setImageResource(R.drawable.block2);
		((ImageButton)findViewById(R.id.song1000)).setImageResource(R.drawable.block2);
		((ImageButton)findViewById(R.id.song2000)).setImageResource(R.drawable.block3);
	}
	
	/**
	 * Deletes the currently played list for the user loaded in onCreate, then shows a custom toast
	 * built from toast_layout.
	 */
	private View.OnClickListener clearCachedListEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			PlaylistController.deleteCurrentlyPlayedList(user);
			LayoutInflater inflater = CacheSettings.this.getLayoutInflater();
			
			// When this activity has no toast_layout_root view, the root is null and inflate
			// returns the toast layout itself.
			View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
			
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(getResources().getString(R.string.cleanCachedListSuccessful));
			
			Toast toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
	};
}
