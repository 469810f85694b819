/*
 * Serializable JavaBean that combines a record's own fields (title, intro, fee, category id,
 * creator id, dates and three stream URLs) with joined data. The joined data covers category name
 * and icon, author nickname, avatar, intro and type, comment and member lists, attachments, and a
 * nested instance of this same class. Accessors store and return values without copying or
 * validating. Lists and the nested object are held by reference, so the objects returned by
 * getters share state with this one.
 */
package com.seldeto.medicalcare.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class FlvSpreadCustom implements Serializable {
    /**
     * BigDecimal keeps fee exact. It is null until set, and nothing here checks its sign or scale.
     */
    private BigDecimal fee;

    /**
     * A plain String field that is not transient, so it is written out by default Java
     * serialization along with every other field.
     */
    private String pwd;

    private String title;

    private String id;

    private String intro;

    /**
     * objecttype, isplay, isrecommend, isPay, feetype and isMember are all Integer, so each can be
     * null. Compare them with equals, or null-check before unboxing, to avoid a
     * NullPointerException.
     */
    private Integer objecttype;

    private String coverurl;

    private Integer isplay;

    private Integer isrecommend;

    /**
     * flvcategoryid holds an id, while flvCategoryName and flvCategoryIconUrl hold display data.
     * Nothing here keeps the three consistent.
     */
    private String flvcategoryid;

    private String nickname;

    private String flvCategoryName;

    private String avatar;

    /**
     * createdate and playdate are Strings, so parsing and format checks are left to the caller.
     */
    private String createdate;

    private String createuserid;

    /**
     * This field has the class's own type, so instances can nest. Code that walks the structure
     * recursively must stop at a null field, and serializing the outer object also serializes the
     * nested one.
     */
    private FlvSpreadCustom flvSpreadfileinfo;

    private Integer isPay;

    private String playdate;

    private Integer feetype;

    private String flvCategoryIconUrl;

    /**
     * Both lists are stored by reference. Serialization succeeds only if the list implementations
     * are Serializable; their element types, FlvSpreadCommentCustom and FlvSpreadMemberCustom,
     * both implement it.
     */
    private List<FlvSpreadCommentCustom> flvSpreadCommentCustomList;

    private List<FlvSpreadMemberCustom> flvSpreadMemberList;

    private Integer isMember;

    private String jobTitleName;

    /**
     * origurl, pushurl and rtmppullurl are independent Strings with no format check, and setting
     * one does not affect the others.
     */
    private String origurl;

    private String pushurl;

    private String rtmppullurl;

    /**
     * Serializing this object also serializes this list, which requires both the list class and
     * SysAttachment to be Serializable.
     */
    private List<SysAttachment> sysAttachmentList;

    private String userIntro;

    /**
     * userType is a String, so comparisons against expected values must use equals, not ==.
     */
    private String userType;

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Integer getObjecttype() {
        return objecttype;
    }

    public void setObjecttype(Integer objecttype) {
        this.objecttype = objecttype;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public Integer getIsplay() {
        return isplay;
    }

    public void setIsplay(Integer isplay) {
        this.isplay = isplay;
    }

    public Integer getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(Integer isrecommend) {
        this.isrecommend = isrecommend;
    }

    public String getFlvcategoryid() {
        return flvcategoryid;
    }

    public void setFlvcategoryid(String flvcategoryid) {
        this.flvcategoryid = flvcategoryid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFlvCategoryName() {
        return flvCategoryName;
    }

    public void setFlvCategoryName(String flvCategoryName) {
        this.flvCategoryName = flvCategoryName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public FlvSpreadCustom getFlvSpreadfileinfo() {
        return flvSpreadfileinfo;
    }

    public void setFlvSpreadfileinfo(FlvSpreadCustom flvSpreadfileinfo) {
        this.flvSpreadfileinfo = flvSpreadfileinfo;
    }

    public Integer getIsPay() {
        return isPay;
    }

    public void setIsPay(Integer isPay) {
        this.isPay = isPay;
    }

    public String getPlaydate() {
        return playdate;
    }

    public void setPlaydate(String playdate) {
        this.playdate = playdate;
    }

    public Integer getFeetype() {
        return feetype;
    }

    public void setFeetype(Integer feetype) {
        this.feetype = feetype;
    }

    public String getFlvCategoryIconUrl() {
        return flvCategoryIconUrl;
    }

    public void setFlvCategoryIconUrl(String flvCategoryIconUrl) {
        this.flvCategoryIconUrl = flvCategoryIconUrl;
    }

    public List<FlvSpreadCommentCustom> getFlvSpreadCommentCustomList() {
        return flvSpreadCommentCustomList;
    }

    public void setFlvSpreadCommentCustomList(List<FlvSpreadCommentCustom> flvSpreadCommentCustomList) {
        this.flvSpreadCommentCustomList = flvSpreadCommentCustomList;
    }

    public List<FlvSpreadMemberCustom> getFlvSpreadMemberList() {
        return flvSpreadMemberList;
    }

    public void setFlvSpreadMemberList(List<FlvSpreadMemberCustom> flvSpreadMemberList) {
        this.flvSpreadMemberList = flvSpreadMemberList;
    }

    public Integer getIsMember() {
        return isMember;
    }

    public void setIsMember(Integer isMember) {
        this.isMember = isMember;
    }

    public String getJobTitleName() {
        return jobTitleName;
    }

    public void setJobTitleName(String jobTitleName) {
        this.jobTitleName = jobTitleName;
    }

    public String getOrigurl() {
        return origurl;
    }

    public void setOrigurl(String origurl) {
        this.origurl = origurl;
    }

    public String getPushurl() {
        return pushurl;
    }

    public void setPushurl(String pushurl) {
        this.pushurl = pushurl;
    }

    public String getRtmppullurl() {
        return rtmppullurl;
    }

    public void setRtmppullurl(String rtmppullurl) {
        this.rtmppullurl = rtmppullurl;
    }

    public List<SysAttachment> getSysAttachmentList() {
        return sysAttachmentList;
    }

    public void setSysAttachmentList(List<SysAttachment> sysAttachmentList) {
        this.sysAttachmentList = sysAttachmentList;
    }

    public String getUserIntro() {
        return userIntro;
    }

    public void setUserIntro(String userIntro) {
        this.userIntro = userIntro;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
