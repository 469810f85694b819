/*
 * Callbacks from the main chat input bar: send, the voice, extension and emoji toggles, text field
 * clicks, and hold-to-talk touches.
 */
package com.seldeto.medicalcare.service;

import android.view.MotionEvent;
import android.view.View;

/**
 * 聊天主输入栏回调
 */
public interface ChatPrimaryMenuListener {
	void onSendBtnClicked(String content);

	void onToggleVoiceBtnClicked();

	void onToggleExtendClicked();

	void onToggleEmojiconClicked();

	void onEditTextClicked();

	boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
}
