/*
 * Screen for adding a saved server or editing one. onCreate reads the "serverID" extra and picks
 * the mode. A stored id loads that server into the form and wires Done to the edit handler. "UPNP"
 * prefills name and host from the static values set by setServerInformation, and any other empty
 * id leaves a blank form; both of these wire Done to the add handler. Both Done handlers run
 * getServerEditText to check the form and build a Server, save it through CommonResource's
 * ServerController, then return to QMobileLogin. Cancel and the Back key return to QMobileLogin
 * without saving.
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
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.controller.ServerController;
import com.zendavel.qmobile.servermanager.common.CommonResource;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;

import java.io.File;

public class EditServer extends Activity{

    /**
     * Static, so they outlive this activity and are shared by every instance; setServerInformation
     * writes them before launch and onCreate reads them only in the "UPNP" branch.
     */
    private static String upnpServerName ="";
    private static String upnpServerHost ="";
    /**
     * Flag strings stored in a Server for the checkboxes: checked is "1", unchecked is "0";
     * requestON decides whether user name and password are required.
     */
    private static final String requestON = "1";
    private static final String requestOFF = "0";
    private static final String TAG = "EditServer";
    /**
     * Port strings that portChange swaps between when the SSL box is toggled.
     */
    private static final String SSLON = "8081";
    private static final String SSLOFF = "80";
    EditText serverNameEditText = null;
    EditText serverHostEditText = null;
    EditText userNameEditText = null;
    EditText userPasswordEditText = null;
    LinearLayout domainLinearLayout = null;
    TextView serverLocalEditText = null;
    TextView serverMycloudEditText = null;
    TextView serverDDNSEditText = null;
    TextView serverExternalEditText = null;
    TextView noteSSLSupportText = null;
    CheckBox autoLoginBox=null;
    CheckBox useSSLBox=null;
    EditText port = null;
    public ProgressDialog loginDialog=null;
    private Thread loginThread;
    private boolean logingFlag=false;
    private User user=null;
    /**
     * Value of the "serverID" extra; updateServer saves under this id.
     */
    private String serverID=null;
    /**
     * Server as it was loaded in edit mode; updateServer compares its host with the edited one.
     */
    private Server server=null;
    /**
     * Dark, partly transparent tint for button backgrounds at rest; buttonOnTouch restores it on
     * finger up.
     */
    private PorterDuffColorFilter defaultfColorFilter;
    /**
     * Copies only the name and host into the static fields, so it must be called before this
     * screen starts with a "UPNP" id.
     */
    public static void setServerInformation(Server server){
        EditServer.upnpServerName =server.getName();
        EditServer.upnpServerHost=server.getHost();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_info);
        // The SSL checkbox is disabled below API level 12 (HONEYCOMB_MR1), and a note explains
        // why.
        int androidOSVersion = Build.VERSION.SDK_INT;

        serverNameEditText =(EditText) findViewById(R.id.server_name_edit);
        serverHostEditText =(EditText) findViewById(R.id.server_host_edit);
        userNameEditText =(EditText) findViewById(R.id.user_name_edit);
        userPasswordEditText =(EditText) findViewById(R.id.user_password_edit);
        autoLoginBox=(CheckBox) findViewById(R.id.autologin_checkbox);
        port = (EditText) findViewById(R.id.port_edit);
        useSSLBox =(CheckBox) findViewById(R.id.safe_connection_checkbox);
        // Wired before the saved SSL flag is applied further down, so loading a server can also
        // rewrite the port through portChange.
        useSSLBox.setOnCheckedChangeListener(portChange);
        domainLinearLayout =(LinearLayout) findViewById(R.id.linearlayout_domain);
        serverLocalEditText =(TextView) findViewById(R.id.localEdit);
        serverMycloudEditText =(TextView) findViewById(R.id.mycloudEdit);
        serverDDNSEditText =(TextView) findViewById(R.id.ddnsEdit);
        serverExternalEditText =(TextView) findViewById(R.id.externalEdit);
        noteSSLSupportText =(TextView) findViewById(R.id.noteSSLSupportView);
        if(androidOSVersion<Build.VERSION_CODES.HONEYCOMB_MR1){
            useSSLBox.setEnabled(false);
            noteSSLSupportText.setVisibility(View.VISIBLE);
        }
        defaultfColorFilter = new PorterDuffColorFilter(Color.argb(200, 44, 42, 45),PorterDuff.Mode.SRC_ATOP);
        userPasswordEditText.setOnEditorActionListener(userPasswordActionEvent);
        Button btnCancel = (Button) findViewById(R.id.cancelButton);
        // The cast requires the button background to be a StateListDrawable; buttonOnTouch relies
        // on the same requirement.
        StateListDrawable  drwBackgroundSend = (StateListDrawable) btnCancel.getBackground();
        drwBackgroundSend.setColorFilter(defaultfColorFilter);
        btnCancel.setOnTouchListener(buttonOnTouch);
        btnCancel.setOnClickListener(cancelEvent);
        btnCancel.setLongClickable(false);
        Button btnDone = (Button) findViewById(R.id.doneButton);
        StateListDrawable drwBackgroundSend1 = (StateListDrawable) btnDone.getBackground();
        drwBackgroundSend1.setColorFilter(defaultfColorFilter);
        btnDone.setOnTouchListener(buttonOnTouch);
        // Defaults for a new entry; the edit branch overwrites them with the stored values.
        userNameEditText.setText("admin");
        autoLoginBox.setChecked(true);
        port.setText("80");

        Intent intent  = getIntent();
        serverID =String.valueOf(intent.getExtras().getString("serverID"));

        // An empty id means a blank add form, "UPNP" means an add prefilled from discovery, and
        // any other id means editing the stored server.
        if(!serverID.equals("")){
            if(!serverID.equals("UPNP")){

                    btnDone.setOnClickListener(doEditEvent);
                    server=CommonResource.getServerController().getServer(serverID);
                    // Stores the id globally so doEditEvent can fetch the same server again when
                    // Done is pressed.
                    CommonResource.setServerID(serverID);
                    serverNameEditText.setText(server.getName());
                    serverHostEditText.setText(server.getHost());
                    userNameEditText.setText(server.getUsername());
                    userPasswordEditText.setText(server.getPassword());
                    // The domain panel is hidden only when all four addresses are empty; if any
                    // one is set, all four are shown.
                    if(("".equals(server.getLocalIP())) && ("".equals(server.getMycloudnas())) && ("".equals(server.getDDNS()) && "".equals(server.getExternalIP()))){
                        domainLinearLayout.setVisibility(View.GONE);
                    }else{
                            domainLinearLayout.setVisibility(View.VISIBLE);
                        serverLocalEditText.setText(server.getLocalIP());
                        serverMycloudEditText.setText(server.getMycloudnas());
                        serverDDNSEditText.setText(server.getDDNS());
                        serverExternalEditText.setText(server.getExternalIP());
                    }
                    // Only the exact string "1" checks the box; any other value leaves it
                    // unchecked.
                    boolean flag = (server.getAutoLogin().equals("1"))?true:false;
                    autoLoginBox.setChecked(flag);
                    // An empty stored port keeps the default "80".
                    if(!server.getPort().equals(""))
                        port.setText(server.getPort());
                    flag = (server.getSSL().equals("1"))?true:false;
                    // Checking the box here fires portChange. For example, a stored port of "80"
                    // with SSL "1" is shown as "8081", while a custom port such as "8443" is kept.
                    useSSLBox.setChecked(flag);
                    Log.i("Server for edit", serverID);
            }else{
                    btnDone.setOnClickListener(doAddEvent);
                    serverNameEditText.setText(upnpServerName);
                    serverHostEditText.setText(upnpServerHost);
                    Log.i("UPNP Server for edit", upnpServerHost);
            }
        }else{
                    btnDone.setOnClickListener(doAddEvent);
        }

        // Keeps the soft keyboard hidden when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows the message in a dialog that cannot be cancelled; only the confirm button closes it.
     */
    private void alarm(String message, View view)
    {
        new AlertDialog.Builder(EditServer.this).setCancelable(false)
        .setTitle(R.string.appName)
        .setMessage(message)
        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton)
             {
                    dialog.dismiss();
             }
        })
        .create()
        .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the login screen as a new start and finishes this one, the same as Cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(EditServer.this, QMobileLogin.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides the keyboard when the password field sends an editor action. Returning false lets the
     * default handling for that action still run.
     */
    private TextView.OnEditorActionListener userPasswordActionEvent = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(EditServer.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            return false;
        }
    };

    private View.OnClickListener cancelEvent = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(EditServer.this, QMobileLogin.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Add mode: fills a new Server from the form. A null result means validation failed and the
     * error dialog is open, so the user stays on this screen to correct it.
     */
    private View.OnClickListener doAddEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try{
                Server server = getServerEditText(new Server());
                if(server!=null){
                    CommonResource.getServerController().newServer(server);
                    Intent intent = new Intent();
                    intent.setClass(EditServer.this, QMobileLogin.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(EditServer.this,getResources().getString(R.string.addServerSuccess), Toast.LENGTH_SHORT).show();
                }
            }catch (NullPointerException e){
                Intent intent = new Intent();
                intent.setClass(EditServer.this, QMobileLogin.class);
                startActivity(intent);
                finish();
                Toast.makeText(EditServer.this,getResources().getString(R.string.addServer)+" "+ getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Null pointer exception");
                e.printStackTrace();
            }

        }
    };

    /**
     * Edit mode: fetches the server again by the id stored in onCreate and fills it from the form.
     * The success toast does not depend on updateServer's boolean result.
     */
    private View.OnClickListener doEditEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ServerController serverController=CommonResource.getServerController();
            Server server=serverController.getServer(CommonResource.getServerID());


            server = getServerEditText(server);
            if(server!=null){
                updateServer(server);
                Intent intent = new Intent();
                intent.setClass(EditServer.this, QMobileLogin.class);
                startActivity(intent);
                finish();
                Toast.makeText(EditServer.this,R.string.editServerSuccess, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Checks every field before deciding, so one dialog lists every problem. For example, an empty
     * name and an empty port give two error lines and a null return. Only when all checks pass is
     * the passed Server filled through setServerInfo and returned.
     */
    private Server getServerEditText(Server server){
        String serverName = "";
        String serverHost = "";
        String userName = "";
        String userPassword = "";
        String autoLogin = "";
        String port = "";
        String useSSL = "";
        String local_ip = "";
        String mycloudnas = "";
        String ddns = "";
        String external_ip = "";
        boolean checkFlag = true;
        String errorMessage = "";

        // Server name, host and port are always required.
        if(this.serverNameEditText != null && String.valueOf(this.serverNameEditText.getText()).length() > 0){
            serverName = String.valueOf(this.serverNameEditText.getText());
            Log.i("serverName", serverName);
        }else{
            errorMessage+=getResources().getString(R.string.noServerName) +"\n";
            Log.i("Create faild", "No server name");
            checkFlag = false;
        }
        if(this.serverHostEditText != null && String.valueOf(this.serverHostEditText.getText()).length() > 0){
            serverHost = String.valueOf(this.serverHostEditText.getText());
            Log.i("serverHost", serverHost);
        }else{
            errorMessage+=getResources().getString(R.string.noServerHost) +"\n";
            Log.i("Create faild", "No server host");
            checkFlag = false;
        }

        // Read before the user name and password checks, because those fields are required only
        // when auto-login is "1".
        if(this.autoLoginBox != null){
            autoLogin = (this.autoLoginBox.isChecked())?"1":"0";
            Log.i("autoLogin", autoLogin);
        }

        // With auto-login off, an empty user name or password is accepted and stored as "".
        if(this.userNameEditText != null && String.valueOf(this.userNameEditText.getText()).length() > 0){
            userName = String.valueOf(this.userNameEditText.getText());
            Log.i("userName", userName);
        }else if (autoLogin.equals(requestON)){
            errorMessage+=getResources().getString(R.string.noUsername) + "\n";
            Log.i("Create faild", "No user name");
            checkFlag = false;
        }
        if(this.userPasswordEditText != null && String.valueOf(this.userPasswordEditText.getText()).length() > 0){
            userPassword = String.valueOf(this.userPasswordEditText.getText());
        }else if (autoLogin.equals(requestON)){
            errorMessage+=getResources().getString(R.string.noPassword) +"\n";
            Log.i("Create faild", "No user password");
            checkFlag = false;
        }

        if(this.port != null && String.valueOf(this.port.getText()).length() > 0){
            port = String.valueOf(this.port.getText());
            Log.i("Port", port);
        }else {
            // Unlike the other errors, this message is a literal string, not a resource.
            errorMessage+="No user port\n";
            Log.i("Create faild", "No user port");
            checkFlag = false;
        }
        if(this.useSSLBox != null){
            useSSL = (this.useSSLBox.isChecked())?"1":"0";
            Log.i("useSSL", useSSL);
        }

        // The four address fields are optional; when one is empty, its value stays "".
        if(this.serverLocalEditText != null && String.valueOf(this.serverLocalEditText.getText()).length() > 0){
            local_ip = String.valueOf(this.serverLocalEditText.getText());
        }

        if(this.serverMycloudEditText != null && String.valueOf(this.serverMycloudEditText.getText()).length() > 0){
            mycloudnas = String.valueOf(this.serverMycloudEditText.getText());
        }

        if(this.serverDDNSEditText != null && String.valueOf(this.serverDDNSEditText.getText()).length() > 0){
            ddns = String.valueOf(this.serverDDNSEditText.getText());
        }

        if(this.serverExternalEditText != null && String.valueOf(this.serverExternalEditText.getText()).length() > 0){
            external_ip = String.valueOf(this.serverExternalEditText.getText());
        }

        if(checkFlag){
            server.setServerInfo(
                    serverName,
                    serverHost,
                    userName,
                    userPassword,
                    autoLogin,
                    port,
                    useSSL,
                    local_ip,
                    mycloudnas,
                    ddns,
                    external_ip);
        }else{
            // Error Handling
            alarm(errorMessage, this.getCurrentFocus());
            // Null tells both Done handlers to stay on the form.
            server = null;
        }
        return server;
    }

    /**
     * Compares the id with the one stored in the "qmobile_preferences" preferences. When it
     * differs, it stores the new id and deletes the entries listed directly in the cache
     * directory; nothing changes when the id is the same.
     */
    public void checkServer(String serverID){
        String compare = getSharedPreferences("qmobile_preferences", MODE_PRIVATE).getString("serverID","");
        if(!serverID.toString().equals(compare.toString())){
            getSharedPreferences("qmobile_preferences", MODE_PRIVATE).edit().putString("serverID",serverID).commit();
            for(File f:getCacheDir().listFiles())
            {
                f.delete();
            }
        }
    }

    /**
     * Returns true only after the controller is called to save. It returns false for a null server
     * or a null controller, and when an exception is caught and printed.
     */
    private boolean updateServer(Server server){
        if(server != null){
            try{
                ServerController controller = CommonResource.getServerController();
                    if(controller != null){
                            // When the host was changed, the four stored addresses are cleared,
                            // because they were recorded for the previous host.
                            if(!this.server.getHost().equals(server.getHost())){
                                server.setMycloudnas("");
                                server.setLocalIP("");
                                server.setDDNS("");
                                server.setExternalIP("");
                        }
                        controller.updateServer(serverID, server);
                        return true;
                    }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Tints the pressed button blue on finger down and restores the default tint on finger up.
     * Returning false lets the normal click handling still run.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Looks the touched view up by its own id to get it as a Button.
            Button touchedButton= (Button) v.findViewById(v.getId());
            PorterDuffColorFilter onTouchDownColorFilter = new PorterDuffColorFilter(Color.argb(255,53, 146, 220),PorterDuff.Mode.SRC_IN);
            switch (event.getAction())
            {
                // 使用者手指壓下螢幕
            case MotionEvent.ACTION_DOWN:
                StateListDrawable drwBackgroundSend = (StateListDrawable) touchedButton.getBackground();
                drwBackgroundSend.setColorFilter(onTouchDownColorFilter);
                break;

            //使用者手指離開螢幕
            case MotionEvent.ACTION_UP:
                drwBackgroundSend = (StateListDrawable) touchedButton.getBackground();
                drwBackgroundSend.setColorFilter(defaultfColorFilter);
                break;
            }
            return false;
        }
    };

    private CompoundButton.OnCheckedChangeListener portChange = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only rewrites the port while it still holds one of the two default values, so a
            // custom port survives toggling. For example, "80" becomes "8081" when checked and
            // goes back to "80" when unchecked.
            if(port.getText().toString().equals(SSLON) || port.getText().toString().equals(SSLOFF) ){
                if(isChecked)
                    port.setText(SSLON);
                else
                    port.setText(SSLOFF);
            }
        }

    };

}
