/*
 * Activity screen for audio playback that hands a playlist and current file to AudioPlayerService
 * through static fields, starts that service on every resume, and drives the music stream volume
 * from a seek bar and the hardware volume keys. When the screen pauses it posts an ongoing
 * notification for the current track, styled with a text color and size read once at creation from
 * a sample system notification layout. The notification ID is stored in CommonResource so the next
 * onCreate can cancel it. Playback status is a static field read and written through static
 * accessors, so it is shared by every instance.
 */
package com.zendavel.qmobile.mediaplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediacenter.component.AudioSimpleAdapter;
import com.zendavel.qmobile.mediaplayer.component.AudioPlayerService;
import com.zendavel.qmobile.vo.FileItem;

import java.util.ArrayList;

public class AudioPlayer extends Activity {
	static final private String TAG = "AudioPlayer";
	/**
	 * Static, so it outlives any single activity instance; the notification is skipped only when
	 * this is STOP.
	 */
	private static SystemConfig.PlayerStatus currentPlayerStatus = SystemConfig.PlayerStatus.PLAYING;

	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private ProgressDialog loadingProgressDialog;

	private int currentMode = 0;
	private SeekBar audioVolumeBar = null;
	private LinearLayout progressLayout = null;

	private AudioManager audioManager = null;
	private AudioSimpleAdapter audioSimpleAdapter = null;

	/**
	 * Per-instance ID from the object's hash code; showNotification cancels and reposts under this
	 * same value and records it in CommonResource.
	 */
	private int NOTIFICATION_ID = this.hashCode();
	/**
	 * Stays null until extractColors runs; null means the notification text color is left as the
	 * layout defines it.
	 */
	private Integer notification_text_color = null;
	private float notification_text_size = 20;
	/**
	 * Title placed in the sample notification so recurseGroup can find the system's title TextView
	 * by matching this exact text.
	 */
	private final String COLOR_SEARCH_RECURSE_TIP = "SAMPLE_TEXT";

