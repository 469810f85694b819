/*
 * Serializable JavaBean pairing a memberNickName with a userid; it is the element type of
 * FlvSpreadCustom's member list, and both Strings start null.
 */
package com.seldeto.medicalcare.domain;

import java.io.Serializable;

public class FlvSpreadMemberCustom implements Serializable {
    private String memberNickName;

    private String userid;

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
