// Stand-in for the NetEase IM SDK type MsgTypeEnum (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio, video, location, file, avchat, notification, tip, custom
}
