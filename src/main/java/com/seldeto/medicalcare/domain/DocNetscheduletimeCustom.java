/*
 * Describes one time slot within a schedule, linked to the schedule by netscheduleid. It holds
 * start and end time strings, a people count, a status, fee settings, a set of feature permission
 * flags and the visit date. Every member is a plain getter or setter with no trimming or checks,
 * so nulls pass straight through. Its slot and fee fields largely match those of the appointment
 * class, but nothing in this class copies values between the two.
 */
package com.seldeto.medicalcare.domain;

import java.math.BigDecimal;

public class DocNetscheduletimeCustom {
    private String id;
    /**
     * Refers to the id of the parent schedule record that this slot belongs to.
     */
    private String netscheduleid;
    private String starttime;
    private String endtime;
    /**
     * The people count and status are nullable Integers, so "not set" differs from zero.
     */
    private Integer peoplenum;
    private Integer status;
    /**
     * The fee amounts are BigDecimal for exact decimals. No rule here ties chargetype to which
     * amounts must be present.
     */
    private Integer chargetype;
    private Integer feeminute;
    private BigDecimal onetimefee;
    private BigDecimal oneminutefee;
    /**
     * Each permission flag is a nullable Integer with no enforced range, and each is set on its
     * own.
     */
    private Integer ischattext;
    private Integer isphotograph;
    private Integer isselectsendimg;
    private Integer issendlocation;
    private Integer issendfile;
    private Integer issendvideofile;
    private Integer isvoicecall;
    private Integer isvideocall;
    /**
     * Lowercase startprice, unlike startPrice in the fee settings class; name-based mapping must
     * follow each class's spelling.
     */
    private BigDecimal startprice;
    private String visitdate;

    public String getVisitdate() {
        return visitdate;
    }

    public void setVisitdate(String visitdate) {
        this.visitdate = visitdate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNetscheduleid() {
        return netscheduleid;
    }

    public void setNetscheduleid(String netscheduleid) {
        this.netscheduleid = netscheduleid;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public Integer getPeoplenum() {
        return peoplenum;
    }

    public void setPeoplenum(Integer peoplenum) {
        this.peoplenum = peoplenum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getChargetype() {
        return chargetype;
    }

    public void setChargetype(Integer chargetype) {
        this.chargetype = chargetype;
    }

    public Integer getFeeminute() {
        return feeminute;
    }

    public void setFeeminute(Integer feeminute) {
        this.feeminute = feeminute;
    }

    public BigDecimal getOnetimefee() {
        return onetimefee;
    }

    public void setOnetimefee(BigDecimal onetimefee) {
        this.onetimefee = onetimefee;
    }

    public BigDecimal getOneminutefee() {
        return oneminutefee;
    }

    public void setOneminutefee(BigDecimal oneminutefee) {
        this.oneminutefee = oneminutefee;
    }

    public Integer getIschattext() {
        return ischattext;
    }

    public void setIschattext(Integer ischattext) {
        this.ischattext = ischattext;
    }

    public Integer getIsphotograph() {
        return isphotograph;
    }

    public void setIsphotograph(Integer isphotograph) {
        this.isphotograph = isphotograph;
    }

    public Integer getIsselectsendimg() {
        return isselectsendimg;
    }

    public void setIsselectsendimg(Integer isselectsendimg) {
        this.isselectsendimg = isselectsendimg;
    }

    public Integer getIssendlocation() {
        return issendlocation;
    }

    public void setIssendlocation(Integer issendlocation) {
        this.issendlocation = issendlocation;
    }

    public Integer getIssendfile() {
        return issendfile;
    }

    public void setIssendfile(Integer issendfile) {
        this.issendfile = issendfile;
    }

    public Integer getIssendvideofile() {
        return issendvideofile;
    }

    public void setIssendvideofile(Integer issendvideofile) {
        this.issendvideofile = issendvideofile;
    }

    public Integer getIsvoicecall() {
        return isvoicecall;
    }

    public void setIsvoicecall(Integer isvoicecall) {
        this.isvoicecall = isvoicecall;
    }

    public Integer getIsvideocall() {
        return isvideocall;
    }

    public void setIsvideocall(Integer isvideocall) {
        this.isvideocall = isvideocall;
    }

    public BigDecimal getStartprice() {
        return startprice;
    }

    public void setStartprice(BigDecimal startprice) {
        this.startprice = startprice;
    }
}
