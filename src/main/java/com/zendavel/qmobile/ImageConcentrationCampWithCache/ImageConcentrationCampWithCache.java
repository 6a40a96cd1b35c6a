/*
 * Adds a disk cache for photo bitmaps to ImageConcentrationCamp, using the parent's task manager
 * and drawable pool. getDrawableFromCache maps a FileItem to a file in the app cache directory. If
 * that file exists, it is decoded at once on the calling thread; otherwise a MyImageDownloadTask
 * downloads into the same file and then decodes it. Failures report the shared errorCode field,
 * which each failure path sets just before calling onFail, and cache names get the server-host
 * prefix only after isFileItemInCache has loaded the user field.
 */
package com.zendavel.qmobile.ImageConcentrationCampWithCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.mediaplayer.component.PhotoUtil;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.User;
import com.obnonor.util.net.ImageConcentrationCamp;
import com.obnonor.util.net.callback.FailCallback;
import com.obnonor.util.net.callback.ImageLoadSuccessCallback;
import com.obnonor.util.net.task.BackgroundTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

/**
 * Supports caching for images.
 */
public class ImageConcentrationCampWithCache extends ImageConcentrationCamp
{
	private static final String TAG = "ImageConcentrationCampWithCache";
	private Context mContext = null;
	/**
	 * One field for every request: the fail wrappers read whatever code was written last, so it is
	 * set immediately before each onFail call.
	 */
	private int errorCode = FileItemLoadFailCallback.ERROR_UNKNOWN;
	/**
	 * Set only by isFileItemInCache; getDrawableFromCache and the download task reuse whatever
	 * value it left, and null means no host prefix.
	 */
	private User user = null;


	public ImageConcentrationCampWithCache(Context context, int TaskQueueSizeLimit,
			int DrawablePoolSizeLimit)
	{
		super(TaskQueueSizeLimit, DrawablePoolSizeLimit);
		mContext = context;
	}
	
	/**
	 * Queues a MyImageLoadTask for url and starts the task manager; on success the Drawable is
	 * added to the pool under picID before the caller's callback runs.
	 */
	public void getDrawableBackground(int taskID, final String picID, String url, int width, int height,
			final ImageLoadSuccessCallback successCallback, final FailCallback failCallback)
	{
		ImageLoadSuccessCallback onSuccess = new ImageLoadSuccessCallback()
		{
			@Override
			public void onSuccess(Drawable d, final Bitmap bmp)
			{
				mDrawablePool.add(picID, d);
				successCallback.onSuccess(d, bmp);
			}
		};
		
		FailCallback onFail = new FailCallback()
		{
			@Override
			public void onFail()
			{
				failCallback.onFail();
			}
		};
		
		MyImageLoadTask task = new MyImageLoadTask(url, onSuccess, onFail, width, height);
		task.setTaskID(taskID);
		task.setPicID(picID);
		mTaskManager.enqueue(task);
		mTaskManager.start();
	}
	
	public boolean isFileItemInCache(FileItem photoFile)
	{
		user = CommonResource.getUser(mContext); 
		File photoCacheFile = new File(mContext.getCacheDir(),((user != null)?user.getServerHost():"") + ((photoFile.getOriginalPath() != null)?photoFile.getOriginalPath():photoFile.getName()) + photoFile.getTimeStamp());
		return photoCacheFile.exists();
	}

	/**
	 * Loads the image from the cache, or downloads it into the cache first.
	 * 
	 * @param taskID
	 * @param photoFile
	 * @param width
	 * @param height
	 * @param onFileItemLoadSuccess
	 * @param onFileItemLoadFail
	 */
	public void getDrawableFromCache(int taskID, final FileItem photoFile, int width, int height,
			FileItemLoadSuccessCallback onFileItemLoadSuccess, FileItemLoadFailCallback onFileItemLoadFail)
	{
		final FileItem currentPhotoItem = photoFile;
		final FileItemLoadSuccessCallback onIccLoadSuccess = onFileItemLoadSuccess;
		final FileItemLoadFailCallback onIccLoadFail = onFileItemLoadFail;
		
		ImageLoadSuccessCallback onSuccess = new ImageLoadSuccessCallback()
		{
			@Override
			public void onSuccess(Drawable d, final Bitmap bmp)
			{
				onIccLoadSuccess.onSuccess(photoFile, d, bmp);
			}
		};
		
		// Reports errorCode as it stands when onFail runs, not as it was when this wrapper was
		// created.
		FailCallback onFail = new FailCallback()
		{
			@Override
			public void onFail()
			{
				Log.e(TAG, "Send Back " + Integer.toString(errorCode));
				onIccLoadFail.onFail(errorCode);
				
			}
		};

		File photoCacheFile = new File(mContext.getCacheDir(),((user != null)?user.getServerHost():"") + ((currentPhotoItem.getOriginalPath() != null)?currentPhotoItem.getOriginalPath():currentPhotoItem.getName()) + currentPhotoItem.getTimeStamp());
		Log.d(TAG, "Cache File: " + photoCacheFile.getPath());
		// Existence alone counts as a hit; see the .temp step in downloadFileFromServer.
		if (photoCacheFile.exists())
		{
			Bitmap bmp = PhotoUtil.decodeImageBitmap(photoCacheFile.getPath(), width, height);

			if (bmp != null)
			{
				Log.d(TAG, "Cache File Exist and Outcome Valid");
				onSuccess.onSuccess(null, bmp);
			}
			else
			{
				// The file that failed to decode is not deleted, so later calls for this item take
				// this branch again.
				Log.d(TAG, "Cache File Exist but Outcome Invalid");
				errorCode = FileItemLoadFailCallback.ERROR_DECODE_IMAGE;
				onFail.onFail();
			}

		}
		else
		{
			Log.d(TAG, "Cache File Does Not Exist, Initiate Download Process");
			MyImageDownloadTask task = new MyImageDownloadTask(photoFile, onSuccess, onFail,
					width, height);
			task.setTaskID(taskID);
			mTaskManager.push(task);
			mTaskManager.start();
		}
	}


