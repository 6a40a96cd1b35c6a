/*
 * Browses a remote media library folder by folder, loading listings in pages of 50 on background
 * tasks and showing them as a list or, for photos, a grid. A load task rebuilds the layout,
 * fetches a page for the current type mode, stores it in fileList with its paging state in
 * itemPage and itemCount, adds footers and calls showList, which filters by mode and hands off to
 * a renderer. Opening a folder pushes the path segment, list and paging values onto parallel
 * stacks that the back key and a cancelled folder load pop together. Taps start a player, and long
 * presses add or remove favorites.
 */
package com.zendavel.qmobile.mediacenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.QMobileApplication;
import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.controller.FavoriteController;
import com.zendavel.qmobile.controller.ListController;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediacenter.common.DownloadFavoriteThreadManager;
import com.zendavel.qmobile.mediacenter.component.PhotoGallerySimpleAdapter;
import com.zendavel.qmobile.mediaplayer.AudioPlayer;
import com.zendavel.qmobile.mediaplayer.PhotoPlayer;
import com.zendavel.qmobile.mediaplayer.VideoPlayer;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimerTask;

public class MediaCenterList extends Activity{

	// Menu.
	private static final int	MENU_BACK_TO_MEDIA_CENTER	= 0;
	// Sub menu.
	private static final int	MENU_LOAD_MORE_FILES 	= 0;
	/**
	 * Item ids in the load context menu. They are checked only after the group id equals
	 * MENU_GROUP_LOAD, so they may reuse values used elsewhere; MENU_LOAD_MORE_FILES and the
	 * options back item are both 0 without conflict.
	 */
	private static final int	MENU_LOAD_ALL_FILES 	= 1;
	// Menu group.
	private static final int	MENU_GROUP_LOAD 		= 3;
	// Context menu group.
	private static final int	MODE_ADD_TO_FAVORITE 	= 1;
	/**
	 * Favorite context menu items carry these values as their group ids, with item id 0, so the
	 * chosen action is read from the group and not from the item id.
	 */
	private static final int	MODE_DELETE_FROM_FAVORITE 	= 2;

	/**
	 * Page size sent with each listing request and used in the footer test itemCount > itemPage *
	 * ITEMS_PER_PAGE. With 120 items, page 1 shows the footer for 50 of 120, page 2 keeps it (120
	 * > 100), and page 3 removes it because 120 > 150 fails.
	 */
	private static final int 	ITEMS_PER_PAGE		= 50;

	/*user info*/
	private static User	user	= null;

	/**
	 * List of the level on screen. showList may replace it with a type-filtered list, and the
	 * load-more tasks append their pages to it.
	 */
	private ArrayList<FileItem> fileList = null;
	/**
	 * Shared by all load tasks; each task's onPostExecute dismisses the dialog that its own
	 * onPreExecute created.
	 */
	private ProgressDialog		loadingProgressDialog;
	private ListView listView = null;
	private GridView gridView = null;
	private TextView currentPathTitle = null;
	/**
	 * Footer with the folder and file counts. It is added after the paging footer, so it stays the
	 * last row of the list.
	 */
	private TextView numberofFiles = null;
	/**
	 * Paging view. In list modes it is a ListView footer; in photo mode it is a child of
	 * loadMoreFilesLayout. Tapping it loads one more page, and long pressing offers one more page
	 * or all remaining pages.
	 */
	private TextView loadMoreFilesView = null;
	private LinearLayout listViewLayout = null;
	private LinearLayout photoListLayout = null;
	private LinearLayout loadMoreFilesLayout = null;
	private LinearLayout noticeTextViewLayout = null;
	/**
	 * Scratch row map and row list rebuilt by setFileList and setAudioList for the SimpleAdapter,
	 * keyed ItemImage, ItemTitle and ItemText.
	 */
	private HashMap<String, Object> folderMap = null;
	private ArrayList<HashMap<String, Object>> folderTitleList;
	/**
	 * Path segments from the root, each starting with "/", for example "/Music" then "/Rock";
	 * initViewComponents joins them into currentPath.
	 */
	private LinkedList<String> currentFolderPath = new LinkedList<String>();
	/**
	 * fileLists, itemPages and itemCounts work with currentFolderPath as parallel stacks, one
	 * entry per folder level entered. They are pushed together when a folder is opened and popped
	 * together on back or on a cancelled folder load, so their lengths must stay equal.
	 */
	private LinkedList<ArrayList<FileItem>> fileLists = new LinkedList<ArrayList<FileItem>>();
	private LinkedList<Integer> itemPages = new LinkedList<Integer>();
	private LinkedList<Integer> itemCounts = new LinkedList<Integer>();
	/**
	 * Joined form of currentFolderPath, set in initViewComponents. The load-more tasks request
	 * this path, while LoadNewFileListTask takes its path as a task argument.
	 */
	private String currentPath = "";
	/**
	 * Pages already loaded at this level: set to 1 by a new load, raised by one per load-more, and
	 * set very large after loading all.
	 */
	private int itemPage;
	/**
	 * Total item count reported by the last listing request, or -1 when no request ran.
	 */
	private int itemCount;
	/**
	 * Type filter for both requests and display. Tabs set it before reloading; back and a
	 * cancelled load reset it to ALL.
	 */
	private ListMode currentMode = ListMode.ALL;
	/**
	 * Adapter of the photo grid, kept in a field; the list renderers use local SimpleAdapters
	 * instead.
	 */
	private PhotoGallerySimpleAdapter simpleAdapter = null;

	/**
	 * NONE marks that nothing is to be shown; setViewType and showList then switch to the notice
	 * layout instead of a list or grid.
	 */
	private enum 		ListMode{
		ALL, AUDIO, PHOTO, VIDEO, NONE;
	}

	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		user = CommonResource.getUser(this);

		DownloadFavoriteThreadManager downloadFavoriteThreadMgr = CommonResource.getDownloadFavoriteThreadManager();
		if (downloadFavoriteThreadMgr != null)
		{
			// The null check skips this step when CommonResource has no download manager yet.
			downloadFavoriteThreadMgr.setNotificationManager((NotificationManager)getSystemService(NOTIFICATION_SERVICE));
		}

		// Every change to currentFolderPath in this class is followed by setCurrentFolderPath, and
		// the tab and folder loads read the path back through getCurrentFolderPath.
		CommonResource.setCurrentFolderPath(currentFolderPath);

