/*
 * Plays a path with one MediaPlayer through this SurfaceView. setVideoPath releases any old
 * player, shows the buffering indicator and prepares a new player asynchronously. start() may come
 * before preparation ends; mStartRequested is remembered, and onPrepared starts playback then. The
 * surface is attached at once if it is already valid, otherwise later in surfaceCreated, and it is
 * detached in surfaceDestroyed. Any error, from setup or from the player, releases the player,
 * hides the indicator and goes to the error listener.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * 直播/点播视频控件。NetEase 播放器内核不可得，这里用系统 MediaPlayer 播放（http 与本地文件）；
 * 缓冲策略、媒体类型、硬解与缩放模式是网易内核的选项，MediaPlayer 没有对应设置。
 * 播放器实例不存在，回调里的 NELivePlayer 参数为 null。
 */
public class NEVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer mPlayer;
    /**
     * True only between onPrepared and the next release; start() and pause() reach the player only
     * while it is set.
     */
    private boolean mPrepared;
    /**
     * Set by start() and kept across release_resource(), so once start() has been called, a later
     * setVideoPath begins playing as soon as it is prepared.
     */
    private boolean mStartRequested;
    private boolean mPaused;
    private NEMediaController mMediaController;
    private View mBufferingIndicator;
    private NELivePlayer.OnPreparedListener mOnPreparedListener;
    private NELivePlayer.OnErrorListener mOnErrorListener;

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        // Releasing first keeps at most one MediaPlayer per view.
        release_resource();
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.VISIBLE);
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mBufferingIndicator != null) {
                    mBufferingIndicator.setVisibility(View.GONE);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(null);
                }
                if (mStartRequested) {
                    start();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return notifyError(what, extra);
            }
        });
        try {
            mPlayer.setDataSource(path);
            // If the surface is not ready yet, surfaceCreated attaches it later.
            if (getHolder().getSurface().isValid()) {
                mPlayer.setDisplay(getHolder());
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // setDataSource or prepareAsync may throw for a bad path or state; the failure is
            // reported like a player error, with MEDIA_ERROR_UNKNOWN and extra 0.
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean notifyError(int what, int extra) {
        release_resource();
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.GONE);
        }
        // The listener's answer goes back to MediaPlayer as whether the error was handled; with no
        // listener it is false.
        return mOnErrorListener != null && mOnErrorListener.onError(null, what, extra);
    }

    public void start() {
        mStartRequested = true;
        mPaused = false;
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        mPaused = true;
        // Only a prepared player that is playing is paused; mPaused is set either way, so isPaused
        // reports the request rather than the player's state.
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void release_resource() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Resets readiness, so start() and pause() leave the player alone until a new path is
        // prepared.
        mPrepared = false;
    }

    public void setMediaController(NEMediaController controller) {
        mMediaController = controller;
    }

    public void toggleMediaControlsVisiblity() {
        if (mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
    }

    public void setBufferingIndicator(LinearLayout bufferingIndicator) {
        mBufferingIndicator = bufferingIndicator;
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    /**
     * This setter and the four below keep nothing and have no effect on playback.
     */
    public void setVideoScalingMode(int mode) {
    }

    public void setBufferStrategy(int strategy) {
    }

    public void setMediaType(String type) {
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public void setPauseInBackground(boolean pause) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            // The player loses its surface when the surface is destroyed; surfaceCreated gives it
            // the new one.
            mPlayer.setDisplay(null);
        }
    }
}
