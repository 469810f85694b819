/*
 * Shows a voice message. Incoming messages get the incoming sound icon and an unread dot; outgoing
 * ones get the outgoing icon and their send state. A tap, when the listener does not take it,
 * builds a ChatRowVoicePlayClickListener with this row's icon, dot, adapter and activity, and runs
 * it on the bubble.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.service.ChatRowVoicePlayClickListener;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Chat row for voice messages. A tap plays the sound through ChatRowVoicePlayClickListener; an
 * unheard incoming message shows a dot until it is played.
 */
public class BaseChatRowVoice extends BaseChatRow {

    private ImageView voiceImageView;
    private ImageView readStatusView;

    public BaseChatRowVoice(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_voice
                : R.layout.chat_row_sent_voice, this);
    }

    @Override
    protected void onFindViewById() {
        voiceImageView = (ImageView) findViewById(R.id.iv_voice);
        readStatusView = (ImageView) findViewById(R.id.iv_unread_voice);
    }

    @Override
    protected void onSetUpView() {
        if (message.getDirect() == MsgDirectionEnum.In) {
            voiceImageView.setImageResource(R.drawable.nim_audio_3);
            // A read message hides the dot with INVISIBLE rather than GONE, so the row's layout
            // does not shift. Any other status shows the dot.
            readStatusView.setVisibility(message.getStatus() == MsgStatusEnum.read ? View.INVISIBLE : View.VISIBLE);
        } else {
            voiceImageView.setImageResource(R.drawable.nim_audio_out_3);
            handleSendMessage();
        }
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        // A new listener is built for each tap with the current views. The activity passed may be
        // null when the row's context is not an Activity.
        new ChatRowVoicePlayClickListener(message, voiceImageView, readStatusView, adapter, activity).onClick(bubbleLayout);
    }
}
