/*
 * Callbacks from the chat input menu: sending text, choosing a big emoticon, and hold-to-talk
 * touches.
 */
package com.seldeto.medicalcare.service;

import android.view.MotionEvent;
import android.view.View;

import com.seldeto.medicalcare.domain.SysEmoticon;

/**
 * 聊天输入菜单回调
 */
public interface ChatInputMenuListener {
	void onSendMessage(String content);

	void onBigExpressionClicked(SysEmoticon emoticon);

	boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
}
