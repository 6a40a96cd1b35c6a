package com.zendavel.qmobile.servermanager;

import static com.zendavel.qmobile.servermanager.ServerListTest.latestAlert;
import static com.zendavel.qmobile.servermanager.ServerListTest.open;
import static com.zendavel.qmobile.servermanager.ServerListTest.serverList;
import static com.zendavel.qmobile.servermanager.ServerListTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.StandInTestCase;
import com.zendavel.qmobile.controller.ServerController;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.mediacenter.OfflineMediaCenter;
import com.zendavel.qmobile.mediacenter.common.CommonResource;

import standin.StandInServer;

/** Signing in from the server list: saved or typed credentials, failures, services off, HTTPS. */
public class LoginTest extends StandInTestCase {

	/** Taps the first server and waits for the alert with the given message. */
	private AlertDialog loginFails(final Activity screen, int message) throws Exception {
		// The expected text is resolved once, so the wait and the final assertion compare against
		// the same string. String.valueOf turns a missing message into "null", so equals never
		// throws.
		final String text = screen.getString(message);
		// Polls because the alert appears only after the login attempt completes. Until then an
		// earlier alert can still be the latest dialog.
		waitUntil(() -> latestAlert() != null && latestAlert().isShowing()
				&& text.equals(String.valueOf(shadowOf(latestAlert()).getMessage())));
		// Repeats the check as an assertion, so a failure report names both the expected and the
		// actual message.
		assertEquals(text, String.valueOf(shadowOf(latestAlert()).getMessage()));
		// Returned so the caller can press the alert's positive or negative button.
		return latestAlert();
	}

	private void restartStandIn(int sslPort, int systemPort) throws Exception {
		// After this, standIn refers only to the new server.
		stopStandIn();
		standIn = new StandInServer(media, "NAS1");
		standIn.accounts.put("admin", "admin");
		standIn.accounts.put("alice", "wonder");
		standIn.start(0, sslPort, systemPort, -1);
	}

	@Test
	public void savedCredentialsOpenTheHubAndSaveTheAddresses() throws Exception {
		loginToHub("alice", "wonder");
		assertEquals("alice", standIn.sessions.get(CommonResource.getUser().getSid()));
		// The addresses are written to server.xml only after the hub opens, so the test waits for
		// one before checking the rest.
		waitUntil(() -> serverXml().contains("<externalip>127.0.0.1</externalip>"));
		assertTrue(serverXml(), serverXml().contains("<localip>127.0.0.1</localip>"));
		assertTrue(serverXml(), serverXml().contains("<ddns>localhost</ddns>"));
		assertTrue(serverXml(), serverXml().contains("<externalip>127.0.0.1</externalip>"));
	}

	@Test
	public void wrongPasswordsAndAnUnansweringServer() throws Exception {
		// alice's wrong password gets the media-service account message and admin's gets the
		// system account message, so the alert depends on which account failed.
		saveServer("alice", "bad");
		saveServer("admin", "bad");
		QMobileLogin list = serverList();
		serverButtons(list).get(0).performClick();
		loginFails(list, R.string.msv2AccountPwdIncorrect).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		serverButtons(list).get(1).performClick();
		loginFails(list, R.string.SystemAccountPwdInCorrect).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		stopStandIn();
		serverButtons(list).get(0).performClick();
		loginFails(list, R.string.cannotConnecttoServer).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForStart(list, OfflineMediaCenter.class);
	}

	@Test
	public void typedCredentialsForAServerWithoutAutoLogin() throws Exception {
		new ServerController(RuntimeEnvironment.getApplication()).newServer("NAS1", "localhost", "", "", "0",
				String.valueOf(standIn.port()), "0", "", "", "", "");
		QMobileLogin list = serverList();
		serverButtons(list).get(0).performClick();
		// Builds ManualLogin from the very intent the list started, so the extras the list passed
		// reach it.
		ActivityController<ManualLogin> screen = Robolectric.buildActivity(ManualLogin.class,
				waitForStart(list, ManualLogin.class)).setup();
		ManualLogin manual = screen.get();
		type(manual, R.id.user_name_edit, "alice");
		type(manual, R.id.userPWD_edit, "bad");
		manual.findViewById(R.id.manual_ok_button).performClick();
		// The positive button dismisses the alert and leaves the manual screen open for a second
		// attempt.
		loginFails(manual, R.string.wrongUsernameorPassword).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		type(manual, R.id.userPWD_edit, "wonder");
		// Every request to the auth path is held until the latch counts down, so the pause and
		// resume below happen while the login is still waiting.
		CountDownLatch answer = holdBack("/MSV2/api/auth_api.php", r -> true);
		manual.findViewById(R.id.manual_ok_button).performClick();
		// leaving the screen and coming back while the login runs keeps its result
		screen.pause().resume();
		answer.countDown();
		waitForStart(manual, MediaCenter.class);
		assertEquals("alice", standIn.sessions.get(CommonResource.getUser().getSid()));
		// The manual screen finishes itself once the hub starts.
		assertTrue(manual.isFinishing());
	}

