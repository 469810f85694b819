/*
 * Turns server-pushed custom notifications into local state changes. getAction tests the action
 * string against each known name and hands the notification to the matching handler. Each handler
 * parses the JSON content and writes contacts, groups, topics, comments, praises or favorites
 * through the database helpers, and many then send a broadcast so screens can refresh. Most
 * payloads sit under the key "content", but a few handlers read a key named after the action
 * itself. Doctor verification goes back to the server: findToken posts a message to mHandler, and
 * its case 0 requests the verified doctor list and stores it.
 */
package com.seldeto.medicalcare.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.Chat_GroupDao;
import com.seldeto.medicalcare.db.Chat_GroupMemberDao;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.AppInfo;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.PatientHealrecordVisitrecordCustom;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.TipMessageBody;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;

public class ReceiveCMDMessage {
	/**
	 * Built with the no-argument constructor during class initialization, so it uses the Looper of
	 * the thread that first loads this class; it carries the token from findToken's callback into
	 * the doctor-list request.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Case 0 is the optType that saveIdentificationDoctor passes to findToken; the
				// token travels in the message Bundle under "token".
				findDoctorCustomListByAgentidAndIspass(msg.getData().getString(
						"token"));
				break;

			default:
				break;
			}
		}
	};

	// 根据不同的事件进行对应操作
	public static void getAction(String action, CustomNotification customNotification) {
		//个人基础资料更新操作
		if (action.equals("action_updateuserinfo")) {
			// Every if below is tested in turn, so an action matching no name does nothing; create
			// and update group share one handler, as do delete and be-deleted group.
			updateUserInfo(customNotification);
		}
		//个人单个话题更新操作
		if (action.equals("action_topicinfo")) {
			updateUserHealthyTopic(customNotification);
		}
		//多个话题更新操作
		if (action.equals("action_topicmsg")) {
			updateUserHealthyTopicMsg(customNotification);
		}
		//更新用户基本资料信息
		if (action.equals("action_baseinfo")) {
			updateUserBaseInfo(customNotification);
		}
		//保存好友收藏资料信息
		if (action.equals("action_mycollect")) {
			updateUserCollect(customNotification);
		}
		//删除用户基础资料
		if (action.equals("action_deleteuser")) {
			deleteUser(customNotification);
		}
		//删除个人话题信息
		if (action.equals("action_deletetopic")) {
			deleteTopic(customNotification);
		}
		//删除某条讨论
		if (action.equals("action_deletecp")) {
			deleteTopicCommentpraise(customNotification);
		}
		//删除某个点赞
		if (action.equals("action_deletepraise")) {
			deleteFriendTopicpraise(customNotification);
		}
		//保存已经验证医生资料信息
		if (action.equals("action_identification")) {
			saveIdentificationDoctor(customNotification);
		}
		//群组名称修改操作
		if (action.equals("action_updategroupname")) {
			saveGroupName(customNotification);
		}
		//创建群组或修改群组操作
		if (action.equals("action_create_group")
				|| action.equals("action_update_group")) {
			saveCreateGroup(customNotification);
		}
		//删除群组或被群主删除
		if (action.equals("action_delete_group")
				|| action.equals("action_bedelete_group")) {
			deleteGroup(customNotification);
		}
		//添加医疗服务人员
		if (action.equals("action_medical")) {
			ContactMedical(customNotification);
		}
		//删除好友
		if (action.equals("action_delete_friend")) {
			ContactDeleteFriend(customNotification);
		}
		//添加好友
		if (action.equals("action_add_friend")) {
			ContactAddFriend(customNotification);
		}
		//添加好友申请请求
		if (action.equals("action_add_grq")) {
			ContactAddGRQ(customNotification);
		}
		//删除收藏资料信息
		if (action.equals("action_deletecollect")) {
			deleteCollect(customNotification);
		}
		//删除个人单个讨论信息
		if (action.equals("action_deletecomment")) {
			deleteComment(customNotification);
		}
		//删除好友的所有讨论
		if (action.equals("action_deleteallcomment")) {
			deleteFriendComment(customNotification);
		}
		//自己被人加为好友之后服务端推送的消息
		if (action.equals("addFriend")) {
			// Unlike most actions, the account JSON sits under the key "addFriend" instead of
			// "content", and it is parsed here before the handler is called.
			String user = JSON.parseObject(customNotification.getContent()).getString("addFriend");
			Account account = JSONUtils.jsonToObject(user, Account.class);
			findInviteFriend(account);
		}
		//保存服务就诊单
		if (action.equals("action_recordvisit")) {
			addVisit(customNotification);
		}
		//更新群成员名称
		if (action.equals("action_updategroupusername")) {
			updateGroupUserName(customNotification);
		}
		//更新关爱模式状态
		if (action.equals("action_isOpenBaseServer")) {
			updateIsOpenBaseServer(customNotification);		
		}
		//监听小秘书发送tip
		if (action.equals("action_tipmsg")) {
			sendTipMsg(customNotification);		
		}
		//版本更新
		if (action.equals("vsersion_upgrade")) {
			VsersionUpdate(customNotification);		
		}
	}

	/**
	 * The payload carries the contact's account id in "content" and the new flag in "status"; an
	 * empty status leaves the contact row untouched.
	 */
	private static void updateIsOpenBaseServer(CustomNotification customNotification) {
		JSONObject jsonObject = JSON.parseObject(customNotification.getContent());
		String accountId = jsonObject.getString("content");
		String status = jsonObject.getString("status");
		if (TextUtils.isEmpty(status)) {
			return;
		}
		ContentValues values = new ContentValues();
		// Example: status "1" is stored as the integer 1 in the isopenbaseserver column of the
		// contact matched by accountId.
		values.put("isopenbaseserver", Integer.valueOf(status));
		DBManager.getInstance().updateContact(accountId, values);
	}
	private static void addVisit(CustomNotification customNotification) {
		//保存就诊单
		String visit = JSON.parseObject(customNotification.getContent()).getString("content");
		PatientHealrecordVisitrecordCustom c = JSONUtils.jsonToObject(visit, PatientHealrecordVisitrecordCustom.class);
		if (c == null) {
			return;
		}
		DBManager.getInstance().SaveRecordVisit(c, 0);		
	}
	/**
	 * 自己被人加为好友之后保存好友数据信息
	 */
	private static void findInviteFriend(Account account){
		// Which accounts are kept depends on the account's type and the local user's role. Type 0
		// is saved unchanged for a patient or a doctor. Type 1 is saved unchanged for a patient,
		// and with relationtype 2 otherwise. Type 2 is saved, with relationtype 2, only when the
		// local user is not a patient. Any other type is ignored.
		if (account.getType() == 0) {
			if (HtkHelper.getInstance().isPatient()) {
				HtkHelper.getInstance().saveContact(account, 0);
			} else if (HtkHelper.getInstance().isDoctor()){
				HtkHelper.getInstance().saveContact(account, 0);
			}
		} else if (account.getType() == 1){
			if (HtkHelper.getInstance().isPatient()) {
				HtkHelper.getInstance().saveContact(account, 0);
			} else {
				account.setRelationtype(2);
				HtkHelper.getInstance().saveContact(account, 0);				
			}
		} else if (account.getType() == 2) {
			// Example: a type 2 account arriving on a patient's device stores nothing.
			if (!HtkHelper.getInstance().isPatient()) {
				account.setRelationtype(2);
				HtkHelper.getInstance().saveContact(account, 0);				
			}
		}
	}
	
