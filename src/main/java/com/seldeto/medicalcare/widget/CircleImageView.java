/*
 * Draws the ImageView's drawable through a BitmapShader instead of the normal ImageView drawing,
 * so the image appears only inside the shape painted by drawShape. onDraw turns the drawable into
 * a bitmap and builds a centerCrop matrix for the padded area. It then hands the shaded paint to
 * drawShape, which subclasses override to change the outline.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 centerCrop 缩放后裁成视图中央的圆。
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private final RectF bounds = new RectF();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or the padding leaves no room; super.onDraw
		// is not called, so the plain image never shows.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		// centerCrop：按较大的缩放比铺满，再居中
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		// Example: a 100x100 area and a 200x100 bitmap give scale max(0.5, 1) = 1; the x shift 50
		// - 100 = -50 centers the bitmap, so its middle 100 columns fill the area.
		shaderMatrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2, bounds.centerY() - bitmap.getHeight() * scale / 2);
		// CLAMP repeats the edge pixels, although with centerCrop the image already covers the
		// whole area.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		drawShape(canvas, bounds, bitmapPaint);
	}

	/** 在 bounds 内画出图片的形状，子类可改成别的形状。 */
	protected void drawShape(Canvas canvas, RectF bounds, Paint paint) {
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, paint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are painted into a new ARGB_8888 bitmap on each draw. They use their
		// intrinsic size or, for ones without one such as plain colors, the view size (at least 1
		// pixel).
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
