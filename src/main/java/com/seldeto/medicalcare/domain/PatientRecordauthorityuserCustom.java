/*
 * Mutable JavaBean pairing a userid with a startdate and an enddate string. Nothing here checks
 * that startdate precedes enddate or that either one parses as a date.
 */
package com.seldeto.medicalcare.domain;

public class PatientRecordauthorityuserCustom {
    private String enddate;

    private String startdate;

    private String userid;

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
