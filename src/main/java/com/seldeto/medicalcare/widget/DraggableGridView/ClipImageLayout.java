/*
 * Shows a zoomable image with a clipping border drawn over it, and returns the clipped bitmap.
 * setImageToCirle builds both child views, loads the bitmap from disk and may shrink it, converts
 * the padding from dp to px and passes it to both children. clip() only delegates to the zoom
 * view, which exists only after setImageToCirle has run, so that call must come first.
 */
package com.seldeto.medicalcare.widget.DraggableGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.utils.BitmapUtils;

import java.io.File;

public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;
	private int height;
	private int witdh;

	/**
	 * 这是图片离矩形框的距离
	 */
	private int mHorizontalPadding = 20;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageToCirle(String filePath, Context context, int height,
			int witdh) {
		this.height = height;
		this.witdh = witdh;
		// Child views are created here rather than in the constructor, so the layout holds no
		// children until this method is called.
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		mZoomImageView.setImageBitmap(getDiskBitmap(filePath));

		this.addView(mZoomImageView, lp);
		// Added after the zoom view so the border is drawn on top of the image.
		this.addView(mClipImageView, lp);

		// 计算padding的px
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources()
						.getDisplayMetrics());
		// setHorizontalPadding only stores the value; it reaches the children only through these
		// two calls, so it must be called before setImageToCirle.
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);

	}

	/**
	 * 读取手机磁盘图片
	 */
	private Bitmap getDiskBitmap(String pathString) {
		// If the file is missing, bitmap stays null, getHeight throws, and the inner catch
		// swallows it, so the method returns null.
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
			try {
				// Only images taller than the stored height are resized, to the stored width and
				// height; shorter images are returned as decoded.
				if (bitmap.getHeight() > height) {
					bitmap = BitmapUtils.resizeImage(bitmap, witdh, height);
				}
			} catch (Exception e) {
			}

		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * 设置图片离矩形框的距离
	 */
	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip() {
		return mZoomImageView.clip();
	}
}
