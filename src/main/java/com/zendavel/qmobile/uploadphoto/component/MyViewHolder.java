/*
 * Plain holder with a public checkbox field and a public image view field, and no behaviour.
 */
package com.zendavel.qmobile.uploadphoto.component;

import android.widget.CheckBox;
import android.widget.ImageView;

public class MyViewHolder{
	public CheckBox cBox;
	public ImageView image;
}
