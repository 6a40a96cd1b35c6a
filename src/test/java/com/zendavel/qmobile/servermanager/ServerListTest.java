/*
 * Tests the server list screen, QMobileLogin, and the screens it opens, checking what they display
 * and what they write to server.xml. The class also supplies the static helpers that LoginTest
 * imports. serverList builds a fresh list, open builds whichever activity the previous screen
 * launched, type fills an EditText, latestAlert returns the newest alert and texts flattens a view
 * tree into lines. A test follows a chain of screens by calling open on the screen that launched
 * the next one.
 */
package com.zendavel.qmobile.servermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.StandInTestCase;
import com.zendavel.qmobile.controller.ServerController;

/** The server list screen: listing, adding, editing, deleting, about, e-mail and exit. */
public class ServerListTest extends StandInTestCase {

	/**
	 * Creates, starts and resumes a new list activity on every call, so it shows server.xml as it
	 * stands at that moment.
	 */
	static QMobileLogin serverList() {
		return Robolectric.buildActivity(QMobileLogin.class).setup().get();
	}

	/**
	 * Collects the text of every TextView under a view, depth first, one per line. For example,
	 * buttons NAS1 and Office give "NAS1\nOffice\n". A view that is neither a TextView nor a
	 * ViewGroup adds nothing.
	 */
	static String texts(View view) {
		// A TextView ends the recursion, so a Button counts as one line.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/**
	 * waitForStart waits until the launching screen starts the given class. The new activity is
	 * built from that intent and fully set up.
	 */
	static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, waitForStart(from, screen)).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when no alert has been shown yet.
	 */
	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Opens the server button's context menu and picks its item (0 Delete, 1 Edit). */
	static void contextMenuItem(View button, int item) {
		// The long click must be handled, and the menu it opens is then taken as the latest alert,
		// so clickOnItem picks from that menu.
		assertTrue(button.performLongClick());
		shadowOf(latestAlert()).clickOnItem(item);
		// Runs the main looper so the work the item click posted, such as starting EditServer or
		// showing the delete confirmation, happens before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTheServersOfServerXml() throws Exception {
		QMobileLogin empty = serverList();
		// With no servers, the list holds only the noServer text.
		assertEquals(empty.getString(R.string.noServer) + "\n", texts(empty.findViewById(R.id.ServerList)));
		saveServer("alice", "wonder");
		// Saved after saveServer's NAS1, so it is listed second.
		new ServerController(RuntimeEnvironment.getApplication()).newServer("Office", "localhost", "bob", "x", "0",
				"80", "0", "", "", "", "");
		QMobileLogin list = serverList();
		assertEquals("NAS1\nOffice\n", texts(list.findViewById(R.id.ServerList)));
	}

	@Test
	public void addServerSavesItOrShowsWhatIsMissing() throws Exception {
		QMobileLogin list = serverList();
		list.findViewById(R.id.as_addserver).performClick();
		EditServer edit = open(list, EditServer.class);
		type(edit, R.id.server_host_edit, "localhost");
		type(edit, R.id.user_password_edit, "wonder");
		edit.findViewById(R.id.doneButton).performClick();
		// Saving without a name shows noServerName and writes nothing. The alert text ends with a
		// line break, hence the appended newline.
		assertEquals(edit.getString(R.string.noServerName) + "\n", shadowOf(latestAlert()).getMessage().toString());
		assertFalse(serverXml().contains("localhost"));
		type(edit, R.id.server_name_edit, "Home");
		// Clearing the host checks the next rule: a name alone is not enough.
		type(edit, R.id.server_host_edit, "");
		edit.findViewById(R.id.doneButton).performClick();
		assertEquals(edit.getString(R.string.noServerHost) + "\n", shadowOf(latestAlert()).getMessage().toString());
		type(edit, R.id.server_host_edit, "localhost");
		edit.findViewById(R.id.doneButton).performClick();
		// A valid entry finishes the edit screen and writes the name and host next to each other.
		assertTrue(edit.isFinishing());
		assertTrue(serverXml().contains("<ServerName>Home</ServerName><ServerHost>localhost</ServerHost>"));
		// The list is reopened from the intent the edit screen started, and it shows the new
		// entry.
		QMobileLogin shown = open(edit, QMobileLogin.class);
		assertEquals("Home\n", texts(shown.findViewById(R.id.ServerList)));
	}

	@Test
	public void editFromTheContextMenuSavesTheChanges() throws Exception {
		saveServer("alice", "wonder");
		QMobileLogin list = serverList();
		View button = serverButtons(list).get(0);
		contextMenuItem(button, 1);
		EditServer edit = open(list, EditServer.class);
		// The edit screen opens filled from the saved entry.
		assertEquals("alice", ((EditText) edit.findViewById(R.id.user_name_edit)).getText().toString());
		type(edit, R.id.server_name_edit, "Renamed");
		type(edit, R.id.user_name_edit, "admin");
		edit.findViewById(R.id.doneButton).performClick();
		assertTrue(serverXml().contains("<ServerName>Renamed</ServerName>"));
		assertTrue(serverXml().contains("<username>admin</username>"));
		QMobileLogin shown = open(edit, QMobileLogin.class);
		assertEquals("Renamed\n", texts(shown.findViewById(R.id.ServerList)));
	}

