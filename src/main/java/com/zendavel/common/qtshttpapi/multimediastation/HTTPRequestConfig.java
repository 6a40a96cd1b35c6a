/*
 * Holds the string constants that the multimedia station client shares: URL templates for the
 * server's cgi-bin and MSV2 HTTP endpoints, and the XML element names expected in their replies.
 * Every template begins at "://", so a caller prepends a scheme and fills the placeholders in
 * order with String.format: host, then port, then any request values. The return-key constants are
 * the names that XMLHandlerAuthAPI compares case-insensitively with closing tags to choose which
 * holder list gets the element text.
 */
package com.zendavel.common.qtshttpapi.multimediastation;

public interface HTTPRequestConfig {

	// HTTP basic setting
	public static final String CGI_BASE = "://%s:%d/cgi-bin/";
	public static final String MSV2_BASE = "://%s:%d/MSV2/api/";
	/**
	 * After host and port it takes three %s values in order: session id, list type and folder
	 * name. %s inserts text unchanged, so a folder name containing spaces, "&" or "=" must be
	 * URL-encoded before formatting, or it breaks the query string.
	 */
	public static final String GET_LIST_API = "://%s:%d/cgi-bin/get_list_api.php?sid=%s&type=%s&foldername=%s&from=gphone";

	
	
	public static final String KEY_COMMAND_RESULT_ERROR="command_result_error";
	
	// Multimedia Station 2 HTTP command
    public static final String MSV2_COMMAND_AUTHAPI = "://%s:%d/MSV2/api/auth_api.php";
    /**
     * Takes a session id and a file path after host and port; the act parameter is fixed in the
     * template.
     */
    public static final String MSV2_COMMAND_TOOL = "://%s:%d/MSV2/api/tool_api.php?sid=%s&path=%s&act=get_music_id3_info";
	
	// System HTTP command
	public static final String SYSTEM_COMMAND_AUTHLOGIN = "://%s:%d/cgi-bin/authLogin.cgi";
	/**
	 * User and password go into the query string in that order and are inserted without encoding,
	 * like the other template values.
	 */
	public static final String SYSTEM_AUTHENTICATION = "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s";

	
	// Multimedia Station V2 API auth_api.php return key
    public static final String MSV2_AUTHAPI_RETURNLEY_STATUS = "status";
    public static final String MSV2_AUTHAPI_RETURNKEY_AUTH = "auth";
    public static final String MSV2_AUTHAPI_RETURNKEY_IS_ADMIN = "is_admin";
    public static final String MSV2_AUTHAPI_RETURNKEY_SID = "sid";
    public static final String MSV2_AUTHAPI_RETURNKEY_MSVERSION = "MSVersion";
    public static final String MSV2_AUTHAPI_RETURNKEY_BUILT_FIRMWARE_VERSION = "builtinFirmwareVersion";
    public static final String MSV2_AUTHAPI_RETURNKEY_APP_VERSION = "appVersion";
    public static final String MSV2_AUTHAPI_RETURNKEY_RTTRANSCODING = "RTTranscoding";
	public static final String MSV2_AUTHAPI_RETURNKEY_USBSOUND = "USBSound";
    public static final String MSV2_AUTHAPI_RETURNKEY_MSEXTRA = "MS_Extra";
    
	
	// Multimedia Station V2 API tool_api.php return key
    public static final String MSV2_COMMON_RETURNKEY_DATA_ELEMENT = "data";

	/**
	 * Several groups share the same text, such as "status" and "audio_playtime". This causes no
	 * clash, because the handler that parses a reply decides which holder gets the value.
	 */
	public static final String MSV2_TOOL_RETURNKEY_STATUS = "status";
	public static final String MSV2_TOOL_RETURNKEY_AUDIO_PLAYTIME = "audio_playtime";
	public static final String MSV2_TOOL_RETURNKEY_ALBUM = "album";
	public static final String MSV2_TOOL_RETURNKEY_ARTIST = "artist";
	public static final String MSV2_TOOL_RETURNKEY_TITLE = "title";
	public static final String MSV2_TOOL_RETURNKEY_TRACK_NUMBER = "track_number";
	public static final String MSV2_TOOL_RETURNKEY_GENRE = "genre";
	public static final String MSV2_TOOL_RETURNKEY_YEAR = "year";
	
