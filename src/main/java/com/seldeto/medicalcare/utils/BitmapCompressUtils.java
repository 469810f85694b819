/*
 * Shrinks an image file before upload. It reads only the bounds, picks a power-of-two sample size,
 * decodes, rotates by the EXIF orientation and writes a JPEG into the cache directory.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片压缩
 */
public class BitmapCompressUtils {
	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片缩放到长边不超过1280、按拍摄方向旋正，以JPEG(质量80)写入缓存目录，返回新文件路径；
	 * 不是图片或压缩失败时返回原路径
	 */
	public static String uploadFileInThreadByOkHttp(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds of zero mean the file could not be read as an image, so the original path is
		// used.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return path;
		}
		options.inSampleSize = 1;
		// The sample size doubles until the long side fits. For 4000x3000, 4000/1 and 4000/2 are
		// too big and 4000/4=1000 fits, so the image decodes at about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		int degree = new BitmapCompressUtils().readPictureDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// The name comes from the source file name, so compressing a file with the same name again
		// overwrites the earlier output.
		File out = new File(context.getCacheDir(), "compress_" + new File(path).getName());
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
	}

	/**
	 * 读取图片EXIF中的旋转角度(0/90/180/270)
	 */
	public int readPictureDegree(String path) {
		// Orientations that are not a plain rotation, such as mirrored ones, give 0, and so do
		// unreadable files.
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
