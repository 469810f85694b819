package com.seldeto.medicalcare.service;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * From onBubbleClick, true ends further handling and false lets the default handling run.
 */
public interface MessageListItemClickListener {

	/**
	 * 头像被点击的回调方法
	 * @param userAccount 被点击了头像的联系人
	 */
	void onUserAvatarClick(String userAccount);

	/**
	 * 当消息气泡被点击时回调这个方法
	 * @param message 被点击的消息
	 * @return false 默认后接的击处理事件,true 终止后续的处理
	 */
	boolean onBubbleClick(IMMessage message);

	/**
	 * 消息气泡被长按时的回调方法
	 * @param message 被长按的消息的气泡
	 */
	void onBubbleLongClick(IMMessage message);

	/**
	 * 消息重发时使用的回调方法
	 * @param message 需要重发的消息
	 */
	void onResendClick(IMMessage message);
}
