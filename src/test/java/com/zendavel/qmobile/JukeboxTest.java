package com.zendavel.qmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.jukebox.JukeboxPlaylists;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.mediaplayer.AudioPlayer;
import com.zendavel.qmobile.mediaplayer.component.AudioPlayerService;
import com.zendavel.qmobile.servermanager.CacheSettings;
import com.zendavel.qmobile.vo.FileItem;

/** The jukebox: playlists, albums, artists and songs from the stand-in, and the recently played list. */
public class JukeboxTest extends StandInTestCase {

	/**
	 * Set by play and destroyed in stopPlaying; it stays null in tests that never start a song.
	 */
	private ServiceController<AudioPlayerService> playing;
	/**
	 * Set by openJukebox; clearingTheRecentlyPlayedListStartsANewOne opens the hub's menu through
	 * it.
	 */
	private MediaCenter hub;

	@Before
	public void songs() throws Exception {
		// A fresh phone process caches no recently played list.
		SystemConfig.CURRENTLY_PLAYED_PLAYLIST_ID = "";
		// The tests' expected rows rest on these tags: Ann has two songs, Bob only Gamma, and
		// First Light holds both Alpha and Gamma.
		mp3(new File(media, "Music/a.mp3"), "Alpha", "Ann", "First Light", 1);
		// A comma in a file name, as in many a song's.
		mp3(new File(media, "Music/b, c.mp3"), "Beta", "Ann", "Second", 1);
		// Tagged into album First Light, as Alpha is, so opening that album lists two songs.
		mp3(new File(media, "Music/More/c.mp3"), "Gamma", "Bob", "First Light", 1);
		// What the phone is given to play decodes as ten minutes of audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** The player service ends with the test, as with its process. */
	@After
	public void stopPlaying() {
		// Null when the test never called play, since only play creates the controller.
		if (playing != null) {
			playing.destroy();
		}
	}

	@Test
	public void tabsListWhatTheServerHoldsAndASongPlaysItsList() throws Exception {
		// A playlist the user made elsewhere (e.g. on the server's own pages).
		String sid = standIn.login("admin");
		get("manage_api.php?sid=" + sid + "&act=playlist&do=add&playlist_name=Road&item_path=%252FMusic%252FMore%252Fc.mp3");
		get("manage_api.php?sid=" + sid + "&act=playlist&do=save&pl_id=1&playlist_name=Road&item_path=%2FMusic%2FMore%2Fc.mp3,%2FMusic%2Fa.mp3");
		// The save above orders the playlist c.mp3 then a.mp3, so Road later opens as Gamma, Alpha
		// rather than in file or title order.
		JukeboxPlaylists jukebox = openJukebox();
		ListView list = (ListView) jukebox.findViewById(R.id.PlayListsListView);
		awaitRows(list, "Road");
		// The count row, reached with the keys and pressed, opens nothing.
		shadowOf(list).performItemClick(1);
		// Row 0 is Road itself.
		shadowOf(list).performItemClick(0);
		awaitRows(list, "Gamma", "Alpha");
		// Back from a playlist's songs returns to the list of playlists, not out of the jukebox.
		jukebox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitRows(list, "Road");

		jukebox.findViewById(R.id.JukeboxAlbums).performClick();
		awaitRows(list, "First Light", "Second");
		// First Light, row 0, holds Gamma and Alpha, in the same order as in the songs tab.
		shadowOf(list).performItemClick(0);
		awaitRows(list, "Gamma", "Alpha");
		jukebox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitRows(list, "First Light", "Second");

		jukebox.findViewById(R.id.JukeboxArtists).performClick();
		awaitRows(list, "Ann", "Bob");
		// Row 1 is Bob, whose only song is Gamma.
		shadowOf(list).performItemClick(1);
		awaitRows(list, "Gamma");

		jukebox.findViewById(R.id.JukeboxSongs).performClick();
		// The tab lists songs in the server's order, not by title.
		awaitRows(list, "Gamma", "Alpha", "Beta");
		// With three songs, row 3 is the count row past them; the click on row 2 that follows
		// plays Beta.
		shadowOf(list).performItemClick(3);
		shadowOf(list).performItemClick(2);
		play(jukebox, "Beta");
		// The service queues the whole song list in its shown order, not just the song that was
		// clicked.
		assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(AudioPlayerService.audioList));
	}

	@Test
	public void playedSongsGoFirstInTheRecentlyPlayedList() throws Exception {
		JukeboxPlaylists jukebox = openJukebox();
		ListView list = (ListView) jukebox.findViewById(R.id.PlayListsListView);
		String sid = standIn.login("admin");
		AudioPlayer player = playAlphaFromTheSongs(jukebox, list, sid);
		// The next button moves from Alpha to Beta; the newest song goes first, so the server's
		// list reads Beta, Alpha.
		player.findViewById(R.id.AudioNextButton).performClick();
		awaitRecentlyPlayed(sid, "Beta", "Alpha");
		// Going back to Alpha moves it to the front again without a second entry, giving Alpha,
		// Beta.
		player.findViewById(R.id.AudioPreviousButton).performClick();
		awaitRecentlyPlayed(sid, "Alpha", "Beta");
		jukebox.findViewById(R.id.JukeboxRecnetlyPlayList).performClick();
		awaitRows(list, "Alpha", "Beta");
	}

