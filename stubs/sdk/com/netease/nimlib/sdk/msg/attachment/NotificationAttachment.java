// Stand-in for the NetEase IM SDK type NotificationAttachment (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.attachment;

public abstract class NotificationAttachment implements MsgAttachment {
}
