/*
 * A custom attachment carrying one int under the key "value": a new instance picks a random value,
 * packData writes it to JSON, and parseData reads it back over the random pick.
 */
package com.seldeto.medicalcare.CustomMessage;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * 猜拳消息: value 是出的拳 (1 石头, 2 剪刀, 3 布)
 */
public class GuessAttachment extends CustomAttachment {

    private static final String KEY_VALUE = "value";

    private int value;

    public GuessAttachment() {
        super(CustomAttachmentType.Guess);
        // nextInt(3) yields 0 to 2, so value becomes 1, 2 or 3.
        value = new Random().nextInt(3) + 1;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_VALUE, value);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        value = data.getIntValue(KEY_VALUE);
    }
}
