// Stand-in for NetEase live streaming SDK (LSMediaCapture): OpenGL (filter) preview surface. No
// camera is opened and nothing is rendered; the view only keeps the preview size.
package com.netease.LSMediaCapture.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class NeteaseGLSurfaceView extends GLSurfaceView {
    int previewWidth, previewHeight;

    public NeteaseGLSurfaceView(Context context) {
        super(context);
    }

    public NeteaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }
}
