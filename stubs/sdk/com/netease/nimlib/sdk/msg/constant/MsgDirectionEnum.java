// Stand-in for the NetEase IM SDK type MsgDirectionEnum (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
