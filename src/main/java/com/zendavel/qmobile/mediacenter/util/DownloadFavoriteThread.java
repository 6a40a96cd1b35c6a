/*
 * Downloads one server file into the user's favorite folder on external storage on its own thread,
 * and exposes progress and status to the code that manages favorite downloads. run starts a
 * progress poll, then addToFavorite creates the favorite folders, sets destFile and calls
 * downloadFilefromServer, which streams into a temporary file and moves it to destFile only when
 * it is complete. The byte counters written by the read loop are read by the poll, which turns
 * them into currentReadPercent. At the end of run, done and downloadStatus are set and the result
 * is reported to the shared download thread manager.
 */
package com.zendavel.qmobile.mediacenter.util;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zendavel.qmobile.common.CommonResource;
import com.zendavel.qmobile.controller.FavoriteController;
import com.zendavel.qmobile.util.FileController;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

public class DownloadFavoriteThread extends Thread{
	private  Activity currentAcitvity;
	private boolean done;
	/**
	 * Created in the constructor, so the Handler is bound to the looper of the thread that builds
	 * this object, not to this download thread; the progress poll reposts itself through it.
	 */
	private final Handler handler = new Handler();
	private FileItem downloadFile=null;
	/**
	 * These two counters are written by the read loop and only turned into currentReadPercent by
	 * the poll, so the reported progress can lag by up to a second.
	 */
	private int totalFileLengthBytes=0;
	private int readFileLengthBytes=0;
	private float currentReadPercent=0;
	private boolean isAvailable=true;
	private long threadID=0;
	private User user=null;
	private File destFile=null;
	private CommonResource.DownloadStatus downloadStatus=CommonResource.DownloadStatus.WAITING;
	/**
	 * The user is looked up once, here, and that same User builds the download URL and the
	 * favorite path later in run.
	 */
	public DownloadFavoriteThread(Activity currentAcitvity,FileItem downloadFile){
		this.user=com.zendavel.qmobile.mediacenter.common.CommonResource.getUser(currentAcitvity);
		this.setCurrentAcitvity(currentAcitvity);
		this.downloadFile=downloadFile;
		this.threadID=this.getId();
		this.setPriority(com.zendavel.qmobile.mediacenter.common.CommonResource.THREAD_DOWNLOAD_FAVORITE_PRIORITY);
	}
	public void run(){
		startProgressUpdater();
		boolean downloadResult=addToFavorite(user,downloadFile);
		if(downloadResult){
			done = true;
			downloadStatus=CommonResource.DownloadStatus.DOWNLOADED;
			// Only a successful download sets done; on failure done stays false, so
			// getCurrentProgress keeps returning the last polled percent.
			com.zendavel.qmobile.mediacenter.common.CommonResource.getDownloadFavoriteThreadManager().reportDownloadingFavoriteThreadAsFinished(this);
		}else{
			downloadStatus=CommonResource.DownloadStatus.FAILED;
			// A stopped download has already left the list and the counts.
			if(!isInterrupted()){
				com.zendavel.qmobile.mediacenter.common.CommonResource.getDownloadFavoriteThreadManager().repertDownloadingFavoriteThreadAsFailed(this);
			}
		}
	}
	public String getFileName(){
		return downloadFile.getName();
	}
	public String getFileType(){
		return downloadFile.getType();
	}
	/**
	 * A finished download reports exactly 100 whatever the poll last computed; otherwise the value
	 * is truncated, so 99.7 reads as 99.
	 */
	public int getCurrentProgress() {
		if(isDone()){
			return 100;
		}else{
			return (int)currentReadPercent;
		}
	}
	// Recomputes the progress once a second until the download finishes or fails.
	private void startProgressUpdater() {
		Log.e("download status:",String.valueOf(getCurrentProgress()));
		// The first call runs on the download thread before any bytes arrive; later calls run on
		// the handler's looper.
		if (!isDone()&&downloadStatus.equals(CommonResource.DownloadStatus.FAILED)==false) {
			// Example: 4096 of 16384 bytes read gives 25.0; with a total of 0 the float division
			// is 0/0, which is NaN, and the int cast in getCurrentProgress turns that into 0.
			currentReadPercent = ((float)readFileLengthBytes / (float)totalFileLengthBytes)*100;
			Runnable notification = new Runnable() {
				@Override
				public void run() {
					startProgressUpdater();
				}
			};
			// Rescheduling stops once done is true or the status is FAILED; a stopped download is
			// marked FAILED in run, so its poll ends too.
			handler.postDelayed(notification,1000);
		} 
	}
	public long getThreadID() {
		return threadID;
	}
	public void setCurrentAcitvity(Activity currentAcitvity) {
		this.currentAcitvity = currentAcitvity;
	}
	public Activity getCurrentAcitvity() {
		return currentAcitvity;
	}
	public boolean isDone() {
		return done;
	}
	/**
	 * Passes the favorite path unchanged to FileController.isFileExist, while addToFavorite
	 * resolves the same path against the external storage root.
	 */
	public boolean isExist(User user,FileItem serverFile){
		boolean fileExist=false;
		String destPath=FavoriteController.getFavoritePath(user, serverFile);
		fileExist=FileController.isFileExist(destPath);
		return fileExist;
	}
	public boolean addToFavorite(User user,FileItem serverFile){
		// If the favorite folders cannot be created nothing is downloaded and false is returned;
		// otherwise destFile must be set before the download, because the finished temp file is
		// moved onto it.
		boolean addFileSuccess=FavoriteController.createFavoriteExternalSystemDictories(user);
		if(addFileSuccess){
			File root=Environment.getExternalStorageDirectory();
			this.destFile=new File(root, FavoriteController.getFavoritePath(user, serverFile));
			File localFile=downloadFilefromServer(user, serverFile);
			if(localFile!=null){
				addFileSuccess=true;
			}else{
				addFileSuccess=false;
			}
		}
		return addFileSuccess;
	}

