/*
 * Plays a muted, looping video on this TextureView's surface. An optional ImageView placeholder
 * shows the video's first frame, loaded in the background, and is hidden while playing.
 * setVideoPath must come before startMediaPlayer, which does nothing until the SurfaceTexture is
 * available and while a video is already playing. When the surface is destroyed, the player is
 * released before the surface.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageView;

import com.seldeto.medicalcare.utils.VideoUtils;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;

    private ImageView ivTip;

    private ImageView icon;

    private String videoPath;
    /**
     * Created from the SurfaceTexture when it becomes available and handed to each new
     * MediaPlayer.
     */
    private Surface surface;
    /**
     * Set to true only in the prepared callback, so a failed start leaves it false.
     */
    private boolean isPlaying = false;
    private boolean isSurfaceTextureAvailable = false;

    public VideoTextureView(Context context) {
        super(context);
        init(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        this.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        isSurfaceTextureAvailable = true;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        isSurfaceTextureAvailable = false;
        // Handles the player before the surface it draws on is released.
        onVideoTextureViewDestroy();
        if (surface != null) {
            surface.release();
        }
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }


    /**
     * Releases any earlier player and builds a new one for each start. prepare() runs on the
     * calling thread, and playback begins in the prepared callback. Any exception is printed and
     * swallowed.
     */
    public void startMediaPlayer() {
        if (isPlaying || !isSurfaceTextureAvailable) {
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            Log.d("error", "视频路径异常");
            return;
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Both channels at zero, so the video plays silently.
            mediaPlayer.setVolume(0, 0);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    showIvTip(false);
                    isPlaying = true;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restarts on completion so the video loops.
                    mp.start();
                }
            });

            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is toggled only when a placeholder image has been set.
     */
    private void showIvTip(boolean isShow) {
        if (ivTip != null) {
            ivTip.setVisibility(isShow ? VISIBLE : GONE);
            if (icon != null) {
                icon.setVisibility(isShow ? VISIBLE : GONE);
            }
        }
    }

    /**
     * reset() returns the player to its idle state without releasing it, and the placeholder is
     * shown even if nothing was playing.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        showIvTip(true);
        isPlaying = false;
    }

    /**
     * The path given here is used only to load the thumbnail; playback still needs setVideoPath.
     */
    public void setIvTip(ImageView ivTip, ImageView icon, String videoPath) {
        this.ivTip = ivTip;
        this.icon = icon;
        MyAsyncTaskGetVideoImage getVideoImage = new MyAsyncTaskGetVideoImage();
        getVideoImage.setUrl(videoPath);
        getVideoImage.setVideoView(ivTip);
        // The argument is ignored, because the task reads the url set above.
        getVideoImage.execute("");
    }

    public boolean getPlayStatus() {
        return isPlaying;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Clears the playing flag, shows the placeholder, and releases the player when one exists.
     */
    public void onVideoTextureViewDestroy() {
        isPlaying = false;
        if (mediaPlayer != null) {
            stopMediaPlayer();
            mediaPlayer.release();
        }
    }

    /**
     * Loads a video's first frame off the main thread and sets it as the given ImageView's
     * background.
     */
    class MyAsyncTaskGetVideoImage extends AsyncTask<String, String, BitmapDrawable> {

        ImageView videoView;
        String url;

        public void setVideoView(ImageView icon) {
            videoView = icon;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            // 拿到地址后，开始获取第一帧图片

            Bitmap bitmap = VideoUtils.createVideoThumbnail(url);
            return new BitmapDrawable(bitmap);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(BitmapDrawable result) {
            super.onPostExecute(result);
            if (result != null) {
                videoView.setBackgroundDrawable(result);
            }
        }

    }
}