	/**
	 * Decodes an image file, downsampled to roughly the given size (PhotoUtil.decodeImageBitmap).
	 * 
	 * @param photoFilePath
	 * @param mWidth
	 * @param mHeight
	 * @return
	 */
	private Drawable decodeImageFile(String photoFilePath, int mWidth, int mHeight)
	{
		return new BitmapDrawable(PhotoUtil.decodeImageBitmap(photoFilePath, mWidth, mHeight));
	}

	/**
	 * Download a file from the server into downloadFile
	 * 
	 * @param downloadFile
	 * @param fileUrl
	 * @return
	 */
	private boolean downloadFileFromServer(File downloadFile, String fileUrl)
	{
		Log.e("downloadFile", fileUrl);
		// Becomes true only after the move succeeds; every exception caught below is an
		// IOException subclass and leaves it false.
		boolean downloadResult = false;

		try
		{
			URLConnection conn = new URL(fileUrl).openConnection();
			// 3 s to connect, and up to 15 s for any single read to block.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(15000);
			conn.connect();
			// Bytes go to "<target>.temp" and are moved into place only after the whole stream is
			// written, so the target path never holds a partial file.
			File tempFile = new File(downloadFile.getAbsoluteFile() + ".temp");
			if (tempFile.exists())
			{
				tempFile.delete();
			}

			InputStream in = conn.getInputStream();
			FileOutputStream downloadingOutputStream = new FileOutputStream(tempFile);
			try
			{
				byte[] buf = new byte[8192];
				int numread;
				while ((numread = in.read(buf)) > 0)
				{
					downloadingOutputStream.write(buf, 0, numread);
				}
				downloadingOutputStream.flush();
			}
			finally
			{
				in.close();
				downloadingOutputStream.close();
			}
			// Commons IO moveFile refuses an existing destination, so any older copy is deleted
			// first.
			if (downloadFile.exists())
			{
				downloadFile.delete();
			}

			FileUtils.moveFile(tempFile, downloadFile);

			downloadResult = true;
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return downloadResult;

	}

	/**
	 * Task for a cache miss: downloads the FileItem's path URL into its cache file, decodes it at
	 * the requested size and calls the success or fail wrapper.
	 */
	public class MyImageDownloadTask extends BackgroundTask
	{
		private FileItem currentPhotoItem;
		private ImageLoadSuccessCallback mOnSuccess = null;
		private FailCallback mOnFail = null;
		private int mWidth;
		private int mHeight;

		public MyImageDownloadTask(FileItem photoFile, ImageLoadSuccessCallback onSuccess, FailCallback onFail,
				int mWidth, int mHeight)
		{
			currentPhotoItem = photoFile;
			mOnSuccess = onSuccess;
			mOnFail = onFail;
			this.mWidth = mWidth;
			this.mHeight = mHeight;
		}

		public void setTaskID(int taskID)
		{
			mTaskID = taskID;
		}

		public int getTaskID()
		{
			return mTaskID;
		}

		@Override
		public void work(Runnable onFinish)
		{
			Log.d("work", "MyImageDownloadTask \"" + currentPhotoItem.getPath() + "\" \"" + currentPhotoItem.getOriginalPath() + "\"");
			// The name is built from the outer user field when the task runs, so it matches the
			// name getDrawableFromCache checked only if user has not changed in between.
			File photoCacheFile = new File(mContext.getCacheDir(),((user != null)?user.getServerHost():"") + ((currentPhotoItem.getOriginalPath() != null)?currentPhotoItem.getOriginalPath():currentPhotoItem.getName()) + currentPhotoItem.getTimeStamp());
			String photoUrl = currentPhotoItem.getPath();

			Log.d(TAG, "Download " + photoCacheFile.getPath() + " from " + photoUrl);
			if (downloadFileFromServer(photoCacheFile, photoUrl))
			{
				Bitmap bmp = PhotoUtil.decodeImageBitmap(photoCacheFile.getPath(), mWidth, mHeight);
				if (bmp != null)
				{
					Log.d(TAG, "Download Success and Outcome Valid");
					mOnSuccess.onSuccess(null, bmp);
				}
				else
				{
					Log.d(TAG, "Download Success but Outcome Invalid");
					errorCode = FileItemLoadFailCallback.ERROR_DECODE_IMAGE;
					mOnFail.onFail();
				}
			}
			else
			{
				Log.d(TAG, "Download Failed");
				// A failed download, from any caught I/O error, reports ERROR_NETWORK; a file that
				// downloads but won't decode reports ERROR_DECODE_IMAGE.
				errorCode = FileItemLoadFailCallback.ERROR_NETWORK;
				mOnFail.onFail();
			}
			// Called after the callback in both branches, so completion is signalled only once the
			// caller has been notified.
			onFinish.run();
		}
	}
}
