/*
 * Builds small JSON payloads and sends each one as a point-to-point NIM custom notification,
 * either to one user or to every contact chosen by scope. Every public method shapes its JSON with
 * body and then calls send or sendToContacts. sendToContacts issues one notification per matching
 * contact, so the cost grows with the contact count. Nothing here reports whether delivery
 * succeeded.
 */
package com.seldeto.medicalcare.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.PatientHealrecordVisitrecordCustom;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送CMD透传消息（自定义通知），由接收方的ReceiveCMDMessage.getAction按动作名处理。
 * 内容为JSON：{"动作名":"动作名","content":数据(对象为其JSON文本)}，个别动作另带字段。
 * 可见范围 scope：1 公开(全部联系人)，2 仅好友(非医生)，3 仅医生。
 */
public class SendCMDMessage {

	/**
	 * The action name serves as both key and value, and content is always a string, so object
	 * payloads arrive as JSON text rather than as a nested object.
	 */
	private static JSONObject body(String action, String content) {
		JSONObject json = new JSONObject();
		json.put(action, action);
		json.put("content", content);
		return json;
	}

	private static void send(String toId, JSONObject json) {
		// An empty or null target is dropped silently, which also covers contacts without an id.
		if (TextUtils.isEmpty(toId)) {
			return;
		}
		CustomNotification notification = new CustomNotification();
		notification.setSessionId(toId);
		notification.setSessionType(SessionTypeEnum.P2P);
		notification.setContent(json.toJSONString());
		NIMClient.getService(MsgService.class).sendCustomNotification(notification);
	}

	private static List<String> contacts(int scope) {
		List<String> ids = new ArrayList<String>();
		for (Account account : HtkHelper.getInstance().getContactList().values()) {
			// Doctor means type 1; a null type counts as non-doctor, so such contacts fall under
			// scope 2.
			boolean doctor = Integer.valueOf(1).equals(account.getType());
			// Any scope other than 1, 2 or 3 selects nobody, so nothing is sent.
			if (scope == 1 || (scope == 2 && !doctor) || (scope == 3 && doctor)) {
				ids.add(account.getId());
			}
		}
		return ids;
	}

	private static void sendToContacts(int scope, JSONObject json) {
		for (String id : contacts(scope)) {
			send(id, json);
		}
	}

	/**
	 * 话题(点赞、讨论)更新后通知话题所属用户
	 */
	public static void sendCMDMessageUpdateTopicInfo(TopicCustom topic, String userId) {
		// The topic is serialized with Gson and then embedded as a string by fastjson, so content
		// has to be parsed a second time to get the object back.
		send(userId, body("action_topicinfo", JSONUtils.objToJson(topic)));
	}

	/**
	 * 发布话题后按可见范围通知联系人
	 */
	public static void sendCMDMessageUpdateHealthyTopic(TopicCustom topic, int userType, int scope) {
		// userType is not used; only scope decides the recipients.
		sendToContacts(scope, body("action_topicmsg", JSONUtils.objToJson(topic)));
	}

	public static void sendCMDMessageDeleteTopic(TopicCustom topic) {
		sendToContacts(1, body("action_deletetopic", JSONUtils.objToJson(topic)));
	}

	/**
	 * 通知话题所属用户删除讨论，对方再转发给其好友(action_deleteallcomment)
	 */
	public static void sendCMDMessageDeleteTopicComment(String commentId, String userId) {
		send(userId, body("action_deletecomment", commentId));
	}

	public static void sendCMDMessageDeleteAllCommentToFriend(String commentId) {
		sendToContacts(1, body("action_deleteallcomment", commentId));
	}

	/**
	 * 通知话题所属用户删除点赞，对方再转发给其好友(action_deletepraise)
	 */
	public static void sendCMDMessageDeleteTopicPraise(String praiseId, String userId) {
		send(userId, body("action_deletecp", praiseId));
	}

	public static void sendCMDMessageDeletePraiseToFriend(String praiseId) {
		sendToContacts(1, body("action_deletepraise", praiseId));
	}

	public static void sendCMDMessageUpdateMyCollect(ResUserfavoriteCustom favorite, int scope) {
		sendToContacts(scope, body("action_mycollect", JSONUtils.objToJson(favorite)));
	}

	public static void sendCMDMessageDeleteCollect(String collectId) {
		sendToContacts(1, body("action_deletecollect", collectId));
	}

	/**
	 * 把就诊(访问)记录发给被访问的用户
	 */
	public static void sendCMDMessageRecordVisit(PatientHealrecordVisitrecordCustom visit, String userId) {
		send(userId, body("action_recordvisit", JSONUtils.objToJson(visit)));
	}

	/**
	 * 医生提交认证后通知所选经纪人
	 */
	public static void sendCMDMessageIdentificationDoctor(DocSqcCustom docSqc, String agentId, String fromId) {
		// fromId is not used; only the agent receives the notification.
		send(agentId, body("action_identification", JSONUtils.objToJson(docSqc)));
	}

	/**
	 * 关爱模式状态变更：content为账号id，status为状态
	 */
	public static void sendCMDMessageIsOpenBaseServer(String accountId, String status) {
		JSONObject json = body("action_isOpenBaseServer", accountId);
		// The extra status field sits beside content at the top level of the JSON.
		json.put("status", status);
		sendToContacts(1, json);
	}

	/**
	 * 个人资料(头像等)更新后通知全部联系人
	 */
	public static void sendCMDMessageUpdateInfo() {
		Account account = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		// When the current account is missing from the database, no notification is sent.
		if (account != null) {
			sendToContacts(1, body("action_updateuserinfo", JSONUtils.objToJson(account)));
		}
	}
}
