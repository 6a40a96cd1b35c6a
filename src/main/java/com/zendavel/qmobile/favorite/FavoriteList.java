/*
 * Shows the current user's favorite files as a list that can be filtered by type (all, audio,
 * photo, video), and opens the matching player when a row is tapped. Each load, whether from
 * onResume, a filter button or a removal, runs init, then setFileList, which first rebuilds the
 * layout through initCurrentModeView. It then fetches the list for currentMode from
 * FavoriteController and fills the ListView, or shows a no-files notice when the list is empty.
 * The same fileList backs the adapter rows, the tap handler and the context menu, so row positions
 * index straight into it.
 */
package com.zendavel.qmobile.favorite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.controller.FavoriteController;
import com.zendavel.qmobile.controller.ListController;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediaplayer.AudioPlayer;
import com.zendavel.qmobile.mediaplayer.PhotoPlayer;
import com.zendavel.qmobile.mediaplayer.VideoPlayer;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The mode buttons, list and footer are recreated on every reload, so view fields such as listView
 * and numberofFiles only refer to the latest layout.
 */
public class FavoriteList extends Activity {
	private ArrayList<FileItem> fileList = null;
	private User user = null;
	private ListView listView = null;
	private ArrayList<HashMap<String, Object>> folderTitleList;
	private TextView numberofFiles = null;
	private HashMap<String, Object> folderMap = null;
	/**
	 * Group id given to the "remove from favorite" menu entry in the context-menu listener;
	 * onContextItemSelected switches on the group id, not the item id.
	 */
	private static final int MODE_DELETE_FROM_FAVORITE = Menu.FIRST;

	private enum ListMode {
		ALL, AUDIO, PHOTO, VIDEO
	}

	/**
	 * Selects which FavoriteController query setFileList runs and which no-files text is shown.
	 */
	private ListMode currentMode = ListMode.ALL;
	private LinkedList<String> currentFolderPath = new LinkedList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = CommonResource.getUser(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here means that returning from a player or another screen always shows the
		// full favorite list, not the filter that was last chosen.
		currentMode = ListMode.ALL;
		init();
	}

	private void init() {
		setFileList();
	}

	/**
	 * Calls setContentView again on every reload, so the old ListView and its footer are discarded
	 * and a single fresh count footer is attached. All four buttons are reset to white with their
	 * listeners restored, and setFileList must run this before marking the active button.
	 */
	private void initCurrentModeView() {
		setContentView(R.layout.favorite_list);
		listView = (ListView) findViewById(R.id.FavoriteListView);
		numberofFiles = new TextView(this);
		numberofFiles.setWidth(SystemConfig.WINDOW_WIDTH);
		numberofFiles.setGravity(Gravity.CENTER);
		numberofFiles.setTextColor(Color.WHITE);
		numberofFiles.setTextSize(16);
		numberofFiles.setTypeface(null, Typeface.BOLD);
		numberofFiles.setOnClickListener(null);

		// The footer is selectable, so it receives clicks and long presses like a row; that is why
		// both list handlers check the position against fileList.size().
		listView.addFooterView(numberofFiles, null, true);
		((ImageButton) findViewById(R.id.SelectTypeAll)).setOnClickListener(enterAllListEvent);
		((ImageButton) findViewById(R.id.SelectTypeMusic)).setOnClickListener(enterAudioListEvent);
		((ImageButton) findViewById(R.id.SelectTypePhoto)).setOnClickListener(enterPhotoListEvent);
		((ImageButton) findViewById(R.id.SelectTypeVideo)).setOnClickListener(enterVideoListEvent);

		((ImageButton) findViewById(R.id.SelectTypeAll)).setBackgroundResource(R.drawable.background_white);
		((ImageButton) findViewById(R.id.SelectTypeMusic)).setBackgroundResource(R.drawable.background_white);
		((ImageButton) findViewById(R.id.SelectTypePhoto)).setBackgroundResource(R.drawable.background_white);
		((ImageButton) findViewById(R.id.SelectTypeVideo)).setBackgroundResource(R.drawable.background_white);
	}

	/**
	 * The four button listeners only change currentMode and reload. The active button has its
	 * listener cleared in setFileList, so tapping it again does nothing.
	 */
	private OnClickListener enterAllListEvent = new OnClickListener() {

		public void onClick(View v) {

			currentMode = ListMode.ALL;

			init();
		}

	};

