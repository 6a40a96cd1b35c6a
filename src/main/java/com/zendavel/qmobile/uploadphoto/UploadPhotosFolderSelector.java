/*
 * Lets the user browse a server folder tree and confirm a destination for queued photo uploads. On
 * every resume or back step, a LoadAndShowFolderList task joins currentFolderPath into
 * currentPath, URL-encodes it, fetches that folder's listing through ListController.getFolderList,
 * and binds the result to FolderListSimpleAdapter, which also receives this activity and the raw
 * file list. Confirming stores any chosen path in shared preferences, moves the temporary upload
 * list into the current one, starts UploadPhotoService unless an upload is running, and opens
 * UploadStatus. Backing out at the root, or dismissing the server-not-found alert, clears the
 * temporary list and returns to LocalPhotoGallery.
 */
package com.zendavel.qmobile.uploadphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.controller.ListController;
import com.zendavel.qmobile.controller.PhotoUploadController;
import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.service.UploadPhotoService;
import com.zendavel.qmobile.uploadphoto.component.FolderListSimpleAdapter;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class UploadPhotosFolderSelector extends Activity{

	/**
	 * Static, so it is shared by all instances; onCreate sets it, and getFileList and
	 * releaseUploadPhotoList read it.
	 */
	private static User user								= null;
	private ArrayList<FileItem> fileList 					= null;
	private ArrayList<HashMap<String, Object>> folderTitleList;
	private ListView listView 								= null;
	private TextView currentPathTitle 						= null;
	private HashMap<String, Object> folderMap 				= null;
	private Button confirmButton							= null;
	/**
	 * Stays empty until setPhotoUploadFolderPath is called; empty means nothing was chosen on this
	 * screen.
	 */
	private String photoUploadFolderPath					= "";
	/**
	 * Path saved by an earlier confirm; it lets confirm proceed when nothing new was chosen.
	 */
	private String preferencesPhotoUploadFolderPath			= "";
	/**
	 * Path segments joined with no separator added, so each segment must carry its own slashes;
	 * back removes the last one to go up a level.
	 */
	private LinkedList<String> currentFolderPath 			= new LinkedList<String>();
	private String currentPath								= "";
	private SharedPreferences settings 						= null;
	private SharedPreferences.Editor editor					= null;
	private TextView numberofFiles 							= null;
	private PorterDuffColorFilter defaultfColorFilter		= null;
	private StateListDrawable drwBackgroundSend				= null;
	private LoadAndShowFolderList loadAndShowFolderList		= null;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		user = CommonResource.getUser(UploadPhotosFolderSelector.this);
		setContentView(R.layout.upload_photos_folder_selector);
		settings = getSharedPreferences("qmobile_preferences", MODE_PRIVATE);
		// This key must match the one written on confirm, or a saved path is never found.
		this.preferencesPhotoUploadFolderPath = this.settings.getString("PreferencesPhotoUploadForderPath", "");
		this.editor = settings.edit();
		// Resting tint for the confirm button; the touch listener restores it on move and up.
		defaultfColorFilter = new PorterDuffColorFilter(Color.argb(200, 44, 42, 45),  PorterDuff.Mode.SRC_ATOP);
		listView = (ListView)findViewById(R.id.UploadFolderListView);
		//----footerView-----------
		numberofFiles = new TextView(this);
		numberofFiles.setWidth(SystemConfig.WINDOW_WIDTH);
		numberofFiles.setGravity(Gravity.CENTER_HORIZONTAL);
		numberofFiles.setTextColor(Color.WHITE);
		numberofFiles.setTextSize(16);
		numberofFiles.setTypeface(null , Typeface.BOLD);
		numberofFiles.setPadding(0, 5, 0, 0);
		numberofFiles.setHeight(80);
		numberofFiles.setOnClickListener(null);
		// The footer is added before any adapter is set, because older ListView versions reject
		// addFooterView after setAdapter.
		listView.addFooterView(numberofFiles, null, true);
		confirmButton = (Button)findViewById(R.id.UploadPathConfirmButton);
		drwBackgroundSend = (StateListDrawable)confirmButton.getBackground();
		drwBackgroundSend.setColorFilter(defaultfColorFilter);
		confirmButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Only a non-empty selection is written; commit writes synchronously and its
				// success flag is only logged.
				if(!photoUploadFolderPath.equals("")){
					Log.i("upload path", photoUploadFolderPath);
					editor.putString("PreferencesPhotoUploadForderPath", photoUploadFolderPath);
					Log.i("commit status", new StringBuilder(String.valueOf(editor.commit())).toString());
				}
				// Confirm is blocked only when there is neither a new selection nor a saved one;
				// otherwise a saved path alone is enough, and the preference is left as it was.
				if(photoUploadFolderPath.equals("") && preferencesPhotoUploadFolderPath.equals("")){
					AlertDialog.Builder adb 	=	new AlertDialog.Builder(UploadPhotosFolderSelector.this).setCancelable(false)
					.setTitle(R.string.warning)
					.setMessage(R.string.pleaseSelectUploadFolder)
					.setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					adb.create().show();
				}else{
					// UploadStatus builds its list from
					// PhotoUploadController.getPhotoUploadFileList, so the copy must happen before
					// that screen opens.
					PhotoUploadController.copyTmpUploadListToCurrentUploadList();
					// Guards against a second start command while an upload is already in
					// progress.
					if(!UploadPhotoService.isUploading()){
						Intent intent = new Intent();
						intent.setClass(UploadPhotosFolderSelector.this, UploadPhotoService.class);
						startService(intent);
					}
					Intent intent = new Intent();
					intent.setClass(UploadPhotosFolderSelector.this, UploadStatus.class);
					startActivity(intent);
					UploadPhotosFolderSelector.this.finish();
				}
			}
		});
		// The listener returns false, so the click listener above still fires after the tint
		// change.
		confirmButton.setOnTouchListener(this.buttonOnTouch);
		initViewComponents();
    }

	protected void onResume(){
		super.onResume();
		// Runs after onCreate as well, so the first listing also loads here, and every return to
		// the screen reloads it.
		init();
	}
	
	public void init(){		
		loadAndShowFolderList = new LoadAndShowFolderList();
		loadAndShowFolderList.execute();
	}
	
	public class LoadAndShowFolderList extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			// show can throw if the window is no longer valid; the exception is swallowed and
			// progressDialog stays null.
			try{
				progressDialog = ProgressDialog.show(UploadPhotosFolderSelector.this, null, getResources().getString(R.string.loading) ,true, false);	
			}catch(Exception ex){
				
			}
			// Rebuilds currentPath on the UI thread before doInBackground reads it, so a fetch
			// that follows a back step uses the shortened path.
			initViewComponents();
			super.onPreExecute();
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and writes the shared fileList field that onPostExecute
			// reads.
			fileList = getFileList();
			return null;
		}
		@Override
	    protected void onPostExecute(Void result) {
			// A null listing is treated as an unreachable server.
			if(fileList == null){
				try{
					progressDialog.dismiss();
				}catch(Exception ex){
					
				}
				showNetworkUnreachableAlarm.run();
			}else{
				// The adapter is rebuilt only for a non-empty listing.
				if(fileList.size() > 0){
					setFileList();
				}
				progressDialog.dismiss();
			}
	        super.onPostExecute(result);		
	    }	
	
		Runnable showNetworkUnreachableAlarm = new Runnable(){
			public void run() {
			AlertDialog.Builder adb		= new AlertDialog.Builder(UploadPhotosFolderSelector.this).setCancelable(false)
			.setTitle(R.string.warning)
			.setMessage(R.string.serverNotFound)
			.setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Leaving on a server error discards the queued photos.
					releaseUploadPhotoList();
					Intent intent = new Intent();
					intent.setClass(UploadPhotosFolderSelector.this, LocalPhotoGallery.class);
					startActivity(intent);
					UploadPhotosFolderSelector.this.finish();
				}
			});
			adb.create().show();	
			}	    
	    };	
	}

	/**
	 * For example, segments "/A/" and "B/" give "/A/B/"; with no segments the path is "/".
	 */
	private void initViewComponents(){
		String strPath = "";
		for(String path : currentFolderPath){
			strPath += path;			
		}
		if(strPath.equals("")){
			strPath = "/";
		}
		Log.i("currentPath",strPath);
		currentPath = strPath;
		currentPathTitle = (TextView)findViewById(R.id.CurrentPath);
		currentPathTitle.setText(currentPath);
	}
	
	private ArrayList<FileItem> getFileList(){
		try {
			// The whole path is encoded, so "/" is sent as "%2F".
			fileList = ListController.getFolderList(user, URLEncoder.encode(currentPath, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
		return fileList;
	}
	
	private void setFileList(){	
		Log.i("fileList.size()", new StringBuilder(String.valueOf(fileList.size())).toString());
		folderTitleList = new ArrayList<HashMap<String, Object>>();
		for(FileItem fileItem : fileList){
			folderMap = new HashMap<String, Object>();
			// Only folders that have sub-folders get the arrow image key; other rows carry just a
			// title.
			if(fileItem.hasSubFolder()){
				folderMap.put("ItemImage", R.drawable.narrow_android);
			}			
			folderMap.put("ItemTitle", fileItem.getName());
			folderTitleList.add(folderMap);
		}
		FolderListSimpleAdapter folderListSimpleAdapter = new FolderListSimpleAdapter(this, 
    			folderTitleList,
    			R.layout.folder_listview_item,
    			new String[] {"ItemImage", "ItemTitle"},
    			new int[] {R.id.ItemImage ,R.id.ItemTitle}, 
    			this,
    			fileList);
		listView.setAdapter(folderListSimpleAdapter);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Inside a folder, back goes up one level and reloads instead of leaving the screen.
			if(currentFolderPath.size() > 0){
				currentFolderPath.removeLast();
				init();
				return true;
			}else{
				// At the root, back discards the queued photos and returns to the gallery.
				releaseUploadPhotoList();
				Intent intent = new Intent();
				intent.setClass(UploadPhotosFolderSelector.this, LocalPhotoGallery.class);
				startActivity(intent);
				finish();
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}	

	public LinkedList<String> getCurrentFolderPath() {
		return currentFolderPath;
	}

	public void setCurrentFolderPath(LinkedList<String> currentFolderPath) {
		// This replaces the list reference, and the next init builds its path from the new list.
		this.currentFolderPath = currentFolderPath;
	}

	public void setPhotoUploadFolderPath(String photoUploadFolderPath) {
		this.photoUploadFolderPath = photoUploadFolderPath;
	}

	public String getPhotoUploadFolderPath() {
		return photoUploadFolderPath;
	}

	public SharedPreferences getSettings() {
		return settings;
	}
	
	private void releaseUploadPhotoList(){
		// The clear call is skipped when the temporary list is already empty.
		if(PhotoUploadController.getTmpPhotoUploadFileList().size() > 0){
			PhotoUploadController.clearTmpUploadPhotoList(user);
		}
	}

	private View.OnTouchListener buttonOnTouch = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			// findViewById checks the view itself first, so this returns v.
			Button button = (Button)v.findViewById(v.getId());
			PorterDuffColorFilter onTouchDownColorFilter = new PorterDuffColorFilter(Color.argb(255, 53, 146, 220),  PorterDuff.Mode.SRC_IN);
			switch(event.getAction()) { 
				// Pressing tints the button blue; moving or lifting restores the default tint, so
				// dragging off the button drops the highlight at once.
				case MotionEvent.ACTION_DOWN:
					StateListDrawable drwBackgroundSend = (StateListDrawable)button.getBackground();
					drwBackgroundSend.setColorFilter(onTouchDownColorFilter);				
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					StateListDrawable drwBack = (StateListDrawable)button.getBackground();
					drwBack.setColorFilter(defaultfColorFilter);			
					break;
			} 
			return false;			
		}			
	};	
}