	public File downloadFilefromServer(User user, FileItem downloadFile) {
		File root=Environment.getExternalStorageDirectory();
		File tempDestFile=new File(root, FavoriteController.getFavoriteTempPath(downloadFile));
		InputStream is=null;
		File file=null;
		try {
			if(tempDestFile.exists()){ 
				tempDestFile.delete();
			}
			// Plain concatenation with no separators or encoding added here, so getSSL,
			// getServerHost, getPort and getOriginalPath must already carry any scheme, colon or
			// escaping the URL needs.
			String destUrl = new StringBuilder(String.valueOf(user.getSSL())).append(user.getServerHost())
	                .append(user.getPort()).append("/MSV2/api/get_file_api.php?sid=").append(user.getSid())
	                .append("&f=")
	                .append(downloadFile.getOriginalPath()).append("&from=gphone").toString();
			URL url = new URL(destUrl);
			URLConnection conn = url.openConnection();
			// A 3 s connect timeout gives up quickly on an unreachable server; the 60 s read
			// timeout applies to each single read, not to the whole download.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(60000);
			conn.connect();

			Log.e("status","ready to get file length");
			// This length drives both the progress percent and the completeness check before the
			// move.
			totalFileLengthBytes = conn.getContentLength();

			Log.e("file length:",String.valueOf(totalFileLengthBytes));
			is = conn.getInputStream();
			FileOutputStream downloadingOutputStream=new FileOutputStream(tempDestFile);
			byte buffer[] = new byte[8192];
			int numread;
			// The loop ends at end of stream or as soon as the thread is interrupted; a stopped
			// download leaves a partial temp file that the length check below rejects.
			while (true) {
				numread = is.read(buffer);
				readFileLengthBytes += numread;
				if (numread <= 0 || isInterrupted()) {
					break;
				}
				downloadingOutputStream.write(buffer, 0, numread);
			}
			downloadingOutputStream.flush();
			downloadingOutputStream.close();
			Log.e("rename",tempDestFile.getAbsolutePath()+" to "+destFile.getAbsolutePath());
			Log.e("tempDestFile.length()",String.valueOf(tempDestFile.length()));
			Log.e("totalFileLengthBytes",String.valueOf(totalFileLengthBytes));
			// Only keep the download when the whole content arrived and it was not stopped.
			if(tempDestFile.length()==totalFileLengthBytes && !isInterrupted()){
				FileUtils.moveFile(tempDestFile, destFile);
				file= destFile;
			}else{
				file=null;
			}
		}catch(SocketException  socketEx){
			
		}catch(SocketTimeoutException socketException){
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the answer lets its connection go, also when the download failed or was stopped.
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Socket errors and timeouts are swallowed and other I/O errors only printed; in each case
		// file stays null, so addToFavorite returns false and run marks the download FAILED.
		return file;
	}
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	public boolean isAvailable() {
		return isAvailable;
	}
	public void setDownloadStatus(CommonResource.DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	public CommonResource.DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}
	public File getDestFile() {
		return destFile;
	}

	public void setDestFile(File destFile) {
		this.destFile = destFile;
	}
}
