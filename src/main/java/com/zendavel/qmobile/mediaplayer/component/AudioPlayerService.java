/*
 * Plays a list of audio files from a background Android service and drives the widgets of the
 * AudioPlayer screen, whose views it looks up and keeps in static fields. A track start goes
 * through playAudio. It rebinds the views, starts an ID3 lookup and posts playRunnable, which
 * starts an AudioMediaPlayerThread. That worker probes remote URLs, prepares the single shared
 * MediaPlayer and hands control back to the UI thread through Handler posts and player callbacks.
 * The static audioList, currentAudioFile and currentAudioLoopStatus decide which track follows,
 * and a finished track moves on through playNextAudio. Call-state changes pause and resume
 * playback, and the seek bar, play, stop, next, previous, loop and mode buttons all act on the
 * same player.
 */
package com.zendavel.qmobile.mediaplayer.component;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.common.SystemConfig.PlayerStatus;
import com.zendavel.qmobile.controller.PlaylistController;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediacenter.component.AudioSimpleAdapter;
import com.zendavel.qmobile.mediaplayer.AudioPlayer;
import com.zendavel.qmobile.util.MSV2API;
import com.zendavel.qmobile.util.QWifiLock;
import com.zendavel.qmobile.vo.FileItem;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Almost all state is static, so views, drawables, the track list and the player outlive a single
 * service instance; each init call binds them again to the current activity.
 */
public class AudioPlayerService extends Service {
	private static final String TAG =  "AudioPlayerService";
	private NotificationManager notificationManager = null;
	/**
	 * The activity passed to initService. Every view lookup, resource, toast and notification goes
	 * through it, so initService must run before onStart or init.
	 */
	private static AudioPlayer audioPlayer = null;
	/**
	 * Track order used by next, previous and the list view. currentAudioFile is located in it with
	 * indexOf, which gives -1 when the file is not an element.
	 */
	public static ArrayList<FileItem> audioList = null;
	public static FileItem currentAudioFile = null;
	/**
	 * The one player shared by every AudioMediaPlayerThread. Null means nothing is prepared, which
	 * onStart and the play button take as the signal to start a new track.
	 */
	private static MediaPlayer mediaPlayer = null;
	/**
	 * Created with the service on the thread that constructs it, so every Runnable posted here
	 * runs on that thread's looper, the main thread for an Android service.
	 */
	private final Handler handler = new Handler();

	//AudioLoopStatus
	public static final int AUDIO_NO_LOOP_STATUS = 0;
	public static final int AUDIO_LOOP_SINGE = 1;
	public static final int AUDIO_LOOP_ALL = 2;
	/**
	 * Cycled 0, 1, 2 by audioLoopStatusChanged. It decides whether next and previous are disabled
	 * at the list ends and whether playNextAudio stops or wraps.
	 */
	public static int currentAudioLoopStatus = AUDIO_NO_LOOP_STATUS;
	/**
	 * Track length in milliseconds. It is also the seek bar's maximum, so progress values are
	 * milliseconds too.
	 */
	private int audioDuration;

	private static TextView blankTextView = null;

	//Header
	private static TextView audioDurationTextView = null;
	private static TextView currentPosttionTextView = null;
	private static SeekBar progressBar = null;
	private static ImageView albumImageView = null;
	private static ListView albumAudioListView = null;
	public static ImageButton audioLoopStatusButton = null;
	private static ImageButton changeModeButton = null;
	private static TextView titleTextView = null;
	private static TextView artistTextView = null;
	private static TextView albumTextView = null;

	//button image
	public static Drawable previousButtonImage = null;
	public static Drawable previousButtonInvalidImage = null;
	public static Drawable nextButtonImage = null;
	public static Drawable nextButtonInvalidImage = null;
	public static Drawable noLoopBackground = null;
	public static Drawable loopSingeBackground = null;
	public static Drawable loopAllBackground = null;
	private static Drawable pauseBackground = null;
	private static Drawable playBackground = null;
	private static Drawable pauseBackgroundInvalid = null;
	private static Drawable playBackgroundInvalid = null;
	private static Drawable stopBackground = null;
	private static Drawable stopBackgroundInvalid = null;
	private static Drawable playlistBackground = null;
	private static Drawable playlistBackgroundInvalid = null;

	private static ImageButton playButton = null;
	private static ImageButton stopButton = null;
	private static ImageButton audioPlayNextButton = null;
	private static ImageButton audioPlayPreviousButton = null;
	private static AudioSimpleAdapter audioSimpleAdapter = null;

	//switch mode
	private static LinearLayout listModeLayout = null;
	private static FrameLayout albumModeLayout = null;
	private enum PlayMode {ALBUM, LIST};
	/**
	 * Set only by playRunnable and cleared by desroyAudioPlaeyrThread. A worker compares itself
	 * against it to learn whether a newer track start has replaced it.
	 */
	private AudioMediaPlayerThread currentAudioMediaPlayerThread = null;
	private PlayMode currentPlayMode = PlayMode.ALBUM;
	/**
	 * Set to false for the length of a seek-bar drag.
	 */
	private boolean autoUpdatePosition = true;

	/**
	 * Set by pauseMediaPlayer only when a call interrupted real playback, so returning to idle
	 * resumes only what the call paused.
	 */
	private boolean resumeRequired = false;
	private MSV2API msv2API = null;
	private QWifiLock wifiLock = null;
	private AudioTelephoneListener audioTelephoneListener = null;
	/* Public */
	public static void initService (AudioPlayer newAudioPlayer) {
		Log.i("status","init service");
		audioPlayer = newAudioPlayer;
	}

