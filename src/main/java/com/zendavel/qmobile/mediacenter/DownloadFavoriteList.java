/*
 * Shows the running and finished favorite downloads held by the download manager in
 * CommonResource, one row per download thread with its file name and progress. Each time the
 * screen resumes, and after each menu action, showDownloadList rebuilds the rows and a new
 * DownloadFavoriteSimpleAdapter, and it stops the old adapter's progress refresh first. A long
 * press opens a context menu that offers removal for a finished download and stopping for any
 * other. The activity registers itself in CommonResource when created, and it clears that entry on
 * destroy only while it is still the registered instance.
 */
package com.zendavel.qmobile.mediacenter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediacenter.component.DownloadFavoriteSimpleAdapter;
import com.zendavel.qmobile.mediacenter.util.DownloadFavoriteThread;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadFavoriteList extends Activity {
	private static final String TAG = "DownloadFavoriteList";
	/**
	 * Menu group ids: every context item uses item id 0, so onContextItemSelected tells actions
	 * apart by group id.
	 */
	private static final int MODE_DELETE_FROM_LIST =  Menu.FIRST;
	private static final int MODE_STOP_DOWNLOADING =  Menu.FIRST + 1;
    private static final int MODE_REDOWNLOADING = Menu.FIRST + 2;
    private ArrayList<DownloadFavoriteThread> downloadFavoriteThreadList = null;
    /**
     * The thread picked by the last long-pressed row, set both when the menu is built and when an
     * item is chosen.
     */
    private DownloadFavoriteThread downloadFavoriteThread = null;
    private ArrayList<HashMap<String, Object>> downloadFileTitleList;
    private HashMap<String, Object> fileMap = null;
    private DownloadFavoriteSimpleAdapter downloadFavoriteSimpleAdapter = null;
    private ListView downloadFavoriteListView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list_manager);
		((TextView)findViewById(R.id.HeaderTitle)).setText(R.string.downloadList); 
		CommonResource.setDownloadFavoriteListActivity(this);
	}

	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume lets the rows follow threads added or removed while the
		// screen was hidden.
		showDownloadList();

	}
	protected void onDestroy() {
		super.onDestroy();
		// The list's refresh ends with the screen, and new downloads no longer redraw it.
		if(downloadFavoriteSimpleAdapter != null){
			downloadFavoriteSimpleAdapter.stopProgressUpdate();
		}
		// A newer instance may already have registered itself, and clearing the entry
		// unconditionally would unregister that instance.
		if(CommonResource.getDownloadFavoriteListActivity() == this){
			CommonResource.setDownloadFavoriteListActivity(null);
		}
	}

	public void showDownloadList(){
		try{
			downloadFavoriteThreadList = CommonResource.getDownloadFavoriteThreadManager().getDownloadFavoriteThreadList();
			downloadFileTitleList = new ArrayList<HashMap<String,Object>>();
			// Row i must stay thread i, because both menu handlers look up the thread by the row
			// position in downloadFavoriteThreadList.
			for(DownloadFavoriteThread downloadFavoriteThread : downloadFavoriteThreadList){
				Log.d("Folder List", downloadFavoriteThread.getFileName());
				Log.d("Folder List type", downloadFavoriteThread.getFileType());
				fileMap = new HashMap<String, Object>();
				fileMap.put("ItemTitle", downloadFavoriteThread.getFileName());  
				// The progress value is read once, when the row is built.
				fileMap.put("DownloadProgressBar", downloadFavoriteThread.getCurrentProgress());
				downloadFileTitleList.add(fileMap);						
			}
			downloadFavoriteListView = (ListView) findViewById(R.id.DownloadListView);
			// The adapter shown until now stops refreshing: the new one takes over.
			if(downloadFavoriteSimpleAdapter != null){
				downloadFavoriteSimpleAdapter.stopProgressUpdate();
			}
			downloadFavoriteSimpleAdapter = new DownloadFavoriteSimpleAdapter(this, downloadFileTitleList,
					R.layout.download_listview_item, 
					new String[] {"ItemTitle", "DownloadProgressBar"},
					new int[] {R.id.ItemTitle, R.id.DownloadProgressBar},
					downloadFavoriteThreadList);
			downloadFavoriteListView.setAdapter(downloadFavoriteSimpleAdapter);
			downloadFavoriteListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
						try {
							AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
							downloadFavoriteThread = downloadFavoriteThreadList.get(info.position);
							menu.setHeaderTitle(downloadFavoriteThread.getFileName());
							// Only a done thread whose status is DOWNLOADED gets the delete entry;
							// a running thread, or a done thread with any other status, gets stop.
							if(downloadFavoriteThread.isDone()&&downloadFavoriteThread.getDownloadStatus().equals(com.zendavel.qmobile.common.CommonResource.DownloadStatus.DOWNLOADED))
								menu.add(MODE_DELETE_FROM_LIST, 0, 0, R.string.deleteFromList);
							else
								menu.add(MODE_STOP_DOWNLOADING, 0, 0, R.string.stopDownloading);
						} catch (ClassCastException e) {
							Log.e("error", "bad menuInfo", e);

						}								
				}

			});

		}catch(NullPointerException e){
			// The catch covers a null manager, which is the case before CommonResource.setUser
			// creates one; the list then stays empty and the error is only logged.
			Log.e(TAG, "Null pointer exception");
			e.printStackTrace();
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Log.i("menuInfo.position:", new StringBuilder().append(menuInfo.position).toString());
		Log.i("foler name", downloadFavoriteThreadList.get(menuInfo.position).getFileName());
		downloadFavoriteThread = downloadFavoriteThreadList.get(menuInfo.position);
		// The group id set in onCreateContextMenu picks the action.
		switch(item.getGroupId()){
		case MODE_DELETE_FROM_LIST:
			CommonResource.getDownloadFavoriteThreadManager().deleteDownloadingFavoriteThread(downloadFavoriteThread);
			break;
		case MODE_STOP_DOWNLOADING:
			CommonResource.getDownloadFavoriteThreadManager().stopDownloadingFavoriteThread(downloadFavoriteThread);
			break;
		default:
			// Returning false for an unknown group leaves the item to other handlers.
			return false;
		}
		// The rebuild drops a deleted row, or shows the stopped state, and it starts a fresh
		// adapter.
		showDownloadList();
		return true;
	}
}
