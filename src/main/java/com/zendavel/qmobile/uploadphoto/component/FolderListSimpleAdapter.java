/*
 * Renders each folder as a row whose label, arrow and checkbox come from folderList rather than
 * from the SimpleAdapter data maps. Tapping a row that has subfolders appends "/name" to the
 * selector's current path list and calls its init to reload. Tapping the checkbox builds the same
 * joined path, stores it as the selector's upload folder, remembers the item and redraws every row
 * so that only that one shows checked. Before any checkbox is tapped, a row shows checked when its
 * joined path equals the path saved in the selector's settings.
 */
package com.zendavel.qmobile.uploadphoto.component;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.uploadphoto.UploadPhotosFolderSelector;
import com.zendavel.qmobile.vo.FileItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FolderListSimpleAdapter extends SimpleAdapter{

	private UploadPhotosFolderSelector uploadPhotosFolderSelector = null;
	private ArrayList<FileItem> folderList;
	/**
	 * Static, so it is shared by all instances and replaced by whichever constructor ran last.
	 */
	private static LayoutInflater inflater;
	/**
	 * Item whose checkbox was last tapped; it is null until then, and it decides which row shows
	 * checked.
	 */
	private FileItem currentFolderItem;

	public FolderListSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, UploadPhotosFolderSelector uploadPhotosFolderSelector, ArrayList<FileItem> folderList) {
		super(context, data, resource, from, to);
		this.folderList = folderList;
		this.uploadPhotosFolderSelector = uploadPhotosFolderSelector;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup par) {
		// A new row view is inflated on every call and convertView is ignored, so each row gets
		// fresh listeners and nothing carries over from a recycled view.
		View v = inflater.inflate(R.layout.folder_listview_item,null);
		RelativeLayout folderRelativeLayout = (RelativeLayout) v.findViewById(R.id.FolderRelativeLayout);
		TextView title = (TextView) v.findViewById(R.id.ItemTitle);
		CheckBox serverCheckedCheckBox = (CheckBox)v.findViewById(R.id.ServerChecked);
		ImageView nextFolderItemImage = (ImageView) v.findViewById(R.id.ItemImage);
		
		FileItem folderItem = folderList.get(position);
		
		// Only tints the row while it is pressed; returning false leaves the event unconsumed, so
		// the click listener below still fires.
		folderRelativeLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(android.graphics.Color.argb(255, 53, 146, 220));
						break;
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(Color.TRANSPARENT);
						break;
					case MotionEvent.ACTION_MOVE:
						v.setBackgroundColor(Color.TRANSPARENT);
						break;
				}
				
				return false;
			}		
		});
		
		// Rows without subfolders get no click listener, so they cannot be opened.
		if(folderList.get(position).hasSubFolder()){
			folderRelativeLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					FileItem fileItem = folderList.get(position);
	    			Log.i("on clicked", fileItem.getName());
	    			uploadPhotosFolderSelector.getCurrentFolderPath().add("/" + fileItem.getName());
	    			uploadPhotosFolderSelector.init();
	    		}
			});
		}
		
		if(folderItem.hasSubFolder()){
			nextFolderItemImage.setBackgroundResource(R.drawable.narrow_android);
		}
		
		title.setText(folderList.get(position).getName());
		
		// The checkbox's id is replaced by the row position.
		serverCheckedCheckBox.setId(position);
		// Checked when this row holds the last tapped item. Otherwise, and only while the
		// selector's upload path is still empty, it is checked when its joined path matches the
		// saved preference. Example: current path ["/a", "/b"] with item "c" gives "/a/b/c", which
		// is checked only if the preference is "/a/b/c".
		if(currentFolderItem == null || folderList.indexOf(currentFolderItem) != position ){
			if(uploadPhotosFolderSelector.getPhotoUploadFolderPath().equals("")){
				String uploadPhotoPath = uploadPhotosFolderSelector.getSettings().getString("PreferencesPhotoUploadForderPath", "");
				LinkedList<String> uploadPhotoFolderList = uploadPhotosFolderSelector.getCurrentFolderPath();
				String folderPath = "";
				for(String s:uploadPhotoFolderList){
					folderPath += s;
				}
				folderPath = folderPath + "/" + folderList.get(position).getName();
				if(uploadPhotoPath!=null && folderPath.equals(uploadPhotoPath)){
					Log.i("default:", uploadPhotoPath);
					serverCheckedCheckBox.setChecked(true);
				}else{
					serverCheckedCheckBox.setChecked(false);
				}
			}else{
				serverCheckedCheckBox.setChecked(false);
			}
		}else{
			serverCheckedCheckBox.setChecked(true);
		}
		serverCheckedCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("button clicked", folderList.get(position).getName());
				currentFolderItem = folderList.get(position);
				LinkedList<String> uploadPhotoFolderList = uploadPhotosFolderSelector.getCurrentFolderPath();
				String folderPath = "";
				for(String s:uploadPhotoFolderList){
					folderPath += s;
				}
				folderPath = folderPath + "/" + currentFolderItem.getName();
				
				uploadPhotosFolderSelector.setPhotoUploadFolderPath(folderPath);
				
				// Redrawing every row lets the row that was checked before clear itself through
				// the test above.
				FolderListSimpleAdapter.this.notifyDataSetChanged();
			}
		});
		return v;
	}

}
