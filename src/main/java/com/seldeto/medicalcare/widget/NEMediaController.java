/*
 * Holds a showing flag and reports each show() or hide() to its single shown or hidden listener.
 * It changes no visibility itself, so what appears on screen is left to the listeners.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * NEVideoView 的播放控制：显示/隐藏时通知监听者（播放页据此显示或隐藏自己的工具栏）
 */
public class NEMediaController extends FrameLayout {
    private boolean mShowing;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    public NEMediaController(Context context) {
        super(context);
    }

    public void show() {
        // The listener is told even when the controller was already showing; hide() behaves the
        // same way.
        mShowing = true;
        if (mShownListener != null) {
            mShownListener.onShown();
        }
    }

    public void hide() {
        mShowing = false;
        if (mHiddenListener != null) {
            mHiddenListener.onHidden();
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
