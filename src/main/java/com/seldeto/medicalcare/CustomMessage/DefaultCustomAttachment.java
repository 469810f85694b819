/*
 * Fallback for unrecognised type codes. It keeps the data object as a JSON string and parses it
 * again when packed, so its output always carries type 0.
 */
package com.seldeto.medicalcare.CustomMessage;

import com.alibaba.fastjson.JSONObject;

public class DefaultCustomAttachment extends CustomAttachment {

    /**
     * 默认的自定义消息格式，无该类型消息对应的数据解析。
     */
    private String content;

    public DefaultCustomAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = null;
        try {
            // If the string fails to parse, data stays null and the packed envelope has no "data"
            // key.
            data = JSONObject.parseObject(content);
        } catch (Exception e) {
        }
        return data;
    }

    public String getContent() {
        return content;
    }
}
