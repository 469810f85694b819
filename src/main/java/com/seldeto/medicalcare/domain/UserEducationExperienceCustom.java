/*
 * Holds one education record of a user as strings: school, major and degree with their ids,
 * enrolment and graduation dates, an intro, the user's avatar and job title, and two counts. No
 * field is derived from another and nothing is validated, so every value is exactly what the last
 * setter stored, or null if none was called.
 */
package com.seldeto.medicalcare.domain;

public class UserEducationExperienceCustom {
    private String id;

    private String school;

    /**
     * Stored as text, like graduatedate; nothing here parses it or checks that enrolment comes
     * before graduation.
     */
    private String enroldate;

    private String userid;

    private String graduatedate;

    private String intro;

    private String major;

    private String degree;

    private String avatar;

    private String jobtitle;

    /**
     * majorid, parameterid and schoolid sit beside the display names. Setting one value of a pair
     * does not update the other, so a caller changing a school must set both school and schoolid.
     */
    private String majorid;

    private String parameterid;

    private String schoolid;

    /**
     * Counts are kept as String, so numeric use needs parsing, and Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    private String schoolmatesCount;

    /**
     * Uses the same String form as schoolmatesCount; nothing ties the two counts together.
     */
    private String theSameEnrolDateCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getEnroldate() {
        return enroldate;
    }

    public void setEnroldate(String enroldate) {
        this.enroldate = enroldate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGraduatedate() {
        return graduatedate;
    }

    public void setGraduatedate(String graduatedate) {
        this.graduatedate = graduatedate;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getMajorid() {
        return majorid;
    }

    public void setMajorid(String majorid) {
        this.majorid = majorid;
    }

    public String getParameterid() {
        return parameterid;
    }

    public void setParameterid(String parameterid) {
        this.parameterid = parameterid;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getSchoolmatesCount() {
        return schoolmatesCount;
    }

    public void setSchoolmatesCount(String schoolmatesCount) {
        this.schoolmatesCount = schoolmatesCount;
    }

    public String getTheSameEnrolDateCount() {
        return theSameEnrolDateCount;
    }

    public void setTheSameEnrolDateCount(String theSameEnrolDateCount) {
        this.theSameEnrolDateCount = theSameEnrolDateCount;
    }
}
