/*
 * Holds the app-wide state in static fields: the logged-in user and server, the media lists, the
 * current photo, audio and folder position, the photo loading threads, the download manager and
 * the download list screen that is showing. Callers share this state through plain getters and
 * setters, and several of them replace a previous value. setUser must run before any use of the
 * download manager or JUKEBOKE_PATH, because it creates both. The static helpers fetch thumbnails
 * and file sizes over HTTP, decode and rotate bitmaps from files, report free external storage,
 * and show a toast, a login error dialog and a loading dialog.
 */
package com.zendavel.qmobile.mediacenter.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.mediacenter.DownloadFavoriteList;
import com.zendavel.qmobile.musicremote.MusicRemoteUser;
import com.zendavel.qmobile.servermanager.QMobileLogin;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.Server;
import com.zendavel.qmobile.vo.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CommonResource {
	public static final int DEBUG_LEVEL = 0;
    //variable for audio player and photo viewer
	public static final int FULL_VIEW_MODE = 0;
	public static final int NORMAL_VIEW_MODE = 1;
	/**
	 * Java thread priorities run from 1 to 10 with 5 as normal, so favorite downloads run below
	 * normal and audio playback above it.
	 */
	public static final int THREAD_DOWNLOAD_FAVORITE_PRIORITY = 2;
	public static final int THREAD_AUDIO_PLAY_PRIORITY = 8;
	//variable for audio player
	public static final int SINGLE_AUDIO_MODE = 0;
	public static final int LIST_AUDIO_MODE = 1;

	//variable for photo viewer
	public static final int FULL_PHOTO_NONE_MODE = 0;
	public static final int FULL_PHOTO_VERTICAL_MODE = 1;
	public static final int FULL_PHOTO_HORIZONTAL_MODE = 2;
    
    //initial buffering size in KB
    public static final int INTIAL_KB_BUFFER = 120;
	private static ProgressDialog loadingProgressDialog = null;
	private static Server server = null;
	private static User user = null;
	private static MusicRemoteUser musicRemoteUser = null;
	private static FileItem fileItem = null;
	private static ArrayList<FileItem> audioList = null;
	private static ArrayList<FileItem> photoList = null;
	private static ArrayList<FileItem> videoList = null;
	public static String JUKEBOKE_PATH = null;
	private static ArrayList<FileItem> fileList = null;
	private static LinkedList<String> currentFolderPath = null;
	private static DownloadFavoriteList downloadFavoriteList = null;
	public static String FOLDER_TYPE = "Folder";
	public static String AUDIO_TYPE = "audio";
	public static String PHOTO_TYPE = "image";
	public static String VIDEO_TYPE = "video";
	public static String MUSIC_TYPE = "music";
	public static String PLAYLIST_TYPE = "playlist";
	public static String RADIO_TYPE = "radio";
	/**
	 * Each key is a lower-case extension without the dot, and HashMap lookup is case-sensitive, so
	 * "JPG" finds nothing until the caller lower-cases it.
	 */
	public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
	static{
		AUDIO_TYPE_LIST.put("mp3", AUDIO_TYPE);
		AUDIO_TYPE_LIST.put("m4a", AUDIO_TYPE);
		AUDIO_TYPE_LIST.put("aac", AUDIO_TYPE);
		AUDIO_TYPE_LIST.put("ogg", AUDIO_TYPE);
		AUDIO_TYPE_LIST.put("wav", AUDIO_TYPE);
		
		PHOTO_TYPE_LIST.put("jpg", PHOTO_TYPE);
		PHOTO_TYPE_LIST.put("png", PHOTO_TYPE);
		PHOTO_TYPE_LIST.put("gif", PHOTO_TYPE);
		PHOTO_TYPE_LIST.put("bmp", PHOTO_TYPE);
		PHOTO_TYPE_LIST.put("jpeg", PHOTO_TYPE);		
		
		VIDEO_TYPE_LIST.put("3gp", VIDEO_TYPE);
		VIDEO_TYPE_LIST.put("mp4", VIDEO_TYPE);
		VIDEO_TYPE_LIST.put("avi", VIDEO_TYPE);
		VIDEO_TYPE_LIST.put("mpg", VIDEO_TYPE);
	}
	private static FileItem currentPhotoItem = null;
	private static int currentAudioIndex = 0;
	private static Thread showFocusPhotoThread = null;
	private static Thread getNextPhotoThread = null;
	private static Thread getpreviousPhotoThread = null; 
	private static DownloadFavoriteThreadManager downloadFavoriteThreadManager = null;
	private static Intent currentAudioPlayerServiceIntent = null;
	/**
	 * -1 stands for "no notification recorded" until a setter stores one.
	 */
	private static int currentAudioPlayerNotification = -1;
	private static boolean currentAudioPlaylistIsShown = false;
	public static void setCurrentAudioPlaylistIsShown(boolean currentAudioPlaylistIsShown) {
		CommonResource.currentAudioPlaylistIsShown = currentAudioPlaylistIsShown;
	}
	public static boolean isCurrentAudioPlaylistIsShown() {
		return currentAudioPlaylistIsShown;
	}
	public static void setCurrentAudioPlayerNotification(int currentAudioPlayerNotification) {
		CommonResource.currentAudioPlayerNotification = currentAudioPlayerNotification;
	}
	public static int getCurrentAudioPlayerNotification() {
		return currentAudioPlayerNotification;
	}
	public static void setCurrentAudioPlayerServiceIntent(
			Intent currentAudioPlayerServiceIntent) {
		CommonResource.currentAudioPlayerServiceIntent = currentAudioPlayerServiceIntent;
	}
	public static Intent getCurrentAudioPlayerServiceIntent() {
		return currentAudioPlayerServiceIntent;
	}
	public static void setDownloadFavoriteThreadManager(
			DownloadFavoriteThreadManager downloadFavoriteThreadManager) {
		CommonResource.downloadFavoriteThreadManager = downloadFavoriteThreadManager;
	}
	public static DownloadFavoriteThreadManager getDownloadFavoriteThreadManager() {
		return downloadFavoriteThreadManager;
	}
	public static Thread getShowFocusPhotoThread() {
		return showFocusPhotoThread;
	}
	public static void setShowFocusPhotoThread(Thread showPhotoThread) {
		// interrupt only asks the old thread to stop; it ends early only if it checks its
		// interrupt flag or is blocked in an interruptible call.
		if(showFocusPhotoThread != null && showFocusPhotoThread.isAlive())
			showFocusPhotoThread.interrupt();
		CommonResource.showFocusPhotoThread = showPhotoThread;
		// The setter starts the thread itself, so the caller must pass a thread that has not been
		// started, or Thread.start throws IllegalThreadStateException.
		CommonResource.showFocusPhotoThread.start();
	}	
	public static void setGetNextPhotoThread(Thread getNextPhotoThread) {
		CommonResource.getNextPhotoThread = getNextPhotoThread;
	}
	public static Thread getGetNextPhotoThread() {
		return getNextPhotoThread;
	}
	public static void setGetpreviousPhotoThread(Thread getpreviousPhotoThread) {
		CommonResource.getpreviousPhotoThread = getpreviousPhotoThread;
	}
	public static Thread getGetpreviousPhotoThread() {
		return getpreviousPhotoThread;
	}
	public static Server getServer() {
		return server;
	}
	public static void setServer(Server server) {
		CommonResource.server = server;
	}
		
	public static User getUser() {
		return user;
	}
	/**
	 * When no user is set, this shows the login error dialog and still returns null, so the caller
	 * has to check the result.
	 */
	public static User getUser(Context context) {
		if(user == null){
			loginFailDialog(context, R.string.loginInformationError);
		}	
		return user;
	}
	public static void setUser(User user, Context context) {
		CommonResource.user = user;
		// Each login replaces the download manager with a new one, built from the given context.
		CommonResource.downloadFavoriteThreadManager = new DownloadFavoriteThreadManager(context);
		// For example, server name "home" gives "qmobile/home/Jukebox/"; user must not be null, or
		// this line throws.
		CommonResource.JUKEBOKE_PATH = "qmobile/" + user.getServerName() + "/Jukebox/";
	}
		
	public static MusicRemoteUser getMusicRemoteUser() {
		return musicRemoteUser;
	}
	public static void setMusicRemoteUser(MusicRemoteUser musicRemoteUser) {
		CommonResource.musicRemoteUser = musicRemoteUser;
	}
	
	private static void loginFailDialog(final Context context, int errorMsg){
		// The dialog cannot be cancelled, so the only way out is the confirm button, which opens
		// the login screen.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
	                .setCancelable(false)
	                .setTitle(context.getResources().getString(R.string.authenticationError))
	                 .setMessage(context.getResources().getString(errorMsg))	                 
	                 .setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(context, QMobileLogin.class);
										context.startActivity(intent);										
									}
								});
	        alertDialog.create().show();
	}
	public static void showToast(Activity activity, int resID, int duration){
		LayoutInflater inflater = 
				activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
		    (ViewGroup) activity.findViewById(R.id.toast_layout_root));
		TextView text = (TextView)layout.findViewById(R.id.text);
		text.setText(activity.getResources().getString(resID));
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
	public static Bitmap getBitmapFromServer(FileItem currentAudioFile){
		Bitmap bitmap = null;
		URL url;
		// The item's path must already carry a query string, because the thumbnail flag is
		// appended with "&".
		String fileUrl = currentAudioFile.getPath() + "&type=thumb" ;
		Log.d("Audio Album", fileUrl);
		// The connection gets 3 s to connect and 15 s to read.
		int connectionTimeout = 1000*3;
		int readTimeout = 1000*15;
		try {
			url = new URL(fileUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode; every caught exception also
			// leaves null, so null covers every kind of failure.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}catch(SocketException e){
			Log.e("SocketException", "SocketException");
			e.printStackTrace();
		}catch(SocketTimeoutException e){
			Log.e("SocketTimeoutException", "SocketTimeoutException");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	public static ImageView getImageViewbyFile(ImageView albumImageView, File albumFile){
		return getImageViewbyFile(albumImageView, albumFile, 1);
	}
	public static Bitmap getBitmapByFile(File albumFile,int number)
	{
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half the width and height, a quarter of the pixels; 1 decodes
		// at full size.
		options.inSampleSize = number;
		return BitmapFactory.decodeFile(albumFile.getAbsolutePath(), options);
	}
	public static ImageView getImageViewbyFile(ImageView albumImageView, File albumFile, int number){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = number;
		Bitmap bm = BitmapFactory.decodeFile(albumFile.getAbsolutePath(), options);
		albumImageView.setImageBitmap(bm);
		return albumImageView;
	}
	public static ImageView getFullImageViewbyFile(ImageView albumImageView, File albumFile){
		  Bitmap bm = BitmapFactory.decodeFile(albumFile.getAbsolutePath());    
		  int width = bm.getWidth();
		  int height = bm.getHeight();
		  Matrix matrix = new Matrix(); 
		  // A landscape image is turned a quarter turn, so 800×600 becomes 600×800 to fit a
		  // portrait screen; square and portrait images keep their orientation.
		  if(width > height)
			  matrix.setRotate(90);
		  bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);    
		  albumImageView.setImageBitmap(bm);
		  return albumImageView;	
	}
	public static File getAlbumFileFromServer(File downloadFile, FileItem serverFile) {
		String photoUrl = serverFile.getPath() + "&type=thumb";
		return com.zendavel.qmobile.common.CommonResource.getFileFromServer(downloadFile, photoUrl);
	}
	public static File getSmallAlbumFileFromServer(File downloadFile, FileItem serverFile) {
		// The same thumbnail request as above, plus a size parameter for the server.
		String photoUrl = serverFile.getPath() + "&type=thumb&size=s100";
		return com.zendavel.qmobile.common.CommonResource.getFileFromServer(downloadFile, photoUrl);
	}
	public static File getFirstPhotoFromServer(File downloadFile, String photoPath){
		return com.zendavel.qmobile.common.CommonResource.getFileFromServer(downloadFile, photoPath);
	}
	public static void setFileItem(FileItem fileItem) {
		CommonResource.fileItem = fileItem;
	}
	public static FileItem getFileItem() {
		return fileItem;
	}
	public static void setCurrentFolderPath(LinkedList<String> currentFolderPath) {
		CommonResource.currentFolderPath = currentFolderPath;
	}
	public static String getCurrentFolderPath() {
		// Segments are joined with no separator, so each one must carry its own slashes: ["/a",
		// "/b"] gives "/a/b".
		String currentPath = "";
		for(String path : currentFolderPath){
			currentPath += path;
		}
		return currentPath;
	}
	public static void setCurrentAudioIndex(int currentAudioIndex) {
		CommonResource.currentAudioIndex = currentAudioIndex;
	}
	public static int getCurrentAudioIndex() {
		return currentAudioIndex;
	}

	public static void setCurrentPhotoItem(FileItem currentPhotoItem) {
		CommonResource.currentPhotoItem = currentPhotoItem;
	}
	public static FileItem getCurrentPhotoItem() {
		return currentPhotoItem;
	}

	public static void setAudioList(ArrayList<FileItem> audioList) {
		CommonResource.audioList = audioList;
	}
	public static ArrayList<FileItem> getAudioList() {
		return audioList;
	}
	public static void setPhotoList(ArrayList<FileItem> photoList) {
		CommonResource.photoList = photoList;
	}
	public static ArrayList<FileItem> getPhotoList() {
		return photoList;
	}
	public static void setVideoList(ArrayList<FileItem> videoList) {
		CommonResource.videoList = videoList;
	}
	public static ArrayList<FileItem> getVideoList() {
		return videoList;
	}
	public static void setFileList(ArrayList<FileItem> fileList) {
		CommonResource.fileList = fileList;
	}
	public static ArrayList<FileItem> getFileList() {
		return fileList;
	}

	public static void setDownloadFavoriteListActivity(
			DownloadFavoriteList downloadFavoriteList) {
		CommonResource.downloadFavoriteList = downloadFavoriteList;
	}
	public static DownloadFavoriteList getDownloadFavoriteListActivity() {
		return downloadFavoriteList;
	}
	//check storage is exist
	public static boolean isExternalStorageExist(){
		return (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))  ;
	}
	//get phone free space, the value is byte
	public static long getExternalFreeSpace(){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Both values are widened to long before they are multiplied: 4096 × 1,000,000 blocks
        // gives 4,096,000,000 bytes, which would not fit in an int.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
	}

	public static long getServerFileSize(User user, FileItem downloadFile) {
		long totalFileLengthBytes = 0;
		// The pieces are joined as they are, so getSSL, getServerHost and getPort must supply the
		// scheme, host and port text, and the file path goes into the query without encoding.
		String destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/MSV2/api/get_file_api.php?sid="
				+ user.getSid() + "&f=" + downloadFile.getOriginalPath()
				+ "&from=gphone";
		try {
			URL url = new URL(destUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(1000 * 3);
			urlConnection.setReadTimeout(1000 * 10);
			urlConnection.connect();
			Log.e("status", "ready to get file length");
			// getContentLength gives -1 when the response has no length header.
			totalFileLengthBytes = urlConnection.getContentLength();
			Log.e("file length:", totalFileLengthBytes + "");
			// Only the length is wanted: closing the answer unread lets its connection go.
			urlConnection.getInputStream().close();
		} catch (SocketException e) {
			// Socket errors and timeouts return -1. Other failures return 0, or the length already
			// read, for example when getInputStream throws FileNotFoundException after the header
			// was read.
			totalFileLengthBytes = -1;
			return totalFileLengthBytes;
		} catch (SocketTimeoutException e) {
			totalFileLengthBytes = -1;
			return totalFileLengthBytes;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalFileLengthBytes;
	}
	public static void showLoadingProgressDialog(Context context){
		// The dialog is indeterminate and cannot be cancelled, so it stays up until
		// dismissLoadingProgressDialog runs; a second show overwrites the stored reference, and
		// only the newest dialog can then be dismissed.
		loadingProgressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.loading), true, false);
	}
	public static void dismissLoadingProgressDialog(){
		if(loadingProgressDialog != null){
			loadingProgressDialog.dismiss();
		}
	}
}
