/*
 * Shows one row per download thread with its file name, a status tag and a progress bar. Instead
 * of waiting for callbacks from the threads, it redraws the whole list once a second so progress
 * keeps moving. The loop starts in the constructor and runs until stopProgressUpdate clears the
 * handler.
 */
package com.zendavel.qmobile.mediacenter.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.CommonResource;
import com.zendavel.qmobile.mediacenter.util.DownloadFavoriteThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadFavoriteSimpleAdapter extends SimpleAdapter {

	/**
	 * A no-argument Handler binds to the constructing thread's looper, so the adapter must be
	 * built on the UI thread for the refresh runnables to run there.
	 */
	private final Handler handler = new Handler();
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private ArrayList<DownloadFavoriteThread> downloadFavoriteThreadList = null;

	/**
	 * These hold the views of whichever row was bound last; each getView call overwrites them.
	 */
	private TextView titleTextView = null;
	private ProgressBar downloadProgressBar = null;

	public DownloadFavoriteSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ArrayList<DownloadFavoriteThread> downloadFavoriteThreadList) {
		super(context, data, resource, from, to);
		this.context = context;
		this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.downloadFavoriteThreadList = downloadFavoriteThreadList;
		// Starts the one-second refresh loop, which re-posts itself on every run until stopped.
		updateProgress();
	}

	/**
	 * Refreshes the list and schedules the next refresh one second later, until stopProgressUpdate.
	 */
	private void updateProgress() {
		notifyDataSetChanged();
		Runnable notification = new Runnable() {
			public void run() {
				updateProgress();
			}
		};
		handler.postDelayed(notification, 1 * 1000);
	}

	/**
	 * Ends the refresh loop, when the list replaces this adapter or the screen goes.
	 */
	public void stopProgressUpdate() {
		// Passing null removes every pending callback and message on this handler, so the queued
		// refresh cannot run and re-post itself.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.download_listview_item, null);
		}
		
		titleTextView = (TextView) convertView.findViewById(R.id.ItemTitle);
		downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.DownloadProgressBar);
		String downloadMessage = "";
		
		// Rows come from the thread list by position, so it must be at least as long as the
		// SimpleAdapter data.
		CommonResource.DownloadStatus downloadStatus = downloadFavoriteThreadList.get(position).getDownloadStatus();
		
		// A tag is added only when the thread is done or has failed: DOWNLOADED gets the finished
		// tag, FAILED the failed tag, and a done thread with any other status gets none.
		if (downloadFavoriteThreadList.get(position).isDone()||downloadStatus.equals(CommonResource.DownloadStatus.FAILED)) {
			switch (downloadStatus) {
			case DOWNLOADED:
				downloadMessage = "(" + context.getResources().getString(R.string.finished) + ")";
				break;
			case FAILED:
				downloadMessage = "(" + context.getResources().getString(R.string.failed) + ")";
				break;
			default:
				downloadMessage = "";
				break;
			}
		}
		this.titleTextView.setText(downloadFavoriteThreadList.get(position).getFileName() + downloadMessage);
		this.downloadProgressBar.setProgress(downloadFavoriteThreadList.get(position).getCurrentProgress());
		return convertView;
	}

}
