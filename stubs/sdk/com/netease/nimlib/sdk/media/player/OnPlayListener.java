// Stand-in for the NetEase IM SDK type OnPlayListener (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.media.player;

public interface OnPlayListener {
    void onPrepared();

    void onCompletion();

    void onInterrupt();

    void onError(String error);

    void onPlaying(long curPosition);
}
