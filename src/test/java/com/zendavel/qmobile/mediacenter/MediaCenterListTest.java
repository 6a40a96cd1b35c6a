package com.zendavel.qmobile.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.zendavel.qmobile.R;

import standin.StandInServer;

public class MediaCenterListTest extends MediaTestCase {

	@Test
	public void browseFoldersAndBack() throws Exception {
		new File(media, "Music/Live").mkdirs();
		mp3(new File(media, "Music/song.mp3"), "Song", "Band", "Album", 1);
		new File(media, "Photos").mkdirs();
		write(new File(media, "notes.txt"), "hello".getBytes(StandardCharsets.UTF_8));

		// Folders are listed before files, and a count row comes last.
		MediaCenterList list = openMediaCenter();
		ListView rows = listView(list);
		assertEquals("/", ((TextView) list.findViewById(R.id.CurrentPath)).getText().toString());
		assertEquals("Music|", row(rows, 0));
		assertEquals("Photos|", row(rows, 1));
		// Only the start of the date is fixed, since the modified time depends on when the test
		// runs.
		assertTrue(row(rows, 2), row(rows, 2).startsWith("notes.txt|Last modified: 20"));
		assertEquals("2 folders, 1 file", row(rows, 3));

		tap(rows, 0);
		waitForRows(list);
		rows = listView(list);
		assertEquals("/Music", ((TextView) list.findViewById(R.id.CurrentPath)).getText().toString());
		assertEquals("Live|", row(rows, 0));
		assertTrue(row(rows, 1).startsWith("song.mp3|Last modified: "));
		assertEquals("1 folder, 1 file", row(rows, 2));

		// Back returns true and shows the root list again with no wait, so the previous list is
		// restored without loading it afresh.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		rows = listView(list);
		assertEquals("/", ((TextView) list.findViewById(R.id.CurrentPath)).getText().toString());
		assertEquals("2 folders, 1 file", row(rows, 3));
		// Back at the root leaves the screen instead of going up.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	@Test
	public void theCountRowOpensNothingAndACancelledTabKeepsTheFolder() throws Exception {
		mp3(new File(media, "Music/song.mp3"), "Song", "Band", "Album", 1);
		MediaCenterList list = openMediaCenter();
		// The count row, reached with the keys and pressed, opens nothing.
		tap(listView(list), 1);
		// Row 0 is the Music folder.
		tap(listView(list), 0);
		waitForRows(list);

		// The server answers the music tab only after its loading has been cancelled.
		final Semaphore answers = new Semaphore(0);
		// The normal handler is kept, so held requests still get the usual answer.
		final StandInServer.Api lists = standIn.api("/MSV2/api/get_list_api.php");
		standIn.register("/MSV2/api/get_list_api.php", r -> {
			try {
				if ("audio".equals(r.param("type"))) {
					// Only lists of type audio wait for a permit. The result of tryAcquire is
					// ignored, so after 30 s the answer goes out anyway.
					answers.tryAcquire(30, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			lists.handle(r);
		});
		// The first pass cancels inside /Music. Back then goes up to /, and the second pass checks
		// that a cancel at the root also leaves the screen open.
		for (String folder : new String[] {"/Music", "/"}) {
			list.findViewById(R.id.SelectTypeMusic).performClick();
			// The cancel comes before release, so the answer arrives only after its loading was
			// cancelled, and the folder must not change.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			// Each release lets exactly one held audio request through.
			answers.release();
			waitUntil(() -> listView(list).getAdapter() != null);
			assertEquals(folder, ((TextView) list.findViewById(R.id.CurrentPath)).getText().toString());
			assertFalse(list.isFinishing());
			list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	@Test
	public void pagingLoadsMoreThenAll() throws Exception {
		// f000 to f119; the zero-padded names sort in creation order.
		for (int i = 0; i < 120; i++) {
			write(new File(media, String.format("f%03d.txt", i)), new byte[] {1});
		}
		MediaCenterList list = openMediaCenter();
		ListView rows = listView(list);
		// 52 rows: 50 files, the load-more row and the count row, which counts only the files
		// shown.
		assertEquals(52, rows.getAdapter().getCount());
		assertTrue(row(rows, 49).startsWith("f049.txt|"));
		assertEquals("Tap to load more files\nShowing 50 of 120 files", row(rows, 50));
		assertEquals("50 files", row(rows, 51));

		// Clicking the load-more row fetches the next 50 files.
		rows.getAdapter().getView(50, null, rows).performClick();
		waitForRows(list);
		// 102 rows: 100 files and the same two extra rows.
		assertEquals(102, rows.getAdapter().getCount());
		assertTrue(row(rows, 99).startsWith("f099.txt|"));
		assertEquals("Tap to load more files\nShowing 100 of 120 files", row(rows, 100));

		// A long press on the load-more row opens a menu whose second item loads the rest.
		View more = rows.getAdapter().getView(100, null, rows);
		rows.setSelection(100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(more.performLongClick());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView items = ((android.app.AlertDialog) menu).getListView();
		assertEquals("Load all files", items.getAdapter().getItem(1).toString());
		tap(items, 1);
		waitForRows(list);
		// 121 rows: all 120 files and the count row; no load-more row remains once every file is
		// shown.
		assertEquals(121, rows.getAdapter().getCount());
		assertTrue(row(rows, 119).startsWith("f119.txt|"));
		assertEquals("120 files", row(rows, 120));
	}

	@Test
	public void filterByType() throws Exception {
		File music = new File(media, "Mix");
		mp3(new File(music, "a.mp3"), "Alpha", "Band", "First", 1);
		// With an empty title, the row shows the file name instead.
		mp3(new File(music, "b.mp3"), "", "Band", "First", 1);
		image(music, "p1.png", 300, 200, 0xff0000);
		image(music, "p2.jpg", 40, 60, 0x00ff00);
		// A photo the server cannot measure: it lists it with no height or width.
		write(new File(music, "p3.jpg"), new byte[] {1});
		MediaCenterList list = openMediaCenter();
		tap(listView(list), 0);
		waitForRows(list);

		list.findViewById(R.id.SelectTypeMusic).performClick();
		waitForRows(list);
		ListView rows = listView(list);
		assertEquals("Alpha|Band - First", row(rows, 0));
		assertEquals("b.mp3|Band - First", row(rows, 1));
		assertEquals("2 files", row(rows, 2));

		list.findViewById(R.id.SelectTypePhoto).performClick();
		waitForRows(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.PhotoListLayout).getVisibility());
		final android.widget.GridView grid = (android.widget.GridView) list.findViewById(R.id.PhotoListGridView);
		// The grid holds three cells, including the photo the server could not measure.
		assertEquals(3, grid.getAdapter().getCount());
		final android.widget.ImageView thumb = (android.widget.ImageView) grid.getAdapter().getView(0, null, grid);
		// The stand-in's thumbnail of the 300x200 photo is 100 px wide; the frame shown before it, 92.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PlayersTest.shownWidth(thumb) == 100;
			}
		});
		assertEquals(100, PlayersTest.shownWidth(thumb));

		list.findViewById(R.id.SelectTypeVideo).performClick();
		waitForRows(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.NoSuchTypeFileNoticeLayout).getVisibility());
		assertEquals("No videos", ((TextView) list.findViewById(R.id.NoSuchTypeofFileTextView)).getText().toString());
	}

	@Test
	public void emptyOrRefusedListsShowTheirNotice() throws Exception {
		write(new File(media, "notes.txt"), new byte[] {1});
		MediaCenterList list = openMediaCenter();
		int[] tabs = {R.id.SelectTypeMusic, R.id.SelectTypePhoto, R.id.SelectTypeAll};
		String[] notices = {"No music files", "No photos", "No files"};
		for (int i = 0; i < tabs.length; i++) {
			// Sessions are cleared just before the last tab, so the music and photo tabs show
			// empty results while that tab shows a failed one.
			if (tabs[i] == R.id.SelectTypeAll) {
				// The server no longer knows the session: the list fails.
				standIn.sessions.clear();
			}
			// A refused list shows the same notice as an empty one, with only its text set by the
			// tab.
			list.findViewById(tabs[i]).performClick();
			waitForRows(list);
			assertEquals(View.VISIBLE, list.findViewById(R.id.NoSuchTypeFileNoticeLayout).getVisibility());
			assertEquals(notices[i], ((TextView) list.findViewById(R.id.NoSuchTypeofFileTextView)).getText().toString());
		}
	}
}
