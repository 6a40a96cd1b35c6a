/*
 * Robolectric tests of the audio, photo and video players reached from the media center list. Each
 * test seeds files under media, opens the list through openMediaCenter and builds the player
 * activity from the intent the list sent. Audio plays through AudioPlayerService. Its static
 * mediaPlayer field is read by reflection and polled with waitFor until the ShadowMediaPlayer
 * streams the expected URL and is started. The photo tests send swipes, taps and pinches through
 * touch, which keeps a gesture's down time in the static field down, so each gesture must begin
 * with ACTION_DOWN. The static last holds the width seen by the latest check, for the timeout
 * message.
 */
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
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.zendavel.common.imagezoom.ImageViewMatrix;
import com.zendavel.qmobile.R;
import com.zendavel.qmobile.mediaplayer.AudioPlayer;
import com.zendavel.qmobile.mediaplayer.PhotoPlayer;
import com.zendavel.qmobile.mediaplayer.VideoPlayer;
import com.zendavel.qmobile.mediaplayer.component.AudioPlayerService;
import com.zendavel.qmobile.mediaplayer.component.LoadingProgressBar;
import com.zendavel.qmobile.vo.FileItem;

public class PlayersTest extends MediaTestCase {

	/** Runs the main looper, its clock moving on, until the condition holds (up to 30 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			// Idling for 200 ms moves the looper clock forward, so delayed posts run. The short
			// real sleep gives background threads time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		// On timeout the message carries last, the value that the latest waitForFullImage check
		// recorded.
		assertTrue("timed out " + last, condition.call());
	}

	/**
	 * Written only by waitForFullImage and read only by the failure message in waitFor.
	 */
	static String last;

	static MediaPlayer player() throws Exception {
		// The service keeps its player in a static field, so it is read with a null instance.
		// After the stop button the audio test expects it to be null.
		Field field = AudioPlayerService.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(null);
	}

