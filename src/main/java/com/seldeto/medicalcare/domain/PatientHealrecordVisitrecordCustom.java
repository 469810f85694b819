/*
 * Mutable JavaBean linking a record id to a patientid and a userid. It also carries display data
 * for both sides (patientNickname, userAvatar, usernickname), a type and a visitdate. All eight
 * fields are Strings that start null.
 */
package com.seldeto.medicalcare.domain;

public class PatientHealrecordVisitrecordCustom {
    private String id;

    private String patientid;

    private String userid;

    /**
     * type is a String, so checks against expected values must use equals rather than ==.
     */
    private String type;

    private String patientNickname;

    private String userAvatar;

    private String usernickname;

    /**
     * visitdate is text, so ordering or range checks need the caller to parse it first.
     */
    private String visitdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPatientNickname() {
        return patientNickname;
    }

    public void setPatientNickname(String patientNickname) {
        this.patientNickname = patientNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getVisitdate() {
        return visitdate;
    }

    public void setVisitdate(String visitdate) {
        this.visitdate = visitdate;
    }
}
