/*
 * Wraps a media host's HTTP API: methods build "://host:port/..." query strings from the stored
 * host, ports and credentials, send them through Command_Execution (Command or Command_SSL), and
 * parse the XML body with SAX handlers or DOM into HashMaps. Two logins live side by side: the
 * media account, whose session_id getSID fetches and resetSessionID refreshes, and the system
 * account, filled by setSystemInfo or checkIsSystemAdmin, whose systemSID comes from
 * getSystemAuthSID through resetSystemSID. Listener methods run on the calling thread and report
 * through ResultEventListener.executeFinished with a ResultEvent code and an optional map. The
 * constructor already contacts the host, because password encoding first asks it which account
 * scheme applies.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

import android.content.Context;
import android.util.Log;

import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;
import com.zendavel.common.qtshttpapi.util.MD5;
import com.zendavel.common.qtshttpapi.util.ResultEvent;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * One instance holds one host and both account states; methods read and rewrite the session and
 * port fields without locking, so calls from several threads share and overwrite that state.
 */
public class ResultController {
    private static final String TAG = "ResultController";
    public static final int FILE_TYPE_ALL = 0;
	public static final int FILE_TYPE_AUDIO = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_PHOTO = 3;
	public static final int FILE_TYPE_FOLDER = 4;

    /**
     * Bit flags, each a distinct power of two, so checkPrecondition can OR several together; a
     * missing user ID and password give 4 | 8 = 12. STATE_PRECONDITION_PASS is 1 and no error flag
     * uses bit 0, so a pass is never mistaken for an error set.
     */
    public static final int STATE_PRECONDITION_PASS = 1;
    public static final int STATE_HOSTIP_INVALID = 2;
    public static final int STATE_USERID_INVALID = 4;
    public static final int STATE_USERPWD_INVALID = 8;
    public static final int STATE_SID_INVALID = 16;
    public static final int STATE_PORT_EMPTY = 32;

    /**
     * Keeps the loopback default when no host is given, and both precondition checks reject that
     * address, so such a controller fails every authenticated call.
     */
    private String hostip;
    private int port;
    private String userid;
    /**
     * After construction this holds the encoded password from passwordEnc, not the plain text, and
     * getSID puts it into the login query unchanged.
     */
    private String userpwd;
    /**
     * Media-account session ID, set only by resetSessionID; time_getsid is the wall-clock
     * millisecond of the last fetch attempt, with 0 meaning none yet.
     */
    private String session_id;
    private long time_getsid;
    /**
     * Same role as time_getsid, but for systemSID and resetSystemSID.
     */
    private long time_getSystemSID;
    private Context context;
    /**
     * Chooses Command_SSL over Command in Command_Execution, and decides whether
     * checkIsSystemAdmin takes the stunnel port or the web-access port from the host's reply.
     */
    private boolean useSSL;
    private static final String ENC = "UTF-8";
    /**
     * Port for every system-account request; starts at 8080 and is replaced by setSystemInfo or by
     * the port checkIsSystemAdmin reads from the host.
     */
    private int systemPort;
	/**
	 * Put into system login queries exactly as stored; checkIsSystemAdmin stores the Base64,
	 * URL-encoded form, so values passed to setSystemInfo have to be in that form too.
	 */
	private String systemUserPWD;
    private String systemUserId;
    private String systemSID;
    /**
     * Results of checkLoginAccountSetting; passwordEnc picks MD5 for USER_ACCOUNT_MEDIASTATION and
     * Base64 for everything else.
     */
    private static final int USER_ACCOUNT_SYSTEM = 1;
    private static final int USER_ACCOUNT_MEDIASTATION = 2;
    private int loginAccountSetting;
    /**
     * Timeout handed to Command or Command_SSL by the single-argument Command_Execution and by the
     * listener overloads without a time argument.
     */
    private int timeout;

    /**
     * @category initial object
     */
    public ResultController(Context context, String hostip, int port, String userid, String userpwd, boolean useSSL) {
        // Defaults are set first so each argument below only replaces one when it is usable; a
        // null host, out-of-range port or null credentials leave these values in place.
        this.hostip = "127.0.0.1";
        this.port = 80;
        this.time_getsid = 0;
        this.time_getSystemSID = 0;
        this.useSSL = false;
        this.systemPort = 8080;
        this.systemUserPWD = null;
        this.systemUserId = null;
        this.systemSID = null;
        this.loginAccountSetting = USER_ACCOUNT_SYSTEM;

    	if(context != null)
    		this.context = context;

    	if(hostip != null)
            this.hostip = hostip;

        // (1 << 16) is 65536, so 0 to 65535 is accepted; 70000 or -1 leaves the port at 80.
        if((port >= 0) && (port < (1 << 16)))
        	this.port = port;

        if(userid != null)
            this.userid = userid;

        if(userpwd != null)
        	this.userpwd = userpwd;

        // useSSL and timeout must be set before passwordEnc runs, because it calls
        // checkLoginAccountSetting, which sends a request through Command_Execution using both.
        this.useSSL = useSSL;

        this.timeout = Command.DEFAULT_TIMEOUT;

        // passwordEnc reads the userid and userpwd fields rather than only its argument, so both
        // must already hold the plain values; it then overwrites userpwd with the encoded form.
        if(userpwd != null)
        {
        	this.userpwd = passwordEnc(userpwd);
        }
    }

    /**
     * Runs the full first constructor, including its network request, before looking at time, so
     * that request always used Command.DEFAULT_TIMEOUT; afterwards a positive time replaces the
     * stored timeout and zero or a negative value keeps the default.
     */
    public ResultController(Context context, String hostip, int port, String userid, String userpwd, boolean useSSL, int time) {
    	this(context, hostip, port, userid, userpwd, useSSL);
    	if (time > 0) {
    		this.timeout = time;
    	}
    	else {
    		if(useSSL)
        		this.timeout = Command.DEFAULT_TIMEOUT;
        	else
        		this.timeout = Command.DEFAULT_TIMEOUT;
    	}
    }

    public void Authentication(ResultEventListener cls) {
    	Authentication(cls, timeout);
    }

    public void Authentication(ResultEventListener cls, int time) {
    	checkPrecondition();
    }

    /**
     * @return STATE_PRECONDITION_PASS, or a combination of STATE_HOSTIP_INVALID, STATE_USERID_INVALID, STATE_USERPWD_INVALID .
     */
    private int checkPrecondition() {
    	// Returns 1 on success, or the OR of failing flags; with a real host, userid "admin" and
    	// an empty password the result is 8. Only the media-account fields are checked here.
    	int errorstate = 0;

    	if (hostip.equals("127.0.0.1") || hostip == null || hostip.length() == 0) {
    		errorstate |= STATE_HOSTIP_INVALID;
    	}
    	if (userid == null || userid.equals("")) {
    		errorstate |= STATE_USERID_INVALID;
    	}
    	if (userpwd == null || userpwd.equals("")) {
    		errorstate |= STATE_USERPWD_INVALID;
    	}

    	// Any set flag is at least 2, so a non-zero errorstate always means failure.
    	if (errorstate > 0)
    		return errorstate;
    	else
    		return STATE_PRECONDITION_PASS;
    }

    /**
     * Same host test as checkPrecondition, but on the system credentials from setSystemInfo or
     * checkIsSystemAdmin; it gates getSystemAuthSID, systemAuthentication, webServerEnable and
     * multiMediaStationEnable, so these fail until one of those two has stored a user and
     * password.
     */
    private int checkSystemAccountPrecondition() {
    	int errorstate = 0;

    	if (hostip.equals("127.0.0.1") || hostip == null || hostip.length() == 0) {
    		errorstate |= STATE_HOSTIP_INVALID;
    	}

    	if (systemUserId == null || systemUserId.equals("")) {
    		errorstate |= STATE_USERID_INVALID;
    	}
    	if (systemUserPWD == null || systemUserPWD.equals("")) {
    		errorstate |= STATE_USERPWD_INVALID;
    	}

    	if (errorstate > 0)
    		return errorstate;
    	else
    		return STATE_PRECONDITION_PASS;
    }

