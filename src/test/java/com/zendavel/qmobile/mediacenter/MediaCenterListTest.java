package com.zendavel.qmobile.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.StandInTestCase;

public class MediaCenterListTest extends StandInTestCase {

	/** Logs in, taps the hub's Media Center button and waits for the root folder's list. */
	protected MediaCenterList openMediaCenter() throws Exception {
		MediaCenter hub = loginToHub("admin", "admin");
		hub.findViewById(R.id.MediaCenter).performClick();
		MediaCenterList list = Robolectric.buildActivity(MediaCenterList.class, waitForStart(hub, MediaCenterList.class))
				.setup().get();
		waitForRows(list);
		return list;
	}

	/** Runs the main looper until the loading dialog is gone. */
	protected static void waitForRows(final MediaCenterList list) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				return dialog == null || !dialog.isShowing();
			}
		});
	}

	protected static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.MediaCenterListView);
	}

	/** What row i shows: its title and text, or a footer's text. */
	protected static String row(AdapterView<?> view, int i) {
		ListAdapter adapter = (ListAdapter) view.getAdapter();
		View row = adapter.getView(i, null, view);
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		return ((TextView) row.findViewById(R.id.ItemTitle)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.ItemText)).getText();
	}

	protected static void tap(AdapterView<?> view, int i) {
		view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
	}

	/** A tiny MP3: one MPEG-1 Layer III frame header at 128 kbit/s, silence, and an ID3v1 tag. */
	protected static File mp3(File folder, String name, String title, String artist, String album) throws IOException {
		byte[] bytes = new byte[16000 + 128];
		bytes[0] = (byte) 0xff;
		bytes[1] = (byte) 0xfb;
		bytes[2] = (byte) 0x90;
		int tag = bytes.length - 128;
		System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, bytes, tag, 3);
		String[] fields = {title, artist, album};
		for (int i = 0; i < 3; i++) {
			byte[] text = fields[i].getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(text, 0, bytes, tag + 3 + 30 * i, text.length);
		}
		bytes[tag + 126] = 1;
		return write(new File(folder, name), bytes);
	}

	protected static File image(File folder, String name, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(folder, name);
		folder.mkdirs();
		ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	protected static File write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	@Test
	public void browseFoldersAndBack() throws Exception {
		new File(media, "Music/Live").mkdirs();
		mp3(new File(media, "Music"), "song.mp3", "Song", "Band", "Album");
		new File(media, "Photos").mkdirs();
		write(new File(media, "notes.txt"), "hello".getBytes(StandardCharsets.UTF_8));

		MediaCenterList list = openMediaCenter();
		ListView rows = listView(list);
		assertEquals("/", ((TextView) list.findViewById(R.id.CurrentPath)).getText().toString());
		assertEquals("Music|", row(rows, 0));
		assertEquals("Photos|", row(rows, 1));
		assertTrue(row(rows, 2), row(rows, 2).startsWith("notes.txt|Last modified: 20"));
		assertEquals("2 folders, 1 file", row(rows, 3));

		tap(rows, 0);
		waitForRows(list);
		rows = listView(list);
		assertEquals("/Music", ((TextView) list.findViewById(R.id.CurrentPath)).getText().toString());
		assertEquals("Live|", row(rows, 0));
		assertTrue(row(rows, 1).startsWith("song.mp3|Last modified: "));
		assertEquals("1 folder, 1 file", row(rows, 2));

		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		rows = listView(list);
		assertEquals("/", ((TextView) list.findViewById(R.id.CurrentPath)).getText().toString());
		assertEquals("2 folders, 1 file", row(rows, 3));
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	@Test
	public void pagingLoadsMoreThenAll() throws Exception {
		for (int i = 0; i < 120; i++) {
			write(new File(media, String.format("f%03d.txt", i)), new byte[] {1});
		}
		MediaCenterList list = openMediaCenter();
		ListView rows = listView(list);
		assertEquals(52, rows.getAdapter().getCount());
		assertTrue(row(rows, 49).startsWith("f049.txt|"));
		assertEquals("Tap to load more files\nShowing 50 of 120 files", row(rows, 50));
		assertEquals("50 files", row(rows, 51));

		rows.getAdapter().getView(50, null, rows).performClick();
		waitForRows(list);
		assertEquals(102, rows.getAdapter().getCount());
		assertTrue(row(rows, 99).startsWith("f099.txt|"));
		assertEquals("Tap to load more files\nShowing 100 of 120 files", row(rows, 100));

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
		assertEquals(121, rows.getAdapter().getCount());
		assertTrue(row(rows, 119).startsWith("f119.txt|"));
		assertEquals("120 files", row(rows, 120));
	}

	@Test
	public void filterByType() throws Exception {
		File music = new File(media, "Mix");
		mp3(music, "a.mp3", "Alpha", "Band", "First");
		mp3(music, "b.mp3", "", "Band", "First");
		image(music, "p1.png", 300, 200, 0xff0000);
		image(music, "p2.jpg", 40, 60, 0x00ff00);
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
		assertEquals(2, grid.getAdapter().getCount());
		final android.widget.ImageView thumb = (android.widget.ImageView) grid.getAdapter().getView(0, null, grid);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
			}
		});
		android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(92, bitmap.getWidth());

		list.findViewById(R.id.SelectTypeVideo).performClick();
		waitForRows(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.NoSuchTypeFileNoticeLayout).getVisibility());
		assertEquals("No videos", ((TextView) list.findViewById(R.id.NoSuchTypeofFileTextView)).getText().toString());
	}
}