	/** Waits until the service's player streams url and plays. */
	static MediaPlayer waitPlaying(final String url) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				MediaPlayer player = player();
				// The shadow compares data sources, so the URL is converted the same way it was
				// when registered with addMediaInfo.
				return player != null && DataSource.toDataSource(url).equals(shadowOf(player).getDataSource())
						&& shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
			}
		});
		return player();
	}

	/** Starts the service the way the platform would for the intent that the screen sent. */
	static ServiceController<AudioPlayerService> startService() {
		// Takes the next start intent the application recorded and runs create, then
		// onStartCommand with flags 0 and start id 1. It fails when the screen started no service.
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
		// The last argument gives each file 1 s, but the screen's 01:30 comes from the 90000 ms
		// MediaInfo registered for each URL below.
		mp3(new File(mix, "a.mp3"), "Alpha", "Band", "First", 1);
		mp3(new File(mix, "b.mp3"), "Beta", "Other", "Second", 1);
		mp3(new File(mix, "c.mp3"), "Gamma", "Band", "Third", 1);
		image(mix, "cover.png", 120, 120, 0x0000ff);
		MediaCenterList list = openMediaCenter();
		// Row 0 of the root is opened as the Mix folder, and the Music filter then lists its three
		// songs.
		tap(listView(list), 0);
		waitForRows(list);
		list.findViewById(R.id.SelectTypeMusic).performClick();
		waitForRows(list);
		for (String song : new String[] {"a", "b", "c"}) {
			// ShadowMediaPlayer needs info registered for each data source before it is prepared.
			// Each song gets 90000 ms, shown as 01:30, and a preparation delay of 0.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songUrl(song)), new ShadowMediaPlayer.MediaInfo(90000, 0));
		}

		tap(listView(list), 0);
		// The player screen and the service are built separately, because the service only runs
		// once startService feeds it the intent the screen sent.
		ActivityController<AudioPlayer> playing = Robolectric.buildActivity(AudioPlayer.class, waitForStart(list, AudioPlayer.class)).setup();
		AudioPlayer screen = playing.get();
		ServiceController<AudioPlayerService> service = startService();
		MediaPlayer player = waitPlaying(songUrl("a"));
		assertEquals("Alpha", text(screen, R.id.AudioTitle));
		assertEquals("Band", text(screen, R.id.AudioArtist));
		assertEquals("First", text(screen, R.id.AudioAlbum));
		assertEquals("01:30", text(screen, R.id.AudioDuration));
		final ImageView cover = (ImageView) screen.findViewById(R.id.AlbumImage);
		// The folder's 120 px cover, not the layout's 100 px placeholder.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shownWidth(cover) == 120;
			}
		});
		assertEquals(120, shownWidth(cover));

		screen.findViewById(R.id.AudioPlayButton).performClick();
		// The play button toggles: the first click pauses the started player, and the second
		// starts it again.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		screen.findViewById(R.id.AudioPlayButton).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		SeekBar progress = (SeekBar) screen.findViewById(R.id.AudioProgressBar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(progress).getOnSeekBarChangeListener();
		// Seeking calls the listener's start and stop callbacks around setProgress, in the order a
		// drag would. 45000 is half of the 90000 ms track.
		seek.onStartTrackingTouch(progress);
		progress.setProgress(45000);
		seek.onStopTrackingTouch(progress);
		final MediaPlayer seeking = player;
		// The position is polled until it reaches the seek target, rather than read once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return seeking.getCurrentPosition() >= 45000;
			}
		});
		assertTrue(player.getCurrentPosition() >= 45000);

		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) screen.findViewById(R.id.AudioVolumeBar)).setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);

		// Each click on the loop status moves from one mode to the next, from repeat one to repeat
		// all to off. As the looping array records, only repeat one sets the player's own looping
		// flag.
		String[] toasts = {"Repeat one song", "Repeat all songs", "Repeat off"};
		boolean[] looping = {true, false, false};
		for (int i = 0; i < 3; i++) {
			screen.findViewById(R.id.AudioLoopStatus).performClick();
			assertEquals(toasts[i], ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
			assertEquals(looping[i], player.isLooping());
		}

		// Next and previous switch the service's player to another URL. waitPlaying matches on the
		// data source, so it also proves the song changed.
		screen.findViewById(R.id.AudioNextButton).performClick();
		waitPlaying(songUrl("b"));
		assertEquals("Beta", text(screen, R.id.AudioTitle));
		assertEquals("Other", text(screen, R.id.AudioArtist));
		screen.findViewById(R.id.AudioPreviousButton).performClick();
		player = waitPlaying(songUrl("a"));
		// Stop clears the static player and leaves the old instance in the END state. Play then
		// starts song a again.
		screen.findViewById(R.id.AudioStopButton).performClick();
		assertEquals(null, player());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		screen.findViewById(R.id.AudioPlayButton).performClick();
		waitPlaying(songUrl("a"));

		// After back and pause the service keeps playing, and it must have posted an ongoing
		// notification.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		playing.pause();
		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Another song tapped in the Music filter replaces the one playing.
		tap(listView(list), 2);
		// The new screen asks the running service to stop. Its controller is destroyed by hand,
		// and a new one is built from the next start intent.
		screen = Robolectric.buildActivity(AudioPlayer.class, waitForStart(list, AudioPlayer.class)).setup().get();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		service.destroy();
		service = startService();
		waitPlaying(songUrl("c"));
		assertEquals("Gamma", text(screen, R.id.AudioTitle));
		service.destroy();

		// A service stopped within a second of its start plays nothing, and a call after it is
		// gone posts no notification.
		tap(listView(list), 1);
		Robolectric.buildActivity(AudioPlayer.class, waitForStart(list, AudioPlayer.class)).setup();
		service = startService();
		service.destroy();
		// Three seconds on the looper clock let any delayed start run. The thread field staying
		// null shows that none began.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Field thread = AudioPlayerService.class.getDeclaredField("currentAudioMediaPlayerThread");
		thread.setAccessible(true);
		assertEquals(null, thread.get(service.get()));
		// Notifications are cleared first, so the ringing call state set on the destroyed
		// service's telephony manager must post nothing new.
		notifications.cancelAll();
		shadowOf((TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	String sid;

	String songUrl(String song) {
		if (sid == null) {
			// The sid is read once from the logged-in user and cached. The URL is built the way
			// the app sends it, with the folder path's slashes percent-encoded as %2F.
			sid = com.zendavel.qmobile.mediacenter.common.CommonResource.getUser(RuntimeEnvironment.getApplication()).getSid();
		}
		return "http://localhost:" + standIn.port() + "/MSV2/api/get_file_api.php?sid=" + sid + "&f=%2FMix%2F" + song
				+ ".mp3&from=gphone";
	}

	static long down;

	/** Sends one touch event (pointers at x, y pairs), then lets 20 ms pass. */
	static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, so two pairs make a two-pointer event. An odd trailing value is
		// ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = android.os.SystemClock.uptimeMillis();
		// The down time is taken at ACTION_DOWN and reused by the later events of the same
		// gesture, so all of them report one down time.
		down = action == MotionEvent.ACTION_DOWN ? now : down;
		// The trailing arguments give meta state 0, button state 0, x and y precision 1, and
		// device id, edge flags, source and flags 0.
		view.dispatchTouchEvent(MotionEvent.obtain(down, now, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Moving the clock 20 ms after each event spaces the gesture out, so the swipe and tap
		// detection sees time pass between events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	public static int shownWidth(ImageView view) {
		// Returns the width of the shown bitmap, which tells apart photos of different widths, or
		// -1 when no BitmapDrawable is set.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	static void waitForFullImage(final ImageView view, final int width) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				last = shownWidth(view) + "";
				return shownWidth(view) == width;
			}
		});
	}

	@Test
	public void viewPhotos() throws Exception {
		File pics = new File(media, "Pics");
		// notes.txt sits in the same folder as the photos. The viewer's count of 3 shows that it
		// is left out.
		write(new File(pics, "notes.txt"), new byte[] {1});
		image(pics, "p1.png", 300, 200, 0xff0000);
		image(pics, "p2.png", 240, 160, 0x00ff00);
		image(pics, "p3.jpg", 200, 300, 0x0000ff);
		MediaCenterList list = openMediaCenter();
		tap(listView(list), 0);
		waitForRows(list);
		// Row 2 is opened as p2.png, so the viewer starts on the second of three photos.
		tap(listView(list), 2);
		PhotoPlayer screen = Robolectric.buildActivity(PhotoPlayer.class, waitForStart(list, PhotoPlayer.class)).setup().get();
		TextView counter = (TextView) screen.findViewById(R.id.CurrentPhotoCounter);
		ImageView image = (ImageView) screen.findViewById(R.id.CurrentPhoto);
		View previous = screen.findViewById(R.id.PhotoPreviousTouch), next = screen.findViewById(R.id.PhotoNextTouch);
		// Photos are told apart by width: p1 is 300, p2 240 and p3 200.
		waitForFullImage(image, 240);
		assertEquals("2 of 3", counter.getText().toString());
		assertEquals("p2.png", ((TextView) screen.findViewById(R.id.CurrentPhotoTitle)).getText().toString());

		next.performClick();
		waitForFullImage(image, 200);
		assertEquals("3 of 3|p3.jpg", counter.getText() + "|" + ((TextView) screen.findViewById(R.id.CurrentPhotoTitle)).getText());
		// On the last photo the next touch area is disabled. A swipe right from x 100 to 400 then
		// goes back to p2.
		assertEquals(false, next.isEnabled());
		touch(image, MotionEvent.ACTION_DOWN, 100, 300);
		touch(image, MotionEvent.ACTION_MOVE, 250, 300);
		touch(image, MotionEvent.ACTION_UP, 400, 300);
		waitForFullImage(image, 240);
		previous.performClick();
		waitForFullImage(image, 300);
		assertEquals("1 of 3", counter.getText().toString());
		assertEquals(false, previous.isEnabled());
		// A swipe left from x 400 to 100 moves forward, from p1 to p2.
		touch(image, MotionEvent.ACTION_DOWN, 400, 300);
		touch(image, MotionEvent.ACTION_MOVE, 250, 300);
		touch(image, MotionEvent.ACTION_UP, 100, 300);
		waitForFullImage(image, 240);
		assertEquals("2 of 3", counter.getText().toString());

		View header = screen.findViewById(R.id.Header);
		for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
			// A tap in place toggles the header and bottom menu: the first tap hides them and the
			// second shows them. The one second of idling lets any delayed toggle run.
			touch(image, MotionEvent.ACTION_DOWN, 200, 300);
			touch(image, MotionEvent.ACTION_UP, 200, 300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(visibility, header.getVisibility());
			assertEquals(visibility, screen.findViewById(R.id.BottomMenu).getVisibility());
		}

		touch(image, MotionEvent.ACTION_DOWN, 60, 100);
		// The second finger goes down with its pointer index shifted into the action. Each move
		// spreads the fingers 8 px further apart across and 12 px down, so the span grows and the
		// scale must rise above 1.2.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 400);
		for (int step = 1; step <= 5; step++) {
			touch(image, MotionEvent.ACTION_MOVE, 60 - 8 * step, 100 - 12 * step, 260 + 8 * step, 400 + 12 * step);
		}
		assertTrue(((ImageViewMatrix) image).getScale() > 1.2f);
	}

	@Test
	public void localPhotoDecodedAfterMovingOnIsDropped() throws Exception {
		ArrayList<FileItem> photos = new ArrayList<FileItem>();
		// FileItems are built directly, so the viewer opens without the list: the first is a 4000
		// x 3000 photo and the second a 240 x 160 one.
		for (File file : new File[] {image(media, "big.png", 4000, 3000, 0xff0000), image(media, "small.png", 240, 160, 0x00ff00)}) {
			photos.add(new FileItem(file.getName(), "png", "image", file.getPath(), media.getPath() + "/"));
		}
		// The list and the current photo are set statically before the activity is built, with the
		// big photo current.
		PhotoPlayer.setPhotoList(photos, photos.get(0));
		PhotoPlayer screen = Robolectric.buildActivity(PhotoPlayer.class).setup().get();
		Field decoding = PhotoPlayer.class.getDeclaredField("updateCurrentImageThread");
		decoding.setAccessible(true);
		// The big photo's decoding thread is kept before the next click replaces the field with
		// the small photo's thread.
		Thread big = (Thread) decoding.get(screen);
		// The user moves on while the big photo still decodes; it finishes last and must not show.
		screen.findViewById(R.id.PhotoNextTouch).performClick();
		((Thread) decoding.get(screen)).join();
		// Both threads are joined and the looper is then idled, so every posted result runs. The
		// screen must still show the 240 px photo.
		big.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 of 2", ((TextView) screen.findViewById(R.id.CurrentPhotoCounter)).getText().toString());
		assertEquals(240, shownWidth((ImageView) screen.findViewById(R.id.CurrentPhoto)));
	}

	/**
	 * Counts the live threads named Progress.
	 */
	static int progressThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			count += thread.getName().equals("Progress") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void loadingBarRunsOneThreadUntilDismissed() throws Exception {
		LoadingProgressBar bar = new LoadingProgressBar(RuntimeEnvironment.getApplication());
		bar.startAnimation();
		// A second startAnimation must not start a second thread.
		bar.startAnimation();
		assertEquals(1, progressThreads());
		bar.dismiss();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progressThreads() == 0;
			}
		});
	}

	@Test
	public void playVideo() throws Exception {
		// The clip's content is never decoded. Only its name and path reach the video view, as the
		// expected URL shows.
		write(new File(media, "clip.mp4"), new byte[2048]);
		MediaCenterList list = openMediaCenter();
		tap(listView(list), 0);
		VideoPlayer screen = Robolectric.buildActivity(VideoPlayer.class, waitForStart(list, VideoPlayer.class)).setup().get();
		VideoView video = (VideoView) screen.findViewById(R.id.CurrentVideo);
		String sid = com.zendavel.qmobile.mediacenter.common.CommonResource.getUser(screen).getSid();
		assertEquals("http://localhost:" + standIn.port() + "/MSV2/api/get_file_api.php?sid=" + sid + "&f=%2Fclip.mp4&from=gphone",
				shadowOf(video).getVideoPath());

		String[] titles = {screen.getString(R.string.StretchVideoSize), screen.getString(R.string.OriginalVideoSize)};
		// The menu has one item, which names the other size mode each time: the first pick is
		// stretch and the second original. rules holds the expected left-align and centre values
		// after each pick.
		int[][] rules = {{1, 0}, {0, 1}};
		for (int i = 0; i < 2; i++) {
			RoboMenu menu = new RoboMenu(screen);
			screen.onPrepareOptionsMenu(menu);
			assertEquals(1, menu.size());
			assertEquals(titles[i], menu.getItem(0).getTitle().toString());
			screen.onOptionsItemSelected(menu.getItem(0));
			int[] set = ((RelativeLayout.LayoutParams) video.getLayoutParams()).getRules();
			assertEquals(rules[i][0], set[RelativeLayout.ALIGN_PARENT_LEFT]);
			assertEquals(rules[i][1], set[RelativeLayout.CENTER_HORIZONTAL]);
		}

		// One tap (down and up) shows the status bar.
		touch(video, MotionEvent.ACTION_DOWN, 100, 100);
		touch(video, MotionEvent.ACTION_UP, 100, 100);
		// FLAG_FULLSCREEN being cleared means the status bar shows.
		assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Recreated after the process died, the screen has no file set and still opens.
		VideoPlayer.setVideoFile(null);
		Robolectric.buildActivity(VideoPlayer.class).setup();
	}
}
