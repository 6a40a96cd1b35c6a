/*
 * Robolectric tests of favorites, using the fields and helpers of StandInTestCase such as media,
 * standIn and loginToHub. Adding a server file downloads it into qmobile/NAS1/favorites on the
 * shadow external storage, while the notification and the download list track each download;
 * failed or stopped downloads leave no file behind. The favorites list filters by type, opens the
 * phone's copies and removes them, also from the offline hub. The static helpers for context
 * menus, dialog items, download rows and notification text are used by other test classes too.
 */
package com.zendavel.qmobile;

import static com.zendavel.qmobile.JukeboxTest.await;
import static com.zendavel.qmobile.JukeboxTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import com.zendavel.qmobile.favorite.FavoriteList;
import com.zendavel.qmobile.mediacenter.DownloadFavoriteList;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.mediacenter.MediaCenterList;
import com.zendavel.qmobile.mediacenter.OfflineMediaCenter;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediaplayer.AudioPlayer;
import com.zendavel.qmobile.mediaplayer.PhotoPlayer;
import com.zendavel.qmobile.mediaplayer.VideoPlayer;
import com.zendavel.qmobile.mediaplayer.component.AudioPlayerService;
import com.zendavel.qmobile.servermanager.QMobileLogin;
import com.zendavel.qmobile.util.FileController;


/** Favorites: downloading server files to the phone, the download list, and the favorites list. */
public class FavoritesTest extends StandInTestCase {

	/**
	 * External storage root of the shadow device, set again before each test in phone().
	 */
	private File storage;
	/**
	 * Where downloaded favorites for the folder NAS1 end up; the tests check files here.
	 */
	private File favorites;

	@Before
	public void phone() {
		// As the splash does at the app's start.
		FileController.createTempDirectory();
		storage = Environment.getExternalStorageDirectory();
		// Arguments are block count, free blocks and available blocks; with 4 KB blocks, 10000
		// leave about 40 MB free, and a test lowers this to reach the free-space check.
		ShadowStatFs.registerStats(storage, 10000, 10000, 10000);
		favorites = new File(storage, "qmobile/NAS1/favorites");
	}

	@Test
	public void addToFavoritesDownloadsTheFileAndRemoveDeletesIt() throws Exception {
		// The song's bytes are read before anything runs, so the downloaded copy can be compared
		// byte for byte.
		byte[] song = Files.readAllBytes(mp3(new File(media, "a.mp3"), "Alpha", "Ann", "First", 1).toPath());
		// 20000 bytes, more than the 4 KB left later on, so adding this file must be refused.
		bytes(new File(media, "p.jpg"), 20000);
		ListView rows = openMediaCenter();

		AlertDialog menu = contextMenu(rows, 0);
		// Row 0 is not a favorite yet, so its menu offers only adding.
		assertEquals(Arrays.asList("Add to favorites"), items(menu));
		choose(menu, 0);
		final File favorite = new File(favorites, "a.mp3");
		// notificationText() joins the notification's two lines with "|"; the first counts running
		// downloads and the second finished ones.
		await(() -> favorite.isFile() && notificationText().equals("0 files downloading|1 file downloaded."));
		assertArrayEquals(song, Files.readAllBytes(favorite.toPath()));
		assertEquals("0 files downloading|1 file downloaded.", notificationText());

		AlertDialog again = contextMenu(rows, 0);
		assertEquals(Arrays.asList("Remove from favorites"), items(again));
		choose(again, 0);
		// Checked right after choose() idles the main looper, with no waiting, so removal must
		// already be complete by then.
		assertFalse(favorite.exists());

		// 4 KB left on the phone: the 20 KB photo does not fit.
		ShadowStatFs.registerStats(storage, 10000, 1, 1);
		// Adding row 1, the photo, must now fail the free-space check.
		choose(contextMenu(rows, 1), 0);
		// Waits for a new AlertDialog that is showing and is not the earlier menu, since the error
		// may be posted from the download thread.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != again
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Not enough free space on the storage card.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// No partial file is left behind when space is short.
		assertFalse(new File(favorites, "p.jpg").exists());
	}

