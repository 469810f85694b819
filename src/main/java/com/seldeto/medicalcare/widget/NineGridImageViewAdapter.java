/*
 * Base for supplying grid images: subclasses must draw an item of type T into a given ImageView,
 * and generateImageView creates views scaled with center crop.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.widget.ImageView;

public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
