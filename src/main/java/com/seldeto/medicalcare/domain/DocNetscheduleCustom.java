/*
 * Describes one doctor's schedule for a visit date, together with the doctor's two names and a set
 * of appointment counters. The counters and flags are primitive ints, so an unset value reads 0,
 * which cannot be told apart from a real count of zero. No method derives one counter from
 * another. The sum, the full flag and the per-state counts are each set on their own, so the code
 * that fills the object must keep them consistent.
 */
package com.seldeto.medicalcare.domain;

public class DocNetscheduleCustom {
    private String id;
    /**
     * Both the visit date and the update date are strings with no format enforced here.
     */
    private String visitdate;
    private String doctorid;
    private String updatedate;
    private String doctorTruename;
    private String doctorNickname;
    private int handledAppointCount;//已处理的预约数量
    private int unhandledAppointCount;//未处理的预约数量
    private int peoplenumSum;//总接诊人数
    private int appointSum;//总预约数量
    /**
     * Held as an int flag rather than a boolean. Nothing here computes it from appointSum and
     * peoplenumSum, so it reads 0 until it is set.
     */
    private int isFullAppoint;//是否满了
    private int handlingAppointCount;//正在处理的预约数量
    private int outOfDateAppointCount;//过期的预约数量
    /**
     * A primitive int, so it defaults to 0; this class attaches no meaning to particular values.
     */
    private int status; //状态
    private int isVisit; //保留排班

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVisitdate() {
        return visitdate;
    }

    public void setVisitdate(String visitdate) {
        this.visitdate = visitdate;
    }

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getDoctorTruename() {
        return doctorTruename;
    }

    public void setDoctorTruename(String doctorTruename) {
        this.doctorTruename = doctorTruename;
    }

    public String getDoctorNickname() {
        return doctorNickname;
    }

    public void setDoctorNickname(String doctorNickname) {
        this.doctorNickname = doctorNickname;
    }

    public int getHandledAppointCount() {
        return handledAppointCount;
    }

    public void setHandledAppointCount(int handledAppointCount) {
        this.handledAppointCount = handledAppointCount;
    }

    public int getUnhandledAppointCount() {
        return unhandledAppointCount;
    }

    public void setUnhandledAppointCount(int unhandledAppointCount) {
        this.unhandledAppointCount = unhandledAppointCount;
    }

    public int getPeoplenumSum() {
        return peoplenumSum;
    }

    public void setPeoplenumSum(int peoplenumSum) {
        this.peoplenumSum = peoplenumSum;
    }

    public int getAppointSum() {
        return appointSum;
    }

    public void setAppointSum(int appointSum) {
        this.appointSum = appointSum;
    }

    public int getIsFullAppoint() {
        return isFullAppoint;
    }

    public void setIsFullAppoint(int isFullAppoint) {
        this.isFullAppoint = isFullAppoint;
    }

    public int getHandlingAppointCount() {
        return handlingAppointCount;
    }

    public void setHandlingAppointCount(int handlingAppointCount) {
        this.handlingAppointCount = handlingAppointCount;
    }

    public int getOutOfDateAppointCount() {
        return outOfDateAppointCount;
    }

    public void setOutOfDateAppointCount(int outOfDateAppointCount) {
        this.outOfDateAppointCount = outOfDateAppointCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsVisit() {
        return isVisit;
    }

    public void setIsVisit(int isVisit) {
        this.isVisit = isVisit;
    }
}
