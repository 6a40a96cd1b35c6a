/*
 * Draws audio rows from audioList instead of SimpleAdapter's own binding, numbering them from 1
 * and marking the current track with a green pointer. setSelectedPosition swaps the current item
 * and redraws every row so the pointer moves.
 */
package com.zendavel.qmobile.mediacenter.component;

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
	private Context context;
	private FileItem currentAudioItem;
	private ArrayList<FileItem> audioList;
	public AudioSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,ArrayList<FileItem>audioList, FileItem currentItem) {
		super(context, data, resource, from, to);
		this.context = context;
		this.audioList = audioList;
		this.currentAudioItem = currentItem;
	}
	public void setSelectedPosition(FileItem audioItem) {
		currentAudioItem = audioItem;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v==null){
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		v = vi.inflate(R.layout.audio_list_items, null);
		}
		TextView Title = (TextView)v.findViewById(R.id.ItemTitle);
		TextView Counter = (TextView)v.findViewById(R.id.ItemCounter);
		ImageView pointer = (ImageView)v.findViewById(R.id.ItemImage);
		// Rows are read from audioList by position while the row count comes from the
		// SimpleAdapter data, so the two lists must line up; an empty title falls back to the file
		// name.
		Title.setText(audioList.get(position).getTitle().equals("")?audioList.get(position).getName():audioList.get(position).getTitle());
		Counter.setText(String.valueOf(position+1));
		// indexOf uses equals, so if the current item appears twice only its first row is marked,
		// and an item absent from the list marks no row.
		if(audioList.indexOf(currentAudioItem) == position)
			pointer.setBackgroundResource(R.drawable.green_pointer);
		else
			pointer.setBackgroundResource(R.drawable.empty_pointer);
		return v;
	}
}