	@Test
	public void downloadListShowsEachDownloadAndOffersWhatFitsItsState() throws Exception {
		mp3(new File(media, "a.mp3"), "Alpha", "Ann", "First", 1);
		// Random bytes are enough here, as only the download itself is tested.
		final File slow = bytes(new File(media, "b.mp3"), 30000);
		final AtomicInteger asked = new AtomicInteger();
		// asked counts requests for b.mp3; the second one is held until release is counted down.
		final CountDownLatch release = holdBack("b.mp3", asked);
		ListView rows = openMediaCenter();
		choose(contextMenu(rows, 0), 0);
		await(() -> new File(favorites, "a.mp3").isFile());
		choose(contextMenu(rows, 1), 0);
		// asked reaching 2 means b.mp3's size was asked and its content request is now held, so it
		// shows as running at 0.
		await(() -> asked.get() == 2);

		ListView downloads = openDownloadList();
		// Each row reads title|progress; a finished entry has "(finished)" added to its title and
		// progress 100.
		assertEquals(Arrays.asList("a.mp3(finished)|100", "b.mp3|0"), downloads(downloads));
		assertEquals(Arrays.asList("Stop downloading"), items(contextMenu(downloads, 1)));
		AlertDialog menu = contextMenu(downloads, 0);
		assertEquals(Arrays.asList("Delete from list"), items(menu));
		// Deleting a finished entry only removes it from the list; its file stays, as checked
		// below.
		choose(menu, 0);
		assertEquals(Arrays.asList("b.mp3|0"), downloads(downloads));
		assertTrue(new File(favorites, "a.mp3").isFile());

		// b.mp3 goes from the server before its bytes come: that download fails.
		slow.delete();
		// The held request goes on only now, after the file was deleted.
		release.countDown();
		// A failed download counts neither as running nor as finished; it gets its own count in
		// the second line.
		await(() -> notificationText().equals("0 files downloading|0 files downloaded,1 file failed"));
		assertEquals(Arrays.asList("b.mp3(failed)|0"), downloads(downloads));
		assertFalse(new File(favorites, "b.mp3").exists());
		// Stopping the failed download takes it off the list and out of the counts.
		choose(contextMenu(downloads, 0), 0);
		assertEquals("0 files downloading|0 files downloaded.", notificationText());
	}

	@Test
	public void stoppingADownloadKeepsItOutOfFavorites() throws Exception {
		mp3(new File(media, "a.mp3"), "Alpha", "Ann", "First", 1);
		bytes(new File(media, "b.mp3"), 30000);
		final AtomicInteger asked = new AtomicInteger();
		final CountDownLatch release = holdBack("b.mp3", asked);
		ListView rows = openMediaCenter();
		choose(contextMenu(rows, 0), 0);
		await(() -> notificationText().equals("0 files downloading|1 file downloaded."));
		choose(contextMenu(rows, 1), 0);
		await(() -> asked.get() == 2);
		// Index 1 of the thread list is b.mp3's download, started second; it is kept so the test
		// can join it later.
		Thread download = CommonResource.getDownloadFavoriteThreadManager().getDownloadFavoriteThreadList().get(1);

		ListView downloads = openDownloadList();
		AlertDialog menu = contextMenu(downloads, 1);
		assertEquals(Arrays.asList("Stop downloading"), items(menu));
		// Stopping removes the entry at once, even though its thread is still blocked in the held
		// request.
		choose(menu, 0);
		assertEquals(Arrays.asList("a.mp3(finished)|100"), downloads(downloads));

		// The rest of the answer comes after the stop: none of it reaches the favorites.
		release.countDown();
		// Waits up to 30 s for the stopped thread to end once the reply goes on; isAlive then
		// shows it did not hang.
		download.join(30000);
		assertFalse(download.isAlive());
		assertFalse(new File(favorites, "b.mp3").exists());
		// b.mp3's menu in the media center still offers adding, so it was never recorded as a
		// favorite.
		assertEquals(Arrays.asList("Add to favorites"), items(contextMenu(rows, 1)));
		assertEquals("0 files downloading|1 file downloaded.", notificationText());
	}

	/** Holds back the named file's download (its second request; the first asks its size) until released. */
	private CountDownLatch holdBack(final String name, final AtomicInteger asked) {
		// Matches requests to get_file_api.php whose f parameter ends with the name, with "" when
		// there is none; asked rises on each match and only the second and later matches are held.
		return holdBack("/MSV2/api/get_file_api.php", r -> r.param("f", "").endsWith(name) && asked.incrementAndGet() > 1);
	}

