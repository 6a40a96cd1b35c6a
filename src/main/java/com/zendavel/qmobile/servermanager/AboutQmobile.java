/*
 * Screen that shows the about layout with a version line made of the aboutVersion string followed
 * by the package's versionName. If the package lookup fails, the exception is ignored and the text
 * view keeps its text from the layout.
 */
package com.zendavel.qmobile.servermanager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zendavel.qmobile.R;

public class AboutQmobile extends Activity  {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.about_qmobile);
    	
        try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// Concatenating with "" turns a null versionName into the text "null" instead of
			// throwing.
			String versionNumber=""+pinfo.versionName;
			TextView VersionInforatiom=(TextView)(this.findViewById(R.id.VersionInforatiom));
			String versionTitle=""+this.getString(R.string.aboutVersion);
			VersionInforatiom.setText(versionTitle+versionNumber);
		} catch (PackageManager.NameNotFoundException e) { }
        
	}
	
}