	private OnClickListener enterPhotoListEvent = new OnClickListener() {

		public void onClick(View v) {

			currentMode = ListMode.PHOTO;
			init();
		}

	};

	private OnClickListener enterAudioListEvent = new OnClickListener() {
		public void onClick(View v) {

			currentMode = ListMode.AUDIO;
			init();
		}

	};
	private OnClickListener enterVideoListEvent = new OnClickListener() {
		public void onClick(View v) {
			currentMode = ListMode.VIDEO;
			init();
		}

	};

	private void setFileList() {
		initCurrentModeView();

		// This step has to come after initCurrentModeView, because that call turns every button
		// white again. The active button turns green and loses its listener until the next reload.
		switch (currentMode) {
		case ALL:
			fileList = FavoriteController.getFavoriteAllFileList(user);
			((ImageButton) findViewById(R.id.SelectTypeAll)).setBackgroundResource(R.drawable.background_green);
			((ImageButton) findViewById(R.id.SelectTypeAll)).setOnClickListener(null);
			break;
		case AUDIO:
			fileList = FavoriteController.getFavoriteAudioFileList(user);
			((ImageButton) findViewById(R.id.SelectTypeMusic)).setBackgroundResource(R.drawable.background_green);
			((ImageButton) findViewById(R.id.SelectTypeMusic)).setOnClickListener(null);
			break;
		case PHOTO:
			fileList = FavoriteController.getFavoritePhotoFileList(user);
			((ImageButton) findViewById(R.id.SelectTypePhoto)).setBackgroundResource(R.drawable.background_green);
			((ImageButton) findViewById(R.id.SelectTypePhoto)).setOnClickListener(null);
			break;
		case VIDEO:
			fileList = FavoriteController.getFavoriteVideoFileList(user);
			((ImageButton) findViewById(R.id.SelectTypeVideo)).setBackgroundResource(R.drawable.background_green);
			((ImageButton) findViewById(R.id.SelectTypeVideo)).setOnClickListener(null);
			break;
		default:
			break;
		}

		// The list is published before the empty check, so the shared copy can be null or empty
		// when nothing matched.
		CommonResource.setFileList(fileList);
		int fileNumber = 0;

		folderTitleList = new ArrayList<HashMap<String, Object>>();

		if (fileList != null && fileList.size() > 0) {

			for (FileItem fileItem : fileList) {
				Log.d("Folder List", fileItem.getName());
				Log.d("Folder List type", fileItem.getType());

				folderMap = new HashMap<String, Object>();
				// Every row gets the same icon and an empty detail text; only the title differs.
				folderMap.put("ItemImage", R.drawable.narrow_empty_android);

				folderMap.put("ItemText", "");
				folderMap.put("ItemTitle", fileItem.getName());
				fileNumber++;

				folderTitleList.add(folderMap);
			}
			String resutofFolderandFile = "";
			// Example: 1 item gives "1 file", 3 give "3 files". Inside this branch fileNumber is
			// always at least 1, so the empty string is never used.
			if (fileNumber > 0)
				resutofFolderandFile = fileNumber + ((fileNumber > 1) ? " files" : " file");

			numberofFiles.setText(resutofFolderandFile);
			numberofFiles.setPadding(0, 10, 0, 0);
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, folderTitleList, R.layout.listview_item, new String[] { "ItemImage", "ItemTitle", "ItemText" },
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
			// Long clicks are turned off here, but registering the context-menu listener below
			// turns them on again for the list.
			listView.setLongClickable(false);
			listView.setAdapter(simpleAdapter);
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
					try {
						AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
						// Positions line up with fileList because the adapter rows are built in
						// the same order. The count footer comes after them and gets no menu.
						if (info.position >= fileList.size())
							return;
						FileItem downloadFile = fileList.get(info.position);
						Log.i("name", downloadFile.getName());
						Log.i("type", downloadFile.getType());
						// Folder-type items get no header or entries, so no menu appears for them.
						if (!downloadFile.getType().equals(CommonResource.FOLDER_TYPE)) {
							menu.setHeaderTitle(downloadFile.getName());
							// The group Menu.FIRST equals MODE_DELETE_FROM_FAVORITE, which routes
							// the selection to the delete case in onContextItemSelected.
							menu.add(Menu.FIRST, 0, 0, getResources().getString(R.string.removeFromFavorite));
						}

					} catch (ClassCastException e) {
						Log.e("error", "bad menuInfo", e);
					}
				}
			});
			listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
					// The count footer after the files opens nothing.
					if (index >= fileList.size())
						return;
					Intent intent = new Intent();

					FileItem fileItem = fileList.get(index);
					if (fileItem.getType().equals(CommonResource.AUDIO_TYPE)) {
						// The player's list is set through a static call before the activity
						// starts, so the player finds it as soon as it is created. It gets only
						// the audio entries of the list, with the tapped item as the start.
						AudioPlayer.setAudioList(ListController.getAudioList(fileList), fileItem);
						// A running audio service is stopped and its shared intent cleared before
						// the new player opens.
						if (CommonResource.getCurrentAudioPlayerServiceIntent() != null) {
							stopService(CommonResource.getCurrentAudioPlayerServiceIntent());
							CommonResource.setCurrentAudioPlayerServiceIntent(null);
						}
						intent.setClass(FavoriteList.this, AudioPlayer.class);
						startActivity(intent);
					} else if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {
						// The dialog is shown before the activity starts; this class does not
						// dismiss it.
						CommonResource.showLoadingProgressDialog(FavoriteList.this);

						PhotoPlayer.setPhotoList(ListController.getPhotoList(fileList), fileItem);

						intent.setClass(FavoriteList.this, PhotoPlayer.class);
						startActivity(intent);
					} else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {
						// Video opens only the tapped file, with no list. Items of any other type,
						// such as folders, start nothing.
						VideoPlayer.setVideoFile(fileItem);
						intent.setClass(FavoriteList.this, VideoPlayer.class);
						startActivity(intent);
					}

				}

			});
			Log.d("files", resutofFolderandFile);

		} else {
			showNoFileNotice();
		}

	}

	/**
	 * Empties BodyLayout, removing the list, and replaces it with a large question mark and a gray
	 * message for the current mode.
	 */
	private void showNoFileNotice() {
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.BodyLayout);

		listLayout.removeAllViews();

		TextView questionTextView = new TextView(this);
		questionTextView.setBackgroundColor(Color.TRANSPARENT);
		questionTextView.setText(R.string.question);
		questionTextView.setTextSize(200);
		questionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		questionTextView.setTypeface(null, Typeface.BOLD);
		questionTextView.setTextColor(Color.WHITE);
		listLayout.addView(questionTextView);

		TextView noFileAlarmTextView = new TextView(this);
		noFileAlarmTextView.setBackgroundColor(Color.TRANSPARENT);

		switch (currentMode) {
		case ALL:
			noFileAlarmTextView.setText(R.string.noAll);
			break;
		case AUDIO:
			noFileAlarmTextView.setText(R.string.noAudio);
			break;
		case PHOTO:
			noFileAlarmTextView.setText(R.string.noPhoto);
			break;
		case VIDEO:
			noFileAlarmTextView.setText(R.string.noVideo);
			break;
		default:
			break;
		}
		noFileAlarmTextView.setTextSize(18);
		noFileAlarmTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		noFileAlarmTextView.setTypeface(null, Typeface.BOLD);
		noFileAlarmTextView.setTextColor(Color.GRAY);
		listLayout.addView(noFileAlarmTextView);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		// The position indexes fileList, which still holds the list the menu was built from.
		final AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		Log.i("menuInfo.position:", menuInfo.position + "");
		Log.i("foler name", fileList.get(menuInfo.position).getName());
		FileItem serverFile = fileList.get(menuInfo.position);
		boolean result = false;

		switch (item.getGroupId()) {
		case MODE_DELETE_FROM_FAVORITE:
			// After the removal, init reloads the list under the same filter, so the row
			// disappears and the count and the no-files notice update.
			FavoriteController.delelteFromFavorite(user, serverFile);
			init();

			result = true;
			break;

		default:

			break;
		}

		// Returns true only for the delete group, which marks the selection as handled; other
		// groups return false.
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			if (this.currentFolderPath.size() > 0) {
			}
		// The key is always passed on, so Back keeps its default behavior of closing the activity.
		return super.onKeyDown(keyCode, event);
	}

}
