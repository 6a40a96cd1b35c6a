/*
 * Lets a user browse their music by playlist, album, artist, all songs or recently played songs,
 * and starts playback of a chosen song. Each load begins in init or a list click and runs a
 * LoadFileListTask. The task's onPreExecute redraws the mode buttons and shows a loading dialog.
 * Its doInBackground fetches either a group list into playLists or a song list into audioList
 * through PlaylistController, chosen by currentMode, then posts a runnable to the main-thread
 * handler that fills the shared ListView or shows the empty notice. Tapping a group moves
 * currentMode to its SHOW_* mode, and Back or a cancelled load moves it back.
 */
package com.zendavel.qmobile.jukebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.controller.PlaylistController;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediaplayer.AudioPlayer;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.PlayListItem;
import com.zendavel.qmobile.vo.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class JukeboxPlaylists extends Activity {
	/**
	 * Modes come in pairs: each *_LIST mode shows groups from playLists, and its SHOW_*_AUDIOS
	 * mode shows the songs of the tapped group from audioList. SONG_LIST and
	 * SHOW_RECENTLY_PLAY_LIST go straight to songs with no group step.
	 */
	public enum PLAYLIST_SHOW_MODE {
		ALL_LIST,
		SHOW_ALL_AUDIOS,
		ALBUM_LIST,
		SHOW_ALBUM_AUDIOS,
		ARTIST_LIST,
		SHOW_ARTIST_AUDIOS,
		SONG_LIST,
		SHOW_RECENTLY_PLAY_LIST,
	};
	
	/**
	 * Groups from the last group-mode load. They stay here during a drill-down, so a cancelled
	 * song load can redraw the group list without fetching it again.
	 */
	private ArrayList<PlayListItem> playLists = null;
	/**
	 * Set when a group row is tapped. doInBackground reads its ID or name in the three SHOW_*
	 * modes, so it must be set before one of those modes is loaded.
	 */
	private PlayListItem currentPlayListItem = null;
	/**
	 * Songs from the last song-mode load. The whole list is handed to AudioPlayer when a row is
	 * tapped.
	 */
	private ArrayList<FileItem> audioList = null;
	private LinearLayout playListsLayout = null;
	private LinearLayout noticeTextViewLayout = null;
	/**
	 * A new dialog is shown by each task in onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog loadingProgressDialog;
	
	private ListView listView = null;
	
	private TextView numberofFilesTextView = null;
	private TextView headerTextView = null;
	
	/**
	 * Rows for the SimpleAdapter, rebuilt on every show. The keys ItemImage, ItemTitle and
	 * ItemText map in that order to the view IDs in listview_item.
	 */
	private ArrayList<HashMap<String, Object>> folderTitleList;
	private HashMap<String, Object> folderMap = null;
	
	private ImageButton enterPlaylistModeButton = null;
	private ImageButton enterAlbumModeButton = null;
	private ImageButton enterArtistModeButton = null;
	private ImageButton enterSongModeButton = null;
	private ImageButton enterJukeboxRecnetlyPlayListButton = null;
	
	private User user = null;
	/**
	 * Created on the main thread by the field initializer, so runnables posted to it from
	 * doInBackground run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Starts at ALL_LIST, so the first onResume loads the playlists.
	 */
	private PLAYLIST_SHOW_MODE currentMode = PLAYLIST_SHOW_MODE.ALL_LIST;
	
	/**
	 * The three runnables let the background task hand view updates to the UI thread through
	 * handler.
	 */
	private final Runnable showPlayListViewRunnable = new Runnable(){
		@Override
		public void run() {
			showPlayListView();
		}
	};
	
	private final Runnable showNoFileNoticeViewViewRunnable = new Runnable(){
		@Override
		public void run() {
			initNoFileNoticeView();
		}
	};
	
	private final Runnable showAuioListViewRunnable = new Runnable(){
		@Override
		public void run() {
			showAuioList();
		}
	};
	
	/**
	 * Each mode listener sets the mode and reloads. initViewComponents removes the listener from
	 * the button of the current mode, so tapping that button does nothing.
	 */
	private Button.OnClickListener enterPlayListEvent = new Button.OnClickListener() {
		public void onClick(View v) {
			currentMode = PLAYLIST_SHOW_MODE.ALL_LIST;
			init();
		}
	};
	
	private Button.OnClickListener enterAlbumListEvent = new Button.OnClickListener() {
		public void onClick(View v) {
			currentMode = PLAYLIST_SHOW_MODE.ALBUM_LIST;
			init();
		}
	};
	
	private Button.OnClickListener enterArtistListEvent = new Button.OnClickListener() {
		public void onClick(View v) {
			currentMode = PLAYLIST_SHOW_MODE.ARTIST_LIST;
			init();
		}
	};
	
	private Button.OnClickListener enterSongListEvent = new Button.OnClickListener() {
		public void onClick(View v) {
			currentMode = PLAYLIST_SHOW_MODE.SONG_LIST;
			init();
		}
	};
	
	private Button.OnClickListener enterRecentlyPlayListEvent = new Button.OnClickListener() {
		public void onClick(View v) {
			currentMode = PLAYLIST_SHOW_MODE.SHOW_RECENTLY_PLAY_LIST;
			init();
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is read once here and passed to every PlaylistController call.
		user = CommonResource.getUser(JukeboxPlaylists.this);
        setContentView(R.layout.jukebox_list);
        
        playListsLayout = (LinearLayout) this.findViewById(R.id.PlayListsLayout);
		
		noticeTextViewLayout = (LinearLayout) this.findViewById(R.id.NoSuchTypeFileNoticeLayout);
        
        /*Initial the list view element*/
		listView = (ListView) this.findViewById(R.id.PlayListsListView);
		
		// Count footer built in code and added once. Only its text changes on each show. Because
		// it sits after the data rows, click positions can reach past the data, which both click
		// handlers check for.
		numberofFilesTextView = new TextView(this);
		numberofFilesTextView.setWidth(SystemConfig.WINDOW_WIDTH);
		numberofFilesTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		numberofFilesTextView.setTextColor(Color.WHITE);
		numberofFilesTextView.setHeight(80);
		numberofFilesTextView.setTextSize(16);
		numberofFilesTextView.setTypeface(null, Typeface.BOLD);
		numberofFilesTextView.setPadding(0, 5, 0, 0);
		numberofFilesTextView.setOnClickListener(null);
		listView.addFooterView(numberofFilesTextView, null, true);
	}
	
	@Override
    protected void onResume() {  
        super.onResume();
        // Reloads whatever currentMode holds, so coming back from AudioPlayer shows the same list
        // again.
        init();
	}
	
	private void init(){
		// A new task is made on every call because an AsyncTask instance can be executed only
		// once.
		new LoadFileListTask().execute();
	}
	
	
	/* Initial all of view components */
	private void initViewComponents(){
		/* Initial and set the function button's features */
		enterPlaylistModeButton = (ImageButton) this.findViewById(R.id.JukeboxPlaylists);
		// First resets all five buttons to white with their listeners, then the switch below
		// highlights and disables the one for currentMode. It runs again on every load and cancel,
		// so the highlight follows mode changes.
		enterAlbumModeButton = (ImageButton) this.findViewById(R.id.JukeboxAlbums);
		enterArtistModeButton = (ImageButton) this.findViewById(R.id.JukeboxArtists);
		enterSongModeButton = (ImageButton) this.findViewById(R.id.JukeboxSongs);
		enterJukeboxRecnetlyPlayListButton = (ImageButton) this.findViewById(R.id.JukeboxRecnetlyPlayList);
		
		enterPlaylistModeButton.setBackgroundResource(R.drawable.background_white);
		enterAlbumModeButton.setBackgroundResource(R.drawable.background_white);
		enterArtistModeButton.setBackgroundResource(R.drawable.background_white);
		enterSongModeButton.setBackgroundResource(R.drawable.background_white);
		enterJukeboxRecnetlyPlayListButton.setBackgroundResource(R.drawable.background_white);
		
		enterPlaylistModeButton.setOnClickListener(enterPlayListEvent);
		enterAlbumModeButton.setOnClickListener(enterAlbumListEvent);
		enterArtistModeButton.setOnClickListener(enterArtistListEvent);
		enterSongModeButton.setOnClickListener(enterSongListEvent);
		enterJukeboxRecnetlyPlayListButton.setOnClickListener(enterRecentlyPlayListEvent);
		
		/* Set current mode's play list text view */
		headerTextView = (TextView) this.findViewById(R.id.Header);
		
		// Each SHOW_* mode shares its header and highlighted button with its parent list mode.
		// SONG_LIST and recently played have no drill-down.
		switch(currentMode){
			case ALL_LIST:
			case SHOW_ALL_AUDIOS:
				headerTextView.setText(getString(R.string.playlists));
				enterPlaylistModeButton.setOnClickListener(null);
				enterPlaylistModeButton.setBackgroundResource(R.drawable.background_green);
			break;
			
			case ALBUM_LIST:
			case SHOW_ALBUM_AUDIOS:
				headerTextView.setText(R.string.albums);
				enterAlbumModeButton.setOnClickListener(null);
				enterAlbumModeButton.setBackgroundResource(R.drawable.background_green);
			break;
			
			case ARTIST_LIST:
			case SHOW_ARTIST_AUDIOS:
				headerTextView.setText(R.string.artists);
				enterArtistModeButton.setOnClickListener(null);
				enterArtistModeButton.setBackgroundResource(R.drawable.background_green);
			break;
			
			case SONG_LIST:
				headerTextView.setText(R.string.songs);
				enterSongModeButton.setOnClickListener(null);
				enterSongModeButton.setBackgroundResource(R.drawable.background_green);
			break;
			
			case SHOW_RECENTLY_PLAY_LIST:
				headerTextView.setText(R.string.recentlyPlayList);
				enterJukeboxRecnetlyPlayListButton.setOnClickListener(null);
				enterJukeboxRecnetlyPlayListButton.setBackgroundResource(R.drawable.background_green);
			break;
		}
	}
	
	private void showPlayListView(){
		// doInBackground only posts this runnable for a non-empty list, so the else branch is a
		// second guard.
		if(playLists.size() > 0){
			folderTitleList = new ArrayList<HashMap<String, Object>>();
			int fileNumber = 0;
			
			for(PlayListItem playList : playLists){
				folderMap = new HashMap<String, Object>();
				folderMap.put("ItemImage", R.drawable.narrow_android);
				folderMap.put("ItemText", "");
				folderMap.put("ItemTitle", playList.getPlaylistName());
				folderTitleList.add(folderMap);
				fileNumber++;
			}
			
			String unitString;
			// Picks singular or plural by fileNumber > 1: one item gives the aPlaylist string and
			// three give nPlaylists. Zero falls back to the empty notice instead.
			if(fileNumber > 1){
				unitString = this.getResources().getString(R.string.nPlaylists);
			}
			else{
				unitString = this.getResources().getString(R.string.aPlaylist);
			}
			
			// Album and artist modes replace the playlist unit with their own. ALL_LIST repeats
			// the default, and any other mode keeps the playlist unit.
			switch(currentMode){
				case ALL_LIST:
					if(fileNumber > 1){
						unitString = this.getResources().getString(R.string.nPlaylists);
					}
					else{
						unitString = this.getResources().getString(R.string.aPlaylist);
					}
				break;
				
				case ALBUM_LIST:
					if(fileNumber > 1){
						unitString = this.getResources().getString(R.string.nAlbums);
					}
					else{
						unitString = this.getResources().getString(R.string.aAlbum);
					}
				break;
				
				case ARTIST_LIST:
					if(fileNumber > 1){
						unitString = this.getResources().getString(R.string.nArtists);
					}
					else{
						unitString = this.getResources().getString(R.string.aArtist);
					}
				break;
			}
			
			// For example, three albums in ALBUM_LIST give "3 " followed by the nAlbums string.
			String resutofFiles = fileNumber + " " + unitString;
			Log.i("resutofFiles", resutofFiles);
			numberofFilesTextView.setText(resutofFiles);
			numberofFilesTextView.setPadding(0, 10, 0, 0);
					
			SimpleAdapter simpleAdapter = new SimpleAdapter (
				this,
				folderTitleList,
				R.layout.listview_item,
				new String[] {"ItemImage","ItemTitle","ItemText"} ,
				new int[] {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText}
			);
			listView.setAdapter(simpleAdapter);
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id){
					// The click index maps straight into playLists, because folderTitleList is
					// built in the same order. The count footer comes after them.
					if(index >= playLists.size()) return;
					// The row index is used as an index into playLists because rows were added in
					// list order.
					currentPlayListItem = playLists.get(index);
					// Only the three group modes show this list, so only they have a case. The
					// mode is changed before the task starts so doInBackground fetches that
					// group's songs.
					switch(currentMode){
						case ALL_LIST:
							currentMode = PLAYLIST_SHOW_MODE.SHOW_ALL_AUDIOS;
							new LoadFileListTask().execute();
							break;
							
						case ALBUM_LIST:
							currentMode = PLAYLIST_SHOW_MODE.SHOW_ALBUM_AUDIOS;
							new LoadFileListTask().execute();
							break;
							
						case ARTIST_LIST:
							currentMode = PLAYLIST_SHOW_MODE.SHOW_ARTIST_AUDIOS;
							new LoadFileListTask().execute();
							break;
					}
				}
			});
			// The list layout and the notice layout swap visibility, and the notice text view
			// below does the reverse.
			playListsLayout.setVisibility(View.VISIBLE);
			noticeTextViewLayout.setVisibility(View.INVISIBLE);
		}
		else{
			this.initNoFileNoticeView();
		}
	}
	
	/**
	 * Used for empty results in every mode. It shows one noItem message and hides the list layout.
	 */
	private void initNoFileNoticeView(){
		Log.e("status", "show notice");
		TextView noSuchTypeofFileTextView = (TextView) this.findViewById(R.id.NoSuchTypeofFileTextView);
		Log.e("status", ""+currentMode);
		
		noSuchTypeofFileTextView.setText(R.string.noItem);
		
		/* Make the loading layout become invisible */
		playListsLayout.setVisibility(View.INVISIBLE);
		
		/* Make the notice textview containing layout become visible */
		noticeTextViewLayout.setVisibility(View.VISIBLE);
	}
	
	private void showAuioList(){
		Log.i("audioList", audioList.size()+"");
		// A null or empty list shows the notice instead of an empty list.
		if(audioList == null || audioList.size() <= 0){
			initNoFileNoticeView();
		}
		else{
			int fileNumber = 0;
			
			folderTitleList = new ArrayList<HashMap<String, Object>>();
			for(FileItem fileItem : audioList){
				folderMap = new HashMap<String, Object>();
				folderMap.put("ItemImage", R.drawable.narrow_empty_android);
				folderMap.put("ItemText", fileItem.getArtist()+ " - "+fileItem.getAlbum()+"\n");
				// Shows the file name when the title is an empty string. getTitle must not return
				// null here.
				folderMap.put("ItemTitle", fileItem.getTitle().equals("") ? fileItem.getName() : fileItem.getTitle());
				folderTitleList.add(folderMap);
				fileNumber++;
			}
			
			/* Set the unit of number of file string */
			String unitString = (fileNumber > 1) ? this.getResources().getString(R.string.nSongs) : this.getResources().getString(R.string.aSong);
			numberofFilesTextView.setText(fileNumber + " " + unitString);
					
			SimpleAdapter simpleAdapter = new SimpleAdapter (
				this,
				folderTitleList,
				R.layout.listview_item,
				new String[] {"ItemImage","ItemTitle","ItemText"} ,
				new int[] {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText}
			);
			listView.setAdapter(simpleAdapter);
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id){
					// The count footer after the songs plays nothing.
					if(index >= audioList.size()) return;
					// Stops any running audio player service and clears the stored intent before
					// opening the player for the new selection.
					if(CommonResource.getCurrentAudioPlayerServiceIntent() != null){
						JukeboxPlaylists.this.stopService(CommonResource.getCurrentAudioPlayerServiceIntent());
						CommonResource.setCurrentAudioPlayerServiceIntent(null);
					}
					
					// The player gets the full list plus the tapped song through a static setter
					// before its activity is started.
					AudioPlayer.setAudioList(audioList, audioList.get(index));
					
					Intent intent = new Intent();
					intent.setClass(JukeboxPlaylists.this, AudioPlayer.class);
					startActivity(intent);
				}
			});
			
			/* Make the loading layout become visible */
			playListsLayout.setVisibility(View.VISIBLE);
			
			/* Make the notice textview containing layout become invisible */
			noticeTextViewLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The result type is unused, because doInBackground returns null. Lists reach the UI through
	 * the shared fields and handler posts, and onPostExecute only closes the dialog.
	 */
	private class LoadFileListTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
		private Timer timer;
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            initViewComponents();
            // The dialog is indeterminate and starts non-cancelable.
            loadingProgressDialog = ProgressDialog.show(JukeboxPlaylists.this ,null ,getResources().getString(R.string.loading), true, false);
		    loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					// Cancelling from the dialog interrupts the fetch and leads to onCancelled
					// instead of onPostExecute.
					LoadFileListTask.this.cancel(true);
				}
		    });
		    
		    // A daemon timer makes the dialog cancelable after 1000 ms, so Back can abort a load
		    // only once it has run for a second.
		    timer = new Timer(true);
			timer.schedule(new setProgressDialogCancelable(), 1000);
		}
		
		@Override
		protected ArrayList<FileItem> doInBackground(String... loadinfo) {
			// Group modes fill playLists and song modes fill audioList. The other field keeps its
			// older value.
			switch(currentMode){
				case ALL_LIST:
					playLists = PlaylistController.getAllPlaylist(user);
					break;
					
				case SHOW_ALL_AUDIOS:
					audioList = PlaylistController.getAllPlaylistItems(user, currentPlayListItem.getPlaylistID());
					break;
					
				case ALBUM_LIST:
					playLists = PlaylistController.getAlbumPlaylist(user);
					break;
					
				case SHOW_ALBUM_AUDIOS:
					audioList = PlaylistController.getAlbumPlaylistItems(user, currentPlayListItem.getPlaylistName());
					break;
					
				case ARTIST_LIST:
					playLists = PlaylistController.getArtistPlaylist(user);
					break;
				
				case SHOW_ARTIST_AUDIOS:
					audioList = PlaylistController.getArtistPlaylistItems(user, currentPlayListItem.getPlaylistName());
					break;
				
				case SONG_LIST:
					audioList = PlaylistController.getSongPlaylist(user);
					break;
				
				case SHOW_RECENTLY_PLAY_LIST:
					// Recently played reuses the playlist item fetch, with the list ID looked up
					// for the same user.
					audioList = PlaylistController.getAllPlaylistItems(user, PlaylistController.getCurrentlyPlayedListID(user));
					break;
			}
			
			// Once the fetch returns, the pending timer is dropped and the dialog is made
			// non-cancelable again, so a finished load can no longer be cancelled.
			timer.cancel();
			loadingProgressDialog.setCancelable(false);
			
			// Chooses which runnable to post from the same mode that chose the fetch. Empty and
			// null results both go to the notice.
			switch(currentMode){
				case ALL_LIST:
				case ALBUM_LIST:
				case ARTIST_LIST:
					if(playLists != null && playLists.size() > 0){
						handler.post(showPlayListViewRunnable);
					}
					else{
						handler.post(showNoFileNoticeViewViewRunnable);
					}
					break;
				case SHOW_ALL_AUDIOS:
				case SHOW_ALBUM_AUDIOS:
				case SHOW_ARTIST_AUDIOS:	
				case SONG_LIST:
				case SHOW_RECENTLY_PLAY_LIST:
					if(audioList != null && audioList.size() > 0){
						handler.post(showAuioListViewRunnable);
					}
					else{
						handler.post(showNoFileNoticeViewViewRunnable);
					}
					break;
			}
			
			return null;
		}
		
		/**
		 * Runs on the timer's own thread, 1000 ms after onPreExecute, unless doInBackground
		 * cancels the timer first.
		 */
		public class setProgressDialogCancelable extends TimerTask{
			@Override
			public void run() {
				Log.d("LoadFileListTask", "Set Progress Dialog Cancelable");
				loadingProgressDialog.setCancelable(true);
			}
			
		}
		
		@Override
		protected void onCancelled(){
	    	super.onCancelled();
	    	
	    	// A cancelled drill-down steps back to its parent list mode. Cancelling any other mode
	    	// finishes the activity.
	    	switch(currentMode){
				case SHOW_ALL_AUDIOS:
					currentMode = PLAYLIST_SHOW_MODE.ALL_LIST;
					break;
					
				case SHOW_ALBUM_AUDIOS:
					currentMode = PLAYLIST_SHOW_MODE.ALBUM_LIST;
					break;
					
				case SHOW_ARTIST_AUDIOS:
					currentMode = PLAYLIST_SHOW_MODE.ARTIST_LIST;
					break;
					
				default:
					JukeboxPlaylists.this.finish();
					break;	
			}    
	    	// Redraws the buttons for the restored mode and then the group list still held in
	    	// playLists.
	    	initViewComponents();
	    	if(playLists != null && playLists.size() > 0){
				handler.post(showPlayListViewRunnable);
			}
			else{
				handler.post(showNoFileNoticeViewViewRunnable);
		   }
	    }
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.e("status", "loading list");
		}
	
        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns. By then the list runnable has
            // already been posted.
            loadingProgressDialog.dismiss();
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back inside a group's songs returns to that group list and consumes the key. In any
	    // other mode it closes the screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	Log.i("currentMode:", ""+currentMode);
	    	switch(currentMode){
	    		case SHOW_ALL_AUDIOS: 
	    			/* Clear the data */
					currentPlayListItem = null;
					
					// The parent mode is set before init so the task refetches the group list.
					currentMode = PLAYLIST_SHOW_MODE.ALL_LIST;
					init();
	    		break;
	    		
	    		case SHOW_ALBUM_AUDIOS: 
	    			/* Clear the data */
					currentPlayListItem = null;
					
					currentMode = PLAYLIST_SHOW_MODE.ALBUM_LIST;
					init();
	    		break;
	    		
	    		case SHOW_ARTIST_AUDIOS: 
	    			/* Clear the data */
					currentPlayListItem = null;
					
					currentMode = PLAYLIST_SHOW_MODE.ARTIST_LIST;
					init();
	    		break;
				
				default:
					finish();
					return super.onKeyDown(keyCode, event);
			}
	    	return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}

}
