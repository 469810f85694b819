/*
 * Holds one comment on a topic: the ids of the comment, the user and the topic, the comment text,
 * an update date string and a nickname.
 */
package com.seldeto.medicalcare.domain;

public class TopiccommentCustom{
    private String id;

    private String userid;

    private String context;

    private String updatedate;

    private String topicid;

    private String nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid == null ? null : userid.trim();
    }

    public String getContext() {
        return context;
    }

    /**
     * The comment text is trimmed as well, so leading and trailing spaces are dropped and null
     * stays null.
     */
    public void setContext(String context) {
        this.context = context == null ? null : context.trim();
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid == null ? null : topicid.trim();
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The nickname is stored as given, without trimming.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