	/**
	 * 删除个人单个讨论信息
	 */
	private static void deleteComment(CustomNotification customNotification) {
		String commentId = JSON.parseObject(customNotification.getContent()).getString("content");
		if (TextUtils.isEmpty(commentId)) {
			return;
		}
		// Order: the comment and its replies are removed locally first, then friends are told to
		// delete the same id, and last a broadcast lets open screens reload.
		DBManager.getInstance().deleteHealthyTopicCommect(commentId);
		DBManager.getInstance().deleteTopicCommectAndReply(commentId);	
		SendCMDMessage.sendCMDMessageDeleteAllCommentToFriend(commentId);
		//发送一条删除评论的广播
		Intent intent = new Intent("action_deletecp");
		// Uses the same "action_deletecp" action as the praise deletions below, so one receiver
		// refreshes for all of them.
		HtkHelper.getInstance().getAppContext().sendBroadcast(intent, null);
	}
	/**
	 * 保存服务器推送的删除好友的所有讨论信息
	 */
	private static void deleteFriendComment(CustomNotification customNotification) {
		// Pushed counterpart of deleteComment: the same two local deletes, but with no empty
		// check, no forwarding to friends and no broadcast.
		String topicId = JSON.parseObject(customNotification.getContent()).getString("content");
		DBManager.getInstance().deleteHealthyTopicCommect(topicId);
		DBManager.getInstance().deleteTopicCommectAndReply(topicId);	
	}
	/**
	 * 删除个人收藏资料信息
	 */
	private static void deleteCollect(CustomNotification customNotification) {
		String collectId = JSON.parseObject(customNotification.getContent()).getString("content");
		DBManager.getInstance().deleteFriendCollect(collectId);
	}
	
