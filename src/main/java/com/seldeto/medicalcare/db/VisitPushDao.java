/*
 * Table and column name strings for received appointment rows, covering the schedule slot, doctor
 * and patient, prices, head count, handling state and which call, file and chat features apply.
 */
package com.seldeto.medicalcare.db;

public class VisitPushDao {

	public static final String TABLE_NAME = "visitpush";//接收病人发布的预约
	/**
	 * The id constant maps to the netscheduletimeid column, not to a column named id.
	 */
	public static final String VISITPUSH_ID = "netscheduletimeid";
	public static final String VISITPUSH_DOCTORID = "doctorid";
	public static final String VISITPUSH_APPOINTMENTID = "appointmentid";//预约记录表的id
	public static final String VISITPUSH_PATIENTID = "patientid";//病人id
	public static final String VISITPUSH_TYPE = "type";
	/**
	 * The constant names say FREE while the column strings say fee (feeminute here, oneminutefee
	 * and onetimefee below), so refer to these columns only through the constants.
	 */
	public static final String VISITPUSH_FREEMINUTE = "feeminute";
	public static final String VISITPUSH_STARTPRICE = "startprice";
	public static final String VISITPUSH_PEOPLENUM = "peoplenum";
	public static final String VISITPUSH_VISITDATE = "visitdate";
	public static final String VISITPUSH_STARTTIME = "starttime";//开始时间
	public static final String VISITPUSH_ENDTIME= "endtime";
	public static final String VISITPUSH_APPOINTCOUNT = "appointcount";
	public static final String VISITPUSH_PATIENTNICKNAME = "patientnickname";//病人昵称
	public static final String VISITPUSH_PATIENTTRUENAME = "patienttruename";//病人名字
	public static final String VISITPUSH_HANDLESTATUS = "handlestatus";//处理状态
	public static final String VISITPUSH_STATUS = "status";//状态
	public static final String VISITPUSH_ISVOICECALL = "isvoicecall";//是否有语音
	public static final String VISITPUSH_ISVIDEOCALL = "isvideocall";//是否有视频
	public static final String VISITPUSH_ONEMINUTEFREE = "oneminutefee";
	public static final String VISITPUSH_ONETIMEFREE = "onetimefee";
	public static final String VISITPUSH_ISPHOTOGRAPH = "isphotograph";
	public static final String VISITPUSH_ISSELECTSENDIMG = "isselectsendimg";
	public static final String VISITPUSH_ISSENDVIDEOFILE = "issendvideofile";
	public static final String VISITPUSH_ISSENDFILE = "issendfile";
	public static final String VISITPUSH_ISSENDLOCATION = "issendlocation";
	public static final String VISITPUSH_ISCHATTEXT = "ischattext";
	public static final String VISITPUSH_CHARGETYPE = "chargetype";
	public static final String VISITPUSH_ISFULLAPPOINT = "isfullappoint";


}
