/*
 * Runs an Android Service that drives a remote music player's screen. It binds to the widgets of
 * the activity handed in through initService, forwards user actions to a MusicRemotePlayer and
 * mirrors that player's asynchronous callbacks back onto the widgets. The actions are play, pause,
 * stop, seek, repeat, volume, previous/next, list selection and delete. Each request that starts
 * sets a busy flag and disables the controls; onRequestFinished clears the flag and re-enables
 * them. A start command resets the player and calls prepare; a successful prepare leads to open,
 * and a successful open plays the intent's Source path. A Handler ticks the progress display once
 * a second and re-checks a missing sound device; album art loads in a cancellable AsyncTask.
 */
package com.zendavel.qmobile.musicremote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.mediacenter.common.CommonResource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Widgets, drawables, the playlist and the current track are static, so other classes in the
 * package can reach them without a bound instance. Per-session request flags are instance fields
 * that the player listener reads and clears.
 */
public class MusicRemotePlayerService extends Service
{
	/**
	 * Activity that owns every widget, dialog and login task used here; onCreate does nothing when
	 * it is still null, so initService has to run before the service is created.
	 */
	private static MusicRemoteControlCenter audioPlayer = null;
	/**
	 * Playlist shown in the list view; replaced on every setFileList call and read by index from
	 * the list and context-menu click handlers.
	 */
	public static ArrayList<MusicRemoteFileItem> audioList = null;
	/**
	 * Track the UI treats as selected; located in audioList with indexOf, which uses equals, and
	 * returns -1 when the item is not in the list.
	 */
	public static MusicRemoteFileItem currentAudioFile = null;
	/**
	 * Extras key whose string value is played once REQUEST_CODE_OPEN succeeds.
	 */
	public static final String SOURCE = "Source";
	private static ImageButton audioLoopStatusButton, playButton, stopButton, audioPlayPreviousButton, audioPlayNextButton;
	private static TextView titleTextView, artistTextView, albumTextView;
	private static TextView currentPositionTextView, audioDurationTextView;

	private static ListView albumAudioListView = null;
	private static SeekBar audioVolumeBar = null;
	private static SeekBar progressBar = null;
	private static ImageView albumImageView = null;
	private static MusicRemotePlayer musicRemotePlayer = null;
	private static Drawable noLoopBackground = null;
	private static Drawable loopAllBackground = null;	
	/**
	 * Loop states come from the remote repeat mode minus one, so repeat mode 1 maps to
	 * AUDIO_NO_LOOP_STATUS and 2 to AUDIO_LOOP_ALL.
	 */
	public static final int AUDIO_NO_LOOP_STATUS = 0;	
	public static final int AUDIO_LOOP_ALL = 1;
	/**
	 * Only AUDIO_NO_LOOP_STATUS restricts previous/next: it disables previous at the first item
	 * and next at the last.
	 */
	public static int currentAudioLoopStatus = AUDIO_NO_LOOP_STATUS;
	private static Drawable stopBackground = null;
	private static Drawable playBackground = null;
	private static Drawable	pauseBackground = null;
	private static Drawable stopBackgroundInvalid = null;
	private static Drawable playBackgroundInvalid = null;
	private static Drawable	pauseBackgroundInvalid = null;
	private static Drawable previousButtonImage = null;
	private static Drawable previousButtonInvalidImage = null;
	private static Drawable nextButtonImage = null;
	private static Drawable nextButtonInvalidImage = null;
	private static Drawable albumImage = null;
	private static LinearLayout playerHeaderLayout = null;
	private static MusicRemotePlayerSimpleAdapter musicRemotePlayerSimpleAdapter = null;
	
	private static final String DEBUG_TAG = "SERVICE_DEBUG";
	
	/**
	 * Last path the remote player reported as its source; setFileList matches it against each
	 * item's original path to choose the current track.
	 */
	private volatile String sourcePath;
	/**
	 * False while the remote side reports no sound device; the buttons stay disabled and
	 * startSoundEnabledChecker keeps polling until it turns true.
	 */
	private volatile boolean soundEnabled;
	private volatile boolean connected;
	/**
	 * Busy flags: each is set from the boolean a MusicRemotePlayer request returns, and cleared in
	 * the matching case of onRequestFinished.
	 */
	private volatile boolean preparing;
	private volatile boolean opening;
	/**
	 * While playingMusic, pausing, stopping or seeking is set, status and time callbacks are
	 * ignored so the UI is not changed in the middle of a request.
	 */
	private volatile boolean playingMusic;
	private volatile boolean pausing;
	private volatile boolean stopping;
	/**
	 * When true, the next progress tick jumps to currentPlaybackTime instead of adding one second,
	 * then clears the flag.
	 */
	private boolean syncPlaybackTime;
	/**
	 * Remote playback position in seconds, applied by the progress ticker when syncPlaybackTime is
	 * set.
	 */
	private int currentPlaybackTime;
	/**
	 * True when the default image is shown and the real cover still has to be fetched once
	 * playback is confirmed.
	 */
	private volatile boolean updateAudioCover;
	private volatile boolean seeking;
	private volatile boolean settingRepeat;
	private volatile boolean settingVolume;
	/**
	 * Set when an item is chosen here, so the next setFileList keeps the list's scroll position
	 * instead of jumping to the current track; setFileList resets it.
	 */
	private volatile boolean itemSelected;
	/**
	 * Path taken from the start intent; it waits until open succeeds, is played once, and is then
	 * cleared.
	 */
	private String dataSource;
	/**
	 * At most one cover load is tracked; it is cancelled before a new one starts and cleared when
	 * it finishes.
	 */
	private volatile SetRemoteAudioCoverAsync setRemoteAudioCoverTask;
	
	/**
	 * The Handler is created while the service is constructed, so the runnables it posts run on
	 * that thread's looper and may update views.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Must be called with the activity before the service starts, because onCreate and every view
	 * lookup read this static field.
	 */
	public static void initService(MusicRemoteControlCenter audioPlayer)
	{
		MusicRemotePlayerService.audioPlayer = audioPlayer;
	}
	
	/**
	 * Without an activity the service stays inert: no views are bound and musicRemotePlayer stays
	 * null, so handleCommand skips all its work.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		if(null != audioPlayer)
		{
			init();
			
			// The player is created for the user CommonResource currently holds, and every outcome
			// reaches this class through onStatusChangeListener.
			musicRemotePlayer = new MusicRemotePlayer(CommonResource.getMusicRemoteUser());

			if(null != musicRemotePlayer)
			{
				musicRemotePlayer.setOnStatusChangeListener(onStatusChangeListener);
			}
		}
	}
	
	/**
	 * Cancels the cover load and resets the player before removing both repeating runnables, so no
	 * tick or sound check fires after the service is gone.
	 */
	@Override
	public void onDestroy()
	{
		if(setRemoteAudioCoverTask != null)
		{
			setRemoteAudioCoverTask.cancel(true);
			setRemoteAudioCoverTask = null;
		}
		
		if(null != musicRemotePlayer)
		{
			musicRemotePlayer.reset();
			musicRemotePlayer = null;
		}
		
		handler.removeCallbacks(checkSoundEnabledRunnable);
		
		handler.removeCallbacks(updateProgressRunnable);
		
		super.onDestroy();
	}
	
