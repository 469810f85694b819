package com.seldeto.medicalcare.domain;

/**
 * Holds a tip message text and the string id of the user it is addressed to; both start null until
 * set.
 */
public class TipMessageBody {
    private String msg;

    private String toUserId;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
