/*
 * Owns one app-wide ImageConcentrationCampWithCache, created with a task queue limit of 15 and a
 * drawable pool limit of 50 and handed out by getImageConcentrationCamp.
 */
package com.zendavel.qmobile;

import android.app.Application;

import com.zendavel.qmobile.ImageConcentrationCampWithCache.ImageConcentrationCampWithCache;

public class QMobileApplication extends Application
{
	private ImageConcentrationCampWithCache mICC = new ImageConcentrationCampWithCache(this, 15, 50);

	@SuppressWarnings("unused")
	public ImageConcentrationCampWithCache getImageConcentrationCamp()
	{
		return mICC;
	}
}
