// Stand-in for the NetEase IM SDK type RevokeMsgNotification (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.model;

public class RevokeMsgNotification {
    private final IMMessage message;

    public RevokeMsgNotification(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
