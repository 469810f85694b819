/*
 * Writes bitmaps to files at full quality through one shared stream helper: as JPEG with a random
 * name under an images folder, or as PNG at a given path.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmapInFile {

	/**
	 * 把图片以JPEG保存到应用的图片目录，返回文件路径
	 */
	public static String saveImageToBenDi(Context context, Bitmap bitmap) throws IOException {
		File dir = context.getExternalFilesDir("images");
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead.
		if (dir == null) {
			dir = new File(context.getFilesDir(), "images");
		}
		dir.mkdirs();
		File file = new File(dir, UUIDBuild.getUUID() + ".jpg");
		write(bitmap, file, Bitmap.CompressFormat.JPEG);
		return file.getPath();
	}

	/**
	 * 以PNG保存到指定路径，已有文件会被覆盖
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		try {
			write(bitmap, new File(path), Bitmap.CompressFormat.PNG);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
