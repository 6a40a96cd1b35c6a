package com.zendavel.qmobile.controller;

import android.os.Environment;
import android.util.Log;

import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.util.FileController;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class name: FavoriteController Description : this class used for
 *         manager the favorite module
 * 
 */
public class FavoriteController {
	/**
	 * to judge if a file is exist on that target position
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @param FileItem
	 *            destFile the destination position file information
	 * @return boolean TRUE - exist / FALSE - NOT exist
	 */
	public static boolean isExist(User serverInfo, FileItem destFile) {
		return FileController.isFileExist(getFavoritePath(serverInfo, destFile));
	}

	/**
	 * <p>
	 * to delete a file from the favorite directory
	 * <p>
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @param FileItem
	 *            destFile the destination position file information
	 * @return boolean TRUE - deleted / FALSE - NOT deleted
	 */
	public static boolean delelteFromFavorite(User serverInfo, FileItem destFile) {
		// The file is resolved against external storage and checked against the canonical
		// favorites directory. A name that resolves outside that directory is never deleted, and
		// false is returned instead.
		File root = Environment.getExternalStorageDirectory();

		// get the favorite path
		String destPath = getFavoritePath(serverInfo, destFile);
		File file = new File(root, destPath);
		File favoriteDir = new File(root, getFavoritePath(serverInfo));
		try {
			// The separator is appended so a sibling such as "favorites2" does not pass the prefix
			// test.
			if (!file.getCanonicalPath().startsWith(favoriteDir.getCanonicalPath() + File.separator))
				return false;
		} catch (IOException e) {
			return false;
		}

		// delete a file
		return (file != null) ? file.delete() : false;
	}

	/**
	 * Keeps only the last path segment, so "a/b/song.mp3" becomes "song.mp3". Favorite paths
	 * therefore never hold directory parts taken from the item name.
	 */
	private static String fileNameOf(FileItem destFile) {
		return new File(destFile.getName()).getName();
	}

	/**
	 * <p>
	 * Get the favorite folder path under the local system
	 * <p>
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @return String the favorite path
	 */
	public static String getFavoritePath(User serverInfo) {
		// Gives a path relative to the storage root, e.g. "qmobile/NAS1/favorites/". It is "" when
		// serverInfo is null.
		String destPath = "";

		if (serverInfo != null)
			destPath = "qmobile/" + serverInfo.getServerName() + "/favorites/";
		return destPath;
	}
	
	/**
	 * <p>
	 * Get the favorite file path under the local system
	 * <p>
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @param FileItem
	 *            destFile the destination position file information
	 * @return String the favorite file path
	 */
	public static String getFavoritePath(User serverInfo, FileItem destFile) {
		// Gives "" for a null server, so the result then has no file name at all.
		String destPath = "";

		if (serverInfo != null) {
			destPath = "qmobile/" + serverInfo.getServerName() + "/favorites/";
			destPath += fileNameOf(destFile);
		}
		return destPath;
	}

	/**
	 * <p>
	 * Get the favorite temporary folder path under the system
	 * <p>
	 * 
	 * @param destFile
	 *            the file information
	 * @return String the favorite temporary file path
	 */
	public static String getFavoriteTempPath(FileItem destFile) {
		return "qmobile/tmp/" + fileNameOf(destFile);
	}
	
