// Stand-in for the NetEase IM SDK type RecentContact (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    long getTime();

    MsgStatusEnum getMsgStatus();

    String getContent();

    int getUnreadCount();
}
