// Stand-in for the NetEase IM SDK type AVChatControlEvent (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatControlEvent {
    private final byte command;

    public AVChatControlEvent(byte command) {
        this.command = command;
    }

    public byte getControlCommand() {
        return command;
    }
}
