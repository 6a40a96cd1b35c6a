/*
 * Renders a numbered audio list in which each row shows a title, its 1-based position and a
 * pointer image that marks the current item. The base SimpleAdapter's data list decides how many
 * rows there are. Each row's content is taken from audioList at the same position.
 */
package com.zendavel.qmobile.mediaplayer.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.vo.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioSimpleAdapter extends SimpleAdapter {
	private Context context = null;
	/**
	 * Read by row position in getView, so it needs an entry for every row the base data produces.
	 */
	private ArrayList<FileItem> audioList = null;
	private FileItem currentAudioItem = null;
	
	public AudioSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, ArrayList<FileItem> audioList, FileItem currentAudioItem) {
		super(context, data, resource, from, to);
		this.context = context;
		this.audioList = audioList;
		this.currentAudioItem = currentAudioItem;
	}
	
	/**
	 * Stores the new current item and redraws the rows so the pointer moves to it.
	 */
	public void setSelectedPosition(FileItem audioItem) { 
		currentAudioItem = audioItem;
		// inform the view of this change 
		notifyDataSetChanged();
	} 
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
	    if(v == null){
			LayoutInflater vLayoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vLayoutInflater.inflate(R.layout.audio_list_items, null);
	    } 
	
	    TextView title = (TextView) v.findViewById(R.id.ItemTitle);
	    TextView itemCounter = (TextView) v.findViewById(R.id.ItemCounter);
	    ImageView imagePointer = (ImageView) v.findViewById(R.id.ItemImage);
	    
	    String titleString = "";
		// An empty title falls back to the file name.
		titleString = (audioList.get(position).getTitle().equals("")) ? audioList.get(position).getName(): audioList.get(position).getTitle();
	    title.setText(titleString);
	    itemCounter.setText(String.valueOf(position + 1));
	    // indexOf matches by equals, so only the first equal row gets the pointer. A null or
	    // absent current item gives -1, and no row is marked.
	    if(audioList.indexOf(currentAudioItem) == position)
	    	imagePointer.setBackgroundResource(R.drawable.green_pointer);
	    else
	    	imagePointer.setBackgroundResource(R.drawable.empty_pointer);
	    return v;
	}
	

}
