// Stand-in for the NetEase IM SDK type MsgAttachmentParser (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
