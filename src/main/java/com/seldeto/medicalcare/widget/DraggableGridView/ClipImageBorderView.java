/*
 * Paints the crop overlay that sits over ClipZoomImageView; the frame lines up with what clip()
 * cuts only when both views have the same size and the same mHorizontalPadding.
 */
package com.seldeto.medicalcare.widget.DraggableGridView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 裁剪框：正方形框外半透明遮罩，框为白色边线；框左右离边 mHorizontalPadding
 */
public class ClipImageBorderView extends View {
	private int mHorizontalPadding;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageBorderView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - 2 * mHorizontalPadding;
		// Example: a 1080x1920 view with padding 40 gives a 1000-pixel square starting at top =
		// (1920 - 1000) / 2 = 460.
		int top = (getHeight() - width) / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#aa000000"));
		// Left and right strips cover the full height, then the parts above and below the frame
		// fill the space between them, so no area is shaded twice.
		canvas.drawRect(0, 0, mHorizontalPadding, getHeight(), mPaint);
		canvas.drawRect(getWidth() - mHorizontalPadding, 0, getWidth(), getHeight(), mPaint);
		canvas.drawRect(mHorizontalPadding, 0, getWidth() - mHorizontalPadding, top, mPaint);
		canvas.drawRect(mHorizontalPadding, top + width, getWidth() - mHorizontalPadding, getHeight(), mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		canvas.drawRect(mHorizontalPadding, top, getWidth() - mHorizontalPadding, top + width, mPaint);
	}

	public void setHorizontalPadding(int mHorizontalPadding) {
		// No invalidate here; the new value shows on the next draw.
		this.mHorizontalPadding = mHorizontalPadding;
	}
}
