/*
 * Shared steps for the media tests built on StandInTestCase. openMediaCenter logs in through
 * loginToHub, builds the list screen from the intent that waitForStart returns, and waits in
 * waitForRows until the loading dialog is gone. row and tap then read and click list rows through
 * the view's own adapter. image and write put the files on disk that a test seeds before it opens
 * any screen.
 */
package com.zendavel.qmobile.mediacenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.robolectric.Robolectric;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.StandInTestCase;

/** Steps and test data shared by the media tests: the stand-in with files, the list screen. */
public abstract class MediaTestCase extends StandInTestCase {

	/** Logs in, taps the hub's Media Center button and waits for the root folder's list. */
	protected MediaCenterList openMediaCenter() throws Exception {
		MediaCenter hub = loginToHub("admin", "admin");
		hub.findViewById(R.id.MediaCenter).performClick();
		// The activity is built from the intent that the hub's click produced, so it gets the same
		// extras a platform start would give it.
		MediaCenterList list = Robolectric.buildActivity(MediaCenterList.class, waitForStart(hub, MediaCenterList.class))
				.setup().get();
		waitForRows(list);
		return list;
	}

	/** Runs the main looper until the loading dialog is gone. */
	protected static void waitForRows(final MediaCenterList list) throws Exception {
		// Idling first runs whatever the screen has already posted to the main thread, and only
		// then does the dialog check start polling.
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
		// Passing null as convertView makes the adapter build a fresh row each time, so no
		// recycled view's text can show up in the result.
		View row = adapter.getView(i, null, view);
		// A footer row is a plain TextView. Item rows hold ItemTitle and ItemText, and they come
		// back joined as title|text.
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		return ((TextView) row.findViewById(R.id.ItemTitle)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.ItemText)).getText();
	}

	protected static void tap(AdapterView<?> view, int i) {
		// The position is passed as the row id too.
		view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
	}

	protected static File image(File folder, String name, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(folder, name);
		// The folder is created before writing so that a new folder can take its first image.
		// ImageIO writes PNG for names ending in .png and JPEG for every other name.
		folder.mkdirs();
		ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	protected static File write(File file, byte[] bytes) throws IOException {
		// The parent folders are created first. try-with-resources closes the stream even when the
		// write throws.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}
}
