/*
 * Plain mutable bean holding one account's profile fields, all strings except three int fields and
 * the nullable Integer relationtype, with a getter and setter for each. Nothing is validated or
 * converted: every setter stores its argument as given, including null, and every getter returns
 * the stored value. Because every field is a String, int or Integer, instances can go through
 * default Java serialization without custom code.
 */
package com.seldeto.medicalcare.domain;

import java.io.Serializable;

public class Account implements Serializable {
    /**
     * Primitive int, so it reads 0 until setType is called, and that default cannot be told apart
     * from an explicit zero.
     */
    private int type;

    /**
     * Only field the one-argument constructor fills; the no-argument constructor leaves it null.
     */
    private String id;

    private String nickname;

    private String shrinkavatar;

    private String initialLetter;

    private String truename;

    private String jobtitlename;

    private String code;

    private String intro;

    private String usertype;

    /**
     * Boxed Integer, unlike type, status and isopenbaseserver: it stays null until set, so
     * comparing it with an int unboxes it and throws NullPointerException while unset.
     */
    private Integer relationtype;

    /**
     * Kept as a raw string; no date format is parsed or checked here, and the same holds for
     * startdate and enddate.
     */
    private String birthday;

    private String photourl;

    private String practicenum;

    private String cooperative;

    private String auditremark;

    private String goodat;

    /**
     * Primitive int defaulting to 0; the bean applies no range, so any int value is accepted.
     */
    private int isopenbaseserver;

    /**
     * Primitive int with default 0; setStatus accepts any value without checking.
     */
    private int status;

    private String token;

    private String address;

    private String enddate;

    private String identitycard;

    private String mobile;

    private String remarkname;

    private String rssOutpatientScheduling;

    private String startdate;

    private String rssNetworkConsulting;

    private String sex;

    /**
     * Leaves every reference field null and every int field 0, so values arrive only through the
     * setters.
     */
    public Account() {
    }

    /**
     * Sets only id; all other fields keep their defaults, so an account built this way carries an
     * identity and nothing else.
     */
    public Account(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getShrinkavatar() {
        return shrinkavatar;
    }

    public void setShrinkavatar(String shrinkavatar) {
        this.shrinkavatar = shrinkavatar;
    }

    /**
     * Stored as given; nothing checks that it is a single letter or derives it from nickname.
     */
    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getJobtitlename() {
        return jobtitlename;
    }

    public void setJobtitlename(String jobtitlename) {
        this.jobtitlename = jobtitlename;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    /**
     * May return null when relationtype was never set.
     */
    public Integer getRelationtype() {
        return relationtype;
    }

    /**
     * Accepts null, which puts the value back to its initial unset state.
     */
    public void setRelationtype(Integer relationtype) {
        this.relationtype = relationtype;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getPracticenum() {
        return practicenum;
    }

    public void setPracticenum(String practicenum) {
        this.practicenum = practicenum;
    }

    public String getCooperative() {
        return cooperative;
    }

    public void setCooperative(String cooperative) {
        this.cooperative = cooperative;
    }

    public String getAuditremark() {
        return auditremark;
    }

    public void setAuditremark(String auditremark) {
        this.auditremark = auditremark;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public int getIsopenbaseserver() {
        return isopenbaseserver;
    }

    public void setIsopenbaseserver(int isopenbaseserver) {
        this.isopenbaseserver = isopenbaseserver;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getIdentitycard() {
        return identitycard;
    }

    public void setIdentitycard(String identitycard) {
        this.identitycard = identitycard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    public String getRssOutpatientScheduling() {
        return rssOutpatientScheduling;
    }

    public void setRssOutpatientScheduling(String rssOutpatientScheduling) {
        this.rssOutpatientScheduling = rssOutpatientScheduling;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getRssNetworkConsulting() {
        return rssNetworkConsulting;
    }

    public void setRssNetworkConsulting(String rssNetworkConsulting) {
        this.rssNetworkConsulting = rssNetworkConsulting;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Stored as a string rather than a fixed set of values, so any text, including null, is
     * accepted.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }
}
