/*
 * Decodes images from content URIs or file paths at reduced size, reshapes bitmaps, and grabs
 * video frames, all through static methods that need no setup call. The URI and path decoders read
 * only the image bounds first, pick an inSampleSize from them, then decode again, so the full
 * image is not loaded when a smaller one will do. decodeSampledBitmapFromResource then stretches
 * its result to the exact requested size through createScaleBitmap, which recycles the
 * intermediate bitmap. The only shared state is the width and height pair, which
 * decodeSampledBitmapFromFd overwrites on every call.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * Written by each decodeSampledBitmapFromFd call and read nowhere else in this class, so
	 * concurrent calls overwrite each other's values.
	 */
	private static int width, height;

	//获取图片的压缩率
	private static  int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Stays at 1, meaning no downsampling, when neither side is over its limit.
		int inSampleSize = 1;

		// Only the longer side is checked against its limit; a square image uses its width. The
		// int division truncates: a 2500x1500 image with reqWidth 1000 gives 2, not 3.
		if(width >= height && width > reqWidth) {
			inSampleSize = width / reqWidth;
		} else if(height > width && height > reqHeight) {
			inSampleSize = height / reqHeight;
		}

		return inSampleSize;
	}

	//保留好的压缩比例，再次裁剪图片
	private static  Bitmap createScaleBitmap(Bitmap originalBitmap,
	                                       int newWidth,
	                                       int newHeight){
		Bitmap scalebitmap = Bitmap.createScaledBitmap(originalBitmap,newWidth,newHeight,false);
		// createScaledBitmap can hand back the same instance when no scaling is needed, and
		// recycling that would destroy the returned bitmap, so only a distinct source is recycled;
		// callers must not use the original afterwards.
		if (originalBitmap != scalebitmap) {
			originalBitmap.recycle();
		}
		return scalebitmap;
	}

	//对即将裁剪的图片进行预处理
	public static Bitmap decodeSampledBitmapFromResource(Uri uri,
	                                                   Context context, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {
			// 初次解析，设置inJustDecodeBounds为true，不在内存中生成bitmap
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// 计算inSampleSize用于压缩图片
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// 再次通过options解析图片
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			// A fresh stream is opened because the bounds pass has already consumed the first one.
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The result is null when the stream could not be opened or the data is not a decodable
		// image; an IOException is only printed, so callers see null in that case too.
		if (bitmap == null) {
			return null;
		}
		// This final scale ignores aspect ratio: a 2000x1000 image with reqWidth 800 is sampled by
		// 2000/800 = 2 to 1000x500, then stretched to 800 by reqHeight.
		return createScaleBitmap(bitmap, reqWidth, reqHeight);
	}

	//改变bitmap的尺寸
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Separate x and y factors make the output exactly w by h, so 200x100 to 100x100 scales by
		// 0.5 and 1.0; the final true turns on filtering.
		matrix.postScale(((float) w) / width, ((float) h) / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	//按指定宽度等比缩放解码图片
	public static Bitmap decodeSampledBitmapFromFd(String filePath, int newWidth, int newHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		width = options.outWidth;
		height = options.outHeight;
		// Keeps the aspect ratio: a 3000x2000 image with newWidth 750 gives 2000*750/3000 = 500.
		int newHeight2 = (height*newWidth)/width; //根据最大宽度计算etHeight（该高度等比缩放）
		options.outHeight = newHeight2;
		options.outWidth = newWidth;
		// Integer division, so 3000/750 gives 4; a newWidth larger than the source gives 0, which
		// the decoder treats the same as 1.
		options.inSampleSize = width/newWidth;
		options.inPreferredConfig = Bitmap.Config.RGB_565; //降低图片从ARGB888到RGB565
		options.inPurgeable = true;//同时设置才会有效
		options.inInputShareable = true;//当系统内存不够时候图片自动被回收
		options.inDither = false;
		options.inJustDecodeBounds = false;
		//等比缩放：先设置decodefile.bounds为true，计算大概缩放倍数
		//之后设置bounds为false再来载入，会更加快速。
		return BitmapFactory.decodeFile(filePath, options);
	}


	/**
	 * 图片压缩与裁剪
	 *
	 * */
	public static  Bitmap decodeSampledBitmapFrom(String filePath, int maxWidth){
		/**
		 * 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		 * */
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sourceWidth = options.outWidth;
		int sourceHeight = options.outHeight;
		/**
		 * inSampleSize 表示缩略图大小为原始图片大小的几分之一,若该值为3，则取出的缩略图的宽和高都是原始图片的1/3，
		 * 图片大小就为原始大小的1/9。所以这个值越大则图片不清晰
		 * */
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565; //降低图片从ARGB888到RGB565
		/**
		 * 第二次解析将inJustDecodeBounds设置为false,保存图片到内存中
		 * */
		options.inJustDecodeBounds = false;
		// Decoded at full resolution, because the sample size is 1, so memory use grows with the
		// source; RGB_565 takes half the bytes per pixel of ARGB_8888.
		Bitmap thumbBitmap = BitmapFactory.decodeFile(filePath, options);
		// Portrait sources get a 3:4 centre crop, and all others, squares included, get 4:3; with
		// maxWidth 1200 that is 300x400 or 400x300.
		if (sourceHeight > sourceWidth ){
			/**
			 * 调整图像 ：高宽比例大于一的图片
			 * */
			//取居中位置进行裁剪 参数：要裁剪的原图，需要的宽,需要的高
			thumbBitmap= ThumbnailUtils.extractThumbnail(thumbBitmap, maxWidth/4, maxWidth/3);

		}else {
			//调整图像
			thumbBitmap= ThumbnailUtils.extractThumbnail(thumbBitmap, maxWidth/3, maxWidth/4);
		}
		return thumbBitmap;

	}
	/**
	 * @param bitmap
	 *            原图
	 * @param pixels
	 *            圆角的弧度
	 * @return 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, which lets the corners outside the rounded rectangle
		// be fully transparent.
		Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerBitmap);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the image
		// takes that shape and the corners stay clear; pixels serves as both the x and the y
		// radius.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return roundCornerBitmap;
	}
	/**
	 * 视频缩略图
	 */
	public static Bitmap getVideoThumbnail(String videoPath){
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(videoPath);
			bitmap = retriever.getFrameAtTime(0);
		} catch(IllegalArgumentException ex) {
			// Assume this is a corrupt video file
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			// IllegalArgumentException is also a RuntimeException, so both branches only print,
			// and the method returns null instead of throwing.
			ex.printStackTrace();
		}  finally {
			try {
				// Called in finally so the retriever is released after success and failure alike.
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up
				ex.printStackTrace();
			}
		}
		return bitmap;
	}




}
