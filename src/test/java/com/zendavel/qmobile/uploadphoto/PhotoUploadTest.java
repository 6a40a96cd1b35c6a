/*
 * Drives the photo upload screens end to end under Robolectric. PhoneMedia stands in for the
 * phone's media store, and photo() writes real JPEGs under the external storage folder. The
 * gallery's ticked photos go into PhotoUploadController's temporary list when the folder selector
 * opens. The selector lists the server folders below `media`, and confirming a folder starts
 * UploadPhotoService. Robolectric only records started activities and services, so each test
 * builds the next activity from the intent waitForStart returns, and runs the service itself
 * through runUploadService. The upload queues are static, so phoneMediaStore and emptyTheQueues
 * wrap every test.
 */
package com.zendavel.qmobile.uploadphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import com.zendavel.qmobile.QMobileApplication;
import com.zendavel.qmobile.R;
import com.zendavel.qmobile.StandInTestCase;
import com.zendavel.qmobile.controller.PhotoUploadController;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.service.UploadPhotoService;
import com.zendavel.qmobile.vo.FileItem;

/** Picking photos in the gallery or taking one, choosing the server folder, the upload and its status screen. */
public class PhotoUploadTest extends StandInTestCase {

	/**
	 * The external storage root: photo() writes here, media store rows point here, and the
	 * camera's staging folder lies below it.
	 */
	private final File phone = Environment.getExternalStorageDirectory();

	@Before
	public void phoneMediaStore() {
		// Registering under MediaStore.AUTHORITY sends the app's Media and Thumbnails queries to
		// PhoneMedia, whose onCreate opens a new in-memory database, so each test starts with an
		// empty store.
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
	}

	@After
	public void emptyTheQueues() {
		// Both lists are static in PhotoUploadController, so entries a test leaves behind would
		// change the sizes the next test asserts.
		PhotoUploadController.getTmpPhotoUploadFileList().clear();
		PhotoUploadController.clearUploadPhotoList(CommonResource.getUser());
	}

	@Test
	public void galleryListsThePhonesPhotosWithThumbnailsAndQueuesTheChosenOnes() throws Exception {
		new File(media, "Photos").mkdirs();
		final File a = photo("DCIM/Camera/a.jpg", 40, 30);
		final File b = photo("DCIM/Camera/b.jpg", 40, 30);
		// c is outside DCIM and is stored first; the count of 2 below shows the grid leaves it
		// out, so cells 0 and 1 are a and b.
		addToMediaStore(photo("Download/c.jpg", 40, 30));
		// parseId reads the rowid that PhoneMedia.insert appended to the returned Uri; the
		// thumbnail row points at it through IMAGE_ID.
		long idA = addToMediaStore(a);
		addToMediaStore(b);
		// Only a gets an 8×6 mini thumbnail, so a's cell should show an 8-wide picture while b
		// falls back to its 40-wide file.
		ContentValues thumb = new ContentValues();
		thumb.put(Thumbnails.DATA, photo("DCIM/.thumbnails/a.jpg", 8, 6).getPath());
		thumb.put(Thumbnails.IMAGE_ID, idA);
		thumb.put(Thumbnails.KIND, Thumbnails.MINI_KIND);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Thumbnails.EXTERNAL_CONTENT_URI, thumb);

