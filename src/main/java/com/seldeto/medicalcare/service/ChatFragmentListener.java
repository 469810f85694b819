/*
 * Hooks the chat screen calls into its host to set message attributes, handle clicks and supply
 * custom rows.
 */
package com.seldeto.medicalcare.service;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天界面的回调，由具体聊天界面实现
 */
public interface ChatFragmentListener {
	/**
	 * 发送消息前设置消息属性
	 */
	void onSetMessageAttributes(IMMessage message);

	void onEnterToChatDetails();

	void onAvatarClick(String username);

	/**
	 * 返回true表示已处理
	 */
	boolean onMessageBubbleClick(IMMessage message);

	void onMessageBubbleLongClick(IMMessage message);

	/**
	 * 返回true表示已处理
	 */
	boolean onExtendMenuItemClick(int itemId, View view);

	/**
	 * Supplies the provider used to build custom message rows.
	 */
	CustomChatRowProvider onSetCustomChatRowProvider();
}
