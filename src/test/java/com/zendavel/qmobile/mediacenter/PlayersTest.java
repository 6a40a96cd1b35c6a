package com.zendavel.qmobile.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.mediaplayer.AudioPlayer;
import com.zendavel.qmobile.mediaplayer.component.AudioPlayerService;

public class PlayersTest extends MediaTestCase {

	/** Runs the main looper, its clock moving on, until the condition holds (up to 30 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	static MediaPlayer player() throws Exception {
		Field field = AudioPlayerService.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(null);
	}

	/** Waits until the service's player streams url and plays. */
	static MediaPlayer waitPlaying(final String url) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				MediaPlayer player = player();
				return player != null && DataSource.toDataSource(url).equals(shadowOf(player).getDataSource())
						&& shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
			}
		});
		return player();
	}

	/** Starts the service the way the platform would for the intent that the screen sent. */
	static ServiceController<AudioPlayerService> startService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(intent);
		return Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);
	}

	static String text(AudioPlayer screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void playAudio() throws Exception {
		File mix = new File(media, "Mix");
		mp3(mix, "a.mp3", "Alpha", "Band", "First");
		mp3(mix, "b.mp3", "Beta", "Other", "Second");
		mp3(mix, "c.mp3", "Gamma", "Band", "Third");
		image(mix, "cover.png", 120, 120, 0x0000ff);
		MediaCenterList list = openMediaCenter();
		tap(listView(list), 0);
		waitForRows(list);
		list.findViewById(R.id.SelectTypeMusic).performClick();
		waitForRows(list);
		for (String song : new String[] {"a", "b", "c"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songUrl(song)), new ShadowMediaPlayer.MediaInfo(90000, 0));
		}

		tap(listView(list), 0);
		ActivityController<AudioPlayer> playing = Robolectric.buildActivity(AudioPlayer.class, waitForStart(list, AudioPlayer.class)).setup();
		AudioPlayer screen = playing.get();
		ServiceController<AudioPlayerService> service = startService();
		MediaPlayer player = waitPlaying(songUrl("a"));
		assertEquals("Alpha", text(screen, R.id.AudioTitle));
		assertEquals("Band", text(screen, R.id.AudioArtist));
		assertEquals("First", text(screen, R.id.AudioAlbum));
		assertEquals("01:30", text(screen, R.id.AudioDuration));
		final ImageView cover = (ImageView) screen.findViewById(R.id.AlbumImage);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cover.getDrawable() instanceof BitmapDrawable;
			}
		});

		screen.findViewById(R.id.AudioPlayButton).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		screen.findViewById(R.id.AudioPlayButton).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		SeekBar progress = (SeekBar) screen.findViewById(R.id.AudioProgressBar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(progress).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(progress);
		progress.setProgress(45000);
		seek.onStopTrackingTouch(progress);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.getCurrentPosition() >= 45000);

		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) screen.findViewById(R.id.AudioVolumeBar)).setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);

		String[] toasts = {"Repeat one song", "Repeat all songs", "Repeat off"};
		boolean[] looping = {true, false, false};
		for (int i = 0; i < 3; i++) {
			screen.findViewById(R.id.AudioLoopStatus).performClick();
			assertEquals(toasts[i], ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
			assertEquals(looping[i], player.isLooping());
		}

		screen.findViewById(R.id.AudioNextButton).performClick();
		waitPlaying(songUrl("b"));
		assertEquals("Beta", text(screen, R.id.AudioTitle));
		assertEquals("Other", text(screen, R.id.AudioArtist));
		screen.findViewById(R.id.AudioPreviousButton).performClick();
		player = waitPlaying(songUrl("a"));
		screen.findViewById(R.id.AudioStopButton).performClick();
		assertEquals(null, player());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		screen.findViewById(R.id.AudioPlayButton).performClick();
		waitPlaying(songUrl("a"));

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		playing.pause();
		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Another song tapped in the Music filter replaces the one playing.
		tap(listView(list), 2);
		screen = Robolectric.buildActivity(AudioPlayer.class, waitForStart(list, AudioPlayer.class)).setup().get();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		service.destroy();
		startService();
		waitPlaying(songUrl("c"));
		assertEquals("Gamma", text(screen, R.id.AudioTitle));
	}

	String sid;

	String songUrl(String song) {
		if (sid == null) {
			sid = com.zendavel.qmobile.mediacenter.common.CommonResource.getUser(RuntimeEnvironment.getApplication()).getSid();
		}
		return "http://localhost:" + standIn.port() + "/MSV2/api/get_file_api.php?sid=" + sid + "&f=%2FMix%2F" + song
				+ ".mp3&from=gphone";
	}
}
