/*
 * Wraps NIM message-service calls for removing recent sessions and sending share messages, and
 * asks the conversation list to refresh through an app-wide broadcast.
 */
package com.seldeto.medicalcare.utils;

import android.content.Intent;

import com.seldeto.medicalcare.HtkHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 网易云信会话相关操作
 */
public class SessionUtils {

	/**
	 * 删除与某个好友或群的最近会话，并刷新会话列表
	 */
	public static void deleteRecentContactSession(String contactId) {
		// Both session types are deleted because the id alone does not say whether it names a
		// person or a team.
		NIMClient.getService(MsgService.class).deleteRecentContact2(contactId, SessionTypeEnum.P2P);
		NIMClient.getService(MsgService.class).deleteRecentContact2(contactId, SessionTypeEnum.Team);
		refreshConversation();
	}

	/**
	 * 发送分享消息：文本为分享说明，推送内容携带分享对象的id（聊天行据此打开文章、直播等）
	 */
	public static void sendShareMsg(String toId, SessionTypeEnum sessionType, String objectId, String text) {
		IMMessage message = MessageBuilder.createTextMessage(toId, sessionType, text);
		// The object id travels in the push content, not in the message text.
		message.setPushContent(objectId);
		// The false argument sends this as a new message rather than as a resend.
		NIMClient.getService(MsgService.class).sendMessage(message, false);
	}

	/**
	 * 通知会话列表(ConversationFra)刷新
	 */
	public static void refreshConversation() {
		HtkHelper.getInstance().getAppContext().sendBroadcast(new Intent("action.refreshconversation"));
	}
}
