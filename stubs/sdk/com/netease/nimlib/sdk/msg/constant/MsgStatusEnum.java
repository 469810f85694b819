// Stand-in for the NetEase IM SDK type MsgStatusEnum (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail, read
}
