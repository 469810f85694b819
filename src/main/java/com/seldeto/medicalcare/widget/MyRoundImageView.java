/*
 * Reuses CircleImageView's bitmap and centerCrop matrix and only swaps the outline drawn with
 * them.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角头像：与 CircleImageView 一样按 centerCrop 缩放，裁成圆角矩形(圆角为短边的八分之一)。
 */
public class MyRoundImageView extends CircleImageView {

	public MyRoundImageView(Context context) {
		super(context);
	}

	public MyRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawShape(Canvas canvas, RectF bounds, Paint paint) {
		// Example: an 80x120 area gives radius 80 / 8 = 10 pixels on every corner.
		float radius = Math.min(bounds.width(), bounds.height()) / 8;
		canvas.drawRoundRect(bounds, radius, radius, paint);
	}
}
