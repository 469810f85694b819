// Stand-in for the NetEase IM SDK type SessionTypeEnum (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team, ChatRoom
}
