// Stand-in for the NetEase IM SDK type RTSTimeOutEvent (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.rts.constant;

public enum RTSTimeOutEvent {
    OUTGOING_TIMEOUT, INCOMING_TIMEOUT
}
