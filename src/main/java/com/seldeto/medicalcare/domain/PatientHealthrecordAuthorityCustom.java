/*
 * Carries the sharing settings of a patient health record: the owner patient id, an object id, two
 * date ranges as strings, five Integer access flags, a record type, and two lists of
 * PatientRecordauthorityuserCustom entries for friends and doctors. The friendids and doctorids
 * strings are described by their comments as temporary holders for id sets. Nothing here parses
 * those strings or keeps them in step with the lists. Each accessor stores and returns values
 * unchanged.
 */
package com.seldeto.medicalcare.domain;

import java.util.List;

public class PatientHealthrecordAuthorityCustom {
    private String id;

    private String patientid;

    private String objectid;

    /**
     * The start and end dates are plain Strings, so nothing here enforces their format or that a
     * start comes before its end.
     */
    private String docstartdate;

    private String docenddate;

    private String patstartdate;

    private String patenddate;

    /**
     * These flags are Integer, so they read as null until set. Unboxing a null flag into an int
     * throws NullPointerException.
     */
    private Integer isauthorityalldoctor;

    private Integer ispartauthoritydoctor;

    private Integer isauthorityallfriend;

    private Integer ispartauthorityfriend;

    private Integer isprivary;

    /**
     * The record type is an Integer code whose values are not defined in this class.
     */
    private Integer recordtype;

    //好友分享人员列表
    private List<PatientRecordauthorityuserCustom> friendList;
    //医生分享人员列表
    private List<PatientRecordauthorityuserCustom> doctorList;

    //临时存放friendid集合
    private String friendids;
    //临时存放doctorid集合
    private String doctorids;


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

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getDocstartdate() {
        return docstartdate;
    }

    public void setDocstartdate(String docstartdate) {
        this.docstartdate = docstartdate;
    }

    public String getDocenddate() {
        return docenddate;
    }

    public void setDocenddate(String docenddate) {
        this.docenddate = docenddate;
    }

    public String getPatstartdate() {
        return patstartdate;
    }

    public void setPatstartdate(String patstartdate) {
        this.patstartdate = patstartdate;
    }

    public String getPatenddate() {
        return patenddate;
    }

    public void setPatenddate(String patenddate) {
        this.patenddate = patenddate;
    }

    public Integer getIsauthorityalldoctor() {
        return isauthorityalldoctor;
    }

    public void setIsauthorityalldoctor(Integer isauthorityalldoctor) {
        this.isauthorityalldoctor = isauthorityalldoctor;
    }

    public Integer getIspartauthoritydoctor() {
        return ispartauthoritydoctor;
    }

    public void setIspartauthoritydoctor(Integer ispartauthoritydoctor) {
        this.ispartauthoritydoctor = ispartauthoritydoctor;
    }

    public Integer getIsauthorityallfriend() {
        return isauthorityallfriend;
    }

    public void setIsauthorityallfriend(Integer isauthorityallfriend) {
        this.isauthorityallfriend = isauthorityallfriend;
    }

    public Integer getIspartauthorityfriend() {
        return ispartauthorityfriend;
    }

    public void setIspartauthorityfriend(Integer ispartauthorityfriend) {
        this.ispartauthorityfriend = ispartauthorityfriend;
    }

    public Integer getIsprivary() {
        return isprivary;
    }

    public void setIsprivary(Integer isprivary) {
        this.isprivary = isprivary;
    }

    public Integer getRecordtype() {
        return recordtype;
    }

    public void setRecordtype(Integer recordtype) {
        this.recordtype = recordtype;
    }

    public List<PatientRecordauthorityuserCustom> getFriendList() {
        return friendList;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setFriendList(List<PatientRecordauthorityuserCustom> friendList) {
        this.friendList = friendList;
    }

    public List<PatientRecordauthorityuserCustom> getDoctorList() {
        return doctorList;
    }

    /**
     * Stores the given list reference, so later changes made by the caller show through
     * getDoctorList.
     */
    public void setDoctorList(List<PatientRecordauthorityuserCustom> doctorList) {
        this.doctorList = doctorList;
    }

    public String getFriendids() {
        return friendids;
    }

    /**
     * The ids string is held as given; nothing here splits it or checks it against friendList.
     */
    public void setFriendids(String friendids) {
        this.friendids = friendids;
    }

    public String getDoctorids() {
        return doctorids;
    }

    public void setDoctorids(String doctorids) {
        this.doctorids = doctorids;
    }
}
