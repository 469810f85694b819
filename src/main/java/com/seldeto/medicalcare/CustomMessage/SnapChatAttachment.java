/*
 * File attachment of type 2, stored as an envelope whose data holds path, md5, url and size. The
 * parser builds it through the JSONObject constructor. toJson writes the same keys back, and the
 * inherited FileAttachment fields hold the values.
 */
package com.seldeto.medicalcare.CustomMessage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class SnapChatAttachment extends FileAttachment {

    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";

    public SnapChatAttachment() {
    }

    public SnapChatAttachment(JSONObject json) {
        load(json);
    }

    /*
     * ****************************** 实现方法 **********************************
     */

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // The local path is written only for the local copy (send false), so a sent message
            // carries url, md5 and size. For example, path "/a.jpg" with send true is left out.
            if (!send && !TextUtils.isEmpty(path)) {
                data.put(KEY_PATH, path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }
            data.put(KEY_URL, url);
            // size always appears, even as 0, because it is a primitive.
            data.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, data);
    }

    /*
     * ****************************** 私有方法 **********************************
     */

    private void load(JSONObject json) {
        // Keys that are absent read as null strings.
        path = json.getString(KEY_PATH);
        md5 = json.getString(KEY_MD5);
        url = json.getString(KEY_URL);
        // A missing size defaults to 0 instead of failing on a null unbox.
        size = json.containsKey(KEY_SIZE) ? json.getLong(KEY_SIZE) : 0;
    }
}
