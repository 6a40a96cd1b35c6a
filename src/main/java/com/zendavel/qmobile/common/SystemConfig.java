package com.zendavel.qmobile.common;

public class SystemConfig {
	
	/** system configuration information */
	public static final String SERVER_LIST_PATH = "server.xml";

	/* the system preference information name */
    public static final String PREFERENCES_NAME = "qmobile_preferences";
    
    /** save the last time that user select for upload photo store path */
    public static final String PREFERENCES_PHOTO_UPLOAD_FORDER_PATH = "PreferencesPhotoUploadForderPath";
    
    /* the configuration information of the player state  */
    public static final String STATUS_AUDIO_IS_PLAYING = "is playing";	// the audio is playing
    /**
     * These status strings are separate from the PlayerStatus enum and are not derived from it.
     */
    public static final String STATUS_AUDIO_IS_PAUSED = "is paused";	// the audio is paused
    public static final String STATUS_AUDIO_IS_STOPED = "is stoped";	// the audio is stoped
    public static final String STATUS_AUDIO_IS_PREPARING = "is preparing";	// the audio is preparing
    
    /* the player status */
    public enum PlayerStatus { 
        PLAYING, PAUSED, STOP, PREPARING
    }
    
    /* the upload status */
    public enum UploadStatus { 
        WAITING, UPLOADING, DONE, CANCEL
    }
    
    /**
     * Display strings that match the UploadStatus enum names one to one.
     */
    public static final String STATUS_UPLOAD_WAITING = "Waiting";
    public static final String STATUS_UPLOAD_UPLOADING = "Uploading";
    public static final String STATUS_UPLOAD_DONE = "Done";
    public static final String STATUS_UPLOAD_CANCEL = "Cancel";
    
    /* current window size of this mobile device */
    public static int WINDOW_WIDTH = 0;			// this mobile device's screen width
    public static int WINDOW_HEIGHT = 0;		// this mobile device's screen height
    
    /* where the LAN finder sends its request (a setting, so that a run can point it at one machine) */
    public static String FINDER_ADDRESS = "255.255.255.255";
    public static int FINDER_PORT = 8097;
    
    /* the default paramters's configuration */
    public static final String CURRENTLY_PLAYED_PLAYLIST_NAME = "Recently Play List";	// play list name
    public static String CURRENTLY_PLAYED_PLAYLIST_ID = "";								// play list ID of the temporary playlist
    
    /**
     * Held as a string, so callers must parse it to use it as a number.
     */
    public static final String DEFAULT_SONG_CACHE_NUMBER = "500";	//  the default registered song cache number
    public static final String DEBUG_LOG_TAG = "QMobile";             	// any system output information's flag 
    public static boolean IS_EXTERNAL_STORAGE_WRITEABLE = false;		// check whether this mobile device is write able
    
    /* the configuration for the Qmobile lite software */
    public static final boolean LITE = true;			// current software is Qmobile Lite version 
    
    public static final boolean SIX_SOFTWARE = false;

    public static final boolean DEBUG = false;
    
    public static final boolean DEBUG_PRINT_OUT = false;	// the flag for Log output
    
}
