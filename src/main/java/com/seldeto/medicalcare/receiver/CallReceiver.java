/*
 * Opens the call screen for an incoming-call broadcast. The caller comes from the "from" extra,
 * and the "type" extra picks the video or voice activity. The chosen activity is started as an
 * incoming call.
 */
package com.seldeto.medicalcare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldeto.medicalcare.activity.VideoCallActivity;
import com.seldeto.medicalcare.activity.VoiceCallActivity;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

/**
 * 来电广播("incomecall"，由MainActivity在收到音视频来电时发出)：打开对应的通话界面
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String from = intent.getStringExtra("from");
		// Without a caller there is nothing to show, so the broadcast is ignored.
		if (from == null) {
			return;
		}
		// Any type other than AVChatType.VIDEO, including a missing one, opens the voice screen.
		Class<?> target = intent.getSerializableExtra("type") == AVChatType.VIDEO ? VideoCallActivity.class
				: VoiceCallActivity.class;
		context.startActivity(new Intent(context, target).putExtra("username", from)
				.putExtra("chatId", intent.getLongExtra("chatId", 0)).putExtra("isComingCall", true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
