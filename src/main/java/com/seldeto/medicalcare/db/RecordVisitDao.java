/*
 * Fixed table and column name strings for follow-up visit records, so that any query can name a
 * column through its constant instead of retyping the string.
 */
package com.seldeto.medicalcare.db;

public class RecordVisitDao {
	
	public static final String TABLE_NAME = "recordvisit";//随访表名
	public static final String RECORDVISIT_ID = "id";
	public static final String RECORDVISIT_OBJTYPE = "objecttype";
	public static final String RECORDVISIT_TYPE= "type";//随访类型
	public static final String RECORDVISIT_PATIENTID = "patientid";//患者ID
	public static final String RECORDVISIT_PATIENTNAME = "patientname";//患者姓名
	public static final String RECORDVISIT_PATIENTNICKNAME = "patientnickname";//病人昵称
	/**
	 * The stored string keeps the mixed-case spelling patientAvatar, while the other columns here
	 * are lower case.
	 */
	public static final String RECORDVISIT_PATIENTAVATAR = "patientAvatar";//病人头像
	public static final String RECORDVISIT_USERID= "userid";//随访医生id
	public static final String RECORDVISIT_USERNAME = "username";//随访医生名称
	public static final String RECORDVISIT_USERNICKNAME = "usernickname";//随访医生昵称
	public static final String RECORDVISIT_USERAVATAR = "useravatar";//随访医生头像
	public static final String RECORDVISIT_VISITDATE = "visitdate";//随访创建时间
	/**
	 * RECORDVISIT_JOB names the jobtitles column, so the constant name and its string differ.
	 */
	public static final String RECORDVISIT_JOB = "jobtitles";//随访医生职称

}
