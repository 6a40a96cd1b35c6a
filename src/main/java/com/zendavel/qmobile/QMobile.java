/*
 * Splash screen. It records screen size, storage state and the current locale, clears
 * notifications and prepares the temp directory, then shows the initial layout. After two seconds
 * it opens QMobileLogin and finishes itself. Screen size and the storage flag are written to
 * static SystemConfig fields for use elsewhere.
 */
package com.zendavel.qmobile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;

import com.zendavel.qmobile.common.SystemConfig;
import com.zendavel.qmobile.servermanager.QMobileLogin;
import com.zendavel.qmobile.util.FileController;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class QMobile extends Activity
{
	private String preLanguage = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This replaces the default handler for every thread in the process. Uncaught exceptions
		// are printed here and then passed on to the earlier handler, which ends the process.
		final Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable ex)
			{
				System.out.println("You crashed thread " + t.getName());
				System.out.println("Exception was: " + ex.toString());
				ex.printStackTrace();
				if (earlier != null) {
					earlier.uncaughtException(t, ex);
				}
			}

		});
		Display display = getWindowManager().getDefaultDisplay();
		SystemConfig.WINDOW_WIDTH = display.getWidth();
		SystemConfig.WINDOW_HEIGHT = display.getHeight();
		// Cancel all notifications
		NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		Log.i("ScreenSize", SystemConfig.WINDOW_WIDTH + " " + SystemConfig.WINDOW_HEIGHT);
		FileController.createTempDirectory();
		SystemConfig.IS_EXTERNAL_STORAGE_WRITEABLE = FileController.checkExternalStorageMount();
		Locale languageNow = getResources().getConfiguration().locale;
		// Kept as a locale string such as "en_US"; in the code here it is only logged.
		preLanguage = languageNow.toString();
		Log.i("Ash-OnCreate", String.valueOf(preLanguage));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.initial);
		loadInitImage();
	}

	private void loadInitImage()
	{
		// The Timer fires on its own thread after 2000 ms; the Handler, created here on the main
		// thread, moves the activity switch back onto that thread.
		Timer timer = new Timer();
		final Handler handler = new Handler();
		timer.schedule(new TimerTask() {
			@Override
			public void run()
			{

				handler.post(new Runnable() {
					@Override
					public void run()
					{
						Intent intent = new Intent();
						intent.setClass(QMobile.this, QMobileLogin.class);
						startActivity(intent);
						// Finishing removes the splash from the back stack, so Back from the login
						// screen does not return here.
						QMobile.this.finish();

					}
				});

			}
		}, 2000);

	}

}
