// Stand-in for the NetEase IM SDK type ImageAttachment (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {
}
