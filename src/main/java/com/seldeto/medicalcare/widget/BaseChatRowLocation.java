/*
 * Renders a chat row for a location message, choosing the received or sent layout by direction and
 * showing the attachment's address. Outgoing messages register the message callback and switch the
 * progress bar and status view by attachment status; incoming unread one-to-one messages send a
 * read receipt as soon as the row is set up. Tapping opens the map screen with the stored
 * coordinates and address.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatGaodeMapActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class BaseChatRowLocation extends BaseChatRow {

    private TextView locationView;
    private LocationAttachment location;

    public BaseChatRowLocation(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_location
                : R.layout.chat_row_sent_location, this);
    }

    @Override
    protected void onFindViewById() {
        locationView = (TextView) findViewById(R.id.tv_location);
    }

    @Override
    protected void onUpdateView() {
        // Updates refresh the whole adapter, so every visible row is bound again rather than only
        // this one.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSetUpView() {
        if (message.getMsgType() == MsgTypeEnum.location) {
            // The attachment is kept in a field because onBubbleClick reads it later, so a click
            // relies on setup having run for a location message.
            location = (LocationAttachment) message.getAttachment();
            locationView.setText(location.getAddress());
            if (message.getDirect() == MsgDirectionEnum.Out) {
                setMsgCalback();
                // Only transferred, transferring and fail change visibility; any other status
                // leaves both views as they were.
                switch (message.getAttachStatus()) {
                    case transferred:
                        progressBar.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case transferring:
                        progressBar.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        break;
                    case fail:
                        progressBar.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        break;
                }
            }else {
                // Unlike the image row, which waits for a tap, the receipt is sent when the row is
                // set up.
                if (!message.isRemoteRead() && message.getSessionType() == SessionTypeEnum.P2P)
                    NIMClient.getService(MsgService.class).sendMessageReceipt(message.getSessionId(), message);
            }

        }
    }

    @Override
    protected void onBubbleClick() {
        // The coordinates and address travel as separate extras, so the map screen needs no access
        // to the message.
        Intent intent = new Intent(context, ChatGaodeMapActivity.class);
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        intent.putExtra("address", location.getAddress());
        activity.startActivity(intent);
    }
}
