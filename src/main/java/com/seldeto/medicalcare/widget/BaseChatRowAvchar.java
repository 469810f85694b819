/*
 * Shows an audio or video call record: the layout depends on the message direction and the text is
 * the message content. The row never calls handleSendMessage, so it registers no status observer.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Chat row for an audio/video call record: the call icon and the record's text.
 */
public class BaseChatRowAvchar extends BaseChatRow {

    private TextView contentView;

    public BaseChatRowAvchar(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // The layout is picked from the direction of the message given to the constructor; a later
        // setUpView with another message does not change it.
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_avchat
                : R.layout.chat_row_sent_avchat, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(message.getContent());
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    /**
     * A tap does nothing here beyond what the listener does.
     */
    @Override
    protected void onBubbleClick() {
    }
}
