/*
 * Moves a file with Commons IO and returns true on success, or false when the move throws an
 * IOException.
 */
package com.zendavel.qmobile.uploadphoto.common;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CommonResource
{
	public static boolean renameFile(File oriFile, File destFile)
	{
		try
		{
			FileUtils.moveFile(oriFile, destFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
