/*
 * Main menu after a login: five buttons each start one screen, and the options menu opens the
 * download list, the cache settings or the about screen, or logs out. Logging out sends the server
 * call from a background thread and closes this screen at once, without waiting for the reply.
 * Every screen started here gets a plain Intent with no extras.
 */
package com.zendavel.qmobile.mediacenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.controller.AuthController;
import com.zendavel.qmobile.favorite.FavoriteList;
import com.zendavel.qmobile.jukebox.JukeboxPlaylists;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.musicremote.MusicRemoteControlCenter;
import com.zendavel.qmobile.servermanager.AboutQmobile;
import com.zendavel.qmobile.servermanager.CacheSettings;
import com.zendavel.qmobile.uploadphoto.LocalPhotoGallery;
import com.zendavel.qmobile.vo.User;

/**
 * The hub that a login opens: each button opens one area of the server. The other screens'
 * "back to media center" simply finish onto it.
 */
public class MediaCenter extends Activity {

	private static final String TAG = "MediaCenter";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_to_server);
		// Each button id must exist in connect_to_server, otherwise findViewById returns null and
		// onCreate throws.
		open(R.id.MediaCenter, MediaCenterList.class);
		open(R.id.MyJukebox, JukeboxPlaylists.class);
		open(R.id.UploadPhoto, LocalPhotoGallery.class);
		open(R.id.MusicRemote, MusicRemoteControlCenter.class);
		open(R.id.MyFavorite, FavoriteList.class);
	}

	/**
	 * screen is final so the anonymous listener can capture it; every click starts the activity
	 * again, with a new explicit Intent.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MediaCenter.this, screen));
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 are the cases in onOptionsItemSelected; the third argument sets the
		// order in the menu.
		menu.add(0, 0, 0, R.string.downloadList);
		menu.add(0, 1, 1, R.string.cacheSettings);
		menu.add(0, 2, 2, R.string.info);
		menu.add(0, 3, 3, R.string.logout);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of the super call is ignored, and true is returned for every item, including
		// ids not handled below.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(this, DownloadFavoriteList.class));
			break;
		case 1:
			startActivity(new Intent(this, CacheSettings.class));
			break;
		case 2:
			startActivity(new Intent(this, AboutQmobile.class));
			break;
		case 3:
			// The user is read on the UI thread before the thread starts, so the logout uses the
			// session as it was at the tap.
			final User user = CommonResource.getUser();
			new Thread() {
				public void run() {
					try {
						// Android does not allow network calls on the main thread; a failure is
						// only logged, so the screen closes whether or not the server saw the
						// logout.
						AuthController.logout(user);
					} catch (Exception e) {
						Log.e(TAG, "logout", e);
					}
				}
			}.start();
			// Runs right after the thread starts, without waiting for it.
			finish();
			break;
		}
		return true;
	}
}
