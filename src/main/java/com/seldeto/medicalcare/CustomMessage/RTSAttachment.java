/*
 * Type 4 attachment that carries one byte under "flag" inside the base class envelope. getContent
 * picks a string resource from the app context: flag 0 gives app_name, and any other value gives
 * anonymous. The parser builds this class with the no-arg constructor and then fills flag through
 * parseData.
 */
package com.seldeto.medicalcare.CustomMessage;

import com.alibaba.fastjson.JSONObject;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;

public class RTSAttachment extends CustomAttachment {

    private byte flag;

    public RTSAttachment() {
        super(CustomAttachmentType.RTS);
    }

    public RTSAttachment(byte flag) {
        this();
        this.flag = flag;
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put("flag", flag);
        return object;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing "flag" key gives a null Byte, and unboxing it throws inside
        // CustomAttachParser.parse.
        this.flag = data.getByte("flag");
    }

    public byte getFlag() {
        return flag;
    }

    public String getContent() {
        return HtkHelper.getInstance().getAppContext().getString(getFlag()==0? R.string.app_name: R.string.anonymous);
    }
}
