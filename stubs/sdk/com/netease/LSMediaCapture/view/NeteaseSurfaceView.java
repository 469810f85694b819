// Stand-in for NetEase live streaming SDK (LSMediaCapture): camera preview surface. No camera is
// opened; the view only keeps the preview size.
package com.netease.LSMediaCapture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NeteaseSurfaceView extends SurfaceView {
    int previewWidth, previewHeight;

    public NeteaseSurfaceView(Context context) {
        super(context);
    }

    public NeteaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }
}
