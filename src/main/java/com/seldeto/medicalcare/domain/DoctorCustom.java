/*
 * Serializable JavaBean with text fields (id, truename, nickname, avatar, intro, goodat, code,
 * jobtitlename, appointmentSum), three int fields and a list of URL strings. Getters and setters
 * only store and return these values.
 */
package com.seldeto.medicalcare.domain;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure. Adding,
 * removing or retyping a field changes it, and instances serialized earlier will then fail to
 * deserialize.
 */
public class DoctorCustom implements Serializable {
    private String id;

    private String jobtitlename;

    private String avatar;

    private String intro;

    private String truename;

    private String nickname;

    private String code;

    /**
     * isopenbaseserver, ispass and position are primitive ints, so each reads 0 until set and
     * never null.
     */
    private int isopenbaseserver;

    private String goodat;

    private int ispass;

    /**
     * Stored by reference. For the whole object to serialize, the list implementation put here
     * must itself be Serializable, as ArrayList is.
     */
    private List<String> sqcUrlList;

    /**
     * appointmentSum is a String, not a number, so callers must parse it before doing any
     * arithmetic.
     */
    private String appointmentSum;

    private int position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobtitlename() {
        return jobtitlename;
    }

    public void setJobtitlename(String jobtitlename) {
        this.jobtitlename = jobtitlename;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIsopenbaseserver() {
        return isopenbaseserver;
    }

    public void setIsopenbaseserver(int isopenbaseserver) {
        this.isopenbaseserver = isopenbaseserver;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public int getIspass() {
        return ispass;
    }

    public void setIspass(int ispass) {
        this.ispass = ispass;
    }

    public List<String> getSqcUrlList() {
        return sqcUrlList;
    }

    public void setSqcUrlList(List<String> sqcUrlList) {
        this.sqcUrlList = sqcUrlList;
    }

    public String getAppointmentSum() {
        return appointmentSum;
    }

    public void setAppointmentSum(String appointmentSum) {
        this.appointmentSum = appointmentSum;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
