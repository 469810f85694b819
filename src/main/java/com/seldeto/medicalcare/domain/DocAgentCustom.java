/*
 * Mutable bean of five independent string fields with a getter and setter each; setters store the
 * argument as given, null included, and nothing ties one field's value to another.
 */
package com.seldeto.medicalcare.domain;

public class DocAgentCustom {
    private String id;

    private String nickname;

    /**
     * Holds whatever string is set; no URL or format check is made.
     */
    private String avatar;

    private String truename;

    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
