/*
 * Wraps a ResultController from ResultControllerSingleton to ask a server for login info, ports,
 * file and folder lists and audio ID3 tags, and to enable its web server and multimedia station.
 * Each query hands the controller a ResultEventListener that stores the reply in a field, or null
 * on failure, and then returns that field. The value returned is the fresh reply only when the
 * controller calls the listener before its own call returns; otherwise it is whatever the field
 * held before. The port getters reuse cached login info and fetch it only when none is cached.
 */
package com.zendavel.qmobile.util;

import android.content.Context;

import com.zendavel.common.qtshttpapi.multimediastation.ResultController;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;
import com.zendavel.qmobile.vo.Server;

import java.util.HashMap;

public class MSV2API {
	/**
	 * Passed as fileType to getFileListInfo, which maps them to the media type strings sent to the
	 * controller.
	 */
	public static final int FILE_TYPE_ALL = 0;
	public static final int FILE_TYPE_AUDIO = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_PHOTO = 3;
	public static final int FILE_TYPE_FOLDER = 4;
	
	private ResultController mController = null;
	private HashMap<String, Object> mAuthLoginInfo = null;
	private HashMap<String, Object> mFileListInfo = null;
	private HashMap<String, Object> mAudioID3Info = null;
	private Context mContext = null;
	private Server mServer = null;
	
	private boolean webServerEnable = false;
	private boolean multiMediaEnable = false;
	
	public MSV2API(Context context) {
		mContext = context;
		// Uses whatever server the singleton last received. The controller is null if it has none,
		// and each query then yields null, false or -1.
		mController = ResultControllerSingleton.getResultController(context);
	}
	
	public MSV2API(Context context, Server server) {
		mContext = context;
		mServer = server;
		// Replaces the singleton's server and rebuilds its controller, so MSV2API instances built
		// earlier keep their old controller reference.
		mController = ResultControllerSingleton.getResultController(context, server);
	}

	public HashMap<String, Object> getAuthLoginInfo() {
		if (mController != null) {
			mController.getAuthLoginInfo(new ResultEventListener() {
				public void executeFinished(int num, HashMap<String, Object> returnValue) {
					// A reply counts only when it is non-null and num equals EVENT_RESULT_OK;
					// anything else clears the cached info.
					if (returnValue != null && num == EVENT_RESULT_OK)
						mAuthLoginInfo = returnValue;
					else
						// error handle
						mAuthLoginInfo = null;
				}
			});
		} else
			mAuthLoginInfo = null;
		
		return mAuthLoginInfo;
	}
	
	public int getSystemPort(){
		if(mAuthLoginInfo == null){
			getAuthLoginInfo();
		}
		// The port arrives as a string and is parsed. Login info is fetched first if none is
		// cached; -1 when none could be fetched or it names no port.
		if(mAuthLoginInfo == null || "".equals(mAuthLoginInfo.get("webAccessPort")))
			return -1;
		return Integer.parseInt((String)mAuthLoginInfo.get("webAccessPort"));
	}
	
	public int getSystemSSLPort(){
		if(mAuthLoginInfo == null){
			getAuthLoginInfo();
		}
		// Works like getSystemPort but reads the "stunnelPort" entry.
		if(mAuthLoginInfo == null || "".equals(mAuthLoginInfo.get("stunnelPort")))
			return -1;
		return Integer.parseInt((String)mAuthLoginInfo.get("stunnelPort"));
	}
	
