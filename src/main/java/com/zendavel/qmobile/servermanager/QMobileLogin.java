/*
 * Shows the saved servers as a vertical stack of tappable rows, logs into the tapped server on a
 * background thread, and on success opens the media center. On failure it shows an error dialog,
 * and for network or connection errors it also offers offline mode. The list is rebuilt from the
 * shared ServerController on every resume, and each row's view id equals its index in serverList,
 * which links touch styling, login and the context menu back to the right server. The login worker
 * writes user, musicRemoteUser, server and serverID, then posts to loginHandler, which reads them
 * on the main thread. loginDialog stays non-null for the whole login; authStatusCallback swaps its
 * text while the login runs.
 */
package com.zendavel.qmobile.servermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.NetWorkCheck;
import com.zendavel.qmobile.controller.AuthController;
import com.zendavel.qmobile.controller.HttpRequestSSL;
import com.zendavel.qmobile.controller.ListController;
import com.zendavel.qmobile.controller.ServerController;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.mediacenter.OfflineMediaCenter;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.musicremote.MusicRemoteController;
import com.zendavel.qmobile.musicremote.MusicRemoteUser;
import com.zendavel.qmobile.servermanager.component.ServerButton;
import com.zendavel.qmobile.util.StatusListener;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;

import static com.zendavel.qmobile.servermanager.common.CommonResource.NO_NETWORK;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_FAILED;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_WRONG_MSV2_USERNAME_OR_PASSWORD;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_WRONG_SYSTEM_USERNAME_OR_PASSWORD;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_RELOGIN_PROCESS;

import java.util.ArrayList;
import java.util.Locale;

public class QMobileLogin extends Activity {

	/**
	 * Server chosen by the last login tap or context-menu action; loginHandler, the delete dialog
	 * and offline mode all read it.
	 */
	private Server server = null;

	/**
	 * Refilled by showServerList on every resume; entry i belongs to the row and button whose view
	 * id is i.
	 */
	private ArrayList<Server> serverList = null;

	/**
	 * Button whose context menu was opened last; the delete dialog takes its title from this
	 * button's server.
	 */
	private View currentView = null;

	/**
	 * Number of rows shown; it picks the rounded background for the only, first, last or middle
	 * row.
	 */
	private int serverCounter = 0;

	/**
	 * Non-null from the start of an automatic login until loginHandler dismisses it, so loginEvent
	 * ignores further taps during that time.
	 */
	public ProgressDialog loginDialog = null;

	/**
	 * Set by the login worker thread and read by loginHandler; offline mode replaces it with a
	 * locally built User.
	 */
	private User user = null;

	private MusicRemoteUser musicRemoteUser = null;

	private View view = null;

	/**
	 * ID of the server being logged in; it is published to the shared resource and used to save
	 * the refreshed addresses.
	 */
	private String serverID = null;

