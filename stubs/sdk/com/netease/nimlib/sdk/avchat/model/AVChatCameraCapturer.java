// Stand-in for the NetEase IM SDK type AVChatCameraCapturer (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat.model;

public abstract class AVChatCameraCapturer {
}