	public boolean webServerEnable() {
		webServerEnable = false;
		// Stays false unless a controller and a server exist and the server user passes the admin
		// check (the one-argument constructor sets no server).
		if (mController != null && mServer != null && mController.checkIsSystemAdmin(mServer.getUsername(), mServer.getPassword())) {	
			mController.webServerEnable(new ResultEventListener() {
				public void executeFinished(int num, HashMap<String, Object> returnValue) {
					try
					{
						// Waits 20 seconds before reading the reply, blocking whichever thread
						// runs this callback.
						Thread.sleep(20000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					String strAuthPassed = "";
					
					if (returnValue != null && num == EVENT_RESULT_OK)
						strAuthPassed = (String)returnValue.get("authPassed");
					else
						strAuthPassed = "";
					
					// True when authPassed is "1"; otherwise true only if a fresh getAuthLoginInfo
					// call returns non-null. Example: authPassed "0" with login info returned
					// still sets the flag to true.
					if(strAuthPassed.equals("1") || (!strAuthPassed.equals("1") && getAuthLoginInfo() != null)) {
						webServerEnable = true;
					} else
						webServerEnable = false;
				}
			});
		}
		
		return webServerEnable;
	}
	
	public boolean multiMediaStationEnable() {
		multiMediaEnable = false;
		
		if (mController != null && mServer != null && mController.checkIsSystemAdmin(mServer.getUsername(), mServer.getPassword())) {	
			mController.multiMediaStationEnable(new ResultEventListener() {
				public void executeFinished(int num, HashMap<String, Object> returnValue) {
					String strAuthPassed = "";
					
					if (returnValue != null && num == EVENT_RESULT_OK)
						strAuthPassed = (String)returnValue.get("authPassed");
					else
						// error handle
						strAuthPassed = "";
					
					// Unlike webServerEnable, only an authPassed of "1" sets the flag; there is no
					// fallback to login info.
					if(strAuthPassed.equals("1")) {
						multiMediaEnable = true;
					} else
						multiMediaEnable = false;
				}
			});
		}
		
		return multiMediaEnable;
	}
	
	public HashMap<String, Object> getFileListInfo(int fileType, String startPath, int startItemNum, int maxPageItemNum, String sortField) {
		if (mController != null) {
			String strMediaType = "all";
			
			// Numbers outside 1 to 4, including FILE_TYPE_ALL, keep "all".
			if (fileType == FILE_TYPE_AUDIO)
				strMediaType = "audio";
			else if (fileType == FILE_TYPE_VIDEO)
				strMediaType = "video";
			else if (fileType == FILE_TYPE_PHOTO)
				strMediaType = "photo";
			else if (fileType == FILE_TYPE_FOLDER)
				strMediaType = "folder";
			
			mController.getListInfo(new ResultEventListener() {
				public void executeFinished(int num, HashMap<String, Object> returnValue) {
					if (returnValue != null && num == EVENT_RESULT_OK)
						mFileListInfo = returnValue;
					else
						// error handle
						mFileListInfo = null;
				}
			}, strMediaType, startPath, startItemNum, maxPageItemNum, sortField);
		} else
			mFileListInfo = null;
		
		return mFileListInfo;
	}
	
	public HashMap<String, Object> getFolderListInfo(String startPath) {
		if (mController != null) {
			// Requests folders with start 0, page size 0 and no sort field, and writes into the
			// same mFileListInfo field that getFileListInfo uses.
			mController.getListInfo(new ResultEventListener() {
				public void executeFinished(int num, HashMap<String, Object> returnValue) {
					if (returnValue != null && num == EVENT_RESULT_OK)
						mFileListInfo = returnValue;
					else
						// error handle
						mFileListInfo = null;
				}
			}, "folder", startPath, 0, 0, "");
		} else
			mFileListInfo = null;
		
		return mFileListInfo;
	}
	
	public HashMap<String, Object> getAudioID3Info(String audioFid) {
		if (mController != null) {
			mController.getAudioID3Info(new ResultEventListener() {
				public void executeFinished(int num, HashMap<String, Object> returnValue) {
					if (returnValue != null && num == EVENT_RESULT_OK)
						mAudioID3Info = returnValue;
					else
						// error handle
						mAudioID3Info = null;
				}
			}, audioFid);
		} else
			mAudioID3Info = null;
		
		return mAudioID3Info;
	}
	
}
