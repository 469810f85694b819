/*
 * Shows a big expression picture for a text message whose content is the bracketed expression
 * name. The picture is looked up through the emotion info provider by that name and the
 * expression_id from the remote extension. It falls back to a default picture whenever any part is
 * missing. Outgoing rows also show their send state.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.SysEmoticon;
import com.seldeto.medicalcare.utils.HtkInitProvider;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * Chat row for a big expression sent as text: the content is "[name]" and the remote extension's
 * expression_id names the picture, looked up through the emotion info provider.
 */
public class BaseChatRowBigExpression extends BaseChatRow {

    private ImageView imageView;

    public BaseChatRowBigExpression(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_bigexpression
                : R.layout.chat_row_sent_bigexpression, this);
    }

    @Override
    protected void onFindViewById() {
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void onSetUpView() {
        // The default is set first so a recycled row never shows the previous picture, and it
        // stays whenever the lookup cannot run or finds nothing.
        imageView.setImageResource(R.drawable.em_default_expression);
        Map<String, Object> ext = message.getRemoteExtension();
        String content = message.getContent();
        if (ext != null && ext.get("expression_id") != null && content != null
                && HtkInitProvider.getInstance().getEmotionInfoProvider() != null) {
            // Removes every bracket, wherever it appears; for example "[smile]" becomes "smile".
            String name = content.replace("[", "").replace("]", "");
            SysEmoticon emoticon = HtkInitProvider.getInstance().getEmotionInfoProvider()
                    .getEmoticonInfo(name, String.valueOf(ext.get("expression_id")));
            if (emoticon != null) {
                // getBigIcon is used as a drawable resource id.
                imageView.setImageResource(emoticon.getBigIcon());
            }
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
    }
}
