/*
 * Shows a file message as its display name and a formatted size. Outgoing rows add the send
 * progress and the resend icon from the base class. A tap on the bubble, when the listener does
 * not take it, starts ChatShowNormalFileActivity with the bound message.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatShowNormalFileActivity;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Chat row for file messages: the file name and size. A tap opens the file through
 * ChatShowNormalFileActivity, which downloads it first. Image, video and custom rows extend it for
 * the shared transfer handling.
 */
public class BaseChatRowFile extends BaseChatRow {

    protected TextView fileNameView;
    protected TextView fileSizeView;

    public BaseChatRowFile(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_file
                : R.layout.chat_row_sent_file, this);
    }

    @Override
    protected void onFindViewById() {
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        // Setting percentageView here lets handleSendMessage show the percentage while the file is
        // sending.
        percentageView = (TextView) findViewById(R.id.percentage);
    }

    @Override
    protected void onSetUpView() {
        // The attachment must be a FileAttachment, or this cast throws.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPathForSave();
        // Name and size are written only when the attachment reports a save path.
        if (path != null) {
            File file = new File(path);
            fileNameView.setText(attachment.getDisplayName());
            // formatFileSize turns the byte count into a short, locale-aware string with a unit
            // such as kB or MB.
            fileSizeView.setText(Formatter.formatFileSize(context, attachment.getSize()));
        }
        if (message.getDirect() == MsgDirectionEnum.Out) {
            handleSendMessage();
        }
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        // Passes the bound message under the extra key msgbody.
        context.startActivity(new Intent(context, ChatShowNormalFileActivity.class).putExtra("msgbody", message));
    }
}
