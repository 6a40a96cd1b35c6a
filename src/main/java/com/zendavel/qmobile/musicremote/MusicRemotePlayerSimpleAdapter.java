/*
 * A SimpleAdapter whose rows are drawn from audioList rather than from the map data passed to the
 * superclass. Each row shows the item's title, or its name when the title is empty, then its
 * 1-based position and a pointer image that is green only for the current item. SimpleAdapter
 * still takes its row count from the data list, so that list and audioList must stay the same
 * length.
 */
package com.zendavel.qmobile.musicremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicRemotePlayerSimpleAdapter extends SimpleAdapter {

    private Context context;
    private ArrayList<MusicRemoteFileItem> audioList;
    private MusicRemoteFileItem currentAudioItem;

    public MusicRemotePlayerSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ArrayList<MusicRemoteFileItem> audioList, MusicRemoteFileItem currentAudioItem) {
        super(context, data, resource, from, to);
        this.context = context;
        this.audioList = audioList;
        this.currentAudioItem = currentAudioItem;
    }

    /**
     * Replaces the highlighted item and forces the list to redraw so the pointer moves.
     */
    public void setSelectedPosition(MusicRemoteFileItem audioItem) {
        this.currentAudioItem = audioItem;
        this.notifyDataSetChanged();
    }

    /**
     * Reuses convertView when it is given and inflates audio_list_items only when there is nothing
     * to recycle.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.audio_list_items, null);
        }

        TextView titleTextView = (TextView) v.findViewById(R.id.ItemTitle);
        TextView counterTextView = (TextView) v.findViewById(R.id.ItemCounter);
        ImageView pointerImageView = (ImageView) v.findViewById(R.id.ItemImage);

        // An empty title falls back to the file name; a null title would throw here, since equals
        // is called on it.
        titleTextView.setText(audioList.get(position).getTitle().equals("") ? audioList.get(position).getName() : audioList.get(position).getTitle());
        // Shows a 1-based counter, so position 0 displays "1".
        counterTextView.setText(String.valueOf(position + 1));

        // indexOf uses MusicRemoteFileItem.equals, so it matches by original path; when the
        // current item is null or not in the list it returns -1 and no row turns green.
        if (audioList.indexOf(currentAudioItem) == position) {
            pointerImageView.setBackgroundResource(R.drawable.green_pointer);
        } else {
            pointerImageView.setBackgroundResource(R.drawable.empty_pointer);
        }

        return v;
    }
}
