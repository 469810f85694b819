// Stand-in for the NetEase IM SDK type AVChatEventType (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatEventType {
    CALLEE_ACK_AGREE, CALLEE_ACK_REJECT, CALLEE_ACK_BUSY, PEER_HANG_UP
}
