/*
 * Uploads queued photo files one at a time to the server as multipart HTTP POST requests.
 * onHandleIntent reads the target folder from preferences and fetches the queue from
 * PhotoUploadController. If the queue is not empty, it posts a round to the main-thread handler.
 * Each round takes the next waiting file, resets the static progress fields and starts an
 * UploadFileThread. A successful reply marks the file Done and posts the next round, until no
 * waiting file is left. Progress and the queue live in static fields, so the static getters can
 * read them without binding.
 */
package com.zendavel.qmobile.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.FileSizeConvert;
import com.zendavel.qmobile.controller.PhotoUploadController;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.User;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class UploadPhotoService extends IntentService{

	public final static String SERVICE_NAME = "uploadPhotoService";
	public static NotificationManager manager;

	/**
	 * Built while the service is constructed, which Android does on the main thread. So posted
	 * runnables and toasts run there, not on the IntentService worker thread.
	 */
	private final Handler handler = new Handler();
	private String folderPath = null;
	private SharedPreferences settings = null;
	/**
	 * Set by removeItem while it changes an item's status; the upload thread checks it before
	 * writing Done.
	 */
	public static boolean removeItemNow = false;
	private static ArrayList<FileItem> uploadPhotoList = null;
	private static ArrayList<FileItem> originalPhotoList = new ArrayList<FileItem>(); 
	/**
	 * Loaded in onCreate; its scheme, host, port and sid build the upload URL.
	 */
	private static User user = null;
	/**
	 * These four progress fields are reset at the start of each file and updated by the upload
	 * thread.
	 */
	private static long totalFileLengthBytes = 0;
	private static long writeFileLengthBytes = 0;
	private static int progressPercent = 0;
	private static String currentReadPercent = "0%";
	private static boolean isUploading = false;
	private boolean photosUploadDone = false;
	
    public UploadPhotoService() {
		// The name is given to IntentService, which uses it for its worker thread.
		super(SERVICE_NAME);
	}
    
	@Override
    public void onCreate() {
    	super.onCreate();
    	user = CommonResource.getUser(this);
    }

	public int onStartCommand (Intent intent,int flags,int startId) {
    	return super.onStartCommand(intent, flags, startId);
    	
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
    	// An empty or missing folder falls back to "/", and commit writes that default back at
    	// once.
    	settings = getSharedPreferences("qmobile_preferences", MODE_PRIVATE);
    	folderPath = settings.getString("PreferencesPhotoUploadForderPath", "");
    	if(folderPath == null || folderPath.equals("")){
    		folderPath = "/";
    		settings.edit().putString("PreferencesPhotoUploadForderPath", folderPath).commit();
    	}
    	Log.i("folderPath",folderPath);
    	uploadPhotoList = PhotoUploadController.getPhotoUploadFileList();
		// An empty queue schedules nothing and leaves isUploading unchanged.
		if (uploadPhotoList.size() > 0) {
			handler.postDelayed(uploadFiletoServerRunnable, 500);
		}
	}
    
    public void showUploadFinishMessage(){
    	Toast.makeText(this, R.string.photoUploadFinished, Toast.LENGTH_SHORT).show();
    }
    
    public boolean isPhotosUploadDone(){
    	return photosUploadDone;
    }

	Runnable uploadFiletoServerRunnable = new Runnable(){
		public void run() {
			uploadFiletoServer();
		}
	};

	/**
	 * Runs on the main thread through the handler. It either finishes the whole queue or hands one
	 * file to a background thread, which posts the next round when it finishes.
	 */
	public void uploadFiletoServer(){
		Log.i("Status", "uploadFiletoServer()");
		// Fetched before the check below and used only when a waiting file exists.
		File uploadFile = PhotoUploadController.getWaitingUploadFile();
		if(PhotoUploadController.noWaitingStatusFile()){
			showUploadFinishMessage();
			PhotoUploadController.clearUploadPhotoList(user);
			isUploading = false;
		}else{
			PhotoUploadController.setCurrentFileStatus("Uploading");
			totalFileLengthBytes = 0;
			writeFileLengthBytes = 0;
			progressPercent = 0;
			currentReadPercent = "0%";
			isUploading = true;
			System.gc();
			// The network I/O runs on its own thread, because this method runs on the main thread.
			new UploadFileThread(uploadFile).start();
		}
	}

	/**
	 * Streams one file and its multipart framing to the server, then reads the whole reply. It
	 * writes the shared progress fields as it goes.
	 */
	private class UploadFileThread extends Thread{
		
		private File uploadFile = null;
		public UploadFileThread(File uploadFile){
			this.uploadFile = uploadFile;
		}
		public void run() {
			super.run();
			// The body is "--*****", the part headers, a blank line, the file bytes, CRLF and then
			// "--*****--".
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			InputStream ins = null;
			InputStreamReader isr = null;
			BufferedReader reader = null;
			StringBuilder stringBuilder = new StringBuilder();
			int maxBufferSize = 1024;
			totalFileLengthBytes = uploadFile.length();
			Log.i("uploadFile.getPath()",uploadFile.getPath());
			Log.i("totalFileLengthBytes",totalFileLengthBytes+"");
			try {
				// The file name and folder are URL-encoded as UTF-8; the scheme, host, port and
				// sid are joined as returned.
				String destUrl = user.getSSL()
						+ user.getServerHost()
						+ user.getPort()
						+ "/MSV2/api/upload_api.php" + "?sid="
						+ user.getSid() + "&description="
						+ URLEncoder.encode(uploadFile.getName(), "UTF-8")
						+ "&path="
						+ URLEncoder.encode(folderPath, "UTF-8") + "&from=gphone";
				if (user.getSSL().equals("https://")) {
					conn = (HttpsURLConnection) new URL(destUrl)
							.openConnection();
				} else {
					conn = (HttpURLConnection) new URL(destUrl)
							.openConnection();
				}
				// A connect wait past 10 s or a read wait past 120 s raises
				// SocketTimeoutException, which is handled below.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(120000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");		
				conn.setRequestProperty("Charsert", "UTF-8"); 
				conn.setRequestProperty("Content-Type",	"multipart/form-data;boundary=" + boundary);

				// A value of 0 selects the default chunk length, so the body is sent as it is
				// written and is not held in memory.
				conn.setChunkedStreamingMode(0);
				 dos = new DataOutputStream(conn.getOutputStream());
				
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";"
								+ "filename=\"" + uploadFile.getName() + "\""+ lineEnd);
				dos.writeBytes("Content-Type: image/*" + lineEnd);
				dos.writeBytes(lineEnd);
				Log.i("Status", "Headers are written");
				FileInputStream fileInputStream = new FileInputStream(uploadFile);
				int bytesAvailable = fileInputStream.available();
				// For a file of 500 bytes the buffer is 500; for 5000 bytes it is 1024, refilled
				// in the loop.
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer);
				// A zero-byte file gets a zero-length buffer, which reads 0 and never -1.
				while(bytesRead > 0){
					dos.write(buffer, 0, bytesRead);			
					writeFileLengthBytes += bytesRead;
					// The int cast truncates, while DecimalFormat("#") rounds. Example: 26 of 1000
					// bytes gives progressPercent 2 but "3%".
					progressPercent = (int) ((float)writeFileLengthBytes / (float)totalFileLengthBytes * 100);
					currentReadPercent = new DecimalFormat("#").format((float)writeFileLengthBytes / (float)totalFileLengthBytes * 100) + "%";
					Log.i("writeFileLengthBytes", writeFileLengthBytes+"");
					Log.i("totalFileLengthBytes", totalFileLengthBytes+"");
					bytesRead = fileInputStream.read(buffer);
				}
				
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				Log.i("status", "File is written");
			    fileInputStream.close();
				dos.flush();
				// Closing the stream ends the request body; getInputStream then waits for the
				// reply.
				dos.close();
				
				Log.i("status", "wait response");
				// A status of 400 or more makes getInputStream throw, which lands in the generic
				// catch.
				ins = conn.getInputStream();
				isr = new InputStreamReader(ins);
				reader = new BufferedReader(isr,8192);
			
				// The reply is only logged, so any reply that reaches here marks the file Done.
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					stringBuilder.append(line + "\n");
				}
				Log.i("response:", stringBuilder.toString());
				while(removeItemNow){
					Log.i("status","wait item removing");
				}
				PhotoUploadController.setCurrentFileStatus("Done");
				conn.disconnect();
				reader.close();
				// The next file is scheduled only after a successful reply. On a socket error or
				// timeout a message is shown, and on any other exception only a trace is printed.
				// In both cases the file waits again and no further file is started until the
				// service is started again.
				handler.postDelayed(uploadFiletoServerRunnable, 500);
			} catch (SocketException e) {
				// SocketTimeoutException does not extend SocketException, so the next catch is
				// reachable.
				stopUploading();
				handler.post(showNetworkUnreachableAlarm);
			}catch (SocketTimeoutException e) {
				stopUploading();
				handler.post(showNetworkUnreachableAlarm);
			}
			catch (Exception e) {
				e.printStackTrace();
				stopUploading();
			}
		}
	}
	
	/**
	 * The failed file is marked Waiting again, so the next start of the service (isUploading is
	 * false) uploads it first.
	 */
	private void stopUploading(){
		PhotoUploadController.setCurrentFileStatus("Waiting");
		isUploading = false;
	}
	
	/**
	 * Posted through the handler so the message is shown on the main thread. A service has no
	 * window for a dialog, so it is a toast.
	 */
	Runnable showNetworkUnreachableAlarm = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(UploadPhotoService.this, R.string.serverNotFound, Toast.LENGTH_LONG).show();
		}
	};
	
	//------------------------------------------------
	//
	//	Upload Photo Service Methods 
	//
	//------------------------------------------------
	private IBinder  mBinder = new UploadPhotoBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a binder whose getService hands a bound client this service instance.
        return mBinder; 
    }
    
    public class UploadPhotoBinder extends Binder { 
        public UploadPhotoService getService() { 
            return UploadPhotoService.this;
        }
    }
    
    /**
     * Gives the whole-number percent of the current file, truncated, from 0 to 100.
     */
    public static int getProgress(){
    	return progressPercent;
    }
    
    public static String getWriteNow(){
    	// Gives the bytes sent for the current file so far, formatted by FileSizeConvert.
    	return FileSizeConvert.convertToStringRepresentation(writeFileLengthBytes);
    }
    
    public static String getReadPercent(){
    	return currentReadPercent;
    }
    
    public static ArrayList<FileItem> getUploadList(){
    	// Stays null until the first onHandleIntent.
    	return uploadPhotoList;
    }
    
    public static ArrayList<FileItem> getOriginalUploadList(){
    	return originalPhotoList;
    }
    
    /**
     * Only marks the item Cancel; it stays in the list. The position must be a valid index, and
     * the list must already be loaded.
     */
    public static void removeItem(int position){
    	removeItemNow = true;
    	uploadPhotoList.get(position).setStatus("Cancel");
    	removeItemNow = false;
    }
    
    /**
     * True from the start of a file until a round finds no waiting file or an upload ends in an
     * exception.
     */
    public static boolean isUploading(){
    	return isUploading;
    }
}
