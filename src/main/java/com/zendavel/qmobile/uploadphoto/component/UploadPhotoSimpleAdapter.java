/*
 * Shows the upload queue as rows, reading names and statuses from photoList and live progress from
 * UploadPhotoService. The constructor starts updateProgress. That method refreshes the list and
 * reposts itself on handler every 500 ms while PhotoUploadController.noWaitingStatusFile() does
 * not return true, so the rows follow the running upload without outside calls. Each row's button
 * carries its position as a tag. Tapping it on a "Waiting" item asks for confirmation and then
 * removes that entry from UploadPhotoService's list.
 */
package com.zendavel.qmobile.uploadphoto.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.controller.PhotoUploadController;
import com.zendavel.qmobile.service.UploadPhotoService;
import com.zendavel.qmobile.vo.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadPhotoSimpleAdapter extends SimpleAdapter{
	private Context context = null;
	private ArrayList<FileItem> photoList = null;
	/**
	 * Created on the constructing thread, so the polling runnable runs on that thread's looper.
	 */
	public Handler handler = new Handler();
	
	private View.OnClickListener uploadCancelButtonEvent = new View.OnClickListener() {
		public void onClick(View v) {
			// The position is read back from the tag that getView stored under the button's own
			// id.
			final int position = ((Integer)v.getTag(v.getId())).intValue();
			// The position indexes UploadPhotoService's list, not photoList, so both must hold the
			// same items in the same order for the right entry to be removed.
			if(UploadPhotoService.getUploadList().get(position).getStatus().equals("Waiting")){
				AlertDialog.Builder deldialog
				= new AlertDialog.Builder(context);
				deldialog.setTitle(R.string.delete);
				deldialog.setMessage(R.string.areYouSure);
		    	deldialog.setPositiveButton(R.string.confirm,
		    		new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog,int which){        				
		    				// Guards the removal against a list that was emptied while the dialog
		    				// was open.
		    				if(UploadPhotoService.getUploadList().size() != 0)
		    						UploadPhotoService.removeItem(position);
		    			}
		    	});
		    	deldialog.setNegativeButton(R.string.cancel,
		    		new DialogInterface.OnClickListener(){
		    			public void onClick(DialogInterface dialog,int which){
		    			   	return;
		    			}
		    	});
		    	deldialog.show();
			}
		}
	};
	
	public UploadPhotoSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, ArrayList<FileItem> photoList) {
		super(context, data, resource, from, to);
		this.context = context;
		this.photoList = photoList;
		updateProgress();
	}
	
	private void updateProgress(){ 	
    	notifyDataSetChanged();
    	// Polling stops once noWaitingStatusFile() returns true. Until then the method reposts
    	// itself, and the notifyDataSetChanged call on each pass redraws the rows.
    	if(true != PhotoUploadController.noWaitingStatusFile()){
    		Runnable notification = new Runnable() { 
    			public void run() {
    				UploadPhotoSimpleAdapter.this.updateProgress();
    		    }
    		};
    		handler.postDelayed(notification, 500);
    	}
    }
	
	@Override
	public int getCount() {
		// The count and the items come from photoList, so the data maps passed to the constructor
		// do not decide what is shown.
		return photoList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		// Row views are recycled, so every status branch below must set the progress bar, the
		// texts and the button colour again.
		if (convertView == null) {  
		    convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.upload_listview_item, null); 
		}
		TextView title = (TextView) convertView.findViewById(R.id.ItemTitle);
	    TextView readPercentText = (TextView) convertView.findViewById(R.id.ReadPercentText);
	    TextView statusText = (TextView) convertView.findViewById(R.id.statusText);
	    ProgressBar uploadProgressBar = (ProgressBar) convertView.findViewById(R.id.UploadProgressBar);
	    Button uploadCancelButton = (Button)convertView.findViewById(R.id.UploadCancelButton);
	    
	    title.setText(photoList.get(position).getName());
	    
	    RelativeLayout itembg =(RelativeLayout)convertView.findViewById(R.id.itembg);
	    
	    // Even positions use bg1 and odd ones use bg2, which gives alternating row backgrounds.
	    if(position%2==0) 
      	  itembg.setBackgroundResource(R.drawable.bg1);
        else
      	  itembg.setBackgroundResource(R.drawable.bg2);
	    
	    if(photoList.get(position).getStatus().equals("Uploading")) {
	    	uploadProgressBar.setVisibility(View.VISIBLE);
	    	uploadProgressBar.setProgress(UploadPhotoService.getProgress());
	    	// A service percent of "100%" is shown as "99%" while the status is still "Uploading",
	    	// so 100% appears only once the item reaches the final branch.
	    	readPercentText.setText((UploadPhotoService.getReadPercent().equals("100%")?"99%":UploadPhotoService.getReadPercent()));
	    	statusText.setText(R.string.uploading);
	    	uploadCancelButton.setTextColor(Color.GRAY);
	    }
	    else if(photoList.get(position).getStatus().equals("Waiting")) {
	    	uploadProgressBar.setVisibility(View.INVISIBLE);
	    	uploadProgressBar.setProgress(0);
	    	readPercentText.setText("0%");
	    	statusText.setText(R.string.wating);
	    	// Only waiting rows get a white button, which matches the listener acting only on
	    	// "Waiting" items.
	    	uploadCancelButton.setTextColor(Color.WHITE);
	    }
	    else if(photoList.get(position).getStatus().equals("Cancel")) {
	    	uploadProgressBar.setVisibility(View.INVISIBLE);
	    	uploadProgressBar.setProgress(0);
	    	readPercentText.setText("0%");
	    	statusText.setText(R.string.cancel);
	    	uploadCancelButton.setTextColor(Color.GRAY);
	    }
	    else {
	    	uploadProgressBar.setVisibility(View.VISIBLE);
	    	uploadProgressBar.setProgress(100);
	    	readPercentText.setText("100%");
	    	statusText.setText(R.string.done);
	    	uploadCancelButton.setTextColor(Color.GRAY);
	    }
	    uploadCancelButton.setTag(uploadCancelButton.getId(), Integer.valueOf(position));
		uploadCancelButton.setOnClickListener(uploadCancelButtonEvent);
		
		return convertView;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged; the next polling pass or an
	 * explicit notify redraws the rows.
	 */
	public void updatePhotoList(ArrayList<FileItem> photoList){
		this.photoList = photoList;
	}
}
