/*
 * Keeps one Matrix as the whole image transform. onLayout sets it once so the image covers the
 * crop frame, pinch gestures scale it around the fingers, and one-finger drags translate it.
 * clip() then renders the view as shown and cuts out the same centered square that
 * ClipImageBorderView outlines.
 */
package com.seldeto.medicalcare.widget.DraggableGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片；clip() 截取裁剪框（正方形，左右离边 mHorizontalPadding）内的部分
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	private int mHorizontalPadding;
	private final Matrix mScaleMatrix = new Matrix();
	private final ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Lets the initial fit run only once, so later layouts do not undo the user's zoom and pan.
	 */
	private boolean once = true;
	private float mLastX, mLastY;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		// If the drawable or the size is not there yet, once stays true and the fit is tried again
		// on the next layout.
		if (!once || d == null || getWidth() == 0) {
			return;
		}
		once = false;
		// 初始时图片覆盖裁剪框并居中
		int frame = getWidth() - 2 * mHorizontalPadding;
		// Example: a 1000-pixel frame and a 500x800 image give scale max(2, 1.25) = 2, so the
		// 1000x1600 result covers the frame in both directions.
		float scale = Math.max(frame * 1.0f / d.getIntrinsicWidth(), frame * 1.0f / d.getIntrinsicHeight());
		mScaleMatrix.setScale(scale, scale);
		mScaleMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(mScaleMatrix);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Factors accumulate, so the total zoom is the product of all steps so far, each centered
		// on the fingers.
		mScaleMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
				detector.getFocusX(), detector.getFocusY());
		setImageMatrix(mScaleMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning happens only with one finger; during a pinch the last position is still
			// updated, so the image does not jump when a finger lifts.
			if (event.getPointerCount() == 1) {
				mScaleMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mScaleMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// With two fingers down, the finger that stays is index 1 when index 0 lifts and index
			// 0 otherwise; tracking moves to it for the same reason.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 剪切图片，返回剪切后的bitmap对象
	 */
	public Bitmap clip() {
		// The bitmap is the view as drawn, in view pixels, so the result's side equals the frame
		// width on screen, not the source image resolution.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		int width = getWidth() - 2 * mHorizontalPadding;
		return Bitmap.createBitmap(bitmap, mHorizontalPadding, (getHeight() - width) / 2, width, width);
	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}
}