		// Root load with opensLevel true: if the user cancels it, onCancelled finds no level to
		// pop and finishes the activity.
		new LoadNewFileListTask(true).execute(new String[]{"/"});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read each time the activity returns to the foreground; favorite checks, favorite
		// requests and listing requests all use this static value.
		user = CommonResource.getUser(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/*called when back button clicked or new activity shown*/
	@Override 
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Filters fileList by the current mode, stores the filtered list back in the field, then
	 * routes it to the renderer for that mode. VIDEO shares setFileList with ALL because both use
	 * the plain list layout. A null or empty list, before or after filtering, shows the no-file
	 * notice; for example a folder holding only photos viewed in AUDIO mode ends up empty and gets
	 * the notice.
	 */
	private void showList(){
		if(fileList != null && fileList.size() > 0){
			switch(currentMode){
				case AUDIO:
					fileList = ListController.getAudioList(fileList);
					break;
				case PHOTO:
					fileList = ListController.getPhotoList(fileList);
					break;
				case VIDEO:
					fileList = ListController.getVideoList(fileList);
					break;
			}
		}

		if ( fileList != null && fileList.size() > 0 ) {
			switch(currentMode){
				case ALL: case VIDEO: setFileList(fileList); break;
				case AUDIO: setAudioList(fileList); break;
				case PHOTO: setPhotoList(fileList); break;
				case NONE: initNoFileNoticeView(); break;
			}
		}else{
			initNoFileNoticeView();
		}
	}

	/**
	 * Inflates the layout again, so each call yields a new ListView with no adapter and no
	 * footers; every caller must afterwards add the footers it needs and call showList. It also
	 * builds the two footer views, recomputes currentPath, picks the visible layout for the mode
	 * and highlights the active tab.
	 */
	private void initViewComponents() {
		setContentView(R.layout.media_center_list);

		listView = (ListView) this.findViewById(R.id.MediaCenterListView);
		// With TRANSCRIPT_MODE_ALWAYS_SCROLL the list scrolls to its end whenever its data
		// changes.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		loadMoreFilesLayout = (LinearLayout)findViewById(R.id.LoadMoreFilesLayout);
		loadMoreFilesView = new TextView(this);
		loadMoreFilesView.setWidth(SystemConfig.WINDOW_WIDTH);
		loadMoreFilesView.setGravity(Gravity.CENTER_HORIZONTAL);
		loadMoreFilesView.setTextColor(Color.GRAY);
		loadMoreFilesView.setTextSize(16);
		loadMoreFilesView.setTypeface(null, Typeface.BOLD);
		loadMoreFilesView.setPadding(0, 5, 0, 5);
		loadMoreFilesView.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A plain tap loads only the next page; the context menu built below adds the
				// choice of loading all remaining pages.
				new LoadMoreFileListTask().execute(new String[]{});
				
			}
		});
		loadMoreFilesView.setOnCreateContextMenuListener(new OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
			{
				menu.setHeaderTitle(getResources().getString(R.string.loadingMoreFiles));
				// Both items use MENU_GROUP_LOAD so that onContextItemSelected routes them to the
				// paging tasks.
				menu.add(MENU_GROUP_LOAD, MENU_LOAD_MORE_FILES, 0, getResources().getString(R.string.loadMoreFiles));
				menu.add(MENU_GROUP_LOAD, MENU_LOAD_ALL_FILES, 0, getResources().getString(R.string.loadAllFiles));
			}
		});
		
		numberofFiles = new TextView(this);
		numberofFiles.setWidth(SystemConfig.WINDOW_WIDTH);
		numberofFiles.setGravity(Gravity.CENTER_HORIZONTAL);
		numberofFiles.setTextColor(Color.WHITE);
		numberofFiles.setTextSize(16);
		numberofFiles.setTypeface(null, Typeface.BOLD);
		numberofFiles.setPadding(0, 5, 0, 50);
		numberofFiles.setOnClickListener(null);
		
		// Joins the stack segments, so "/Music" and "/Rock" become "/Music/Rock"; an empty stack
		// gives the root "/".
		String folderPath = "";
		for(String path: currentFolderPath){
			folderPath += path;
		}
		if(folderPath.equals("")){
			folderPath = "/";
		}
		this.currentPath = folderPath;

		// Chooses which of the three layouts is visible before the tab buttons are wired.
		this.setViewType();

		((ImageButton) findViewById(R.id.SelectTypeAll)).setBackgroundResource(R.drawable.background_white);
		((ImageButton) findViewById(R.id.SelectTypeMusic)).setBackgroundResource(R.drawable.background_white);
		((ImageButton) findViewById(R.id.SelectTypePhoto)).setBackgroundResource(R.drawable.background_white);
		((ImageButton) findViewById(R.id.SelectTypeVideo)).setBackgroundResource(R.drawable.background_white);

		((ImageButton) findViewById(R.id.SelectTypeAll)).setOnClickListener(this.enterAllListEvent);
		((ImageButton) findViewById(R.id.SelectTypeMusic)).setOnClickListener(this.enterAudioListEvent);
		((ImageButton) findViewById(R.id.SelectTypePhoto)).setOnClickListener(this.enterPhotoListEvent);
		((ImageButton) findViewById(R.id.SelectTypeVideo)).setOnClickListener(this.enterVideoListEvent);

		// The active tab turns green and loses its listener, so tapping it again starts no reload;
		// the other three keep the listeners set just above. In NONE mode no tab is highlighted.
		switch(currentMode){
			case ALL: 
				((ImageButton) findViewById(R.id.SelectTypeAll)).setBackgroundResource(R.drawable.background_green);
				((ImageButton) findViewById(R.id.SelectTypeAll)).setOnClickListener(null);
				break;
			case AUDIO:
				((ImageButton) findViewById(R.id.SelectTypeMusic)).setBackgroundResource(R.drawable.background_green);
				((ImageButton) findViewById(R.id.SelectTypeMusic)).setOnClickListener(null);
				break;
			case PHOTO:
				((ImageButton) findViewById(R.id.SelectTypePhoto)).setBackgroundResource(R.drawable.background_green);
				((ImageButton) findViewById(R.id.SelectTypePhoto)).setOnClickListener(null);
				break;
			case VIDEO: 
				((ImageButton) findViewById(R.id.SelectTypeVideo)).setBackgroundResource(R.drawable.background_green);
				((ImageButton) findViewById(R.id.SelectTypeVideo)).setOnClickListener(null);
				break;
		}

		currentPathTitle = (TextView) findViewById(R.id.CurrentPath);
		currentPathTitle.setText(currentPath);
	}

	private void setViewType(){
		if(currentMode == ListMode.PHOTO){
			this.initGridView();
		}else if(currentMode == ListMode.NONE){
			this.initNoFileNoticeView();
		}else{
			this.initListView();
		}
	}

	/**
	 * initListView, initGridView and initNoFileNoticeView each look up the same three layouts and
	 * leave exactly one of them visible.
	 */
	private void initListView(){
		listViewLayout = (LinearLayout)findViewById(R.id.MediaCenterListLayout);
		photoListLayout = (LinearLayout)findViewById(R.id.PhotoListLayout);
		noticeTextViewLayout = (LinearLayout)findViewById(R.id.NoSuchTypeFileNoticeLayout);
		listViewLayout.setVisibility(View.VISIBLE);
		photoListLayout.setVisibility(View.INVISIBLE);
		noticeTextViewLayout.setVisibility(View.INVISIBLE);
	}

	private void initGridView(){
		listViewLayout = (LinearLayout)findViewById(R.id.MediaCenterListLayout);
		photoListLayout = (LinearLayout)findViewById(R.id.PhotoListLayout);
		noticeTextViewLayout = (LinearLayout)findViewById(R.id.NoSuchTypeFileNoticeLayout);
		listViewLayout.setVisibility(View.INVISIBLE);
		photoListLayout.setVisibility(View.VISIBLE);
		noticeTextViewLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * The notice text names the mode's file type; in NONE mode the switch matches nothing and the
	 * text keeps whatever it already holds.
	 */
	private void initNoFileNoticeView(){
		listViewLayout = (LinearLayout)findViewById(R.id.MediaCenterListLayout);
		photoListLayout = (LinearLayout)findViewById(R.id.PhotoListLayout);
		noticeTextViewLayout = (LinearLayout)findViewById(R.id.NoSuchTypeFileNoticeLayout);
		TextView noSuchTypeofFileTextView = (TextView)findViewById(R.id.NoSuchTypeofFileTextView);

		switch(currentMode){
			case ALL: 
				noSuchTypeofFileTextView.setText(R.string.noAll);
				break;
			case AUDIO:
				noSuchTypeofFileTextView.setText(R.string.noAudio);
				break;
			case PHOTO:
				noSuchTypeofFileTextView.setText(R.string.noPhoto);
				break;
			case VIDEO: 
				noSuchTypeofFileTextView.setText(R.string.noVideo);
				break;
		}

		listViewLayout.setVisibility(View.INVISIBLE);
		photoListLayout.setVisibility(View.INVISIBLE);
		noticeTextViewLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Each tab handler sets the mode and reloads the current folder from page 1. The no-argument
	 * task does not open a level, so cancelling it leaves the stacks untouched.
	 */
	private OnClickListener enterAllListEvent = new OnClickListener(){
		public void onClick(View v) {
			currentMode = ListMode.ALL;
			new LoadNewFileListTask().execute(new String[]{CommonResource.getCurrentFolderPath()});
		}
	};

	private OnClickListener enterPhotoListEvent = new OnClickListener(){
		public void onClick(View v) {
			currentMode = ListMode.PHOTO;

			new LoadNewFileListTask().execute(new String[]{CommonResource.getCurrentFolderPath()});
		}
	};

	private OnClickListener enterAudioListEvent = new OnClickListener(){
		public void onClick(View v) {
			currentMode = ListMode.AUDIO;

			new LoadNewFileListTask().execute(new String[]{CommonResource.getCurrentFolderPath()});
		}
	};

	private OnClickListener enterVideoListEvent = new OnClickListener(){
		public void onClick(View v) {
			currentMode = ListMode.VIDEO;

			new LoadNewFileListTask().execute(new String[]{CommonResource.getCurrentFolderPath()});
		}
	};

	/**
	 * Renders a mixed folder and file list: folders get the arrow icon and no subtitle, files a
	 * last-modified line, and both are counted for the footer text. The listeners capture this
	 * fileList argument, so long-press and tap positions index exactly the list that was rendered.
	 */
	private void setFileList ( final ArrayList<FileItem> fileList ) {
		if ( fileList != null && fileList.size() > 0 ) {
			int folderNumber = 0;
			int fileNumber = 0;
			
			this.folderTitleList = new ArrayList<HashMap<String, Object>>();
			for ( FileItem fileItem : fileList ) {
				this.folderMap = new HashMap<String, Object>();

				if(fileItem.getType().equals(CommonResource.FOLDER_TYPE)){
					this.folderMap.put("ItemImage", R.drawable.narrow_android);
					this.folderMap.put("ItemText", "");
					folderNumber++;
				}else{
					this.folderMap.put("ItemImage", R.drawable.narrow_empty_android);
					this.folderMap.put("ItemText", getResources().getString(R.string.lastModified) + fileItem.getTime() + "\n");
					fileNumber++;
				}
				this.folderMap.put("ItemTitle", fileItem.getName());
				this.folderTitleList.add(this.folderMap);
			}
			
			// Joins the counts, for example 3 folders and 1 file give "3 " + nFolders + ", 1 " +
			// aFile. Singular or plural strings are picked by count, and a list with no folders
			// leaves out the folder part.
			String resutofFolderandFile = "";
			if(folderNumber > 0){
				resutofFolderandFile = folderNumber + (folderNumber > 1 ? 
						" " + getResources().getString(R.string.nFolders):
						" " + getResources().getString(R.string.aFolder));
				
				if(fileNumber > 0){
					resutofFolderandFile += ", ";
					resutofFolderandFile += fileNumber + (fileNumber > 1 ? 
							" " + getResources().getString(R.string.nFiles):
							" " + getResources().getString(R.string.aFile));
				}
			}else if(fileNumber > 0){
				resutofFolderandFile = fileNumber + (fileNumber > 1 ? 
						" " + getResources().getString(R.string.nFiles):
						" " + getResources().getString(R.string.aFile));
			}
			
			numberofFiles.setText(resutofFolderandFile);
			// A local adapter; the simpleAdapter field is kept for the photo grid.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, this.folderTitleList, R.layout.listview_item,
					new String[] { "ItemImage", "ItemTitle", "ItemText" },
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
			listView.setAdapter(simpleAdapter);

			listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() 
			{	
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
				{
					try{
						final AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;

						// Long presses on footer rows fall outside fileList, and folders get no
						// menu; files get either the add or the remove item depending on whether
						// FavoriteController already holds them for the user. A menuInfo of
						// another type is caught below and yields an empty menu.
						if(info.position < fileList.size()){
							final FileItem downloadFile = fileList.get(info.position);
							if(!downloadFile.getType().equals(CommonResource.FOLDER_TYPE))
							{
								menu.setHeaderTitle(downloadFile.getName());

								if(!FavoriteController.isExist(user, downloadFile)){
									menu.add(MODE_ADD_TO_FAVORITE, 0, 0, getResources().getString(R.string.addToFavorite));
								}else{
									menu.add(MODE_DELETE_FROM_FAVORITE, 0, 0, getResources().getString(R.string.removeFromFavorite));
								}	
							}
						}
					}catch(ClassCastException e){
					}
				}
			});

			listView.setOnItemClickListener( new OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> arg0, View v, final int  which , long arg3 ) {
					// The footers (load more, file count) come after the files.
					if ( which >= fileList.size() ) return;
					FileItem fileItem = fileList.get(which);
					if ( fileItem.getType().equals(CommonResource.FOLDER_TYPE) ) {
						// Entering a folder pushes its segment and saves the current list and
						// paging state on the parallel stacks before loading, so back can restore
						// this level without another request.
						currentFolderPath.add("/"+fileItem.getName());
						CommonResource.setCurrentFolderPath(currentFolderPath);

						fileLists.add(MediaCenterList.this.fileList);
						itemPages.add(itemPage);
						itemCounts.add(itemCount);

						// opensLevel is true so that a cancelled load pops exactly what was just
						// pushed.
						new LoadNewFileListTask(true).execute(new String[]{CommonResource.getCurrentFolderPath()});
					}else if ( fileItem.getType().equals(CommonResource.AUDIO_TYPE) ) {
						// The player receives the audio-filtered list plus the tapped item. A
						// running audio service is stopped first and its stored intent cleared, so
						// later checks find none.
						AudioPlayer.setAudioList(ListController.getAudioList(fileList), fileItem);

						if ( CommonResource.getCurrentAudioPlayerServiceIntent() != null ) {
							stopService( CommonResource.getCurrentAudioPlayerServiceIntent() );
							CommonResource.setCurrentAudioPlayerServiceIntent( null );
						}

						Intent intent = new Intent();
						intent.setClass( MediaCenterList.this , AudioPlayer.class );
						startActivity( intent );
					}else if ( fileItem.getType().equals( CommonResource.PHOTO_TYPE ) ) {
						// The loading dialog is shown before the photo player starts; the player
						// gets the photo-filtered list and the tapped item.
						CommonResource.showLoadingProgressDialog(MediaCenterList.this);

						PhotoPlayer.setPhotoList(ListController.getPhotoList(fileList), fileItem);

						Intent intent = new Intent();
						intent.setClass(MediaCenterList.this, PhotoPlayer.class);
						startActivity(intent);
					}else if ( fileItem.getType().equals( CommonResource.VIDEO_TYPE ) ) {
						VideoPlayer.setVideoFile(fileItem);

						// A running audio service is stopped before the video player starts.
						if ( CommonResource.getCurrentAudioPlayerServiceIntent() != null ) {
							stopService( CommonResource.getCurrentAudioPlayerServiceIntent() );
						}

						Intent intent = new Intent();
						intent.setClass(MediaCenterList.this, VideoPlayer.class);
						startActivity( intent );
					}
				}
			});
		}else{
			currentMode = ListMode.NONE;
			new LoadNewFileListTask().execute(new String[]{CommonResource.getCurrentFolderPath()});
		}
	}

	/**
	 * Renders audio rows titled by the tag title, falling back to the file name when the title is
	 * empty, with "artist - album" underneath. Every row tap opens the audio player; there is no
	 * branch on item type here.
	 */
	private void setAudioList ( final ArrayList<FileItem> fileList ) {
		if ( fileList != null && fileList.size() > 0 ) {
			int fileNumber = 0;
			
			this.folderTitleList = new ArrayList<HashMap<String, Object>>();
			for ( FileItem fileItem : fileList ) {
				this.folderMap = new HashMap<String, Object>();
				this.folderMap.put("ItemImage", R.drawable.narrow_empty_android);
				this.folderMap.put("ItemText", fileItem.getArtist() + " - " + fileItem.getAlbum());
				this.folderMap.put("ItemTitle", (fileItem.getTitle().equals("")) ? fileItem.getName() : fileItem.getTitle());
				this.folderTitleList.add(this.folderMap);
				fileNumber++;
			}
			
			String resutofFolderandFile = "";
			if(fileNumber > 0){
				// This count text is a fixed English string, not a resource as in setFileList; 1
				// gives "1 file", 7 gives "7 files".
				resutofFolderandFile = fileNumber + (fileNumber > 1 ? " files" : " file");
			}
			
			numberofFiles.setText(resutofFolderandFile);
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, this.folderTitleList, R.layout.listview_item,
					new String[] { "ItemImage", "ItemTitle", "ItemText" },
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
			listView.setAdapter(simpleAdapter);

			listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() 
			{	
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
				{
					try{
						final AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;

						// Same guard as in setFileList: footer positions and folders get no
						// favorite menu.
						if(info.position < fileList.size()){
							final FileItem downloadFile = fileList.get(info.position);
							if(!downloadFile.getType().equals(CommonResource.FOLDER_TYPE))
							{
								menu.setHeaderTitle(downloadFile.getName());

								if(!FavoriteController.isExist(user, downloadFile)){
									menu.add(MODE_ADD_TO_FAVORITE, 0, 0, getResources().getString(R.string.addToFavorite));
								}else{
									menu.add(MODE_DELETE_FROM_FAVORITE, 0, 0, getResources().getString(R.string.removeFromFavorite));
								}	
							}
						}
					}catch(ClassCastException e){
					}
				}
			});

			listView.setOnItemClickListener( new OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> arg0, View v, final int  which , long arg3 ) {
					// Footer rows follow the items, so their positions are ignored here too.
					if ( which >= fileList.size() ) return;
					FileItem fileItem = fileList.get(which);
					AudioPlayer.setAudioList(ListController.getAudioList(fileList), fileItem);
					if ( CommonResource.getCurrentAudioPlayerServiceIntent() != null ) {
						stopService( CommonResource.getCurrentAudioPlayerServiceIntent() );
						CommonResource.setCurrentAudioPlayerServiceIntent( null );
					}

					Intent intent = new Intent();
					intent.setClass(MediaCenterList.this, AudioPlayer.class);
					startActivity( intent );
				}
			});
		}else{
			currentMode = ListMode.NONE;
			new LoadNewFileListTask().execute(new String[]{CommonResource.getCurrentFolderPath()});
		}
	}

	/**
	 * Fills the photo grid. Each cell's ItemImage is either the item's index as a string or the
	 * default thumbnail resource: local files, and remote files whose "<name>.album" file exists
	 * in the cache directory, get the index; the rest get the default. The adapter also receives
	 * fileList itself, and the grid's scroll listener comes from the application object.
	 */
	private void setPhotoList ( final ArrayList<FileItem> fileList ) {
		if ( fileList != null && fileList.size() > 0 ) {
			System.gc();

			this.gridView = (GridView)this.findViewById(R.id.PhotoListGridView);

			gridView.setHorizontalScrollBarEnabled(false);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setSmoothScrollbarEnabled(true);

			ArrayList<HashMap<String, Object>> hashmapList = new ArrayList<HashMap<String, Object>>();
			
			for(int index = 0 ; index < fileList.size() ; ++index){
				final FileItem photoFile = fileList.get(index);
				HashMap<String, Object> map = new HashMap<String,Object>();
				
				if(photoFile.isLocalFile()){
					map.put("ItemImage", Integer.toString(index));
				}else{
					File albumFile = new File(this.getCacheDir(), photoFile.getName()+".album");
					albumFile.deleteOnExit();
					if(albumFile.exists()){
						map.put("ItemImage", Integer.toString(index));
					}else{
						map.put("ItemImage", R.drawable.photo_thumb_default);
					}
				}
				hashmapList.add(map);
			}

			simpleAdapter = new PhotoGallerySimpleAdapter (
				this ,
					hashmapList, 
					R.layout.gridview_photo_item,
					new String [] {"ItemImage"},
					new int [] {R.id.ItemImage}, 
					fileList
			);

			this.gridView.setAdapter( this.simpleAdapter );
			this.gridView.setOnScrollListener(((QMobileApplication)this.getApplicationContext()).getImageConcentrationCamp().getOnScrollListener());

			this.gridView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() 
			{	
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
				{
					try{
						final AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;

						if(info.position < fileList.size()){
							final FileItem downloadFile = fileList.get(info.position);
							if(!downloadFile.getType().equals(CommonResource.FOLDER_TYPE))
							{
								menu.setHeaderTitle(downloadFile.getName());

								if(!FavoriteController.isExist(user, downloadFile)){
									menu.add(MODE_ADD_TO_FAVORITE, 0, 0, getResources().getString(R.string.addToFavorite));
								}else{
									menu.add(MODE_DELETE_FROM_FAVORITE, 0, 0, getResources().getString(R.string.removeFromFavorite));
								}	
							}
						}
					}catch(ClassCastException e){
					}
				}
			});
			
			// Grid positions map straight onto fileList; the paging view lives in
			// loadMoreFilesLayout, not inside the grid.
			this.gridView.setOnItemClickListener( new OnItemClickListener()
			{
				@Override
				public void onItemClick( AdapterView<?> arg0, View v, final int  which , long arg3 ) {
					FileItem fileItem = fileList.get(which);
					CommonResource.showLoadingProgressDialog(MediaCenterList.this);

					PhotoPlayer.setPhotoList(ListController.getPhotoList(fileList), fileItem);
					Intent intent = new Intent();
					intent.setClass( MediaCenterList.this, PhotoPlayer.class );
					startActivity( intent );
				}
			});
		}else{
			// An empty list only sets NONE here; unlike the list renderers, this branch starts no
			// reload.
			currentMode = ListMode.NONE;
		}
	}

	/**
	 * Dispatches on the group id. The favorite groups act on the item at the long-pressed position
	 * of the list for the current mode, and MENU_GROUP_LOAD starts one of the paging tasks. The
	 * mode switch maps the position onto the same filtered list the screen shows, so row 4 in
	 * AUDIO mode is the fifth audio item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		
		ArrayList<FileItem> list = fileList;

		switch ( item.getGroupId() ) {
			case MODE_ADD_TO_FAVORITE:
				switch(this.currentMode){
					case AUDIO:
						list = ListController.getAudioList(fileList);
						break;
					case PHOTO:
						list = ListController.getPhotoList(fileList);
						break;
					case VIDEO:
						list = ListController.getVideoList(fileList);
						break;
				}
				// The size and free-space checks and the download queueing run in
				// addToFavoriteAsync, off the UI thread for the checks.
				new addToFavoriteAsync().execute(list.get(menuInfo.position));
				// falls through
			case MODE_DELETE_FROM_FAVORITE:
				switch(this.currentMode){
					case AUDIO:
						list = ListController.getAudioList(fileList);
						break;
					case PHOTO:
						list = ListController.getPhotoList(fileList);
						break;
					case VIDEO:
						list = ListController.getVideoList(fileList);
						break;
				}
				FavoriteController.delelteFromFavorite( user , list.get(menuInfo.position) );
				break;
			// A matched load item returns true; an unmatched item id reaches default and returns
			// false.
			case MENU_GROUP_LOAD:
				switch ( item.getItemId() ) {
				case MENU_LOAD_MORE_FILES:
					new LoadMoreFileListTask().execute(new String[]{});
					return true;
				case MENU_LOAD_ALL_FILES:
					new LoadRemainingFileListTask().execute(new String[]{});
					return true;
				}
			default: return false;
		}
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isCreated = super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_BACK_TO_MEDIA_CENTER, 0, R.string.backToMediaCenter);

		return isCreated;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = false;

		switch (item.getItemId()) {
		case MENU_BACK_TO_MEDIA_CENTER:
			// The back item asks for confirmation and finishes the activity on confirm. When user
			// is null the case falls to default and the superclass handles the item.
			if (user != null) {
				new AlertDialog.Builder(MediaCenterList.this)
						.setCancelable(false)
						.setTitle(R.string.backToMediaCenter)
						.setMessage(R.string.areYouSure)
						.setPositiveButton(getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										finish();
									}
								}).setNegativeButton(getResources().getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
											}
										}).create().show();
				break;
			}
		default:
			isSelected = super.onOptionsItemSelected(item);
		}

		return isSelected;
	}
	
	/**
	 * Back pops one level from all four stacks and shows the saved list without a new request; at
	 * the root it finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isClicked = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(currentFolderPath.size() > 0){
				currentFolderPath.removeLast();
				CommonResource.setCurrentFolderPath(currentFolderPath);
				fileList = fileLists.removeLast();
				CommonResource.setFileList(fileList);
				itemPage = itemPages.removeLast();
				itemCount = itemCounts.removeLast();
				// The mode returns to ALL on every back, whatever tab was active in the child
				// folder.
				currentMode = ListMode.ALL;

				// initViewComponents inflates a fresh list, so the paging footer, when more pages
				// remain, and the count footer are added again before showList. A saved state of
				// page 1 with 120 items re-adds the footer showing 50 of 120.
				initViewComponents();
				
				if(itemCount > itemPage * ITEMS_PER_PAGE){
					String loadMoreFiles = getResources().getString(R.string.loadingMoreFiles) + "\n" + String.format(getResources().getString(R.string.showingFiles), itemPage * ITEMS_PER_PAGE, itemCount);
					loadMoreFilesView.setText(loadMoreFiles);
					this.listView.addFooterView(loadMoreFilesView, null, true);
				}

				this.listView.addFooterView(numberofFiles, null, true);
				showList();
				isClicked = true;
			}else{
				finish();
				isClicked = super.onKeyDown(keyCode, event);
			}
		} else{
			isClicked = super.onKeyDown(keyCode, event);
		}
	  
		return isClicked;
	}

	/**
	 * Loads page 1 of a folder for the current mode, replacing fileList and resetting paging. The
	 * folder path arrives as the task argument rather than from currentPath.
	 */
	private class LoadNewFileListTask
		extends AsyncTask<String, Integer, ArrayList<FileItem>> {
		/**
		 * Stays -1 when doInBackground runs no request, as in NONE mode; onPostExecute copies it
		 * into itemCount.
		 */
		private int total = -1;
		private boolean userCancelled; 
		/**
		 * True when the load opens a folder level (the first list or a tapped folder); a type tab
		 * or a notice reload shows the same level again.
		 */
		private final boolean opensLevel;

		LoadNewFileListTask() {
			this(false);
		}

		LoadNewFileListTask(boolean opensLevel) {
			this.opensLevel = opensLevel;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
 			// The layout is rebuilt before the request so the footers added in onPostExecute or
 			// onCancelled go onto the new list.
 			MediaCenterList.this.initViewComponents();
			
			MediaCenterList.this.loadingProgressDialog
				= ProgressDialog.show( MediaCenterList.this , null , getResources().getString( R.string.loading ) , true , true );
			MediaCenterList.this.loadingProgressDialog
				.setOnCancelListener( new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MediaCenterList.this.loadingProgressDialog.dismiss();
						userCancelled = true;
						// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute
						// once doInBackground returns.
						LoadNewFileListTask.this.cancel( true );
					}
				} );
		}
		@Override
		protected ArrayList<FileItem> doInBackground( String ... currentPath ) {
			ArrayList<FileItem> fileItemList = null;
			
			try {
				if(currentMode == ListMode.ALL){
					fileItemList = new ArrayList<FileItem>();
					total = ListController.getFileList(user, URLEncoder.encode(currentPath[0], "UTF-8"), ITEMS_PER_PAGE, 1, fileItemList);
				}else if(currentMode == ListMode.PHOTO){
					fileItemList = new ArrayList<FileItem>();
					total = ListController.getPhotoList(user, URLEncoder.encode(currentPath[0], "UTF-8"), ITEMS_PER_PAGE, 1, fileItemList);
				}else if(currentMode == ListMode.AUDIO){
					fileItemList = new ArrayList<FileItem>();
					total = ListController.getAudioList(user, URLEncoder.encode(currentPath[0], "UTF-8"), ITEMS_PER_PAGE, 1, fileItemList);
				}else if(currentMode == ListMode.VIDEO){
					fileItemList = new ArrayList<FileItem>();
					total = ListController.getVideoList(user, URLEncoder.encode(currentPath[0], "UTF-8"), ITEMS_PER_PAGE, 1, fileItemList);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return fileItemList;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			// A cancelled folder load goes back to the saved parent level and rebuilds its view with
			// its old paging footer. At the root there is nothing to restore, so the activity
			// finishes instead. A cancelled reload of the same level shows its list again.
			if(opensLevel && currentFolderPath.size() > 0){
				currentFolderPath.removeLast();
				CommonResource.setCurrentFolderPath(currentFolderPath);
				fileList = fileLists.removeLast();
				CommonResource.setFileList(fileList);
				itemPage = itemPages.removeLast();
				itemCount = itemCounts.removeLast();
			}else if(opensLevel){
				finish();
			}
			currentMode = ListMode.ALL;
			initViewComponents();
			if(itemCount > itemPage * ITEMS_PER_PAGE){
				String loadMoreFiles = getResources().getString(R.string.loadingMoreFiles) + "\n" + String.format(getResources().getString(R.string.showingFiles), itemPage * ITEMS_PER_PAGE, itemCount);
				loadMoreFilesView.setText(loadMoreFiles);
				listView.addFooterView(loadMoreFilesView, null, true);
			}
			listView.addFooterView(numberofFiles, null, true);
			showList();
		}
 		
		@Override
		protected void onPostExecute(ArrayList<FileItem> fileList) {
			super.onPostExecute(fileList);
			
			MediaCenterList.this.fileList = fileList;
			CommonResource.setFileList(MediaCenterList.this.fileList);
			// Paging restarts at page 1 for every new load; a null result still reaches showList,
			// which then shows the notice.
			itemPage = 1;
			itemCount = total;

			// ALL, AUDIO and VIDEO show a ListView, so the paging view and the count are list
			// footers. PHOTO and NONE take the else branch, where the paging view is added to
			// loadMoreFilesLayout and no count footer is used. With total 120, 120 > 1 * 50, so
			// the footer reads 50 of 120.
			if(currentMode == ListMode.ALL || currentMode == ListMode.AUDIO || currentMode == ListMode.VIDEO){
				if(itemCount > itemPage * ITEMS_PER_PAGE){
					String loadMoreFiles = getResources().getString(R.string.loadingMoreFiles) + "\n" + String.format(getResources().getString(R.string.showingFiles), itemPage * ITEMS_PER_PAGE, itemCount);
					loadMoreFilesView.setText(loadMoreFiles);
					listView.addFooterView(loadMoreFilesView, null, true);
				}
				listView.addFooterView(numberofFiles, null, true);
				showList();
			}else{
				if(itemCount > itemPage * ITEMS_PER_PAGE){
					String loadMoreFiles = getResources().getString(R.string.loadingMoreFiles) + "\n" + String.format(getResources().getString(R.string.showingFiles), itemPage * ITEMS_PER_PAGE, itemCount);
					loadMoreFilesView.setText(loadMoreFiles);
					loadMoreFilesLayout.addView(loadMoreFilesView);
					loadMoreFilesLayout.setVisibility(View.VISIBLE);
				}
				showList();
			}

			MediaCenterList.this.loadingProgressDialog.dismiss();
		}
		@Override
		protected void onProgressUpdate(Integer ... values) {
			super.onProgressUpdate(values);
		}
		
		public class setProgressDialogCancelable extends TimerTask {
			@Override
			public void run() {
				MediaCenterList.this.loadingProgressDialog.setCancelable(true);
			}
		}
	}

	/**
	 * Fetches page itemPage + 1 of currentPath for the current mode and appends it to fileList.
	 * itemPage is read on the background thread and advanced only in onPostExecute.
	 */
	private class LoadMoreFileListTask 
		extends AsyncTask<String, Integer, ArrayList<FileItem>> {
		private int total = -1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			MediaCenterList.this.loadingProgressDialog
				= ProgressDialog.show( MediaCenterList.this , null , getResources().getString( R.string.loading ) , true , true );
			MediaCenterList.this.loadingProgressDialog
				.setOnCancelListener( new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						MediaCenterList.this.loadingProgressDialog.dismiss();
						// Cancelling skips onPostExecute, so fileList and the paging state stay as
						// they were.
						LoadMoreFileListTask.this.cancel( true );
					}
				} );
		}
		@Override
		protected ArrayList<FileItem> doInBackground( String ... currentPath ) {			
			ArrayList<FileItem> fileItemList = null;
			
			try {
				if(currentMode == ListMode.ALL){
					fileItemList = new ArrayList<FileItem>();
					total = ListController.getFileList(user, URLEncoder.encode(MediaCenterList.this.currentPath, "UTF-8"), ITEMS_PER_PAGE, itemPage+1, fileItemList);
				}else if(currentMode == ListMode.PHOTO){
					fileItemList = new ArrayList<FileItem>();
					total = ListController.getPhotoList(user, URLEncoder.encode(MediaCenterList.this.currentPath, "UTF-8"), ITEMS_PER_PAGE, itemPage+1, fileItemList);
				}else if(currentMode == ListMode.AUDIO){
					fileItemList = new ArrayList<FileItem>();
					total = ListController.getAudioList(user, URLEncoder.encode(MediaCenterList.this.currentPath, "UTF-8"), ITEMS_PER_PAGE, itemPage+1, fileItemList);
				}else if(currentMode == ListMode.VIDEO){
					fileItemList = new ArrayList<FileItem>();
					total = ListController.getVideoList(user, URLEncoder.encode(MediaCenterList.this.currentPath, "UTF-8"), ITEMS_PER_PAGE, itemPage+1, fileItemList);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return fileItemList;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<FileItem> fileList) {
			super.onPostExecute(fileList);

			// Appending happens only when a request ran and set total; with the -1 default the
			// list is untouched but the dialog is still dismissed.
			if(total >= 0){
				// index is the old size, so setSelection later scrolls to the first new row; with
				// 50 shown and 50 added it selects row 50.
				int index = MediaCenterList.this.fileList.size();
				
				MediaCenterList.this.fileList.addAll(fileList);
				CommonResource.setFileList(MediaCenterList.this.fileList);
				
				itemPage++;
				itemCount = total;
				
				if(currentMode == ListMode.ALL || currentMode == ListMode.AUDIO || currentMode == ListMode.VIDEO){
					// When the new page reaches the total, for example page 3 of 120 items where
					// 120 > 150 fails, the paging view is removed and cleared; otherwise only its
					// text is updated.
					if(itemCount > itemPage * ITEMS_PER_PAGE){
						String loadMoreFiles = getResources().getString(R.string.loadingMoreFiles) + "\n" + String.format(getResources().getString(R.string.showingFiles), itemPage * ITEMS_PER_PAGE, itemCount);
						loadMoreFilesView.setText(loadMoreFiles);
					}else{
						listView.removeFooterView(loadMoreFilesView);         
						loadMoreFilesView.setText("");
					}
					// showList renders the whole list again with a new adapter, which is why the
					// selection is set afterwards.
					showList();
					if(fileList.size()>0)listView.setSelection(index);
				}else{
					if(itemCount > itemPage * ITEMS_PER_PAGE){
						String loadMoreFiles = getResources().getString(R.string.loadingMoreFiles) + "\n" + String.format(getResources().getString(R.string.showingFiles), itemPage * ITEMS_PER_PAGE, itemCount);
						loadMoreFilesView.setText(loadMoreFiles);
					}else{
						loadMoreFilesLayout.removeView(loadMoreFilesView);
						loadMoreFilesLayout.setVisibility(View.GONE);
						loadMoreFilesView.setText("");
					}
					showList();
					if(fileList.size()>0)gridView.setSelection(index);
				}
			}

			MediaCenterList.this.loadingProgressDialog.dismiss();
		}

		@Override
		protected void onProgressUpdate( Integer ... values ) {
			super.onProgressUpdate( values );
		}

		public class setProgressDialogCancelable extends TimerTask{
			@Override
			public void run(){
				MediaCenterList.this.loadingProgressDialog.setCancelable(true);
			}
		}
	}
	
	/**
	 * Fetches every remaining page in one background run, collecting them into a single list that
	 * onPostExecute appends to fileList.
	 */
	private class LoadRemainingFileListTask 
		extends AsyncTask<String, Integer, ArrayList<FileItem>> {
		private int total = -1;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			MediaCenterList.this.loadingProgressDialog
				= ProgressDialog.show( MediaCenterList.this , null , getResources().getString( R.string.loading ) , true , true );
			MediaCenterList.this.loadingProgressDialog
				.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						MediaCenterList.this.loadingProgressDialog.dismiss();
						LoadRemainingFileListTask.this.cancel( true );
					}
				} );
		}
		@Override
		protected ArrayList<FileItem> doInBackground( String ... currentPath ) {
			ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
			
			// Loop trace with itemPage 1 and a total of 180: pages 2 (180 > 100), 3 (180 > 150)
			// and 4 (180 > 200 fails) are fetched. total is reset to -1 before each round, so a
			// round that makes no request ends the loop.
			int currentPage = itemPage;
			
			do{
				currentPage++;
				total = -1;
				
				try {
					if(currentMode == ListMode.ALL){
						total = ListController.getFileList(user, URLEncoder.encode(MediaCenterList.this.currentPath, "UTF-8"), ITEMS_PER_PAGE, currentPage, fileItemList);
					}else if(currentMode == ListMode.PHOTO){
						total = ListController.getPhotoList(user, URLEncoder.encode(MediaCenterList.this.currentPath, "UTF-8"), ITEMS_PER_PAGE, currentPage, fileItemList);
					}else if(currentMode == ListMode.AUDIO){
						total = ListController.getAudioList(user, URLEncoder.encode(MediaCenterList.this.currentPath, "UTF-8"), ITEMS_PER_PAGE, currentPage, fileItemList);
					}else if(currentMode == ListMode.VIDEO){
						total = ListController.getVideoList(user, URLEncoder.encode(MediaCenterList.this.currentPath, "UTF-8"), ITEMS_PER_PAGE, currentPage, fileItemList);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}while(total > currentPage * ITEMS_PER_PAGE);
			
			return fileItemList;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute( ArrayList<FileItem> fileList ) {
			super.onPostExecute( fileList );

			// total here comes from the last round only; -1 leaves fileList unchanged.
			if(total >= 0){
				int index = MediaCenterList.this.fileList.size();
				
				MediaCenterList.this.fileList.addAll(fileList);
				CommonResource.setFileList(MediaCenterList.this.fileList);
				
				// Integer.MAX_VALUE / 50 is 42949672, and times 50 gives 2147483600, which still
				// fits in an int. Any later itemCount > itemPage * ITEMS_PER_PAGE test is then
				// false for every count up to that value, so no paging footer comes back.
				itemPage = Integer.MAX_VALUE/ITEMS_PER_PAGE;
				itemCount = total;
				
				if(currentMode == ListMode.ALL || currentMode == ListMode.AUDIO || currentMode == ListMode.VIDEO){
					// The paging view is removed without a test because no pages remain.
					listView.removeFooterView(loadMoreFilesView); 
					loadMoreFilesView.setText("");
					showList();
					if(fileList.size()>0)listView.setSelection(index);
				}else{
					loadMoreFilesLayout.removeView(loadMoreFilesView); 
					loadMoreFilesView.setText("");
					showList();
					if(fileList.size()>0)gridView.setSelection(index);
				}
			}

			MediaCenterList.this.loadingProgressDialog.dismiss();
		}

		@Override
		protected void onProgressUpdate( Integer ... values ) {
			super.onProgressUpdate( values );
		}

		public class setProgressDialogCancelable extends TimerTask {
			@Override
			public void run(){
				MediaCenterList.this.loadingProgressDialog.setCancelable(true);
			}
		}
	}

	/**
	 * Checks a file before it is queued for download as a favorite: a size of -1 from the server
	 * means a network error, a size not below the free external space means too little storage,
	 * and anything else hands the file to the download manager.
	 */
	private class addToFavoriteAsync
	extends AsyncTask<FileItem, Void, Integer>
	{
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order,
		 * so the file is set before it is queued.
		 */
		private FileItem serverFile;

		private static final int ERROR_NONE = 0;
		private static final int ERROR_NETWORK = -1;
		private static final int ERROR_INSUFFICIENT_STORAGE = -2;

		@Override
		protected Integer doInBackground( FileItem ... params )
		{
			int result;

			serverFile = params[0];
			long freeSpace = CommonResource.getExternalFreeSpace();
			long fileSize = CommonResource.getServerFileSize(user, serverFile);

			if( fileSize == -1 )//cannot get file length
			{
				result = ERROR_NETWORK;
			}
			else if( freeSpace <= fileSize )
			{
				// Equal values count as too little: 100 MB free for a 100 MB file gives
				// ERROR_INSUFFICIENT_STORAGE.
				result = ERROR_INSUFFICIENT_STORAGE;
			}
			else
			{
				result = ERROR_NONE;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer errorType)
		{
			// Both error cases show a one-button warning dialog and queue nothing.
			switch( errorType.intValue() )
			{
				case ERROR_NETWORK:
				{
					new AlertDialog.Builder(MediaCenterList.this)
					.setCancelable( false )
					.setTitle( R.string.warning )
					.setMessage( R.string.serverNotFound )
					.setPositiveButton
					(	getResources().getString( R.string.confirm ),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog , int which ){
								dialog.dismiss();
							}
						}
					).create().show();
	
					break;
				}
				case ERROR_INSUFFICIENT_STORAGE:
				{
					new AlertDialog.Builder(MediaCenterList.this)
					.setCancelable( false )
					.setTitle( R.string.warning )
					.setMessage( R.string.noEnoughFreeSpace )
					.setPositiveButton
					(	getResources().getString( R.string.confirm ),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog , int which ){
								dialog.dismiss();
							}
						}
					).create().show();
	
					break;
				}
				case ERROR_NONE:
				{
					// Queueing runs on the UI thread only after both checks passed, and the thread
					// manager receives this activity along with the file.
					CommonResource.getDownloadFavoriteThreadManager().addDownloadingFavoriteThread(MediaCenterList.this, serverFile);

					break;
				}
			}

			super.onPostExecute( errorType );
		}
	}
}