	/**
	 * <p>
	 * Create all the favorite system directories under the system
	 * <p>
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @return boolean TRUE - created / FALSE - NOT created
	 */
	public static boolean createFavoriteExternalSystemDictories(User serverInfo) {

		// Directories are made parent first, and && stops at the first mkdir that returns false.
		return (serverInfo != null && // create the working directory
				FileController.mkdir("qmobile/") && // create the current server directory
				FileController.mkdir("qmobile/" + serverInfo.getServerName() + "/") && // create the favorite directories
				FileController.mkdir("qmobile/" + serverInfo.getServerName() + "/favorites/")) ? true	: false;
	}
	
	
	/**
	 * <p>
	 * Get all the supported files in the favorite directory
	 * <p>
	 *
	 * @param User
	 *            serverInfo the server information of current file
	 * @return ArrayList<FileItem> the file list that at the target
	 */
	public static ArrayList<FileItem> getFavoriteAllFileList(User serverInfo) {
			String extention = "";
			String type = "";
			ArrayList<FileItem> itemList = new ArrayList<FileItem>();
			// Lists the favorites directory only after it has been ensured to exist. Returns an
			// empty list when that step fails.
			if(createFavoriteExternalSystemDictories(serverInfo)){
				File root = Environment.getExternalStorageDirectory();
				String destPath = FavoriteController.getFavoritePath(serverInfo);
				File file = new File(root, destPath);
				Log.e("destpath", destPath);
				for (File fs : file.listFiles()) {
					Log.i("file name", fs.getName());
					String fileName = fs.getName();
					extention = "";
					type = "";
					int idx;
					// The extension is the text after the last dot, lower-cased: "Song.MP3" gives
					// "mp3". ".hidden" and "name." get no extension, so they are skipped.
					idx = fileName.lastIndexOf('.');
					if (idx > 0 && idx < fileName.length() - 1)
						extention = fileName.substring(idx + 1).toLowerCase();
					if (extention != null && extention.length() > 0) {
						Log.i("file extention", extention);
						// get the file extension name
						if (CommonResource.AUDIO_TYPE_LIST.get(extention) != null)
							type = CommonResource.AUDIO_TYPE_LIST.get(extention);
						// The checks run in the order audio, photo, video. If an extension is in
						// more than one map, the later map's type wins.
						if (CommonResource.PHOTO_TYPE_LIST.get(extention) != null)
							type = CommonResource.PHOTO_TYPE_LIST.get(extention);
						if (CommonResource.VIDEO_TYPE_LIST.get(extention) != null)
							type = CommonResource.VIDEO_TYPE_LIST.get(extention);

						// Files whose extension is in none of the maps are left out.
						if (type != null && type.length() > 0) {
							Log.i("file type", type);
							itemList.add(new FileItem(fileName, extention,
									type, file.getAbsolutePath() + "/" + fileName, file.getAbsolutePath() + "/"));
						}
					}
				}
		}
		return itemList;
	}
	
	/**
	 * <p>
	 * Get all the audio resource that you had
	 * <p>
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @return ArrayList<FileItem> the audio File position's information
	 */
	public static ArrayList<FileItem> getFavoriteAudioFileList(User serverInfo) {
		return getFavoriteFileList(serverInfo, CommonResource.AUDIO_TYPE_LIST);
	}

	/**
	 * <p>
	 * Get all the photo resource that you had
	 * <p>
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @return ArrayList<FileItem> the photo file position's information
	 */
	public static ArrayList<FileItem> getFavoritePhotoFileList(User serverInfo) {
		return getFavoriteFileList(serverInfo, CommonResource.PHOTO_TYPE_LIST);
	}

	/**
	 * <p>
	 * Get all the video resource that you had
	 * <p>
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @return ArrayList<FileItem> the video File position's information
	 */
	public static ArrayList<FileItem> getFavoriteVideoFileList(User serverInfo) {
		return getFavoriteFileList(serverInfo, CommonResource.VIDEO_TYPE_LIST);
	}

	/**
	 * <p>
	 * Get all the file resource that you had favorite
	 * <p>
	 * 
	 * @param User
	 *            serverInfo the server information of current file
	 * @param HashMap
	 *            <String,String> fileType the current file type
	 * @return ArrayList<FileItem> the favorite files of the given types
	 */
	public static ArrayList<FileItem> getFavoriteFileList(User serverInfo,
			HashMap<String, String> fileType) {
		String extention = "";
		ArrayList<FileItem> itemList = new ArrayList<FileItem>();
		if(createFavoriteExternalSystemDictories(serverInfo)){
			File root = Environment.getExternalStorageDirectory();
			String destPath = FavoriteController.getFavoritePath(serverInfo);
			File file = new File(root, destPath);
			for (File fs : file.listFiles()) {
				Log.i("file name", fs.getName());
				String fileName = fs.getName();
				extention = "";
				int idx;
				idx = fileName.lastIndexOf('.');
				if (idx > 0 && idx < fileName.length() - 1)
					extention = fileName.substring(idx + 1).toLowerCase();
				if (extention != null && extention.length() > 0) {
					Log.i("file extention", extention);
					// Only extensions that map to a non-empty type in fileType are listed.
					if (fileType.get(extention) != null && fileType.get(extention).length() > 0) {
						String type = fileType.get(extention);
						itemList.add(new FileItem(fileName, extention, type, file.getAbsolutePath() + "/" + fileName, file.getAbsolutePath() + "/"));
					}
				}
			}
		}
		return itemList;
	}
}
