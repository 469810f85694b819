/*
 * Serializable JavaBean holding one comment's avatar, content, createdate and nickname. All four
 * are Strings that start null and are stored as given.
 */
package com.seldeto.medicalcare.domain;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the fields. Changing them breaks
 * deserialization of earlier serialized copies.
 */
public class FlvSpreadCommentCustom implements Serializable {
    private String avatar;

    private String content;

    private String createdate;

    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