    /**
     * @category Commond execution
     */
    public String[] Command_Execution(String _cmd) {
    	// Every caller passes a string that starts with "://" and carries no scheme; it goes to
    	// whichever of Command_SSL or Command useSSL selects, with the stored timeout. The
    	// returned array holds the status code as a decimal string in element 0, which callers
    	// compare against String.valueOf(Command.STATE_*), and the body or error text in element
    	// 1.
    	String[] result;

    	if(useSSL)
    	{
    		Command_SSL command = new Command_SSL(context, _cmd, timeout);
            // The regex masks each password= or pwd= value up to the next '&', so
            // "...&id=u&password=abc&from=gphone" is logged as
            // "...&id=u&password=******&from=gphone".
            Log.i("command-ssl","result:"+command.getCommand().replaceAll("(password|pwd)=[^&]*", "$1=******"));
    		result = command.execute();
    	}
        else
        {
            Command command = new Command(context, _cmd, timeout);
            Log.i("command","result:"+command.getCommand().replaceAll("(password|pwd)=[^&]*", "$1=******"));
    		result = command.execute();
        }

    	return result;

    }

    /**
     * @category Commond execution
     */
    public String[] Command_Execution(String _cmd, int time) {
    	// Same as the single-argument form but with a caller-chosen timeout; webServerEnable
    	// passes 15000 ms and multiMediaStationEnable 30000 ms.
    	String[] result;

    	if(useSSL)
    	{
    		Command_SSL command = new Command_SSL(context, _cmd, time);
            Log.i("command-ssl","result:"+command.getCommand().replaceAll("(password|pwd)=[^&]*", "$1=******"));
    		result = command.execute();
    	}
        else
        {
            Command command = new Command(context, _cmd, time);
            Log.i("command","result:"+command.getCommand().replaceAll("(password|pwd)=[^&]*", "$1=******"));
    		result = command.execute();
        }

    	return result;

    }


    /**
     * @category xml parser
     */
    private String xmlParser(Document doc, String tag) throws DOMException {
        // Returns the text of the first child of the first element named tag anywhere in doc: null
        // when there is no such element, "" when the element is empty. checkLoginAccountSetting
        // relies on that split for its "auth" check.
        String return_value = "";
        NodeList nList = doc.getElementsByTagName(tag);
        Node node = null;

        if (nList != null) {
            node = nList.item(0);
        }

        if (node != null) {
            if (node.getFirstChild() != null)
                return_value = node.getFirstChild().getNodeValue();
        }
        else {
            return_value = null;
        }

        return return_value;
    }

    /**
     * @category xml parser
     */
    private String xmlParser(Document doc, String tag, int index) throws DOMException {
        // An index at or past the number of matches falls back to the first match; with three
        // matches, index 5 returns item 0's text. With no matches item(0) is null and the result
        // is null.
        String return_value = "";
        NodeList nList = doc.getElementsByTagName(tag);
        Node node = null;

        if (nList != null) {
            if (index < nList.getLength()) node = nList.item(index);
            else                           node = nList.item(0);
        }

        if (node != null) {
            if (node.getFirstChild() != null)
                return_value = node.getFirstChild().getNodeValue();
        }
        else {
            return_value = null;
        }

        return return_value;
    }

    /**
     * Counts elements named tag at any depth in doc, giving 0 when there are none.
     */
    private int xmlNodeCount(Document doc, String tag) {
        int return_value = 0;
        NodeList nList = doc.getElementsByTagName(tag);

        if (nList != null) {
            return_value = nList.getLength();
        }

        return return_value;
    }
    /**
     * Scans every node and keeps the trimmed text of the last one named nodeName that has
     * non-empty first-child text, so an empty later match does not erase an earlier value; returns
     * "" when nothing qualifies. The list itself must not be null.
     */
    public static String getNodeValuebyName(NodeList NodeList, String nodeName){
    	Node node ;
    	String value="";
    	 for (int i = 0; i < NodeList.getLength(); i++) {
    		 node = NodeList.item(i);
    		 if(node.getNodeName().equals(nodeName))
    		 {
    			 if(node.hasChildNodes())
    				 if(node.getFirstChild().getNodeValue()!= null && node.getFirstChild().getNodeValue().length()!=0)
    					 value = node.getFirstChild().getNodeValue().trim();
    		 }
    	 }
    	 return value;
     }
    /**
     * @category json parser
     */
    private String jsonParser(JSONObject jsonobj, String key) {
        // Gives "" both when the key is absent and when getString throws, so callers cannot tell a
        // missing key from an empty value.
        String return_value = "";

        try {
            return_value = jsonobj.has(key) ? jsonobj.getString(key) : "";
        } catch (JSONException e) {
        }

        return return_value;
    }

    /**
     * Each argument replaces its stored value only when usable, so passing null for some of them
     * updates the rest and keeps the old ones. The password is stored as given and later sent
     * verbatim, so it must already be encoded.
     */
    public void setSystemInfo(String userId, String userPWD, int port, String sid) {
    	if((port >= 0) && (port < (1 << 16)))
        	this.systemPort = port;

    	if(userId != null)
			this.systemUserId = userId;

		if(userPWD != null)
			this.systemUserPWD = userPWD;

		if(sid != null)
			this.systemSID = sid;
    }

    /**
     * Refetches when no fetch has happened, when the ID is null, or when 15000 ms have passed;
     * fetched at t = 100000, a call at 114999 reuses the ID and one at 115000 logs in again.
     */
    private void resetSessionID()
    {
    	boolean bGetSessionAgain = false;

    	if(time_getsid == 0)
    		bGetSessionAgain = true;
    	else if(this.session_id == null)
    		bGetSessionAgain = true;
    	else if((System.currentTimeMillis() - time_getsid) >= 15000)
    		bGetSessionAgain = true;

    	if(bGetSessionAgain)
    	{
        	String getSessionID = getSID();

        	// A failed login returns null or "" and leaves the previous session_id in place; the
        	// timestamp still moves forward, so that older ID is reused for the next 15 s without
        	// another try.
        	if(getSessionID != null && !getSessionID.equals(""))
        		this.session_id = getSessionID;

        	time_getsid = System.currentTimeMillis();
    	}

    	Log.i(TAG, "resetSessionID");
    }

    /**
     * Same 15 s refresh rule as resetSessionID, applied to systemSID through getSystemAuthSID and
     * time_getSystemSID.
     */
    private void resetSystemSID()
    {
    	 boolean bGetSessionAgain = false;

     	if(time_getSystemSID == 0)
     		bGetSessionAgain = true;
     	else if(this.systemSID == null)
     		bGetSessionAgain = true;
     	else if((System.currentTimeMillis() - time_getSystemSID) >= 15000)
     		bGetSessionAgain = true;

     	if(bGetSessionAgain)
     	{
     		String getSystemAuthSID = getSystemAuthSID();

         	// As with the media session, a failed fetch keeps the old systemSID, which may still
         	// be null, while the timestamp advances.
         	if(getSystemAuthSID != null && !getSystemAuthSID.equals(""))
         		this.systemSID = getSystemAuthSID;

         	time_getSystemSID = System.currentTimeMillis();

         	Log.i(TAG, "getSysAuthSID");
     	}

    }

