package com.seldeto.medicalcare.domain;

/**
 * Mutable JavaBean for one comment. It holds the commenter's userid, avatar and username, the
 * comment's own id, context text and updatedate, and the articleid it belongs to. All seven are
 * Strings that start null.
 */
public class ResArticlecomment {
    private String userid;

    private String id;

    private String avatar;

    private String username;

    /**
     * The comment text is stored as given; nothing here bounds its length or escapes its content.
     */
    private String context;

    private String updatedate;

    /**
     * The comment links to its article by id string only. No ResArticle object is held, so the
     * article must be loaded separately by id.
     */
    private String articleid;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }
}
