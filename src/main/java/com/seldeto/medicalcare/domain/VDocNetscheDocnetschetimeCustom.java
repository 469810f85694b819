/*
 * Holds one doctor schedule time slot joined with appointment, patient, chat permission and fee
 * fields, as a serializable plain holder. Every field is a String, Integer, int or BigDecimal, all
 * of which are serializable, so the whole object can be serialized. The boxed Integer fields
 * default to null, while handleStatus, isFullAppoint, isPay and isAppointment are primitive int
 * and default to 0. No field is derived from another: isFullAppoint, for example, is not computed
 * from peoplenum and appointcount. A caller must therefore set related fields together to keep
 * them consistent.
 */
package com.seldeto.medicalcare.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**  
 *  
 * @Title: VDocNetscheDocnetschetimeCustom.java   
 * @Package com.seldeto.medicalcare.domain   
 */
public class VDocNetscheDocnetschetimeCustom implements Serializable {
	/**
	 * Stored as given with no trimming, and null when the row has no appointment.
	 */
	private String appointmentid;
    /**
     * v_doc_netsche_docnetschetime
     */
    private String netscheduletimeid;

    private String doctorid;

    /**
     * Start and end times are plain strings, and nothing here parses them or checks that start
     * comes before end.
     */
    private String starttime;

    private String endtime;

    /**
     * 每个时间段的最大预约人数
     */
    private Integer peoplenum;

    /**
     * 已预约的人数
     */
    private Integer appointcount;

    /**
     * Boxed, so null signals an unset status rather than 0.
     */
    private Integer status;
      
    private String patientNickname;//患者昵称
      
    /**
     * Each permission flag below is a boxed Integer, so null, 0 and 1 are all distinct states, and
     * none of them is validated.
     */
    private Integer ischattext;//是否可以发文字
    private Integer isphotograph;//是否可以拍照
    private Integer isselectsendimg;//是否可以发送照片
    private Integer issendlocation;//是否可以发送地理位置信息
    private Integer issendfile;//是否可以发文件
    private Integer issendvideofile;//是否可以发送视频
    private Integer isvoicecall;//是否可以语音通话
    private Integer isvideocall;//是否可以视频通话

    /**
     * BigDecimal keeps the exact decimal amount, with no rounding or scale applied on set.
     */
    private BigDecimal startprice;//起始价格
    
    private String patientTruename;//患者真实姓名
    private String patientid;
    //处理状态
    private int handleStatus;
  //是否满员  0:未满员  1:已满员
    private int isFullAppoint;
    
    /**
     * The charge fields are stored independently, and no fee is calculated from feeminute,
     * onetimefee or oneminutefee here.
     */
    private Integer chargetype;

    private Integer feeminute;

    private BigDecimal onetimefee;

    private BigDecimal oneminutefee;
    
    private String patientAvatar;
    
    /**
     * Reads 0 unless set, so "not set" and "0" look the same to callers.
     */
    private int isPay;
    
    private int isAppointment;
    
    /**
     * visitdate, startDate and endDate are free-form strings, and no date logic relates them to
     * starttime and endtime.
     */
    private String visitdate;
    
    private String startDate;
    
    private String endDate;
    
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

	public String getNetscheduletimeid() {
		return netscheduletimeid;
	}

	public void setNetscheduletimeid(String netscheduletimeid) {
		this.netscheduletimeid = netscheduletimeid;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getPeoplenum() {
		return peoplenum;
	}

	public void setPeoplenum(Integer peoplenum) {
		this.peoplenum = peoplenum;
	}

	/**
	 * Returns the stored count as is. With peoplenum 5 and appointcount 5, isFullAppoint still
	 * reads 0 unless a caller also sets it to 1.
	 */
	public Integer getAppointcount() {
		return appointcount;
	}

	public void setAppointcount(Integer appointcount) {
		this.appointcount = appointcount;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

public String getPatientNickname() {
		return patientNickname;
	}

	public void setPatientNickname(String patientNickname) {
		this.patientNickname = patientNickname;
	}

	public String getPatientTruename() {
		return patientTruename;
	}

	public void setPatientTruename(String patientTruename) {
		this.patientTruename = patientTruename;
	}

	public int getHandleStatus() {
		return handleStatus;
	}

	public void setHandleStatus(int handleStatus) {
		this.handleStatus = handleStatus;
	}

	/**
	 * Returns only the assigned value, defaulting to 0, the existing comment's not-full state,
	 * when never set.
	 */
	public int getIsFullAppoint() {
		return isFullAppoint;
	}

	public void setIsFullAppoint(int isFullAppoint) {
		this.isFullAppoint = isFullAppoint;
	}
	
	/**
	 * Boxed, so this returns null when no charge type was loaded.
	 */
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

	/**
	 * Returns the same BigDecimal instance that was set, and BigDecimal is immutable.
	 */
	public BigDecimal getStartprice() {
		return startprice;
	}

	public void setStartprice(BigDecimal startprice) {
		this.startprice = startprice;
	}

	public String getPatientid() {
		return patientid;
	}

	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}

	public String getAppointmentid() {
		return appointmentid;
	}

	public void setAppointmentid(String appointmentid) {
		this.appointmentid = appointmentid;
	}

	public String getPatientAvatar() {
		return patientAvatar;
	}

	public void setPatientAvatar(String patientAvatar) {
		this.patientAvatar = patientAvatar;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public int getIsAppointment() {
		return isAppointment;
	}

	public void setIsAppointment(int isAppointment) {
		this.isAppointment = isAppointment;
	}
	
}