	// Multimedia Station get_list_api.php return key
	public static final String GET_LIST_RETURNKEY_TOTAL = "total";
	public static final String GET_LIST_RETURNKEY_TOTAL_FILE = "totalFile";
	public static final String GET_LIST_RETURNKEY_TOTAL_PAGE = "totalPage";
	public static final String GET_LIST_RETURNKEY_CURRENT_PAGE = "currentPage";
	public static final String GET_LIST_RETURNKEY_FILE_ITEM = "FileItem";
	public static final String GET_LIST_RETURNKEY_NAME = "name";
	public static final String GET_LIST_RETURNKEY_EXTENSION = "extension";
	public static final String GET_LIST_RETURNKEY_IMAGE = "image";
	public static final String GET_LIST_RETURNKEY_PATH = "path";
	public static final String GET_LIST_RETURNKEY_FID = "fid";
	public static final String GET_LIST_RETURNKEY_TIME = "time";
	public static final String GET_LIST_RETURNKEY_MTIME = "mtime";
	public static final String GET_LIST_RETURNKEY_SIZE = "size";
	public static final String GET_LIST_RETURNKEY_AUDIO_PLAYTIME ="audio_playtime";
	public static final String GET_LIST_RETURNKEY_ALBUM = "album";
	public static final String GET_LIST_RETURNKEY_ARTIST ="artist";
	public static final String GET_LIST_RETURNKEY_TITLE ="title";
	public static final String GET_LIST_RETURNKEY_TRACK_NUMBER="track_number";
	public static final String GET_LIST_RETURNKEY_GENRE="genre";
	public static final String GET_LIST_RETURNKEY_YEAR="year";
	public static final String GET_LIST_RETURNKEY_STATUS="status";
	public static final String GET_LIST_RETURNKEY_TYPE="type";
	public static final String GET_LIST_RETURNKEY_HEIGHT="height";
	public static final String GET_LIST_RETURNKEY_WIDTH="width";
	public static final String GET_LIST_RETURNKEY_LENGTH="length";
	public static final String GET_LIST_RETURNKEY_DESCRIPTION="description";
	public static final String GET_LIST_RETURNKEY_CONVERT_STATUS="convert_status";
	public static final String GET_LIST_RETURNKEY_CONVERT_FILE_EXIST="convert_file_exist";
	public static final String GET_LIST_RETURNKEY_HAS_SUBFOLDER="has_subfolder";
	public static final String	GET_LIST_RETURNKEY_VIDEO_SUPPORT = "video_support";
	
	

	
	/**
	 * Both enable templates take only a session id after host and port. Every other query
	 * parameter is fixed in the string, so the template has no parameter for turning the feature
	 * off.
	 */
	public static final String REQUEST_MULTIMEDIA_STAION_ENABLE = "://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=qmultimedia&apply=1&chk_Qphoto=1&sid=%s";
	/**
	 * The web server port is fixed at 80 in this query, so sending another port needs a different
	 * string.
	 */
	public static final String REQUEST_WEB_SERVER_ENABLE = "://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1&chk_webserver=1&txt_webserver=80&sid=%s";
	
	// System Authentication login return key
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_FIRMWARE_VERSION = "version";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_FIRMWARE_BUILD = "build";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_PORT = "QWebPort";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_SSL_ENABLE = "QWebSSLEnabled";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_SSL_PORT = "QWebSSLPort";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SYSTEM_PORT = "webAccessPort";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SYSTEM_SSL_PORT = "stunnelPort";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_ENABLE = "MSV2WebEnabled";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MULTIMEDIA_STATION_ENABLE = "QMultimediaEnabled";
	/**
	 * The same "authPassed" text is also used for the app request and network request keys below,
	 * so one tag name serves all three replies.
	 */
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_PASSED = "authPassed";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_SID = "authSid";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_IS_ADMIN = "isAdmin";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_ERROR_VALUE = "errorValue";
	
	// Multimedia Station login return key
	public static final String APP_REQUEST_RETURNKEY_AUTH_PASSED = "authPassed";	
	public static final String NETWORK_REQUEST_RETURNKEY_AUTH_PASSED = "authPassed";
	
}
