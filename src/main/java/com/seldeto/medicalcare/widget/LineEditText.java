/*
 * Adds a bottom rule to an EditText, with the rule's color showing whether the field has focus.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 底部带一条横线的输入框，获得焦点时横线变为蓝色。
 */
public class LineEditText extends EditText {

	private Paint linePaint;

	public LineEditText(Context context) {
		// The one-argument constructor goes through the two-argument one, so both get the same
		// style and paint.
		this(context, null);
	}

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		linePaint = new Paint();
		linePaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The color is picked on every draw, so the line reflects focus as of the latest redraw.
		linePaint.setColor(isFocused() ? 0xFF1DA6DD : 0xFFCCCCCC);
		// 文本横向滚动时画布跟着平移，横线按滚动位置画在可见区域
		int y = getHeight() - 1 + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
	}
}