    /**
     * @category result is the value of session ID
     */
    public String getSID() {
        // Returns the first sid in the login reply, "" when the reply has none, and null when the
        // precondition fails, the status is anything but OK, the body is null, or any exception
        // occurs.
        String result= null;
        int state;
        String[] cmd_result_parsing;

        state = this.checkPrecondition();

        try {
            if(state == STATE_PRECONDITION_PASS) {
                // userid goes into the query as given, without URL encoding, while userpwd is
                // already encoded by passwordEnc.
                String cmd = String.format("://%s:%d/MSV2/api/auth_api.php?do=login&id=%s&password=%s&from=gphone", hostip, port, userid, userpwd);
                cmd_result_parsing = this.Command_Execution(cmd);

                if(cmd_result_parsing != null) {
                    // Only OK leads to parsing; the error, timeout and exception codes give null,
                    // and so does any other code, because result starts as null.
                    if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
                        if (cmd_result_parsing[1] != null) {
                            try {
                            	SAXParserFactory saxPF = SAXParserFactory.newInstance();
                            	saxPF.setNamespaceAware(true);
    		                    SAXParser saxP = saxPF.newSAXParser();
    		                    XMLReader xmlR = saxP.getXMLReader();
    		                    if(xmlR != null)
    		                    {
    		                    	xmlR.setContentHandler(new XMLHandlerAuthAPI());
                        			InputSource inputSource = new InputSource();
        			                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
        			                xmlR.parse(inputSource);
        			                // Parsed values are read back through the handler class's
        			                // static getXMLData, not from the instance just built, so this
        			                // read has to follow the parse directly.
        			                XMLGettersSettersAuthAPI data = XMLHandlerAuthAPI.getXMLData();
        			                if(data.getSid().size() > 0)
        			                	result = data.getSid().get(0);
        			                else
        			                	result = "";
    		                    }
                            } catch (ParserConfigurationException e1) {
			                    // Parse failures are only printed; result stays null, which
			                    // resetSessionID treats as a failed login.
			                    e1.printStackTrace();
			                } catch (SAXException e1) {
			                    e1.printStackTrace();
			                } catch (IOException e1) {
			                    e1.printStackTrace();
			                }
                        } else {
                            result = null;
                        }
                    } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_ERROR))) {
                    	result = null;
                    } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_CONNECTION_TIMEOUT))) {
                        result = null;
                    } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_UNEXCEPTED_EXCEPTION))) {
                    	result = null;
                    }
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        catch (Exception e)
        {
           // Catches anything else, such as a short result array, so getSID itself always returns
           // normally.
           result = null;
        }

        return result;
    }

    public String getSystemAuthSID() {
        // Same flow as getSID but with the system credentials on systemPort and
        // XMLHandlerAuthLogin, returning the first authSid. There is no catch-all here, so runtime
        // exceptions reach the caller of resetSystemSID.
        String result= null;
        int state;
        String[] cmd_result_parsing;

        state = checkSystemAccountPrecondition();

        if(state == STATE_PRECONDITION_PASS) {

        	// systemUserPWD is inserted exactly as stored, which is why setSystemInfo needs the
        	// already-encoded form.
        	String cmd = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s", hostip, systemPort, systemUserId, systemUserPWD);
        	cmd_result_parsing = Command_Execution(cmd);

            if(cmd_result_parsing != null) {
                if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
                    if (cmd_result_parsing[1] != null) {
                        try {
                        	SAXParserFactory saxPF = SAXParserFactory.newInstance();
                        	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerAuthLogin());
                    			InputSource inputSource = new InputSource();
    			                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
    			                xmlR.parse(inputSource);
    			                XMLGettersSettersAuthLogin data = XMLHandlerAuthLogin.getXMLData();
    			                if(data.getAuthSid().size() > 0)
    			                	result = data.getAuthSid().get(0);
    			                else
    			                	result = "";
		                    }
                        } catch (ParserConfigurationException e1) {
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }
                    } else {
                        result = null;
                    }
                } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_ERROR))) {
                	result = null;
                } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_CONNECTION_TIMEOUT))) {
                    result = null;
                } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_UNEXCEPTED_EXCEPTION))) {
                	result = null;
                }
            } else {
                result = null;
            }

        } else {
            result = null;
        }

        return result;
    }


    public void getHostnameAndExternalIpAddress(ResultEventListener cls) {
    	// Forwards with the stored timeout.
    	getHostnameAndExternalIpAddress(cls, timeout);
    }

    public void getHostnameAndExternalIpAddress(ResultEventListener cls, int time) {
        int state;

        state = checkPrecondition();

        if(state == STATE_PRECONDITION_PASS) {

        } else {
            cls.executeFinished(ResultEvent.EVENT_PRECONDITION_INVALID, null);
        }
    }


    public void getAuthLoginInfo(ResultEventListener cls) {
    	// Forwards with the stored timeout.
    	getAuthLoginInfo(cls, timeout);
    }

    public void getAuthLoginInfo(ResultEventListener cls, int time) {
        String[] cmd_result_parsing;
        HashMap<String, Object> hash;

    	// Only checks that a host is set, so the loopback default passes here although
    	// checkPrecondition rejects it; no credentials are needed for this request.
    	if(hostip != null && !hostip.equals(""))
    	{
	        // Uses port 8080 instead of systemPort and always goes through Command, whatever
	        // useSSL says, because this reply is what supplies the ports.
	        int webAdminPort = 8080;

	        String cmd = String.format("://%s:%d/cgi-bin/authLogin.cgi", hostip, webAdminPort);

	        Log.i("command -> ", cmd);

	        Command auth = new Command(context, cmd, time);
	        cmd_result_parsing = auth.execute();

	        hash = new HashMap<String, Object>();

	        if(cmd_result_parsing != null) {
	            if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
	                if (cmd_result_parsing[1] != null) {
	                    try {
	                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                    	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerAuthLogin());
		        				InputSource inputSource = new InputSource();
		    	                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
		    	                xmlR.parse(inputSource);
		    	                XMLGettersSettersAuthLogin data = XMLHandlerAuthLogin.getXMLData();
		    	                // A reply counts as valid only when its first version value is
		    	                // non-empty; otherwise the listener gets EVENT_XML_PARSING_ERROR
		    	                // and the method returns before the OK callback.
		    	                if(data.getVersion().size() > 0 && !data.getVersion().get(0).equals(""))
		    	                {
		    	                	String version, build, QWebPort, QWebSSLPort, system_webAccessPort, systme_stunnelPort, MSV2WebEnabled, QSSLEnabled, Multimedia;

		    	                	// Each field takes the first value found, or "" when the reply
		    	                	// lacks it, so the listener sees every key even when the host
		    	                	// omits some.
		    	                	if(data.getVersion().size() > 0)
		    	                		version = data.getVersion().get(0);
		    	                	else
		    	                		version = "";

		    	                	if(data.getBuild().size() > 0)
		    	                		build = data.getBuild().get(0);
		    	                	else
		    	                		build = "";

		    	                	if(data.getWebPort().size() > 0)
		    	                		QWebPort = data.getWebPort().get(0);
		    	                	else
		    	                		QWebPort = "";

		    	                	if(data.getWebSSLPort().size() > 0)
		    	                		QWebSSLPort = data.getWebSSLPort().get(0);
		    	                	else
		    	                		QWebSSLPort = "";

		    	                	if(data.getSystemPort().size() > 0)
		    	                		system_webAccessPort = data.getSystemPort().get(0);
		    	                	else
		    	                		system_webAccessPort = "";

		    	                	if(data.getSystemSSLPort().size() > 0)
		    	                		systme_stunnelPort = data.getSystemSSLPort().get(0);
		    	                	else
		    	                		systme_stunnelPort = "";

		    	                	if(data.getMSV2WebEnabled().size() > 0)
		    	                		MSV2WebEnabled = data.getMSV2WebEnabled().get(0);
		    	                	else
		    	                		MSV2WebEnabled = "";

		    	                	if(data.getMSV2WebSSLEnabled().size() > 0)
		    	                		QSSLEnabled = data.getMSV2WebSSLEnabled().get(0);
		    	                	else
		    	                		QSSLEnabled = "";

		    	                	if(data.getMultimediaEnabled().size() > 0)
		    	                		Multimedia = data.getMultimediaEnabled().get(0);
		    	                	else
		    	                		Multimedia = "";

		                            // Map keys differ from the local names: system_webAccessPort
		                            // becomes "webAccessPort", systme_stunnelPort "stunnelPort",
		                            // QSSLEnabled "QWebSSLEnabled" and Multimedia
		                            // "QMultimediaEnabled"; checkIsSystemAdmin and webServerEnable
		                            // read these keys.
		                            hash.put("version", version);
			                        hash.put("build", build);
			                        hash.put("QWebPort", QWebPort);
			                        hash.put("QWebSSLPort", QWebSSLPort);
			                        hash.put("webAccessPort", system_webAccessPort);
			                        hash.put("stunnelPort", systme_stunnelPort);
			                        hash.put("MSV2WebEnabled", MSV2WebEnabled);
			                        hash.put("QWebSSLEnabled", QSSLEnabled);
			                        hash.put("QMultimediaEnabled", Multimedia);
		    	                }
		    	                else {
		                            cls.executeFinished(ResultEvent.EVENT_XML_PARSING_ERROR, null);
		    	                	return;
		    	                }
		                    }
	                    } catch (ParserConfigurationException e1) {
		                    // A caught parse exception only prints and falls through, so the
		                    // listener still receives EVENT_RESULT_OK, with a map that may be
		                    // empty.
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }

	                    cls.executeFinished(ResultEvent.EVENT_RESULT_OK, hash);
	                } else {
	                    cls.executeFinished(ResultEvent.EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS, null);
	                }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_ERROR))) {
	            	// An error status passes the body on under "command_result_error"; with no
	            	// body it is reported as EVENT_UNEXCEPTED_EXCEPTION. A status matching none of
	            	// the branches below triggers no callback.
	            	if(cmd_result_parsing[1] != null) {
	                	hash.clear();
	                    hash.put("command_result_error", cmd_result_parsing[1]);
	                	cls.executeFinished(ResultEvent.EVENT_RESULT_ERROR, hash);
	                } else {
	                	cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	                }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_NETWORK_DISCONNECTED))) {
	                cls.executeFinished(ResultEvent.EVENT_NETWORK_DISCONNECTED, null);
		        } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_CONNECTION_TIMEOUT))) {
	                cls.executeFinished(ResultEvent.EVENT_CONNECTION_TIMEOUT, null);
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_UNEXCEPTED_EXCEPTION))) {
	                cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	            }
	        }
	        else {
	            cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	        }

    	}
    	else {
    		cls.executeFinished(ResultEvent.EVENT_PRECONDITION_INVALID, null);
    	}
    }

    /**
     * Same request as the listener version but with the stored timeout; it returns the nine-key
     * map, or null for a missing host, failed request, non-OK status, missing version, null body
     * or caught parse error.
     */
    private HashMap<String, Object> getAuthLoginInfo() {
        String[] cmd_result_parsing;
        HashMap<String, Object> hash;

    	if(hostip != null && !hostip.equals(""))
    	{

	        int webAdminPort = 8080;

	        String cmd = String.format("://%s:%d/cgi-bin/authLogin.cgi", hostip, webAdminPort);

	        Log.i("command -> ", cmd);

	        Command auth = new Command(context, cmd, timeout);
	        cmd_result_parsing = auth.execute();

	        hash = new HashMap<String, Object>();

	        if(cmd_result_parsing != null) {
	            if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
	                if (cmd_result_parsing[1] != null) {
	                    try {
	                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                    	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerAuthLogin());
		        				InputSource inputSource = new InputSource();
		    	                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
		    	                xmlR.parse(inputSource);
		    	                XMLGettersSettersAuthLogin data = XMLHandlerAuthLogin.getXMLData();
		    	                if(data.getVersion().size() > 0 && !data.getVersion().get(0).equals(""))
		    	                {
		    	                	String version, build, QWebPort, QWebSSLPort, system_webAccessPort, systme_stunnelPort, MSV2WebEnabled, QSSLEnabled, Multimedia;

		    	                	if(data.getVersion().size() > 0)
		    	                		version = data.getVersion().get(0);
		    	                	else
		    	                		version = "";

		    	                	if(data.getBuild().size() > 0)
		    	                		build = data.getBuild().get(0);
		    	                	else
		    	                		build = "";

		    	                	if(data.getWebPort().size() > 0)
		    	                		QWebPort = data.getWebPort().get(0);
		    	                	else
		    	                		QWebPort = "";

		    	                	if(data.getWebSSLPort().size() > 0)
		    	                		QWebSSLPort = data.getWebSSLPort().get(0);
		    	                	else
		    	                		QWebSSLPort = "";

		    	                	if(data.getSystemPort().size() > 0)
		    	                		system_webAccessPort = data.getSystemPort().get(0);
		    	                	else
		    	                		system_webAccessPort = "";

		    	                	if(data.getSystemSSLPort().size() > 0)
		    	                		systme_stunnelPort = data.getSystemSSLPort().get(0);
		    	                	else
		    	                		systme_stunnelPort = "";

		    	                	if(data.getMSV2WebEnabled().size() > 0)
		    	                		MSV2WebEnabled = data.getMSV2WebEnabled().get(0);
		    	                	else
		    	                		MSV2WebEnabled = "";

		    	                	if(data.getMSV2WebSSLEnabled().size() > 0)
		    	                		QSSLEnabled = data.getMSV2WebSSLEnabled().get(0);
		    	                	else
		    	                		QSSLEnabled = "";

		    	                	if(data.getMultimediaEnabled().size() > 0)
		    	                		Multimedia = data.getMultimediaEnabled().get(0);
		    	                	else
		    	                		Multimedia = "";

		                            hash.put("version", version);
			                        hash.put("build", build);
			                        hash.put("QWebPort", QWebPort);
			                        hash.put("QWebSSLPort", QWebSSLPort);
			                        hash.put("webAccessPort", system_webAccessPort);
			                        hash.put("stunnelPort", systme_stunnelPort);
			                        hash.put("MSV2WebEnabled", MSV2WebEnabled);
			                        hash.put("QWebSSLEnabled", QSSLEnabled);
			                        hash.put("QMultimediaEnabled", Multimedia);

			                        return hash;
		    	                }
		    	                else {
		    	                	return null;
		    	                }
		                    }
	                    } catch (ParserConfigurationException e1) {
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }
	                }
	            }
	        }
    	}

    	return null;
    }

    /**
     * Needs the media-account precondition, not the system one, since the system credentials
     * arrive as arguments. On an admin reply it stores them, the port and the SID through
     * setSystemInfo, which lets the system-account methods pass their precondition.
     */
    public boolean checkIsSystemAdmin(String userID, String userPWD) {
    	String isAdmin = null;

      	int state = this.checkPrecondition();

         if(state == STATE_PRECONDITION_PASS) {

        	// Learns the system port from the host: the stunnel port under SSL, the web-access
        	// port otherwise. "8081" sets 8081; an empty or null value throws
        	// NumberFormatException and is ignored.
        	HashMap<String, Object> hash = this.getAuthLoginInfo();

	         if(hash != null)
	         {
	        	 try {
	        		 if(useSSL)
	        			 systemPort = Integer.parseInt((String) hash.get("stunnelPort"));
	        		 else
	        			 systemPort = Integer.parseInt((String) hash.get("webAccessPort"));
	        	 } catch (NumberFormatException e) {
	        		 // a reply without the port keeps the system port as it was
	        	 }
	         }

	         Base64 base64;
	         String passwordBase64 = "";
	         base64 = new Base64();

	         try {
	        	 // URL-encoded, as it goes into the query here and, kept by setSystemInfo, in the
	        	 // later system logins ('+', '/' and '=' can occur in Base64)
	        	 passwordBase64 = URLEncoder.encode(new String(base64.encode(userPWD.getBytes(ENC))), ENC);

	         } catch (UnsupportedEncodingException e) {
	        	 e.printStackTrace();
	         }

	         // The encoded form is kept and reused by setSystemInfo below, so later system logins
	         // send the same string the host accepted here.
	         String password = passwordBase64;

	        // userID is inserted unencoded; only the password is transformed.
	        String cmd = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s", hostip, systemPort, userID, password);

	        String[] cmd_result_parsing = this.Command_Execution(cmd);

	        if(cmd_result_parsing != null) {
	            if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
	                if (cmd_result_parsing[1] != null) {
	                    try {
	                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                    	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerAuthLogin());
                    			InputSource inputSource = new InputSource();
    			                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
    			                xmlR.parse(inputSource);
    			                XMLGettersSettersAuthLogin data = XMLHandlerAuthLogin.getXMLData();
    			                // A reply without an isAdmin value gives "", which is not "1", so
    			                // the account is treated as non-admin.
    			                if(data.getIsAdmin().size() > 0)
    			                	isAdmin = data.getIsAdmin().get(0);
    			                else
    			                	isAdmin = "";

    			                // authSid falls back to "", which setSystemInfo stores because it
    			                // only skips null.
    			                String authSid = (data.getAuthSid().size() > 0)? data.getAuthSid().get(0):"";

    			                // Only an admin reply changes system state; a non-admin login
    			                // leaves the previous system credentials, port and SID as they
    			                // were.
    			                if(isAdmin.equals("1"))
    			                {
    			                	setSystemInfo(userID, password, systemPort, authSid);
    			                }
		                    }
                        } catch (ParserConfigurationException e1) {
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }
                    }
	            }
	        }
         }

        // True only for exactly "1"; null, left when the precondition fails, the request fails or
        // parsing throws before assignment, gives false.
        return isAdmin == null? false : isAdmin.equals("1")? true : false;
    }

    public void systemAuthentication(ResultEventListener cls) {
    	// Forwards with the stored timeout.
    	systemAuthentication(cls, timeout);
    }

    /**
     * Logs in with the stored system credentials and hands authPassed, authSid, isAdmin and
     * errorValue to the listener; it does not store the returned SID, and the time argument is not
     * passed to Command_Execution, which uses the stored timeout.
     */
    public void systemAuthentication(ResultEventListener cls, int time) {
        int state;
        String[] cmd_result_parsing;
        HashMap<String, Object> hash;

        state = checkSystemAccountPrecondition();

        if(state == STATE_PRECONDITION_PASS) {

	        String cmd = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s", hostip, systemPort, systemUserId, systemUserPWD);

	        cmd_result_parsing = Command_Execution(cmd);

	        hash = new HashMap<String, Object>();

	        if(cmd_result_parsing != null) {
	            if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
	                if (cmd_result_parsing[1] != null) {
	                    try {
	                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                    	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerAuthLogin());
                    			InputSource inputSource = new InputSource();
    			                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
    			                xmlR.parse(inputSource);
    			                XMLGettersSettersAuthLogin data = XMLHandlerAuthLogin.getXMLData();
    			                // The presence of an authPassed value decides validity, not its
    			                // content; a failed login still arrives as EVENT_RESULT_OK with
    			                // authPassed holding the host's value.
    			                if(data.getAuthPassed().size() > 0)
    		    	                {
    			                	String authPassed, authSid, isAdmin, errorValue;

    			                	if(data.getAuthPassed().size() > 0)
    			                		authPassed = data.getAuthPassed().get(0);
    			                	else
    			                		authPassed = "";

    			                	if(data.getAuthSid().size() > 0)
    			                		authSid = data.getAuthSid().get(0);
    			                	else
    			                		authSid = "";

    			                	if(data.getIsAdmin().size() > 0)
    			                		isAdmin = data.getIsAdmin().get(0);
    			                	else
    			                		isAdmin = "";

    			                	if(data.getErrorValue().size() > 0)
    			                		errorValue = data.getErrorValue().get(0);
    			                	else
    			                		errorValue = "";

        			                hash.put("authPassed", authPassed);
        			                hash.put("authSid", authSid);
        			                hash.put("isAdmin", isAdmin);
        			                hash.put("errorValue", errorValue);
    		    	                }
    			                else {
                                    cls.executeFinished(ResultEvent.EVENT_XML_PARSING_ERROR, null);
    			                	return;
    			                }
		                    }
                        } catch (ParserConfigurationException e1) {
		                    // As in the other listener methods, a caught parse exception falls
		                    // through to the OK callback with an empty map.
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }
	                    cls.executeFinished(ResultEvent.EVENT_RESULT_OK, hash);
	                } else {
	                    cls.executeFinished(ResultEvent.EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS, null);
	                }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_ERROR))) {
                	if(cmd_result_parsing[1] != null) {
                    	hash.clear();
                        hash.put("command_result_error",cmd_result_parsing[1]);
                    	cls.executeFinished(ResultEvent.EVENT_RESULT_ERROR, hash);
                    } else {
                    	cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
                    }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_NETWORK_DISCONNECTED))) {
	                cls.executeFinished(ResultEvent.EVENT_NETWORK_DISCONNECTED, null);
		        } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_CONNECTION_TIMEOUT))) {
	                cls.executeFinished(ResultEvent.EVENT_CONNECTION_TIMEOUT, null);
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_UNEXCEPTED_EXCEPTION))) {
	                cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	            }
	        }
	        else {
	            cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	        }

        }
        else {
        	cls.executeFinished(ResultEvent.EVENT_PRECONDITION_INVALID, null);
        }
    }

    /**
     * Refreshes the system SID, sends a request turning on the web server on port 80, and also
     * turns on SSL when the host's auth info can be read; the result is the authPassed value or an
     * error event.
     */
    public void webServerEnable(ResultEventListener cls) {
        int state;
        String[] cmd_result_parsing;
        HashMap<String, Object> hash;

        state = checkSystemAccountPrecondition();

        if(state == STATE_PRECONDITION_PASS) {

	        // Must run before the command is formatted, since systemSID is read into it; if the
	        // refresh failed the old SID is used, and a null SID is formatted by String.format as
	        // the text "null".
	        resetSystemSID();

	        String cmd = String.format("://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1&chk_webserver=1&txt_webserver=80&sid=%s", hostip, systemPort, systemSID);

	        // A second request to the host for its SSL port; if it fails the SSL parameters are
	        // left out and only the plain web server setting is sent.
	        HashMap<String, Object> authInfo = getAuthLoginInfo();

	        if(authInfo != null)
	        {
	        	// The value may be "" when the host omitted it, which yields an empty txt_sslport
	        	// parameter.
	        	String webSSLPort = (String)authInfo.get("QWebSSLPort");
	        	cmd += String.format("&chk_webserver_ssl=1&txt_sslport=%s", webSSLPort);
	        }

	        // Uses its own 15 s timeout instead of the stored one.
	        cmd_result_parsing = Command_Execution(cmd, 15*1000);

	        hash = new HashMap<String, Object>();

	        if(cmd_result_parsing != null) {
	            if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
	                if (cmd_result_parsing[1] != null) {
	                    try {
	                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                    	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerNetworkRequest());
                    			InputSource inputSource = new InputSource();
    			                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
    			                xmlR.parse(inputSource);
    			                XMLGettersSettersNetworkRequest data = XMLHandlerNetworkRequest.getXMLData();
    			                // Only the presence of authPassed is checked; its value is passed
    			                // on unexamined under "authPassed".
    			                if(data.getAuthPassed().size() > 0)
    		    	                {
    			                	String authPassed;

    			                	if(data.getAuthPassed().size() > 0)
    			                		authPassed = data.getAuthPassed().get(0);
    			                	else
    			                		authPassed = "";

        			                hash.put("authPassed", authPassed);
    		    	                }
    			                else {
                                    cls.executeFinished(ResultEvent.EVENT_XML_PARSING_ERROR, null);
    			                	return;
    			                }
		                    }
                        } catch (ParserConfigurationException e1) {
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }
	                    cls.executeFinished(ResultEvent.EVENT_RESULT_OK, hash);
	                } else {
	                    cls.executeFinished(ResultEvent.EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS, null);
	                }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_ERROR))) {
                	if(cmd_result_parsing[1] != null) {
                    	hash.clear();
                        hash.put("command_result_error",cmd_result_parsing[1]);
                    	cls.executeFinished(ResultEvent.EVENT_RESULT_ERROR, hash);
                    } else {
                    	cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
                    }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_NETWORK_DISCONNECTED))) {
	                cls.executeFinished(ResultEvent.EVENT_NETWORK_DISCONNECTED, null);
		        } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_CONNECTION_TIMEOUT))) {
	                cls.executeFinished(ResultEvent.EVENT_CONNECTION_TIMEOUT, null);
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_UNEXCEPTED_EXCEPTION))) {
	                cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	            }
	        }
	        else {
	            cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	        }

        }
        else {
        	cls.executeFinished(ResultEvent.EVENT_PRECONDITION_INVALID, null);
        }
    }

    /**
     * Same shape as webServerEnable: refreshes the system SID, sends one application request with
     * a 30 s timeout, and reports authPassed or an error event.
     */
    public void multiMediaStationEnable(ResultEventListener cls) {
        int state;
        String[] cmd_result_parsing;
        HashMap<String, Object> hash;

        state = checkSystemAccountPrecondition();

        if(state == STATE_PRECONDITION_PASS) {

	        // Runs before the command is built so the freshest systemSID goes into it; a failed
	        // refresh leaves the previous value.
	        resetSystemSID();

        	String cmd = String.format("://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=qmultimedia&apply=1&chk_Qphoto=1&sid=%s", hostip, systemPort, systemSID);

	        cmd_result_parsing = Command_Execution(cmd, 30*1000);

	        hash = new HashMap<String, Object>();

	        if(cmd_result_parsing != null) {
	            if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
	                if (cmd_result_parsing[1] != null) {
	                    try {
	                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                    	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerNetworkRequest());
                    			InputSource inputSource = new InputSource();
    			                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
    			                xmlR.parse(inputSource);
    			                XMLGettersSettersNetworkRequest data = XMLHandlerNetworkRequest.getXMLData();
    			                // As in webServerEnable, success depends on an authPassed value
    			                // being present, not on its content.
    			                if(data.getAuthPassed().size() > 0)
    		    	                {
    			                	String authPassed;

    			                	if(data.getAuthPassed().size() > 0)
    			                		authPassed = data.getAuthPassed().get(0);
    			                	else
    			                		authPassed = "";

        			                hash.put("authPassed", authPassed);
    		    	                }
    			                else {
                                    cls.executeFinished(ResultEvent.EVENT_XML_PARSING_ERROR, null);
    			                	return;
    			                }
		                    }
                        } catch (ParserConfigurationException e1) {
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }
	                    cls.executeFinished(ResultEvent.EVENT_RESULT_OK, hash);
	                } else {
	                    cls.executeFinished(ResultEvent.EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS, null);
	                }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_ERROR))) {
                	if(cmd_result_parsing[1] != null) {
                    	hash.clear();
                        hash.put("command_result_error",cmd_result_parsing[1]);
                    	cls.executeFinished(ResultEvent.EVENT_RESULT_ERROR, hash);
                    } else {
                    	cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
                    }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_NETWORK_DISCONNECTED))) {
	                cls.executeFinished(ResultEvent.EVENT_NETWORK_DISCONNECTED, null);
		        } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_CONNECTION_TIMEOUT))) {
	                cls.executeFinished(ResultEvent.EVENT_CONNECTION_TIMEOUT, null);
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_UNEXCEPTED_EXCEPTION))) {
	                cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	            }
	        }
	        else {
	            cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	        }

        }
        else {
        	cls.executeFinished(ResultEvent.EVENT_PRECONDITION_INVALID, null);
        }
    }

    /**
     * type: "audio", "image", "video" or another list type.
     * foldername: a single folder path such as "Qmultimedia/Music".
     */
	public void getListInfo(ResultEventListener cls, String type, String foldername, int limit, int page, String mode) {
        int state;
        String[] cmd_result_parsing;
        HashMap<String, Object> hash;
        HashMap<String, Object>[] fileItemList;

		// Empty type or folder name is rejected before any network use or session refresh.
		if(type.equals("") || foldername.equals("")) {
			cls.executeFinished(ResultEvent.EVENT_PARAMETER_INVALID, null);
			return;
		}

	    state = checkPrecondition();

	    if(state == STATE_PRECONDITION_PASS) {

	        // Refreshes the media session, which may log in again, so session_id in the query is
	        // at most 15 s old or the last one that worked.
	        resetSessionID();

        	// type and foldername are inserted as given, without URL encoding.
        	String cmd = String.format("://%s:%d/cgi-bin/get_list_api.php?sid=%s&type=%s&foldername=%s&from=gphone", hostip, port, session_id, type, foldername);

        	// limit and page are only added when positive; 0 or a negative value leaves the
        	// parameter out of the query.
        	if(limit > 0)
        		cmd += "&limit=" + limit;

        	if(page > 0)
        		cmd += "&page=" + page;

        	if(mode != null && !mode.equals(""))
        		cmd += String.format("&mode=%s", mode);

	        cmd_result_parsing = Command_Execution(cmd);

	        hash = new HashMap<String, Object>();

	        if(cmd_result_parsing != null) {
	            if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
	                if (cmd_result_parsing[1] != null) {
	                    try {
	                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                    	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerGetList());
                    			InputSource inputSource = new InputSource();
    			                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
    			                xmlR.parse(inputSource);
    			                XMLGettersSettersGetList data = XMLHandlerGetList.getXMLData();
    			                // The reply must carry status "1"; anything else, or no status, is
    			                // reported as EVENT_XML_PARSING_ERROR.
    			                if(data != null && data.getStatus().size() > 0 && data.getStatus().get(0).equals("1"))
    			                {
    			                	int totalFileNum = 0;

    			                	// media types report their count in the total-file field
    			                	if( type.equals("audio") || type.equals("image") || type.equals("video") )
    			                	{
		    			                if(data.getTotalFile().size() > 0)
		    			                	totalFileNum = Integer.parseInt(data.getTotalFile().get(0));
		    			                else
		    			                	totalFileNum = 0;
    			                	}
    			                	else
    			                	{
    			                		if(data.getTotal().size() > 0)
    			                			totalFileNum = Integer.parseInt(data.getTotal().get(0));
    			                		else
    			                			totalFileNum = 0;
    			                	}

	    			                // The reported total is capped at the longest parsed field
	    			                // list, so the map count never exceeds the items actually
	    			                // present: a total of 120 with 50 names gives 50 maps, while a
	    			                // total of 3 with 5 names gives 3.
	    			                int[] listSizes = {
	    			                		data.getName().size(), data.getExtension().size(), data.getImage().size(),
	    			                		data.getPath().size(), data.getFID().size(), data.getTime().size(),
	    			                		data.getMtime().size(), data.getSize().size(), data.getAudioPlaytime().size(),
	    			                		data.getAlbum().size(), data.getArtist().size(), data.getTitle().size(),
	    			                		data.getTrackNumber().size(), data.getGenre().size(), data.getYear().size(),
	    			                		data.getType().size(), data.getHeight().size(), data.getWidth().size(),
	    			                		data.getVideoSupport().size(), data.getLength().size(), data.getDescription().size(),
	    			                		data.getConvertStatus().size(), data.getConvertFileExist().size(), data.getHasSubfolder().size() };
	    			                // Only the longest list sets the cap; shorter lists yield ""
	    			                // for the missing positions in the loop below.
	    			                int listedItems = 0;
	    			                for (int listSize : listSizes)
	    			                	listedItems = Math.max(listedItems, listSize);
	    			                if(totalFileNum > listedItems)
	    			                	totalFileNum = listedItems;

	    			                // the listener gets the count and, when there are items, the list
	    			                hash.put("total", totalFileNum);
	    			                if(totalFileNum > 0)
	    			                {
	    			                	// Item i takes the i-th value of each field list, so
	    			                	// fields are paired by position across independent lists
	    			                	// and a list shorter than the count fills the remaining
	    			                	// items with "".
	    			                	fileItemList = new HashMap[totalFileNum];
	    			                	for(int i=0; i< totalFileNum; i++)
	    			                	{
		    			                	String name, extension, image, path, fid, time, mtime, size, audio_playtime, album, artist, title, track_number, genre, year, item_type, height, width, video_support, length, description, convert_status, convert_file_exist, has_subfolder;

		    			                	if(data.getName().size() > i)
		    			                		name = data.getName().get(i);
		    			                	else
		    			                		name = "";

		    			                	if(data.getExtension().size() > i)
		    			                		extension = data.getExtension().get(i);
		    			                	else
		    			                		extension = "";

		    			                	if(data.getImage().size() > i)
		    			                		image = data.getImage().get(i);
		    			                	else
		    			                		image = "";

		    			                	if(data.getPath().size() > i)
		    			                		path = data.getPath().get(i);
		    			                	else
		    			                		path = "";

		    			                	if(data.getFID().size() > i)
		    			                		fid = data.getFID().get(i);
		    			                	else
		    			                		fid = "";

		    			                	if(data.getTime().size() > i)
		    			                		time = data.getTime().get(i);
		    			                	else
		    			                		time = "";

		    			                	if(data.getMtime().size() > i)
		    			                		mtime = data.getMtime().get(i);
		    			                	else
		    			                		mtime = "";

		    			                	if(data.getSize().size() > i)
		    			                		size = data.getSize().get(i);
		    			                	else
		    			                		size = "";

		    			                	if(data.getAudioPlaytime().size() > i)
		    			                		audio_playtime = data.getAudioPlaytime().get(i);
		    			                	else
		    			                		audio_playtime = "";

		    			                	if(data.getAlbum().size() > i)
		    			                		album = data.getAlbum().get(i);
		    			                	else
		    			                		album = "";

		    			                	if(data.getArtist().size() > i)
		    			                		artist = data.getArtist().get(i);
		    			                	else
		    			                		artist = "";

		    			                	if(data.getTitle().size() > i)
		    			                		title = data.getTitle().get(i);
		    			                	else
		    			                		title = "";

		    			                	if(data.getTrackNumber().size() > i)
		    			                		track_number = data.getTrackNumber().get(i);
		    			                	else
		    			                		track_number = "";

		    			                	if(data.getGenre().size() > i)
		    			                		genre = data.getGenre().get(i);
		    			                	else
		    			                		genre = "";

		    			                	if(data.getYear().size() > i)
		    			                		year = data.getYear().get(i);
		    			                	else
		    			                		year = "";

		    			                	if(data.getType().size() > i)
		    			                		item_type = data.getType().get(i);
		    			                	else
		    			                		item_type = "";

		    			                	if(data.getHeight().size() > i)
		    			                		height = data.getHeight().get(i);
		    			                	else
		    			                		height = "";

		    			                	if(data.getWidth().size() > i)
		    			                		width = data.getWidth().get(i);
		    			                	else
		    			                		width = "";

		    			                	if(data.getVideoSupport().size() > i)
		    			                		video_support = data.getVideoSupport().get(i);
		    			                	else
		    			                		video_support = "";

		    			                	if(data.getLength().size() > i)
		    			                		length = data.getLength().get(i);
		    			                	else
		    			                		length = "";

		    			                	if(data.getDescription().size() > i)
		    			                		description = data.getDescription().get(i);
		    			                	else
		    			                		description = "";

		    			                	if(data.getConvertStatus().size() > i)
		    			                		convert_status = data.getConvertStatus().get(i);
		    			                	else
		    			                		convert_status = "";

		    			                	if(data.getConvertFileExist().size() > i)
		    			                		convert_file_exist = data.getConvertFileExist().get(i);
		    			                	else
		    			                		convert_file_exist = "";

		    			                	if(data.getHasSubfolder().size() > i)
		    			                		has_subfolder = data.getHasSubfolder().get(i);
		    			                	else
		    			                		has_subfolder = "";

		    			                	fileItemList[i] = new HashMap<String, Object>();

		    			                	fileItemList[i].put("name", name);
		    			                	fileItemList[i].put("extension", extension);
		    			                	fileItemList[i].put("image", image);
		    			                	fileItemList[i].put("path", path);
		    			                	fileItemList[i].put("fid", fid);
		    			                	fileItemList[i].put("time", time);
		    			                	fileItemList[i].put("mtime", mtime);
		    			                	fileItemList[i].put("size", size);
		    			                	fileItemList[i].put("audio_playtime", audio_playtime);
		    			                	fileItemList[i].put("album", album);
		    			                	fileItemList[i].put("artist", artist);
		    			                	fileItemList[i].put("title", title);
		    			                	fileItemList[i].put("track_number", track_number);
		    			                	fileItemList[i].put("genre", genre);
		    			                	fileItemList[i].put("year", year);
		    			                	fileItemList[i].put("type", item_type);
		    			                	fileItemList[i].put("height", height);
		    			                	fileItemList[i].put("width", width);
		    			                	fileItemList[i].put("video_support", video_support);
		    			                	fileItemList[i].put("length", length);
		    			                	fileItemList[i].put("description", description);
		    			                	fileItemList[i].put("convert_status", convert_status);
		    			                	fileItemList[i].put("convert_file_exist", convert_file_exist);
		    			                	fileItemList[i].put("has_subfolder", has_subfolder);

	    			                	}
	    			                	hash.put("fileItemList", fileItemList);
	    			                }
		    	                }
    			                else {
                                    cls.executeFinished(ResultEvent.EVENT_XML_PARSING_ERROR, null);
    			                	return;
    			                }
		                    }
                        } catch (ParserConfigurationException e1) {
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }
	                    // Reached after a full parse or a caught parse exception; in the latter
	                    // case the map may hold nothing, not even "total".
	                    cls.executeFinished(ResultEvent.EVENT_RESULT_OK, hash);
	                } else {
	                    cls.executeFinished(ResultEvent.EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS, null);
	                }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_ERROR))) {
                	if(cmd_result_parsing[1] != null) {
                    	hash.clear();
                        hash.put("command_result_error",cmd_result_parsing[1]);
                    	cls.executeFinished(ResultEvent.EVENT_RESULT_ERROR, hash);
                    } else {
                    	cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
                    }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_NETWORK_DISCONNECTED))) {
	                cls.executeFinished(ResultEvent.EVENT_NETWORK_DISCONNECTED, null);
		        } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_CONNECTION_TIMEOUT))) {
	                cls.executeFinished(ResultEvent.EVENT_CONNECTION_TIMEOUT, null);
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_UNEXCEPTED_EXCEPTION))) {
	                cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	            }
	        }
	        else {
	            cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	        }
	    } else {
	        cls.executeFinished(ResultEvent.EVENT_PRECONDITION_INVALID, null);
	    }
    }

    /**
     * Asks the media port's auth API which account scheme applies and caches it in
     * loginAccountSetting. It returns -1 and leaves the cache unchanged when the host is empty,
     * the port is 0, the request fails, the status is not OK, or parsing throws; the constructor
     * calls it through passwordEnc.
     */
    public int checkLoginAccountSetting() {
    	int result=-1;
    	// Like getAuthLoginInfo, this accepts the loopback default, and it needs no credentials.
    	if(hostip != null && !hostip.equals("") && port > 0)
    	{
    		String cmd = String.format("://%s:%d/MSV2/api/auth_api.php", hostip, port);

    		String[] result_string = Command_Execution(cmd);

    		if(result_string != null)
    		{
    			if(result_string[0].equals(String.valueOf(Command.STATE_RESULT_OK)))
    			{
    				if (result_string[1] != null) {
    					// getBytes() uses the platform default charset, unlike the UTF-8 used for
    					// passwords.
    					ByteArrayInputStream result_stream = new ByteArrayInputStream(result_string[1].getBytes());

    					try {
    						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    						DocumentBuilder db = dbf.newDocumentBuilder();
    						// Uses DOM here, so xmlParser reads the "auth" element rather than
    						// going through a SAX handler.
    						Document doc = db.parse(result_stream);

    						if (doc != null) {
    							String auth = xmlParser(doc, "auth");

    							if(auth != null && !auth.equals(""))
    							{
    								// The user ID "admin" selects the system scheme before auth is
    								// looked at; otherwise auth must parse to 1. With auth "0" and
    								// user "guest" the result is 2.
    								if(userid.equals("admin") || Integer.parseInt(auth) == 1)
    								{
    									result = USER_ACCOUNT_SYSTEM;
    									loginAccountSetting = USER_ACCOUNT_SYSTEM;
    								}
    								else {
    									result = USER_ACCOUNT_MEDIASTATION;
    									loginAccountSetting = USER_ACCOUNT_MEDIASTATION;
    								}
    							}
    							else {
    								// A missing or empty auth element selects the media-station
    								// scheme.
    								result = USER_ACCOUNT_MEDIASTATION;
    								loginAccountSetting = USER_ACCOUNT_MEDIASTATION;
    							}
    						}
    					} catch (ParserConfigurationException e1) {
    	                    e1.printStackTrace();
    					} catch (SAXException e1) {
    	                    e1.printStackTrace();
    					} catch (IOException e1) {
    	                    e1.printStackTrace();
    					}
    				}
    			}
    		}
    	}

    	return result;
    }

    private String passwordEnc(String userPWD)
    {
    	// Returned unchanged when UTF-8 encoding throws, giving an empty password.
    	String password = "";

    	try {

	        // Only USER_ACCOUNT_MEDIASTATION takes the MD5 branch; USER_ACCOUNT_SYSTEM and -1 from
	        // a failed check both take the Base64 branch.
	        if(checkLoginAccountSetting() == USER_ACCOUNT_MEDIASTATION) {
	           // The stored password is wrapped in fixed text on both sides before hashing, and
	           // getBytes() there uses the default charset, while the Base64 branch encodes UTF-8
	           // bytes.
	           password = "qmsv2" + userpwd + "f1231";
	           password = MD5.getMD5(password.getBytes());
	        } else {
	        	Base64 base64 = new Base64();
	            String passwordBase64 = new String(base64.encode(userpwd.getBytes(ENC)));

	            // URL-encoded for the login query that getSID builds
	            password = URLEncoder.encode(passwordBase64, ENC);
	        }

	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }

    	return password;
    }

    /**
     * Refreshes the media session, asks the tool API for the tags of the file given as fid, and
     * passes the first value of each tag, or "" when missing, to the listener.
     */
    public void getAudioID3Info(ResultEventListener cls, String fid) {
        int state;
        String[] cmd_result_parsing;
        HashMap<String, Object> hash;

	    state = checkPrecondition();

	    if(state == STATE_PRECONDITION_PASS) {

	        resetSessionID();

         // fid goes into the path parameter unencoded.
         String cmd = String.format("://%s:%d/MSV2/api/tool_api.php?sid=%s&path=%s&act=get_music_id3_info", hostip, port, session_id, fid);

	        cmd_result_parsing = Command_Execution(cmd);

	        hash = new HashMap<String, Object>();

	        if(cmd_result_parsing != null) {
	            if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_OK))) {
	                if (cmd_result_parsing[1] != null) {
	                    try {
	                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                    	saxPF.setNamespaceAware(true);
		                    SAXParser saxP = saxPF.newSAXParser();
		                    XMLReader xmlR = saxP.getXMLReader();
		                    if(xmlR != null)
		                    {
		                    	xmlR.setContentHandler(new XMLHandlerGetID3Info());
                    			InputSource inputSource = new InputSource();
    			                inputSource.setCharacterStream(new StringReader(cmd_result_parsing[1]));
    			                xmlR.parse(inputSource);
    			                XMLGettersSettersGetID3Info data = XMLHandlerGetID3Info.getXMLData();
    			                // As in getListInfo, status "1" is required; any other status is
    			                // reported as EVENT_XML_PARSING_ERROR.
    			                if(data != null && data.getStatus().size() > 0 && data.getStatus().get(0).equals("1"))
    			                {
		    	                	String audio_playtime, album, artist, title, track_number, genre, year;

		    	                	if(data.getAudioPlaytime().size() > 0)
		    	                		audio_playtime = data.getAudioPlaytime().get(0);
		    	                	else
		    	                		audio_playtime = "";

		    	                	if(data.getAlbum().size() > 0)
		    	                		album = data.getAlbum().get(0);
		    	                	else
		    	                		album = "";

		    	                	if(data.getArtist().size() > 0)
		    	                		artist = data.getArtist().get(0);
		    	                	else
		    	                		artist = "";

		    	                	if(data.getTitle().size() > 0)
		    	                		title = data.getTitle().get(0);
		    	                	else
		    	                		title = "";

		    	                	if(data.getTrackNumber().size() > 0)
		    	                		track_number = data.getTrackNumber().get(0);
		    	                	else
		    	                		track_number = "";

		    	                	if(data.getGenre().size() > 0)
		    	                		genre = data.getGenre().get(0);
		    	                	else
		    	                		genre = "";

		    	                	if(data.getYear().size() > 0)
		    	                		year = data.getYear().get(0);
		    	                	else
		    	                		year = "";

		                            hash.put("audio_playtime", audio_playtime);
			                        hash.put("album", album);
			                        hash.put("artist", artist);
			                        hash.put("title", title);
			                        hash.put("track_number", track_number);
			                        hash.put("genre", genre);
			                        hash.put("year", year);
		    	                }
    			                else {
                                    cls.executeFinished(ResultEvent.EVENT_XML_PARSING_ERROR, null);
    			                	return;
    			                }
		                    }
                        } catch (ParserConfigurationException e1) {
		                    e1.printStackTrace();
		                } catch (SAXException e1) {
		                    e1.printStackTrace();
		                } catch (IOException e1) {
		                    e1.printStackTrace();
		                }
	                    // Also reached after a caught parse exception, in which case the map
	                    // handed to the listener is empty.
	                    cls.executeFinished(ResultEvent.EVENT_RESULT_OK, hash);
	                } else {
	                    cls.executeFinished(ResultEvent.EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS, null);
	                }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_RESULT_ERROR))) {
                	if(cmd_result_parsing[1] != null) {
                    	hash.clear();
                        hash.put("command_result_error",cmd_result_parsing[1]);
                    	cls.executeFinished(ResultEvent.EVENT_RESULT_ERROR, hash);
                    } else {
                    	cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
                    }
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_NETWORK_DISCONNECTED))) {
	                cls.executeFinished(ResultEvent.EVENT_NETWORK_DISCONNECTED, null);
		        } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_CONNECTION_TIMEOUT))) {
	                cls.executeFinished(ResultEvent.EVENT_CONNECTION_TIMEOUT, null);
	            } else if(cmd_result_parsing[0].equals(String.valueOf(Command.STATE_UNEXCEPTED_EXCEPTION))) {
	                cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	            }
	        }
	        else {
	            cls.executeFinished(ResultEvent.EVENT_UNEXCEPTED_EXCEPTION, null);
	        }
	    } else {
	        cls.executeFinished(ResultEvent.EVENT_PRECONDITION_INVALID, null);
	    }
    }
}