	@Override
	public void onCreate() {
		// The call-state listener and the Wi-Fi lock last for the whole service; both are
		// released in onDestroy.
		super.onCreate();
		Log.i("status","service on create");
		TelephonyManager telephonyManager = (TelephonyManager)super.getSystemService(Context.TELEPHONY_SERVICE);
		audioTelephoneListener = new AudioTelephoneListener();
		telephonyManager.listen( audioTelephoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		msv2API = new MSV2API(this);
		wifiLock = new QWifiLock(this);
		wifiLock.createWifiLock("AudioPlayerService");
    	wifiLock.lockWifi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("status","service on destroy");
		if(currentAudioMediaPlayerThread != null) {
			desroyAudioPlaeyrThread();
		}
		// A track start still pending (playRunnable, next, previous) must not run once the
		// service is gone.
		handler.removeCallbacksAndMessages(null);
		((TelephonyManager)super.getSystemService(Context.TELEPHONY_SERVICE)).listen(audioTelephoneListener, PhoneStateListener.LISTEN_NONE);

		// Clears the flag so selection updates into audioSimpleAdapter are skipped until
		// setFileList sets it again.
		CommonResource.setCurrentAudioPlaylistIsShown(false);

		if(notificationManager != null) {
			notificationManager.cancelAll();
		}
		wifiLock.releaseLock();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("status","service on onStart");
		// Any exception in this block is logged here and the start is otherwise ignored. That
		// includes the NullPointerException init throws when initService was not called.
		try {
			albumAudioListView = (ListView) audioPlayer.findViewById(R.id.AlbumAudioList);
			blankTextView = new TextView(this);
			blankTextView.setWidth(SystemConfig.WINDOW_WIDTH);
			blankTextView.setHeight(40);
			blankTextView.setGravity(Gravity.CENTER);
			blankTextView.setTextSize(16);
			blankTextView.setOnClickListener(null);
			// A footer is added on every onStart, so starting an existing service again adds
			// another footer to the same list view.
			albumAudioListView.addFooterView(blankTextView,null,true);

			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// With no player yet, a fresh start plays currentAudioFile. Otherwise the player from
			// an earlier start keeps running, and only the views, duration text and list selection
			// are rebound to the screen.
			if(mediaPlayer == null) {
				Log.i("status","PlayAudio in on start");
				playAudio();	
			} else {
				Log.i("status","reset in on start");
				this.init();
				audioDuration = mediaPlayer.getDuration();
				setAudioDuration(audioDuration);
				
				if(CommonResource.isCurrentAudioPlaylistIsShown()) {
					audioSimpleAdapter = AudioPlayerService.getAudioSimpleAdapter();
					audioSimpleAdapter.setSelectedPosition(currentAudioFile);
				}
			}
		} catch ( Exception e ) {
			Log.e(TAG,"(albumAudioListView or audioPlayer) is null pointer");
		}
	}

	/* Publick static */
	public static void setPreviousNextButton() {
		int currentAudioIndex = audioList.indexOf(currentAudioFile);
		audioPlayPreviousButton.setEnabled(true);
		audioPlayPreviousButton.setBackgroundDrawable(previousButtonImage);
		((LinearLayout)audioPlayPreviousButton.getParent()).setBackgroundColor(Color.TRANSPARENT);

		audioPlayNextButton.setEnabled(true);
		audioPlayNextButton.setBackgroundDrawable(nextButtonImage);
		((LinearLayout)audioPlayNextButton.getParent()).setBackgroundColor(Color.TRANSPARENT);

		if(currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS) {
			if(currentAudioIndex == 0) {
				audioPlayPreviousButton.setEnabled(false);
				audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
			} else if(currentAudioIndex == audioList.size()-1) {
				audioPlayNextButton.setEnabled(false);
				audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
			}
		}
	}

	/**
	 * The null checks matter on a first init, which calls this before the loop drawables are
	 * loaded. In that case the button keeps its layout background until audioLoopStatusChanged
	 * sets one.
	 */
	public static void setLoopStatusButton() {
		switch(currentAudioLoopStatus) {
			case AUDIO_NO_LOOP_STATUS:
				if(noLoopBackground != null) {
					audioLoopStatusButton.setBackgroundDrawable(noLoopBackground);
				}
				break;
			case AUDIO_LOOP_SINGE:
				if(loopSingeBackground != null) {
					audioLoopStatusButton.setBackgroundDrawable(loopSingeBackground);
				}
				break;
			case AUDIO_LOOP_ALL:
				if(loopAllBackground != null) {
					audioLoopStatusButton.setBackgroundDrawable(loopAllBackground);
				}
				break;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*Private static*/
	private static void setLocalAudioCover () {
		Drawable image = audioPlayer.getResources().getDrawable(R.drawable.ic_media_music_100);
		albumImageView.setImageDrawable(image);
		albumImageView.setScaleType(ScaleType.CENTER_CROP);
	}

	/*Public static */
	public static void initAudioDuration() {
		audioDurationTextView.setText("00:00");
		currentPosttionTextView.setText("00:00");
		progressBar.setProgress(0);
	}

	/**
	 * Splits milliseconds into zero-padded minutes and seconds. Example: 125000 ms gives 2 minutes
	 * and 5 seconds, shown as 02:05. Minutes above 99 simply show three digits.
	 */
	public void setAudioDuration(int duration) {
		this.audioDuration = duration;

		int audioDurationMinutes = audioDuration / 1000 / 60;
		int audioDurationSeconds = audioDuration / 1000 % 60;

		progressBar.setMax(audioDuration);
		audioDurationTextView.setText(
			new StringBuilder()
				.append(audioDurationMinutes > 9 ? audioDurationMinutes : "0"+audioDurationMinutes)
				.append(":")
				.append(audioDurationSeconds > 9 ? audioDurationSeconds : "0"+audioDurationSeconds)
		.toString());
	}

	/**
	 * Falls back to the file name when the title tag is the empty string.
	 */
	private void setHeader() {
		titleTextView.setText((currentAudioFile.getTitle().equals("")) ? currentAudioFile.getName() : currentAudioFile.getTitle());
		artistTextView.setText(currentAudioFile.getArtist());
		albumTextView.setText (currentAudioFile.getAlbum());
	}

	/**
	 * Builds one map per track under the key ItemTitle, which the adapter binds to the
	 * R.id.ItemTitle view. A new adapter replaces the old one on each call, so the list reflects
	 * audioList as it is now.
	 */
	private void setFileList () {
		if(audioList != null) {
			ArrayList<HashMap<String, Object>> audioTitleList = new ArrayList<HashMap<String,Object>>();

			for(FileItem fileItem : audioList) {
				Log.d("Folder List", (fileItem.getTitle().equals("")) ? fileItem.getName() : fileItem.getTitle());
				HashMap <String, Object> audioFileMap = new HashMap <String, Object>();
				audioFileMap.put("ItemTitle", (fileItem.getTitle().equals("")) ? fileItem.getName() : fileItem.getTitle());
				audioTitleList.add(audioFileMap);
			}

			audioSimpleAdapter = new AudioSimpleAdapter(
				this, audioTitleList, R.layout.audio_list_items,
				new String[]{"ItemTitle"},
				new int[] {R.id.ItemTitle}, audioList, currentAudioFile
			);

			if(albumAudioListView != null) {
				albumAudioListView.setAdapter(audioSimpleAdapter);

				// A tapped row index maps straight into audioList. That track becomes current, is
				// marked in the adapter and starts at once through playAudio, after any running
				// player is torn down.
				albumAudioListView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View view,int index, long arg3) {		  
						currentAudioFile = audioList.get(index);
						audioSimpleAdapter.setSelectedPosition(currentAudioFile);
						Log.d("file clicked", AudioPlayerService.currentAudioFile.getName());

						if(currentAudioMediaPlayerThread != null) {
							desroyAudioPlaeyrThread();
						}

						playAudio();
					}
				});

				// Read by onStart, onPrepared and showCurrentPlayMode to decide whether the
				// adapter needs updating or building.
				CommonResource.setCurrentAudioPlaylistIsShown(true);
				Log.d(TAG, "clicked: " + currentAudioFile.getName());
			} else {
				Log.e(TAG, "error: audio adapter create failed");
			}
		} else {
			Log.e(TAG, "error: null folder list");
		}
	}

