/*
 * Draws a filled right triangle over the lower-right half of the view, with a label written
 * diagonally beside its long side. Colours, text and text size come from the MyTriangleView
 * styleable at construction; setText changes the label later and redraws.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.seldeto.medicalcare.R;

public class MyTriangleView extends View {

	@SuppressWarnings("unused")
	private Context context;

	private Path backpath;

	private Paint paint;

	private int background, textcolor,textsize;

	private String text;

	private Rect textBound;

	private Paint txPaint;

	private Path textPath;

	public MyTriangleView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed on; this only delegates to the two-argument constructor.
		this(context, attrs);
	}

	public MyTriangleView(Context context) {
		this(context, null);
	}

	public MyTriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyTriangleView);
		// Attributes are read by styleable index: 0 background colour (default opaque white), 1
		// text, 2 text colour (default opaque blue), 3 text size in pixels (default 5).
		textsize = a.getDimensionPixelSize(3, 5);
		background = a
				.getColor(0, 0xffffffff);
		textcolor = a.getColor(2, 0xff0000ff);
		// A layout without the text attribute gets an empty label.
		text = a.getString(1) == null ? "" : a.getString(1);
		a.recycle();
		// 初始化 Paint 和 Path
		backpath = new Path();

		textPath = new Path();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(background);
		paint.setStyle(Paint.Style.FILL);

		txPaint = new Paint();
		txPaint.setAntiAlias(true);
		txPaint.setColor(textcolor);
		txPaint.setTextSize(textsize);
		// STROKE draws the glyphs as outlines rather than filled.
		txPaint.setStyle(Paint.Style.STROKE);

		textBound = new Rect();
		// Bounds are measured here so onDraw can centre the label without measuring again.
		txPaint.getTextBounds(text, 0, text.length(), textBound);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 获得高度宽度
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// 画背景
		backpath.reset();
		// The vertices are bottom-right, bottom-left and top-right.
		backpath.moveTo(width, height);
		backpath.lineTo(0, height);
		backpath.lineTo(width, 0);
		backpath.close();
		canvas.drawPath(backpath, paint);

		textPath.reset();
		// The label's baseline runs from 3/5 along the bottom edge to 3/5 down the right edge,
		// parallel to the long side.
		textPath.moveTo(width * 3 / 5, height);
		textPath.lineTo(width ,height *  3 / 5);

		// 平移坐标系
		canvas.translate(0, 4);
		// Centring offset along the path: for a 100×100 view and a 30px-wide label, (sqrt(50²+50²)
		// − 30) / 2 ≈ 20.4px; the −8 vertical offset lifts the text above the line.
		float offset = (float) ((Math.sqrt(Math.pow(width / 2, 2)
				+ Math.pow(height / 2, 2)) - textBound.width()) / 2);
		canvas.drawTextOnPath(text, textPath, offset, -8, txPaint);
		textPath.close();

	}

	public void setText(String text) {
		this.text = text;
		// The text must be non-null; measuring it again keeps the centring in onDraw correct.
		txPaint.getTextBounds(text, 0, text.length(), textBound);
		invalidate();
	}
}
