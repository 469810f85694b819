/*
 * Maps a URL to a local file path: the name after the last '/' goes in the app's external files
 * directory when external storage is mounted or not removable, and in the internal files directory
 * otherwise.
 */
package com.seldeto.medicalcare.utils;

import android.os.Environment;

import com.seldeto.medicalcare.HtkApplication;

import java.io.File;

public class FileUtils {

	/**
	 * 获取SDCard中保存文件的路径
	 * */
	public static String getLocalSavePath(String url) {
		String name = getFileName(url);
		return new File(getStorageFilePath(), name).getPath();
	}

	/**
	 * 主要是方便于各种图片文件名的获取
	 * */
	public static String getFileName(String url) {
		// Without any '/' the whole string is returned, and a trailing '/' gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 当外部储存存在时，返回外部储存的路径
	 * */
	public static String getStorageFilePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			return HtkApplication.getInstance().getApplicationContext().getExternalFilesDir("").getAbsolutePath();
		} else
			return HtkApplication.getInstance().getApplicationContext().getFilesDir() + File.separator;

	}

}