	@Test
	public void webServerAndMediaServiceAreSwitchedOnByTheAdmin() throws Exception {
		// No SSL port, and the system port is set to 8080.
		restartStandIn(-1, 8080);
		// Base64 "fn5+": the '+' must reach the server URL-encoded
		standIn.accounts.put("admin", "~~~");
		standIn.webServerOn = false;
		loginToHub("admin", "~~~");
		assertTrue(standIn.webServerOn);
		// The media service is turned off after the first login, so the second login from the list
		// must switch it on as well.
		standIn.mediaServiceOn = false;
		QMobileLogin list = serverList();
		serverButtons(list).get(0).performClick();
		waitForStart(list, MediaCenter.class);
		assertTrue(standIn.mediaServiceOn);
		List<String> shown = new ArrayList<String>();
		// Every dialog shown in this test is cast to ProgressDialog, so this loop expects only
		// progress dialogs to have appeared.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown.add(String.valueOf(shadowOf((android.app.ProgressDialog) dialog).getMessage()));
		}
		assertTrue(shown.toString(), shown.contains(list.getString(R.string.EnableWebServer)));
		assertTrue(shown.toString(), shown.contains(list.getString(R.string.EnableMSV2)));
		// The logging-in dialog must come last, so both services are enabled before the final
		// login step.
		assertEquals(list.getString(R.string.loggingIn), shown.get(shown.size() - 1));
		// The password goes out URL-encoded, but no log line may contain that encoded form.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("fn5%2B"));
		}
	}

	@Test
	public void webServerThatStaysOffEndsTheLoginWithItsMessage() throws Exception {
		restartStandIn(-1, 8080);
		standIn.webServerOn = false;
		final StandInServer.Api enable = standIn.api("/cgi-bin/net/networkRequest.cgi");
		// the server takes the switch, but its web server does not come up
		standIn.register("/cgi-bin/net/networkRequest.cgi", r -> {
			enable.handle(r);
			standIn.webServerOn = false;
		});
		saveServer("admin", "admin");
		QMobileLogin list = serverList();
		serverButtons(list).get(0).performClick();
		// Logging in as admin ends on the web-server-disabled alert instead of opening a hub.
		loginFails(list, R.string.webServerIsDisable).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// a server whose system port does not answer is not taken for one with its web server off
		restartStandIn(-1, -1);
		saveServer("alice", "wonder");
		list = serverList();
		serverButtons(list).get(1).performClick();
		waitForStart(list, MediaCenter.class);
	}

	@Test
	public void httpsServerEntry() throws Exception {
		// SSL port 0 and no system port. The entry is saved with its third argument true, and the
		// login must end up using the https scheme.
		restartStandIn(0, -1);
		saveServer("alice", "wonder", true);
		QMobileLogin list = serverList();
		serverButtons(list).get(0).performClick();
		waitForStart(list, MediaCenter.class);
		assertEquals("alice", standIn.sessions.get(CommonResource.getUser().getSid()));
		assertEquals("https://", CommonResource.getUser().getSSL());
		waitUntil(() -> serverXml().contains("<externalip>127.0.0.1</externalip>"));
		assertTrue(serverXml(), serverXml().contains("<localip>127.0.0.1</localip>"));
	}

	@Test
	public void cacheSettingsSaveTheSongCount() throws Exception {
		MediaCenter hub = loginToHub("alice", "wonder");
		// Menu item 1 on the hub leads to CacheSettings.
		shadowOf(hub).clickMenuItem(1);
		CacheSettings settings = open(hub, CacheSettings.class);
		// Each choice is written to server.xml at once, with no save button, and a later choice
		// replaces the earlier count.
		settings.findViewById(R.id.song1000).performClick();
		assertTrue(serverXml(), serverXml().contains("<SongCacheNumber>1000</SongCacheNumber>"));
		settings.findViewById(R.id.song200).performClick();
		assertTrue(serverXml(), serverXml().contains("<SongCacheNumber>200</SongCacheNumber>"));
	}
}
