/*
 * Shows the offline layout and wires its one button to the favorites list kept on the device; no
 * server call is made from this screen.
 */
package com.zendavel.qmobile.mediacenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendavel.qmobile.R;
import com.zendavel.qmobile.favorite.FavoriteList;

/**
 * The hub of the offline choice on a failed login: there is no session, so only the favorites
 * kept on the phone open.
 */
public class OfflineMediaCenter extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_to_server_offline);
		// Only MyFavorite is wired, so connect_to_server_offline must contain that id or onCreate
		// throws.
		findViewById(R.id.MyFavorite).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(OfflineMediaCenter.this, FavoriteList.class));
			}
		});
	}
}
