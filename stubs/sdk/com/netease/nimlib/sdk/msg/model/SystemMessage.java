// Stand-in for the NetEase IM SDK type SystemMessage (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

public class SystemMessage {
    private final SystemMessageType type;
    private final String targetId;
    private final String fromAccount;
    private final Object attachObject;

    public SystemMessage(SystemMessageType type, String targetId, String fromAccount, Object attachObject) {
        this.type = type;
        this.targetId = targetId;
        this.fromAccount = fromAccount;
        this.attachObject = attachObject;
    }

    public SystemMessageType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public Object getAttachObject() {
        return attachObject;
    }
}
