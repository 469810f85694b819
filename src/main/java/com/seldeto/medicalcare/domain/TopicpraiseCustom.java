/*
 * Records one praise of a topic: who gave it (userid, nickname, praiseRemarkName), which topic it
 * belongs to (topicid), when (createdate) and its own id. All are strings that start null.
 */
package com.seldeto.medicalcare.domain;

public class TopicpraiseCustom {
    private String userid;

    private String id;

    private String topicid;

    /**
     * Kept as raw text; nothing here parses it or orders praises by it.
     */
    private String createdate;

    private String nickname;

    /**
     * Separate from nickname; neither getter falls back to the other.
     */
    private String praiseRemarkName;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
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

    public String getPraiseRemarkName() {
        return praiseRemarkName;
    }

    public void setPraiseRemarkName(String praiseRemarkName) {
        this.praiseRemarkName = praiseRemarkName;
    }
}
