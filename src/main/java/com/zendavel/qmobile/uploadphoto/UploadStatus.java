/*
 * Lists the photos in the current upload list and keeps UploadPhotoService bound while the screen
 * is in the foreground. Each resume unbinds any old connection, binds again, and rebuilds the
 * list; each pause unbinds. The bound service, the adapter, the list view and the upload list are
 * kept in public static fields. The back button and the back key both open LocalPhotoGallery and
 * finish this activity.
 */
package com.zendavel.qmobile.uploadphoto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.controller.PhotoUploadController;
import com.zendavel.qmobile.service.UploadPhotoService;
import com.zendavel.qmobile.uploadphoto.component.UploadPhotoSimpleAdapter;
import com.zendavel.qmobile.vo.FileItem;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadStatus  extends Activity{
	/**
	 * Set by conn once the binding connects; it is not cleared on disconnect or unbind.
	 */
	public static UploadPhotoService mService 						= null;
	public static UploadPhotoSimpleAdapter uploadPhotoSimpleAdapter	= null;
	public static ListView listView 								= null; 
	public static ArrayList<FileItem> uploadList					= null;
	/**
	 * Set when bindService succeeds, before the connection is established; unBind checks it so it
	 * never unbinds an unbound connection.
	 */
	private boolean isBound 										= false;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_status);
		listView = (ListView)findViewById(R.id.UploadingPhotoListView);
		findViewById(R.id.backButton).setOnClickListener(backEvent);
	}	

	protected void onResume(){
		super.onResume();
		bindService();
		showCurrentView();
	}
	
	protected void onPause(){
		unBind();
		super.onPause();
	}
	
	protected void onRestart(){
		super.onRestart();
		// onResume follows onRestart, so on a restart the list is built twice.
		showCurrentView();
	}
	
	private void bindService(){
		// Dropping any earlier binding first keeps repeated resumes from holding two bindings on
		// the same connection.
		unBind();
		Intent intent = new Intent(this, UploadPhotoService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; the flag records only that the
		// bind request was accepted.
		isBound = this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	private void unBind(){
		if(isBound){
			unbindService(conn);
			isBound = false;
		}			
	}

	private void showCurrentView(){
		uploadList = PhotoUploadController.getPhotoUploadFileList();
		// With a null list the adapter is not replaced, so the list view keeps whatever it showed
		// before.
		if(uploadList != null){
			ArrayList<HashMap<String, Object>> fileTitleList = new ArrayList<HashMap<String, Object>>();
			for(FileItem fileItem : uploadList){
				HashMap<String, Object> folderMap = new HashMap<String, Object>();
				folderMap.put("ItemTitle", fileItem.getName());
				fileTitleList.add(folderMap);
			}
			uploadPhotoSimpleAdapter = new UploadPhotoSimpleAdapter(this, 
			    			fileTitleList,
			    			R.layout.upload_listview_item,
			    			new String[] {"ItemTitle"},
			    			new int[] {R.id.ItemTitle},uploadList);
			
			listView.setAdapter(uploadPhotoSimpleAdapter);
			uploadPhotoSimpleAdapter.notifyDataSetChanged();
			// Long presses are disabled on the upload rows.
			listView.setLongClickable(false);
		}
	}
	
	private View.OnClickListener backEvent = new View.OnClickListener(){
		public void onClick(View v) {
	        Intent intent = new Intent();
	        intent.setClass(UploadStatus.this, LocalPhotoGallery.class);
	        startActivity(intent);
	        finish();
		}
     };
     
     public boolean onKeyDown(int keyCode, KeyEvent event){
    	 if(keyCode == KeyEvent.KEYCODE_BACK){
    		Intent intent = new Intent();
 	        intent.setClass(UploadStatus.this, LocalPhotoGallery.class);
 	        startActivity(intent);
 	        finish();
    		// The gallery is started and this activity finished before super handles the key.
    		return super.onKeyDown(keyCode, event);
    	 }
    	 return super.onKeyDown(keyCode, event);
     }
     
     private ServiceConnection conn = new ServiceConnection() {
    	 public void onServiceConnected(ComponentName name, IBinder service) {
	 		mService = ((UploadPhotoService.UploadPhotoBinder) service).getService();	 	
	 		isBound  = true;
	 	}
	 	
		// isBound stays true here, so unBind still calls unbindService, which a binding needs even
		// after its service connection is lost.
		public void onServiceDisconnected(ComponentName name) {} 	
	 };
}
