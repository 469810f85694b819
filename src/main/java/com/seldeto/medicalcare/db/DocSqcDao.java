/*
 * Collects the table name and column keys for a doctor's application record: the reason,
 * expertise, pass flag, the applicant's names, department, job title and practice number, and the
 * attached documents. There is no behaviour here; callers use these strings when they read or
 * write rows.
 */
package com.seldeto.medicalcare.db;

/** 
 * 医生申请加入原因模型
 */
public class DocSqcDao {
	/**
	 * Table name that every column key below belongs to; the attachment keys come last, and
	 * "attachmentList" is the only mixed-case value.
	 */
	public static final String TABLE_NAME="docsqc";
	
	/**
	 * 序列号
	 */
	public static final String DOCSQC_ID="id";
	
	/**
	 * 申请原因
	 */
	public static final String DOCSQC_AC="ac";
	
	/**
	 * 申情专长
	 */
	public static final String DOCSQC_CONTEXT="context";
	
	/**
	 * 资质
	 */
	public static final String DOCSQC_ISPASS="ispass";
	
	
	/**
	 *医生姓名
	 **/
	public static final String DOCSQC_DOCAGENTTRUENAME="docagenttruename";
	
	
	/**
	 *医生昵称
	 **/
	public static final String DOCSQC_DOCAGENTNICKNAME="docagentnickname";
	
	
	/**
	 * 所属科室
	 **/
	public static final String DOCSQC_DOCAGENTDOCNAME="docname";
	
	/**
	 * 职称
	 */
	public static final String DOCSQC_DOCAGENTJOBTITLENAME="jobtitlename";
	
	
	/**
	 *执业证书
	 **/
	public static final String DOCSQC_DOCAGENTPRACTICENUM="practicenum";
	
	/**
	 *医生ID
	 **/
	public static final String DOCSQC_DOCAGENTID="docagentid";
	
	
	/**
	 *职称ID
	 */
	public static final String DOCSQC_DOCAGENTJOBTITLEIDS="jobtitleids";
	
	
	/**
	 *修改时间
	 **/
	public static final String DOCSQC_UPDATEDATE="updatedate";
	
	/**
	 * 机构证件
	 */
	public static final String DOCSQC_ATTACHMENTLIST="attachmentList";
	
	/**
	 * 机构证件
	 */
	public static final String DOCSQC_ATTACHMENTID="attachmentid";

}
