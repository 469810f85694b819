/*
 * Carries one appointment joined with its schedule slot, the doctor's profile, fee settings, chat
 * permissions and payment state in a single flat object. All members are getters and setters with
 * no logic across fields. Consistency between related fields, such as a charge type and its fee
 * amounts or ispay and paydate, rests entirely on whatever code fills the object. The
 * netscheduleid setter trims its input, and every other setter stores its value as given. The
 * class implements Serializable so instances can be written out as a whole.
 */
package com.seldeto.medicalcare.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class DocAppointmentCustom implements Serializable {

	private String id;
	/**
	 * Identifies the schedule time slot this appointment was booked into, while patientid
	 * identifies who booked it.
	 */
	private String netscheduletimeid;
	private String patientid;
	/**
	 * A nullable Integer; this class attaches no meaning to particular status values.
	 */
	private Integer status;
	/**
	 * Dates and times in this class are all plain strings, so their format and any parsing or
	 * comparison are left to callers.
	 */
	private String createdate;

	/**
	 * The schedule id and people count describe the schedule behind the booked slot and are held
	 * alongside the appointment's own ids.
	 */
	private String netscheduleid;
	private Integer peoplenum;

	private String starttime;
	private String endtime;
	private String doctorid;

	private String docnickname;
	private String docjobtitle;
	private String doctruename;

	/**
	 * The money amounts use BigDecimal so decimal fees keep exact values. The chargetype Integer
	 * has no meaning fixed by this class.
	 */
	private Integer chargetype;
	private Integer feeminute;
	private BigDecimal startprice;
	private BigDecimal onetimefee;
	private BigDecimal oneminutefee;

	// 是否开通了会话消息服务（患者是否可以给医生会话）
	private Integer ischattext;
	/**
	 * Nullable, unlike the primitive int payment fields further down.
	 */
	private Integer overtime;
	// 患者真实姓名
	private String patienttruename;

	// 权限
	private Integer isphotograph;
	/**
	 * Each permission flag is an Integer, so null (unset) stays distinct from any numeric setting.
	 */
	private Integer isselectsendimg;
	private Integer issendlocation;
	private Integer issendfile;
	private Integer issendvideofile;
	private Integer isvoicecall;
	private Integer isvideocall;

	// 预约时间
	private String visitdate;
	// 服务器当前时间
	private String currentDate;

	private String docavatar;

	private String patientnickname;
	private String patientavatar;
	/**
	 * The fields paytype, ispay and isopenbaseserver are primitive ints, so a freshly built object
	 * reads 0 for them rather than null, and totalfee reads 0.0.
	 */
	private int paytype;
	private int ispay;
	private String paydate;
	/**
	 * A double rather than a BigDecimal like the other fee amounts, so a decimal total may not be
	 * held exactly.
	 */
	private double totalfee;

	/**
	 * The doctor and the patient each have their own remark name field, and the two are set
	 * independently.
	 */
	private String doctorRemarkName;
	private String patientRemarkName;
	
	private int isopenbaseserver;

	public String getPatientnickname() {
		return patientnickname;
	}

	public void setPatientnickname(String patientnickname) {
		this.patientnickname = patientnickname;
	}

	public String getPatientavatar() {
		return patientavatar;
	}

	public void setPatientavatar(String patientavatar) {
		this.patientavatar = patientavatar;
	}

	public String getNetscheduleid() {
		return netscheduleid;
	}

	public void setNetscheduleid(String netscheduleid) {
		// This is the only setter in the class that trims, so a padded schedule id like " s1 " is
		// stored as "s1" while other ids keep their whitespace.
		this.netscheduleid = netscheduleid == null ? null : netscheduleid
				.trim();
	}

	public Integer getPeoplenum() {
		return peoplenum;
	}

	public void setPeoplenum(Integer peoplenum) {
		this.peoplenum = peoplenum;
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

	public String getPatienttruename() {
		return patienttruename;
	}

	public void setPatienttruename(String patienttruename) {
		this.patienttruename = patienttruename;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNetscheduletimeid() {
		return netscheduletimeid;
	}

	public void setNetscheduletimeid(String netscheduletimeid) {
		this.netscheduletimeid = netscheduletimeid;
	}

	public String getPatientid() {
		return patientid;
	}

	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public Integer getOvertime() {
		return overtime;
	}

	public void setOvertime(Integer overtime) {
		this.overtime = overtime;
	}

	public String getDoctruename() {
		return doctruename;
	}

	public void setDoctruename(String doctruename) {
		this.doctruename = doctruename;
	}

	public String getDocnickname() {
		return docnickname;
	}

	public void setDocnickname(String docnickname) {
		this.docnickname = docnickname;
	}

	public String getDocjobtitle() {
		return docjobtitle;
	}

	public void setDocjobtitle(String docjobtitle) {
		this.docjobtitle = docjobtitle;
	}

	public String getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(String doctorid) {
		this.doctorid = doctorid;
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

	public String getVisitdate() {
		return visitdate;
	}

	public void setVisitdate(String visitdate) {
		this.visitdate = visitdate;
	}

	public String getDocavatar() {
		return docavatar;
	}

	public void setDocavatar(String docavatar) {
		this.docavatar = docavatar;
	}

	public int getIsopenbaseserver() {
		return isopenbaseserver;
	}

	public void setIsopenbaseserver(int isopenbaseserver) {
		this.isopenbaseserver = isopenbaseserver;
	}

	public double getTotalfee() {
		return totalfee;
	}

	public void setTotalfee(double totalfee) {
		this.totalfee = totalfee;
	}

	public String getPaydate() {
		return paydate;
	}

	public void setPaydate(String paydate) {
		this.paydate = paydate;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public int getIspay() {
		return ispay;
	}

	public void setIspay(int ispay) {
		this.ispay = ispay;
	}

	/**
	 * Declared after the other accessors but stored as given, like the rest of the fields.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDoctorRemarkName() {
		return doctorRemarkName;
	}

	public void setDoctorRemarkName(String doctorRemarkName) {
		this.doctorRemarkName = doctorRemarkName;
	}

	public String getPatientRemarkName() {
		return patientRemarkName;
	}

	public void setPatientRemarkName(String patientRemarkName) {
		this.patientRemarkName = patientRemarkName;
	}
}
