package com.seldeto.medicalcare.widget.soundrecording;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

/**
 * 播放录音的共用 MediaPlayer: 同一时间只放一段声音。
 */
public class MediaManager {

    public interface OnSoundCallBack {
        /**
         * 播放失败时调用, view 是发起播放的控件
         */
        void onfild(View view);
    }

    private static MediaPlayer mediaPlayer;

    /**
     * Plays path (a file or a URL) from the start; a sound already playing stops. A failure
     * reaches callBack with the view, when one is given.
     */
    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener,
                                 final OnSoundCallBack callBack, final View view) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                if (callBack != null) callBack.onfild(view);
                return true;
            }
        });
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            mediaPlayer.reset();
            if (callBack != null) callBack.onfild(view);
        }
    }

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The length of the sound file in whole seconds, "0" when it is shorter than a second or
     * cannot be read.
     */
    public static String gettime(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return String.valueOf(player.getDuration() / 1000);
        } catch (Exception e) {
            return "0";
        } finally {
            player.release();
        }
    }
}
