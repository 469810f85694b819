/*
 * Shows a tip message as its content text in one layout, whatever the message direction; a tap
 * does nothing beyond the listener.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Chat row for a tip message (revoked message, group changes, ...): its text centred in the list.
 */
public class BaseChatTip extends BaseChatRow {

    private TextView contentView;

    public BaseChatTip(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // The same layout serves both directions.
        inflater.inflate(R.layout.chat_row_tip, this);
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

    @Override
    protected void onBubbleClick() {
    }
}
