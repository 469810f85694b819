/*
 * Supplies notification content for a message: the small icon, the title, the displayed text, the
 * latest text given two unread counts, and the intent launched on tap.
 */
package com.seldeto.medicalcare.service;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface NotificationInfoProvider {

    int getSmallIcon(IMMessage message);

    String getTitle(IMMessage message);

    String getDisplayedText(IMMessage message);

    String getLatestText(IMMessage message, int fromUnreadMsgNum, int sumUnreadMsgNum);

    Intent getLaunchIntent(IMMessage message);
}