	private OnClickListener addServerEvent = new OnClickListener() {

		// Opens EditServer with an empty serverID, unlike editServer, which passes the ID of an
		// existing entry.
		public void onClick(View v) {
			Log.i("Status", "Add server");
			Intent intent = new Intent();
			intent.setClass(QMobileLogin.this, EditServer.class);
			Bundle bundle = new Bundle();
			bundle.putString("serverID", "");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private OnClickListener sendEmailEvent = new OnClickListener() {

		// The message/rfc822 type limits the chooser to mail apps; the subject and recipient are
		// filled in beforehand so the user only writes the body.
		public void onClick(View v) {
			Log.i("Status", "Send Email");
			Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
			String subject = "Qmobile issue report";
			sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			String[] emailTo = { "support@mail.example" };
			sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
			sendEmailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(sendEmailIntent, null));
		}
	};

	// Set the server button background color by Enent
	private OnTouchListener setServerBackgroundEvent = new OnTouchListener() {
		// Highlights a row on press and restores it on release, using the same position rule as
		// showServerList: with one server block0, otherwise id 0 gets block1, id serverCounter-1
		// gets block3, and the rest get block2. For example, with 3 servers, ids 0, 1 and 2 get
		// block1, block2 and block3. Returning false lets the click listener still fire.
		public boolean onTouch(View v, MotionEvent event) {
			// The row layout carries the same id as its button and sits above it in the view tree,
			// so a lookup by this id reaches the layout first.
			LinearLayout serverButtonLayout = (LinearLayout) findViewById(v
					.getId());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (serverCounter == 1) {
					serverButtonLayout
							.setBackgroundResource(R.drawable.block0_blue);
				} else if (v.getId() == 0) {
					serverButtonLayout
							.setBackgroundResource(R.drawable.block1_blue);
				} else if (v.getId() == serverCounter - 1) {
					serverButtonLayout
							.setBackgroundResource(R.drawable.block3_blue);

				} else {
					serverButtonLayout
							.setBackgroundResource(R.drawable.block2_blue);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (serverCounter == 1) {
					serverButtonLayout.setBackgroundResource(R.drawable.block0);
				} else if (v.getId() == 0) {
					serverButtonLayout.setBackgroundResource(R.drawable.block1);
				} else if (v.getId() == serverCounter - 1) {
					serverButtonLayout.setBackgroundResource(R.drawable.block3);

				} else {
					serverButtonLayout.setBackgroundResource(R.drawable.block2);
				}
				break;
			}
			return false;
		}
	};

	private OnClickListener loginEvent = new OnClickListener() {
		public void onClick(View view) {
			// view is the tapped ServerButton itself, so this lookup returns that same button.
			final ServerButton serverButton = (ServerButton) view.findViewById(view.getId());
			CharSequence charSequence = getString(R.string.loggingIn);
			// Servers set to auto-login ("1") log in here with their saved details; all others
			// open ManualLogin for the server at this row's index.
			if (serverButton.getServer().getAutoLogin().equals("1")) {
				// Skips the tap while an earlier login is still running, so only one worker thread
				// writes the shared fields at a time.
				if (loginDialog == null) {
					loginDialog = ProgressDialog.show(QMobileLogin.this, "",
							charSequence, true);
					// The network login runs off the main thread; its results go back through the
					// fields and loginHandler.
					new Thread() {
						public void run() {
							server = serverButton.getServer();
							serverID = serverButton.getServer().getID();

							/*
							 * Reset the AuthController first, then set it up
							 * for the selected server.
							 */
							AuthController.reset();
							AuthController.setContext(QMobileLogin.this);
							AuthController
									.setStatusListener(authStatusCallback);
							// checkAuthMethod chooses how to authenticate this server before login
							// runs; a login only counts as successful when the returned User is
							// non-null and has a non-empty sid.
							user = AuthController.login(server,
									AuthController.checkAuthMethod(
											QMobileLogin.this, server));
							if (user != null
									&& user.getSid().equals("") == false) {
								// An admin account gets a locally built MusicRemoteUser with every
								// feature enabled and user id 1, with no second request; any other
								// account logs into the music remote service separately.
								if (server != null
										&& server.getUsername() != null
										&& server.getUsername().equals("admin")) {
									musicRemoteUser = new MusicRemoteUser(user);
									musicRemoteUser.setUpnp(true);
									musicRemoteUser.setLocalPlayback(true);
									musicRemoteUser.setInternetRadio(true);
									musicRemoteUser.setUserId(1);
								} else {
									musicRemoteUser = MusicRemoteController
											.login(serverButton.getServer());
								}
							}
							// Sent on success and on failure alike, so the handler always runs and
							// closes the progress dialog.
							loginHandler.sendEmptyMessage(0);
						}
					}.start();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(QMobileLogin.this, ManualLogin.class);
				Bundle bundle = new Bundle();
				bundle.putString("serverID", serverList.get(view.getId())
						.getID());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	public Handler loginHandler = new Handler() {
		// Runs on the main thread because the Handler is created with the activity, so it can show
		// dialogs and start activities. The user is published even on failure.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonResource.setUser(user, QMobileLogin.this);
			if (user != null && user.getSid().equals("") == false) {
				CommonResource.setMusicRemoteUser(musicRemoteUser);
				if (server != null) {
					CommonResource.setServer(server);
				}
				if (serverID != null) {
					com.zendavel.qmobile.servermanager.common.CommonResource
							.setServerID(serverID);
				}
				Log.d("sid", user.getSid());
				// Fetches the server's address list and saves it through the ServerController on a
				// second thread; the media center opens without waiting for it. Index 0 is stored
				// as mycloudnas, 1 as the local IP, 2 as DDNS and 3 as the external IP.
				new Thread() {
					public void run() {
						ServerController servCtrl = com.zendavel.qmobile.servermanager.common.CommonResource
								.getServerController();
						String[] domains = ListController.getDomainList(server);
						server.setMycloudnas(domains[0]);
						server.setLocalIP(domains[1]);
						server.setDDNS(domains[2]);
						server.setExternalIP(domains[3]);
						servCtrl.updateServer(serverID, server);
					};
				}.start();
				Intent intent = new Intent();
				intent.setClass(QMobileLogin.this, MediaCenter.class);
				QMobileLogin.this.startActivity(intent);
				CommonResource.showToast(QMobileLogin.this, R.string.loginOK,
						Toast.LENGTH_SHORT);
			} else {
				// The failure branch clears the shared music remote user, so no earlier session
				// carries over.
				CommonResource.setMusicRemoteUser(null);
				Log.i("Status", "Login failed");
				Log.i("get UserInfo", user.getErrorCode() + "");

				// The device's network check overrides whatever code the login returned, so a
				// phone with no connection always reports NO_NETWORK.
				if (!NetWorkCheck.isNetworkAvailable(QMobileLogin.this)) {
					user.setErrorCode(NO_NETWORK);
				}
				// An error code not listed here shows no dialog; only the progress dialog closes.
				switch (user.getErrorCode()) {
				case NO_NETWORK:
					Log.d("Worng", "Can't access network");
					showMessageAlarmWithOfflineMode(
							getResources().getString(R.string.appName),
							getResources().getString(R.string.noNetwork), view);
					break;
				case CONNECT_TO_SERVER_FAILED:
					Log.d("Worng", "Can't connect to server");
					showMessageAlarmWithOfflineMode(getResources().getString(
							R.string.appName), getResources().getString(
							R.string.cannotConnecttoServer), view);
					break;
				case CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED:
					Log.d("Wrong", "Web server is disable");
					showMessageAlarm(getResources().getString(R.string.appName),
							getResources().getString(R.string.webServerIsDisable),
							view);
					break;
				case CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED:
					Log.d("Wrong", "Multimedia station is disable");
					showMessageAlarm(getResources().getString(R.string.appName),
							getResources().getString(R.string.msv2IsDisable), view);
					break;
				case CONNECT_TO_SERVER_WRONG_MSV2_USERNAME_OR_PASSWORD:
					Log.d("Worng", "Wrong username or password");
					showMessageAlarm(getResources().getString(R.string.appName),
							getResources().getString(R.string.msv2AccountPwdIncorrect),
							view);
					break;
				case CONNECT_TO_SERVER_WRONG_SYSTEM_USERNAME_OR_PASSWORD:
					Log.d("Worng", "Wrong username or password");
					showMessageAlarm(getResources().getString(R.string.appName),
							getResources().getString(
									R.string.SystemAccountPwdInCorrect), view);
					break;
				}
			}
			// Runs in both branches; setting the field back to null lets the next tap start a new
			// login.
			loginDialog.dismiss();
			loginDialog = null;
		}
	};

	private OnClickListener autoSearchServerEvent = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(QMobileLogin.this, SearchLocalServerList.class);
			startActivity(intent);
		}
	};

	/**
	 * Creates the shared ServerController before onResume needs it in showServerList, and gives
	 * the three fixed buttons click actions plus touch listeners that swap to a blue image while
	 * pressed.
	 */
	public void onCreate(Bundle savedInstanceState) {

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight();
		Log.i("Screen Width", width + "");
		Log.i("Screen Height", height + "");

		Locale locale = getResources().getConfiguration().locale;
		Log.i("Locale", locale.toString());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		new HttpRequestSSL(this).allowAllSSL();

		ScrollView mScroll = (ScrollView) findViewById(R.id.ServerScroll);
		mScroll.setVerticalScrollBarEnabled(false);
		mScroll.setHorizontalScrollBarEnabled(false);

		// Must be set before onResume, since showServerList reads the controller from the shared
		// resource.
		com.zendavel.qmobile.servermanager.common.CommonResource
				.setServerController(new ServerController(this));
		((ImageButton) findViewById(R.id.as_automatic))
				.setOnClickListener(autoSearchServerEvent);

		((ImageButton) findViewById(R.id.as_addserver))
				.setOnClickListener(addServerEvent);

		((ImageButton) findViewById(R.id.btnSendEmail))
				.setOnClickListener(sendEmailEvent);

		((ImageButton) findViewById(R.id.as_automatic))
				.setOnTouchListener(new OnTouchListener() {
					// Returning false leaves the event unconsumed, so the click listener on the
					// same button still fires; the same holds for the two listeners below.
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageButton) findViewById(R.id.as_automatic))
									.setImageResource(R.drawable.block1_blue);
							break;
						case MotionEvent.ACTION_UP:
							((ImageButton) findViewById(R.id.as_automatic))
									.setImageResource(R.drawable.block1);
							break;
						}
						return false;
					}
				});

		((ImageButton) findViewById(R.id.as_addserver))
				.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageButton) findViewById(R.id.as_addserver))
									.setImageResource(R.drawable.block3_blue);
							break;
						case MotionEvent.ACTION_UP:
							((ImageButton) findViewById(R.id.as_addserver))
									.setImageResource(R.drawable.block3);
							break;
						}
						return false;
					}
				});

		((ImageButton) findViewById(R.id.btnSendEmail))
				.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageButton) findViewById(R.id.btnSendEmail))
									.setImageResource(R.drawable.block0_blue);
							break;
						case MotionEvent.ACTION_UP:
							((ImageButton) findViewById(R.id.btnSendEmail))
									.setImageResource(R.drawable.block0);
							break;
						}
						return false;
					}
				});
	}

	/**
	 * Rebuilding on every resume makes servers added, edited or deleted in other screens show up
	 * on return.
	 */
	protected void onResume() {
		showServerList();
		super.onResume();
	}

	/**
	 * Clears the container and adds one row per server: a LinearLayout with a centred ServerButton
	 * inside, both given view id i. A null list shows a single "no server" row instead.
	 */
	private void showServerList() {
		LinearLayout ServerListLayout = (LinearLayout) findViewById(R.id.ServerList);
		ServerListLayout.removeAllViews();
		serverList = com.zendavel.qmobile.servermanager.common.CommonResource
				.getServerController().getServerList(true);
		if (serverList != null) {
			serverCounter = serverList.size();
			for (int i = 0; i < serverCounter; i++) {
				LinearLayout serverButtonLayout = new LinearLayout(this);
				// Setting the layout id to i lets the touch listener find this layout again from
				// its button's id.
				serverButtonLayout.setId(i);
				serverButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
				serverButtonLayout.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				if (serverCounter == 1) {
					serverButtonLayout.setBackgroundResource(R.drawable.block0);
				} else if (i == 0) {
					serverButtonLayout.setBackgroundResource(R.drawable.block1);
				} else if (i == serverCounter - 1) {
					serverButtonLayout.setBackgroundResource(R.drawable.block3);

				} else {
					serverButtonLayout.setBackgroundResource(R.drawable.block2);
				}

				serverButtonLayout.setGravity(Gravity.CENTER);

				ServerButton serverButton = new ServerButton(this, serverList
						.get(i));
				// The button id is its index in serverList, which loginEvent, onCreateContextMenu
				// and onContextItemSelected use to find the server.
				serverButton.setId(i);
				serverButton.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				serverButton.setBackgroundColor(Color.TRANSPARENT);
				serverButton.setGravity(Gravity.CENTER);
				serverButton.setText(serverList.get(i).getName());
				serverButton.setTextSize(18);
				serverButton.setTypeface(null, Typeface.BOLD);
				serverButton.setTextColor(Color.WHITE);
				// Long press opens the context menu registered below, with Delete and Edit.
				serverButton.setLongClickable(true);
				serverButton.setOnClickListener(loginEvent);
				serverButton.setOnTouchListener(setServerBackgroundEvent);

				serverButtonLayout.addView(serverButton);
				ServerListLayout.addView(serverButtonLayout);
				registerForContextMenu(serverButton);
			}
		} else {
			LinearLayout serverButtonLayout = new LinearLayout(this);
			serverButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
			serverButtonLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			serverButtonLayout.setBackgroundResource(R.drawable.block0);
			serverButtonLayout.setGravity(Gravity.CENTER);
			TextView noServerText = new TextView(this);
			noServerText.setText(R.string.noServer);
			noServerText.setTextColor(Color.WHITE);
			noServerText.setTextSize(16);
			noServerText.setTypeface(null, Typeface.BOLD);
			noServerText.setGravity(Gravity.CENTER);
			serverButtonLayout.addView(noServerText);
			ServerListLayout.addView(serverButtonLayout);
		}
	}

	/**
	 * Records the pressed button for the delete dialog, titles the menu with its server name, and
	 * adds Delete in group 0 and Edit in group 1. Each item's id is the button id, which is the
	 * server's list index.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		currentView = view;
		ServerButton serverButton = (ServerButton) view.findViewById(view
				.getId());
		menu.setHeaderTitle(serverButton.getServer().getName());
		menu.add(0, view.getId(), 0, getString(R.string.delete));
		menu.add(1, view.getId(), 0, getString(R.string.edit));
	}

	/**
	 * The group id picks the action and the item id picks the server. For example, Edit on the
	 * third row arrives as group 1, item 2, and opens serverList.get(2).
	 */
	public boolean onContextItemSelected(MenuItem item) {
		server = serverList.get(item.getItemId());
		switch (item.getGroupId()) {
		case 0:
			deleteServerConfirm(item.getItemId());
			break;
		case 1:
			editServer(item.getItemId());
			break;
		default:
			return false;
		}
		return true;
	}

	public void deleteServerConfirm(int id) {
		// The confirm dialog deletes whatever server holds when the user taps confirm, so it is
		// set here before the dialog opens.
		server = serverList.get(id);
		showDeleteServerConfirmAlarm(getResources().getString(
				R.string.confrimDelete), currentView);

	}

	public void editServer(int id) {
		Log.d("Update server name:", serverList.get(id).getName());
		Log.d("Update server ID:", serverList.get(id).getID());
		Intent intent = new Intent();
		intent.setClass(this, EditServer.class);
		Bundle bundle = new Bundle();
		bundle.putString("serverID", serverList.get(id).getID());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The dialog cannot be cancelled by tapping outside it. Confirming deletes the server by ID,
	 * rebuilds the list at once, and shows a toast.
	 */
	private void showDeleteServerConfirmAlarm(String message, View view) {
		ServerButton serverButton = (ServerButton) view.findViewById(view
				.getId());
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(serverButton.getServer().getName())
				.setMessage(message)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								com.zendavel.qmobile.servermanager.common.CommonResource
										.getServerController().deleteServer(
												server.getID());
								showServerList();
								CommonResource
										.showToast(QMobileLogin.this, R.string.deleteDone,Toast.LENGTH_SHORT);
								dialog.dismiss();

							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * The dialog has only a confirm button and cannot be cancelled, so the user has to acknowledge
	 * the error.
	 */
	private void showMessageAlarm(String title, String message, View view) {
		new AlertDialog.Builder(this).setCancelable(false).setTitle(title)
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private void showMessageAlarmWithOfflineMode(String title, String message,
			View view) {
		new AlertDialog.Builder(this).setCancelable(false).setTitle(title)
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.enterOfflineMode),
						new DialogInterface.OnClickListener() {
							// Offline mode builds a User from the selected server's name and host
							// alone, publishes it, and opens OfflineMediaCenter without contacting
							// the server.
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								user = new User(server.getName(),server.getHost());
								CommonResource.setUser(user, QMobileLogin.this);
								Intent intent = new Intent();
								intent
										.setClass(QMobileLogin.this,
												OfflineMediaCenter.class);
								QMobileLogin.this.startActivity(intent);
							}
						}).create().show();
	}

	/**
	 * Adds one options item with id 0, which onOptionsItemSelected opens as the About screen.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.info);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(this, AboutQmobile.class);
			startActivity(intent);
			break;
		}
		return true;
	}

	/**
	 * Back always asks for confirmation and returns false; other keys get the default handling.
	 * Confirming cancels all of the app's notifications and then ends the process.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// handle back btn to do exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.exitQMobileConfirm)
					.setMessage(R.string.areYouSure)
					.setPositiveButton(getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									nm.cancelAll();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * AuthController calls this during a login, possibly from the worker thread, so each change to
	 * the dialog runs through runOnUiThread. Each case swaps in a new progress dialog with a
	 * different message and assigns it to loginDialog, so loginHandler closes whichever one is
	 * current.
	 */
	private StatusListener authStatusCallback = new StatusListener() {
		public void statusEventCallback(int statusCode) {
			switch (statusCode) {
			case CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED:
				// show enabling msv2
				Log.i("Enable MSV2", "Enable MSV2");
				runOnUiThread(new Runnable() {
					public void run() {
						loginDialog.dismiss();
						loginDialog = ProgressDialog.show(QMobileLogin.this, "",
								getString(R.string.EnableMSV2), true);
					}
				});
				break;
			case CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED:
				// show enabling webserver
				Log.i("Enable Web server", "Enable Web server");
				runOnUiThread(new Runnable() {
					public void run() {
						loginDialog.dismiss();
						loginDialog = ProgressDialog.show(QMobileLogin.this, "",
								getString(R.string.EnableWebServer), true);
					}
				});
				break;
			case CONNECT_TO_SERVER_RELOGIN_PROCESS:
				// show re-login dialog
				Log.i("Re-Login", "Re-Login");
				runOnUiThread(new Runnable() {
					public void run() {
						loginDialog.dismiss();
						loginDialog = ProgressDialog.show(QMobileLogin.this, "",
								getString(R.string.loggingIn), true);
					}
				});
				break;
			}
		}
	};
}