	@Test
	public void theDownloadListRefreshesOnlyWhileShown() throws Exception {
		mp3(new File(media, "a.mp3"), "Alpha", "Ann", "First", 1);
		choose(contextMenu(openMediaCenter(), 0), 0);
		await(() -> notificationText().equals("0 files downloading|1 file downloaded."));
		// Built from the notification's own content Intent, as a tap on the notification would
		// open it.
		ActivityController<DownloadFavoriteList> screen = downloadListScreen();
		ListView downloads = (ListView) screen.get().findViewById(R.id.DownloadListView);
		// Observer on the first adapter; the resume below puts in a new adapter, so this one must
		// see no refresh.
		AtomicInteger replaced = refreshes(downloads.getAdapter());
		// Back on the screen, the list is built anew.
		screen.pause().resume();
		AtomicInteger shown = refreshes(downloads.getAdapter());
		// Advances the main looper clock by 3 s, so refreshes scheduled while the screen is shown
		// get a chance to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, replaced.get());
		assertTrue(shown.get() > 0);

		// After the screen is destroyed, the same 3 s must bring no refresh, so nothing keeps
		// refreshing past the screen's end.
		screen.pause().stop().destroy();
		shown.set(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, shown.get());
	}

	/** Counts the adapter's refreshes from now on. */
	private static AtomicInteger refreshes(ListAdapter adapter) {
		// A mutable holder that the anonymous observer can change, returned so the test can read
		// the count later.
		final AtomicInteger count = new AtomicInteger();
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				count.incrementAndGet();
			}
		});
		return count;
	}

	/** The download list, opened from the download notification. */
	private static ListView openDownloadList() {
		return (ListView) downloadListScreen().get().findViewById(R.id.DownloadListView);
	}

	private static ActivityController<DownloadFavoriteList> downloadListScreen() {
		// Takes the first posted notification, which is the download one, and the Intent its
		// PendingIntent holds, as recorded by the shadow.
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		return Robolectric.buildActivity(DownloadFavoriteList.class, shadowOf(notification.contentIntent).getSavedIntent())
				.setup();
	}

	@Test
	public void favoritesListByTypeOpensThePhonesCopiesAndRemoves() throws Exception {
		// Files are put straight into the favorites folder, as if downloaded earlier.
		favorites.mkdirs();
		final File song = mp3(new File(favorites, "a.mp3"), "Alpha", "Ann", "First", 1);
		final File photo = new File(favorites, "p.jpg");
		// A real 8x8 JPEG, so the photo viewer can decode it.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "jpg", photo);
		// Random bytes are enough for the video, since only its path is checked.
		final File video = bytes(new File(favorites, "v.mp4"), 3000);
		MediaCenter hub = loginToHub("admin", "admin");
		hub.findViewById(R.id.MyFavorite).performClick();
		FavoriteList list = Robolectric.buildActivity(FavoriteList.class, waitForStart(hub, FavoriteList.class)).setup().get();
		// The order of the listing is not asserted, so the names are sorted first.
		assertEquals(Arrays.asList("a.mp3", "p.jpg", "v.mp4"), sorted(titles(rows(list))));
		// The count row, reached with the keys: pressed or held, it opens nothing.
		shadowOf(rows(list)).performItemClick(3);
		// false means no long-click handler accepted the count row.
		assertFalse(rows(list).getChildAt(3).performLongClick());

		list.findViewById(R.id.SelectTypeMusic).performClick();
		assertEquals(Arrays.asList("a.mp3"), titles(rows(list)));
		shadowOf(rows(list)).performItemClick(0);
		waitForStart(list, AudioPlayer.class);
		// The audio service must be playing the phone's copy, marked as local, not a file on the
		// server.
		assertEquals(song.getPath(), AudioPlayerService.currentAudioFile.getPath());
		assertTrue(AudioPlayerService.currentAudioFile.isLocalFile());

		list.findViewById(R.id.SelectTypePhoto).performClick();
		assertEquals(Arrays.asList("p.jpg"), titles(rows(list)));
		shadowOf(rows(list)).performItemClick(0);
		PhotoPlayer photos = Robolectric.buildActivity(PhotoPlayer.class, waitForStart(list, PhotoPlayer.class)).setup().get();
		assertEquals("p.jpg", ((TextView) photos.findViewById(R.id.CurrentPhotoTitle)).getText().toString());

		list.findViewById(R.id.SelectTypeVideo).performClick();
		assertEquals(Arrays.asList("v.mp4"), titles(rows(list)));
		shadowOf(rows(list)).performItemClick(0);
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, waitForStart(list, VideoPlayer.class)).setup().get();
		// The VideoView gets the local path directly.
		assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.CurrentVideo)).getVideoPath());

		// The menu is for row 0 of the video filter, which is v.mp4.
		AlertDialog menu = contextMenu(rows(list), 0);
		assertEquals(Arrays.asList("Remove from favorites"), items(menu));
		choose(menu, 0);
		assertFalse(video.exists());
		// With the last video gone, the list view is no longer in the layout (findViewById gives
		// null) and a "No videos" text is shown instead.
		assertEquals(null, rows(list));
		assertTrue(shown(list.findViewById(R.id.BodyLayout)).contains("No videos"));

		// Offline (the server cannot be reached), the hub opens the same favorites.
		standIn.stop();
		QMobileLogin login = Robolectric.buildActivity(QMobileLogin.class).setup().get();
		serverButtons(login).get(0).performClick();
		// ProgressDialog extends AlertDialog, so the login's progress dialog is excluded to wait
		// for the failure dialog itself.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button of the failure dialog must lead to OfflineMediaCenter.
		OfflineMediaCenter offline = Robolectric.buildActivity(OfflineMediaCenter.class,
				waitForStart(login, OfflineMediaCenter.class)).setup().get();
		offline.findViewById(R.id.MyFavorite).performClick();
		list = Robolectric.buildActivity(FavoriteList.class, waitForStart(offline, FavoriteList.class)).setup().get();
		// v.mp4 was deleted above, so only the song and the photo are left.
		assertEquals(Arrays.asList("a.mp3", "p.jpg"), sorted(titles(rows(list))));
	}

	private static ListView rows(Activity list) {
		// Idling first lets pending main-thread work, such as a list rebuilt after a filter click,
		// finish before the view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) list.findViewById(R.id.FavoriteListView);
	}

	private static List<String> sorted(List<String> names) {
		// Sorts in place and returns the same list.
		java.util.Collections.sort(names);
		return names;
	}

	/** The texts a view shows. */
	private static String shown(View view) {
		// Each text ends with a newline, so contains() cannot match across two texts run together.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder texts = new StringBuilder();
		// The loop condition also checks for a ViewGroup, so a leaf that is not a TextView adds
		// nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(shown(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	private ListView openMediaCenter() throws Exception {
		MediaCenter hub = loginToHub("admin", "admin");
		hub.findViewById(R.id.MediaCenter).performClick();
		MediaCenterList list = Robolectric.buildActivity(MediaCenterList.class, waitForStart(hub, MediaCenterList.class))
				.setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.MediaCenterListView);
		// More than one child means rows past the first are laid out, so long presses on row 1 can
		// work.
		await(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
		return rows;
	}

	/** Long-presses row i and returns the context menu that opens. */
	static AlertDialog contextMenu(final ListView rows, final int i) throws Exception {
		// getChildAt counts only rows that are laid out, so row i must exist on screen before it
		// is pressed.
		await(() -> rows.getChildCount() > i);
		// true means a long-click handler took the press, which is what opens the menu.
		assertTrue(rows.getChildAt(i).performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		// The menu is simply the last dialog shown, so this helper fits only rows whose long press
		// opens one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static List<String> items(AlertDialog menu) {
		List<String> items = new ArrayList<String>();
		// Labels are read from the adapter, not from the views, so items that are off screen are
		// included.
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			items.add(menu.getListView().getAdapter().getItem(i).toString());
		}
		return items;
	}

	static void choose(AlertDialog menu, int i) {
		ListView items = menu.getListView();
		// performItemClick needs a row view; getView with no view to reuse builds one for position
		// i, and the id passed is just i.
		items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
		// Idles so work posted by the choice runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each row of the download list: its title and progress. */
	static List<String> downloads(ListView rows) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// A new view per position, so rows off screen are read too and no reused view carries
			// another row's state.
			View row = rows.getAdapter().getView(i, null, rows);
			shown.add(((TextView) row.findViewById(R.id.ItemTitle)).getText() + "|"
					+ ((ProgressBar) row.findViewById(R.id.DownloadProgressBar)).getProgress());
		}
		return shown;
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The download notification's two lines. */
	static String notificationText() {
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		if (posted.isEmpty()) {
			// "" before any download posts its notification, so await conditions stay false
			// instead of throwing.
			return "";
		}
		// RemoteViews.apply inflates the notification's own layout so its text views can be read.
		View shown = posted.get(0).contentView.apply(RuntimeEnvironment.getApplication(),
				new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) shown.findViewById(R.id.DownloadingNumber)).getText() + "|"
				+ ((TextView) shown.findViewById(R.id.FinishedNumber)).getText();
	}

	static File bytes(File file, int length) throws Exception {
		byte[] bytes = new byte[length];
		// Seeded with the length, so the same size always gives the same bytes and runs can be
		// repeated.
		new Random(length).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		return file;
	}
}
