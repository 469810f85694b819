// Stand-in for the NetEase IM SDK type MsgAttachment (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
