/*
 * Drives a remote music screen with four tabs: a player view plus folder, playlist and
 * internet-radio browsers fed by MusicRemoteController. Entering a folder or playlist pushes the
 * current path, list, loaded page and total onto five parallel LinkedLists, and the back key or a
 * user-cancelled load pops all five together, so they must always change in step. Lists load
 * through AsyncTasks that share the single currentAlertDialog field, so a task shows its progress
 * dialog only when no other dialog is stored there. Playing or queueing entries builds an ordered
 * set of at most 512 items, sends it as the playback collection, then opens the player tab, which
 * starts MusicRemotePlayerService.
 */
package com.zendavel.qmobile.musicremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.controller.AuthController;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Expects CommonResource to hold the server and the music user before onCreate runs; a missing
 * user, or one without local playback, gets a connection error dialog offering a retry login.
 */
public class MusicRemoteControlCenter extends Activity {

	/**
	 * 连接远程设备异步任务
	 */
	public AsyncTask<Server, ?, ?> currentLoginTask;

	/**
	 * 加载文件列表异步任务
	 */
	private AsyncTask<String, ?, ?> currentLoadFileListTask;

	/**
	 * 当前显示的对话框
	 */
	public AlertDialog currentAlertDialog;

	/**
	 * 服务器
	 */
	public Server server;

	/**
	 * 登录用户
	 */
	private MusicRemoteUser user;

	/**
	 * 显示当前路径的TextView
	 */
	private TextView currentPathView;

	/**
	 * 以文件夹方式显示文件的ListView
	 */
	private ListView listView;

	/**
	 * 显示当前路径的布局
	 */
	private LinearLayout showPathLayout;

	/**
	 * 播放器界面
	 */
	private LinearLayout playerViewLayout;

	/**
	 * 列表界面
	 */
	private LinearLayout listViewLayout;

	/**
	 * 没有指定类型文件的提示界面
	 */
	private LinearLayout noticeViewLayout;

	/**
	 * 专辑模式布局
	 */
	private FrameLayout albumModeLayout;

	/**
	 * Shown instead of albumModeLayout when currentPlayMode is LIST; showCurrentPlayMode keeps
	 * exactly one of the two visible.
	 */
	private LinearLayout listModeLayout;

	/**
	 * 专辑图片展示
	 */
	private ImageView albumImageView;

	/**
	 * 音乐播放器进度条布局
	 */
	private LinearLayout progressLayout;

	/**
	 * Each tap flips currentPlayMode between LIST and ALBUM through changeModeEvent.
	 */
	private ImageButton changeModeButton;

	/**
	 * 当前显示列表类型的TextView
	 */
	private TextView listModeTitleView;

	/**
	 * "加载更多文件"的TextView
	 */
	private TextView loadMoreFilesView;

	/**
	 * "当前文件列表文件总数"的TextView
	 */
	private TextView numberOfFilesView;

	/**
	 * "没有指定类型文件"的TextView
	 */
	private TextView noSuchTypeofFileTextView;

	/**
	 * 文件夹文件Item列表
	 */
	private ArrayList<MusicRemoteFileItem> fileList;

	/**
	 * The four tab buttons; setViewType paints the active one green and removes its click
	 * listener, so tapping the current tab does nothing.
	 */
	private ImageButton selectPlayerButton;

	private ImageButton selectFolderButton;

	private ImageButton selectPlaylistButton;

	private ImageButton selectRadioButton;

	/**
	 * Path segments sent to the server, one per level entered: a folder adds its name plus a
	 * trailing slash, a playlist adds a slash plus its playlist id. Its size is the navigation
	 * depth and must match displayPaths, fileLists, itemPages and itemCounts.
	 */
	private LinkedList<String> folderPaths;

	/**
	 * Readable segments, each a slash plus the entry name, joined into currentPathView; an empty
	 * stack displays as a single slash.
	 */
	private LinkedList<String> displayPaths;

	/**
	 * Parent lists saved when descending; the list object itself is stored, so pages appended to
	 * it by later loads come back with it on the back key.
	 */
	private LinkedList<ArrayList<MusicRemoteFileItem>> fileLists;

	/**
	 * Saved itemPage of each parent level, restored with it so the load-more footer reappears with
	 * the right numbers.
	 */
	private LinkedList<Integer> itemPages;

	/**
	 * Saved itemCount of each parent level, popped in the same step as itemPages.
	 */
	private LinkedList<Integer> itemCounts;

	/**
	 * Scratch row map reused by the set*List builders; each row gets a fresh map keyed ItemImage,
	 * ItemTitle and ItemText, the keys the SimpleAdapter binds.
	 */
	private HashMap<String, Object> folderMap;

	/**
	 * Adapter rows for the current list, rebuilt from scratch on every show.
	 */
	private ArrayList<HashMap<String, Object>> folderTitleList;

	/**
	 * Original path of the entry to start playing, set by PlayNowAsyncTask and consumed then
	 * cleared when the player tab finishes loading.
	 */
	private String dataSource;

	/**
	 * 当前的播放模式，默认为普通列表模式
	 */
	private PlayMode currentPlayMode = PlayMode.LIST;

	/**
	 * 当前的列表类型，默认为播放显示界面
	 */
	private ListMode currentListMode = ListMode.PLAYER;

	/**
	 * 当前播放音乐器状态
	 */
	private static SystemConfig.PlayerStatus currentPlayerStatus = SystemConfig.PlayerStatus.PLAYING;

	/**
	 * 当前音频播放器音量
	 */
	private int audioVolume;

	/**
	 * 列表文件分页加载数目
	 */
	private static final int ITEMS_PER_PAGE = 50;

	/**
	 * 播放队列最大文件数目
	 */
	private static final int MAX_FILES_PER_PLAYLIST = 512;

	/**
	 * 当前已加载的页数
	 */
	private int itemPage;

	/**
	 * 当前目录文件总数
	 */
	private int itemCount;

	/**
	 * 界面列表类型
	 */
	private enum ListMode {

		/**
		 * 播放器
		 */
		PLAYER,

		/**
		 * 文件夹列表
		 */
		FOLDER,

		/**
		 * 播放列表
		 */
		PLAYLIST,

		/**
		 * 网络电台列表
		 */
		RADIO

	};

	/**
	 * 播放显示类型
	 */
	private enum PlayMode {
		/**
		 * LIST shows listModeLayout; ALBUM shows albumModeLayout, which holds the album image.
		 */
		LIST, ALBUM
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化数据
		server = CommonResource.getServer();
		// Taken from CommonResource rather than logged in here; LoginTask replaces it in both
		// places after a retry.
		user = CommonResource.getMusicRemoteUser();
		// All five stacks start empty, which means the root level; every push and pop below
		// touches all of them.
		folderPaths = new LinkedList<String>();
		displayPaths = new LinkedList<String>();
		fileLists = new LinkedList<ArrayList<MusicRemoteFileItem>>();
		itemPages = new LinkedList<Integer>();
		itemCounts = new LinkedList<Integer>();

		// Views must exist before setCurrentPath and setViewType, which write to them without null
		// checks; the initial PLAYER mode shows the player layout.
		initViewComponents();
		setCurrentPath();
		setViewType();

		if (null != user) {
			if (user.isLocalPlayback()) {
				// The stack is empty, so the argument is the root path; in PLAYER mode the task
				// fetches nothing and only starts the playback service.
				currentLoadFileListTask = new LoadNewFileListTask().execute(StringUtil.getString(folderPaths));
			} else {
				// A user without local playback gets the same retry/cancel dialog as a missing
				// user; retry runs LoginTask against the stored server.
				showError(R.string.connectionError, R.string.connectionErrorInfo);
			}
		} else {
			showError(R.string.connectionError, R.string.connectionErrorInfo);
		}
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled before the activity goes away so their callbacks stop acting on
		// its views, and the stored dialog is dismissed before super.onDestroy.
		if (null != currentLoginTask) {
			currentLoginTask.cancel(true);
			currentLoginTask = null;
		}

		if (null != currentLoadFileListTask) {
			currentLoadFileListTask.cancel(true);
			currentLoadFileListTask = null;
		}

		if (null != currentAlertDialog) {
			currentAlertDialog.dismiss();
			currentAlertDialog = null;
		}

		// Stopping the service here ties playback to this screen's lifetime.
		stopAudioPlayerService();

		super.onDestroy();
	}

