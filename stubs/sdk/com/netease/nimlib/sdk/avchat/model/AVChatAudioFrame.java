// Stand-in for the NetEase IM SDK type AVChatAudioFrame (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
