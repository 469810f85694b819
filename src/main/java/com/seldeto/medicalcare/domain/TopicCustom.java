/*
 * Carries one topic as a flat set of fields: the author's ids, names and pictures, the text, share
 * and video data, and three child lists for comment replies, praises and attached files. No method
 * derives anything, and each getter returns exactly what its setter stored. A list that was never
 * set therefore reads as null rather than empty, and callers must check before iterating. Lists
 * are kept by reference, so changes made to a list after setting it show through the getter.
 */
package com.seldeto.medicalcare.domain;

import java.util.List;

public class TopicCustom {
    private List<VCommentCommentreplyCustom> commentCommentreplyCustom;

    private String id;

    /**
     * Each TopicpraiseCustom carries its own topicid; nothing here checks that it equals this
     * topic's id.
     */
    private List<TopicpraiseCustom> topicpraiseCustomList;

    /**
     * Attached files, each with a url and a separate video thumbnail url.
     */
    private List<TopicFile> topicFileList;

    private String userid;

    /**
     * Kept as a raw String; this class does no date parsing or format check.
     */
    private String updatedate;

    private String context;

    /**
     * A single String despite the plural name; this class neither splits nor validates it.
     */
    private String articleImgUrls;

    private String usericon;

    private String shareid;

    private String articleTitle;

    /**
     * usericon and avatar are independent fields, and neither getter falls back to the other when
     * one is null.
     */
    private String avatar;

    /**
     * A boxed Integer, so an absent value stays null; auto-unboxing it to int while it is null
     * throws NullPointerException.
     */
    private Integer sharesource;

    private String userType;

    private String flvCoverUrl;

    private String flvSpreadTitle;

    private String nickname;

    /**
     * Stored apart from nickname, and no getter chooses between the two, so callers decide which
     * one to show.
     */
    private String remarkName;

    public List<VCommentCommentreplyCustom> getCommentCommentreplyCustom() {
        return commentCommentreplyCustom;
    }

    public void setCommentCommentreplyCustom(List<VCommentCommentreplyCustom> commentCommentreplyCustom) {
        this.commentCommentreplyCustom = commentCommentreplyCustom;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<TopicpraiseCustom> getTopicpraiseCustomList() {
        return topicpraiseCustomList;
    }

    public void setTopicpraiseCustomList(List<TopicpraiseCustom> topicpraiseCustomList) {
        this.topicpraiseCustomList = topicpraiseCustomList;
    }

    public List<TopicFile> getTopicFileList() {
        return topicFileList;
    }

    public void setTopicFileList(List<TopicFile> topicFileList) {
        this.topicFileList = topicFileList;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getArticleImgUrls() {
        return articleImgUrls;
    }

    public void setArticleImgUrls(String articleImgUrls) {
        this.articleImgUrls = articleImgUrls;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getSharesource() {
        return sharesource;
    }

    public void setSharesource(Integer sharesource) {
        this.sharesource = sharesource;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFlvCoverUrl() {
        return flvCoverUrl;
    }

    public void setFlvCoverUrl(String flvCoverUrl) {
        this.flvCoverUrl = flvCoverUrl;
    }

    public String getFlvSpreadTitle() {
        return flvSpreadTitle;
    }

    public void setFlvSpreadTitle(String flvSpreadTitle) {
        this.flvSpreadTitle = flvSpreadTitle;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }
}
