/*
 * Makes an ImageView zoomable and draggable by drawing it through a matrix built from two parts.
 * baseMatrix fits the drawable inside the view, centred, and suppMatrix collects the user's
 * pinches, drags and double taps. Touches go to a ScaleGestureDetector and a GestureDetector, and
 * each handler edits suppMatrix and then calls apply, which combines the two into drawMatrix and
 * hands it to the view. update rebuilds the fit and clears suppMatrix. It must run after the
 * drawable changes, and a change in layout size also runs it, so any zoom is dropped on resize.
 */
package com.seldeto.medicalcare.widget.viewpager;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture fits the view, two fingers zoom, one finger drags and a
 * double tap zooms in twice or back. A single tap on the picture reaches OnPhotoTapListener with
 * the tap's position as a fraction of the picture's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * Maps drawable pixels into the view so the whole picture fits, centred; it stays the identity
     * when there is nothing to fit.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit. The identity means not zoomed, which decides the
     * double-tap action and whether the parent may take the touch.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * baseMatrix followed by suppMatrix, rebuilt by apply; getDisplayRect reads it, so it reflects
     * only what the last apply set.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener onPhotoTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // The attacher takes the view's single touch listener slot, so setting another listener
        // later stops the gestures.
        imageView.setOnTouchListener(this);
        // setImageMatrix only affects drawing while the scale type is MATRIX.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Only a change in width or height refits the picture; a move that keeps the same
                // size keeps the zoom.
                if (r - l != or - ol || b - t != ob - ot) {
                    update();
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point, so that point stays under the fingers.
                // Factors compound, so two steps of 1.1 give 1.21.
                suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as old position minus new, so the values are
                // negated to move the picture with the finger; a finger moving 30 px right gives
                // distanceX -30 and a shift of +30.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any change, even a plain pan, leaves suppMatrix non-identity. So only a double
                // tap on the untouched fit zooms to 2x around the tap point, and every other
                // double tap returns to the fit.
                if (suppMatrix.isIdentity()) {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                } else {
                    suppMatrix.reset();
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Taps outside the drawn picture, such as in the bars beside a centred image, are
                // ignored. Example: a tap at x=150 on a picture drawn from 100 to 300 reports
                // 0.25.
                if (onPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    onPhotoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    /**
     * Fits the current drawable into the view again and drops any zoom; call it after the picture
     * changes.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        // Both matrices are cleared first. With no drawable, a zero intrinsic size or a view not
        // yet laid out (width 0), the picture is drawn with the identity matrix at its own size at
        // the top-left.
        baseMatrix.reset();
        suppMatrix.reset();
        int viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0) {
            // Example: a 400x200 drawable in a 1000x1000 view is scaled by 2.5 to 1000x500 and
            // moved down 250 to centre it.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        // The fit is applied first and the user's changes after it, so suppMatrix works in view
        // coordinates, the same space as the gesture focus and tap points.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect() {
        // Null without a drawable; otherwise the drawable's bounds mapped into view coordinates
        // through the last applied matrix.
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A zoomed picture keeps the gesture; otherwise a parent pager may page.
        v.getParent().requestDisallowInterceptTouchEvent(!suppMatrix.isIdentity());
        // Returning true consumes every event, so the view's own onTouchEvent and click handling
        // never receive them.
        return true;
    }
}
