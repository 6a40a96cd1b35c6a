/*
 * Base for host tests. Before each test it starts a StandInServer over a new temporary media
 * folder and stops it afterwards. Its helpers save a server entry through ServerController, log in
 * by pressing the first server button on QMobileLogin, and return activities built from the
 * intents the screens start. All waiting runs the main looper. waitUntil gives up silently after
 * 60 s, so callers assert after it.
 */
package com.zendavel.qmobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.zendavel.qmobile.controller.ServerController;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.servermanager.QMobileLogin;
import com.zendavel.qmobile.servermanager.component.ServerButton;
import com.zendavel.qmobile.vo.Server;

import standin.Request;
import standin.StandInServer;

/**
 * Starts the storage-server stand-in on free loopback ports over a fresh folder (accounts admin/admin
 * and alice/wonder) and offers the steps that many jobs begin with.
 */
@RunWith(HostHttpClientRunner.class)
public abstract class StandInTestCase {

	/**
	 * JUnit creates the folder before each test and deletes it afterwards, so each test's media
	 * starts empty.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected StandInServer standIn;
	protected File media;

	@Before
	public void startStandIn() throws Exception {
		media = temp.newFolder("media");
		// The name matches the "NAS1" that saveServer stores.
		standIn = new StandInServer(media, "NAS1");
		standIn.accounts.put("admin", "admin");
		standIn.accounts.put("alice", "wonder");
		standIn.start(0, -1, -1, -1);
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	/** Saves a server entry for the stand-in (host localhost, auto-login) and returns it. */
	protected Server saveServer(String user, String password) {
		return saveServer(user, password, false);
	}

	/** The same, over HTTPS (the stand-in must have been started with its HTTPS port). */
	protected Server saveServer(String user, String password, boolean https) {
		ServerController servers = new ServerController(RuntimeEnvironment.getApplication());
		servers.newServer("NAS1", "localhost", user, password, "1",
				String.valueOf(https ? standIn.sslPort() : standIn.port()), https ? "1" : "0", "", "", "", "");
		ArrayList<Server> list = servers.getServerList();
		// The entry just added is taken as the last one in the saved list.
		return list.get(list.size() - 1);
	}

	/** Logs in through the server list with the saved entry and returns the hub it opens. */
	protected MediaCenter loginToHub(String user, String password) throws Exception {
		return loginToHub(user, password, false);
	}

	protected MediaCenter loginToHub(String user, String password, boolean https) throws Exception {
		saveServer(user, password, https);
		final QMobileLogin login = Robolectric.buildActivity(QMobileLogin.class).setup().get();
		// The first button is taken, which is the saved entry when only one server exists; with
		// none, get(0) throws.
		serverButtons(login).get(0).performClick();
		Intent hub = waitForStart(login, MediaCenter.class);
		// The login goes on to save the server's addresses in the background: let it finish.
		final String saved = "<externalip>" + standIn.externalAddress + "</externalip>";
		// serverXml returns an empty string until the file exists, so this wait also covers a file
		// that has not been written yet.
		waitUntil(() -> serverXml().contains(saved));
		return Robolectric.buildActivity(MediaCenter.class, hub).setup().get();
	}

	protected static String serverXml() throws IOException {
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("server.xml");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	protected static ArrayList<ServerButton> serverButtons(Activity login) {
		ArrayList<ServerButton> buttons = new ArrayList<ServerButton>();
		collect(login.findViewById(R.id.ServerList), buttons);
		return buttons;
	}

	/**
	 * Walks the views depth-first in child order and does not look inside a ServerButton, so
	 * buttons come out in screen order.
	 */
	private static void collect(View view, ArrayList<ServerButton> buttons) {
		if (view instanceof ServerButton) {
			buttons.add((ServerButton) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), buttons);
			}
		}
	}

	/** Waits (running the main looper) until the activity starts one of the given class. */
	protected static Intent waitForStart(final Activity from, final Class<? extends Activity> screen) throws Exception {
		// A one-element array lets the anonymous Callable hand its result back to this method.
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				// Drains the whole queue on each poll and keeps the last matching intent; intents
				// for other screens are discarded.
				while ((next = shadowOf(from).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
						started[0] = next;
					}
				}
				return started[0] != null;
			}
		});
		// waitUntil does not fail on timeout; this assert names the screen that never started.
		assertNotNull(screen.getSimpleName() + " was not started", started[0]);
		return started[0];
	}

	/** Holds back the path's answers that the test picks until the latch is released (a slow network). */
	protected CountDownLatch holdBack(String path, Predicate<Request> held) {
		final CountDownLatch release = new CountDownLatch(1);
		// The current handler is captured before registering over it, so the wrapper can pass
		// requests on to it.
		final StandInServer.Api api = standIn.api(path);
		standIn.register(path, r -> {
			// Requests the predicate rejects go straight through; only the picked ones wait.
			if (held.test(r)) {
				try {
					// A single countDown frees every held request at once. Without a release, each
					// held request waits up to 30 s and is then answered anyway, since the await
					// result is not checked.
					release.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			// Held or not, the request is always answered by the handler that was there before.
			api.handle(r);
		});
		return release;
	}

	/** Runs the main looper until the condition holds, for up to 60 s of real time. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// idle() runs only tasks already due and does not move the clock on, so delayed posts
			// do not fire here, unlike JukeboxTest.await.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** A constant 128 kbit/s MP3 of the given length (silent frames) with an ID3v1 tag, track 1. */
	public static File mp3(File file, String title, String artist, String album, int seconds) throws IOException {
		file.getParentFile().mkdirs();
		// 128 kbit/s is 16000 bytes a second, and 128 more bytes hold the tag. For example, one
		// second gives 16128 bytes.
		byte[] bytes = new byte[seconds * 16000 + 128];
		bytes[0] = (byte) 0xff;
		bytes[1] = (byte) 0xfb;
		bytes[2] = (byte) 0x90;
		// The ID3v1 tag fills the last 128 bytes and starts with "TAG".
		int tag = bytes.length - 128;
		System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, bytes, tag, 3);
		String[] fields = {title, artist, album};
		for (int i = 0; i < 3; i++) {
			byte[] text = fields[i].getBytes(StandardCharsets.ISO_8859_1);
			// Title, artist and album start 30 bytes apart, at 3, 33 and 63. Each text must fit in
			// 30 ISO-8859-1 bytes, and shorter ones are padded with the zeros already there.
			System.arraycopy(text, 0, bytes, tag + 3 + 30 * i, text.length);
		}
		// Byte 125 is left zero, so under ID3v1.1 byte 126 reads as the track number.
		bytes[tag + 126] = 1;
		bytes[tag + 127] = 12;
		Files.write(file.toPath(), bytes);
		return file;
	}
}