		LocalPhotoGallery gallery = openGallery();
		final GridView grid = (GridView) gallery.findViewById(R.id.PhotoListGridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Pictures load off the main thread, so the widths are read only once both cells show the
		// drawable the cache loaded for their path.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return thumbnailWidth(grid, 0, a) > 0 && thumbnailWidth(grid, 1, b) > 0;
			}
		});
		assertEquals("a's mini thumbnail", 8, thumbnailWidth(grid, 0, a));
		assertEquals("b has none: its own file", 40, thumbnailWidth(grid, 1, b));

		// With nothing ticked, the destination button only raises the PleaseSelectPhotoUpload
		// dialog, which assertDialog dismisses, and the gallery stays open.
		gallery.findViewById(R.id.SelectUploadDestination).performClick();
		assertDialog(R.string.PleaseSelectPhotoUpload);
		assertFalse(gallery.isFinishing());

		// Clicking cell 1 ticks b alone, so the list filled on opening the selector holds exactly
		// b.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.gallery_checkbox)).isChecked());
		UploadPhotosFolderSelector selector = openSelector(gallery);
		assertEquals(b.getPath(), PhotoUploadController.getTmpPhotoUploadFileList().get(0).getPath());
		assertEquals(1, PhotoUploadController.getTmpPhotoUploadFileList().size());

		// Back at the folder root drops the pending photos and returns to the gallery: Select all there.
		selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, PhotoUploadController.getTmpPhotoUploadFileList().size());
		// The back key at the root asks for the gallery again; a fresh instance is built from that
		// intent, because the old gallery's grid state is not reused.
		gallery = Robolectric.buildActivity(LocalPhotoGallery.class, waitForStart(selector, LocalPhotoGallery.class))
				.setup().get();
		gallery.findViewById(R.id.SelectAllcheckbox).performClick();
		openSelector(gallery);
		// Select all queues both photos in grid order, so a comes first.
		assertEquals(2, PhotoUploadController.getTmpPhotoUploadFileList().size());
		assertEquals(a.getPath(), PhotoUploadController.getTmpPhotoUploadFileList().get(0).getPath());
	}

	@Test
	public void folderChooserBrowsesTheServerAndRemembersTheChosenFolder() throws Exception {
		// Photos has subfolders and Music has none; the rows below show an image background only
		// for the folder with subfolders.
		new File(media, "Photos/Trip").mkdirs();
		new File(media, "Photos/Family").mkdirs();
		new File(media, "Music").mkdirs();
		addToMediaStore(photo("DCIM/a.jpg", 40, 30));
		UploadPhotosFolderSelector selector = pickAllAndChoose(openGallery());
		waitForRows(selector, "/", "Music", "Photos");
		assertNull(row(selector, "Music").findViewById(R.id.ItemImage).getBackground());
		assertNotNull(row(selector, "Photos").findViewById(R.id.ItemImage).getBackground());

		// Confirming before any folder is ticked shows pleaseSelectUploadFolder and keeps the
		// selector open.
		selector.findViewById(R.id.UploadPathConfirmButton).performClick();
		assertDialog(R.string.pleaseSelectUploadFolder);

		// Clicking a row descends (CurrentPath becomes /Photos), and back from there climbs one
		// level instead of leaving, unlike back at the root.
		row(selector, "Photos").performClick();
		waitForRows(selector, "/Photos", "Family", "Trip");
		selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForRows(selector, "/", "Music", "Photos");
		confirm(selector, "Photos", "Trip");
		// The choice persists as "/Photos/Trip" in qmobile_preferences under this key as spelled;
		// the second round below relies on it to tick Trip.
		assertEquals("/Photos/Trip", RuntimeEnvironment.getApplication()
				.getSharedPreferences("qmobile_preferences", 0).getString("PreferencesPhotoUploadForderPath", ""));
		// getNextStartedService takes this start off the queue, but the service is never run here,
		// so a.jpg stays queued.
		assertEquals(UploadPhotoService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		waitForStart(selector, UploadStatus.class);

		// The next time the folder is ticked already, and confirming needs no new choice.
		selector = pickAllAndChoose(null);
		waitForRows(selector, "/", "Music", "Photos");
		row(selector, "Photos").performClick();
		waitForRows(selector, "/Photos", "Family", "Trip");
		assertTrue(checkBox(row(selector, "Trip")).isChecked());
		assertFalse(checkBox(row(selector, "Family")).isChecked());
		selector.findViewById(R.id.UploadPathConfirmButton).performClick();
		waitForStart(selector, UploadStatus.class);
		// The first confirm's a.jpg was never uploaded and the second adds it again: 1 + 1 gives 2
		// entries.
		assertEquals(2, PhotoUploadController.getPhotoUploadFileList().size());
	}

	@Test
	public void folderChooserWithTheServerGoneSaysSoAndDropsThePendingPhotos() throws Exception {
		addToMediaStore(photo("DCIM/a.jpg", 40, 30));
		LocalPhotoGallery gallery = openGallery();
		// The server stops after the hub login has succeeded, so it is the selector's folder
		// listing that fails.
		standIn.stop();
		final UploadPhotosFolderSelector selector = pickAllAndChoose(gallery);
		// An earlier dialog can still be the latest one, so the wait checks the message and not
		// only that a dialog exists.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && getString(R.string.serverNotFound).equals(shadowOf(dialog).getMessage());
			}
		});
		assertDialog(R.string.serverNotFound);
		// After OK the selector returns to the gallery, and the check below shows the pending
		// photos were dropped.
		waitForStart(selector, LocalPhotoGallery.class);
		assertEquals(0, PhotoUploadController.getTmpPhotoUploadFileList().size());
	}

	@Test
	public void uploadSendsEachWaitingPhotoIntoTheChosenFolder() throws Exception {
		new File(media, "Photos/Trip").mkdirs();
		final File a = photo("DCIM/a.jpg", 40, 30);
		// The space in b's name checks that the file arrives under the same name; c is zero bytes
		// and must still arrive, empty.
		File b = photo("DCIM/Camera/b b.jpg", 30, 20);
		File empty = new File(phone, "DCIM/c.jpg");
		empty.createNewFile();
		addToMediaStore(a);
		addToMediaStore(b);
		addToMediaStore(empty);
		UploadPhotosFolderSelector selector = pickAllAndChoose(openGallery());
		waitForRows(selector, "/", "Photos");
		confirm(selector, "Photos", "Trip");
		// The service reads the queue only when run, which happens after the folder is confirmed
		// and the photos are queued.
		runUploadService();
		advanceUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PhotoUploadController.getPhotoUploadFileList().isEmpty();
			}
		});
		// Byte-for-byte equality shows each photo's content arrives unchanged.
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(media, "Photos/Trip/a.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(media, "Photos/Trip/b b.jpg").toPath()));
		assertEquals("an empty photo arrives empty", 0, Files.readAllBytes(new File(media, "Photos/Trip/c.jpg").toPath()).length);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photoUploadFinished),
				ShadowToast.getTextOfLatestToast());
		// Unlike the camera's staged copy, which is deleted after upload, gallery photos stay on
		// the phone.
		assertTrue("the phone keeps its photos", a.exists() && b.exists());
		assertFalse(UploadPhotoService.isUploading());
	}

	@Test
	public void aFailedUploadWaitsForTheNextStartAndAGoneServerIsSaid() throws Exception {
		new File(media, "Photos").mkdirs();
		addToMediaStore(photo("DCIM/a.jpg", 40, 30));
		UploadPhotosFolderSelector selector = pickAllAndChoose(openGallery());
		waitForRows(selector, "/", "Photos");
		confirm(selector, "Photos");
		// The server answers with an error (its web server is off): the photo waits again.
		standIn.webServerOn = false;
		runUploadService();
		// The entry object is kept so its size and status can be read after the service has
		// finished with it; it is the only queued photo, a.jpg.
		final FileItem waiting = PhotoUploadController.getPhotoUploadFileList().get(0);
		advanceUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Its size is noted when its turn comes.
				return waiting.getSize() != null && !UploadPhotoService.isUploading();
			}
		});
		// The literal "Waiting" is the item's own status field, not the R.string.wating text that
		// the status screen shows.
		assertEquals("Waiting", waiting.getStatus());
		standIn.webServerOn = true;
		selector = pickAllAndChoose(null);
		waitForRows(selector, "/", "Photos");
		// Photos is already ticked from the saved choice, so confirming needs no click on a row.
		selector.findViewById(R.id.UploadPathConfirmButton).performClick();
		runUploadService();
		advanceUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PhotoUploadController.getPhotoUploadFileList().isEmpty();
			}
		});
		assertTrue(new File(media, "Photos/a.jpg").exists());

		// With the server gone the service says so (it has no window for a dialog) and stops.
		selector = pickAllAndChoose(null);
		waitForRows(selector, "/", "Photos");
		// The server stops after the rows are listed, so only the service's upload meets the
		// missing server.
		standIn.stop();
		selector.findViewById(R.id.UploadPathConfirmButton).performClick();
		runUploadService();
		advanceUntil(new Callable<Boolean>() {
			public Boolean call() {
				return getString(R.string.serverNotFound).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(UploadPhotoService.isUploading());
	}

	@Test
	public void statusScreenShowsEachPhotosProgressAndCancelSkipsAWaitingOne() throws Exception {
		new File(media, "Photos").mkdirs();
		// Three photos give status rows 0, 1 and 2 for a, b and c.
		for (String name : new String[] {"a", "b", "c"}) {
			addToMediaStore(photo("DCIM/" + name + ".jpg", 40, 30));
		}
		LocalPhotoGallery gallery = openGallery();
		UploadPhotosFolderSelector selector = pickAllAndChoose(gallery);
		waitForRows(selector, "/", "Photos");
		confirm(selector, "Photos");
		runUploadService();
		// A fresh gallery is built only to reach the UploadPhotoInfo button.
		gallery = Robolectric.buildActivity(LocalPhotoGallery.class).setup().get();
		gallery.findViewById(R.id.UploadPhotoInfo).performClick();
		final UploadStatus status = Robolectric.buildActivity(UploadStatus.class,
				waitForStart(gallery, UploadStatus.class)).setup().get();
		// idle() runs only the tasks due now and leaves the looper clock where it is, so the
		// upload steps posted with delays have not run and every row still reads waiting.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; i++) {
			assertEquals(getString(R.string.wating), statusRow(status, i, R.id.statusText));
		}
		// Row 2 is c; the positive button confirms the cancel before its turn comes.
		statusRowView(status, 2).findViewById(R.id.UploadCancelButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Row 0 turning done shows a finished upload; its text and bar must then read 100.
		advanceUntil(new Callable<Boolean>() {
			public Boolean call() {
				return getString(R.string.done).equals(statusRow(status, 0, R.id.statusText));
			}
		});
		assertEquals("100%", statusRow(status, 0, R.id.ReadPercentText));
		assertEquals(100, ((ProgressBar) statusRowView(status, 0).findViewById(R.id.UploadProgressBar)).getProgress());
		assertEquals(getString(R.string.cancel), statusRow(status, 2, R.id.statusText));
		advanceUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PhotoUploadController.getPhotoUploadFileList().isEmpty();
			}
		});
		assertTrue(new File(media, "Photos/a.jpg").exists() && new File(media, "Photos/b.jpg").exists());
		// c was cancelled while waiting, so the service skipped it and it never reaches the
		// server.
		assertFalse("cancelled", new File(media, "Photos/c.jpg").exists());
	}

	@Test
	@Config(shadows = PhoneCamera.class)
	public void cameraShotIsPreviewedAndThenUploadedIntoTheChosenFolder() throws Exception {
		new File(media, "Photos").mkdirs();
		// Without a back-facing entry, PhoneCamera.open() returns null; the no-camera test relies
		// on this by adding none.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// A real 64×48 JPEG, so the preview can decode it and the uploaded bytes can be compared
		// with what was staged.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		PhoneCamera.jpeg = jpeg.toByteArray();

		LocalPhotoGallery gallery = openGallery();
		gallery.findViewById(R.id.UseCamera).performClick();
		CameraPreviewer preview = shoot(waitForStart(gallery, CameraCapturer.class)).get();
		// Reshot returns to the capturer; the second shot is then taken through the same shoot()
		// steps.
		preview.findViewById(R.id.ReshotButton).performClick();
		// Leaving the app and coming back, or turning the phone, shows the photo again.
		ActivityController<CameraPreviewer> second = shoot(waitForStart(preview, CameraCapturer.class));
		preview = second.pause().stop().restart().resume().recreate().get();
		assertNotNull(((ImageView) preview.findViewById(R.id.CameraImageView)).getDrawable());
		preview.findViewById(R.id.UsePhotoButton).performClick();
		// The preview is not a gallery, so openSelector only waits for the start the
		// UsePhotoButton already caused.
		UploadPhotosFolderSelector selector = openSelector(preview);
		// The shot is written to this staging folder under the phone storage before upload,
		// exactly one file.
		File staging = new File(phone, "qmobile/NAS1/photoupload");
		assertEquals(1, staging.listFiles().length);
		File shot = staging.listFiles()[0];
		byte[] bytes = Files.readAllBytes(shot.toPath());
		assertTrue(bytes.length > 0);

		waitForRows(selector, "/", "Photos");
		confirm(selector, "Photos");
		runUploadService();
		advanceUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PhotoUploadController.getPhotoUploadFileList().isEmpty();
			}
		});
		assertArrayEquals(bytes, Files.readAllBytes(new File(media, "Photos/" + shot.getName()).toPath()));
		// After upload the staged copy is deleted, leaving the folder empty.
		assertEquals("the staged copy is removed", 0, staging.listFiles().length);
	}

	@Test
	@Config(shadows = PhoneCamera.class)
	public void withoutABackCameraTheCameraScreenSaysSoAndReturnsToTheGallery() throws Exception {
		// No camera info is registered, so open() finds no back camera and the capturer shows
		// noBackFacingCamera as the dialog's title.
		CameraCapturer camera = Robolectric.buildActivity(CameraCapturer.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(getString(R.string.noBackFacingCamera), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStart(camera, LocalPhotoGallery.class);
	}

	@Test
	public void backFromTheGalleryReturnsToTheHub() throws Exception {
		LocalPhotoGallery gallery = openGallery();
		// The back button and the hardware back key are checked separately; both must open
		// MediaCenter and finish the gallery.
		gallery.findViewById(R.id.backButton).performClick();
		waitForStart(gallery, MediaCenter.class);
		assertTrue(gallery.isFinishing());
		gallery = Robolectric.buildActivity(LocalPhotoGallery.class).setup().get();
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForStart(gallery, MediaCenter.class);
		assertTrue(gallery.isFinishing());
	}

	// ---- steps through the app's screens

	private LocalPhotoGallery openGallery() throws Exception {
		MediaCenter hub = loginToHub("admin", "admin");
		hub.findViewById(R.id.UploadPhoto).performClick();
		return Robolectric.buildActivity(LocalPhotoGallery.class, waitForStart(hub, LocalPhotoGallery.class)).setup().get();
	}

	private UploadPhotosFolderSelector openSelector(Activity from) throws Exception {
		// From the gallery the destination button starts the selector; from the preview,
		// UsePhotoButton already did.
		if (from instanceof LocalPhotoGallery) {
			from.findViewById(R.id.SelectUploadDestination).performClick();
		}
		return Robolectric.buildActivity(UploadPhotosFolderSelector.class,
				waitForStart(from, UploadPhotosFolderSelector.class)).setup().get();
	}

	/** Select all in the gallery (a new one when null), then the folder choice. */
	private UploadPhotosFolderSelector pickAllAndChoose(LocalPhotoGallery gallery) throws Exception {
		if (gallery == null) {
			gallery = Robolectric.buildActivity(LocalPhotoGallery.class).setup().get();
		}
		gallery.findViewById(R.id.SelectAllcheckbox).performClick();
		return openSelector(gallery);
	}

	/** Opens the folders on the way to the last, ticks it and confirms. */
	private void confirm(UploadPhotosFolderSelector selector, String... path) throws Exception {
		// For ("Photos", "Trip") this clicks Photos, waits for /Photos to list Trip, then ticks
		// Trip; with one name the loop is skipped and the name is ticked at the root. At least one
		// name is needed, as path[-1] would throw.
		String at = "";
		for (int i = 0; i < path.length - 1; i++) {
			row(selector, path[i]).performClick();
			at += "/" + path[i];
			waitForRows(selector, at, path[i + 1]);
		}
		checkBox(row(selector, path[path.length - 1])).performClick();
		selector.findViewById(R.id.UploadPathConfirmButton).performClick();
	}

	/** On the camera screen the intent opened: the shutter button, then the preview it opens. */
	private static ActivityController<CameraPreviewer> shoot(Intent capturer) throws Exception {
		CameraCapturer camera = Robolectric.buildActivity(CameraCapturer.class, capturer).setup().get();
		// PhoneCamera.last is the camera open() handed out; previewing shows the capturer started
		// the preview before the shutter is pressed.
		assertTrue(shadowOf(PhoneCamera.last).isPreviewing());
		// takePicture posts the JPEG through the main looper, and the capturer then starts the
		// preview.
		camera.findViewById(R.id.CapturePhotoButton).performClick();
		ActivityController<CameraPreviewer> preview = Robolectric.buildActivity(CameraPreviewer.class,
				waitForStart(camera, CameraPreviewer.class)).setup();
		assertNotNull(((ImageView) preview.get().findViewById(R.id.CameraImageView)).getDrawable());
		return preview;
	}

	/** Runs the upload service that the folder choice started, and binds to it, as the platform would. */
	private static void runUploadService() {
		// This takes the start intent off the recorded queue, so it must be called exactly once
		// after each confirm that started the service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadPhotoService.class.getName(), started.getComponent().getClassName());
		// create() then onStartCommand with flags 0 and start id 1, as the platform would call
		// them.
		UploadPhotoService service = Robolectric.buildService(UploadPhotoService.class, started).create()
				.startCommand(0, 1).get();
		// After this, bindService calls for that component (the status screen's) receive this
		// service's binder.
		shadowOf(RuntimeEnvironment.getApplication())
				.setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
	}

	/** Like waitUntil, but lets the main looper's clock run on (the upload steps are posted with delays). */
	private static void advanceUntil(Callable<Boolean> condition) throws Exception {
		// The cap is 60 s of wall time; each turn moves the looper clock 100 ms so delayed upload
		// posts come due, and sleeps 20 ms so background transfer threads can progress.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && !condition.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	private static View statusRowView(Activity status, int position) {
		// getChildAt indexes laid-out children, so the index equals the list position only while
		// the first row is at the top, as it is with three rows.
		return ((ListView) status.findViewById(R.id.UploadingPhotoListView)).getChildAt(position);
	}

	private static String statusRow(Activity status, int position, int id) {
		View row = statusRowView(status, position);
		// Returns null while the row is not laid out yet; callers compare with
		// getString(...).equals(...) so null just reads as not yet.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void waitForRows(final Activity selector, final String path, final String... names) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The path must match first, otherwise rows still shown from the previous level
				// could satisfy the names.
				if (!path.equals(((TextView) selector.findViewById(R.id.CurrentPath)).getText().toString())) {
					return false;
				}
				for (String name : names) {
					if (row(selector, name) == null) {
						return false;
					}
				}
				return true;
			}
		});
		// Repeated as assertions so a failure names the path and the missing row.
		for (String name : names) {
			assertNotNull(path + " lists " + name, row(selector, name));
		}
	}

	private static View row(Activity selector, String name) {
		ListView list = (ListView) selector.findViewById(R.id.UploadFolderListView);
		// Only laid-out rows are searched, matching on the ItemTitle text; the result is null when
		// none matches.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.ItemTitle);
			if (title != null && title.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The row's tick box (the adapter renumbers its id). */
	private static CheckBox checkBox(View view) {
		if (view instanceof CheckBox) {
			return (CheckBox) view;
		}
		// Depth-first over child views; the first CheckBox found is returned, or null for a row
		// without one.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CheckBox box = checkBox(((ViewGroup) view).getChildAt(i));
			if (box != null) {
				return box;
			}
		}
		return null;
	}

	private static void assertDialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage());
		// Dismissing with the positive button lets the screen go on, and a later dialog becomes
		// the latest one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The width of the picture a cell shows once it is the one loaded for the photo (else 0). */
	private static int thumbnailWidth(GridView grid, int position, File photo) {
		View cell = grid.getChildAt(position);
		// Identity comparison with the drawable the application cached for that path tells the
		// loaded picture apart from a placeholder; the width then separates the thumbnail (8) from
		// the photo itself (40).
		Drawable loaded = ((QMobileApplication) RuntimeEnvironment.getApplication()).getImageConcentrationCamp()
				.getDownloadedDrawable(photo.getPath());
		if (cell == null || loaded == null || ((ImageView) cell.findViewById(R.id.ItemImage)).getDrawable() != loaded) {
			return 0;
		}
		return ((BitmapDrawable) loaded).getBitmap().getWidth();
	}

	// ---- the phone's photos

	private File photo(String path, int width, int height) throws Exception {
		File file = new File(phone, path);
		// Parent folders are made first so ImageIO can create the file; the photo is not added to
		// the store here.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private static long addToMediaStore(File file) {
		ContentValues row = new ContentValues();
		row.put(Media.DATA, file.getPath());
		return ContentUris.parseId(
				RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row));
	}

	/**
	 * The phone's camera: open() gives its back camera or null (as the platform does), and a picture
	 * arrives as a JPEG through the main looper.
	 */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		/**
		 * Static so the test can set the picture bytes before the shutter fires and check the
		 * camera open() returned; jpeg is read when the posted callback runs.
		 */
		static byte[] jpeg;
		static Camera last;
		@RealObject
		private Camera camera;

		@Implementation
		protected static Camera open() {
			// Scans the registered camera infos; with none, or only front-facing ones, the result
			// is null.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					return last = Camera.open(i);
				}
			}
			return null;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				final Camera.PictureCallback jpegCallback) {
			// Posting delivers the picture after takePicture returns, on the main looper, so it
			// arrives only when the looper runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					jpegCallback.onPictureTaken(jpeg, camera);
				}
			});
		}
	}

	/** The phone's media provider (images and their thumbnails), on SQLite as the platform keeps it. */
	public static class PhoneMedia extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			// create(null) gives an in-memory database; the column names match Media.DATA,
			// Thumbnails.IMAGE_ID and Thumbnails.KIND.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
			db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)");
			return true;
		}

		private static String table(Uri uri) {
			// Thumbnail URIs carry a "thumbnails" path segment; every other URI is served from
			// images.
			return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "images";
		}

		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			// A URI ending in a number, such as .../images/media/5, replaces any caller's
			// selection with _id = 5.
			if (uri.getLastPathSegment().matches("\\d+")) {
				where = "_id = ?";
				args = new String[] {uri.getLastPathSegment()};
			}
			return db.query(table(uri), projection, where, args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues values) {
			// The new rowid is appended to the URI, so the first image inserted is returned as
			// .../media/1.
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