	private void initViewComponents() {

		// Every lookup below depends on this layout being set first; findViewById returns null for
		// an id the layout lacks, hence the null guards.
		setContentView(R.layout.music_remote_control_center);

		listModeTitleView = (TextView) findViewById(R.id.ListModeTitle);

		showPathLayout = (LinearLayout) findViewById(R.id.ShowPath);

		currentPathView = (TextView) findViewById(R.id.CurrentPath);

		playerViewLayout = (LinearLayout) findViewById(R.id.MusicPlayerLayout);

		listViewLayout = (LinearLayout) findViewById(R.id.MusicListLayout);

		noticeViewLayout = (LinearLayout) findViewById(R.id.NoSuchTypeFileNoticeLayout);

		albumModeLayout = (FrameLayout) findViewById(R.id.AlbumModeLayout);
		listModeLayout = (LinearLayout) findViewById(R.id.ListModeLayout);
		albumImageView = (ImageView) findViewById(R.id.AlbumImage);
		progressLayout = (LinearLayout) findViewById(R.id.InsideProgress);
		changeModeButton = (ImageButton) findViewById(R.id.ChangePlayingModeButton);

		// The two footer TextViews are built in code rather than taken from the layout, so they
		// can be added to and removed from the ListView as footers.
		loadMoreFilesView = new TextView(this);
		numberOfFilesView = new TextView(this);
		listView = (ListView) findViewById(R.id.MusicListView);

		noSuchTypeofFileTextView = (TextView) findViewById(R.id.NoSuchTypeofFileTextView);

		selectPlayerButton = (ImageButton) findViewById(R.id.SelectTypePlayer);

		selectFolderButton = (ImageButton) findViewById(R.id.SelectTypeFolder);

		selectPlaylistButton = (ImageButton) findViewById(R.id.SelectTypePlaylist);

		selectRadioButton = (ImageButton) findViewById(R.id.SelectTypeRadio);

		// 设置CD图片点击触发事件
		if (null != albumImageView) {
			albumImageView.setOnClickListener(albumClickEvent);
		}
		if (null != changeModeButton) {
			changeModeButton.setOnClickListener(changeModeEvent);
		}
		if (null != loadMoreFilesView) {
			loadMoreFilesView.setWidth(SystemConfig.WINDOW_WIDTH);
			loadMoreFilesView.setGravity(Gravity.CENTER_HORIZONTAL);
			loadMoreFilesView.setTextColor(Color.GRAY);
			loadMoreFilesView.setTextSize(16);
			loadMoreFilesView.setTypeface(null, Typeface.BOLD);
			loadMoreFilesView.setPadding(0, 5, 0, 5);

			// A plain tap loads one more page; a long press offers one more page or all remaining
			// pages through the LOAD menu group handled in onContextItemSelected.
			loadMoreFilesView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentLoadFileListTask = new LoadMoreFileListTask().execute();
				}
			});

			loadMoreFilesView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
					menu.setHeaderTitle(MusicRemoteControlCenter.this.getResources().getString(R.string.loadingMoreFiles));
					menu.add(MENU_GROUP_LOAD, MENU_LOAD_MORE_FILES, 0, MusicRemoteControlCenter.this.getResources().getString(R.string.loadMoreFiles));
					menu.add(MENU_GROUP_LOAD, MENU_LOAD_ALL_FILES, 0, MusicRemoteControlCenter.this.getResources().getString(R.string.loadAllFiles));
				}
			});

		}

		if (null != numberOfFilesView) {
			numberOfFilesView.setWidth(SystemConfig.WINDOW_WIDTH);
			numberOfFilesView.setGravity(Gravity.CENTER_HORIZONTAL);
			numberOfFilesView.setTextColor(Color.WHITE);
			numberOfFilesView.setTextSize(16);
			numberOfFilesView.setTypeface(null, Typeface.BOLD);
			numberOfFilesView.setPadding(0, 5, 0, 50);
			numberOfFilesView.setOnClickListener(null);

		}

		if (null != listView) {
			// The count footer stays attached; when a load-more footer is needed it is put before
			// this one by removing and re-adding the count footer.
			listView.addFooterView(numberOfFilesView, null, true);
			// Always-scroll transcript mode makes the list jump to its bottom when the data
			// changes.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}

		if (null != noSuchTypeofFileTextView) {
			noSuchTypeofFileTextView.setText(R.string.noMusic);
		}

		// Starting listeners only; setViewType, called right after in onCreate, resets them for
		// the current mode.
		if (null != selectPlayerButton) {
			selectPlayerButton.setBackgroundResource(R.drawable.background_white);
			selectPlayerButton.setOnClickListener(enterPlayerListEvent);
		}

		if (null != selectFolderButton) {
			selectFolderButton.setBackgroundResource(R.drawable.background_white);
			selectFolderButton.setOnClickListener(enterFolderListEvent);
		}

		if (null != selectPlaylistButton) {
			selectPlaylistButton.setBackgroundResource(R.drawable.background_white);
			selectPlaylistButton.setOnClickListener(enterPlaylistListEvent);
		}

		if (null != selectRadioButton) {
			selectRadioButton.setBackgroundResource(R.drawable.background_white);
			selectRadioButton.setOnClickListener(enterRadioListEvent);
		}
	}

	private void setCurrentPath() {
		// Joins displayPaths through StringUtil; an empty result, as at the root, is shown as a
		// slash.
		String displayPath = StringUtil.getString(displayPaths);
		if (displayPath.equals("")) {
			displayPath = "/";
		}
		currentPathView.setText(displayPath);
	}

	private void setViewType() {
		// Each branch switches the visible layout, sets the title, highlights its own tab and
		// removes that tab's listener while restoring the others; the radio tab only gets a
		// listener when the user supports internet radio, except in RADIO mode, where it is the
		// active tab.
		switch (currentListMode) {
		case PLAYER:
			initPlayerView();
			listModeTitleView.setText(R.string.remotePlayer);
			selectPlayerButton.setBackgroundResource(R.drawable.background_green);
			selectPlayerButton.setOnClickListener(null);
			selectFolderButton.setBackgroundResource(R.drawable.background_white);
			selectFolderButton.setOnClickListener(enterFolderListEvent);
			selectPlaylistButton.setBackgroundResource(R.drawable.background_white);
			selectPlaylistButton.setOnClickListener(enterPlaylistListEvent);
			selectRadioButton.setBackgroundResource(R.drawable.background_white);
			selectRadioButton.setOnClickListener((null != user && user.isInternetRadio()) ? enterRadioListEvent : null);
			break;
		case FOLDER:
			initListView();
			listModeTitleView.setText(R.string.folder);
			selectPlayerButton.setBackgroundResource(R.drawable.background_white);
			selectPlayerButton.setOnClickListener(enterPlayerListEvent);
			selectFolderButton.setBackgroundResource(R.drawable.background_green);
			selectFolderButton.setOnClickListener(null);
			selectPlaylistButton.setBackgroundResource(R.drawable.background_white);
			selectPlaylistButton.setOnClickListener(enterPlaylistListEvent);
			selectRadioButton.setBackgroundResource(R.drawable.background_white);
			selectRadioButton.setOnClickListener((null != user && user.isInternetRadio()) ? enterRadioListEvent : null);
			break;
		case PLAYLIST:
			initListView();
			listModeTitleView.setText(R.string.playlist);
			selectPlayerButton.setBackgroundResource(R.drawable.background_white);
			selectPlayerButton.setOnClickListener(enterPlayerListEvent);
			selectFolderButton.setBackgroundResource(R.drawable.background_white);
			selectFolderButton.setOnClickListener(enterFolderListEvent);
			selectPlaylistButton.setBackgroundResource(R.drawable.background_green);
			selectPlaylistButton.setOnClickListener(null);
			selectRadioButton.setBackgroundResource(R.drawable.background_white);
			selectRadioButton.setOnClickListener((null != user && user.isInternetRadio()) ? enterRadioListEvent : null);
			break;
		case RADIO:
			initListView();
			listModeTitleView.setText(R.string.internetRadio);
			selectPlayerButton.setBackgroundResource(R.drawable.background_white);
			selectPlayerButton.setOnClickListener(enterPlayerListEvent);
			selectFolderButton.setBackgroundResource(R.drawable.background_white);
			selectFolderButton.setOnClickListener(enterFolderListEvent);
			selectPlaylistButton.setBackgroundResource(R.drawable.background_white);
			selectPlaylistButton.setOnClickListener(enterPlaylistListEvent);
			selectRadioButton.setBackgroundResource(R.drawable.background_green);
			selectRadioButton.setOnClickListener(null);
			break;
		default:
			break;
		}
	}

	private void showError(int title, int message) {
		// Does nothing while another dialog is stored in currentAlertDialog, so a progress or
		// error dialog already shown is not replaced.
		if (null == currentAlertDialog) {
			currentAlertDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(title)
					.setMessage(message)
					.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							currentAlertDialog = null;
							// Any running login is cancelled before a fresh LoginTask starts with
							// the same server, so only one login result arrives.
							if (null != currentLoginTask) {
								currentLoginTask.cancel(true);
								currentLoginTask = null;
							}
							currentLoginTask = new LoginTask().execute(server);
							if (null == currentLoginTask) {
								MusicRemoteControlCenter.this.finish();
							}
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							currentAlertDialog = null;
							// Cancel leaves the screen, since nothing can be listed without a
							// logged-in user.
							MusicRemoteControlCenter.this.finish();
						}
					}).create();
			if (null != currentAlertDialog) {
				currentAlertDialog.show();
			} else {
				MusicRemoteControlCenter.this.finish();
			}
		}
	}

	private void showList() {
		// Rebuilds the adapter from the activity's fileList for the current mode; PLAYER always
		// shows an empty list.
		switch (currentListMode) {
		case PLAYER:
			setEmptyList();
			break;
		case FOLDER:
			setFolderList(fileList);
			break;
		case PLAYLIST:
			setPlaylistList(fileList);
			break;
		case RADIO:
			setRadioList(fileList);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置音乐播放器界面
	 */
	private void initPlayerView() {
		// The path bar is GONE rather than INVISIBLE in player mode, so it takes no space; the
		// list and notice layouts only turn INVISIBLE.
		showPathLayout.setVisibility(View.GONE);
		playerViewLayout.setVisibility(View.VISIBLE);
		listViewLayout.setVisibility(View.INVISIBLE);
		noticeViewLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置列表界面
	 */
	private void initListView() {
		showPathLayout.setVisibility(View.VISIBLE);
		playerViewLayout.setVisibility(View.INVISIBLE);
		listViewLayout.setVisibility(View.VISIBLE);
		noticeViewLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置 "没有特定类型文件" 的提示界面
	 */
	private void initNoFileNoticeView() {
		// Used by the set*List builders when the loaded list is null or empty; the path bar stays
		// visible so the user sees which level has nothing.
		showPathLayout.setVisibility(View.VISIBLE);
		playerViewLayout.setVisibility(View.INVISIBLE);
		listViewLayout.setVisibility(View.INVISIBLE);
		noticeViewLayout.setVisibility(View.VISIBLE);
	}

	private void showCurrentPlayMode() {
		// The two play-mode layouts are kept mutually exclusive: one VISIBLE, the other INVISIBLE.
		switch (currentPlayMode) {
		case ALBUM:
			albumModeLayout.setVisibility(View.VISIBLE);
			listModeLayout.setVisibility(View.INVISIBLE);
			break;
		case LIST:
			albumModeLayout.setVisibility(View.INVISIBLE);
			listModeLayout.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

	private OnClickListener changeModeEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flips between the two play modes on each tap and refreshes both layouts.
			switch (currentPlayMode) {
			case ALBUM:
				currentPlayMode = PlayMode.LIST;
				showCurrentPlayMode();
				break;
			case LIST:
				currentPlayMode = PlayMode.ALBUM;
				showCurrentPlayMode();
			default:
				break;
			}
		}

	};

	private OnClickListener enterPlayerListEvent = new OnClickListener() {
		public void onClick(View v) {
			// A load still running is cancelled first so its result cannot overwrite the newly
			// chosen tab.
			if (null != currentLoadFileListTask) {
				currentLoadFileListTask.cancel(true);
				currentLoadFileListTask = null;
			}
			currentLoadFileListTask = new LoadNewFileListTask();
			if (null != currentLoadFileListTask) {
				currentListMode = ListMode.PLAYER;
				// Switching tabs drops the whole navigation stack, so the new tab opens at its
				// root and the back key there finishes the activity.
				folderPaths.clear();
				displayPaths.clear();
				fileLists.clear();
				itemPages.clear();
				itemCounts.clear();
				currentLoadFileListTask.execute(StringUtil.getString(folderPaths));
			}
		}
	};

	/**
	 * Same sequence as enterPlayerListEvent for FOLDER; the root folder loads its first page of
	 * 50.
	 */
	private OnClickListener enterFolderListEvent = new OnClickListener() {
		public void onClick(View v) {
			if (null != currentLoadFileListTask) {
				currentLoadFileListTask.cancel(true);
				currentLoadFileListTask = null;
			}
			currentLoadFileListTask = new LoadNewFileListTask();
			if (null != currentLoadFileListTask) {
				currentListMode = ListMode.FOLDER;
				folderPaths.clear();
				displayPaths.clear();
				fileLists.clear();
				itemPages.clear();
				itemCounts.clear();
				currentLoadFileListTask.execute(StringUtil.getString(folderPaths));
			}
		}
	};

	/**
	 * Same sequence for PLAYLIST; the playlist list loads in full, without paging.
	 */
	private OnClickListener enterPlaylistListEvent = new OnClickListener() {
		public void onClick(View v) {
			if (null != currentLoadFileListTask) {
				currentLoadFileListTask.cancel(true);
				currentLoadFileListTask = null;
			}
			currentLoadFileListTask = new LoadNewFileListTask();
			if (null != currentLoadFileListTask) {
				currentListMode = ListMode.PLAYLIST;
				folderPaths.clear();
				displayPaths.clear();
				fileLists.clear();
				itemPages.clear();
				itemCounts.clear();
				currentLoadFileListTask.execute(StringUtil.getString(folderPaths));
			}
		}
	};

	/**
	 * Same sequence for RADIO; station lists load in full.
	 */
	private OnClickListener enterRadioListEvent = new OnClickListener() {
		public void onClick(View v) {
			if (null != currentLoadFileListTask) {
				currentLoadFileListTask.cancel(true);
				currentLoadFileListTask = null;
			}
			currentLoadFileListTask = new LoadNewFileListTask();
			if (null != currentLoadFileListTask) {
				currentListMode = ListMode.RADIO;
				folderPaths.clear();
				displayPaths.clear();
				fileLists.clear();
				itemPages.clear();
				itemCounts.clear();
				currentLoadFileListTask.execute(StringUtil.getString(folderPaths));
			}
		}
	};

	/**
	 * Clears the list to no rows, used before a new load and before a back step.
	 */
	private void setEmptyList() {
		folderTitleList = new ArrayList<HashMap<String, Object>>();

		// The load-more footer is added under this same test, so it is removed while the current
		// counts still call for it; e.g. 130 items with 2 pages loaded gives 130 > 100 and the
		// footer is taken off.
		if (itemCount > itemPage * ITEMS_PER_PAGE) {
			listView.removeFooterView(loadMoreFilesView);
			loadMoreFilesView.setText("");
		}

		numberOfFilesView.setText("");

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, folderTitleList,
				R.layout.listview_item,
				new String[] { "ItemImage", "ItemTitle", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
		listView.setAdapter(simpleAdapter);
	}

	/**
	 * Builds rows for FOLDER mode: folders get the narrow_android icon, music entries the
	 * narrow_empty_android icon, and entries of other types get no row. It then writes a summary
	 * into the count footer and installs tap and long-press handlers bound to this list.
	 */
	private void setFolderList(final ArrayList<MusicRemoteFileItem> fileList) {

		int folderNumber = 0;
		int fileNumber = 0;

		// A null or empty list shows the no-file notice instead of the list.
		if (null != fileList && fileList.size() > 0) {
			folderTitleList = new ArrayList<HashMap<String, Object>>();
			for (MusicRemoteFileItem fileItem : fileList) {
				folderMap = new HashMap<String, Object>();
				if (0 == fileItem.getType().compareToIgnoreCase(
						CommonResource.FOLDER_TYPE)) {
					folderMap.put("ItemImage", R.drawable.narrow_android);
					folderMap.put("ItemText", "");
					folderNumber++;
					folderMap.put("ItemTitle", fileItem.getName());
					folderTitleList.add(folderMap);
				} else if (0 == fileItem.getType().compareToIgnoreCase(
						CommonResource.MUSIC_TYPE)) {
					folderMap
							.put("ItemImage", R.drawable.narrow_empty_android);
					folderMap.put("ItemText", "");
					fileNumber++;
					folderMap.put("ItemTitle", fileItem.getName());
					folderTitleList.add(folderMap);
				} else {
					continue;
				}
			}

			// Singular or plural resource is chosen per count; e.g. 3 folders and 1 file gives "3
			// " + nFolders + ", 1 " + aFile, 0 folders and 2 files gives "2 " + nFiles, and with
			// neither the summary stays empty.
			String resutofFolderandFile = "";
			if (folderNumber > 0) {
				resutofFolderandFile = folderNumber
						+ (folderNumber > 1 ? " "
								+ getResources().getString(R.string.nFolders)
								: " "
										+ getResources().getString(
												R.string.aFolder));

				if (fileNumber > 0) {
					resutofFolderandFile += ", ";
					resutofFolderandFile += fileNumber
							+ (fileNumber > 1 ? " "
									+ getResources().getString(R.string.nFiles)
									: " "
											+ getResources().getString(
													R.string.aFile));
				}
			} else if (fileNumber > 0) {
				resutofFolderandFile = fileNumber
						+ (fileNumber > 1 ? " "
								+ getResources().getString(R.string.nFiles)
								: " " + getResources().getString(R.string.aFile));
			}

			numberOfFilesView.setText(resutofFolderandFile);

			SimpleAdapter simpleAdapter = new SimpleAdapter(this,
					folderTitleList, R.layout.listview_item, new String[] {
							"ItemImage", "ItemTitle", "ItemText" }, new int[] {
							R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
			listView.setAdapter(simpleAdapter);

			// Positions at or past fileList.size() belong to the footer rows and get no menu;
			// music entries get the MUSIC group, folders the FOLDER group, which
			// onContextItemSelected tells apart because their item ids overlap.
			listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenuInfo menuInfo) {
					// A menuInfo that is not an AdapterContextMenuInfo is ignored and the menu
					// stays empty.
					try {
						AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
						if (info.position < fileList.size()) {
							MusicRemoteFileItem fileItem = fileList
									.get(info.position);
							if (0 != fileItem
									.getType()
									.compareToIgnoreCase(
											CommonResource.FOLDER_TYPE)) {
								menu.setHeaderTitle(fileItem.getName());
								menu.add(
										MENU_GROUP_MUSIC,
										MENU_PLAY_MUSIC_NOW,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.playNow));
								menu.add(
										MENU_GROUP_MUSIC,
										MENU_ADD_MUSIC_TO_NOW_PLAYING,
										0,
										MusicRemoteControlCenter.this
												.getResources()
												.getString(
														R.string.addToNowPlaying));
							} else {
								menu.setHeaderTitle(fileItem.getName());
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_VIEW_ALL,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.view));
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_PLAY_ALL_NOW,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.playAllNow));
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_ADD_ALL_TO_NOW_PLAYING,
										0,
										MusicRemoteControlCenter.this
												.getResources()
												.getString(
														R.string.addAllToNowPlaying));
							}
						}
					} catch (ClassCastException cce) {
						// Do Nothing
					}
				}
			});

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {

					// Tapping a folder descends into it and tapping music plays it now; other
					// types do nothing.
					MusicRemoteFileItem fileItem = fileList.get(index);
					if (0 == fileItem.getType().compareToIgnoreCase(
							CommonResource.FOLDER_TYPE)) {

						if (null != currentLoadFileListTask) {
							currentLoadFileListTask.cancel(true);
							currentLoadFileListTask = null;
						}
						currentLoadFileListTask = new LoadNewFileListTask();

						if (null != currentLoadFileListTask) {

							// The new level is pushed onto all five stacks before execute, because
							// onPreExecute displays the new path and a user cancel pops exactly
							// one level.
							folderPaths.add(fileItem.getName() + "/");
							displayPaths.add("/" + fileItem.getName());

							// The list being left is saved so the back key can restore it without
							// another network call.
							fileLists.add(MusicRemoteControlCenter.this.fileList);
							itemPages.add(itemPage);
							itemCounts.add(itemCount);

							currentLoadFileListTask
									.execute(StringUtil.getString(folderPaths));

						}

					} else if (0 == fileItem.getType().compareToIgnoreCase(
							CommonResource.MUSIC_TYPE)) {

						// Plays the tapped song, with the songs of the current list as the queue;
						// see PlayNowAsyncTask.
						new PlayNowAsyncTask().execute(fileItem);

					}
				}

			});
		} else {
			initNoFileNoticeView();
		}
	}

	/**
	 * Same row building as setFolderList, but PLAYLIST entries are the containers, and music and
	 * radio entries both count as songs in the summary.
	 */
	private void setPlaylistList(final ArrayList<MusicRemoteFileItem> fileList) {
		int folderNumber = 0;
		int fileNumber = 0;

		if (null != fileList && fileList.size() > 0) {
			folderTitleList = new ArrayList<HashMap<String, Object>>();
			for (MusicRemoteFileItem fileItem : fileList) {
				folderMap = new HashMap<String, Object>();
				if (0 == fileItem.getType().compareToIgnoreCase(
						CommonResource.PLAYLIST_TYPE)) {
					folderMap.put("ItemImage", R.drawable.narrow_android);
					folderMap.put("ItemText", "");
					folderNumber++;
					folderMap.put("ItemTitle", fileItem.getName());
					folderTitleList.add(folderMap);
				} else if (0 == fileItem.getType().compareToIgnoreCase(
						CommonResource.MUSIC_TYPE)
						|| 0 == fileItem.getType().compareToIgnoreCase(
								CommonResource.RADIO_TYPE)) {
					folderMap
							.put("ItemImage", R.drawable.narrow_empty_android);
					folderMap.put("ItemText", "");
					fileNumber++;
					folderMap.put("ItemTitle", fileItem.getName());
					folderTitleList.add(folderMap);
				} else {
					continue;
				}
			}

			String resutofFolderandFile = "";
			if (folderNumber > 0) {
				resutofFolderandFile = folderNumber
						+ (folderNumber > 1 ? " "
								+ getResources().getString(
										R.string.nPlaylists) : " "
								+ getResources().getString(R.string.aPlaylist));

				if (fileNumber > 0) {
					resutofFolderandFile += ", ";
					resutofFolderandFile += fileNumber
							+ (fileNumber > 1 ? " "
									+ getResources().getString(R.string.nSongs)
									: " "
											+ getResources().getString(
													R.string.aSong));
				}
			} else if (fileNumber > 0) {
				resutofFolderandFile = fileNumber
						+ (fileNumber > 1 ? " "
								+ getResources().getString(R.string.nSongs)
								: " " + getResources().getString(R.string.aSong));
			}

			numberOfFilesView.setText(resutofFolderandFile);

			SimpleAdapter simpleAdapter = new SimpleAdapter(this,
					folderTitleList, R.layout.listview_item, new String[] {
							"ItemImage", "ItemTitle", "ItemText" }, new int[] {
							R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
			listView.setAdapter(simpleAdapter);

			listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenuInfo menuInfo) {
					try {
						AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
						if (info.position < fileList.size()) {
							MusicRemoteFileItem fileItem = fileList
									.get(info.position);
							if (0 != fileItem
									.getType()
									.compareToIgnoreCase(
											CommonResource.PLAYLIST_TYPE)) {
								menu.setHeaderTitle(fileItem.getName());
								menu.add(
										MENU_GROUP_MUSIC,
										MENU_PLAY_MUSIC_NOW,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.playNow));
								menu.add(
										MENU_GROUP_MUSIC,
										MENU_ADD_MUSIC_TO_NOW_PLAYING,
										0,
										MusicRemoteControlCenter.this
												.getResources()
												.getString(
														R.string.addToNowPlaying));
							} else {
								menu.setHeaderTitle(fileItem.getName());
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_VIEW_ALL,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.view));
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_PLAY_ALL_NOW,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.playAllNow));
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_ADD_ALL_TO_NOW_PLAYING,
										0,
										MusicRemoteControlCenter.this
												.getResources()
												.getString(
														R.string.addAllToNowPlaying));
							}
						}
					} catch (ClassCastException cce) {
						// Do Nothing
					}
				}
			});

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {

					MusicRemoteFileItem fileItem = fileList.get(index);
					if (0 == fileItem.getType().compareToIgnoreCase(
							CommonResource.PLAYLIST_TYPE)) {

						if (null != currentLoadFileListTask) {
							currentLoadFileListTask.cancel(true);
							currentLoadFileListTask = null;
						}
						currentLoadFileListTask = new LoadNewFileListTask();

						if (null != currentLoadFileListTask) {

							// A playlist level is addressed by a slash plus its playlist id, not
							// its name, while the display path still uses the name.
							folderPaths.add("/" + fileItem.getPlId());
							displayPaths.add("/" + fileItem.getName());

							fileLists.add(MusicRemoteControlCenter.this.fileList);
							itemPages.add(itemPage);
							itemCounts.add(itemCount);

							currentLoadFileListTask
									.execute(StringUtil.getString(folderPaths));

						}

					} else if (0 == fileItem.getType().compareToIgnoreCase(
							CommonResource.MUSIC_TYPE)
							|| 0 == fileItem.getType().compareToIgnoreCase(
									CommonResource.RADIO_TYPE)) {

						// Music and radio entries both play through PlayNowAsyncTask.
						new PlayNowAsyncTask().execute(fileItem);

					}
				}

			});
		} else {
			initNoFileNoticeView();
		}
	}

	/**
	 * Same scheme for RADIO mode: playlist entries open a station list and radio entries play. The
	 * summary counts only stations; the playlist count is kept but not shown.
	 */
	private void setRadioList(final ArrayList<MusicRemoteFileItem> fileList) {

		int folderNumber = 0;
		int fileNumber = 0;

		if (null != fileList && fileList.size() > 0) {
			folderTitleList = new ArrayList<HashMap<String, Object>>();
			for (MusicRemoteFileItem fileItem : fileList) {
				folderMap = new HashMap<String, Object>();
				if (0 == fileItem.getType().compareToIgnoreCase(
						CommonResource.PLAYLIST_TYPE)) {
					folderMap.put("ItemImage", R.drawable.narrow_android);
					folderMap.put("ItemText", "");
					folderNumber++;
					folderMap.put("ItemTitle", fileItem.getName());
					folderTitleList.add(folderMap);
				} else if (0 == fileItem.getType().compareToIgnoreCase(
						CommonResource.RADIO_TYPE)) {
					folderMap
							.put("ItemImage", R.drawable.narrow_empty_android);
					folderMap.put("ItemText", "");
					fileNumber++;
					folderMap.put("ItemTitle", fileItem.getName());
					folderTitleList.add(folderMap);
				} else {
					continue;
				}
			}

			String resutofFolderandFile = "";
			// With no stations, e.g. a level holding only playlists, the summary stays empty.
			if (fileNumber > 0) {
				resutofFolderandFile = fileNumber
						+ (fileNumber > 1 ? " "
								+ getResources().getString(
										R.string.nInternetRadios)
								: " "
										+ getResources().getString(
												R.string.aInternetRadio));
			}

			numberOfFilesView.setText(resutofFolderandFile);

			SimpleAdapter simpleAdapter = new SimpleAdapter(this,
					folderTitleList, R.layout.listview_item, new String[] {
							"ItemImage", "ItemTitle", "ItemText" }, new int[] {
							R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
			listView.setAdapter(simpleAdapter);

			listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenuInfo menuInfo) {
					try {
						AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
						if (info.position < fileList.size()) {
							MusicRemoteFileItem fileItem = fileList
									.get(info.position);
							if (0 != fileItem
									.getType()
									.compareToIgnoreCase(
											CommonResource.PLAYLIST_TYPE)) {
								menu.setHeaderTitle(fileItem.getName());
								menu.add(
										MENU_GROUP_MUSIC,
										MENU_PLAY_MUSIC_NOW,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.playNow));
								menu.add(
										MENU_GROUP_MUSIC,
										MENU_ADD_MUSIC_TO_NOW_PLAYING,
										0,
										MusicRemoteControlCenter.this
												.getResources()
												.getString(
														R.string.addToNowPlaying));
							} else {
								menu.setHeaderTitle(fileItem.getName());
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_VIEW_ALL,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.view));
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_PLAY_ALL_NOW,
										0,
										MusicRemoteControlCenter.this
												.getResources().getString(
														R.string.playAllNow));
								menu.add(
										MENU_GROUP_FOLDER,
										MENU_ADD_ALL_TO_NOW_PLAYING,
										0,
										MusicRemoteControlCenter.this
												.getResources()
												.getString(
														R.string.addAllToNowPlaying));
							}
						}
					} catch (ClassCastException cce) {
						// Do Nothing
					}
				}
			});

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {

					MusicRemoteFileItem fileItem = fileList.get(index);
					if (0 == fileItem.getType().compareToIgnoreCase(
							CommonResource.PLAYLIST_TYPE)) {

						if (null != currentLoadFileListTask) {
							currentLoadFileListTask.cancel(true);
							currentLoadFileListTask = null;
						}
						currentLoadFileListTask = new LoadNewFileListTask();

						if (null != currentLoadFileListTask) {

							folderPaths.add("/" + fileItem.getPlId());
							displayPaths.add("/" + fileItem.getName());

							fileLists.add(MusicRemoteControlCenter.this.fileList);
							itemPages.add(itemPage);
							itemCounts.add(itemCount);

							currentLoadFileListTask
									.execute(StringUtil.getString(folderPaths));

						}

					} else if (0 == fileItem.getType().compareToIgnoreCase(
							CommonResource.RADIO_TYPE)) {

						new PlayNowAsyncTask().execute(fileItem);

					}
				}

			});
		} else {
			initNoFileNoticeView();
		}
	}

	/**
	 * 上下文菜单Group ID
	 */
	public static final int MENU_GROUP_BACK = 0x0;
	/**
	 * Group ids decide how onContextItemSelected reads an item id, since item ids repeat across
	 * groups.
	 */
	public static final int MENU_GROUP_MUSIC = 0x01;
	public static final int MENU_GROUP_FOLDER = 0x02;
	public static final int MENU_GROUP_LOAD = 0x03;
	public static final int MENU_GROUP_PLAYER = 0x04;

	/**
	 * 文件夹上下文菜单Item ID
	 */
	public static final int MENU_VIEW_ALL = 0x00;
	/**
	 * Folder item ids share values with the music and load item ids and only mean something
	 * together with MENU_GROUP_FOLDER.
	 */
	public static final int MENU_PLAY_ALL_NOW = 0x01;
	public static final int MENU_ADD_ALL_TO_NOW_PLAYING = 0x02;

	/**
	 * 音乐文件上下文菜单Item ID
	 */
	public static final int MENU_PLAY_MUSIC_NOW = 0x00;
	public static final int MENU_ADD_MUSIC_TO_NOW_PLAYING = 0x01;

	/**
	 * 加载文件上下文菜单Item ID
	 */
	public static final int MENU_LOAD_MORE_FILES = 0x00;
	public static final int MENU_LOAD_ALL_FILES = 0x01;

	/**
	 * 选项菜单
	 */
	public static final int MENU_BACK_TO_MEDIA_CENTER = 0x00;
	public static final int MENU_DELETE = 0x01;
	public static final int MENU_PLAY_NOW = 0x00;

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// True once the selection is consumed; it is also true when the row no longer maps to an
		// entry of fileList, so a stale selection is swallowed quietly.
		boolean onCreateContextMenuEventProcessed = false;
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();

		MusicRemoteFileItem fileItem = null;
		switch (item.getGroupId()) {
		case MENU_GROUP_MUSIC:
			// The position is checked again because fileList may be null or replaced between
			// building the menu and choosing from it.
			if (null != fileList && menuInfo.position < fileList.size()) {
				fileItem = fileList.get(menuInfo.position);
			}
			if (null != fileItem) {
				switch (item.getItemId()) {
				case MENU_PLAY_MUSIC_NOW:
					onCreateContextMenuEventProcessed = true;
					new PlayNowAsyncTask().execute(fileItem);
					break;
				case MENU_ADD_MUSIC_TO_NOW_PLAYING:
					onCreateContextMenuEventProcessed = true;
					new AddToNowPlayingAsyncTask().execute(fileItem);
					break;
				default:
					break;
				}
			} else {
				onCreateContextMenuEventProcessed = true;
			}
			break;
		case MENU_GROUP_FOLDER:
			if (null != fileList && menuInfo.position < fileList.size()) {
				fileItem = fileList.get(menuInfo.position);
			}
			if (null != fileItem) {
				switch (item.getItemId()) {
				case MENU_PLAY_ALL_NOW:
					onCreateContextMenuEventProcessed = true;
					// Play-all on a folder or playlist gathers its contents in PlayNowAsyncTask,
					// capped at 512 entries.
					new PlayNowAsyncTask().execute(fileItem);
					break;
				case MENU_ADD_ALL_TO_NOW_PLAYING:
					onCreateContextMenuEventProcessed = true;
					new AddToNowPlayingAsyncTask().execute(fileItem);
					break;
				// View opens the entry as a tap would, pushing a folder by name or a playlist by
				// id onto the stacks.
				case MENU_VIEW_ALL:
					onCreateContextMenuEventProcessed = true;
					if (0 == fileItem.getType().compareToIgnoreCase(
							CommonResource.FOLDER_TYPE)) {

						if (null != currentLoadFileListTask) {
							currentLoadFileListTask.cancel(true);
							currentLoadFileListTask = null;
						}
						currentLoadFileListTask = new LoadNewFileListTask();

						if (null != currentLoadFileListTask) {

							folderPaths.add(fileItem.getName() + "/");
							displayPaths.add("/" + fileItem.getName());

							fileLists.add(fileList);
							itemPages.add(itemPage);
							itemCounts.add(itemCount);

							currentLoadFileListTask
									.execute(StringUtil.getString(folderPaths));

						}
					} else if (0 == fileItem.getType().compareToIgnoreCase(
							CommonResource.PLAYLIST_TYPE)) {

						if (null != currentLoadFileListTask) {
							currentLoadFileListTask.cancel(true);
							currentLoadFileListTask = null;
						}
						currentLoadFileListTask = new LoadNewFileListTask();

						if (null != currentLoadFileListTask) {

							folderPaths.add("/" + fileItem.getPlId());
							displayPaths.add("/" + fileItem.getName());

							fileLists.add(fileList);
							itemPages.add(itemPage);
							itemCounts.add(itemCount);

							currentLoadFileListTask
									.execute(StringUtil.getString(folderPaths));

						}
					}
					break;
				default:
					break;
				}
			} else {
				onCreateContextMenuEventProcessed = true;
			}

			break;
		// These items come from the footer's own menu, so menuInfo is not read; more fetches the
		// next page, all fetches every remaining page.
		case MENU_GROUP_LOAD:
			switch (item.getItemId()) {
			case MENU_LOAD_MORE_FILES:
				onCreateContextMenuEventProcessed = true;
				currentLoadFileListTask = new LoadMoreFileListTask().execute();
				break;
			case MENU_LOAD_ALL_FILES:
				onCreateContextMenuEventProcessed = true;
				currentLoadFileListTask = new LoadRemainingFileListTask()
						.execute();
				break;
			default:
				break;
			}
			break;
		case MENU_GROUP_PLAYER:
			break;
		default:
			break;
		}

		return onCreateContextMenuEventProcessed;
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		boolean onCreateOptionsMenuEventProcessed = super
				.onCreateOptionsMenu(menu);
		// The return value is the superclass result, which Activity gives as true, so the menu
		// shows.
		menu.add(Menu.NONE, MENU_BACK_TO_MEDIA_CENTER, Menu.NONE,
				R.string.backToMediaCenter);
		return onCreateOptionsMenuEventProcessed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onOptionsItemSelectedEventProcessed = false;
		switch (item.getItemId()) {
		case MENU_BACK_TO_MEDIA_CENTER:
			// Asks for confirmation before finishing; with no user, control falls through to
			// default and the superclass handles the item.
			if (null != user) {
				currentAlertDialog = new AlertDialog.Builder(this)
						.setCancelable(false)
						.setTitle(R.string.backToMediaCenter)
						.setMessage(R.string.areYouSure)
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										MusicRemoteControlCenter.this.finish();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										currentAlertDialog = null;
									}
								}).create();
				if (null != currentAlertDialog) {
					currentAlertDialog.show();
				}
				break;
			}
		default:
			onOptionsItemSelectedEventProcessed = super.onOptionsItemSelected(item);
			break;
		}
		return onOptionsItemSelectedEventProcessed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDownEventProcessed = false;
		// Back walks up one level while the stack has entries and finishes the activity at the
		// root; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onKeyDownEventProcessed = true;

			if (folderPaths.size() > 0) {
				// Cleared before popping so the footer test uses the level being left, whose
				// counts decide whether the load-more footer is attached.
				setEmptyList();

				folderPaths.removeLast();
				displayPaths.removeLast();

				// Restores the parent list, page and total saved when the level was entered, with
				// no network call.
				fileList = fileLists.removeLast();
				itemPage = itemPages.removeLast();
				itemCount = itemCounts.removeLast();

				setCurrentPath();
				setViewType();
				// Re-adds the load-more footer before the count footer when the parent had more to
				// load; e.g. itemPage 1 and itemCount 75 gives 75 > 50, showing 50 of 75.
				if (itemCount > itemPage * ITEMS_PER_PAGE) {

					String loadMoreFiles = getResources().getString(
							R.string.loadingMoreFiles)
							+ "\n"
							+ String.format(
									getResources().getString(
											R.string.showingFiles), itemPage
											* ITEMS_PER_PAGE, itemCount);

					listView.removeFooterView(numberOfFilesView);
					loadMoreFilesView.setText(loadMoreFiles);
					listView.addFooterView(loadMoreFilesView, null, true);
					listView.addFooterView(numberOfFilesView, null, true);
				}

				showList();

			} else {
				MusicRemoteControlCenter.this.finish();
			}
			System.gc();
		}
		return onKeyDownEventProcessed ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the list for the current mode at the path given as its one argument and replaces
	 * fileList; used for tab switches, descending a level, reloads after login and returning to
	 * the player.
	 */
	private class LoadNewFileListTask extends
			AsyncTask<String, Void, ArrayList<MusicRemoteFileItem>> {

		/**
		 * Stays -1 when nothing is fetched, as in PLAYER mode, or when a playlist or radio fetch
		 * returns null.
		 */
		private int totalCounts = -1;
		/**
		 * Set only by the progress dialog's cancel listener, so onCancelled can tell a user
		 * cancel, which undoes the last push, from a cancel by a newer task.
		 */
		private boolean userCancelled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Callers have already set the mode and pushed the level, so these show the new path,
			// tab and an empty list while loading.
			setCurrentPath();
			setViewType();
			setEmptyList();
			// A dialog already stored is reused and gets this task's cancel listener; a new one is
			// created cancelable, so cancelling it fires the listener.
			if (null == currentAlertDialog) {
				currentAlertDialog = ProgressDialog
						.show(MusicRemoteControlCenter.this,
								null,
								MusicRemoteControlCenter.this
										.getResources()
										.getString(R.string.loading),
								true, true);
			}
			if (null != currentAlertDialog) {
				currentAlertDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								currentAlertDialog = null;

								userCancelled = true;

								LoadNewFileListTask.this.cancel(true);
							}

						});
			}
		}

		@Override
		protected ArrayList<MusicRemoteFileItem> doInBackground(String... params) {
			// A local list, so the activity's field is only replaced later, on the UI thread in
			// onPostExecute.
			ArrayList<MusicRemoteFileItem> fileList = null;
			if (params.length > 0) {
				if (currentListMode == ListMode.FOLDER) {
					fileList = new ArrayList<MusicRemoteFileItem>();
					// Folders load page 1 of 50 entries; the returned count is kept as the
					// folder's total and drives the load-more footer.
					totalCounts = MusicRemoteController.getFolderList(user,
							params[0], ITEMS_PER_PAGE, 1, fileList);
				} else if (currentListMode == ListMode.PLAYLIST) {
					// Playlist and radio lists arrive complete, so their size is the total.
					fileList = MusicRemoteController.getPlaylistList(user,
							params[0]);
					if (null != fileList) {
						totalCounts = fileList.size();
					}
				} else if (currentListMode == ListMode.RADIO) {
					fileList = MusicRemoteController.getRadioList(user,
							params[0]);
					if (null != fileList) {
						totalCounts = fileList.size();
					}
				}
			}
			return fileList;
		}

		@Override
		protected void onCancelled() {
			if (userCancelled) {
				// Undoes the level pushed by the caller; with nothing to pop, the root load was
				// cancelled and the activity finishes.
				if (folderPaths.size() > 0) {
					folderPaths.removeLast();
					displayPaths.removeLast();

					fileList = fileLists.removeLast();
					itemPage = itemPages.removeLast();
					itemCount = itemCounts.removeLast();

					setCurrentPath();
					setViewType();
					if (itemCount > itemPage * ITEMS_PER_PAGE) {

						String loadMoreFiles = MusicRemoteControlCenter.this
								.getResources().getString(
										R.string.loadingMoreFiles)
								+ "\n"
								+ String.format(MusicRemoteControlCenter.this
										.getResources().getString(
												R.string.showingFiles),
										itemPage * ITEMS_PER_PAGE, itemCount);

						listView.removeFooterView(numberOfFilesView);
						loadMoreFilesView.setText(loadMoreFiles);
						listView.addFooterView(loadMoreFilesView, null, true);
						listView.addFooterView(numberOfFilesView, null, true);
					}

					showList();

				} else {
					MusicRemoteControlCenter.this.finish();
				}
			}
			System.gc();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<MusicRemoteFileItem> result) {
			fileList = result;

			if (currentListMode == ListMode.FOLDER) {
				// Only folders page. Other modes set itemPage to Integer.MAX_VALUE/50 = 42949672,
				// so itemPage*50 = 2147483600 stays positive and far above any list size, keeping
				// the load-more footer hidden.
				itemPage = 1;
			} else {
				itemPage = Integer.MAX_VALUE / ITEMS_PER_PAGE;
			}
			// A failed fetch leaves -1, which never passes the footer test; fileList is then null
			// and list modes fall back to the notice view.
			itemCount = totalCounts;

			if (itemCount > itemPage * ITEMS_PER_PAGE) {

				String loadMoreFiles = MusicRemoteControlCenter.this
						.getResources().getString(R.string.loadingMoreFiles)
						+ "\n"
						+ String.format(MusicRemoteControlCenter.this
								.getResources()
								.getString(R.string.showingFiles), itemPage
								* ITEMS_PER_PAGE, itemCount);

				listView.removeFooterView(numberOfFilesView);
				loadMoreFilesView.setText(loadMoreFiles);
				listView.addFooterView(loadMoreFilesView, null, true);
				listView.addFooterView(numberOfFilesView, null, true);
			}

			showList();

			// In PLAYER mode the playback service starts with the source chosen by
			// PlayNowAsyncTask, which is then cleared so a later tab switch starts it without one;
			// list modes close the progress dialog here.
			if (currentListMode == ListMode.PLAYER) {
				startAudioPlayerService(dataSource);
				dataSource = null;
			} else {
				if (null != currentAlertDialog) {
					currentAlertDialog.dismiss();
					currentAlertDialog = null;
				}
			}

			System.gc();
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the next page of the current folder and appends it to fileList in place.
	 */
	private class LoadMoreFileListTask extends
			AsyncTask<String, Void, ArrayList<MusicRemoteFileItem>> {

		private int totalCounts = -1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == currentAlertDialog) {
				currentAlertDialog = ProgressDialog
						.show(MusicRemoteControlCenter.this,
								null,
								MusicRemoteControlCenter.this
										.getResources()
										.getString(R.string.loading),
								true, true);
			}
			if (null != currentAlertDialog) {
				currentAlertDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								currentAlertDialog = null;

								LoadMoreFileListTask.this.cancel(true);
							}

						});
			}
		}

		@Override
		protected ArrayList<MusicRemoteFileItem> doInBackground(String... params) {
			ArrayList<MusicRemoteFileItem> fileList = new ArrayList<MusicRemoteFileItem>();
			// Requests page itemPage + 1 of the same path, e.g. page 3 when 100 of 130 items are
			// shown.
			totalCounts = MusicRemoteController.getFolderList(user,
					StringUtil.getString(folderPaths), ITEMS_PER_PAGE,
					itemPage + 1, fileList);
			return fileList;
		}

		@Override
		protected void onCancelled() {
			System.gc();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<MusicRemoteFileItem> result) {

			// A negative total marks a failed fetch and leaves the list and page count unchanged.
			if (totalCounts >= 0) {
				// The old size is the index of the first new row, used to scroll there once the
				// adapter is rebuilt.
				int index = fileList.size();

				fileList.addAll(result);

				itemPage++;
				itemCount = totalCounts;

				// With 130 items: after page 2, 130 > 100 keeps the footer with updated text;
				// after page 3, 130 > 150 fails and the footer is removed.
				if (itemCount > itemPage * ITEMS_PER_PAGE) {
					String loadMoreFiles = getResources().getString(
							R.string.loadingMoreFiles)
							+ "\n"
							+ String.format(getResources().getString(
									R.string.showingFiles), itemPage
									* ITEMS_PER_PAGE, itemCount);
					loadMoreFilesView.setText(loadMoreFiles);
				} else {
					listView.removeFooterView(loadMoreFilesView);
					loadMoreFilesView.setText("");
				}

				showList();

				if (result.size() > 0) {
					listView.setSelection(index);
				}
			}

			if (null != currentAlertDialog) {
				currentAlertDialog.dismiss();
				currentAlertDialog = null;
			}

			System.gc();
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches every page after those already loaded in one background pass and appends them
	 * together.
	 */
	private class LoadRemainingFileListTask extends
			AsyncTask<String, Void, ArrayList<MusicRemoteFileItem>> {

		private int totalCounts = -1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == currentAlertDialog) {
				currentAlertDialog = ProgressDialog
						.show(MusicRemoteControlCenter.this,
								null,
								MusicRemoteControlCenter.this
										.getResources()
										.getString(R.string.loading),
								true, true);
			}
			if (null != currentAlertDialog) {
				currentAlertDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								currentAlertDialog = null;

								LoadRemainingFileListTask.this.cancel(true);
							}

						});
			}
		}

		@Override
		protected ArrayList<MusicRemoteFileItem> doInBackground(String... params) {
			ArrayList<MusicRemoteFileItem> fileList = new ArrayList<MusicRemoteFileItem>();
			// Reads pages itemPage+1, itemPage+2 and on into one list while the total exceeds the
			// pages read; e.g. itemPage 1 and total 130 reads pages 2 and 3. A negative total ends
			// the loop after one request.
			int newItemPage = itemPage;
			do {
				totalCounts = MusicRemoteController.getFolderList(user,
						StringUtil.getString(folderPaths), ITEMS_PER_PAGE,
						++newItemPage, fileList);
			} while (totalCounts > newItemPage * ITEMS_PER_PAGE);
			return fileList;
		}

		@Override
		protected void onCancelled() {
			System.gc();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<MusicRemoteFileItem> result) {

			if (totalCounts >= 0) {
				int index = fileList.size();

				fileList.addAll(result);

				// Marks the level fully loaded with the same large page value used for unpaged
				// lists, so the footer test cannot pass again for it.
				itemPage = Integer.MAX_VALUE / ITEMS_PER_PAGE;
				itemCount = totalCounts;

				listView.removeFooterView(loadMoreFilesView);
				loadMoreFilesView.setText("");

				showList();

				if (result.size() > 0) {
					listView.setSelection(index);
				}
			}

			if (null != currentAlertDialog) {
				currentAlertDialog.dismiss();
				currentAlertDialog = null;
			}

			System.gc();
			super.onPostExecute(result);
		}
	}

	/**
	 * 以特定用户身份登录服务器
	 * 
	 */
	public class LoginTask extends AsyncTask<Server, Void, MusicRemoteUser> {

		/**
		 * Set by the progress dialog's cancel listener; a user cancel closes the activity, since
		 * it has no user to work with.
		 */
		private boolean userCancelled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == currentAlertDialog) {
				currentAlertDialog = ProgressDialog
						.show(MusicRemoteControlCenter.this,
								null,
								MusicRemoteControlCenter.this
										.getResources()
										.getString(R.string.loading),
								true, true);
			}
			if (null != currentAlertDialog) {
				currentAlertDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								currentAlertDialog = null;

								userCancelled = true;

								LoginTask.this.cancel(true);
							}

						});
			}
		}

		@Override
		protected MusicRemoteUser doInBackground(Server... params) {
			MusicRemoteUser musicRemoteUser = null;
			if (params.length > 0) {
				// A server username equal to "admin" signs in through AuthController and, when the
				// session id is not the empty string, gets a MusicRemoteUser with UPnP, local
				// playback and internet radio enabled and user id 1; any other username uses
				// MusicRemoteController.login.
				if (null != params[0]
						&& null != params[0].getUsername()
						&& params[0].getUsername().equals("admin")) {
					User user = AuthController.login(params[0]);
					if (null != user && !user.getSid().equals("")) {
						musicRemoteUser = new MusicRemoteUser(user);
						musicRemoteUser.setUpnp(true);
						musicRemoteUser.setLocalPlayback(true);
						musicRemoteUser.setInternetRadio(true);
						musicRemoteUser.setUserId(1);
					}
				} else {
					musicRemoteUser = MusicRemoteController.login(params[0]);
				}
			}
			return musicRemoteUser;
		}

		@Override
		protected void onCancelled() {
			if (userCancelled) {
				MusicRemoteControlCenter.this.finish();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MusicRemoteUser result) {

			// Stops any running player before the user changes, then publishes the result through
			// CommonResource, a null result included.
			stopAudioPlayerService();

			CommonResource.setMusicRemoteUser(result);

			user = CommonResource.getMusicRemoteUser();
			if (null != user) {
				if (user.isLocalPlayback()) {

					// In RADIO mode the radio tab is the active one and keeps no listener.
					if (currentListMode != ListMode.RADIO) {
						selectRadioButton
								.setOnClickListener((null != user && user
										.isInternetRadio()) ? enterRadioListEvent
										: null);
					}

					if (null != currentLoadFileListTask) {
						currentLoadFileListTask.cancel(true);
						currentLoadFileListTask = null;
					}
					// Reloads the current level for the new user; the login's progress dialog is
					// still stored and is reused by this task.
					currentLoadFileListTask = new LoadNewFileListTask();
					if (null != currentLoadFileListTask) {
						currentLoadFileListTask.execute(StringUtil
								.getString(folderPaths));
					} else {
						MusicRemoteControlCenter.this.finish();
					}

				} else {
					if (null != currentAlertDialog) {
						currentAlertDialog.dismiss();
						currentAlertDialog = null;
					}
					// The progress dialog is dismissed and cleared first, because showError does
					// nothing while currentAlertDialog is set.
					showError(R.string.connectionError,
							R.string.connectionErrorInfo);
				}
			} else {
				if (null != currentAlertDialog) {
					currentAlertDialog.dismiss();
					currentAlertDialog = null;
				}
				showError(R.string.connectionError,
						R.string.connectionErrorInfo);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Replaces the playback collection with the chosen entry's list or with the contents of the
	 * chosen folder or playlist, then opens the player tab.
	 */
	private class PlayNowAsyncTask extends
			AsyncTask<MusicRemoteFileItem, Void, Integer> {

		/**
		 * Result codes: nothing sent, collection sent, or network failure; 0xFFFFFFFF is -1 as an
		 * int.
		 */
		private static final int ERROR_NONE = 0x00;
		private static final int ERROR_SUCCESS = 0x01;
		private static final int ERROR_NETWORK = 0xFFFFFFFF;

		/**
		 * First playable entry found, or the chosen song itself; its original path becomes the
		 * player's start source.
		 */
		private MusicRemoteFileItem nextFileItem;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == currentAlertDialog) {
				currentAlertDialog = ProgressDialog
						.show(MusicRemoteControlCenter.this,
								null,
								MusicRemoteControlCenter.this
										.getResources()
										.getString(R.string.processing),
								true, true);
			}
			if (null != currentAlertDialog) {
				currentAlertDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								currentAlertDialog = null;

								PlayNowAsyncTask.this.cancel(true);
							}

						});
			}
		}

		@Override
		protected Integer doInBackground(MusicRemoteFileItem... params) {
			Integer result = ERROR_NONE;
			if (params.length > 0 && null != params[0]) {
				// A LinkedHashSet keeps insertion order for the queue and ignores an entry equal
				// to one already added.
				Collection<MusicRemoteFileItem> fileSet = new LinkedHashSet<MusicRemoteFileItem>();
				if (null != fileSet) {
					// Budget of queue slots, counting down from 512.
					int availableCount = MAX_FILES_PER_PLAYLIST;
					if (0 == params[0].getType().compareToIgnoreCase(
							CommonResource.FOLDER_TYPE)) {
						// Builds the folder's full path from the stack plus its name; e.g. stack
						// Music/ and Rock/ with entry Live gives Music/Rock/Live/.
						String folderPath = "";
						for (String path : folderPaths) {
							folderPath += path;
						}
						folderPath += params[0].getName() + "/";

						int currentPage = 0;
						int totalCounts;
						// Pages through the folder 50 at a time, keeping only music entries, until
						// every page is read or the budget is spent; e.g. 120 entries read pages 1
						// to 3.
						do {
							currentPage++;
							ArrayList<MusicRemoteFileItem> subFileList = new ArrayList<MusicRemoteFileItem>();
							totalCounts = MusicRemoteController
									.getFolderList(user, folderPath,
											ITEMS_PER_PAGE, currentPage,
											subFileList);
							if (totalCounts >= 0 && subFileList.size() > 0) {
								for (MusicRemoteFileItem subFileItem : subFileList) {
									if (0 == subFileItem
											.getType()
											.compareToIgnoreCase(
													CommonResource.MUSIC_TYPE)
											&& fileSet.add(subFileItem)) {

										if (null == nextFileItem) {
											nextFileItem = subFileItem;
										}

										if (--availableCount <= 0) {
											break;
										}
									}
								}
							}
						} while (totalCounts > currentPage * ITEMS_PER_PAGE
								&& availableCount > 0);

						// A failed page records a network error, but entries already gathered are
						// still sent below and that outcome then replaces this result.
						if (totalCounts < 0) {
							result = ERROR_NETWORK;
						}
					} else if (0 == params[0].getType().compareToIgnoreCase(
							CommonResource.PLAYLIST_TYPE)) {
						String folderPath = "";
						for (String path : folderPaths) {
							folderPath += path;
						}
						folderPath += "/" + params[0].getPlId();
						// Within RADIO mode the playlist holds stations, so the radio list call is
						// used.
						ArrayList<MusicRemoteFileItem> subFileList = currentListMode == ListMode.RADIO
								? MusicRemoteController.getRadioList(user, folderPath)
								: MusicRemoteController.getPlaylistList(user, folderPath);
						if (null != subFileList) {
							for (MusicRemoteFileItem subFileItem : subFileList) {
								if ((0 == subFileItem
										.getType()
										.compareToIgnoreCase(
												CommonResource.MUSIC_TYPE) || 0 == subFileItem
										.getType()
										.compareToIgnoreCase(
												CommonResource.RADIO_TYPE))
										&& fileSet.add(subFileItem)) {

									if (null == nextFileItem) {
										nextFileItem = subFileItem;
									}

									if (--availableCount <= 0) {
										break;
									}
								}
							}
						} else {
							result = ERROR_NETWORK;
						}
					} else if (0 == params[0].getType().compareToIgnoreCase(
							CommonResource.MUSIC_TYPE)
							|| 0 == params[0].getType().compareToIgnoreCase(
									CommonResource.RADIO_TYPE)) {
						// Fills the queue from the activity's current list in order, music and
						// radio only, up to 512; e.g. with 600 songs and the chosen one at index
						// 550, the first 511 go in and the chosen song takes the last slot.
						for (MusicRemoteFileItem fileItem : fileList) {
							// 队列只剩最后一个位置时，保证所选文件加入队列
							if (availableCount == 1 && !fileSet.contains(params[0]) && fileSet.add(params[0])) {
								--availableCount;
								break;
							}
							
							if ((0 == fileItem.getType().compareToIgnoreCase(
									CommonResource.MUSIC_TYPE) || 0 == fileItem
									.getType().compareToIgnoreCase(
											CommonResource.RADIO_TYPE))
									&& (fileSet.add(fileItem) && --availableCount <= 0)) {
									break;
							}
						}
						// The chosen entry becomes the start item only when it is in the set.
						if (fileSet.contains(params[0])) {
							nextFileItem = params[0];
						}
					}

					// Nothing is sent when no playable entry was found, leaving ERROR_NONE unless
					// a network error was already recorded.
					if (null != nextFileItem && fileSet.size() > 0) {
						boolean success = MusicRemoteController
								.setLocalPlaybackCollection(user, fileSet);

						if (success) {
							result = ERROR_SUCCESS;
						} else {
							result = ERROR_NETWORK;
						}
					}

				}
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			System.gc();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress dialog is closed before any follow-up dialog is stored in the same
			// field.
			if (null != currentAlertDialog) {
				currentAlertDialog.dismiss();
				currentAlertDialog = null;
			}
			switch (result) {
			case ERROR_SUCCESS:
				if (null != currentLoadFileListTask) {
					currentLoadFileListTask.cancel(true);
					currentLoadFileListTask = null;
				}
				currentLoadFileListTask = new LoadNewFileListTask();
				if (null != currentLoadFileListTask) {
					// Passes the start item's original path to the player load through dataSource,
					// then resets the stack and opens the player tab.
					dataSource = (null != nextFileItem) ? nextFileItem
							.getOriginalPath() : null;
					currentListMode = ListMode.PLAYER;
					folderPaths.clear();
					displayPaths.clear();
					fileLists.clear();
					itemPages.clear();
					itemCounts.clear();
					currentLoadFileListTask.execute(StringUtil
							.getString(folderPaths));
				}
				break;
			case ERROR_NETWORK:
				// Network failures show a one-button warning; ERROR_NONE just closes the progress
				// dialog.
				currentAlertDialog = new AlertDialog.Builder(
						MusicRemoteControlCenter.this)
						.setCancelable(false)
						.setTitle(R.string.warning)
						.setMessage(R.string.serverNotFound)
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										currentAlertDialog = null;
									}
								}).create();
				if (null != currentAlertDialog) {
					currentAlertDialog.show();
				}
				break;
			case ERROR_NONE:
			default:
				break;
			}
			System.gc();
			super.onPostExecute(result);
		}
	};

	/**
	 * Appends entries to the existing playback collection instead of replacing it.
	 */
	private class AddToNowPlayingAsyncTask extends
			AsyncTask<MusicRemoteFileItem, Void, Integer> {

		private static final int ERROR_NONE = 0x00;
		private static final int ERROR_SUCCESS = 0x01;
		private static final int ERROR_NETWORK = 0xFFFFFFFF;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == currentAlertDialog) {
				currentAlertDialog = ProgressDialog
						.show(MusicRemoteControlCenter.this,
								null,
								MusicRemoteControlCenter.this
										.getResources()
										.getString(R.string.processing),
								true, true);
			}
			if (null != currentAlertDialog) {
				currentAlertDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								currentAlertDialog = null;

								AddToNowPlayingAsyncTask.this.cancel(true);
							}

						});
			}
		}

		@Override
		protected Integer doInBackground(MusicRemoteFileItem... params) {
			Integer result = ERROR_NONE;
			if (params.length > 0 && null != params[0]) {
				Collection<MusicRemoteFileItem> fileSet = new LinkedHashSet<MusicRemoteFileItem>();
				if (null != fileSet) {
					// Reads the current collection into the set first; if that read fails it is a
					// network error and nothing is written.
					boolean success = MusicRemoteController
							.getLocalPlaybackCollection(user, fileSet);
					if (success) {
						boolean dirty = false;
						// Free slots are 512 minus the current size, floored at 0; e.g. 500 queued
						// leaves 12, and a full queue adds nothing.
						int availableCount = (fileSet.size() < MAX_FILES_PER_PLAYLIST) ? (MAX_FILES_PER_PLAYLIST - fileSet
								.size()) : 0;
						if (availableCount > 0) {
							if (0 == params[0].getType().compareToIgnoreCase(
									CommonResource.FOLDER_TYPE)) {
								String folderPath = "";
								for (String path : folderPaths) {
									folderPath += path;
								}
								folderPath += params[0].getName() + "/";

								int currentPage = 0;
								int totalCounts;
								do {
									currentPage++;
									ArrayList<MusicRemoteFileItem> subFileList = new ArrayList<MusicRemoteFileItem>();
									totalCounts = MusicRemoteController
											.getFolderList(user, folderPath,
													ITEMS_PER_PAGE, currentPage,
													subFileList);
									if (totalCounts >= 0
											&& subFileList.size() > 0) {
										for (MusicRemoteFileItem subFileItem : subFileList) {
											if (0 == subFileItem
													.getType()
													.compareToIgnoreCase(
															CommonResource.MUSIC_TYPE)
													&& fileSet
															.add(subFileItem)) {

												// dirty records that at least one new entry went in;
												// an unchanged set is not written back.
												dirty = true;

												if (--availableCount <= 0) {
													break;
												}
											}
										}
									}
								} while (totalCounts > currentPage
										* ITEMS_PER_PAGE && availableCount > 0);

								if (totalCounts < 0) {
									result = ERROR_NETWORK;
								}
							} else if (0 == params[0].getType()
									.compareToIgnoreCase(
											CommonResource.PLAYLIST_TYPE)) {
								String folderPath = "";
								for (String path : folderPaths) {
									folderPath += path;
								}
								folderPath += "/" + params[0].getPlId();
								ArrayList<MusicRemoteFileItem> subFileList = currentListMode == ListMode.RADIO
										? MusicRemoteController.getRadioList(user, folderPath)
										: MusicRemoteController.getPlaylistList(user, folderPath);
								if (null != subFileList) {
									for (MusicRemoteFileItem subFileItem : subFileList) {
										if ((0 == subFileItem
												.getType()
												.compareToIgnoreCase(
														CommonResource.MUSIC_TYPE) || 0 == subFileItem
												.getType()
												.compareToIgnoreCase(
														CommonResource.RADIO_TYPE))
												&& fileSet.add(subFileItem)) {

											dirty = true;

											if (--availableCount <= 0) {
												break;
											}
										}
									}
								} else {
									result = ERROR_NETWORK;
								}
							} else if (0 == params[0].getType()
									.compareToIgnoreCase(
											CommonResource.MUSIC_TYPE)
									|| 0 == params[0].getType()
											.compareToIgnoreCase(
													CommonResource.RADIO_TYPE)) {
								// A single song or station already queued is not added again.
								if (fileSet.add(params[0])) {
									dirty = true;
									--availableCount;
								}
							}
						}

						if (dirty) {
							success = MusicRemoteController
									.setLocalPlaybackCollection(user, fileSet);

							if (success) {
								result = ERROR_SUCCESS;
							} else {
								result = ERROR_NETWORK;
							}
						}

					} else {
						result = ERROR_NETWORK;
					}
				}
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			System.gc();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (null != currentAlertDialog) {
				currentAlertDialog.dismiss();
				currentAlertDialog = null;
			}
			switch (result) {
			case ERROR_SUCCESS:
				break;
			case ERROR_NETWORK:
				currentAlertDialog = new AlertDialog.Builder(
						MusicRemoteControlCenter.this)
						.setCancelable(false)
						.setTitle(R.string.warning)
						.setMessage(R.string.serverNotFound)
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										currentAlertDialog = null;
									}
								}).create();
				if (null != currentAlertDialog) {
					currentAlertDialog.show();
				}
				break;
			case ERROR_NONE:
			default:
				break;
			}
			System.gc();
			super.onPostExecute(result);
		}
	};

	private OnClickListener albumClickEvent = new OnClickListener() {
		public void onClick(View v) {
			// Each tap on the album image shows or hides the progress area, taking it out of the
			// layout while hidden.
			if (progressLayout.getVisibility() == View.VISIBLE) {
				progressLayout.setVisibility(View.GONE);
			} else {
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private void startAudioPlayerService(String sourcePath) {
		// initService receives this activity before the service starts; the start path goes in the
		// "Source" extra only when one is given.
		Intent i = new Intent(this, MusicRemotePlayerService.class);
		if (null != i) {
			MusicRemotePlayerService.initService(this);
			if (null != sourcePath) {
				Bundle bundle = new Bundle();
				if (null != bundle) {
					bundle.putString("Source", sourcePath);
					i.putExtras(bundle);
				}
			}
			startService(i);
		}
	}

	public void stopAudioPlayerService() {
		Intent i = new Intent(this, MusicRemotePlayerService.class);
		if (null != i) {
			stopService(i);
			// Stopped first, then initService is given null where startAudioPlayerService gave
			// this activity.
			MusicRemotePlayerService.initService(null);
		}

	}

	/**
	 * 设置后台播放列表
	 * 
	 * @param audioList
	 *            音频列表
	 * @param currentAudioFile
	 *            当前开始播放音频文件
	 */
	public static void setAudioPlayerList(ArrayList<MusicRemoteFileItem> audioList,
			MusicRemoteFileItem currentAudioFile) {
		// Writes straight into static fields of MusicRemotePlayerService, so no activity instance
		// is needed.
		MusicRemotePlayerService.audioList = audioList;
		MusicRemotePlayerService.currentAudioFile = currentAudioFile;
	}

	public static void setCurrentPlayerStatus(SystemConfig.PlayerStatus status) {
		// Static, so the status is shared by every instance; it starts as PLAYING.
		currentPlayerStatus = status;
	}

	public static SystemConfig.PlayerStatus getCurrentPlayerStatus() {
		return currentPlayerStatus;
	}

	public int getAudioVolume() {
		return audioVolume;
	}

}
