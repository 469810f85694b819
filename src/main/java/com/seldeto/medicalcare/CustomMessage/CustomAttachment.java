/*
 * Base class for custom attachments. It keeps the type code set by the subclass and calls the
 * subclass's parseData only for non-null data. It wraps the subclass's packData result with that
 * code through CustomAttachParser.packData and ignores the send flag.
 */
package com.seldeto.medicalcare.CustomMessage;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    public CustomAttachment(int type) {
        this.type = type;
    }

    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }

    public int getType() {
        return type;
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
