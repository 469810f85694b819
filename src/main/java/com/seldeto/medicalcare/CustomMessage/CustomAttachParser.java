/*
 * Converts custom message attachment JSON of the form {"type":n,"data":{...}} into attachment
 * objects, and builds that same envelope for output. parse picks a class by the type code from
 * CustomAttachmentType, then fills it from the data object. packData is the shared writer that the
 * attachments' toJson methods call, so parsed and packed JSON agree on the keys "type" and "data".
 */
package com.seldeto.medicalcare.CustomMessage;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";
    private static final long serialVersionUID = 1L;

    @Override
    public MsgAttachment parse(String json) {
        // Stays null, and is returned as null, when the JSON cannot be parsed or lacks a type.
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // A missing "type" key yields a null Integer; unboxing it throws, the catch below logs
            // it, and parse returns null.
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.Guess:
                    attachment = new GuessAttachment();
                    break;
                // SnapChatAttachment extends FileAttachment rather than CustomAttachment, so it is
                // built straight from data and skips fromJson; null data makes its load throw, and
                // parse returns null.
                case CustomAttachmentType.SnapChat:
                    return new SnapChatAttachment(data);
                case CustomAttachmentType.Sticker:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachmentType.RTS:
                    attachment = new RTSAttachment();
                    break;
                // Unknown codes, including 0, keep the raw data in a DefaultCustomAttachment
                // instead of failing.
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            // fromJson ignores null data, so an envelope without "data" yields an attachment with
            // default field values.
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            // An exception thrown inside fromJson comes after the assignment, so the partly filled
            // attachment is still returned.
            Log.e("CustomAttachParser", "failed to parse custom attachment", e);
        }
        return attachment;
    }

    /**
     * Example: type 4 with {"flag":1} gives {"type":4,"data":{"flag":1}}; with null data the
     * result is {"type":4} with no data key.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
