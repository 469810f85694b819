// Stand-in for the NetEase IM SDK type AVChatVideoCapturerFactory (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoCapturerFactory {
    public static AVChatCameraCapturer createCameraCapturer() {
        return new AVChatCameraCapturer() {
        };
    }
}
