// Stand-in for the NetEase IM SDK type AVChatParameters (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatParameters {
    public static final Key<Boolean> KEY_VIDEO_FRAME_FILTER = new Key<Boolean>();

    public static class Key<T> {
    }
}
