// Stand-in for the NetEase IM SDK type AudioPlayer (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Plays no sound: start prepares the file and completes on the next turn of the main looper;
 * stop interrupts a play that has not completed.
 */
public class AudioPlayer {
    private final String path;
    private final OnPlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            listener.onCompletion();
        }
    };
    private boolean playing;

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void start(int audioStreamType) {
        if (path == null || !new File(path).exists()) {
            listener.onError("file not found: " + path);
            return;
        }
        playing = true;
        listener.onPrepared();
        listener.onPlaying(0);
        handler.post(completion);
    }

    public void stop() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(completion);
            listener.onInterrupt();
        }
    }
}
