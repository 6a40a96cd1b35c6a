/*
 * Collects a user name and password for a server picked on an earlier screen, logs in on a
 * background thread and opens the media screen on success. onCreate looks the server up from the
 * launch intent's ID and wires the done button only for a usable ID. The click handler validates
 * the fields into that server, shows a cancellable progress dialog and starts a thread that calls
 * AuthController.login. The thread posts to loginHandler, which reads the shared user field on the
 * UI thread and either shows an error alert or stores the server and starts MediaCenter.
 * logingFlag is shared by the click handler, thread, handler, cancel button and onResume; it
 * decides whether a result is acted on and whether a new attempt may start.
 */
package com.zendavel.qmobile.servermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.NetWorkCheck;
import com.zendavel.qmobile.controller.AuthController;
import com.zendavel.qmobile.mediacenter.MediaCenter;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.util.StatusListener;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;

import static com.zendavel.qmobile.servermanager.common.CommonResource.NO_NETWORK;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_FAILED;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_WRONG_MSV2_USERNAME_OR_PASSWORD;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_WRONG_SYSTEM_USERNAME_OR_PASSWORD;
import static com.zendavel.qmobile.servermanager.common.CommonResource.CONNECT_TO_SERVER_RELOGIN_PROCESS;

public class ManualLogin extends Activity {

    Context currentContext = null;
    /**
     * Progress dialog of the current attempt. The status callback can replace it mid-login, so
     * every dismiss acts on whichever instance is current.
     */
    public ProgressDialog loginDialog = null;
    /**
     * Result of the latest login. It is written on the worker thread and read by loginHandler
     * after the thread posts its message.
     */
    private User user = null;
    /**
     * Set in onCreate only when the intent carries a usable server ID; otherwise it stays null and
     * the done button has no click listener.
     */
    private Server server = null;
    /**
     * Filled from server.getID() on the login thread and handed to the shared resource only after
     * a successful login.
     */
    private String serverID = null;
    private Thread loginThread;
    private View view = null;
    /**
     * Set by a click and cleared by the handler, the cancel button or onResume. While set, further
     * clicks return early.
     */
    private boolean logingFlag = false;
    EditText userNameEditText = null;
    EditText userPasswordEditText = null;
    TextView bar = null;

    /**
     * Resting tint of the done button, built in onCreate and restored by the touch listener on
     * release.
     */
    private PorterDuffColorFilter defaultfColorFilter;

    /**
     * Starts one login attempt per click, provided the form validates and no attempt is already
     * flagged as running.
     */
    private View.OnClickListener doEevent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CharSequence dialogText = getString(R.string.loggingIn);

            // Validation runs before the flag is tested. A click during a running login still
            // rewrites server's fields or shows the missing-field alert. A null result means that
            // alert was already shown.
            if (getServerEditText(server) == null || logingFlag) {
                return;
            }

            // Set before the dialog and thread exist, so a second click arriving now returns at
            // the check above.
            logingFlag = true;

            loginDialog = new ProgressDialog(ManualLogin.this);
            // setup button
            loginDialog.setButton(
                    getResources().getString(R.string.cancel), loginCancelButtonListener);
            loginDialog.setMessage(dialogText);
            loginDialog.show();

