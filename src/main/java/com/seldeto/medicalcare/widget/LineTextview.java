/*
 * Adds a fixed grey 2-pixel rule along the bottom edge of a TextView.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部带一条横线的文本。
 */
public class LineTextview extends TextView {

	private Paint linePaint;

	public LineTextview(Context context) {
		this(context, null);
	}

	public LineTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the text, across the full width including padding, on the last pixel row;
		// unlike LineEditText it ignores scroll offsets.
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
	}
}