	/**
	 * The older start entry point; both start callbacks run the same handleCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		handleCommand(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleCommand(intent);
		
		// START_STICKY lets the system recreate the service with a null intent; handleCommand then
		// leaves dataSource null and only reconnects.
		return START_STICKY;
	}
	
	/**
	 * Restarts the whole session: it cancels the cover load, resets the player, clears every busy
	 * flag, disables all controls, keeps the new Source extra and calls prepare.
	 */
	private void handleCommand(Intent intent)
	{
		if(setRemoteAudioCoverTask != null)
		{
			setRemoteAudioCoverTask.cancel(true);
			setRemoteAudioCoverTask = null;
		}
		
		if(null != musicRemotePlayer)
		{
			musicRemotePlayer.reset();
			connected = false;
			soundEnabled = false;
			preparing = false;
			opening = false;
			playingMusic = false;
			pausing = false;
			stopping = false;
			seeking = false;
			settingRepeat = false;
			settingVolume = false;
			// Controls stay disabled until a later callback (onConnected, a request completion or
			// the sound-device callback) re-enables them.
			progressBar.setEnabled(false);
			audioLoopStatusButton.setEnabled(false);
			albumAudioListView.setEnabled(false);
			audioPlayPreviousButton.setEnabled(false);
			audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
			stopButton.setEnabled(false);
			stopButton.setBackgroundDrawable(stopBackgroundInvalid);
			playButton.setEnabled(false);
			playButton.setBackgroundDrawable(playBackgroundInvalid);
			audioPlayNextButton.setEnabled(false);
			audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
			audioVolumeBar.setEnabled(false);
			
			// Cleared first so a start intent without a Source extra does not replay the path from
			// an earlier start.
			dataSource = null;

			if(null != intent)
			{
				Bundle bundle = intent.getExtras();
				
				if(null != bundle)
				{
					dataSource = bundle.getString(SOURCE);
				}
			}
			
			// prepare only reports whether the request was sent; the outcome arrives later as
			// REQUEST_CODE_PREPARE in onRequestFinished.
			preparing = musicRemotePlayer.prepare();
			
			if(preparing)
			{
				// Reuses a dialog that is already showing instead of stacking a second loading
				// dialog.
				if(null == audioPlayer.currentAlertDialog)
				{
					audioPlayer.currentAlertDialog = ProgressDialog.show(audioPlayer, 
				            null, 
				            this.getResources().getString(R.string.loading), 
				            true, 
				            true);
				}
				
				if(null != audioPlayer.currentAlertDialog)
				{		
					// The cancel listener goes on whatever dialog is current, so cancelling it
					// resets the player and closes the activity.
					audioPlayer.currentAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							dialog.dismiss();
							audioPlayer.currentAlertDialog = null;
							MusicRemotePlayerService.musicRemotePlayer.reset();
							MusicRemotePlayerService.audioPlayer.finish();
						}
						
					});
				}
			}
			else
			{
				// If prepare could not even be sent, the activity is closed at once.
				audioPlayer.finish();
			}	
		}
	}

	/**
	 * Applies the navigation rule used throughout: with no loop, previous is disabled at index 0
	 * or below and next at the last index. With 3 items and index 2, next is disabled; with
	 * AUDIO_LOOP_ALL both stay enabled. Index -1 (current file not in the list) disables previous
	 * but enables next. A null list or current file disables both.
	 */
	public static void setPreviousNextButton()
	{
		if(audioList != null && currentAudioFile != null)
		{
			int currentAudioIndex = audioList.indexOf(currentAudioFile);
			if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
			{
				audioPlayPreviousButton.setEnabled(false);
				audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
			}
			else
			{
				audioPlayPreviousButton.setEnabled(true);
				audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
			}
			
			if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
			{
				audioPlayNextButton.setEnabled(false);
				audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
			}
			else
			{
				audioPlayNextButton.setEnabled(true);
				audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
			}
		}
		else
		{
			audioPlayPreviousButton.setEnabled(false);
			audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
			audioPlayNextButton.setEnabled(false);
			audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
		}
	}
	
	/**
	 * Null checks allow this to run before init has bound the button and drawables; a status other
	 * than the two constants leaves the button unchanged.
	 */
	public static void setLoopStatusButton()
	{
		switch(currentAudioLoopStatus)
		{
			case AUDIO_NO_LOOP_STATUS:
				if(null != audioLoopStatusButton && null != noLoopBackground)
				{
					audioLoopStatusButton.setBackgroundDrawable(noLoopBackground);
				}
				break;
			case AUDIO_LOOP_ALL:
				if(null != audioLoopStatusButton && null != loopAllBackground)
				{
					audioLoopStatusButton.setBackgroundDrawable(loopAllBackground);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returning null makes the service start-only; clients control it through startService intents
	 * and the static members.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	
	/**
	 * Shows the bundled music image, used whenever the remote cover is unknown or pending.
	 */
	private static void setLocalAudioCover()
	{
	    albumImageView.setImageDrawable(albumImage);
	    albumImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	
	/**
	 * Resets both labels to 00:00 and disables seeking until a duration is set and a request
	 * completion re-enables the bar.
	 */
	public static void initAudioProgress()
	{
		progressBar.setMax(0);
		progressBar.setEnabled(false);
		audioDurationTextView.setText("00:00");
		progressBar.setProgress(0);
		currentPositionTextView.setText("00:00");
	}
	
	
	/**
	 * Treats the value as seconds. For 125 the label reads 2 minutes and 5 seconds, both padded,
	 * giving 02:05; 3725 gives 62:05 because minutes are not folded into hours. A negative value
	 * becomes 0, which also disables the bar; this method never enables it.
	 */
	public void setAudioDuration(int audioDuration)
	{
		if(audioDuration < 0) 
		{
			audioDuration = 0;
		}
		
		int audioDurationMinutes = audioDuration / 60;
		int audioDurationSeconds = audioDuration % 60;
		progressBar.setMax(audioDuration);
		if(audioDuration <= 0)
		{
			progressBar.setEnabled(false);			
		}
		audioDurationTextView.setText(
				(new StringBuilder())
					.append(audioDurationMinutes > 9 ? audioDurationMinutes : "0" + audioDurationMinutes)
					.append(":")
					.append(audioDurationSeconds > 9 ? audioDurationSeconds : "0" + audioDurationSeconds)
					.toString());
	}
	
	
	/**
	 * Clamps only the upper end: with max 200, a position of 250 becomes 200 and shows 03:20.
	 * Negative values are passed through unchanged.
	 */
	public void setAudioPosition(int audioPosition)
	{
		int max = progressBar.getMax();
		if(audioPosition > max)
		{
			audioPosition = max;
		}
		
		int currentMinutes = audioPosition / 60;
		int currentSeconds = audioPosition % 60;
		progressBar.setProgress(audioPosition);
		currentPositionTextView.setText(
				(new StringBuilder())
					.append(currentMinutes > 9 ? currentMinutes : "0" + currentMinutes)
					.append(":")
					.append(currentSeconds > 9 ? currentSeconds : "0" + currentSeconds)
					.toString());
	}
	
	
	/**
	 * Volume is a 0-100 scale and starts at 0 until the remote volume arrives.
	 */
	public static void initAudioVolume()
	{
		if(null != audioVolumeBar)
		{
			audioVolumeBar.setMax(100);
			audioVolumeBar.setProgress(0);
		}
	}
	
	private static void initHeader()
	{
		titleTextView.setText(("")); 
		artistTextView.setText(("")); 
		albumTextView.setText(("")); 
	}
	
	
	/**
	 * Needs a non-null currentAudioFile; an empty title falls back to the file name, the same rule
	 * setFileList uses for list rows.
	 */
	private void setHeader()
	{
		titleTextView.setText(currentAudioFile.getTitle().equals("") ? currentAudioFile.getName() : currentAudioFile.getTitle()); 
		artistTextView.setText(currentAudioFile.getArtist()); 
		albumTextView.setText(currentAudioFile.getAlbum()); 
	}	

	
	/**
	 * Stores the new playlist, builds one ItemTitle row per item and makes the first item whose
	 * original path equals currentFilePath current. When no path matches, currentAudioFile keeps
	 * its old value even if that item is not in the new list. It also replaces the adapter and
	 * re-registers the click and context-menu handlers.
	 */
	private void setFileList(ArrayList<MusicRemoteFileItem> fileList, String currentFilePath)
	{
		audioList = fileList;
		
		if(null != audioList)
		{
			ArrayList<HashMap<String, Object>> audioTitleList = new ArrayList<HashMap<String, Object>>();
			boolean identicalFileFound = false;
			
			for(MusicRemoteFileItem fileItem : audioList)
			{
				HashMap<String, Object> audioFileMap = new HashMap<String, Object>();
				audioFileMap.put("ItemTitle", fileItem.getTitle().equals("") ? fileItem.getName() : fileItem.getTitle());
				audioTitleList.add(audioFileMap);
				
				if(!identicalFileFound)
				{
					// Exact, case-sensitive comparison; after the first match the remaining items
					// are only added as rows.
					if(null != currentFilePath && fileItem.getOriginalPath().compareTo(currentFilePath) == 0)
					{
						currentAudioFile = fileItem;
						identicalFileFound = true;
					}
				}
			}
			
			// The adapter receives the playlist and the current file along with the row maps.
			musicRemotePlayerSimpleAdapter = new MusicRemotePlayerSimpleAdapter(
											 this, 
											 audioTitleList, 
											 R.layout.audio_list_items, 
											 new String[] {"ItemTitle"}, 
											 new int[] {R.id.ItemTitle}, 
											 audioList, 
											 currentAudioFile);
			
			albumAudioListView.setAdapter(musicRemotePlayerSimpleAdapter);

			// Long-pressing a row offers Play now and Delete, with the item's name as the menu
			// header.
			albumAudioListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
			{
	            @Override
	            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	            {     
	            	// menuInfo is cast to the adapter form; if the cast fails, the exception is
	            	// swallowed and the menu is left without these items.
	            	try
	            	{
		            	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		            	MusicRemoteFileItem currentFile = audioList.get(info.position);
		            	menu.setHeaderTitle(currentFile.getName());
		            	MenuItem menuItem = menu.add(MusicRemoteControlCenter.MENU_GROUP_PLAYER, MusicRemoteControlCenter.MENU_PLAY_NOW, 0, audioPlayer.getResources().getString(R.string.playNow));

		            	if(null != menuItem)
		            	{
			                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			                {
			                    public boolean onMenuItemClick(MenuItem item)
			                    {
			                    	// The static list is read again when the item is clicked,
			                    	// because setFileList may have replaced it after the menu was
			                    	// built.
			                    	ArrayList<MusicRemoteFileItem> fileList = MusicRemotePlayerService.audioList;
			                    	if(null != fileList)
			                    	{
				                    	ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
				                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;		                        
				                        playAudioItem(fileList.get(info.position));
			                    	}
			                    	
			                        return true;
			                    }
			                });								                
		            	}

		            	menuItem = menu.add(MusicRemoteControlCenter.MENU_GROUP_PLAYER, MusicRemoteControlCenter.MENU_DELETE, 0, audioPlayer.getResources().getString(R.string.delete));
		            	
		            	if(null != menuItem)
		            	{
			                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			                {
			                    public boolean onMenuItemClick(MenuItem item)
			                    {
			                    	ArrayList<MusicRemoteFileItem> fileList = MusicRemotePlayerService.audioList;
			                    	if(null != fileList)
			                    	{
				                    	ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
				                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;			                    
				                        deleteAudioItem(fileList.get(info.position));
			                    	}
			                    	
			                        return true;
			                    }
			                });			            		
		            	}
	            	}
	            	catch(ClassCastException exception)
	            	{
	            		
	            	}
	            }
			});			

			// A tap plays the tapped item at once, even if playback was stopped.
			albumAudioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3)
				{
					playAudioItem(audioList.get(index));
				}
			});
			
			// Unless an item was just chosen here, the list scrolls to the current track; indexOf
			// gives -1 when the current track is absent from the list.
			if(!itemSelected)
			{
				int i = 0;
				
				if(null != audioList)
				{
					i = audioList.indexOf(currentAudioFile);
				}
				
				albumAudioListView.setSelection(i);	
			}
			
			// Cleared so that only one refresh after a selection keeps the scroll position.
			itemSelected = false;
		}	
	}
	
	/**
	 * Selects the item and starts it from the beginning. The duration string is parsed as seconds,
	 * and a non-numeric value gives 0, which disables seeking. The cover is reset to the default
	 * image and marked for a later fetch. The ticker is stopped before the position is reset so a
	 * pending tick cannot advance it, then a non-resuming play request is sent.
	 */
	public void playAudioItem(MusicRemoteFileItem fileItem)
	{
		if(null != fileItem)
		{
			int currentAudioIndex = 0;
			
			if(null != audioList)
			{
				currentAudioIndex = audioList.indexOf(fileItem);
			}
			
			int duration = 0;
			
			try
			{
				duration = Integer.parseInt(fileItem.getAudioPlaytime());
			}
			catch(Exception e)
			{
				duration = 0;
			}
			
			currentAudioFile = fileItem;
			// Highlighting and scrolling happen before the request, so the list reflects the
			// choice even if the play request fails to start.
			musicRemotePlayerSimpleAdapter.setSelectedPosition(currentAudioFile);
			albumAudioListView.setSelection(currentAudioIndex);
			itemSelected = true;
			
			if(setRemoteAudioCoverTask != null)
			{
				setRemoteAudioCoverTask.cancel(true);
				setRemoteAudioCoverTask = null;
			}
			
			setLocalAudioCover();
			updateAudioCover = true;
			
			setHeader();
			setAudioDuration(duration);
			
			currentPlaybackTime = 0;
			
			handler.removeCallbacks(updateProgressRunnable);
			
			setAudioPosition(0);
			playAudio(currentAudioFile.getOriginalPath(), false);
		}
	}
	
	/**
	 * Does the same bookkeeping as playAudioItem but ends in a stop request; used for
	 * previous/next while nothing is playing and after a delete moves the current track.
	 */
	public void stopAtAudioItem(MusicRemoteFileItem fileItem)
	{
		if(null != fileItem)
		{
			int currentAudioIndex = 0;
			
			if(null != audioList)
			{
				currentAudioIndex = audioList.indexOf(fileItem);
			}
			
			int duration = 0;
			
			try
			{
				duration = Integer.parseInt(fileItem.getAudioPlaytime());
			}
			catch(Exception e)
			{
				duration = 0;
			}
			
			currentAudioFile = fileItem;
			musicRemotePlayerSimpleAdapter.setSelectedPosition(currentAudioFile);
			albumAudioListView.setSelection(currentAudioIndex);
			itemSelected = true;
			
			if(setRemoteAudioCoverTask != null)
			{
				setRemoteAudioCoverTask.cancel(true);
				setRemoteAudioCoverTask = null;
			}
			
			setLocalAudioCover();
			updateAudioCover = true;
			
			setHeader();
			setAudioDuration(duration);
			
			currentPlaybackTime = 0;
			
			handler.removeCallbacks(updateProgressRunnable);
			
			setAudioPosition(0);
			stopAudio();
		}
	}
	
	/**
	 * Deletion talks to the remote collection, so it runs in an AsyncTask behind a processing
	 * dialog.
	 */
	public void deleteAudioItem(MusicRemoteFileItem fileItem)
	{
		if(null != fileItem)
		{
			new DeleteNowPlayingAsyncTask().execute(fileItem);
		}
	}	

	/**
	 * Binds every widget and drawable through the activity, so the activity's layout must already
	 * be set. The screen starts with the header hidden, empty labels, the default cover, position
	 * and duration 00:00, volume 0 and the transport buttons and both seek bars disabled. The loop
	 * button and the list start enabled.
	 */
	public void init()
	{	
		playerHeaderLayout = (LinearLayout) audioPlayer.findViewById(R.id.PlayerHeader);
		titleTextView = (TextView) audioPlayer.findViewById(R.id.AudioTitle);
		artistTextView = (TextView) audioPlayer.findViewById(R.id.AudioArtist);
		albumTextView = (TextView) audioPlayer.findViewById(R.id.AudioAlbum);	
		albumImageView = (ImageView) audioPlayer.findViewById(R.id.AlbumImage);
		currentPositionTextView = (TextView) audioPlayer.findViewById(R.id.CurrentPosition);
		progressBar = (SeekBar) audioPlayer.findViewById(R.id.AudioProgressBar);	
		audioDurationTextView = (TextView) audioPlayer.findViewById(R.id.AudioDuration);		
		audioLoopStatusButton = (ImageButton) audioPlayer.findViewById(R.id.AudioLoopStatus);
		albumAudioListView = (ListView) audioPlayer.findViewById(R.id.AlbumAudioList);
		audioPlayPreviousButton = (ImageButton) audioPlayer.findViewById(R.id.AudioPreviousButton);
		stopButton = (ImageButton) audioPlayer.findViewById(R.id.AudioStopButton);
		playButton = (ImageButton) audioPlayer.findViewById(R.id.AudioPlayButton);
		audioPlayNextButton = (ImageButton) audioPlayer.findViewById(R.id.AudioNextButton);
		audioVolumeBar = (SeekBar) audioPlayer.findViewById(R.id.AudioVolumeBar);		
		albumImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_music_100);
		noLoopBackground = audioPlayer.getResources().getDrawable(R.drawable.repeat_no);
		loopAllBackground = audioPlayer.getResources().getDrawable(R.drawable.repeat);
		previousButtonImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_previous);
		previousButtonInvalidImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_previous_invalid);
		stopBackground = audioPlayer.getResources().getDrawable(R.drawable.ic_menu_stop);
		stopBackgroundInvalid = audioPlayer.getResources().getDrawable(R.drawable.ic_menu_stop_invalid);
		playBackground = audioPlayer.getResources().getDrawable(R.drawable.ic_media_play);
		playBackgroundInvalid = audioPlayer.getResources().getDrawable(R.drawable.ic_media_play_invalid);
		pauseBackground = audioPlayer.getResources().getDrawable(R.drawable.ic_media_pause);
		pauseBackgroundInvalid = audioPlayer.getResources().getDrawable(R.drawable.ic_media_pause_invalid);	
		nextButtonImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_next);
		nextButtonInvalidImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_next_invalid);	
		// The header appears only once a callback delivers a non-empty playlist.
		playerHeaderLayout.setVisibility(View.GONE);
	    initHeader();
		albumImageView.setImageDrawable(albumImage);
		albumImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		initAudioProgress();
		progressBar.setOnSeekBarChangeListener(audioPositionChangedEvent);
		progressBar.setEnabled(false);
		setLoopStatusButton();		
		audioLoopStatusButton.setOnClickListener(audioLoopStatusChanged);
		audioLoopStatusButton.setEnabled(true);
		albumAudioListView.setEnabled(true);
		audioPlayPreviousButton.setOnClickListener(audioPlayPrevious);
		// Every transport button gets the same touch listener, which lights its parent layout
		// while pressed.
		audioPlayPreviousButton.setOnTouchListener(buttonOnTouch);
		audioPlayPreviousButton.setEnabled(false);
		stopButton.setOnClickListener(audioStopEvent);
		stopButton.setOnTouchListener(buttonOnTouch);
		stopButton.setEnabled(false);
		playButton.setOnClickListener(audioPlayEvent);
		playButton.setOnTouchListener(buttonOnTouch);
		playButton.setEnabled(false);
		audioPlayNextButton.setOnClickListener(audioPlayNext);
		audioPlayNextButton.setOnTouchListener(buttonOnTouch);
		audioPlayNextButton.setEnabled(false);
		initAudioVolume();
		audioVolumeBar.setOnSeekBarChangeListener(volumeChangedEvent);		
		audioVolumeBar.setEnabled(false);
	}
	
	
	/**
	 * Receives every event from the remote player; each callback updates widgets and flags
	 * directly.
	 */
	private MusicRemotePlayer.OnStatusChangeListener onStatusChangeListener = new MusicRemotePlayer.OnStatusChangeListener()
	{
		// Rebuilds the whole screen from a fresh connection: playlist and current track (from
		// sourcePath), shared player status, loop state, progress, header, cover and volume.
		// Buttons are re-enabled only when sound is available; otherwise they stay as
		// handleCommand left them.
		@Override
		public void onConnected(ArrayList<MusicRemoteFileItem> fileList, 
							 	String sourcePath, 
							 	boolean playing, 
							 	int lastPlayedTime,
							 	int repeatMode,
							 	boolean soundEnabled,
							 	int volume) 
		{
			connected = true;
			currentPlaybackTime = lastPlayedTime;
			MusicRemotePlayerService.this.soundEnabled = soundEnabled;
			MusicRemotePlayerService.this.sourcePath = sourcePath;
			setFileList(fileList, sourcePath);
			
			if(null != fileList && fileList.size() > 0)
			{
				playerHeaderLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				playerHeaderLayout.setVisibility(View.GONE);
			}
			
			// Reconciles the shared player status with the remote one: a PLAYING status becomes
			// STOP if nothing is current or the remote is idle, and any other status becomes
			// PLAYING when the remote plays a current track.
			if(MusicRemoteControlCenter.getCurrentPlayerStatus() == SystemConfig.PlayerStatus.PLAYING)
			{
				if(currentAudioFile == null || !playing)
				{
					MusicRemoteControlCenter.setCurrentPlayerStatus(SystemConfig.PlayerStatus.STOP);
				}
			}
			else if(currentAudioFile != null && playing)
			{
				MusicRemoteControlCenter.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
			}
			
			// For example, repeat mode 2 gives 1, AUDIO_LOOP_ALL.
			currentAudioLoopStatus = repeatMode - 1;
			setLoopStatusButton();


			setPreviousNextButton();
			
			// Removing first keeps a single tick chain; the ticker only restarts while the remote
			// is playing.
			handler.removeCallbacks(updateProgressRunnable);
			
			if(playing)
			{
				startPlayProgressUpdater();
			}
			
			if(null != currentAudioFile) 
			{
				int duration = 0;
				
				try
				{
					duration = Integer.parseInt(currentAudioFile.getAudioPlaytime());
				}
				catch(Exception e)
				{
					duration = 0;
				}
				
				MusicRemotePlayerService.this.setAudioDuration(duration);
				
				// While playing, lastPlayedTime (already stored in currentPlaybackTime) is applied
				// by the next tick; when idle it is shown at once.
				if(playing)
				{
					MusicRemotePlayerService.this.syncPlaybackTime = true;
				}
				else
				{
					MusicRemotePlayerService.this.setAudioPosition(lastPlayedTime);
				}
				
				MusicRemotePlayerService.this.setHeader();

				// The cover is fetched now only if the player itself reports playing; otherwise
				// the fetch waits for a status or play callback.
				if(musicRemotePlayer.isPlaying())
				{
					MusicRemotePlayerService.this.setAudioCover();
					MusicRemotePlayerService.this.updateAudioCover = false;
				}
				else
				{
					MusicRemotePlayerService.this.updateAudioCover = true;
				}
			}
			else
			{
				// With no current track the header and progress are cleared and any pending cover
				// load is dropped.
				initAudioProgress();
				initHeader();
				
				if(setRemoteAudioCoverTask != null)
				{
					setRemoteAudioCoverTask.cancel(true);
					setRemoteAudioCoverTask = null;
				}

				setLocalAudioCover();
				updateAudioCover = false;
			}
			
			audioVolumeBar.setProgress(volume);
			
			// Called directly rather than posted, so the buttons change before this callback
			// returns.
			if(soundEnabled)
			{
				activateButtonRunnable.run();
			}
		}

		// Only marks the session disconnected and greys every control; the player is not reset.
		@Override
		public void onDisconnected()
		{
			connected = false;
			deactivateButtonRunnable.run();
		}

		// Refreshes the list and header from the new playlist and keeps the current track via the
		// stored sourcePath. Loop state, ticker, volume and button enabling are left alone, unlike
		// onConnected.
		@Override
		public void onPlaybackListChanged(ArrayList<MusicRemoteFileItem> fileList) 
		{	
			setFileList(fileList, sourcePath);
			
			if(null != fileList && fileList.size() > 0)
			{
				playerHeaderLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				playerHeaderLayout.setVisibility(View.GONE);
			}
			
			// Same reconciliation as in onConnected, but based on the local player's isPlaying
			// since this callback carries no playing flag.
			if(MusicRemoteControlCenter.getCurrentPlayerStatus() == SystemConfig.PlayerStatus.PLAYING)
			{
				if(currentAudioFile == null || !musicRemotePlayer.isPlaying())
				{
					MusicRemoteControlCenter.setCurrentPlayerStatus(SystemConfig.PlayerStatus.STOP);
				}
			}
			else if(currentAudioFile != null && musicRemotePlayer.isPlaying())
			{
				MusicRemoteControlCenter.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
			}

			setPreviousNextButton();
			
			if(null != currentAudioFile) 
			{
				int duration = 0;
				
				try
				{
					duration = Integer.parseInt(currentAudioFile.getAudioPlaytime());
				}
				catch(Exception e)
				{
					duration = 0;
				}
				
				MusicRemotePlayerService.this.setAudioDuration(duration);

				MusicRemotePlayerService.this.setHeader();
				
				if(musicRemotePlayer.isPlaying())
				{
					MusicRemotePlayerService.this.setAudioCover();
					MusicRemotePlayerService.this.updateAudioCover = false;
				}
				else
				{
					MusicRemotePlayerService.this.updateAudioCover = true;
				}
			}
			else
			{
				initAudioProgress();
				initHeader();

				if(setRemoteAudioCoverTask != null)
				{
					setRemoteAudioCoverTask.cancel(true);
					setRemoteAudioCoverTask = null;
				}

				setLocalAudioCover();
				updateAudioCover = false;
			}
		}

		// Always records the new sound flag and source and restarts the sound check. The default
		// cover is shown on every call. The rest of the refresh runs only while no play request is
		// pending; otherwise REQUEST_CODE_PLAY handles the result.
		@Override
		public void onPlaybackSourceChanged(String sourcePath, 
											boolean playing, 
											int lastPlayedTime,
											int repeatMode,
											boolean soundEnabled,
											int volume) 
		{
			MusicRemotePlayerService.this.soundEnabled = soundEnabled;
			MusicRemotePlayerService.this.sourcePath = sourcePath;
			
			// Any pending check is dropped first; when sound is off, the checker either shows the
			// device-error dialog or polls again.
			handler.removeCallbacks(checkSoundEnabledRunnable);
			
			if(!MusicRemotePlayerService.this.soundEnabled)
			{
				startSoundEnabledChecker();
			}

			setLocalAudioCover();
			
			if(!playingMusic)
			{
				currentPlaybackTime = lastPlayedTime;
				// Passing the existing playlist reselects the current track by the new source path
				// without fetching a new list.
				setFileList(audioList, sourcePath);
				
				if(null != audioList && audioList.size() > 0)
				{
					playerHeaderLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					playerHeaderLayout.setVisibility(View.GONE);
				}
				
				if(MusicRemoteControlCenter.getCurrentPlayerStatus() == SystemConfig.PlayerStatus.PLAYING)
				{
					if(currentAudioFile == null || !playing)
					{
						MusicRemoteControlCenter.setCurrentPlayerStatus(SystemConfig.PlayerStatus.STOP);
					}
				}
				else if(currentAudioFile != null && playing)
				{
					MusicRemoteControlCenter.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
				}
				
				currentAudioLoopStatus = repeatMode - 1;
				setLoopStatusButton();

				setPreviousNextButton();

				handler.removeCallbacks(updateProgressRunnable);
				
				if(playing)
				{
					startPlayProgressUpdater();
				}
				
				if(null != currentAudioFile) 
				{
					int duration = 0;
					
					try
					{
						duration = Integer.parseInt(currentAudioFile.getAudioPlaytime());
					}
					catch(Exception e)
					{
						duration = 0;
					}
					
					MusicRemotePlayerService.this.setAudioDuration(duration);
					
					if(playing)
					{
						MusicRemotePlayerService.this.syncPlaybackTime = true;
					}
					else
					{
						MusicRemotePlayerService.this.setAudioPosition(lastPlayedTime);
					}
					
					MusicRemotePlayerService.this.setHeader();

					if(musicRemotePlayer.isPlaying())
					{
						MusicRemotePlayerService.this.setAudioCover();
						MusicRemotePlayerService.this.updateAudioCover = false;
					}
					else
					{
						MusicRemotePlayerService.this.updateAudioCover = true;
					}
				}
				else
				{
					initAudioProgress();
					initHeader();
					
					if(setRemoteAudioCoverTask != null)
					{
						setRemoteAudioCoverTask.cancel(true);
						setRemoteAudioCoverTask = null;
					}

					// The default cover was already set above, so only the pending fetch is
					// cancelled here.
					updateAudioCover = false;
				}
				
				audioVolumeBar.setProgress(volume);
				
				// Unlike onConnected, activation also requires an established connection.
				if(connected && MusicRemotePlayerService.this.soundEnabled)
				{
					activateButtonRunnable.run();
				}
			}
		}

		// Outside of this service's own play, pause, stop and seek requests, this updates the
		// shared status, the play button icon and the ticker. Enabling buttons is left to other
		// paths. A pending cover fetch starts whenever playback is reported, even during a
		// request.
		@Override
		public void onPlaybackStatusChanged(boolean playing) 
		{
			if(!playingMusic && !pausing && !stopping && !seeking)
			{
				if(MusicRemoteControlCenter.getCurrentPlayerStatus() == SystemConfig.PlayerStatus.PLAYING)
				{
					if(currentAudioFile == null || !playing)
					{
						MusicRemoteControlCenter.setCurrentPlayerStatus(SystemConfig.PlayerStatus.STOP);
					}
				}
				else if(currentAudioFile != null && playing)
				{
					MusicRemoteControlCenter.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
				}
				
				if(MusicRemoteControlCenter.getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING))
				{
					// The active icon is used only when the session can act: connected, sound on,
					// a non-empty list and a current track; otherwise the greyed variant is shown.
					if(connected && MusicRemotePlayerService.this.soundEnabled && audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{
						playButton.setBackgroundDrawable(pauseBackground);
					}
					else
					{
						playButton.setBackgroundDrawable(pauseBackgroundInvalid);
					}
				}
				else
				{
					if(connected && MusicRemotePlayerService.this.soundEnabled && audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{
						playButton.setBackgroundDrawable(playBackground);
					}
					else
					{
						playButton.setBackgroundDrawable(playBackgroundInvalid);
					}
				}
				
				handler.removeCallbacks(updateProgressRunnable);
				
				if(playing)
				{
					startPlayProgressUpdater();
				}
			}
			
			if(playing && updateAudioCover)
			{
				MusicRemotePlayerService.this.setAudioCover();
				MusicRemotePlayerService.this.updateAudioCover = false;
			}
		}

		// Ignored while a request is pending or while the user is dragging the progress bar.
		// During playback the time is stored for the next tick; when idle it is shown at once.
		@Override
		public void onPlaybackTimeChanged(int playbackTime) 
		{
			if(!playingMusic && !pausing && !stopping && !seeking && autoUpdatePosition)
			{
				currentPlaybackTime = playbackTime;
				
				if(musicRemotePlayer.isPlaying())
				{
					MusicRemotePlayerService.this.syncPlaybackTime = true;
				}
				else
				{
					MusicRemotePlayerService.this.setAudioPosition(playbackTime);
				}
			}
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) 
		{
			// Same mapping as on connect; previous/next may change because looping lifts the edge
			// limits.
			currentAudioLoopStatus = repeatMode - 1;
			setLoopStatusButton();
			setPreviousNextButton();
		}

		// When sound returns, buttons come back only if connected with a current track in a
		// non-empty list; when it goes away, the checker runs.
		@Override
		public void onSoundDeviceChanged(boolean soundEnabled)
		{
			MusicRemotePlayerService.this.soundEnabled = soundEnabled;
			
			handler.removeCallbacks(checkSoundEnabledRunnable);
			
			if(MusicRemotePlayerService.this.soundEnabled)
			{
				if(connected)
				{
					if(audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{					
						activateButtonRunnable.run();
					}
				}
			}
			else
			{
				startSoundEnabledChecker();
			}
		}

		// Skipped while this service's own volume request is pending or the user is dragging the
		// volume bar, so the thumb does not jump.
		@Override
		public void onSoundVolumeChanged(int volume) 
		{
			if(!settingVolume && autoUpdateVolume)
			{
				audioVolumeBar.setProgress(volume);
			}
		}
		
		// Each case clears its own busy flag. Prepare and open decide whether the session
		// continues, whether an error dialog with retry or cancel appears, or whether the activity
		// closes. The other cases recompute which controls are usable.
		@Override
		public void onRequestFinished(int requestMode, int resultCode)
		{
			switch(requestMode)
			{
				// A successful prepare leads to open only when sound is available. Success without
				// sound shows the device-error dialog, and failure shows the connection-error
				// dialog whose retry logs in again.
				case REQUEST_CODE_PREPARE:
					preparing = false;
					
					if(RESULT_CODE_SUCCESS == resultCode)
					{
						if(soundEnabled)
						{
							// open is only sent here; its outcome arrives as REQUEST_CODE_OPEN.
							opening = musicRemotePlayer.open();
							
							if(!opening)
							{
								// Closes the loading dialog before replacing it with the error
								// dialog.
								if(null != audioPlayer.currentAlertDialog)
								{
									audioPlayer.currentAlertDialog.dismiss();
									audioPlayer.currentAlertDialog = null;
								}
								
								audioPlayer.currentAlertDialog = new AlertDialog.Builder(audioPlayer)
								.setCancelable(false)
							    .setTitle(R.string.connectionError)
							    .setMessage(R.string.connectionErrorInfo)
							    .setPositiveButton(audioPlayer.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() 
								{
							    	@Override
							        public void onClick(DialogInterface dialog, int which) 
							       	{
							    		dialog.dismiss();
							    		
							    		audioPlayer.currentAlertDialog = null;
							    		musicRemotePlayer.reset();
							    		// Retry starts the sequence again with a fresh prepare and
							    		// closes the activity if even that cannot be sent.
							    		preparing = musicRemotePlayer.prepare();
							    		
							    		if(preparing)
							    		{
								    		audioPlayer.currentAlertDialog = ProgressDialog.show(audioPlayer, 
								    		            null, 
								    		            getResources().getString(R.string.loading), 
								    		            true, 
								    		            false);
							    		}
							    		else
							    		{
							    			audioPlayer.finish();
							    		}
							        }
								})
							    .setNegativeButton(audioPlayer.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
								{
							        @Override
							        public void onClick(DialogInterface dialog, int which) 
							        {
								    	dialog.dismiss();
								    	
								    	audioPlayer.currentAlertDialog = null;
								    	musicRemotePlayer.reset();
								    	
								    	audioPlayer.finish();
							        }
							    }).create();
								
								if(null != audioPlayer.currentAlertDialog)
								{
									audioPlayer.currentAlertDialog.show();
								}
								else
								{
									// If no dialog could be built, the session is reset and the
									// activity closed, so the user is not left on a dead screen.
									musicRemotePlayer.reset();
									audioPlayer.finish();
								}
							}
						}
						else
						{
							if(null != audioPlayer.currentAlertDialog)
							{
								audioPlayer.currentAlertDialog.dismiss();
								audioPlayer.currentAlertDialog = null;
							}
							
							// Prepare succeeded but the remote has no sound device: the user may
							// retry the whole prepare or leave.
							audioPlayer.currentAlertDialog = new AlertDialog.Builder(audioPlayer)
							.setCancelable(false)
						    .setTitle(R.string.deviceError)
						    .setMessage(R.string.deviceErrorInfo)
						    .setPositiveButton(audioPlayer.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() 
							{
						        @Override
						        public void onClick(DialogInterface dialog, int which) 
						        {
						        	dialog.dismiss();
						        	
						            audioPlayer.currentAlertDialog = null;
						    		musicRemotePlayer.reset();
						    		preparing = musicRemotePlayer.prepare();
						    		
						    		if(preparing)
						    		{
							    		audioPlayer.currentAlertDialog = ProgressDialog.show(audioPlayer, 
							    		            null, 
							    		            getResources().getString(R.string.loading), 
							    		            true, 
							    		            true);
						    		}
						    		else
						    		{
						    			audioPlayer.finish();
						    		}
						        }
						    })
						    .setNegativeButton(audioPlayer.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
							{
						        @Override
						        public void onClick(DialogInterface dialog, int which) 
						        {
							    	dialog.dismiss();
							    	
							    	audioPlayer.currentAlertDialog = null;
							    	musicRemotePlayer.reset();
							    	audioPlayer.finish();
						        }
						    }).create();
							
							if(null != audioPlayer.currentAlertDialog)
							{
								audioPlayer.currentAlertDialog.show();
							}
							else
							{
								musicRemotePlayer.reset();
								audioPlayer.finish();
							}							
						}
					}
					else
					{
						if(null != audioPlayer.currentAlertDialog)
						{
							audioPlayer.currentAlertDialog.dismiss();
							audioPlayer.currentAlertDialog = null;
						}
						
						// Prepare itself failed. Retry drops any running login task and starts a
						// new one against the activity's server, instead of calling prepare again.
						audioPlayer.currentAlertDialog = new AlertDialog.Builder(audioPlayer)
						.setCancelable(false)
					    .setTitle(R.string.connectionError)
					    .setMessage(R.string.connectionErrorInfo)
					    .setPositiveButton(audioPlayer.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() 
						{
					    	@Override
					        public void onClick(DialogInterface dialog, int which) 
					       	{
					    		dialog.dismiss();
					    		
					    		audioPlayer.currentAlertDialog = null;
					    		musicRemotePlayer.reset();
								
					    		if(audioPlayer.currentLoginTask != null)
								{
									audioPlayer.currentLoginTask.cancel(true);
									audioPlayer.currentLoginTask = null;
								}
					    		  
					    		audioPlayer.currentLoginTask = audioPlayer.new LoginTask();
					    		
					    		if(null != audioPlayer.currentLoginTask)
					    		{
					    			audioPlayer.currentLoginTask.execute(audioPlayer.server);
					    		}
					    		else
					    		{
					    			audioPlayer.finish();
					    		}
					    	}
						})
					     .setNegativeButton(audioPlayer.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
						{
					        @Override
					        public void onClick(DialogInterface dialog, int which) 
					        {
						    	dialog.dismiss();
						    	
						    	audioPlayer.currentAlertDialog = null;
						    	musicRemotePlayer.reset();
						    	audioPlayer.finish();
					        }
					    }).create();
						
						if(null != audioPlayer.currentAlertDialog)
						{
							audioPlayer.currentAlertDialog.show();
						}
						else
						{
							musicRemotePlayer.reset();
							audioPlayer.finish();
						}
					}
					break;
					
				// Closes the loading dialog. On success it plays the path from the start intent
				// once; on failure the retry closes and reopens the channel without a new prepare.
				case REQUEST_CODE_OPEN:
					opening = false;
					if(null != audioPlayer.currentAlertDialog)
					{
						audioPlayer.currentAlertDialog.dismiss();
						audioPlayer.currentAlertDialog = null;
					}
					
					if(RESULT_CODE_SUCCESS == resultCode)
					{
						if(null != dataSource)
						{
							// Sent as a fresh play (resume false), then cleared so a later open
							// does not play it again.
							playAudio(dataSource, false);
							dataSource = null;
						}
					}
					else
					{
						audioPlayer.currentAlertDialog = new AlertDialog.Builder(audioPlayer)
						.setCancelable(false)
					    .setTitle(R.string.connectionError)
					    .setMessage(R.string.connectionErrorInfo)
					    .setPositiveButton(audioPlayer.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() 
						{
					    	@Override
					        public void onClick(DialogInterface dialog, int which) 
					       	{
					    		dialog.dismiss();
					    		
					    		audioPlayer.currentAlertDialog = null; 
					    		musicRemotePlayer.close();
					    		opening = musicRemotePlayer.open();
					    		
					    		if(opening)
					    		{
						    		audioPlayer.currentAlertDialog = ProgressDialog.show(audioPlayer, 
				    		            null, 
				    		            getResources().getString(R.string.loading), 
				    		            true, 
				    		            false);
					    		}
					    		else
					    		{
					    			musicRemotePlayer.reset();
					    			audioPlayer.finish();
					    		}		
					    	}
						})
					     .setNegativeButton(audioPlayer.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
						{
					        @Override
					        public void onClick(DialogInterface dialog, int which) 
					        {
						    	dialog.dismiss();
						    	
						    	audioPlayer.currentAlertDialog = null;
					    		musicRemotePlayer.reset();
					        	audioPlayer.finish();
					        }
					    }).create();
						
						if(null != audioPlayer.currentAlertDialog)
						{
							audioPlayer.currentAlertDialog.show();
						}
						else
						{
							musicRemotePlayer.reset();
							audioPlayer.finish();
						}
					}
					break;
					
				// Controls are recomputed only while the session is usable; otherwise they stay
				// disabled as playAudio left them. The pause icon is shown on success and the play
				// icon on failure. A pending cover fetch starts only after a successful play.
				case REQUEST_CODE_PLAY:
					if(connected && MusicRemotePlayerService.this.soundEnabled && audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{						
						if(RESULT_CODE_SUCCESS == resultCode)
						{
							int currentAudioIndex = audioList.indexOf(currentAudioFile);
							
							// Seeking is only allowed once a positive duration is known.
							if(progressBar.getMax() > 0)
							{
								progressBar.setEnabled(true);
							}
							
							audioLoopStatusButton.setEnabled(true);
							albumAudioListView.setEnabled(true);
							
							if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayPreviousButton.setEnabled(false);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
							}
							else
							{
								audioPlayPreviousButton.setEnabled(true);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
							}
							
							stopButton.setEnabled(true);
							stopButton.setBackgroundDrawable(stopBackground);
							playButton.setEnabled(true);
							playButton.setBackgroundDrawable(pauseBackground);
							
							if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayNextButton.setEnabled(false);
								audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
							}
							else
							{
								audioPlayNextButton.setEnabled(true);
								audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
							}
							
							// Always true inside this branch, since the guard already required
							// soundEnabled.
							audioVolumeBar.setEnabled(soundEnabled);
							
							if(updateAudioCover)
							{
								MusicRemotePlayerService.this.setAudioCover();
								MusicRemotePlayerService.this.updateAudioCover = false;
							}
						}
						else
						{
							int currentAudioIndex = audioList.indexOf(currentAudioFile);
							
							if(progressBar.getMax() > 0)
							{
								progressBar.setEnabled(true);
							}
							
							audioLoopStatusButton.setEnabled(true);
							albumAudioListView.setEnabled(true);
							
							if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayPreviousButton.setEnabled(false);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
							}
							else
							{
								audioPlayPreviousButton.setEnabled(true);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
							}
							
							stopButton.setEnabled(true);
							stopButton.setBackgroundDrawable(stopBackground);
							playButton.setEnabled(true);
							playButton.setBackgroundDrawable(playBackground);
						
							if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayNextButton.setEnabled(false);
								audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
							}
							else
							{
								audioPlayNextButton.setEnabled(true);
								audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
							}
							
							audioVolumeBar.setEnabled(soundEnabled);
						}
					}
					
					playingMusic = false;
					break;
					
				// A successful pause shows the play icon; a failed pause shows the pause icon
				// because playback is presumed to continue.
				case REQUEST_CODE_PAUSE:
					if(connected && MusicRemotePlayerService.this.soundEnabled && audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{						
						if(RESULT_CODE_SUCCESS == resultCode)
						{
							int currentAudioIndex = audioList.indexOf(currentAudioFile);
								
							if(progressBar.getMax() > 0)
							{
								progressBar.setEnabled(true);
							}
							
							audioLoopStatusButton.setEnabled(true);
							albumAudioListView.setEnabled(true);
							
							if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayPreviousButton.setEnabled(false);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
							}
							else
							{
								audioPlayPreviousButton.setEnabled(true);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
							}
							
							stopButton.setEnabled(true);
							stopButton.setBackgroundDrawable(stopBackground);
							playButton.setEnabled(true);
							playButton.setBackgroundDrawable(playBackground);
							
							if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayNextButton.setEnabled(false);
								audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
							}
							else
							{
								audioPlayNextButton.setEnabled(true);
								audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
							}
							
							audioVolumeBar.setEnabled(soundEnabled);		
						}
						else
						{
							int currentAudioIndex = audioList.indexOf(currentAudioFile);
							
							if(progressBar.getMax() > 0)
							{
								progressBar.setEnabled(true);
							}
							
							audioLoopStatusButton.setEnabled(true);
							albumAudioListView.setEnabled(true);
							
							if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayPreviousButton.setEnabled(false);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
							}
							else
							{
								audioPlayPreviousButton.setEnabled(true);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
							}
							
							stopButton.setEnabled(true);
							stopButton.setBackgroundDrawable(stopBackground);
							playButton.setEnabled(true);
							playButton.setBackgroundDrawable(pauseBackground);

							if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayNextButton.setEnabled(false);
								audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
							}
							else
							{
								audioPlayNextButton.setEnabled(true);
								audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
							}
							
							audioVolumeBar.setEnabled(soundEnabled);
						}
					}
					
					pausing = false;
					break;
					
				// On failure the icon follows whatever the player reports, since the track may
				// still be playing.
				case REQUEST_CODE_STOP:
					if(connected && MusicRemotePlayerService.this.soundEnabled && audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{						
						if(RESULT_CODE_SUCCESS == resultCode)
						{
							int currentAudioIndex = audioList.indexOf(currentAudioFile);
								
							if(progressBar.getMax() > 0)
							{
								progressBar.setEnabled(true);
							}
							
							audioLoopStatusButton.setEnabled(true);
							albumAudioListView.setEnabled(true);
							
							if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayPreviousButton.setEnabled(false);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
							}
							else
							{
								audioPlayPreviousButton.setEnabled(true);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
							}
							
							stopButton.setEnabled(true);
							stopButton.setBackgroundDrawable(stopBackground);
							playButton.setEnabled(true);
							playButton.setBackgroundDrawable(playBackground);
							
							if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayNextButton.setEnabled(false);
								audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
							}
							else
							{
								audioPlayNextButton.setEnabled(true);
								audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
							}
							
							audioVolumeBar.setEnabled(soundEnabled);		
						}
						else
						{
							int currentAudioIndex = audioList.indexOf(currentAudioFile);
							
							if(progressBar.getMax() > 0)
							{
								progressBar.setEnabled(true);
							}
							
							audioLoopStatusButton.setEnabled(true);
							albumAudioListView.setEnabled(true);
							
							if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayPreviousButton.setEnabled(false);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
							}
							else
							{
								audioPlayPreviousButton.setEnabled(true);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
							}
							
							stopButton.setEnabled(true);
							stopButton.setBackgroundDrawable(stopBackground);
							playButton.setEnabled(true);
							
							if(musicRemotePlayer.isPlaying())
							{
								playButton.setBackgroundDrawable(pauseBackground);
							}
							else
							{
								playButton.setBackgroundDrawable(playBackground);
							}

							if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayNextButton.setEnabled(false);
								audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
							}
							else
							{
								audioPlayNextButton.setEnabled(true);
								audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
							}
							
							audioVolumeBar.setEnabled(soundEnabled);
						}
					}
					
					stopping = false;
					break;
					
				// The result code is not checked. The ticker restarts from the bar's current
				// value, which is where the user released it; for a drop at 90 the next tick shows
				// 91.
				case REQUEST_CODE_SEEK_TO:
					if(connected && MusicRemotePlayerService.this.soundEnabled && audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{						
						int currentAudioIndex = audioList.indexOf(currentAudioFile);
						
						if(progressBar.getMax() > 0)
						{
							progressBar.setEnabled(true);
						}
						
						audioLoopStatusButton.setEnabled(true);
						albumAudioListView.setEnabled(true);
						
						if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
						{
							audioPlayPreviousButton.setEnabled(false);
							audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
						}
						else
						{
							audioPlayPreviousButton.setEnabled(true);
							audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
						}
						
						stopButton.setEnabled(true);
						stopButton.setBackgroundDrawable(stopBackground);
						playButton.setEnabled(true);
						
						if(musicRemotePlayer.isPlaying())
						{
							playButton.setBackgroundDrawable(pauseBackground);
						}
						else
						{
							playButton.setBackgroundDrawable(playBackground);
						}

						if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
						{
							audioPlayNextButton.setEnabled(false);
							audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
						}
						else
						{
							audioPlayNextButton.setEnabled(true);
							audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
						}
						
						audioVolumeBar.setEnabled(soundEnabled);	
						handler.removeCallbacks(updateProgressRunnable);
						
						if(musicRemotePlayer.isPlaying())
						{
							startPlayProgressUpdater();
						}
					}
					
					seeking = false;
					break;
					
				// Re-enables controls after a repeat request; the new loop state was already
				// applied when the click was handled.
				case REQUEST_CODE_SET_REPEAT:
					if(connected && MusicRemotePlayerService.this.soundEnabled && audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{						
						int currentAudioIndex = audioList.indexOf(currentAudioFile);
						
						if(progressBar.getMax() > 0)
						{
							progressBar.setEnabled(true);
						}
						
						audioLoopStatusButton.setEnabled(true);
						albumAudioListView.setEnabled(true);
						
						if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
						{
							audioPlayPreviousButton.setEnabled(false);
							audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
						}
						else
						{
							audioPlayPreviousButton.setEnabled(true);
							audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
						}
						
						stopButton.setEnabled(true);
						stopButton.setBackgroundDrawable(stopBackground);
						playButton.setEnabled(true);
						
						if(musicRemotePlayer.isPlaying())
						{
							playButton.setBackgroundDrawable(pauseBackground);
						}
						else
						{
							playButton.setBackgroundDrawable(playBackground);
						}

						if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
						{
							audioPlayNextButton.setEnabled(false);
							audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
						}
						else
						{
							audioPlayNextButton.setEnabled(true);
							audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
						}
						
						audioVolumeBar.setEnabled(soundEnabled);				
					}
					
					settingRepeat = false;
					break;
					
				// Re-enables controls after a volume request; the bar keeps the value the user
				// released.
				case REQUEST_CODE_SET_VOLUME:
					if(connected && MusicRemotePlayerService.this.soundEnabled && audioList != null && audioList.size() > 0 && currentAudioFile != null)
					{						
						int currentAudioIndex = audioList.indexOf(currentAudioFile);
						
						if(progressBar.getMax() > 0)
						{
							progressBar.setEnabled(true);
						}
						
						audioLoopStatusButton.setEnabled(true);
						albumAudioListView.setEnabled(true);
						
						if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
						{
							audioPlayPreviousButton.setEnabled(false);
							audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
						}
						else
						{
							audioPlayPreviousButton.setEnabled(true);
							audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
						}
						
						stopButton.setEnabled(true);
						stopButton.setBackgroundDrawable(stopBackground);
						playButton.setEnabled(true);
						
						if(musicRemotePlayer.isPlaying())
						{
							playButton.setBackgroundDrawable(pauseBackground);
						}
						else
						{
							playButton.setBackgroundDrawable(playBackground);
						}

						if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
						{
							audioPlayNextButton.setEnabled(false);
							audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
						}
						else
						{
							audioPlayNextButton.setEnabled(true);
							audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
						}
						
						audioVolumeBar.setEnabled(soundEnabled);					
					}
					
					settingVolume = false;
					break;
					
				default:
					break;
			}
		}
	};
	
	/**
	 * False while the user drags the progress bar, so ticks and remote time updates do not move
	 * the thumb under the finger.
	 */
	private volatile boolean autoUpdatePosition = true;
	/**
	 * False while the user drags the volume bar, so remote volume updates are ignored until
	 * release.
	 */
	private volatile boolean autoUpdateVolume = true;
	
	/**
	 * Posted by startSoundEnabledChecker to poll again one second later while another dialog is
	 * still showing.
	 */
	private Runnable checkSoundEnabledRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			startSoundEnabledChecker();
		}
		
	};
	
	/**
	 * Self-rescheduling one-second tick; every restart removes this callback first so only one
	 * chain runs.
	 */
	private Runnable updateProgressRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			startPlayProgressUpdater();
		}
	};
	
	
	/**
	 * If no dialog is showing, the ticker stops, the player is reset and the device-error dialog
	 * appears: retry calls prepare again, cancel closes the activity. If a dialog is already up
	 * and sound is still off, the same check runs again after 1000 ms. The error therefore waits
	 * until the other dialog is gone.
	 */
	private void startSoundEnabledChecker()
	{
		if(null == audioPlayer.currentAlertDialog)
		{
			handler.removeCallbacks(updateProgressRunnable);
			musicRemotePlayer.reset();
 			audioPlayer.currentAlertDialog = new AlertDialog.Builder(audioPlayer)
			.setCancelable(false)
		    .setTitle(R.string.deviceError)
		    .setMessage(R.string.deviceErrorInfo)
		    .setPositiveButton(audioPlayer.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					audioPlayer.currentAlertDialog = null;
		    		// The player was already reset above, so retry goes straight to prepare.
		    		preparing = musicRemotePlayer.prepare();
		    		
		    		if(preparing)
		    		{
			    		audioPlayer.currentAlertDialog = ProgressDialog.show(audioPlayer, 
			    		            null, 
			    		            getResources().getString(R.string.loading), 
			    		            true, 
			    		            true);
			    		}
			    		else
			    		{
			    			audioPlayer.finish();
			    		}
			        }
			    })
			    .setNegativeButton(audioPlayer.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
				{
			        @Override
			        public void onClick(DialogInterface dialog, int which) 
			        {
				    	dialog.dismiss();
				    	audioPlayer.currentAlertDialog = null;
				    	audioPlayer.finish();
			        }
			    }).create();
 			
			if(null != audioPlayer.currentAlertDialog)
			{
				audioPlayer.currentAlertDialog.show();
			}
			else
			{
				audioPlayer.finish();
			}
		}
		else
		{
			if(!soundEnabled)
			{
				handler.postDelayed(checkSoundEnabledRunnable, 1000);
			}
		}
	}
	
	/**
	 * Advances the display by one second per tick, or jumps to currentPlaybackTime when a sync is
	 * pending, and clamps to the duration. With max 180 and progress 179, the next tick shows 180
	 * and later ticks stay there. While the user drags, the display is skipped but the chain keeps
	 * rescheduling.
	 */
	private void startPlayProgressUpdater()
	{
		// A null player (after onDestroy) stops the chain because no further tick is posted.
		if(null != musicRemotePlayer)
		{
			if(autoUpdatePosition)
			{
				int availableDuration = progressBar.getMax();
				int currentPosition = progressBar.getProgress();
				
				if(syncPlaybackTime)
				{
					currentPosition = currentPlaybackTime;
					syncPlaybackTime = false;
				}
				else
				{
					currentPosition++;
				}
				
				if(currentPosition > availableDuration)
				{
					currentPosition = availableDuration;
				}
				
				int currentMinutes = currentPosition / 60;
				int currentSeconds = currentPosition % 60;
				currentPositionTextView.setText(
						(new StringBuilder())
							.append(currentMinutes > 9 ? currentMinutes : "0" + currentMinutes)
							.append(":")
							.append(currentSeconds > 9 ? currentSeconds : "0" + currentSeconds)
							.toString());
				progressBar.setProgress(currentPosition);
			}
			
			handler.postDelayed(updateProgressRunnable, 1000);
		}
	}
	
	/**
	 * Seeking works in the same seconds the bar displays.
	 */
	private SeekBar.OnSeekBarChangeListener audioPositionChangedEvent = new SeekBar.OnSeekBarChangeListener() 
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			// On release the bar's value is sent as the seek offset. If the request starts, all
			// controls are disabled and the ticker stops until REQUEST_CODE_SEEK_TO arrives.
			int offset = seekBar.getProgress();
			
			seeking = musicRemotePlayer.seekTo(offset);
			
			if(seeking)
			{
				progressBar.setEnabled(false);					
				audioLoopStatusButton.setEnabled(false);
				albumAudioListView.setEnabled(false);								
				audioPlayPreviousButton.setEnabled(false);
				audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
				stopButton.setEnabled(false);
				stopButton.setBackgroundDrawable(stopBackgroundInvalid);
				playButton.setEnabled(false);
				
				if(musicRemotePlayer.isPlaying())
				{
					playButton.setBackgroundDrawable(pauseBackgroundInvalid);
				}
				else
				{
					playButton.setBackgroundDrawable(playBackgroundInvalid);
				}
				
				audioPlayNextButton.setEnabled(false);
				audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
				audioVolumeBar.setEnabled(false);
				handler.removeCallbacks(updateProgressRunnable);
			}
			
			// Automatic updates resume whether or not the seek request could be sent.
			autoUpdatePosition = true;
		}
				
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			autoUpdatePosition = false;
		}
			
		// Runs for user drags and for programmatic setProgress calls alike, keeping the position
		// label in step with the thumb.
		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) 
		{
			int currentMinutes = progress / 60;
			int currentSeconds = progress % 60;
			currentPositionTextView.setText(
					(new StringBuilder())
						.append(currentMinutes > 9 ? currentMinutes : "0" + currentMinutes)
						.append(":")
						.append(currentSeconds > 9 ? currentSeconds : "0" + currentSeconds)
						.toString());
		}
	};
	
	
	
	private SeekBar.OnSeekBarChangeListener volumeChangedEvent = new SeekBar.OnSeekBarChangeListener() 
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			int volume = seekBar.getProgress();
			// The volume is sent only when the finger lifts, so one drag produces a single
			// request.
			settingVolume = musicRemotePlayer.setVolume(volume);
			
			if(settingVolume)
			{
				progressBar.setEnabled(false);					
				audioLoopStatusButton.setEnabled(false);
				albumAudioListView.setEnabled(false);								
				audioPlayPreviousButton.setEnabled(false);
				audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
				stopButton.setEnabled(false);
				stopButton.setBackgroundDrawable(stopBackgroundInvalid);
				playButton.setEnabled(false);
				
				if(musicRemotePlayer.isPlaying())
				{
					playButton.setBackgroundDrawable(pauseBackgroundInvalid);
				}
				else
				{
					playButton.setBackgroundDrawable(playBackgroundInvalid);
				}

				audioPlayNextButton.setEnabled(false);
				audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
				audioVolumeBar.setEnabled(false);
			}
			
			autoUpdateVolume = true;
		}
				
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			autoUpdateVolume = false;
		}
			
		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) 
		{
			//do nothing at the moment
		}
	};
	
	/**
	 * Passes the current playing state, so the next track starts only if something is already
	 * playing; otherwise it is just selected via a stop request.
	 */
	private View.OnClickListener audioPlayNext = new View.OnClickListener() 
	{
		@Override
        public void onClick(View v) 
		{
			playNextAudio(musicRemotePlayer.isPlaying());
        }
	};	
	
	/**
	 * Greys every control; the play icon keeps the shape for the shared status so the greyed
	 * button still shows play or pause.
	 */
	Runnable deactivateButtonRunnable = new Runnable()
	{	
		@Override
		public void run()
		{
			progressBar.setEnabled(false);					
			audioLoopStatusButton.setEnabled(false);
			albumAudioListView.setEnabled(false);								
			audioPlayPreviousButton.setEnabled(false);
			audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
			stopButton.setEnabled(false);
			stopButton.setBackgroundDrawable(stopBackgroundInvalid);
			playButton.setEnabled(false);
			
			if(MusicRemoteControlCenter.getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING))
			{
				playButton.setBackgroundDrawable(pauseBackgroundInvalid);
			}
			else
			{
				playButton.setBackgroundDrawable(playBackgroundInvalid);
			}

			audioPlayNextButton.setEnabled(false);
			audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
			audioVolumeBar.setEnabled(false);
		}	
	};
	
	/**
	 * Re-enables controls by the usual rules, with the icon taken from the shared player status.
	 * With no list or current track everything is disabled instead.
	 */
	Runnable activateButtonRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			if(audioList != null && currentAudioFile != null)
			{
				int currentAudioIndex = audioList.indexOf(currentAudioFile);
				
				if(progressBar.getMax() > 0)
				{
					progressBar.setEnabled(true);
				}
				
				audioLoopStatusButton.setEnabled(true);
				albumAudioListView.setEnabled(true);
				
				if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
				{
					audioPlayPreviousButton.setEnabled(false);
					audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
				}
				else
				{
					audioPlayPreviousButton.setEnabled(true);
					audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
				}
				
				stopButton.setEnabled(true);
				stopButton.setBackgroundDrawable(stopBackground);
				playButton.setEnabled(true);				
				
				if(MusicRemoteControlCenter.getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING))
				{
					playButton.setBackgroundDrawable(pauseBackground);
				}
				else
				{
					playButton.setBackgroundDrawable(playBackground);
				}
				
				if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
				{
					audioPlayNextButton.setEnabled(false);
					audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
				}
				else
				{
					audioPlayNextButton.setEnabled(true);
					audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
				}
				
				audioVolumeBar.setEnabled(soundEnabled);
			}
			else
			{
				progressBar.setEnabled(false);					
				audioLoopStatusButton.setEnabled(false);
				albumAudioListView.setEnabled(false);		
				audioPlayPreviousButton.setEnabled(false);
				audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
				stopButton.setEnabled(false);
				stopButton.setBackgroundDrawable(stopBackgroundInvalid);
				playButton.setEnabled(false);
				playButton.setBackgroundDrawable(playBackgroundInvalid);
				audioPlayNextButton.setEnabled(false);
				audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
				audioVolumeBar.setEnabled(false);
			}
		}	
	};
	
	/**
	 * Mirrors the next button: the previous track plays only if playback is running.
	 */
	private View.OnClickListener audioPlayPrevious = new View.OnClickListener() 
	{
		@Override
        public void onClick(View v) 
		{
			playPreviousAudio(musicRemotePlayer.isPlaying());

		}
	};
	
	/**
	 * Lights the button's parent layout on press and clears it on release. Returning false lets
	 * the click listener still receive the event.
	 */
	private View.OnTouchListener buttonOnTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// findViewById on a view with its own id returns that view, so this is the pressed
			// button itself; its parent must be a LinearLayout for the cast.
			ImageButton touchedButton = (ImageButton) v.findViewById(v.getId());
			LinearLayout buttonLayout = (LinearLayout) touchedButton.getParent();
			
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					buttonLayout.setBackgroundResource(R.drawable.ic_light_50);
					break;
				case MotionEvent.ACTION_UP:
					buttonLayout.setBackgroundColor(Color.TRANSPARENT);
					break;
				default:
					break;
			}
			
			return(false);
		}
	};
	
	/**
	 * Asks for repeat when looping is off and for no repeat when it is on. Only if the request is
	 * sent does the local state flip: (0 + 1) % 2 gives 1 and (1 + 1) % 2 gives 0. The icon and
	 * previous/next then update at once, without waiting for the reply.
	 */
	private View.OnClickListener audioLoopStatusChanged = new View.OnClickListener() 
	{
		@Override
        public void onClick(View v) 
		{
			settingRepeat = musicRemotePlayer.setRepeat(currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS);
			
			if(settingRepeat)
			{				
				currentAudioLoopStatus = (currentAudioLoopStatus + 1) % 2;
				setPreviousNextButton();
				
				switch(currentAudioLoopStatus)
				{
					case AUDIO_NO_LOOP_STATUS:
						audioLoopStatusButton.setBackgroundDrawable(noLoopBackground);
						break;
					case AUDIO_LOOP_ALL:
						audioLoopStatusButton.setBackgroundDrawable(loopAllBackground);
						break;
					default:
						break;
				}	
			}
		}
	};
	
	/**
	 * A running track is paused and the controls lock until REQUEST_CODE_PAUSE; otherwise the
	 * current track is resumed rather than restarted.
	 */
	private View.OnClickListener audioPlayEvent = new View.OnClickListener() 
	{
		@Override
        public void onClick(View v) 
		{
			if(musicRemotePlayer.isPlaying())
			{
				pausing = musicRemotePlayer.pause();
				
				if(pausing)
				{
					progressBar.setEnabled(false);					
					audioLoopStatusButton.setEnabled(false);
					albumAudioListView.setEnabled(false);								
					audioPlayPreviousButton.setEnabled(false);
					audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
					stopButton.setEnabled(false);
					stopButton.setBackgroundDrawable(stopBackgroundInvalid);
					playButton.setEnabled(false);
					playButton.setBackgroundDrawable(pauseBackgroundInvalid);	
					audioPlayNextButton.setEnabled(false);
					audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
					audioVolumeBar.setEnabled(false);
					handler.removeCallbacks(updateProgressRunnable);
				}
			}
			else
			{
				if(currentAudioFile != null)
				{
					playAudio(currentAudioFile.getOriginalPath(), true);
				}
			}
		}
	};

	
	/**
	 * The pending cover load is dropped before the stop request.
	 */
	private View.OnClickListener audioStopEvent = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(setRemoteAudioCoverTask != null)
			{
				setRemoteAudioCoverTask.cancel(true);
				setRemoteAudioCoverTask = null;
			}
			
			stopAudio();
		}
	};
	
	/**
	 * Sends the play request; if it starts, every control is greyed until REQUEST_CODE_PLAY
	 * arrives. The play icon keeps the state the player reported before the request.
	 */
	private void playAudio(String dataSource, boolean resume)
	{
		playingMusic = musicRemotePlayer.play(dataSource, resume);
		
		if(playingMusic)
		{
			progressBar.setEnabled(false);					
			audioLoopStatusButton.setEnabled(false);
			albumAudioListView.setEnabled(false);								
			audioPlayPreviousButton.setEnabled(false);
			audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
			stopButton.setEnabled(false);
			stopButton.setBackgroundDrawable(stopBackgroundInvalid);
			playButton.setEnabled(false);
			
			if(musicRemotePlayer.isPlaying())
			{
				playButton.setBackgroundDrawable(pauseBackgroundInvalid);
			}
			else
			{
				playButton.setBackgroundDrawable(playBackgroundInvalid);
			}
			
			audioPlayNextButton.setEnabled(false);
			audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
			audioVolumeBar.setEnabled(false);
		}
	}
	
	/**
	 * Sends the stop request; if it starts, controls are greyed and the ticker halted until
	 * REQUEST_CODE_STOP arrives.
	 */
	private void stopAudio()
	{
		stopping = musicRemotePlayer.stop();
		
		if(stopping)
		{
			progressBar.setEnabled(false);					
			audioLoopStatusButton.setEnabled(false);
			albumAudioListView.setEnabled(false);								
			audioPlayPreviousButton.setEnabled(false);
			audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
			stopButton.setEnabled(false);
			stopButton.setBackgroundDrawable(stopBackgroundInvalid);
			playButton.setEnabled(false);
			
			if(musicRemotePlayer.isPlaying())
			{
				playButton.setBackgroundDrawable(pauseBackgroundInvalid);
			}
			else
			{
				playButton.setBackgroundDrawable(playBackgroundInvalid);
			}
			
			audioPlayNextButton.setEnabled(false);
			audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
			audioVolumeBar.setEnabled(false);	
			handler.removeCallbacks(updateProgressRunnable);
		}
	}
	
	/**
	 * Fetches the track's cover thumbnail from the remote side off the UI thread and shows it if
	 * one comes back.
	 */
	private class SetRemoteAudioCoverAsync extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... params) 
		{
			Bitmap bitmap = null;
			
			if(params.length > 0)
			{
				String imagePath = params[0];
				
				if(null != imagePath)
				{
					// The user is read again in the background, so the cover is fetched for
					// whoever is current when the task runs.
					bitmap = MusicRemoteController.getThumbnailFile(CommonResource.getMusicRemoteUser(), imagePath);
				}
			}

			return(bitmap);
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}

		/**
		 * AsyncTask skips this after cancel, so a superseded load cannot overwrite a newer image;
		 * a null result keeps the default image.
		 */
		@Override
		protected void onPostExecute(Bitmap result) 
		{
			if(null != result && null != albumImageView)
			{
				albumImageView.setImageBitmap(result);
				albumImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			
			// Clears the reference so callers see no load in progress.
			setRemoteAudioCoverTask = null;
		}	
	}
	
	/**
	 * Cancels any running load and starts one for the current track's image path; with no current
	 * track nothing new starts.
	 */
	private void setAudioCover()
	{
		if(setRemoteAudioCoverTask != null)
		{
			setRemoteAudioCoverTask.cancel(true);
		}
		
		if(currentAudioFile != null)
		{
			setRemoteAudioCoverTask = new SetRemoteAudioCoverAsync();
			
			if(setRemoteAudioCoverTask != null)
			{
				setRemoteAudioCoverTask.execute(currentAudioFile.getImage());
			}
		}
	}
	
	/**
	 * Picks the item before the current one and wraps to the last from the first; index -1 also
	 * wraps to the last. With 4 items and index 0 it picks index 3; with no current track it picks
	 * index 0. The loop rule is only enforced by the disabled button, not here.
	 */
	public void playPreviousAudio(boolean forcePlaying)
	{
		if(audioList != null && audioList.size() > 0)
		{
			MusicRemoteFileItem fileItem;
			
			if(currentAudioFile != null)
			{
				int currentAudioIndex = audioList.indexOf(currentAudioFile);
				
				if(currentAudioIndex >= 1)
				{
					fileItem = audioList.get(currentAudioIndex - 1);
				}
				else
				{
					fileItem = audioList.get(audioList.size() - 1);
				}
			}
			else
			{
				fileItem = audioList.get(0);
			}
			
			if(null != fileItem)
			{
				// Plays the chosen item when asked to or when something is already playing;
				// otherwise selects it with a stop request.
				if(forcePlaying || musicRemotePlayer.isPlaying())
				{
					playAudioItem(fileItem);
				}
				else
				{
					stopAtAudioItem(fileItem);
				}
			}
		}
	}
	
	/**
	 * Picks the item after the current one and wraps to the first after the last. With 4 items and
	 * index 3 it picks index 0; index -1 gives 0 as well because -1 is below size - 1.
	 */
	public void playNextAudio(boolean forcePlaying)
	{
		if(audioList != null && audioList.size() > 0)
		{
			MusicRemoteFileItem fileItem;
			
			if(currentAudioFile != null)
			{
				int currentAudioIndex = audioList.indexOf(currentAudioFile);
				
				if(currentAudioIndex < audioList.size() - 1)
				{
					fileItem = audioList.get(currentAudioIndex + 1);
				}
				else
				{
					fileItem = audioList.get(0);
				}
			}
			else
			{
				fileItem = audioList.get(0);
			}
			
			if(null != fileItem)
			{
				if(forcePlaying || musicRemotePlayer.isPlaying())
				{
					playAudioItem(fileItem);
				}
				else
				{
					stopAtAudioItem(fileItem);
				}
			}
		}
	}
	
	protected static MusicRemotePlayerSimpleAdapter getMusicRemotePlayerSimpleAdapter(){
		return musicRemotePlayerSimpleAdapter;
	}
	
	/**
	 * Removes items from the remote playback collection in the background, works out which track
	 * becomes current, and updates the screen on completion.
	 */
	private class DeleteNowPlayingAsyncTask extends AsyncTask<MusicRemoteFileItem, Void, Integer>
	{
		/**
		 * ERROR_NONE means nothing changed (no matching music or radio item, or cancelled) and
		 * only closes the processing dialog; ERROR_NETWORK covers a failed fetch or save.
		 */
		private static final int ERROR_NETWORK = -1;
		private static final int ERROR_NONE = 0;
		private static final int ERROR_SUCCESS = 1;
		
		/**
		 * Fresh playlist read after a successful save, used to rebuild the list view.
		 */
		private ArrayList<MusicRemoteFileItem> fileList;
		/**
		 * Track that should be current after the deletion; null when the collection ends up empty.
		 */
		private MusicRemoteFileItem nextFileItem;
		private MusicRemoteFileItem[] fileArray;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The processing dialog replaces any current dialog reference, and cancelling it asks
			// the task to stop between steps.
			audioPlayer.currentAlertDialog = ProgressDialog.show(audioPlayer, 
    		            null, 
    		            MusicRemotePlayerService.this.getResources().getString(R.string.processing), 
    		            true, 
    		            true);
			
			audioPlayer.currentAlertDialog
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// cancel(false) does not interrupt the thread; doInBackground checks
					// isCancelled between the fetch, each removal and the save.
					cancel(false);
				}
			});
		}

		/**
		 * Fetches the remote collection, removes each given music or radio item found in it, and
		 * saves only if something was removed. When the removed item is the current track, the
		 * next track is the one that slides into its index, the first item if it was last, or null
		 * if none remain. With [A, B, C] and B current, deleting B gives C; deleting C gives A.
		 */
		@Override
		protected Integer doInBackground(MusicRemoteFileItem... params)
		{
			Integer result = ERROR_NONE;
			fileArray = params;
			// Starts as the current track, so deleting other items leaves it unchanged.
			nextFileItem = MusicRemotePlayerService.currentAudioFile;
			MusicRemoteUser user = CommonResource.getMusicRemoteUser();
			
			if(fileArray.length > 0)
			{
				boolean success = false;
				boolean dirty = false;			
				ArrayList<MusicRemoteFileItem> fileSet = new ArrayList<MusicRemoteFileItem>();
				
				if(!isCancelled())
				{
					success = MusicRemoteController.getLocalPlaybackCollection(user, fileSet);				
				}
				
				if(!isCancelled() && success)
				{
					for(MusicRemoteFileItem fileItem : fileArray)
					{
						if((0 == fileItem.getType().compareToIgnoreCase(CommonResource.MUSIC_TYPE) ||
						   0 == fileItem.getType().compareToIgnoreCase(CommonResource.RADIO_TYPE)) &&
						   !isCancelled())
						{
							// Items are located by equals; an item absent from the collection is
							// skipped.
							int index = fileSet.indexOf(fileItem);
							if(index >= 0)
							{
								dirty = fileSet.remove(fileItem);
								if(dirty && fileItem.equals(nextFileItem))
								{
									if(fileSet.size() > 0)
									{
										if(index < fileSet.size())
										{
											nextFileItem = fileSet.get(index);
										}
										else
										{
											nextFileItem = fileSet.get(0);
										}
									}
									else
									{
										nextFileItem = null;
									}
								}
							}
						}
						
						if(isCancelled())
						{
							break;
						}
					}
				}
				
				// Saving happens only after an actual removal; the list is then reloaded for
				// display.
				if(!isCancelled() && success && dirty)
				{
					success = MusicRemoteController.setLocalPlaybackCollection(user, fileSet);
					
					if(success)
					{
						result = ERROR_SUCCESS;					
						fileList = MusicRemoteController.getLocalPlaybackList(user);
					}
				}
				
				// success stays true when nothing was removed, so that case returns ERROR_NONE
				// rather than a network error.
				if(!isCancelled() && !success)
				{
					result = ERROR_NETWORK;
				}
			}
			
			return(result);
		}
		
		/**
		 * Closes the processing dialog when the user cancels; AsyncTask then skips onPostExecute.
		 */
		@Override
		protected void onCancelled()
		{
			 if (audioPlayer.currentAlertDialog != null)
		     {
				 audioPlayer.currentAlertDialog.dismiss();
		         audioPlayer.currentAlertDialog = null;
		     }
			 
			 System.gc();
			 
			 super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			// The Integer result is unboxed for the switch.
			switch(result)
			{
				// Swaps the processing dialog for a warning and returns early, so the final
				// dismiss does not close the warning.
				case ERROR_NETWORK:
					if (audioPlayer.currentAlertDialog != null)
				    {
				        audioPlayer.currentAlertDialog.dismiss();
				        audioPlayer.currentAlertDialog = null;
				    }
					
					audioPlayer.currentAlertDialog = new AlertDialog.Builder(audioPlayer)
					.setCancelable(false)
				    .setTitle(R.string.warning)
				    .setMessage(R.string.serverNotFound)
				    .setPositiveButton(audioPlayer.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() 
					{
				        @Override
				        public void onClick(DialogInterface dialog, int which) 
				        {
					    	dialog.dismiss();
					    	audioPlayer.currentAlertDialog = null;
				        }
				    }).create();
					
					if(null != audioPlayer.currentAlertDialog)
					{
						audioPlayer.currentAlertDialog.show();
					}
					
					System.gc();
					
				    super.onPostExecute(result);
					return;
					
				// currentFileItem keeps the track that was current before the deletion, so the
				// code can tell below whether the current track changed.
				case ERROR_SUCCESS:
					MusicRemoteFileItem currentFileItem = MusicRemotePlayerService.currentAudioFile;
					// The stored source moves to the next track, so later list refreshes reselect
					// it.
					MusicRemotePlayerService.this.sourcePath = nextFileItem != null ? nextFileItem.getOriginalPath() : null;
					// With no next item nothing stays current, so the deleted item is not kept as current.
					MusicRemotePlayerService.currentAudioFile = nextFileItem != null ? MusicRemotePlayerService.currentAudioFile : null;
					// Rebuilds the list and makes the item matching the next track's path current.
					MusicRemotePlayerService.this.setFileList(fileList, nextFileItem != null ? nextFileItem.getOriginalPath() : null);
					// Now holds the track setFileList settled on, which is compared with the
					// previous one below.
					nextFileItem = MusicRemotePlayerService.currentAudioFile;
					
					if(null != fileList && fileList.size() > 0)
					{
						playerHeaderLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						playerHeaderLayout.setVisibility(View.GONE);
					}
					
					// If the current track survived, only previous/next are refreshed because its
					// index may have moved; otherwise the new current track is selected with a
					// stop request.
					if(nextFileItem != null)
					{
						if(currentFileItem != null && currentFileItem.equals(nextFileItem))
						{
							int currentAudioIndex = fileList.indexOf(nextFileItem);
							
							if(currentAudioIndex <= 0 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayPreviousButton.setEnabled(false);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
							}
							else
							{
								audioPlayPreviousButton.setEnabled(true);
								audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
							}
							
							if(currentAudioIndex >= audioList.size() - 1 && currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS)
							{
								audioPlayNextButton.setEnabled(false);
								audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
							}
							else
							{
								audioPlayNextButton.setEnabled(true);
								audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
							}
						}
						else
						{
							MusicRemotePlayerService.this.stopAtAudioItem(nextFileItem);
						}
					}
					else
					{
						// With nothing left to select, the header, progress and cover are cleared.
						// A playing remote is stopped; otherwise every control is greyed.
						initAudioProgress();
						initHeader();
						
						if(setRemoteAudioCoverTask != null)
						{
							setRemoteAudioCoverTask.cancel(true);
							setRemoteAudioCoverTask = null;
						}

						setLocalAudioCover();
						updateAudioCover = false;
						
						if(musicRemotePlayer.isPlaying())
						{
							MusicRemotePlayerService.this.stopAudio();
						}
						else
						{
							progressBar.setEnabled(false);					
							audioLoopStatusButton.setEnabled(false);
							albumAudioListView.setEnabled(false);								
							audioPlayPreviousButton.setEnabled(false);
							audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
							stopButton.setEnabled(false);
							stopButton.setBackgroundDrawable(stopBackgroundInvalid);
							playButton.setEnabled(false);
							playButton.setBackgroundDrawable(playBackgroundInvalid);
							audioPlayNextButton.setEnabled(false);
							audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
							audioVolumeBar.setEnabled(false);
						}
					}	
					break;
					
				default:
					break;
			}
			
			// Closes the processing dialog for the success and no-change results.
			if (audioPlayer.currentAlertDialog != null)
		    {
		        audioPlayer.currentAlertDialog.dismiss();
		        audioPlayer.currentAlertDialog = null;
		    }
			
			System.gc();
			
			super.onPostExecute(result);
		}
	}
}
