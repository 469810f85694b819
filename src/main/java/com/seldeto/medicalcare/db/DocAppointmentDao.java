/*
 * Holds the table name and column-name constants for doctor appointment records, so code that
 * builds queries or reads rows uses one shared spelling for each column. The class has no state
 * and no methods.
 */
package com.seldeto.medicalcare.db;

/**
 *@function:预约医生列表
 */
public class DocAppointmentDao {
	
	/**
	 * Table whose columns the constants below name; each value must match the stored column name
	 * exactly.
	 */
	public static final String TABLE_NAME="appointment";
	
	/**
	 * ID
	 */
	public static final String APPOINTMENT_ID="id";
	
	public static final String APPOINTMENT_STATUS="status";
	
	public static final String APPOINTMENT_CHARGETYPE="chargetype";
	
	public static final String APPOINTMENT_STARTPRICE="startprice";
	
	/**
	 * The value is "feeminute", not the "freeminute" that the constant name suggests, so search by
	 * the value when tracing where this column is used.
	 */
	public static final String APPOINTMENT_FREEMINUTE="feeminute";
	
	public static final String APPOINTMENT_ONEMINUTEFREE="oneminutefee";
	
	public static final String APPOINTMENT_CREATEDATE="createdate";
	
	public static final String APPOINTMENT_DOCTORID="doctorid";
	
	public static final String APPOINTMENT_NETID="netscheduleid";
	
	public static final String APPOINTMENT_NETTIMEID="netscheduletimeid";
	
	public static final String APPOINTMENT_CURRENTDATE="currentdate";
	
	public static final String APPOINTMENT_STARTTIME="starttime";
	
	public static final String APPOINTMENT_ENDTIME="endtime";
	
	public static final String APPOINTMENT_VISITDATE="visitdate";
	
	public static final String APPOINTMENT_PEOPLENUM="peoplenum";
	
	public static final String APPOINTMENT_PATIENTID="patientid";
	
	/**
	 * The constant named APPOINTMENT_TYPE holds the column key "paytype".
	 */
	public static final String APPOINTMENT_TYPE="paytype";
	
	public static final String APPOINTMENT_TOTAL="total";
	
	public static final String APPOINTMENT_ISPAY="ispay";
	
	/**
	 * The doctor's avatar, names and job title are stored on the appointment row itself, next to
	 * the doctor ID.
	 */
	public static final String APPOINTMENT_DOCAVATAR="docavatar";
	
	public static final String APPOINTMENT_DOCTRUENAME="doctruename";
	
	public static final String APPOINTMENT_DOCNICKNAME="docnickname";
	
	public static final String APPOINTMENT_DOCJOBTITLE="docjobtitle";
	
	public static final String APPOINTMENT_PATIENTTRUENAME="patienttruename";
	
	public static final String APPOINTMENT_ISOPENBASESERVER="isopenbaseserver";
	
	public static final String APPOINTMENT_OVERTIME="overtime";
	
	public static final String APPOINTMENT_ONETIMEFREE="onetimefee";
	
	/**
	 * The keys from here to the end share an "is" prefix and record what the appointment allows:
	 * photos, voice and video calls, selecting images, text chat, and sending files, locations and
	 * short videos.
	 */
	public static final String APPOINTMENT_ISPHOTOGRAPH="isphotograph";
	
	public static final String APPOINTMENT_ISVOICECALL="isvoicecall";
	
	public static final String APPOINTMENT_ISVIDEOCALL="isvideocall";
	
	public static final String APPOINTMENT_ISSELECTSENDIMG="isselectsendimg";
	
	public static final String APPOINTMENT_ISCHATTEXT="ischattext";
	
	/**
	 * 是否可以发送文件
	 */
	public static final String APPOINTMENT_ISSENDFILE="issendfile";
	
	/**
	 * 是否可以发送位置
	 */
	public static final String APPOINTMENT_ISSENDLOCATION="issendlocation";
	
	/**
	 * 是否可以发送短视频
	 */
	public static final String APPOINTMENT_ISSENDVIDEOFILE="issendvideofile";

}
