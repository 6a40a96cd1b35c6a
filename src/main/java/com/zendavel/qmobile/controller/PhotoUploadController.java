/*
 * Keeps the photo upload queue and its per-server folder, qmobile/<server>/photoupload/ under
 * external storage, in static state shared by all callers. Gallery folders are scanned for files
 * whose extension appears in CommonResource.PHOTO_TYPE_LIST, and picked paths become FileItem
 * entries. Picks are first staged in tmpUploadPhotoList, then moved by
 * copyTmpUploadListToCurrentUploadList into uploadPhotoList marked "Waiting". An uploader then
 * cycles through getWaitingUploadFile, setCurrentFileStatus and noWaitingStatusFile, all keyed on
 * currentUploadPhotoIndex, which only clearUploadPhotoList resets.
 */
package com.zendavel.qmobile.controller;

import android.os.Environment;
import android.util.Log;

import com.zendavel.qmobile.mediacenter.common.CommonResource;
import com.zendavel.qmobile.util.FileController;
import com.zendavel.qmobile.vo.FileItem;
import com.zendavel.qmobile.vo.User;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class PhotoUploadController {
	/**
	 * Gallery roots relative to external storage; each ends in "/" so getGalleryAllFileList can
	 * append subfolder names directly.
	 */
	private static String[] defaultExternalPhotoPath = {"DCIM/","Images/"};
	
	/**
	 * Entries are only ever appended, so currentUploadPhotoIndex keeps pointing at the same entry
	 * while new items arrive.
	 */
	private static ArrayList<FileItem> uploadPhotoList = new ArrayList<FileItem>();
	/**
	 * Staging list filled by addToTmpUploadList and getPhotoUploadFile, emptied once its items
	 * move into the queue.
	 */
	private static ArrayList<FileItem> tmpUploadPhotoList = new ArrayList<FileItem>();
	/**
	 * Moves forward only in getWaitingUploadFile; equals uploadPhotoList.size() once every entry
	 * has been passed.
	 */
	private static int currentUploadPhotoIndex=0;

	/**
	 * Targets the copy in the upload folder named after photoFile; the result is File.delete's, so
	 * false when no such copy exists.
	 */
	public static boolean delelteFromPhotoUpload(User user, FileItem photoFile) {
		File root = Environment.getExternalStorageDirectory();
		String destPath = getPhotoUploadPath(user, photoFile);
		return new File(root,destPath).delete();		
	}	
	
	/**
	 * Copies the gallery file into the upload folder under its own name; false when the folders
	 * cannot be made or the copy throws.
	 */
	public static boolean addPhotoUploadFile(User user, FileItem photoFile) {
		if(createPhotoUploadExternalSystemDictories(user)) {
			File root = Environment.getExternalStorageDirectory();
			String destPath = getPhotoUploadPath(user, photoFile);
			File destFile = new File(root,destPath);
			File galleryFile = new File(photoFile.getPath());
			try {
				FileUtils.copyFile(galleryFile ,destFile);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;		
	}
	
	/**
	 * copyFileToDirectory keeps the source file name inside the upload folder.
	 */
	public static boolean addPhotoUploadFile(User user, String photoPath) {
		if(createPhotoUploadExternalSystemDictories(user)) {
			File root = Environment.getExternalStorageDirectory();
			String destPath = getPhotoUploadPath(user);
			File photoUploadFolder = new File(root,destPath);
			File galleryFile = new File(photoPath);
			try {
				FileUtils.copyFileToDirectory(galleryFile ,photoUploadFolder);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;		
	}
	
	/**
	 * Parses the path into a FileItem and appends it straight to the queue; directories give
	 * false. Example: "/sdcard/DCIM/a.JPG" yields name "a.JPG", extension "jpg", rootPath
	 * "/sdcard/DCIM/".
	 */
	public static boolean addUploadFile(String photoPath) {
		if(uploadPhotoList!= null) {
			File galleryFile = new File(photoPath);
			if(!galleryFile.isDirectory()) {
				String name = galleryFile.getName();
				String extention="";
				String type="";
				String rootPath="";
				Log.i("local photo file name",name);
				
				int lastIndex = name.lastIndexOf('.');						
				// lastIndex > 0 leaves names like ".nomedia" without an extension, and a trailing
				// dot also yields none.
				if(lastIndex>0 && lastIndex < name.length()-1) {
					extention = name.substring(lastIndex+1).toLowerCase();
					Log.i("local photo file extention",extention);
				}
				lastIndex = photoPath.lastIndexOf('/');						
				// rootPath keeps the trailing slash; a path whose only slash is at index 0, or
				// which ends in a slash, leaves it empty.
				if(lastIndex>0 && lastIndex < photoPath.length()-1) {
					rootPath=String.copyValueOf(galleryFile.getPath().toCharArray(), 0,lastIndex+1);
					Log.i("local photo file root path",rootPath);
				}
				// Unknown extensions keep an empty type, yet the item is still queued.
				if(CommonResource.PHOTO_TYPE_LIST.get(extention)!=null) {
					type = CommonResource.PHOTO_TYPE_LIST.get(extention);
					Log.i("local photo file type",type);
				}
				uploadPhotoList.add(new FileItem(name,extention,type,photoPath,rootPath));
			return true;	
			}
		
		}
		
		
		return false;
	}

	/**
	 * Same parsing as addUploadFile, but the item goes to the staging list.
	 */
	public static boolean addToTmpUploadList(String photoPath) {
		
		if(uploadPhotoList!= null) {
			File galleryFile = new File(photoPath);
			
			if(!galleryFile.isDirectory()) {
				String name = galleryFile.getName();
				String extention="";
				String type="";
				String rootPath="";
				Log.i("local photo file name",name);
				
				int lastIndex = name.lastIndexOf('.');						
				if(lastIndex>0 && lastIndex < name.length()-1) {
					extention = name.substring(lastIndex+1).toLowerCase();
					Log.i("local photo file extention",extention);
				}
				lastIndex = photoPath.lastIndexOf('/');						
				if(lastIndex>0 && lastIndex < photoPath.length()-1) {
					rootPath=String.copyValueOf(galleryFile.getPath().toCharArray(), 0,lastIndex+1);
					Log.i("local photo file root path",rootPath);
				}
				if(CommonResource.PHOTO_TYPE_LIST.get(extention)!=null) {
					type = CommonResource.PHOTO_TYPE_LIST.get(extention);
					Log.i("local photo file type",type);
				}
				tmpUploadPhotoList.add(new FileItem(name,extention,type,photoPath,rootPath));
			return true;	
			}
		
		}
		
		return false;
	}
	/**
	 * Each staged item lands at originalPhotoListSize + i, so only the new items are marked.
	 * Example: a queue of 3 and 2 staged marks indexes 3 and 4 "Waiting".
	 */
	public static void copyTmpUploadListToCurrentUploadList() {
		int originalPhotoListSize;
		if(tmpUploadPhotoList.size()>0){
			originalPhotoListSize = uploadPhotoList.size();
			for(int i=0;i<tmpUploadPhotoList.size();i++){
				uploadPhotoList.add(tmpUploadPhotoList.get(i));
				uploadPhotoList.get(originalPhotoListSize+i).setStatus("Waiting");				
			
			}
			tmpUploadPhotoList.clear();
		}
	}
	
	/**
	 * Relative to external storage, with a trailing slash so a file name can be appended.
	 */
	public static String getPhotoUploadPath(User user) {
		return "qmobile/"+user.getServerName()+"/photoupload/";
		
	}
	
	public static String getPhotoUploadPath(User user, FileItem destFile) {
		return "qmobile/"+user.getServerName()+"/photoupload/"+destFile.getName();
	}
	
	/**
	 * Builds a timestamp-named .jpg path in the upload folder and stages its FileItem at once; the
	 * returned File is not created here, and null means the folders could not be made.
	 */
	public static File getPhotoUploadFile(User user) {
		if(createPhotoUploadExternalSystemDictories(user)) {
			File root = Environment.getExternalStorageDirectory();		  
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss", Locale.TAIWAN);
			String name = formatter.format(new Date())+".jpg";
			// rootPath is absolute while destPath is relative to root; photoPath joins the
			// absolute folder and the name.
			String rootPath=root+"/qmobile/"+user.getServerName()+"/photoupload/";
			String destPath = "qmobile/"+user.getServerName()+"/photoupload/"+name;
			String photoPath = rootPath+name;
			Log.e("destPath", destPath);
			File destFile = new File(root, destPath);
			String extention="jpg";
			String type="";
			if(CommonResource.PHOTO_TYPE_LIST.get(extention)!=null) {
				type = CommonResource.PHOTO_TYPE_LIST.get(extention);
				Log.i("local photo file type",type);
			}
			tmpUploadPhotoList.add(new FileItem(name,extention,type,photoPath,rootPath));
			
			return destFile;
		}
		return null;
	}
	
	/**
	 * A null user falls back to CommonResource.getUser(); each level is checked first and only
	 * made when missing, and the nesting stops at the first level that cannot be made.
	 */
	public static boolean createPhotoUploadExternalSystemDictories(User user) {
		if(user == null) {
			user = CommonResource.getUser();		
		}
		if(user == null) {
			return false;
		}
		
		if(FileController.isFileExist("qmobile/") || FileController.mkdir("qmobile/")) {
			if(FileController.isFileExist("qmobile/"+user.getServerName()+"/") || FileController.mkdir("qmobile/"+user.getServerName()+"/")) {
				if(FileController.isFileExist("qmobile/"+user.getServerName()+"/photoupload/") || FileController.mkdir("qmobile/"+user.getServerName()+"/photoupload/")) {
					return true;
				}
			}
		}			
		
		return false;		
		
	}
	
	public static File getFile(FileItem fileItem) {		
		return new File(fileItem.getPath());
	}
	// Advances past entries that are not waiting and returns the next file to upload, or null.
	public static File getWaitingUploadFile() {
		File file  = null;
		// Ends with either a waiting file found, leaving the index on it, or the index at the end
		// of the queue.
		while(currentUploadPhotoIndex <uploadPhotoList.size() && file == null){
			if(uploadPhotoList.get(currentUploadPhotoIndex).getStatus() == "Waiting") {
				file = new File(uploadPhotoList.get(currentUploadPhotoIndex).getPath());
				// Stores the byte length as text on the entry just selected.
				uploadPhotoList.get(currentUploadPhotoIndex).setSize(file.length()+"");
			} else {
				currentUploadPhotoIndex++;
			}
		}
		return file;
	}
	
	/**
	 * Positions outside the queue give null.
	 */
	public static File getFile(int position) {		
		File file = null;
		if(position>=0 && position<uploadPhotoList.size()) {
			file = new File(uploadPhotoList.get(position).getPath());
		}
		
		return file;
	}
	/**
	 * Lists every entry of the upload folder with empty extension and type; null when the folders
	 * cannot be made.
	 */
	public static ArrayList<FileItem> getPhotoUploadFileList(User user) {
		ArrayList<FileItem> fileList = new ArrayList<FileItem>();	
		if(createPhotoUploadExternalSystemDictories(user)) {
			File root = Environment.getExternalStorageDirectory();		  
			String destPath = getPhotoUploadPath(user);
			File uploadPhotoFolder = new File(root,destPath);
			String extention="";
			String type="";
			for(File photoFile:uploadPhotoFolder.listFiles()) {
				Log.i("get file name",photoFile.getName());
				String name = photoFile.getName();		
				Log.i("get file type",type);
				fileList.add(new FileItem(name,extention,type, uploadPhotoFolder.getAbsolutePath()+"/"+name,
						uploadPhotoFolder.getAbsolutePath()+"/"));
			}	
			
		} else {
			return null;
		}
		return fileList;
	}
	
	public static ArrayList<FileItem> getPhotoUploadFileList() {
		return uploadPhotoList;
	}

	public static ArrayList<FileItem> getTmpPhotoUploadFileList() {
		return tmpUploadPhotoList;
	}
	
	public static String[] getGalleryPath() {
		return defaultExternalPhotoPath;
		
	}
	
	public static String getGalleryPath(String destPath, FileItem destFile) {
		return destPath+destFile.getName();
	}
	
	public static boolean checkGalleryExternalSystemDictories(String destPath) {
		return FileController.isFileExist(destPath);
	}
	
	/**
	 * Walks path, relative to external storage and ending in "/", recursively; null when path does
	 * not exist. Only files with a known extension are added.
	 */
	public static ArrayList<FileItem> getGalleryAllFileList(String path) {
		ArrayList<FileItem> fileList = new ArrayList<FileItem>();	
		if(checkGalleryExternalSystemDictories(path)) {			
			File root = Environment.getExternalStorageDirectory();		  
			File galleryFolder = new File(root,path);
			String extention="";
			String type="";	
			for(File photoFile:galleryFolder.listFiles()) {
				if(!photoFile.isDirectory()) {
					
					String name = photoFile.getName();		               
					Log.i("local photo file name",photoFile.getName());
					
					// Reset per file so an earlier file's extension does not carry over.
					extention="";
					int lastIndex = name.lastIndexOf('.');						
					if(lastIndex>0 && lastIndex < name.length()-1) {
						extention = name.substring(lastIndex+1).toLowerCase();
						Log.i("local photo file extention",extention);
					}
				
					if(CommonResource.PHOTO_TYPE_LIST.get(extention)!=null) {
						Log.i("local photo file type",type);
						type = CommonResource.PHOTO_TYPE_LIST.get(extention);
						fileList.add(new FileItem(name,extention,type, galleryFolder.getAbsolutePath()+"/"+name,
								galleryFolder.getAbsolutePath()+"/"));
						Log.i("add local photo file ",galleryFolder.getAbsolutePath()+"/"+name);
					}
					
				} else if(!photoFile.getName().equals(".thumbnails")){
					Log.i("local photo file name",photoFile.getName());
					Log.i("local photo file type",type);
					fileList.addAll(getGalleryAllFileList(path+photoFile.getName()+"/"));
				}
			}	
		} else {
			return null;
		}
		return fileList;
	}
	
	/**
	 * Applies to the entry at currentUploadPhotoIndex, the one getWaitingUploadFile last selected.
	 */
	public static void setCurrentFileStatus(String status) {
		if(uploadPhotoList.size()>0)
			uploadPhotoList.get(currentUploadPhotoIndex).setStatus(status);
	}
	
	/**
	 * True only when the index equals the queue size; an empty queue with index 0 counts as
	 * finished.
	 */
	public static boolean noWaitingStatusFile() {
		boolean isFinish=false;
		if(currentUploadPhotoIndex == uploadPhotoList.size())
			isFinish = true;
		return isFinish;
	}
	
	/**
	 * Does nothing on an empty queue; otherwise it empties the queue, resets the index and deletes
	 * every file in the upload folder.
	 */
	public static void clearUploadPhotoList(User user) {
		if(uploadPhotoList.size()>0) {
			uploadPhotoList.clear();
			currentUploadPhotoIndex=0;
			if(createPhotoUploadExternalSystemDictories(user)) {
				File root = Environment.getExternalStorageDirectory();		  
				String destPath = getPhotoUploadPath(user);
				File uploadPhotoFolder = new File(root,destPath);
				for(File photoFile:uploadPhotoFolder.listFiles()) {
					photoFile.delete();
				}
				
			}
				
		}
	}

	/**
	 * Clearing the staging list also deletes every file in the upload folder, including copies
	 * made for items already queued.
	 */
	public static void clearTmpUploadPhotoList(User user) {
		if(tmpUploadPhotoList.size()>0) {
			tmpUploadPhotoList.clear();
			if(createPhotoUploadExternalSystemDictories(user)) {
				File root = Environment.getExternalStorageDirectory();		  
				String destPath = getPhotoUploadPath(user);
				File uploadPhotoFolder = new File(root,destPath);
				for(File photoFile:uploadPhotoFolder.listFiles()) {
					photoFile.delete();
				}
				
			}
				
		}
	}
}
