// Stand-in for the NetEase IM SDK type AVChatType (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO, VIDEO
}