	@Test
	public void clearingTheRecentlyPlayedListStartsANewOne() throws Exception {
		JukeboxPlaylists jukebox = openJukebox();
		ListView list = (ListView) jukebox.findViewById(R.id.PlayListsListView);
		String sid = standIn.login("admin");
		AudioPlayer player = playAlphaFromTheSongs(jukebox, list, sid);
		// Kept so that the list made after clearing can be shown to have a new pl_id.
		String first = recentlyPlayedId(sid);

		// Menu item 1 is expected to start CacheSettings, which waitForStart on the next line
		// checks.
		shadowOf(hub).clickMenuItem(1);
		Activity settings = Robolectric.buildActivity(CacheSettings.class, waitForStart(hub, CacheSettings.class)).setup().get();
		settings.findViewById(R.id.DeleteCachedListButton).performClick();
		// The delete button removes the list on the server at once, with no waiting needed.
		assertEquals(null, recentlyPlayedId(sid));

		// Playing on after the clear makes a new list that holds only the next song, Beta.
		player.findViewById(R.id.AudioNextButton).performClick();
		awaitRecentlyPlayed(sid, "Beta");
		assertNotEquals(first, recentlyPlayedId(sid));
		jukebox.findViewById(R.id.JukeboxRecnetlyPlayList).performClick();
		awaitRows(list, "Beta");
	}

	/** Plays Alpha from the songs tab and waits until it heads the recently played list. */
	private AudioPlayer playAlphaFromTheSongs(JukeboxPlaylists jukebox, ListView list, String sid) throws Exception {
		jukebox.findViewById(R.id.JukeboxSongs).performClick();
		awaitRows(list, "Gamma", "Alpha", "Beta");
		shadowOf(list).performItemClick(1);
		AudioPlayer player = play(jukebox, "Alpha");
		awaitRecentlyPlayed(sid, "Alpha");
		return player;
	}

	/** The pl_id of the user's "Recently Play List" on the stand-in, or null. */
	String recentlyPlayedId(String sid) throws Exception {
		// Matches only a pl_id directly followed by that name element, and takes the first such
		// match in the answer.
		Matcher list = Pattern.compile("<pl_id>([^<]*)</pl_id><name>Recently Play List</name>")
				.matcher(get("get_list_api.php?sid=" + sid + "&type=audio&mode=playlist"));
		return list.find() ? list.group(1) : null;
	}

	/** Waits until the stand-in's recently played list holds these songs in this order. */
	void awaitRecentlyPlayed(final String sid, String... titles) throws Exception {
		final List<String> expected = Arrays.asList(titles);
		// Refilled on every poll and cleared first, so after the wait it holds the last snapshot
		// for the assertion below.
		final List<String> found = new ArrayList<String>();
		await(() -> {
			found.clear();
			String id = recentlyPlayedId(sid);
			Matcher title = Pattern.compile("<title>([^<]*)</title>")
					.matcher(id == null ? "" : get("get_list_api.php?sid=" + sid + "&type=audio&mode=playlist&pl_id=" + id));
			while (title.find()) {
				found.add(title.group(1));
			}
			return found.equals(expected);
		});
		// Repeats the check because await returns silently after 30 s; this turns a timeout into a
		// failure that shows both lists.
		assertEquals(expected, found);
	}

	protected JukeboxPlaylists openJukebox() throws Exception {
		hub = loginToHub("admin", "admin");
		hub.findViewById(R.id.MyJukebox).performClick();
		Intent intent = waitForStart(hub, JukeboxPlaylists.class);
		return Robolectric.buildActivity(JukeboxPlaylists.class, intent).setup().get();
	}

	/** Waits for AudioPlayer to open from the screen, starts it and its service, and waits until the song plays. */
	protected AudioPlayer play(Activity from, final String title) throws Exception {
		Intent intent = waitForStart(from, AudioPlayer.class);
		AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, intent).setup().get();
		// The service intent AudioPlayer queued on its shadow when it was set up, taken off that
		// queue here.
		Intent service = shadowOf(player).getNextStartedService();
		// startCommand with flags 0 and start id 1 hands the intent to the service as a first
		// start would.
		playing = Robolectric.buildService(AudioPlayerService.class, service).create().startCommand(0, 1);
		// Both the song and the player state must match in the same poll; the asserts after it
		// repeat each check, so a timeout shows which one failed.
		await(() -> title.equals(AudioPlayerService.currentAudioFile.getTitle())
				&& AudioPlayer.getCurrentPlayerStatus() == SystemConfig.PlayerStatus.PLAYING);
		assertEquals(SystemConfig.PlayerStatus.PLAYING, AudioPlayer.getCurrentPlayerStatus());
		assertEquals(title, AudioPlayerService.currentAudioFile.getTitle());
		return player;
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Footers are left out of the count, so the count row is not treated as a song. For
		// example, three songs and one footer give a count of 4, and the loop reads rows 0 to 2.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Each item is a map keyed ItemTitle; String.valueOf turns a missing title into "null"
			// instead of throwing.
			titles.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("ItemTitle")));
		}
		return titles;
	}

	static List<String> titles(List<FileItem> songs) {
		List<String> titles = new ArrayList<String>();
		for (FileItem song : songs) {
			titles.add(song.getTitle());
		}
		return titles;
	}

	static void awaitRows(final ListView list, String... rows) throws Exception {
		final List<String> expected = Arrays.asList(rows);
		// The adapter is null until the first list has loaded, so the wait checks for it before
		// reading titles.
		await(() -> list.getAdapter() != null && titles(list).equals(expected));
		assertEquals(expected, titles(list));
	}

	/** Runs the main looper, its clock moving on, until the condition holds (up to 30 s). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is tested before the looper runs, so one that already holds returns at
		// once. After 30 s of real time the loop stops without failing.
		while (System.currentTimeMillis() < end && !condition.call()) {
			// Moving the clock on by 200 ms lets delayed posts and timers fire, not just tasks
			// that are already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
	}

	String get(String api) throws Exception {
		try (InputStream in = new URL("http://localhost:" + standIn.port() + "/MSV2/api/" + api).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