            // AuthController is used through static calls. It is reset and given this activity and
            // the status listener before login runs on this worker thread. The returned user goes
            // into the field the handler reads.
            loginThread = new Thread() {
                @Override
                public void run() {
                    serverID = server.getID();
                    AuthController.reset();
                    AuthController.setContext(ManualLogin.this);
                    AuthController.setStatusListener(authStatusCallback);
                    user = AuthController.login(server, AuthController.METHOD_HOST);

                    // only report the result if the login was not cancelled meanwhile
                    if (logingFlag) {
                        // The message carries no data; the handler takes the result from the user
                        // field.
                        loginHandler.sendEmptyMessage(0);
                    } else {
                        interrupt();
                    }
                }
            };
            loginThread.start();


        }
    };
    /**
     * Tints the done button blue while pressed and restores the default tint on release. Returning
     * false leaves the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A view's findViewById matches its own ID first, so this yields the touched view
            // itself.
            Button bt = (Button) v.findViewById(v.getId());
            final int eventAction = event.getAction();
            // Opaque blue. SRC_IN paints the drawable's shape entirely in this colour while
            // keeping its alpha.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(255, 53, 146, 220), PorterDuff.Mode.SRC_IN);

            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    StateListDrawable drwBackgroundSend = (StateListDrawable) bt.getBackground();
                    drwBackgroundSend.setColorFilter(colorFilter);
                    break;
                case MotionEvent.ACTION_UP:
                    drwBackgroundSend = (StateListDrawable) bt.getBackground();
                    drwBackgroundSend.setColorFilter(defaultfColorFilter);
                    break;
            }
            return false;
        }

    };

    /**********************************************************
     * *
     * MediaCenter Controller Handler
     * *
     *********************************************************
     */
    public Handler loginHandler = new Handler() {
        // Runs on the UI thread for each result posted by the login thread and is the single place
        // where a finished attempt is handled.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The user is stored before any check, so a failed or null result is stored as well.
            CommonResource.setUser(user, ManualLogin.this);
            // A cleared flag means cancel was pressed after the thread posted. The login is
            // stopped again and the thread interrupted, with no alert shown.
            if (logingFlag) {

                if (user == null || user.getSid().equals("") || !logingFlag) {

                    Log.i("Status", "Login failed");
                    Log.i("get UserInfo", user.getErrorCode() + "");


                    // The network check overrides whatever code the login returned, so a device
                    // without network always gets the no-network message.
                    if (!NetWorkCheck.isNetworkAvailable(ManualLogin.this)) {
                        user.setErrorCode(NO_NETWORK);
                    }
                    // The login reports a wrong password as 6 (media account) or 7 (system
                    // account). Other codes show no alert; only the progress dialog is dismissed.
                    switch (user.getErrorCode()) {
                        case NO_NETWORK:
                            Log.d("Worng", "Can't access network");
                            showMessageAlarm(user.getServerName(), getResources().getString(R.string.noNetwork), view);
                            break;
                        case CONNECT_TO_SERVER_FAILED:
                            Log.d("Worng", "Can't connect to server");
                            showMessageAlarm(user.getServerName(), getResources().getString(R.string.cannotConnecttoServer), view);
                            break;
                        case CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD:
                        case CONNECT_TO_SERVER_WRONG_MSV2_USERNAME_OR_PASSWORD:
                        case CONNECT_TO_SERVER_WRONG_SYSTEM_USERNAME_OR_PASSWORD:
                            Log.d("Worng", "Wrong username or password");
                            showMessageAlarm(user.getServerName(), getResources().getString(R.string.wrongUsernameorPassword), view);
                            break;
                    }


                } else {
                    // Server and ID go to the shared resources before MediaCenter is started, so
                    // they are in place when it opens.
                    if (server != null)
                        CommonResource.setServer(server);
                    if (serverID != null)
                        com.zendavel.qmobile.servermanager.common.CommonResource.setServerID(serverID);


                    CharSequence text = getString(R.string.loginOK);
                    Log.d("sid", user.getSid());
                    Intent intent = new Intent();
                    intent.setClass(ManualLogin.this, MediaCenter.class);
                    startActivity(intent);

                    Toast.makeText(ManualLogin.this, text, Toast.LENGTH_SHORT).show();
                    // Finishing removes this screen from the back stack, so pressing back in
                    // MediaCenter does not return to the login form.
                    ManualLogin.this.finish();

                }
            } else {
                ManualLogin.this.logingFlag = false;
                AuthController.stopLogin();
                loginThread.interrupt();
            }
            // Every path ends with the dialog dismissed and the flag cleared, which re-enables the
            // done button for a new attempt.
            if (loginDialog != null)
                loginDialog.dismiss();

            ManualLogin.this.logingFlag = false;
        }
    };

    /**********************************************************
     * *
     * dialog listener
     * *
     *********************************************************
     */
    private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
        // Cancels a running attempt: stopLogin and the interrupt ask the worker to end early.
        // Because the flag is cleared first, a result that still arrives is dropped.
        @Override
        public void onClick(DialogInterface dialog, int which) {

            ManualLogin.this.logingFlag = false;
            AuthController.stopLogin();
            loginThread.interrupt();
            if (loginDialog != null)
                loginDialog.dismiss();
        }
    };

    /**
     * Receives status events from AuthController during login, on the calling thread. Each known
     * event swaps the progress dialog through runOnUiThread, since dialogs may only be touched on
     * the UI thread.
     */
    private com.zendavel.qmobile.util.StatusListener authStatusCallback = new StatusListener() {

        @Override
        public void statusEventCallback(int event) {
            switch (event) {
                case CONNECT_TO_SERVER_MULTIMEDIA_STATION_IS_DISABLED:
                    Log.e("Enable MSV2", "Enable MSV2");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loginDialog.dismiss();
                            // ProgressDialog.show with four arguments gives a dialog that cannot
                            // be cancelled and has no cancel button, so the user can no longer
                            // abort from here.
                            loginDialog = ProgressDialog.show(ManualLogin.this, "", "Enable Multimedia Station processing...", true);

                        }
                    });
                    break;
                case CONNECT_TO_SERVER_WEB_SERVER_IS_DISABLED:
                    Log.e("Enable Web server", "Enable Web server");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loginDialog.dismiss();
                            loginDialog = ProgressDialog.show(ManualLogin.this, "", "Enable Web Server processing...", true);

                        }
                    });
                    break;
                case CONNECT_TO_SERVER_RELOGIN_PROCESS:
                    Log.e("Re-Login", "Re-Login");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loginDialog.dismiss();
                            loginDialog = ProgressDialog.show(ManualLogin.this, "", getString(R.string.loggingIn), true);

                        }
                    });
                    break;
            }
        }
    };


    /**
     * Builds the form and styles the done button. It binds the server only for an ID that is
     * neither empty nor UPNP; for those IDs no login can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.manual_login);

        // Dark grey at about 78% opacity; SRC_ATOP draws it over the button's opaque pixels only.
        defaultfColorFilter = new PorterDuffColorFilter(Color.argb(200, 44, 42, 45), PorterDuff.Mode.SRC_ATOP);

        userNameEditText = (EditText) findViewById(R.id.user_name_edit);
        userPasswordEditText = (EditText) findViewById(R.id.userPWD_edit);
        Button btnDone = (Button) findViewById(R.id.manual_ok_button);
        Button btnBack = (Button) findViewById(R.id.backButton);
        StateListDrawable drwBackgroundSend = (StateListDrawable) btnDone.getBackground();
        drwBackgroundSend.setColorFilter(defaultfColorFilter);
        btnDone.setOnTouchListener(buttonOnTouch);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Intent intent = getIntent();
        String serverID = String.valueOf(intent.getExtras().getString("serverID"));
        if (!serverID.equals("") && !serverID.equals("UPNP")) {
            btnDone.setOnClickListener(doEevent);
            bar = (TextView) findViewById(R.id.qnap_bar);
            // The chosen server is looked up by ID, and the ID is also published to the shared
            // resource before any login.
            server = com.zendavel.qmobile.servermanager.common.CommonResource.getServerController().getServer(serverID);
            com.zendavel.qmobile.servermanager.common.CommonResource.setServerID(serverID);
            // The title bar shows the server name, and getServerEditText later reads it back as
            // the name to save.
            bar.setText(server.getName());
            Log.i("Server for edit", serverID);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen allows a fresh attempt, unless a login is still running: its
        // result must still reach the handler, which dismisses its dialog.
        if (loginDialog == null || !loginDialog.isShowing())
            logingFlag = false;
    }


    /**
     * Shows a plain alert titled with the app name. It cannot be cancelled, so only the confirm
     * button closes it. The view argument is not read.
     */
    private void alarm(String string, View v) {

        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(R.string.appName)
                .setMessage(string)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Validates the form and, when every field is present, writes name, host, credentials and port
     * into newServer in place and returns it. Otherwise it shows one alert listing each missing
     * item and returns null.
     */
    private Server getServerEditText(Server newServer) {

        boolean loginFlag = true;


        // get server
        String serverName = "";
        String serverHost = "";
        String userName = "";
        String userPassword = "";
        String inputPort = "";
        String errorMsg = "";
        // The name comes from the title bar, which is only set when onCreate bound a server.
        if (bar != null && String.valueOf(bar.getText()).length() > 0) {
            serverName = String.valueOf(bar.getText());
            Log.i("serverName", serverName);
        } else {
            errorMsg += "No server name" + "\n";
            Log.i("Create faild", "No server name");
            loginFlag = false;
        }
        if (newServer.getHost() != null && newServer.getHost().length() > 0) {
            serverHost = newServer.getHost();
            Log.i("serverHost", serverHost);
            // Example: host "nas.local:8080" gives host "nas.local" and inputPort "8080". With
            // "a:b:c", only "a" and "b" are used.
            String checkPort[] = serverHost.split(":");
            // older versions stored the port inside the host as "host:port"
            if (checkPort.length > 1) {
                serverHost = checkPort[0];
                inputPort = checkPort[1];
            }
        } else {
            errorMsg += "No server host" + "\n";
            Log.i("Create faild", "No serverHost");
            loginFlag = false;
        }
        if (userNameEditText != null && String.valueOf(userNameEditText.getText()).length() > 0) {
            userName = String.valueOf(userNameEditText.getText());

            Log.i("userName", userName);
        } else {
            errorMsg += "No user name" + "\n";
            Log.i("Create faild", "No userName");
            loginFlag = false;
        }

        if (userPasswordEditText != null && String.valueOf(userPasswordEditText.getText()).length() > 0) {
            userPassword = String.valueOf(userPasswordEditText.getText());
            Log.i("userPassword", "******");
        } else {
            errorMsg += "No user password" + "\n";
            Log.i("Create faild", "No userPassword");
            loginFlag = false;
        }

        // Port precedence is the saved port, then one taken from the host, then "80". Saved ""
        // with host "nas:8080" yields "8080", while a saved "443" wins regardless of the host.
        String port;
        if (newServer.getPort().equals("")) {
            if (inputPort.equals("")) {
                port = "80";
            } else {
                port = inputPort;
            }
        } else {
            port = newServer.getPort();
        }

        // Auto-login, SSL, local IP, cloud name, DDNS and external IP are passed back unchanged,
        // so only the typed fields and the port change.
        if (loginFlag) {
            newServer.setServerInfo(serverName, serverHost, userName, userPassword, newServer.getAutoLogin(), port, newServer.getSSL(),
                    newServer.getLocalIP(), newServer.getMycloudnas(), newServer.getDDNS(), newServer.getExternalIP());
        } else {
            // errorMsg holds one line per missing field. Leaving both credentials blank, for
            // example, gives "No user name" and "No user password" in one dialog.
            alarm(errorMsg, getCurrentFocus());
            newServer = null;
        }
        return newServer;
    }


    /**
     * Shows a login error titled with the server name. It cannot be cancelled, so only the confirm
     * button closes it. The view argument is not read.
     */
    private void showMessageAlarm(String alartTitle, String alartMessage, View view) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(alartTitle).setMessage(alartMessage);
        alertDialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

}