	/*Public*/
	public void init() {
		Log.d("status","init view");
		if (audioPlayer == null) {
			throw new NullPointerException();
		}

		//Header
		progressBar = (SeekBar)audioPlayer.findViewById(R.id.AudioProgressBar);
		currentPosttionTextView = (TextView)audioPlayer.findViewById(R.id.CurrentPosition);

		albumImageView = (ImageView)audioPlayer.findViewById(R.id.AlbumImage);
		audioDurationTextView = (TextView)audioPlayer.findViewById(R.id.AudioDuration);

		titleTextView = (TextView)audioPlayer.findViewById(R.id.AudioTitle);
		artistTextView = (TextView)audioPlayer.findViewById(R.id.AudioArtist);
		albumTextView = (TextView)audioPlayer.findViewById(R.id.AudioAlbum);
		audioLoopStatusButton = (ImageButton)audioPlayer.findViewById(R.id.AudioLoopStatus);
		// On a first init the loop drawables loaded below are still null, which
		// setLoopStatusButton tolerates.
		this.setLoopStatusButton();

		playButton = (ImageButton)audioPlayer.findViewById(R.id.AudioPlayButton);
		stopButton = (ImageButton)audioPlayer.findViewById(R.id.AudioStopButton);
		audioPlayNextButton = (ImageButton)audioPlayer.findViewById(R.id.AudioNextButton);
		audioPlayPreviousButton = (ImageButton)audioPlayer.findViewById(R.id.AudioPreviousButton);

		previousButtonImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_previous);
		previousButtonInvalidImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_previous_invalid);
		nextButtonImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_next);
		nextButtonInvalidImage = audioPlayer.getResources().getDrawable(R.drawable.ic_media_next_invalid);
		// Must follow the four drawable loads above, which it applies.
		setPreviousNextButton();

		noLoopBackground = audioPlayer.getResources().getDrawable(R.drawable.repeat_no);
		loopSingeBackground = audioPlayer.getResources().getDrawable(R.drawable.repeat_once);
		loopAllBackground = audioPlayer.getResources().getDrawable(R.drawable.repeat);

		pauseBackground = audioPlayer.getResources().getDrawable(R.drawable.ic_media_pause);
		playBackground = audioPlayer.getResources().getDrawable(R.drawable.ic_media_play);
		pauseBackgroundInvalid = audioPlayer.getResources().getDrawable(R.drawable.ic_media_pause_invalid);
		playBackgroundInvalid = audioPlayer.getResources().getDrawable(R.drawable.ic_media_play_invalid);

		stopBackground = audioPlayer.getResources().getDrawable(R.drawable.ic_menu_stop);
		stopBackgroundInvalid = audioPlayer.getResources().getDrawable(R.drawable.ic_menu_stop_invalid);
		playlistBackground = audioPlayer.getResources().getDrawable(R.drawable.playerlists);
		playlistBackgroundInvalid = audioPlayer.getResources().getDrawable(R.drawable.playerlists_invalid);

		listModeLayout = (LinearLayout)audioPlayer.findViewById(R.id.ListModeLayout);
		albumModeLayout= (FrameLayout)audioPlayer.findViewById(R.id.AlbumModeLayout);
		changeModeButton = (ImageButton)audioPlayer.findViewById(R.id.ChangePlayingModeButton);
		changeModeButton.setOnClickListener(changeModeEvent);

		// The header first shows 00:00 and the tags already on the file; the ID3 lookup and
		// onPrepared fill in later values.
		initAudioDuration();
		setHeader();

		Drawable image = audioPlayer.getResources().getDrawable(R.drawable.ic_media_music_100);
		albumImageView.setImageDrawable(image);
		albumImageView.setScaleType(ScaleType.CENTER_CROP);

		audioPlayNextButton.setOnClickListener(audioPlayNext);
		audioPlayNextButton.setOnTouchListener(buttonOnTouch);
		audioPlayPreviousButton.setOnClickListener(audioPlayPrevious);
		audioPlayPreviousButton.setOnTouchListener(buttonOnTouch);
		audioLoopStatusButton.setOnClickListener(audioLoopStatusChanged);

		// The play button image follows the shared player status, showing pause while a track is
		// playing.
		if(AudioPlayer.getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING)) {
			playButton.setBackgroundDrawable(pauseBackground);
		} else {
			playButton.setBackgroundDrawable(playBackground);
		}

		playButton.setOnClickListener(audioPlayEvent);
		playButton.setOnTouchListener(buttonOnTouch);
		stopButton.setOnClickListener(audioStopEvent);
		stopButton.setOnTouchListener(buttonOnTouch);
		progressBar.setOnSeekBarChangeListener(audioPositionChangedEvent);

		setFileList();
        setAudioCover();
	}

	public void startPlayProgressUpdater () {
		if(mediaPlayer != null) {
			// While the user drags the seek bar, autoUpdatePosition is false, so the text and bar are left
			// alone but polling continues. The chain reschedules every 1000 ms and ends by itself
			// once mediaPlayer is null. Each call starts a separate chain.
			if ( autoUpdatePosition == true ) {
				// Example: position 61500 ms gives 1 minute and 1 second, shown as 01:01. The bar
				// takes the raw millisecond value, since its maximum is the duration in ms.
				int mCurrentPosition = mediaPlayer.getCurrentPosition();
				int currentPositionMinutes = mCurrentPosition / 1000 / 60;
				int currentPositionSeconds = mCurrentPosition / 1000 % 60;

				currentPosttionTextView.setText(
					new StringBuilder()
					.append(currentPositionMinutes > 9 ? currentPositionMinutes : "0"+currentPositionMinutes)
					.append(":")
					.append(currentPositionSeconds > 9 ? currentPositionSeconds : "0"+currentPositionSeconds)
				.toString());

				progressBar.setProgress(mediaPlayer.getCurrentPosition());
			}

			Runnable updateProgressRunnable = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};

			handler.postDelayed(updateProgressRunnable, 1000);		
		}
	}

	/* Private */
	private final synchronized void desroyAudioPlaeyrThread () {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			playButton.setBackgroundDrawable(playBackground);
		}

		if(currentAudioMediaPlayerThread != null) {
			currentAudioMediaPlayerThread.interrupt();
			currentAudioMediaPlayerThread = null;
		}
	}

	/**
	 * Runs on the handler one second after playAudio. The status set to PLAYING here is changed
	 * again by the worker during setup and by onPrepared.
	 */
	Runnable playRunnable = new Runnable() {
		public void run() {
			currentAudioMediaPlayerThread = new AudioMediaPlayerThread(currentAudioFile);
			currentAudioMediaPlayerThread.start();
			AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
			updateNotification("is playing");
		}
	};

	/**
	 * Tears down the old player at once, so the old track stops immediately, then binds the views
	 * for the new currentAudioFile. Removing a pending playRunnable before posting means several
	 * calls within one second start only one worker, for the file current when it runs.
	 */
	public final void playAudio() {
		if(currentAudioMediaPlayerThread != null) {
			desroyAudioPlaeyrThread();
		}

		init();
		setID3Info();
		handler.removeCallbacks(playRunnable);
		handler.postDelayed(playRunnable, 1000);
	}


	/**
	 * Local files keep the bundled icon. Remote ones show it from init first and get a server
	 * cover if one is returned.
	 */
	private void setAudioCover() {
		Log.d(TAG, "setAudioCover");

		if ( !currentAudioFile.isLocalFile() ) {
			(new setRemoteAudioCoverAsync()).execute();
		} else {
			setLocalAudioCover();
		}
	}

	/**
	 * Downloads the cover off the UI thread. On a null bitmap the icon set by init stays.
	 */
	private class setRemoteAudioCoverAsync extends AsyncTask<Void, Void, Bitmap> {
		protected Bitmap doInBackground(Void...unused){
	        return CommonResource.getBitmapFromServer(currentAudioFile);
		}

		protected void onPostExecute(Bitmap tempCoverBitmap) {
			if(tempCoverBitmap != null) {
				Log.d(TAG,"Bitmap Not Null");
				albumImageView.setImageBitmap(tempCoverBitmap);
				albumImageView.setScaleType(ScaleType.CENTER_CROP);
			}
		}
	}

	private void setID3Info() {
		if(currentAudioFile != null) {
			(new audioID3Async()).execute();
		}
	}

	private class audioID3Async extends AsyncTask<Void, Void, HashMap<String, Object>>{
		// The file current when the lookup starts; the user may have moved on when it ends.
		private final FileItem audioFile = currentAudioFile;

		/**
		 * Queries with audioFile.getImage() in the background. A null map in onPostExecute leaves
		 * the tags as they were.
		 */
		protected HashMap<String, Object> doInBackground(Void...unused){
			return msv2API.getAudioID3Info(audioFile.getImage());
		}

		protected void onPostExecute(HashMap<String, Object> result) {
			if(result != null) {
				Log.i(TAG,"get ID3 info");
				String album = (String)result.get("album");
				String title = (String)result.get("title");
				String artist = (String)result.get("artist");

				// Tags are applied to the file they were asked for, both to its list entry (while
				// the list still holds it) and to the file; the header shows the current file.
				if(audioList != null && audioList.contains(audioFile)) {
					audioList.get(audioList.indexOf(audioFile)).setAlbum(album);;
					audioList.get(audioList.indexOf(audioFile)).setTitle(title);;
					audioList.get(audioList.indexOf(audioFile)).setArtist(artist);
				}

				if(audioFile != null) {
					audioFile.setAlbum(album);
					audioFile.setTitle(title);
					audioFile.setArtist(artist);
					setHeader();
				}
			}
		}
	}


	/**
	 * Only the end of a drag acts. Progress changes during the drag are ignored, so the player
	 * seeks once, to where the thumb is released.
	 */
	private OnSeekBarChangeListener audioPositionChangedEvent = new OnSeekBarChangeListener () {
		public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {

		}

		public void onStartTrackingTouch ( SeekBar seekBar ) {
			autoUpdatePosition = false;
		}

		public void onStopTrackingTouch ( final SeekBar seekBar ) {
            // Controls are disabled before the probe so no second action starts during it;
            // activateButtonRunnable or errorHandlingRunnable enables them again.
            handler.post(deactivateButtonRunnable);
			final String playUrl = currentAudioFile.getPath();
            // Remote files are probed before seeking, on a thread of their own so the UI thread
            // never waits on the network; the seek itself runs back on the UI thread. On failure
            // autoUpdatePosition stays false, so the position display stays frozen until a later seek succeeds.
            new Thread() {
                public void run() {
                    if (!currentAudioFile.isLocalFile() && ( testNetwork (playUrl) == false)) {
                        Log.e(TAG, "Network Failed");
                        handler.post(errorHandlingRunnable);
                    } else {
                        handler.post(new Runnable() {
                            public void run() {
                                if (mediaPlayer != null) {
                                    mediaPlayer.seekTo(seekBar.getProgress());
                                }
                                autoUpdatePosition = true;
                                activateButtonRunnable.run();
                            }
                        });
                    }
                }
            }.start();
		}
	};

	/**
	 * Shared by next and previous. A tap while a switch is pending is dropped, and the flag clears
	 * only after the posted Runnable has run, so a quick double tap advances one track.
	 */
	volatile boolean nextLocked = false;
	private View.OnClickListener audioPlayNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            if (nextLocked) return;
            nextLocked = true;
			// The switch runs 100 ms later on the handler rather than inside the click.
			handler.postDelayed(playNextRunnable, 100);
		}
	};

    Runnable playNextRunnable = new Runnable(){
        @Override
        public void run() {
            if(currentAudioMediaPlayerThread != null) {
                desroyAudioPlaeyrThread();
            }
            playNextAudio();
            nextLocked = false;
        }
    };


	/**
	 * Moves to the following track, or at the list end either stops (looping off) or wraps to
	 * index 0; single and all modes both wrap here. Example: five tracks at index 4 in loop-all
	 * mode go to index 0. With looping off, the status becomes STOP and false is returned without
	 * touching the player. A file missing from the list gives index -1 and so starts at index 0.
	 * It returns true whenever a track was started.
	 */
	public boolean playNextAudio () {
		boolean havingNextAudio = false;
		int currentAudioIndex = audioList.indexOf(currentAudioFile);


		Log.e("currentAudioFile",currentAudioFile.getName());
		Log.e("currentAudioIndex", Integer.toString(currentAudioIndex));
		Log.e("audioList.size()", Integer.toString(audioList.size()));

		if (currentAudioIndex < audioList.size() - 1) {
			currentAudioFile = audioList.get(currentAudioIndex + 1);
		} else {
			if(currentAudioLoopStatus == AUDIO_NO_LOOP_STATUS){
				AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.STOP);
				updateNotification("is stoped");
				return havingNextAudio;
			} else {
				currentAudioFile = audioList.get(0);
			}
		}

		Log.e("next AudioFile",currentAudioFile.getName());

		playAudio();

		return !havingNextAudio;
	}


	private View.OnClickListener audioPlayPrevious = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            if (nextLocked) return;
            nextLocked = true;
            handler.postDelayed(playPreviousRunnable, 100);
		}
	};

	Runnable playPreviousRunnable = new Runnable(){
		@Override
		public void run() {
			if(currentAudioMediaPlayerThread != null) {
				desroyAudioPlaeyrThread();
			}
			playPreviousAudio();
			nextLocked = false;
		}
	};

	/**
	 * Always wraps, whatever the loop mode: index 0 of five tracks goes to index 4. With looping
	 * off, setPreviousNextButton disables the button at index 0. It always returns true.
	 */
	public boolean playPreviousAudio () {
		int currentAudioIndex = audioList.indexOf(currentAudioFile);
		Log.e("currentAudioFile",currentAudioFile.getName());

		if (currentAudioIndex - 1 >= 0) {
			currentAudioFile = audioList.get(currentAudioIndex - 1);
		} else {
			currentAudioFile = audioList.get(audioList.size() - 1);
		}

		playAudio();

		return true;
	}
	/**
	 * One worker per track start. run() probes a remote URL, prepares the shared player
	 * synchronously with three callbacks, and then ends, leaving playback to the player and its
	 * listeners. The field below shadows the static currentAudioFile, so the callbacks use the
	 * file this worker was made for.
	 */
	public class AudioMediaPlayerThread extends Thread {
		private FileItem currentAudioFile = AudioPlayerService.currentAudioFile;
		private OnErrorListener audioErrorEvent = new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// These two extra codes are not reported as a server error. The status becomes
				// STOP and the controls come back, while the player is kept. Any other error shows
				// the error toast and releases the shared player. Returning true marks the error
				// as handled, so the player does not also report completion.
				if(extra != -1004 && extra != Integer.MIN_VALUE)  {
					Log.e(TAG,"onError"+Integer.toString(what)+" "+Integer.toString(extra));
					handler.post(errorHandlingRunnable);	
				
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
				} else {
					Log.e(TAG,"onError "+Integer.toString(extra));
					AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.STOP);
					updateNotification("is stoped");
                    handler.post(activateButtonRunnable);
				}
				return true;
			}
		};

		private OnPreparedListener audioPreparedEvent = new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
				updateNotification("is playing");
				handler.post(activateButtonRunnable);
				if (mediaPlayer.isPlaying() == false) {
					try {
						mediaPlayer.start();
						Log.e("mediaplayer", "start");
					}catch(Exception e) {
						AudioPlayerService.stop();
					}

					startPlayProgressUpdater();
					audioDuration = mediaPlayer.getDuration();
					setAudioDuration(audioDuration);

					if(CommonResource.isCurrentAudioPlaylistIsShown()) {
						audioSimpleAdapter = AudioPlayerService.getAudioSimpleAdapter();
						audioSimpleAdapter.setSelectedPosition(currentAudioFile);
					}

					Thread addCurrentlyPlayedList = new Thread() {
						public void run() {
							PlaylistController.addCurrentlyPlayedList(CommonResource.getUser(audioPlayer),
									currentAudioFile);
						}
					};

					if ( !currentAudioFile.isLocalFile() ) {
						addCurrentlyPlayedList.start();
					}
				}
			}
		};

		private OnCompletionListener audioPlayCompletedEvent = new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				playNextAudio();
			}
		};

		public AudioMediaPlayerThread (FileItem audioFile) {
			// The given file replaces the static one read by the field initializer.
			this.currentAudioFile = audioFile;
			Log.e("currentAudioFile in Thread", currentAudioFile.getTitle());
		}

		/**
		 * Runs the whole setup, including the network probe and the blocking prepare, on the
		 * calling thread rather than in this worker.
		 */
		public void playAudio (FileItem audioFile) {
			this.currentAudioFile = audioFile;
			playAudio();
		}

		public void run() {
			playAudio();
		}

		public void setCurrentAudioFile (FileItem audioFile) {
			this.currentAudioFile = audioFile;
		}

		public FileItem getCurrentAudioFile () {
			return this.currentAudioFile;
		}

		private void playAudio () {
			String playUrl = this.currentAudioFile.getPath();
			Log.d(TAG,"playAudio "+playUrl);
			MediaPlayer player = null;

			// Only the current worker reports a failed probe; a replaced one ends silently.
			if (!this.currentAudioFile.isLocalFile() && ( testNetwork (playUrl) == false)) {
				Log.e(TAG, "Network Failed");
				if (currentAudioMediaPlayerThread == this) {
					handler.post(errorHandlingRunnable);
				}
			} else {
				try {
					// A thread that another track has replaced (desroyAudioPlaeyrThread) leaves the
					// shared player and the controls alone; the lock keeps that check and the
					// player's creation apart from the release there.
					synchronized (AudioPlayerService.this) {
						if (currentAudioMediaPlayerThread != this) {
							return;
						}
						handler.post(deactivateButtonRunnable);
						AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PREPARING);
						updateNotification("is preparing");

			            // Reuses a surviving player or creates one. Either way it is in the Idle
			            // state before setDataSource.
			            if (mediaPlayer == null) {
			            	mediaPlayer = new MediaPlayer();
			            } else {
			            	mediaPlayer.reset();
			            }
						// The local reference lets the slow setup below run outside the lock.
						// Anything those calls throw lands in the catch, which again checks
						// whether this worker is still current.
						player = mediaPlayer;
					}

					player.setDataSource(playUrl);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setOnCompletionListener(audioPlayCompletedEvent);
					player.setOnPreparedListener(audioPreparedEvent);
					player.setOnErrorListener(audioErrorEvent);
					// prepare blocks this worker until the source is ready, which is why the setup
					// runs off the UI thread.
					player.prepare();
					// Looping is taken from the mode at prepare time; audioLoopStatusChanged
					// changes it later on the live player.
					if(currentAudioLoopStatus == AUDIO_LOOP_SINGE) {
						player.setLooping(true);
					} else {
						player.setLooping(false);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e(TAG,"Exception");
					// Same check under the lock: only the current worker reports the failure and
					// drops the shared player.
					synchronized (AudioPlayerService.this) {
						if (currentAudioMediaPlayerThread == this) {
							handler.post(errorHandlingRunnable);
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Posted from workers and callbacks so the toast and widget changes run on the handler's
	 * thread. It pauses rather than releases, leaving the player for a later play tap.
	 */
	Runnable errorHandlingRunnable = new Runnable() {
        public void run() {
        	Toast.makeText (audioPlayer, audioPlayer.getResources().getString(R.string.serverNotFound) , Toast.LENGTH_SHORT).show();
			if ( null != mediaPlayer && mediaPlayer.isPlaying() == true ) {
				mediaPlayer.pause();
			}
			AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.STOP);
			updateNotification("is stoped");
            activateButtonRunnable.run();
		}	
	};
	
	/**
	 * Greys out every control while a track is set up or a seek is probed. The play image still
	 * shows pause or play by the current status.
	 */
	Runnable deactivateButtonRunnable = new Runnable() {
		public void run() {
			progressBar.setEnabled(false);
			playButton.setEnabled(false);
			if (AudioPlayer.getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
				playButton.setBackgroundDrawable(pauseBackgroundInvalid);
			} else {
				playButton.setBackgroundDrawable(playBackgroundInvalid);
			}
			stopButton.setEnabled(false);
			stopButton.setBackgroundDrawable(stopBackgroundInvalid);
			audioPlayNextButton.setEnabled(false);
			audioPlayNextButton.setBackgroundDrawable(nextButtonInvalidImage);
			audioPlayPreviousButton.setEnabled(false);
			audioPlayPreviousButton.setBackgroundDrawable(previousButtonInvalidImage);
			changeModeButton.setEnabled(false);
			changeModeButton.setBackgroundDrawable(playlistBackgroundInvalid);
			audioLoopStatusButton.setEnabled(false);
		}
	};

	/**
	 * Enables the controls again. Next and previous go through setPreviousNextButton so the
	 * list-end rule still applies. The seek bar is enabled only while PLAYING, and a STOP status
	 * also zeroes it.
	 */
	Runnable activateButtonRunnable = new Runnable() {
		public void run() {
			playButton.setEnabled(true);
			stopButton.setEnabled(true);
			stopButton.setBackgroundDrawable(stopBackground);
			setPreviousNextButton();
			changeModeButton.setEnabled(true);
			changeModeButton.setBackgroundDrawable(playlistBackground);
			audioLoopStatusButton.setEnabled(true);
			if(AudioPlayer.getCurrentPlayerStatus().equals(PlayerStatus.PLAYING)) {
				progressBar.setEnabled(true);
				playButton.setBackgroundDrawable(pauseBackground);
			} else if(AudioPlayer.getCurrentPlayerStatus().equals(PlayerStatus.STOP)) {
				progressBar.setEnabled(false);
				progressBar.setProgress(0);
				playButton.setBackgroundDrawable(playBackground);
			} else {
				progressBar.setEnabled(false);
				playButton.setBackgroundDrawable(playBackground);
			}
		}
	};

	/**
	 * Lights the button's parent layout while pressed. Returning false lets the click listener
	 * still fire.
	 */
	private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View touchedView, MotionEvent event) {
			// findViewById on a view with its own id finds that view itself, so buttonTarger is
			// the touched button.
			ImageButton buttonTarger = (ImageButton) touchedView.findViewById(touchedView.getId());
			LinearLayout buttonLayout = (LinearLayout) buttonTarger.getParent();

			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					buttonLayout.setBackgroundResource(R.drawable.ic_light_50);
				break;

				case MotionEvent.ACTION_UP:
					buttonLayout.setBackgroundColor(Color.TRANSPARENT);
				break;
			}

			return false;
		}
	};

	private View.OnClickListener audioLoopStatusChanged = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Example: status 2 plus one is 3, and 3 % 3 is 0, so taps cycle through no loop,
			// single, all, no loop.
			currentAudioLoopStatus ++;
			currentAudioLoopStatus = currentAudioLoopStatus % 3;
			// Runs first so the list-end buttons reflect the new mode.
			setPreviousNextButton();

			switch(currentAudioLoopStatus) {
				case AUDIO_NO_LOOP_STATUS:
					if(mediaPlayer != null) {
						mediaPlayer.setLooping(false);
					}
					audioLoopStatusButton.setBackgroundDrawable(noLoopBackground);
					CommonResource.showToast(audioPlayer, R.string.audio_no_loop, Toast.LENGTH_SHORT);
					break;

				case AUDIO_LOOP_SINGE:
					if(mediaPlayer != null) {
						// Only single mode loops inside the player. All mode instead relies on
						// playNextAudio wrapping at the end of the list.
						mediaPlayer.setLooping(true);
					}
					audioLoopStatusButton.setBackgroundDrawable(loopSingeBackground);
					CommonResource.showToast(audioPlayer, R.string.audio_loop_single, Toast.LENGTH_SHORT);
					break;

				case AUDIO_LOOP_ALL:
					if(mediaPlayer != null) {
						mediaPlayer.setLooping(false);
					}
					audioLoopStatusButton.setBackgroundDrawable(loopAllBackground);
					CommonResource.showToast(audioPlayer, R.string.audio_loop_all, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	private View.OnClickListener audioPlayEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With a player present, the tap toggles pause and resume. Without one, after stop or
			// a failure, it starts currentAudioFile from the beginning through playAudio.
			if(mediaPlayer != null) {
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playButton.setBackgroundDrawable(playBackground);
					AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PAUSED);
					updateNotification("is paused");
				} else {
					try {
						mediaPlayer.start();
						Log.e("mediaplayer", "start");
					}catch(Exception e) {
						if(mediaPlayer.isPlaying())
							mediaPlayer.pause();
					}
					playButton.setBackgroundDrawable(pauseBackground);
					AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
					updateNotification("is playing");
				}
			} else {
				playAudio();
			}
		}
	};

	private View.OnClickListener audioStopEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Releasing rather than pausing means the next play tap goes through playAudio and
			// prepares the track again.
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
				playButton.setBackgroundDrawable(playBackground);
			}
			AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.STOP);
			initAudioDuration();
		}
	};

	private View.OnClickListener changeModeEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The list is rebuilt before each switch, so list mode shows the current audioList and
			// selection.
			setFileList();
			switch(currentPlayMode) {
				case ALBUM:
					currentPlayMode = PlayMode.LIST;
					showCurrentPlayMode();
				break;

				case LIST:
					currentPlayMode = PlayMode.ALBUM;
					showCurrentPlayMode();
				break;
			}
		}
	};

	/**
	 * Resumes only what pauseMediaPlayer paused. The flag clears whether or not the player still
	 * exists.
	 */
	private void resumeMediaPlayer() {
		if(resumeRequired == true) {
			if(mediaPlayer != null) {
				if(!mediaPlayer.isPlaying()) {
					try {
						mediaPlayer.start();
						Log.e("mediaplayer", "start");
					}catch(Exception e) {
						if(mediaPlayer.isPlaying())
							mediaPlayer.pause();
					}
					playButton.setBackgroundDrawable(pauseBackground);
					AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
					updateNotification("is playing");
				}
			}
			resumeRequired = false;
		}
	}

	/**
	 * Sets PAUSED and the play image even when nothing was playing; only real playback sets
	 * resumeRequired.
	 */
	private void pauseMediaPlayer() {
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			resumeRequired = true;
			mediaPlayer.pause();
		}
		playButton.setBackgroundDrawable(playBackground);
		AudioPlayer.setCurrentPlayerStatus(SystemConfig.PlayerStatus.PAUSED);
		updateNotification("is paused");
	}

	/**
	 * Ringing and off-hook both pause, and a return to idle resumes. onCreate registers this
	 * listener and onDestroy unregisters it.
	 */
	class AudioTelephoneListener extends PhoneStateListener{
	 	public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i(TAG,"CALL_STATE_IDLE");
					resumeMediaPlayer();
				break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i(TAG,"CALL_STATE_OFFHOOK");
					pauseMediaPlayer();
				break;

				case TelephonyManager.CALL_STATE_RINGING:
					Log.i(TAG,"CALL_STATE_RINGING");
					pauseMediaPlayer();
				break;
			}
		}
	}

	/**
	 * Each status change refreshes the notification through the activity's showNotification.
	 */
	public void updateNotification(String status) {
		audioPlayer.showNotification();
	}

	/**
	 * Shows one layout and hides the other. The adapter is built first when none is shown yet, and
	 * built again for list mode.
	 */
	private void showCurrentPlayMode() {
		if(!CommonResource.isCurrentAudioPlaylistIsShown()) {
			setFileList();
		}
		switch(currentPlayMode) {
			case ALBUM:
				albumModeLayout.setVisibility(View.VISIBLE);
				listModeLayout.setVisibility(View.INVISIBLE);
			break;

			case LIST:
				setFileList();
				albumModeLayout.setVisibility(View.INVISIBLE);
				listModeLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Returns the adapter from the latest setFileList, or null before the first one.
	 */
	protected static AudioSimpleAdapter getAudioSimpleAdapter() {
		return audioSimpleAdapter;
	}

	/**
	 * Opens a connection with a 3 second connect timeout and reports whether connect succeeded.
	 * Any IOException, a malformed URL included, gives false. It blocks up to the timeout; run()
	 * and the seek code call it from worker threads.
	 */
	private boolean testNetwork ( String url ) {
		URLConnection mConnection;
		try {
			URL mUrl = new URL ( url );
			mConnection = mUrl.openConnection ();
			mConnection.setConnectTimeout (3000); //set the timeout in milliseconds ,3s
			mConnection.connect ();// this will wait for timeout
			return true;
		} catch (SocketException e) {
			e.printStackTrace ();
		} catch (SocketTimeoutException e) {
			e.printStackTrace ();
		}
		catch (IOException e) {
		  /*connection to the url is not possible*/
			e.printStackTrace ();
		}
		return false;
	}

	/**
	 * Static so the prepared callback can call it. It stops and resets the shared player to Idle,
	 * and if that throws IllegalStateException, it puts a new MediaPlayer in its place.
	 */
	public static void stop () {
		if(mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.reset();
			} catch (IllegalStateException e) {
				mediaPlayer = new MediaPlayer();
			}
			Log.e("status", "mediaPlayer.reset();");
		}
	}
}