	/**
	 * Writes the service's static fields directly, so it must run before the service reads them on
	 * start; showNotification later reads the same current file.
	 */
	public static void setAudioList(ArrayList<FileItem> audioList, FileItem file) {
		AudioPlayerService.audioList = audioList;
		AudioPlayerService.currentAudioFile = file;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "this.finish on create");
		setContentView(R.layout.audio_player);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.q, "QMobile", System.currentTimeMillis());
		// Reads notification styling before any pause can call showNotification.
		extractColors();

		// Clears the notification left by an earlier instance, then marks that none is active with
		// -1.
		notificationManager.cancel(CommonResource.getCurrentAudioPlayerNotification());
		CommonResource.setCurrentAudioPlayerNotification(-1);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "this.finish on start");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "this.finish on resume");
		// Runs on every resume, so views are rebound and the volume bar is resynced with the
		// system volume each time the screen returns.
		init();
		setAudioPlayerService();
	}

	private void setAudioPlayerService() {
		Log.i("status", "binding service");
		// Hands this activity to the service before startService, so the service has it when it
		// starts.
		AudioPlayerService.initService(this);
		Intent intent = new Intent(this, AudioPlayerService.class);
		startService(intent);
		CommonResource.setCurrentAudioPlayerServiceIntent(intent);
	}

	public void showNotification() {
		if (!currentPlayerStatus.equals(SystemConfig.PlayerStatus.STOP)) {
			notificationManager.cancel(this.hashCode());
			Intent intent = new Intent(this, AudioPlayer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// Tapping the notification brings this activity back to the front rather than starting
			// a new task.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.download_notification);
			if (notification_text_color != null) {
				contentView.setTextColor(R.id.DownloadingNumber, notification_text_color);
				contentView.setTextColor(R.id.FinishedNumber, notification_text_color);
			}
			if (notification_text_size > 0) {
				// Only the title view gets the extracted size; the artist and album line keeps its
				// layout size.
				contentView.setFloat(R.id.DownloadingNumber, "setTextSize", notification_text_size);
			}
			Log.i("Current song: ", AudioPlayerService.currentAudioFile.getTitle().equals("") ? AudioPlayerService.currentAudioFile.getName() : AudioPlayerService.currentAudioFile.getTitle());
			// Falls back to the file name when the track title is empty.
			contentView.setTextViewText(R.id.DownloadingNumber, AudioPlayerService.currentAudioFile.getTitle().equals("") ? AudioPlayerService.currentAudioFile.getName() : AudioPlayerService.currentAudioFile.getTitle());
			contentView.setTextViewText(R.id.FinishedNumber, AudioPlayerService.currentAudioFile.getArtist() + " - " + AudioPlayerService.currentAudioFile.getAlbum());
			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;
			// Ongoing means the user cannot swipe it away; only-alert-once keeps reposts silent.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
			Log.i("NOTIFICATION_ID", NOTIFICATION_ID + "");
			// Records the ID so the next onCreate can cancel this notification.
			CommonResource.setCurrentAudioPlayerNotification(NOTIFICATION_ID);
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	private void init() {
		audioVolumeBar = (SeekBar)findViewById(R.id.AudioVolumeBar);
		progressLayout = (LinearLayout)findViewById(R.id.InsideProgress);

		findViewById(R.id.AlbumImage).setOnClickListener(albumClickEvent);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioVolumeBar.setMax(maxVolume);
        audioVolumeBar.setProgress(currentVolume);
        audioVolumeBar.setOnSeekBarChangeListener(volumeChangedEvent);
	}

	private SeekBar.OnSeekBarChangeListener volumeChangedEvent = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		public void onStartTrackingTouch(SeekBar seekBar) {

		}
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int currentVolume = progress;
			// Applies any progress change, including ones set from code, so setProgress in the
			// volume key handlers also changes the real volume.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
	};

	private void audioVolumeUp() {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Step is a tenth of the maximum using integer division, e.g. max 15 gives step 1 and
        // current 14 becomes 15.
        int stepVolume = maxVolume/10;

        currentVolume = (currentVolume += stepVolume);
        // Clamps at the maximum so the bar never goes past its range.
        if(currentVolume > maxVolume)
        	currentVolume = maxVolume;

        audioVolumeBar.setMax(maxVolume);
        audioVolumeBar.setProgress(currentVolume);
        audioVolumeBar.setOnSeekBarChangeListener(volumeChangedEvent);
	}
	private void audioVolumeDown() {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Same tenth-of-maximum step as audioVolumeUp, e.g. max 30 gives step 3, so current 2 goes
        // to -1 and is clamped to 0.
        int stepVolume = maxVolume/10;

        currentVolume = (currentVolume -= stepVolume);
        if(currentVolume < 0)
        	currentVolume = 0;

        audioVolumeBar.setMax(maxVolume);
        audioVolumeBar.setProgress(currentVolume);
        audioVolumeBar.setOnSeekBarChangeListener(volumeChangedEvent);
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public AudioSimpleAdapter getAudioSimpleAdapter() {
		return audioSimpleAdapter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "this.finish on pause");
		showNotification();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "this.finish on stop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "this.finish on destroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume and back keys are reported as handled by returning true; all other keys go to the
		// default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioVolumeUp();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioVolumeDown();
		} else if(keyCode == KeyEvent.KEYCODE_BACK){
		 	finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public static void setCurrentPlayerStatus(SystemConfig.PlayerStatus currentPlayerStatus) {
		AudioPlayer.currentPlayerStatus = currentPlayerStatus;
	}

	public static SystemConfig.PlayerStatus getCurrentPlayerStatus() {
		return currentPlayerStatus;
	}

	/**
	 * Depth-first search for the TextView whose text equals the sample title; on a match it stores
	 * that view's default color and size and stops.
	 */
	private boolean recurseGroup(ViewGroup gp) {
		int count = gp.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (gp.getChildAt(i) instanceof TextView) {
				TextView text = (TextView) gp.getChildAt(i);
				String szText = text.getText().toString();
				if (COLOR_SEARCH_RECURSE_TIP.equals(szText)) {
					notification_text_color = text.getTextColors().getDefaultColor();
					notification_text_size = text.getTextSize();
					return true;
				}
			}
			else if (gp.getChildAt(i) instanceof ViewGroup) {
				boolean finded = recurseGroup((ViewGroup)gp.getChildAt(i));
				// Stops at the first match found in a nested group; a miss in a nested group keeps
				// scanning the remaining siblings.
				if (finded)
					return finded;
			}
		}
		// Reached on a miss at any level, setting black as the fallback; a later match in a
		// sibling overwrites it, and the size keeps its prior value.
		notification_text_color = getResources().getColor(android.R.color.black);
		return false;
	}

	// Reads the system notification text style from a sample notification layout
	private void extractColors() {
		if (notification_text_color == null) {
			try {
				// Builds a throwaway notification and inflates its content view into a temporary
				// layout, so the system's own text style can be read from real views.
				Notification ntf = new Notification();
				ntf.setLatestEventInfo(this, COLOR_SEARCH_RECURSE_TIP, "Utest", null);
				LinearLayout group = new LinearLayout(this);
				ViewGroup event = (ViewGroup) ntf.contentView.apply(this, group);
				recurseGroup(event);
				group.removeAllViews();
			} catch (Exception e) {
				// Any failure while building or inflating the sample falls back to black text.
				notification_text_color = getResources().getColor(android.R.color.black);
			}
		}
	}

	private void checkWifiSleepPolicy() {
		// Reads the Wi-Fi sleep policy, using the default policy when the setting is absent.
		int nValue = Settings.System.getInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		switch(nValue) {
		case Settings.System.WIFI_SLEEP_POLICY_NEVER:
			break;
		case Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED:
		case Settings.System.WIFI_SLEEP_POLICY_DEFAULT:
		// Every value except NEVER, including unknown ones, shows the prompt to change the
		// setting.
		default:
			showWifiSettingConfirmAlarm();
		}
	}

	private void showWifiSettingConfirmAlarm() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle("")
		.setMessage(getString(R.string.NoteDisableWifiAutoSleepMode))
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirm opens the system Wi-Fi settings screen; the dialog cannot be dismissed
				// without choosing a button.
				Intent intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
				startActivity(intent);
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create()
		.show();
	}

	public final class DismissLoadingProgressDialogRunnable implements Runnable {
		/**
		 * Dismisses the loadingProgressDialog field when run, so that field must already be
		 * assigned.
		 */
		public void run() {
			loadingProgressDialog.dismiss();
		}
	}

	private View.OnClickListener albumClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("album visiblity", "" + progressLayout.getVisibility());
			// Toggles the progress area; any state other than VISIBLE, including INVISIBLE,
			// becomes VISIBLE.
			if(progressLayout.getVisibility() == View.VISIBLE)
				progressLayout.setVisibility(View.GONE);
			else
				progressLayout.setVisibility(View.VISIBLE);
		}
	};
}
