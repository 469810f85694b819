// Stand-in for the NetEase IM SDK type MsgIndexRecord (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgIndexRecord {
    private final IMMessage message;

    public MsgIndexRecord(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }

    /** The text that matched: the message's content. */
    public String getText() {
        return message.getContent();
    }
}
