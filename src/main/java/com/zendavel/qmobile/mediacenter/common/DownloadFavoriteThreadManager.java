/*
 * Tracks favorite-file downloads: each added item gets its own DownloadFavoriteThread, kept in a
 * list, plus three counters (downloading, finished, failed). The add, report, stop and delete
 * methods move items between those counters. After each such change, showNotification rebuilds a
 * single status notification from the counters, so every counter update must come before that
 * call. A notification is posted only after setNotificationManager has supplied a manager; until
 * then the counts still change but nothing is shown.
 */
package com.zendavel.qmobile.mediacenter.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.mediacenter.DownloadFavoriteList;
import com.zendavel.qmobile.mediacenter.util.DownloadFavoriteThread;
import com.zendavel.qmobile.vo.FileItem;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class DownloadFavoriteThreadManager {
	private Context context = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * Threads stay here after finishing or failing; only stopDownloadingFavoriteThread and
	 * deleteDownloadingFavoriteThread take them out.
	 */
	private ArrayList<DownloadFavoriteThread> downloadFavoriteThreadList = new ArrayList<DownloadFavoriteThread>();
	private int downloadFavoriteFailed = 0;
	private int downloadFavoriteFinished = 0;
	private int downloadFavoriteDownloading = 0;
	/**
	 * Taken from this instance's identity hash, so each manager posts and updates its own
	 * notification entry rather than another manager's.
	 */
	private int NOTIFICATION_ID = this.hashCode();

	public DownloadFavoriteThreadManager(Context context) {
		this.context = context;
		// One Notification object is reused for the manager's lifetime; showNotification only
		// swaps its content view and intent before each notify.
		notification = new Notification(R.drawable.q, context.getResources().getString(R.string.appName), System.currentTimeMillis());
	}

	public ArrayList<DownloadFavoriteThread> getDownloadFavoriteThreadList() {
		return downloadFavoriteThreadList;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	/**
	 * The thread passed in only supplies the Activity for the PendingIntent and the package name;
	 * all text comes from the manager's counters.
	 */
	private void showNotification(DownloadFavoriteThread downloadFavoriteThread) {
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for DownloadFavoriteList, so
		// tapping the notification opens that list from the latest caller's activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(downloadFavoriteThread.getCurrentAcitvity(), 0, new Intent(downloadFavoriteThread.getCurrentAcitvity(), DownloadFavoriteList.class), PendingIntent.FLAG_CANCEL_CURRENT);
		RemoteViews contentView = new RemoteViews(downloadFavoriteThread.getCurrentAcitvity().getPackageName(), R.layout.download_notification);
		
		// The singular string is used only for a count of exactly one; zero and every other count
		// take the plural, e.g. 0 files, 1 file, 3 files. The same rule applies to the failed and
		// finished texts below.
		if(this.downloadFavoriteDownloading!=1){
			
			contentView.setTextViewText(R.id.DownloadingNumber, "" + this.downloadFavoriteDownloading + " " + this.context.getString(R.string.numberOfDownloadingFiles));
		}else{
			
			contentView.setTextViewText(R.id.DownloadingNumber, "" + this.downloadFavoriteDownloading + " " + this.context.getString(R.string.numberOfDownloadingFile));
		}
		String failedMessage = "";
		if ( downloadFavoriteFailed != 1) {
			failedMessage = "" + this.downloadFavoriteFailed + " " + this.context.getString(R.string.numberOfFailededFiles);
		} else {
			failedMessage = "" + this.downloadFavoriteFailed + " " + this.context.getString(R.string.numberOfFailededFile);
		}
		String finishMessage ="";
		if (  downloadFavoriteFinished != 1) {
			finishMessage = "" + this.downloadFavoriteFinished + " " + this.context.getString(R.string.numberOfDownloadedFiles);
		} else {
			finishMessage = "" + this.downloadFavoriteFinished + " " + this.context.getString(R.string.numberOfDownloadedFile);
		}

		// The failed text appears only when there are failures: with 2 finished and 1 failed the
		// line is the finished text, a comma, then the failed text; with 0 failed it is the
		// finished text and a full stop.
		if (downloadFavoriteFailed > 0) {
			contentView.setTextViewText(R.id.FinishedNumber, finishMessage + "," + failedMessage);
		} else {
			contentView.setTextViewText(R.id.FinishedNumber, finishMessage + ".");
		}
		this.notification.contentView = contentView;
		this.notification.contentIntent = pendingIntent;
		// Without a manager the content is still rebuilt but never posted.
		if (notificationManager != null) {
			this.notificationManager.notify(NOTIFICATION_ID, notification);
		}

	}

	public void increaseDownloadFavoriteFinished() {
		this.downloadFavoriteFinished++;
	}

	public void decreaseDownloadFavoriteFinished() {
		this.downloadFavoriteFinished--;
	}
	public void increaseDownloadFavoriteDownloading() {
		this.downloadFavoriteDownloading++;
	}

	public void decreaseDownloadFavoriteDownloading() {
		this.downloadFavoriteDownloading--;
	}

	public void setDownloadFavoriteFinished(int downloadFavoriteFinished) {
		this.downloadFavoriteFinished = downloadFavoriteFinished;
	}

	public int getDownloadFavoriteFinished() {
		return this.downloadFavoriteFinished;
	}

	public void setDownloadFavoriteDownloading(int downloadFavoriteDownloading) {
		this.downloadFavoriteDownloading = downloadFavoriteDownloading;
	}
	public int getDownloadFavoriteDownloading() {
		return this.downloadFavoriteDownloading;
	}
	
	
	/**
	 * Starts the download at once, refreshes the download list screen if one is open, and counts
	 * the item as downloading before the notification is built, so the new item is included in the
	 * shown count.
	 */
	public void addDownloadingFavoriteThread(Activity currentActivity, FileItem serverFile) {
		
		DownloadFavoriteThread downloadFavoriteThread = new DownloadFavoriteThread(currentActivity, serverFile);
		downloadFavoriteThreadList.add(downloadFavoriteThread);
		downloadFavoriteThread.start();
		if(CommonResource.getDownloadFavoriteListActivity()!=null){
			CommonResource.getDownloadFavoriteListActivity().showDownloadList();
		}
		increaseDownloadFavoriteDownloading();
		showNotification(downloadFavoriteThread);
	}

	/**
	 * Moves one item from the downloading count to the failed count; the thread itself stays in
	 * the list.
	 */
	public void repertDownloadingFavoriteThreadAsFailed(DownloadFavoriteThread downloadFavoriteThread) {
		downloadFavoriteFailed++;
		decreaseDownloadFavoriteDownloading();
		showNotification(downloadFavoriteThread);
	}
	
	/**
	 * The thread stays in the list. It only moves from the downloading count to the finished
	 * count.
	 */
	public void reportDownloadingFavoriteThreadAsFinished(DownloadFavoriteThread downloadFavoriteThread) {
		increaseDownloadFavoriteFinished();
		decreaseDownloadFavoriteDownloading();
		showNotification(downloadFavoriteThread);
		
	}
	/**
	 * Takes one off the finished count and removes the thread from the list, without interrupting
	 * it or deleting its file, so it assumes the item was already counted as finished.
	 */
	public void deleteDownloadingFavoriteThread(DownloadFavoriteThread downloadFavoriteThread) {
		decreaseDownloadFavoriteFinished();
		downloadFavoriteThreadList.remove(downloadFavoriteThread);
		showNotification(downloadFavoriteThread);
		
	}
	public void stopDownloadingFavoriteThread(DownloadFavoriteThread downloadFavoriteThread) {
		// A failed download has already left the downloading count: it leaves the failed one.
		if(downloadFavoriteThread.getDownloadStatus().equals(com.zendavel.qmobile.common.CommonResource.DownloadStatus.FAILED)){
			downloadFavoriteFailed--;
		}else{
			decreaseDownloadFavoriteDownloading();
		}
		// The notification is rebuilt while the thread is still in the list; it only needs the
		// thread's activity, not the list.
		showNotification(downloadFavoriteThread);
		downloadFavoriteThreadList.remove(downloadFavoriteThread);
		Log.i("stop thread download", downloadFavoriteThread.getFileName());
		// A null destination is skipped; a failing delete is only printed, and the stop still goes
		// on to interrupt the thread.
		if(downloadFavoriteThread.getDestFile()!=null){
			try {
				FileUtils.forceDelete(downloadFavoriteThread.getDestFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Interrupt comes last, after the counts, list and file are handled; how the thread reacts
		// depends on DownloadFavoriteThread.
		downloadFavoriteThread.interrupt();
	}

	public void setDownloadFavoriteFailed(int downloadFavoriteFailed) {
		this.downloadFavoriteFailed = downloadFavoriteFailed;
	}

	public int getDownloadFavoriteFailed() {
		return downloadFavoriteFailed;
	}
}
