/*
 * Builds tip messages for NIM chat sessions and either stores them only in local history or sends
 * them through MsgService. Every method creates the tip with MessageBuilder.createTipMessage,
 * marks it success and sets a CustomMessageConfig whose enableUnreadCount decides whether the tip
 * counts as unread. The first overloads differ only in where the session id and type come from.
 * The last method builds its own text from string resources, always stores locally without raising
 * the unread count, and is the only user of the static context.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class TipMessage {

	/**
	 * Read once when the class is initialised, so HtkHelper must already hold its app context the
	 * first time any method here runs.
	 */
	private static Context context = HtkHelper.getInstance().getAppContext();
	public TipMessage() {
	}

	/**
	 * Session id and type come from an existing message, and isHavetopiccontent becomes the tip
	 * text. With isLockSend true the tip is saved locally at its own timestamp and never sent;
	 * otherwise it is sent, with false marking a first send rather than a resend.
	 */
	public static void sentTipMessage(IMMessage message,String isHavetopiccontent,boolean isAddUnreadNum,boolean isLockSend){
		
		IMMessage imMessage = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
		imMessage.setContent(isHavetopiccontent);
		imMessage.setStatus(MsgStatusEnum.success);
		CustomMessageConfig config = new CustomMessageConfig();
		config.enableUnreadCount = isAddUnreadNum;
		imMessage.setConfig(config);
		if (isLockSend) {
			NIMClient.getService(MsgService.class).saveMessageToLocalEx(imMessage, true,imMessage.getTime());
		}else {
			NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
		}
	}
	/**
	 * Same flow as the IMMessage overload, with the session taken from a custom notification.
	 */
	public static void sentTipMessage(CustomNotification message,String isHavetopiccontent,boolean isAddUnreadNum,boolean isLockSend){
		
		IMMessage imMessage = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
		imMessage.setContent(isHavetopiccontent);
		imMessage.setStatus(MsgStatusEnum.success);
		CustomMessageConfig config = new CustomMessageConfig();
		config.enableUnreadCount = isAddUnreadNum;
		imMessage.setConfig(config);
		if (isLockSend) {
			NIMClient.getService(MsgService.class).saveMessageToLocalEx(imMessage, true,imMessage.getTime());
		}else {
			NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
		}
	}
	/**
	 * Same flow, but the session type is fixed to P2P, so sessionId names the peer account.
	 */
	public static void sentTipMessage(String sessionId,String isHavetopiccontent,boolean isAddUnreadNum,boolean isLockSend){
		
		IMMessage imMessage = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);
		imMessage.setContent(isHavetopiccontent);
		imMessage.setStatus(MsgStatusEnum.success);
		CustomMessageConfig config = new CustomMessageConfig();
		config.enableUnreadCount = isAddUnreadNum;
		imMessage.setConfig(config);
		if (isLockSend) {
			NIMClient.getService(MsgService.class).saveMessageToLocalEx(imMessage, true,imMessage.getTime());
		}else {
			NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
		}
	}
	/**
	 * For a Team session the text is also put into the remote extension under the key content. On
	 * the local path the second argument of saveMessageToLocalEx is isAddUnreadNum, not the fixed
	 * true the other overloads pass.
	 */
	public static void sendGroupTipMessage(String sessionId , String isHavetopiccontent , boolean isAddUnreadNum,boolean isLockSend){
		Map<String,Object> remoteExtension_  = new HashMap<String, Object>(1);
		remoteExtension_.put("content",isHavetopiccontent);
		IMMessage imMessage = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.Team);
		imMessage.setRemoteExtension(remoteExtension_);
		imMessage.setContent(isHavetopiccontent);
	
		CustomMessageConfig config = new CustomMessageConfig();
		config.enableUnreadCount = isAddUnreadNum;
		imMessage.setConfig(config);
		imMessage.setStatus(MsgStatusEnum.success);
		if (isLockSend) {
			NIMClient.getService(MsgService.class).saveMessageToLocalEx(imMessage, isAddUnreadNum, imMessage.getTime());
		}else{
			NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
		}
	}
	public static void sentTipMessage(IMMessage message){
		
		IMMessage imMessage = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
		String dbMsg = "";
		if (message.getSessionType() == SessionTypeEnum.P2P) {
			// The + belongs to the else branch only: the current user's own message gets just the
			// byself string, while another sender's gets byother and contact_cancle_msg joined
			// with no space.
			dbMsg =  message.getFromAccount().equals(HtkHelper.getInstance().getCurrentUsernID()) ? context.getString(R.string.contact_cancle_msg_byself) : context.getString(R.string.contact_cancle_msg_byother) + context.getString(R.string.contact_cancle_msg);
		}else if (message.getSessionType()==SessionTypeEnum.Team) {
			String nickNamme= message.getFromNick();
			// Another member's message gets their nickname, a space, then contact_cancle_msg. For
			// any session type other than P2P or Team the content stays empty.
			dbMsg= message.getFromAccount().equals(HtkHelper.getInstance().getCurrentUsernID()) ? context.getString(R.string.contact_cancle_msg_byself) : nickNamme + " "+ context.getString(R.string.contact_cancle_msg) ;
		}
		imMessage.setContent(dbMsg);
		imMessage.setStatus(MsgStatusEnum.success);
		CustomMessageConfig config = new CustomMessageConfig();
		config.enableUnreadCount = false;
		imMessage.setConfig(config);
		NIMClient.getService(MsgService.class).saveMessageToLocalEx(imMessage, true,imMessage.getTime());
	
	}

}
