/*
 * Small helpers for string truncation, resource strings, and network and external storage checks.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.os.Environment;

public class CommonUtils {

	/**
	 * 字符串长度超过maxLength时截取[start, end)并加上后缀，否则原样返回
	 */
	public static String SubStr(String str, int maxLength, Integer start, Integer end, String suffix) {
		if (str == null || str.length() <= maxLength) {
			return str;
		}
		// end is clamped to the length; for "abcdefgh" with maxLength 5, start 0, end 5 and suffix
		// "...", the result is "abcde...".
		return str.substring(start, Math.min(end, str.length())) + suffix;
	}

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		// A null context counts as no network.
		return context != null && NetUtils.hasNetwork(context);
	}

	/**
	 * 检测Sdcard是否存在
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