	@Test
	public void editGivesAValueToFieldsSavedEmpty() throws Exception {
		// Saves NAS1 with an empty port. After editing, the entry is written with port 80 and
		// autoLogin 0 next to the typed credentials.
		new ServerController(RuntimeEnvironment.getApplication()).newServer("NAS1", "localhost", "", "", "0", "",
				"0", "", "", "", "");
		QMobileLogin list = serverList();
		contextMenuItem(serverButtons(list).get(0), 1);
		EditServer edit = open(list, EditServer.class);
		type(edit, R.id.user_name_edit, "alice");
		type(edit, R.id.user_password_edit, "wonder");
		edit.findViewById(R.id.doneButton).performClick();
		assertTrue(serverXml(), serverXml().contains("<username>alice</username><password>wonder</password>"
				+ "<autoLogin>0</autoLogin><port>80</port>"));
	}

	@Test
	public void oldFormatEntryIsRewrittenAndTheOthersKeepTheirSettings() throws Exception {
		// Writes server.xml directly. The first entry carries its port inside ServerHost and lacks
		// autoLogin, port and useSSL, while the second already has all three.
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("server.xml");
		Files.write(file.toPath(), ("<ServerList><Server><ID>1</ID><ServerName>Old</ServerName>"
				+ "<ServerHost>localhost:8080</ServerHost><username>bob</username><password>x</password></Server>"
				+ "<Server><ID>2</ID><ServerName>Office</ServerName><ServerHost>localhost</ServerHost>"
				+ "<username>alice</username><password>wonder</password><autoLogin>0</autoLogin><port>443</port>"
				+ "<useSSL>1</useSSL></Server></ServerList>").getBytes(StandardCharsets.UTF_8));
		QMobileLogin list = serverList();
		assertEquals("Old\nOffice\n", texts(list.findViewById(R.id.ServerList)));
		// Opening the list rewrites the first entry with port 8080 split out of the host,
		// autoLogin 1 and useSSL 0. The second keeps autoLogin 0, port 443 and useSSL 1.
		assertTrue(serverXml(), serverXml().contains("<autoLogin>1</autoLogin><port>8080</port><useSSL>0</useSSL>"));
		assertTrue(serverXml(), serverXml().contains("<autoLogin>0</autoLogin><port>443</port><useSSL>1</useSSL>"));
	}

	@Test
	public void deleteFromTheContextMenuAfterConfirming() throws Exception {
		saveServer("alice", "wonder");
		new ServerController(RuntimeEnvironment.getApplication()).newServer("Office", "localhost", "bob", "x", "0",
				"80", "0", "", "", "", "");
		QMobileLogin list = serverList();
		View button = serverButtons(list).get(0);
		contextMenuItem(button, 0);
		AlertDialog confirm = latestAlert();
		// Delete asks first, and only the positive button removes the entry.
		assertEquals(list.getString(R.string.confrimDelete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the deletion and list refresh posted by the button run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(serverXml().contains("NAS1"));
		// The same list activity refreshes in place, without being rebuilt.
		assertEquals("Office\n", texts(list.findViewById(R.id.ServerList)));
	}

	@Test
	public void aboutSupportMailAndExitQuestion() throws Exception {
		QMobileLogin list = serverList();
		shadowOf(list).clickMenuItem(0);
		AboutQmobile about = open(list, AboutQmobile.class);
		// The version line is the aboutVersion text followed directly by the version string.
		assertEquals(about.getString(R.string.aboutVersion) + "1.0",
				((TextView) about.findViewById(R.id.VersionInforatiom)).getText().toString());
		// The e-mail button sits on the list screen itself. It starts a chooser that wraps a SEND
		// intent of type message/rfc822 with one recipient.
		list.findViewById(R.id.btnSendEmail).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Back asks whether to exit. The negative button closes the question and leaves the list
		// running.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = latestAlert();
		assertEquals(list.getString(R.string.exitQMobileConfirm), shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(list.isFinishing());
	}

	@Test
	public void lanFinderListsTheStandInAndAddsIt() throws Exception {
		stopStandIn();
		standIn = new standin.StandInServer(media, "NAS1").start(0, -1, -1, 0);
		com.zendavel.qmobile.common.SystemConfig.FINDER_ADDRESS = "127.0.0.1";
		com.zendavel.qmobile.common.SystemConfig.FINDER_PORT = standIn.finderPort();
		QMobileLogin list = serverList();
		list.findViewById(R.id.as_automatic).performClick();
		final SearchLocalServerList search = open(list, SearchLocalServerList.class);
		// Waits until the UDP control point has found a device. It then advances the main looper
		// clock ten seconds so work the screen posted with a delay has run.
		waitUntil(() -> search.udpControllPoint.getDeviceList().size() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		ListView found = (ListView) search.findViewById(R.id.AutoSearchedServerListView);
		// The row title is the server name with "(QMobile)" appended.
		assertEquals("NAS1(QMobile)", ((java.util.Map<?, ?>) found.getAdapter().getItem(0)).get("ItemTitle"));
		// the trackball stops on NAS1: the blank row below it can't be chosen
		found.requestFocus();
		found.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		found.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(0, found.getSelectedItemPosition());
		// Picking the row opens EditServer filled with the found name and address, so only the
		// password needs typing before saving.
		shadowOf(found).performItemClick(0);
		EditServer edit = open(search, EditServer.class);
		assertEquals("NAS1", ((EditText) edit.findViewById(R.id.server_name_edit)).getText().toString());
		assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.server_host_edit)).getText().toString());
		type(edit, R.id.user_password_edit, "admin");
		edit.findViewById(R.id.doneButton).performClick();
		assertTrue(serverXml().contains("<ServerName>NAS1</ServerName><ServerHost>127.0.0.1</ServerHost>"));
		// Saving the found server returns to the server list.
		assertNotNull(waitForStart(edit, QMobileLogin.class));
	}
}
