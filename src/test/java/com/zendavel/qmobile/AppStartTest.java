/*
 * Robolectric tests of app start and of the two hub screens. The splash must start the server list
 * and finish; after the app starts, an uncaught exception on another thread must still reach the
 * handler that was set before; and each hub button must start its own screen.
 */
package com.zendavel.qmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zendavel.qmobile.favorite.FavoriteList;
import com.zendavel.qmobile.jukebox.JukeboxPlaylists;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.mediacenter.MediaCenterList;
import com.zendavel.qmobile.mediacenter.OfflineMediaCenter;
import com.zendavel.qmobile.musicremote.MusicRemoteControlCenter;
import com.zendavel.qmobile.servermanager.QMobileLogin;
import com.zendavel.qmobile.uploadphoto.LocalPhotoGallery;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashOpensTheServerList() throws Exception {
		// setup() runs create, start and resume, so the splash has already scheduled its
		// hand-over.
		Activity splash = Robolectric.buildActivity(QMobile.class).setup().get();
		// Sleeping in real time and then idling the main looper lets the splash's pending
		// hand-over run before the asserts.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(QMobileLogin.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, splash.isFinishing());
	}

	@Test
	public void anUncaughtExceptionStillReachesTheEarlierHandler() throws Exception {
		final Throwable[] seen = new Throwable[1];
		// The earlier handler is saved and put back in finally, so this test leaves the global
		// handler as it found it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This recording handler is the earlier one that any handler installed by the app's start
		// must still pass exceptions to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen[0] = e);
		try {
			Robolectric.buildActivity(QMobile.class).setup();
			Thread broken = new Thread(() -> {
				throw new IllegalStateException("broken");
			});
			broken.start();
			// join returns only after the thread has died, and an uncaught exception is dispatched
			// before that, so seen[0] is already set when it is checked.
			broken.join();
			assertTrue(seen[0] instanceof IllegalStateException);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void hubButtonsOpenTheirScreens() {
		Activity hub = Robolectric.buildActivity(MediaCenter.class).setup().get();
		assertOpens(hub, R.id.MediaCenter, MediaCenterList.class);
		assertOpens(hub, R.id.MyJukebox, JukeboxPlaylists.class);
		assertOpens(hub, R.id.UploadPhoto, LocalPhotoGallery.class);
		assertOpens(hub, R.id.MusicRemote, MusicRemoteControlCenter.class);
		assertOpens(hub, R.id.MyFavorite, FavoriteList.class);
		Activity offline = Robolectric.buildActivity(OfflineMediaCenter.class).setup().get();
		assertOpens(offline, R.id.MyFavorite, FavoriteList.class);
	}

	/**
	 * getNextStartedActivity removes the oldest recorded start, so each click is checked against
	 * its own Intent, in order.
	 */
	private static void assertOpens(Activity hub, int button, Class<?> screen) {
		hub.findViewById(button).performClick();
		assertEquals(screen.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}
}
