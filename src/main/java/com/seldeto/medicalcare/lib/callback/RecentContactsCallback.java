/*
 * Listener for a recent-contacts list: told when loading finishes, when the unread total changes
 * and when an item is clicked, and asked for digest text for tip messages and custom attachments.
 */
package com.seldeto.medicalcare.lib.callback;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {
    void onRecentContactsLoaded(); // 最近联系人列表加载完成
    
    void onUnreadCountChange(int unreadCount); // 未读数变化
    
    void onItemClick(RecentContact recent); // 点击item回调
    
    String getDigestOfTipMsg(RecentContact recent); // 提醒消息的文案生成
    
    String getDigestOfAttachment(MsgAttachment attachment); // 自定义消息文案，必须是自定义类型
}
