/*
 * Table and column keys for health record log entries: the patient, creation date, text, attached
 * file with its URL and thumbnail, and voice length. It also holds the same privacy and doctor and
 * friend visibility flag strings that EmPowerDetailsDao uses.
 */
package com.seldeto.medicalcare.db;

/**
 * 健康档案日志表
 */
public class HealthRecordLogDao {
	public static final String TABLE_NAME="healthyrecordlog";
	
	public static final String HEALTHYRECORD_ID="id";
	/**
	 * HEALTHYRECORD_USERID maps to the column "patientid", so the record's owner is stored under
	 * the patient key.
	 */
	public static final String HEALTHYRECORD_USERID="patientid";
	public static final String HEALTHYRECORD_CREATEDATE="createdate";
	
	public static final String HEALTHYRECORD_CONTEXT="context";
	public static final String HEALTHYRECORD_FILEID="fileid";
	public static final String HEALTHYRECORD_URL="url";
	public static final String HEALTHYRECORD_URL_CREATEDATE="urlupdatedate";
	public static final String HEALTHYRECORD_VIDEOTHIMBIMGURL="videothimbimgurl";
	public static final String HEALTHYRECORD_VOICE_TIME="voicetime";
	public static final String HEALTHYRECORD_PRIVARY="isprivary";
	public static final String HEALTHYRECORD_ALLDOCTOR="isauthorityalldoctor";
	public static final String HEALTHYRECORD_SOMEDOCTOR="ispartauthoritydoctor";
	public static final String HEALTHYRECORD_ALLFRIEND="isauthorityallfriend";
	public static final String HEALTHYRECORD_SOMEFRIEND="ispartauthorityfriend";

}