	/**
	 * 保存创建群组成员
	 */
	private static void saveCreateGroup(CustomNotification customNotification){
		// Only the id of the pushed group is used; the full group and its member list come from a
		// server lookup by that id.
		String groupData = JSON.parseObject(customNotification.getContent()).getString("content");
		ChatGroupCustom chatGroupCustom = JSONUtils.jsonToObject(groupData, ChatGroupCustom.class);
		if (chatGroupCustom != null) {
			RequestParams params = new RequestParams();
			params.put("id", chatGroupCustom.getId());
			GetDataFromServer getDataFromServer = new GetDataFromServer();
			getDataFromServer.postData(params, UrlManager.FIND_CHATGROUPBYID, new ObjectCallBack<ChatGroupCustom>() {
				@Override
				public void onSuccessMsg(String str) {
				}
				@Override
				public void onSuccess(ChatGroupCustom t) {
					// The group row is saved before its members, both taken from the server
					// response; the false flag is passed straight to saveChatGroupMemberList.
					new Chat_GroupDao(HtkHelper.getInstance()
							.getAppContext()).saveGroup(t);
					new Chat_GroupMemberDao(HtkHelper.getInstance()
							.getAppContext()).saveChatGroupMemberList(false, t,
							t.getMemberList());
				}
				@Override
				public void onSuccess(List<ChatGroupCustom> t) {
				}
				// Failures are ignored, so the group is not stored and nothing is retried.
				@Override
				public void onError(int errorCode, String msg) {
				}
			});
			
		}

	}
	/**
	 * 保存群成员
	 */
	private static void saveGroupMenList(CustomNotification customNotification){
		String groupData = JSON.parseObject(customNotification.getContent()).getString("content");
		ChatGroupCustom chatGroupCustom = JSONUtils.jsonToObject(groupData, ChatGroupCustom.class);
		// Unlike saveCreateGroup, members are written straight from the pushed payload without
		// asking the server.
		if (chatGroupCustom != null) {
			new Chat_GroupMemberDao(HtkHelper.getInstance()
					.getAppContext()).saveChatGroupMemberList(false, chatGroupCustom,
					chatGroupCustom.getMemberList());
		}
	}
	/**
	 * 删除群组和对应的会话
	 */
	private static void deleteGroup(CustomNotification customNotification){
		String groupData = JSON.parseObject(customNotification.getContent()).getString("content");
		ChatGroupCustom chatGroupCustom = JSONUtils.jsonToObject(groupData, ChatGroupCustom.class);
		if (chatGroupCustom == null) {
			return;
		}
		// Two ids are used: the local group id removes the group row, while thrgroupid identifies
		// the recent chat session to drop.
		new Chat_GroupDao(HtkHelper.getInstance().getAppContext()).deleteGroup(chatGroupCustom.getId());
		SessionUtils.deleteRecentContactSession(chatGroupCustom.getThrgroupid());
	}
	/**
	 * 保存群组名称
	 */
	private static void saveGroupName(CustomNotification customNotification){
		// The group JSON is read from the key "action_updategroupname", not "content"; only its
		// groupname is written, to the row matched by its id.
		String groupData = JSON.parseObject(customNotification.getContent()).getString("action_updategroupname");
		ChatGroupCustom chatGroupCustom = JSONUtils.jsonToObject(groupData, ChatGroupCustom.class);
		if (chatGroupCustom == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("groupname", chatGroupCustom.getGroupname());
		DBManager.getInstance().updateGroup(chatGroupCustom.getId(), values);
	}
	/**
	 * 更新群成员名称
	 */
	private static void updateGroupUserName(CustomNotification customNotification){
		JSONObject jsonObject = JSON.parseObject(customNotification.getContent());
		// The group id sits under the action's own key, next to "userid" and "username"; all three
		// go to the member-name update as read, with no check that they are present.
		String groupId = jsonObject.getString("action_updategroupusername");
		String userId = jsonObject.getString("userid");
		String userName = jsonObject.getString("username");
		DBManager.getInstance().updateChatGroupMemberName(groupId, userId, userName);
	}
	/**
	 * 收到医生认证信息后重新获取已认证医生列表
	 */
	private static void saveIdentificationDoctor(CustomNotification customNotification){
		String doc = JSON.parseObject(customNotification.getContent()).getString("content");
		DocSqcCustom docSqcCustom = JSONUtils.jsonToObject(doc, DocSqcCustom.class);
		// The pushed doctor data is only checked to parse and is not stored; instead the whole
		// verified-doctor list is fetched again through findToken(0), which leads to case 0 in
		// mHandler.
		if (docSqcCustom != null) {
			findToken(0);
		}
	}

	/**
	 * 删除某条讨论
	 */
	private static void deleteTopicCommentpraise(CustomNotification customNotification){
		String topicid = JSON.parseObject(customNotification.getContent()).getString("content");
		if (TextUtils.isEmpty(topicid)) {
			return;
		}
		// Deletes locally first, then forwards the same id to friends through SendCMDMessage, then
		// broadcasts.
		DBManager.getInstance().deleteTopicPraiseById(topicid);
		SendCMDMessage.sendCMDMessageDeletePraiseToFriend(topicid);
		//发送一条删除点赞或讨论信息广播
		Intent intent = new Intent("action_deletecp");
		HtkHelper.getInstance().getAppContext().sendBroadcast(intent, null);
	}
	/**
	 * 服务器推送的删除某个点赞
	 */
	private static void deleteFriendTopicpraise(CustomNotification customNotification){
		String topicid = JSON.parseObject(customNotification.getContent()).getString("content");
		if (TextUtils.isEmpty(topicid)) {
			return;
		}
		// Pushed counterpart of deleteTopicCommentpraise: same local delete and broadcast, but
		// nothing is forwarded.
		DBManager.getInstance().deleteTopicPraiseById(topicid);
		//发送一条删除点赞或讨论信息广播
		Intent intent = new Intent("action_deletecp");
		HtkHelper.getInstance().getAppContext().sendBroadcast(intent, null);
	}
	/**
	 * 删除个人话题信息
	 */
	private static void deleteTopic(CustomNotification customNotification) {
		String topicId = JSON.parseObject(customNotification.getContent())
				.getString("content");
		// The "content" value is a topic JSON and only its id is used, to remove the topic, all of
		// its praises and its comments.
		TopicCustom topicCustom = JSONUtils.jsonToObject(topicId,
				TopicCustom.class);
		if (topicCustom == null) {
			return;
		}
		//删除话题信息
		DBManager.getInstance().deleteHealthyTopic(topicCustom.getId());
		// 删除点赞信息
		DBManager.getInstance().deleteHealthyAllTopicPraise(
				topicCustom.getId());
		// 删除讨论信息
		DBManager.getInstance().deleteHealthyTopicCommectByTopicid(
				topicCustom.getId());
	}

	/**
	 * 删除用户基础资料
	 */
	private static void deleteUser(CustomNotification customNotification) {
		String user = JSON.parseObject(customNotification.getContent())
				.getString("action_deleteuser");
		Account account = JSONUtils.jsonToObject(user, Account.class);
		if (account == null) {
			return;
		}
		// Type 0 accounts are deleted outright. Other accounts are kept as relationtype 1 when
		// isMyAndYourContactMedicalFriend(id, 3) is true, and deleted otherwise. In every case any
		// friend request from that id is removed afterwards.
		if (account.getType() == 0) {
			HtkHelper.getInstance().deleteContact(account);
		} else {
			if (HtkHelper.getInstance().isMyAndYourContactMedicalFriend(account.getId(), 3)) {
				account.setRelationtype(1);
				HtkHelper.getInstance().saveContact(account, 0);
			} else {
				HtkHelper.getInstance().deleteContact(account);
			}
		}
		//删除好友申请信息
		DBManager.getInstance().deleteGRQ(account.getId());
	}

	/**
	 * 保存好友收藏资料信息
	 */
	private static void updateUserCollect(CustomNotification customNotification) {
		String collect = JSON.parseObject(customNotification.getContent())
				.getString("content");
		ResUserfavoriteCustom resUserfavoriteCustom = JSONUtils
				.jsonToObject(collect, ResUserfavoriteCustom.class);
		if (resUserfavoriteCustom == null) {
			return;
		}
		DBManager.getInstance().saveFriendCollect(resUserfavoriteCustom);
	}

	/**
	 * 更新用户基本资料信息
	 */
	private static void updateUserBaseInfo(CustomNotification customNotification) {
		String user = JSON.parseObject(customNotification.getContent())
				.getString("content");
		Account account = JSONUtils.jsonToObject(user, Account.class);
		if (account == null) {
			return;
		}
		// Saved with flag 1, as in updateUserInfo; the add paths below pass 0.
		HtkHelper.getInstance().saveContact(account, 1);
	}
	
	/**
	 * 保存讨论信息
	 */
	private static void updateUserHealthyTopicMsg(CustomNotification customNotification){
		String topic = JSON.parseObject(customNotification.getContent())
				.getString("content");
		TopicCustom topicCustom = JSONUtils.jsonToObject(topic, TopicCustom.class);
		if (topicCustom == null) {
			return;
		}
		// The topic is saved first, then each praise and each comment from the payload one by one;
		// null or empty lists are skipped.
		DBManager.getInstance().saveHealthyTopic(topicCustom);
		if (topicCustom.getTopicpraiseCustomList() != null
				&& topicCustom.getTopicpraiseCustomList().size() != 0) {
			// 更新对应话题点赞人数数据
			for (int j = 0; j < topicCustom.getTopicpraiseCustomList().size(); j++) {
				DBManager.getInstance().saveHealthyTopicPraise(
						topicCustom.getTopicpraiseCustomList().get(j));
			}
		}
		if (topicCustom.getCommentCommentreplyCustom() != null
				&& topicCustom.getCommentCommentreplyCustom().size() != 0) {
			// 更新对应话题讨论数据
			for (int j = 0; j < topicCustom.getCommentCommentreplyCustom()
					.size(); j++) {
				DBManager.getInstance().saveHealthyTopicCommect(
						topicCustom.getCommentCommentreplyCustom().get(j));
			}
		}
		// 保存未读话题信息，用于红点提示
		DBManager.getInstance().saveUnReadTopic(topicCustom.getUserid(), "1",
				topicCustom.getId(), topicCustom.getUpdatedate(),
				topicCustom.getUsericon());
		// 发送一个广播作为页面更新的标志
		Intent intent = new Intent("action_topicmsg");
		// Sends "action_topicmsg" and then "action_topicicon"; this first action name is the only
		// difference from updateUserHealthyTopic.
		HtkHelper.getInstance().getAppContext().sendBroadcast(intent, null);
		Intent intent2 = new Intent("action_topicicon");
		HtkHelper.getInstance().getAppContext().sendBroadcast(intent2, null);
	}
	
	/**
	 * 个人单个话题更新操作
	 */
	public static void updateUserHealthyTopic(
			CustomNotification customNotification) {
		String topic = JSON.parseObject(customNotification.getContent())
				.getString("content");
		TopicCustom topicCustom = JSONUtils.jsonToObject(topic,
				TopicCustom.class);
		if (topicCustom == null) {
			return;
		}
		// Same steps as updateUserHealthyTopicMsg: topic, then praises, then comments, then an
		// unread record flagged "1" for the red dot.
		DBManager.getInstance().saveHealthyTopic(topicCustom);
		if (topicCustom.getTopicpraiseCustomList() != null
				&& topicCustom.getTopicpraiseCustomList().size() != 0) {
			// 更新对应话题点赞人数数据
			for (int j = 0; j < topicCustom.getTopicpraiseCustomList().size(); j++) {
				DBManager.getInstance().saveHealthyTopicPraise(
						topicCustom.getTopicpraiseCustomList().get(j));
			}
		}
		if (topicCustom.getCommentCommentreplyCustom() != null
				&& topicCustom.getCommentCommentreplyCustom().size() != 0) {
			// 更新对应话题讨论数据
			for (int j = 0; j < topicCustom.getCommentCommentreplyCustom()
					.size(); j++) {
				DBManager.getInstance().saveHealthyTopicCommect(
						topicCustom.getCommentCommentreplyCustom().get(j));
			}
		}
		// 保存未读话题信息，用于红点提示
		DBManager.getInstance().saveUnReadTopic(topicCustom.getUserid(), "1",
				topicCustom.getId(), topicCustom.getUpdatedate(),
				topicCustom.getUsericon());
		// 发送一个广播作为页面更新的标志
		Intent intent = new Intent("action_topicinfo");
		// Broadcasts "action_topicinfo" rather than "action_topicmsg", followed by the shared
		// "action_topicicon".
		HtkHelper.getInstance().getAppContext().sendBroadcast(intent, null);
		Intent intent2 = new Intent("action_topicicon");
		HtkHelper.getInstance().getAppContext().sendBroadcast(intent2, null);
	}
	/**
	 * 个人基础资料更新操作
	 */
	public static void updateUserInfo(CustomNotification customNotification) {
		String reuser = JSON.parseObject(customNotification.getContent())
				.getString("content");
		Account account = JSONUtils.jsonToObject(reuser, Account.class);
		if (account == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("avatar", account.getShrinkavatar());
		// The whole parsed account is saved with flag 1.
		HtkHelper.getInstance().saveContact(account, 1);
	}
	
	/**
	 * 监听tipmessage事件
	 */
	public static void sendTipMsg(CustomNotification customNotification) {
		String sTipMessageBody = JSON.parseObject(customNotification.getContent())
				.getString("content");
		TipMessageBody tipMessageBody = JSONUtils.jsonToObject(sTipMessageBody, TipMessageBody.class);
		if (tipMessageBody == null) {
			return;
		}
		// The recipient id and text come from the payload; the two boolean flags are fixed as true
		// and false for every pushed tip.
		TipMessage.sentTipMessage(tipMessageBody.getToUserId(), tipMessageBody.getMsg(), true, false);
	}

	/**
	 * 添加医疗服务人员
	 */
	private static void ContactMedical(CustomNotification customNotification) {
		String strAccount = JSON.parseObject(customNotification.getContent())
				.getString("content");
		Account account = JSONUtils.jsonToObject(strAccount, Account.class);
		if (account == null) {
			return;
		}
		// Saved with flag 0, the same call ContactAddFriend makes.
		HtkHelper.getInstance().saveContact(account, 0);
	}

	/**
	 * 删除好友
	 */
	private static void ContactDeleteFriend(
			CustomNotification customNotification) {
		String strAccount = JSON.parseObject(customNotification.getContent())
				.getString("content");
		Account account = JSONUtils.jsonToObject(strAccount, Account.class);
		if (account == null) {
			return;
		}
		// Both the contact and the recent session keyed by the same account id are removed.
		HtkHelper.getInstance().deleteContact(account);
		SessionUtils.deleteRecentContactSession(account.getId());
	}

	/**
	 * 添加好友
	 */
	private static void ContactAddFriend(CustomNotification customNotification) {
		String strAccount = JSON.parseObject(customNotification.getContent())
				.getString("content");
		Account account = JSONUtils.jsonToObject(strAccount, Account.class);
		if (account == null) {
			return;
		}
		HtkHelper.getInstance().saveContact(account, 0);
	}

	/**
	 * 添加好友申请
	 */
	private static void ContactAddGRQ(CustomNotification customNotification) {
		String strAddGRQ = JSON.parseObject(customNotification.getContent())
				.getString("content");
		Chat_GRQ grq = JSONUtils.jsonToObject(strAddGRQ, Chat_GRQ.class);
		if (grq == null) {
			return;
		}
		// The request is handed to HtkHelper first; the broadcast then goes through its broadcast
		// manager rather than the app context used elsewhere in this class.
		HtkHelper.getInstance().notifyNewIviteMessage(grq);
		// 好友申请已更新通知
		HtkHelper
				.getInstance()
				.getBroadcastManager()
				.sendBroadcast(new Intent("action_friend_grq_changed"));
	}

	private static void VsersionUpdate(CustomNotification customNotification) {
		String strAppVersion = JSONObject.parseObject(customNotification.getContent())
				.getString("content");
		AppInfo appinfo = JSONUtils.jsonToObject(strAppVersion, AppInfo.class);
		if (appinfo == null) {
			return;
		}
		// Only when VersionComparison on the pushed version yields 1 are the upgrade flag, text
		// and version stored and "vsersion_upgrade" broadcast; any other result returns with
		// nothing changed.
		if (Integer.valueOf(
				VersionUpdate.VersionComparison(appinfo.getVersion()))== 1) {
			HtkHelper.getInstance().setAppVersionIsNews(false);
			HtkHelper.getInstance().setAppUpgradeContent(appinfo.getContent());
			HtkHelper.getInstance().setAppUpgradeVersion(appinfo.getVersion());
		}else{
			return;
		}
		HtkHelper
		.getInstance()
		.getBroadcastManager()
		.sendBroadcast(new Intent("vsersion_upgrade"));
	}
	private static void findDoctorCustomListByAgentidAndIspass(String token) {
		RequestParams params = new RequestParams();
		// The query asks for doctors tied to the current user as agentid with ispass 3, signed
		// with the token obtained in findToken.
		params.put("agentid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("ispass", 3);
		params.put("token", token);
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.getList(
				params,
				UrlManager.FIND_DOCTOR_CUSTOM_LIST_BY_AGENTID_AND_ISPASS,
				new ObjectCallBack<DoctorCustom>() {

					@Override
					public void onSuccessMsg(String str) {
					}

					@Override
					public void onSuccess(DoctorCustom t) {
					}

					@Override
					public void onSuccess(List<DoctorCustom> t) {
						// A null or empty list writes nothing, so previously saved doctors stay as
						// they were.
						if (t != null && t.size() > 0) {
							DBManager.getInstance().saveIdentificationDoctorList(t);
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						// Errors are only logged and the request is not retried.
						Log.d("获取已经认证医生错误：", msg);
					}
				});
	}
	private static void findToken(final int optType) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo value) {
				// Runs in the token callback and hands off to mHandler: optType becomes what,
				// which selects the handler case, and the token travels in the message's Bundle.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", value.getToken());
				mHandler.sendMessage(msg);
			}

			// Both error callbacks are empty, so a token failure ends the chain silently and no
			// doctor list is requested.
			@Override
			public void onError(int errorCode, String msg) {

			}

            @Override
            public void onError(String msg) {

            }
        });
	}
}
