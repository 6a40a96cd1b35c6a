package com.zendavel.qmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zendavel.qmobile.servermanager.QMobileLogin;

import standin.StandInServer;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): starts the storage-server stand-in,
 * runs the launcher activity on the host, waits past the splash and prints the server list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		File media = Files.createTempDirectory("stand-in").toFile();
		StandInServer server = new StandInServer(media, "NAS");
		server.accounts.put("admin", "admin");
		// Port 0 asks for a free port, as StandInTestCase also does; the ports actually taken are
		// read back for the line printed below.
		server.start(0, 0, -1, 0);
		System.out.println("stand-in NAS on http://localhost:" + server.port() + " (admin/admin), https port "
				+ server.sslPort() + ", finder udp " + server.finderPort());
		Activity splash = Robolectric.buildActivity(QMobile.class).setup().get();
		System.out.println("splash: " + splash.getClass().getSimpleName());
		// A real-time pause, then one run of the looper's due tasks, before the splash's next
		// started activity is read.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		// The login screen is built from the intent the splash queued on its shadow.
		Activity screen = Robolectric.buildActivity(QMobileLogin.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
		server.stop();
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view.getContentDescription() != null ? " (" + view.getContentDescription() + ")" : "";
		// App resource ids carry 0x7f as their top byte, so only those get a name. For example,
		// View.NO_ID is -1, and -1 >>> 24 is 0xff, so it is skipped.
		String id = (view.getId() >>> 24) == 0x7f ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
		// A view that is not visible prints no line, but its children are still walked and
		// indented one step deeper.
		if (view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
