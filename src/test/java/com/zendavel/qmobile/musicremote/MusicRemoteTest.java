/*
 * Robolectric tests of MusicRemoteControlCenter, which drives the player held by the standIn
 * server through MusicStationApi. seed puts the songs in place and sets that player's queue and
 * current song. open logs in through the hub, builds the screen from its start intent, and starts
 * MusicRemotePlayerService with the intent the screen sent. One service controller is kept per
 * test, and stopService destroys it afterwards. Waits idle the main looper for 20 ms per check so
 * the app's polls and timers run. The assertions read the server player's fields directly, so each
 * control tap is followed by a wait on that state.
 */
package com.zendavel.qmobile.musicremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.StandInTestCase;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.mediacenter.PlayersTest;

import standin.MusicStationApi;

/** The music remote: the server's own player driven from the phone. */
public class MusicRemoteTest extends StandInTestCase {

	/**
	 * The server-side player. Tests set its fields before connecting and read them after each
	 * control.
	 */
	private MusicStationApi.Player player;

	/** Songs a (200 s), b (3 s) in Music/, a cover, and the player on a at 5 s, queue a, b. */
	private void seed() throws Exception {
		// The player is taken from the server before anything is seeded, so a test can still
		// adjust it before open.
		player = MusicStationApi.of(standIn).player;
		File music = new File(media, "Music");
		music.mkdirs();
		mp3(new File(music, "a.mp3"), "Song A", "Artist A", "Album A", 200);
		mp3(new File(music, "b.mp3"), "Song B", "Artist B", "Album B", 3);
		try (FileOutputStream out = new FileOutputStream(new File(music, "cover.png"))) {
			// The cover bytes are decoded from the base64 literal with flags 0 and written beside
			// the songs.
			out.write(android.util.Base64.decode(
					"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
		}
		// Queue order matters: next from a reaches b, and previous from b returns to a.
		player.queue.addAll(Arrays.asList("/Music/a.mp3", "/Music/b.mp3"));
		player.play("/Music/a.mp3", 5);
	}

	/** Opens the remote from the hub and starts the service it asks for, as the system would. */
	private MusicRemoteControlCenter open(String user, String password) throws Exception {
		return open(loginToHub(user, password));
	}

	private MusicRemoteControlCenter open(MediaCenter hub) throws Exception {
		hub.findViewById(R.id.MusicRemote).performClick();
		Intent intent = waitForStart(hub, MusicRemoteControlCenter.class);
		// The controller is kept in the screen field so a test can later pause, stop and destroy
		// the activity.
		screen = Robolectric.buildActivity(MusicRemoteControlCenter.class, intent).setup();
		MusicRemoteControlCenter center = screen.get();
		startService(center);
		return center;
	}

	/**
	 * Built once per test and reused: later startService calls only run startCommand again with
	 * the new intent.
	 */
	private ServiceController<MusicRemotePlayerService> service;
	private ActivityController<MusicRemoteControlCenter> screen;

	@After
	public void stopService() {
		// Tests that never start the service leave this null.
		if (service != null) {
			service.destroy();
		}
	}

	private void startService(final Activity center) throws Exception {
		final Intent[] service = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next start intent from the shadow and consumes it.
				service[0] = shadowOf(center).getNextStartedService();
				return service[0] != null;
			}
		});
		assertNotNull("service not started", service[0]);
		// Only the first start builds and creates the service. Later starts feed the running one
		// the new intent, as a repeated start request would.
		if (this.service == null) {
			this.service = Robolectric.buildService(MusicRemotePlayerService.class, service[0]).create();
		}
		this.service.withIntent(service[0]).startCommand(0, 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits with the main looper's clock kept near real time, so the app's 1 s ticker runs. */
	private static void waitFor(final Callable<Boolean> condition) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Idling 20 ms per check moves the looper clock along with the checks, so a 1 s
				// ticker fires about once every fifty checks.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return condition.call();
			}
		});
	}

	private static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
		assertEquals(text, text(a, id));
	}

	@Test
	public void connectShowsTheServersPlayer() throws Exception {
		seed();
		// Volume 70 and repeat mode 2 are set on the server before connecting. The screen must
		// then show 70 and the loop-all status.
		player.volume = 70;
		player.repeatMode = 2;
		final MusicRemoteControlCenter center = open("admin", "admin");
		waitForText(center, R.id.AudioTitle, "Song A");
		assertEquals("Artist A", text(center, R.id.AudioArtist));
		assertEquals("Album A", text(center, R.id.AudioAlbum));
		// 200 s is shown as 03:20.
		assertEquals("03:20", text(center, R.id.AudioDuration));
		ListView queue = (ListView) center.findViewById(R.id.AlbumAudioList);
		assertEquals(2, queue.getAdapter().getCount());
		assertEquals(70, ((SeekBar) center.findViewById(R.id.AudioVolumeBar)).getProgress());
		assertEquals(MusicRemotePlayerService.AUDIO_LOOP_ALL, MusicRemotePlayerService.currentAudioLoopStatus);
		// The folder's 1 px cover, not the layout's 100 px placeholder.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Positions compare as mm:ss strings, which sort correctly while minutes stay two
				// digits. Playback started at 5 s, so 00:06 shows that the ticker moved.
				return coverWidth(center) == 1 && text(center, R.id.CurrentPosition).compareTo("00:06") >= 0;
			}
		});
		assertTrue(text(center, R.id.CurrentPosition), text(center, R.id.CurrentPosition).compareTo("00:06") >= 0);
		assertEquals(1, coverWidth(center));
		// A new player starts idle, so it can be prepared before any reset.
		final MusicRemotePlayer fresh = new MusicRemotePlayer(CommonResource.getMusicRemoteUser());
		// The new player must prepare without a reset and then be seen playing.
		assertTrue(fresh.prepare());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fresh.isPlaying();
			}
		});
		assertTrue(fresh.isPlaying());
	}

	private static int coverWidth(Activity center) {
		return PlayersTest.shownWidth((android.widget.ImageView) center.findViewById(R.id.AlbumImage));
	}

	@Test
	public void aUserWithoutLocalPlaybackGetsTheConnectionErrorAndRetries() throws Exception {
		seed();
		// alice is listed without local playback, so her first connect gets the connection error.
		// Clearing the list before Retry lets the second attempt through.
		MusicStationApi.of(standIn).withoutLocalPlayback.add("alice");
		MediaCenter hub = loginToHub("alice", "wonder");
		hub.findViewById(R.id.MusicRemote).performClick();
		final MusicRemoteControlCenter center = Robolectric
				.buildActivity(MusicRemoteControlCenter.class, waitForStart(hub, MusicRemoteControlCenter.class)).setup().get();
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(center.getString(R.string.connectionErrorInfo), shadowOf(error).getMessage().toString());
		MusicStationApi.of(standIn).withoutLocalPlayback.clear();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Retry makes the screen send a new start intent, which startService picks up.
		startService(center);
		waitForText(center, R.id.AudioTitle, "Song A");
	}

	/** Taps a player control once it is enabled (each request disables them until answered). */
	private static void tap(Activity a, int id) throws Exception {
		ready(a, id);
		// performClick returns true only when a click listener is set.
		assertTrue(a.findViewById(id).performClick());
	}

	private static void ready(final Activity a, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The play button is checked too, because a pending request disables all the
				// controls together.
				return a.findViewById(id).isEnabled() && a.findViewById(R.id.AudioPlayButton).isEnabled();
			}
		});
	}

	private static void drag(Activity a, int id, int to) throws Exception {
		ready(a, id);
		SeekBar bar = (SeekBar) a.findViewById(id);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// The calls come in drag order: start tracking, set the progress, stop tracking.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(to);
		listener.onStopTrackingTouch(bar);
	}

	private void waitForPlayer(final String source, final boolean playing) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.source.equals(source) && player.playing == playing;
			}
		});
		// Source and state are joined so a failure shows both.
		assertEquals(source + playing, player.source + player.playing);
		// A fresh poll is then awaited, so the next tap acts on this state.
		polled();
	}

	/** Waits until the app has the player's state from a status poll (it acts on what it polled). */
	private void polled() throws Exception {
		// Starts from the number of status checks the server has answered so far.
		final int checks = player.checks;
		final long[] seen = new long[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (seen[0] == 0 && player.checks > checks) {
					seen[0] = System.currentTimeMillis();
				}
				// Once a new check is seen, 300 ms more real time must pass, which gives the app
				// time to apply the answer.
				return seen[0] > 0 && System.currentTimeMillis() - seen[0] > 300;
			}
		});
	}

	@Test
	public void transportControlsDriveTheServersPlayer() throws Exception {
		seed();
		MusicRemoteControlCenter center = open("admin", "admin");
		waitForText(center, R.id.AudioTitle, "Song A");
		// The controls are enabled before the polls open; a request sent meanwhile is dropped.
		polled();
		tap(center, R.id.AudioPlayButton);
		waitForPlayer("/Music/a.mp3", false);
		// Pausing keeps the position, which started at 5 s.
		assertTrue(player.position() >= 5);
		tap(center, R.id.AudioPlayButton);
		waitForPlayer("/Music/a.mp3", true);
		tap(center, R.id.AudioNextButton);
		waitForPlayer("/Music/b.mp3", true);
		waitForText(center, R.id.AudioTitle, "Song B");
		tap(center, R.id.AudioPreviousButton);
		waitForPlayer("/Music/a.mp3", true);
		// Dragging to 150 seeks the server's player, and its position counts up from there.
		drag(center, R.id.AudioProgressBar, 150);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.position() >= 150;
			}
		});
		assertTrue(player.position() >= 150);
		drag(center, R.id.AudioVolumeBar, 30);
		// One loop tap must leave repeat mode 2 on the server, alongside the volume of 30.
		tap(center, R.id.AudioLoopStatus);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.volume == 30 && player.repeatMode == 2;
			}
		});
		assertEquals(30, player.volume);
		assertEquals(2, player.repeatMode);
		polled();
		// b (3 s) ends on the server, which loops round to a: the screen follows.
		tap(center, R.id.AudioNextButton);
		waitForText(center, R.id.AudioTitle, "Song B");
		waitForText(center, R.id.AudioTitle, "Song A");
		tap(center, R.id.AudioStopButton);
		waitForPlayer("/Music/a.mp3", false);
		// Stop keeps a as the source but rewinds it to 0.
		assertEquals(0, player.position());
	}

	/** Long-presses a row of a list and picks an item of the context menu it shows. */
	private static void longPressAndPick(ListView list, int row, String item) throws Exception {
		// The list is measured and laid out on a tall 480 x 40000 area, so every row, even row
		// 100, has a child view to long-press.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 40000);
		// getChildAt counts from the first visible child, which is row 0 here because the list has
		// not scrolled.
		assertTrue(list.getChildAt(row).performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			// Menu entries are matched by their text, so item must be the exact string shown.
			if (item.equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(item + " not in the menu");
	}

	@Test
	public void deleteFromNowPlaying() throws Exception {
		seed();
		final MusicRemoteControlCenter center = open("admin", "admin");
		waitForText(center, R.id.AudioTitle, "Song A");
		final ListView queue = (ListView) center.findViewById(R.id.AlbumAudioList);
		// Row 1 is b. Deleting it leaves a alone in both the server's queue and the list.
		longPressAndPick(queue, 1, center.getString(R.string.delete));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.queue.size() == 1 && queue.getAdapter().getCount() == 1;
			}
		});
		assertEquals(Arrays.asList("/Music/a.mp3"), player.queue);
		assertEquals(1, queue.getAdapter().getCount());
		// Deleting the only, current song leaves nothing current: the header clears.
		longPressAndPick(queue, 0, center.getString(R.string.delete));
		waitForText(center, R.id.AudioTitle, "");
		assertEquals(0, player.queue.size());
	}

	/** Waits until the list shows that many rows (footers aside), and returns the list. */
	private static ListView rows(Activity a, final int rows, final String first) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.MusicListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footers such as the load-more row are not counted. The first title must also
				// match, so the wait does not pass on a previous listing with the same count.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows
						&& first.equals(title(list, 0));
			}
		});
		assertEquals(rows + first, list.getAdapter().getCount() - list.getFooterViewsCount() + title(list, 0));
		return list;
	}

	@Test
	public void browseFoldersWithPaging() throws Exception {
		seed();
		File many = new File(media, "Many");
		new File(many, "Sub").mkdirs();
		// 119 songs plus the Sub folder make 120 entries. Pages of 50 show Sub and 49 files first,
		// then 100 rows, then all 120 after load all.
		for (int i = 0; i < 119; i++) {
			mp3(new File(many, String.format("m%03d.mp3", i)), "", "", "", 0);
		}
		MusicRemoteControlCenter center = open("admin", "admin");
		waitForText(center, R.id.AudioTitle, "Song A");
		center.findViewById(R.id.SelectTypeFolder).performClick();
		ListView list = rows(center, 2, "Many");
		assertEquals("2 folders", ((TextView) ReflectionHelpers.getField(center, "numberOfFilesView")).getText().toString());
		// Row 0 of the root listing is Many, which sorts ahead of Music.
		list.performItemClick(null, 0, 0);
		list = rows(center, 50, "Sub");
		assertEquals("1 folder, 49 files", ((TextView) ReflectionHelpers.getField(center, "numberOfFilesView")).getText().toString());
		TextView more = (TextView) ReflectionHelpers.getField(center, "loadMoreFilesView");
		assertEquals("Tap to load more files\nShowing 50 of 120 files", more.getText().toString());
		more.performClick();
		list = rows(center, 100, "Sub");
		// Row 100 is the footer after the 100 shown rows, and its long-press menu offers loading
		// all files.
		longPressAndPick(list, 100, center.getString(R.string.loadAllFiles));
		list = rows(center, 120, "Sub");
		// m118 is the last of the files m000 to m118 and sits at row 119, after Sub.
		assertEquals("m118.mp3", title(list, 119));
		// Back returns to the root listing, where row 1 is Music.
		center.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		rows(center, 2, "Many").performItemClick(null, 1, 1);
		rows(center, 2, "a.mp3");
		assertEquals("2 files", ((TextView) ReflectionHelpers.getField(center, "numberOfFilesView")).getText().toString());
	}

	private static String title(ListView list, int row) {
		// Footer rows give null. Item rows are maps whose ItemTitle key holds the shown title.
		return row < list.getAdapter().getCount() - list.getFooterViewsCount()
				? String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(row)).get("ItemTitle")) : null;
	}

	@Test
	public void browsePlaylistsAndRadio() throws Exception {
		seed();
		// The playlist names b before a, and its listing keeps that order.
		write(new File(media, "Road trip.m3u"), "#EXTM3U\nMusic/b.mp3\nMusic/a.mp3\n");
		// Each radio line is category|name|url. Two categories give two rows, and Jazz opens to
		// its two stations.
		write(new File(media, "radio.txt"), "Jazz|Jazz One|http://localhost/jazz1\nJazz|Jazz Two|http://localhost/jazz2\n"
				+ "News|News 24|http://localhost/news\n");
		MusicRemoteControlCenter center = open("alice", "wonder");
		waitForText(center, R.id.AudioTitle, "Song A");
		center.findViewById(R.id.SelectTypePlaylist).performClick();
		rows(center, 1, "Road trip").performItemClick(null, 0, 0);
		assertEquals("a.mp3", title(rows(center, 2, "b.mp3"), 1));
		// The click must return true, because this user's Radio selector has a listener.
		assertTrue(center.findViewById(R.id.SelectTypeRadio).performClick());
		ListView list = rows(center, 2, "Jazz");
		assertEquals("News", title(list, 1));
		list.performItemClick(null, 0, 0);
		assertEquals("Jazz Two", title(rows(center, 2, "Jazz One"), 1));
	}

	private static void write(File file, String text) throws Exception {
		java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private void waitForQueue(final String... paths) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.queue.equals(Arrays.asList(paths));
			}
		});
		assertEquals(Arrays.asList(paths), player.queue);
	}

	@Test
	public void playNowAndAddToNowPlaying() throws Exception {
		seed();
		// c lives in More, so the folder and playlist actions span two folders.
		new File(media, "More").mkdir();
		mp3(new File(media, "More/c.mp3"), "Song C", "", "", 100);
		write(new File(media, "Road trip.m3u"), "Music/b.mp3\nMore/c.mp3\n");
		MusicRemoteControlCenter center = open("admin", "admin");
		waitForText(center, R.id.AudioTitle, "Song A");
		center.findViewById(R.id.SelectTypeFolder).performClick();
		// Add all on More appends its only song to the queue, after a and b.
		longPressAndPick(rows(center, 2, "More"), 0, center.getString(R.string.addAllToNowPlaying));
		waitForQueue("/Music/a.mp3", "/Music/b.mp3", "/More/c.mp3");
		rows(center, 2, "More").performItemClick(null, 1, 1);
		// Play now queues the listing's songs and starts at the chosen one.
		longPressAndPick(rows(center, 2, "a.mp3"), 1, center.getString(R.string.playNow));
		waitForQueue("/Music/a.mp3", "/Music/b.mp3");
		// Each play action sends a new start intent, which startService feeds to the running
		// service.
		startService(center);
		waitForPlayer("/Music/b.mp3", true);
		waitForText(center, R.id.AudioTitle, "Song B");
		center.findViewById(R.id.SelectTypePlaylist).performClick();
		longPressAndPick(rows(center, 1, "Road trip"), 0, center.getString(R.string.playAllNow));
		waitForQueue("/Music/b.mp3", "/More/c.mp3");
		startService(center);
		waitForText(center, R.id.AudioTitle, "Song B");
		center.findViewById(R.id.SelectTypeFolder).performClick();
		rows(center, 2, "More").performItemClick(null, 0, 0);
		// A plain tap on a song in More replaces the queue with that one song and plays it.
		rows(center, 1, "c.mp3").performItemClick(null, 0, 0);
		waitForQueue("/More/c.mp3");
		startService(center);
		waitForText(center, R.id.AudioTitle, "Song C");
		waitForPlayer("/More/c.mp3", true);
	}

	@Test
	public void addAllAndPlayAllOnARadioCategory() throws Exception {
		seed();
		// Only Jazz is seeded, so the radio listing has one row. Its stations' URLs become queue
		// entries.
		write(new File(media, "radio.txt"), "Jazz|Jazz One|http://localhost/jazz1\nJazz|Jazz Two|http://localhost/jazz2\n");
		MusicRemoteControlCenter center = open("admin", "admin");
		waitForText(center, R.id.AudioTitle, "Song A");
		assertTrue(center.findViewById(R.id.SelectTypeRadio).performClick());
		longPressAndPick(rows(center, 1, "Jazz"), 0, center.getString(R.string.addAllToNowPlaying));
		// Add all appends both station URLs after the seeded a and b. Play all then replaces the
		// queue with the stations alone.
		waitForQueue("/Music/a.mp3", "/Music/b.mp3", "http://localhost/jazz1", "http://localhost/jazz2");
		longPressAndPick(rows(center, 1, "Jazz"), 0, center.getString(R.string.playAllNow));
		waitForQueue("http://localhost/jazz1", "http://localhost/jazz2");
		startService(center);
		waitForPlayer("http://localhost/jazz1", true);
	}

	@Test
	public void backToMediaCenterAsksAndStopsThePlayer() throws Exception {
		seed();
		MusicRemoteControlCenter center = open("admin", "admin");
		waitForText(center, R.id.AudioTitle, "Song A");
		Menu menu = new RoboMenu(center);
		center.onCreateOptionsMenu(menu);
		assertEquals(center.getString(R.string.backToMediaCenter), menu.getItem(0).getTitle().toString());
		center.onOptionsItemSelected(menu.getItem(0));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After Cancel the next load shows its own progress dialog.
		center.findViewById(R.id.SelectTypeFolder).performClick();
		// currentAlertDialog is read directly: after the cancelled question it must hold this
		// load's progress dialog, and that dialog must be showing.
		assertTrue(center.currentAlertDialog.isShowing());
		rows(center, 1, "Music");
		// The same menu item is picked again. This time the answer is yes, so the screen finishes.
		center.onOptionsItemSelected(menu.getItem(0));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(center.getString(R.string.areYouSure), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.isFinishing());
		// The lifecycle is driven to destroy, after which the screen must have stopped the
		// service.
		screen.pause().stop().destroy();
		assertEquals(MusicRemotePlayerService.class.getName(),
				shadowOf(center).getNextStoppedService().getComponent().getClassName());
	}

	/** Play now fails with the server gone; once the warning is confirmed the next load shows its progress. */
	@Test
	public void aFailedPlayNowWarnsAndTheNextLoadShowsItsProgress() throws Exception {
		seed();
		MusicRemoteControlCenter center = open("admin", "admin");
		waitForText(center, R.id.AudioTitle, "Song A");
		center.findViewById(R.id.SelectTypeFolder).performClick();
		rows(center, 1, "Music").performItemClick(null, 0, 0);
		ListView list = rows(center, 2, "a.mp3");
		// The server stops after the listing has loaded, so the tap's play-now request fails.
		standIn.stop();
		list.performItemClick(null, 0, 0);
		waitForDialog(center, R.string.serverNotFound).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		center.findViewById(R.id.SelectTypePlaylist).performClick();
		assertTrue(center.currentAlertDialog.isShowing());
	}

	@Test
	public void anAdminOnHttpsKeepsHttps() throws Exception {
		seed();
		standIn.stop();
		// The server is restarted with new arguments, and the hub login passes the extra true
		// flag. The remote must still load the player.
		standIn.start(0, 0, -1, -1);
		MusicRemoteControlCenter center = open(loginToHub("admin", "admin", true));
		waitForText(center, R.id.AudioTitle, "Song A");
	}

	private static AlertDialog waitForDialog(final Activity a, final int message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				// The wait matches on the message text, so an earlier dialog that is still showing
				// does not satisfy it.
				return d != null && d.isShowing() && a.getString(message).equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(message), String.valueOf(shadowOf(dialog).getMessage()));
		return dialog;
	}

	@Test
	public void noSoundDeviceGivesTheDeviceErrorUntilOneIsThere() throws Exception {
		seed();
		// With no sound device the connect gets the device error. Restoring the device before OK
		// lets the retry succeed.
		player.soundDevice = false;
		MusicRemoteControlCenter center = open("admin", "admin");
		AlertDialog error = waitForDialog(center, R.string.deviceErrorInfo);
		player.soundDevice = true;
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForText(center, R.id.AudioTitle, "Song A");
		ready(center, R.id.AudioStopButton);
		assertTrue(center.findViewById(R.id.AudioStopButton).isEnabled());
	}

	@Test
	public void noAnswerGivesTheConnectionErrorWithRetryAndCancel() throws Exception {
		seed();
		// alice is listed without radio, so the Radio selector gets no click listener.
		MusicStationApi.of(standIn).withoutRadio.add("alice");
		MediaCenter hub = loginToHub("alice", "wonder");
		// The server stops after login, so the remote's first request gets no answer.
		standIn.stop();
		hub.findViewById(R.id.MusicRemote).performClick();
		MusicRemoteControlCenter center = Robolectric
				.buildActivity(MusicRemoteControlCenter.class, waitForStart(hub, MusicRemoteControlCenter.class)).setup().get();
		assertTrue(!center.findViewById(R.id.SelectTypeRadio).hasOnClickListeners());
		startService(center);
		AlertDialog error = waitForDialog(center, R.string.connectionErrorInfo);
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = waitForDialog(center, R.string.connectionErrorInfo);
		// Retry fails again and must show a new dialog, not the same one. Cancel on that dialog
		// finishes the screen.
		assertTrue(again != error);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.isFinishing());
	}
}
