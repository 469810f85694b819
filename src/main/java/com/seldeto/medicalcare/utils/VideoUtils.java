/*
 * Turns video files into thumbnail Bitmaps and formats byte counts as sizes. createVideoThumbnail
 * calls MediaMetadataRetriever directly, while createVideoThumbnails reaches the same class
 * through reflection. Both return null on failure and release the retriever in finally.
 */
package com.seldeto.medicalcare.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.HashMap;

public class VideoUtils {

	/**
	 * 获取视频缩略图
	 */
	@SuppressLint("NewApi")
	public static Bitmap createVideoThumbnail(String videoPath) {
		Bitmap b = null;
		// The retriever holds native resources, so it is released in finally on every path,
		// including the early return.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// On SDK 14 and above, the overload taking a header map is used with an empty map.
			if (Build.VERSION.SDK_INT >= 14)
				retriever.setDataSource(videoPath, new HashMap<String, String>());
			else
				retriever.setDataSource(videoPath);
			// With no time argument, the retriever picks the frame itself; finally still runs
			// before this value is returned.
			return retriever.getFrameAtTime();
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		// Reached only after an exception, so b is still null here.
		return b;
	}

	/**
	 * 获取视频缩略图（通过反射调用 MediaMetadataRetriever）
	 */
	public static Bitmap createVideoThumbnails(String videoPath) {
		Bitmap b = null;

		Class<?> MediaMetadataRetriever = null;
		Object retriever = null;

		try {
			// Every lookup and call goes through reflection; the reflective exceptions are logged
			// and the method returns null.
			MediaMetadataRetriever = Class.forName("android.media.MediaMetadataRetriever");
			retriever = MediaMetadataRetriever.newInstance();

			MediaMetadataRetriever.getMethod("setDataSource", String.class).invoke(retriever, videoPath);

			// SDK 9 and below use captureFrame; newer versions first try the embedded picture and
			// fall back to a frame only if there is none or it fails to decode.
			if (Build.VERSION.SDK_INT <= 9) {
				Bitmap bitmap = (Bitmap) MediaMetadataRetriever.getMethod("captureFrame").invoke(retriever);
				return bitmap;
			} else {

				byte[] picture = (byte[]) MediaMetadataRetriever.getMethod("getEmbeddedPicture").invoke(retriever);
				if (picture != null) {
					Bitmap bitmapPic = BitmapFactory.decodeByteArray(picture, 0, picture.length);
					if (bitmapPic != null) {
						return bitmapPic;
					}
				}

				Bitmap bitmap = (Bitmap) MediaMetadataRetriever.getMethod("getFrameAtTime").invoke(retriever);
				return bitmap;
			}

		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file.
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} catch (InstantiationException ex) {
			Log.e("TAG", "createVideoThumbnail", ex);
		} catch (InvocationTargetException ex) {
			Log.e("TAG", "createVideoThumbnail", ex);
		} catch (ClassNotFoundException ex) {
			Log.e("TAG", "createVideoThumbnail", ex);
		} catch (NoSuchMethodException ex) {
			Log.e("TAG", "createVideoThumbnail", ex);
		} catch (IllegalAccessException ex) {
			Log.e("TAG", "createVideoThumbnail", ex);
		} finally {
			// retriever stays null if the class lookup or instantiation failed, leaving nothing to
			// release.
			if (retriever != null) {
				try {
					MediaMetadataRetriever.getMethod("release").invoke(retriever);
				} catch (Exception ex) {
					// Ignore failures while cleaning up.
				}
			}
		}
		return b;
	}

	
	/**
	 * byte转换为KB MB
	 */
	public static String bytes2kb(long bytes) {
		// Rounds up to two decimals; a size over 1 MB is shown in MB, e.g. 1572864 gives "1.5MB",
		// while exactly 1048576 gives 1.0, not over 1, so it prints "1024.0KB".
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return (returnValue + "KB");
	}

}
