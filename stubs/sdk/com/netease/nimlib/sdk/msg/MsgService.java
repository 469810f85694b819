// Stand-in for the NetEase IM SDK type MsgService (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg;

import java.util.List;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

/**
 * The NetEase IM SDK's MsgService declares many more methods than this stub does. The stub keeps
 * only the ones listed here.
 */
public interface MsgService {
    String MSG_CHATTING_ACCOUNT_ALL = "all";
    String MSG_CHATTING_ACCOUNT_NONE = "";

    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    void sendCustomNotification(CustomNotification notification);

    void downloadAttachment(IMMessage message, boolean thumb);

    void saveMessageToLocal(IMMessage message, boolean notify);

    void saveMessageToLocalEx(IMMessage message, boolean notify, long time);

    void setChattingAccount(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    void deleteChattingHistory(IMMessage message);

    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    void clearMsgDatabase(boolean clearRecent);

    void deleteRecentContact(RecentContact recent);

    void deleteRecentContact2(String account, SessionTypeEnum sessionType);

    void deleteRoamingRecentContact(String account, SessionTypeEnum sessionType);

    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit);

    List<RecentContact> queryRecentContactsBlock();

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    void registerIMMessageFilter(IMMessageFilter filter);

    InvocationFuture<Void> revokeMessage(IMMessage message);

    void sendMessageReceipt(String sessionId, IMMessage message);
}
