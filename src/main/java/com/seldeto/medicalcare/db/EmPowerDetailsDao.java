/*
 * Table and column keys for per-record authorization details, saying whether a record is private
 * and whether all doctors or friends, or only some, may see it.
 */
package com.seldeto.medicalcare.db;

/**
 * 健康授权setting details
 */
public class EmPowerDetailsDao {
	public static final String TABLE_NAME="empowerdetails";
	
	public static final String EMPOWERDETAILS_ID="id";
	public static final String EMPOWERDETAILS_RECORDTYPE="recordtype";
	public static final String EMPOWERDETAILS_OBJECTID="objectid";
	public static final String EMPOWERDETAILS_PAINTID="paintid";
	
	/**
	 * A privacy flag column, grouped with the four doctor and friend access flags that follow.
	 */
	public static final String EMPOWERDETAILS_PRIVARY="isprivary";
	public static final String EMPOWERDETAILS_ALLDOCTOR="isauthorityalldoctor";
	public static final String EMPOWERDETAILS_SOMEDOCTOR="ispartauthoritydoctor";
	public static final String EMPOWERDETAILS_ALLFRIEND="isauthorityallfriend";
	public static final String EMPOWERDETAILS_SOMEFRIEND="ispartauthorityfriend";
	
	/**
	 * Doctor access and friend access each have their own start and end date columns.
	 */
	public static final String EMPOWERDETAILS_DOCTORSTARTDATE="doctorstartdate";
	public static final String EMPOWERDETAILS_DOCTORENDDATE="doctorenddate";
	public static final String EMPOWERDETAILS_FRIENDSTARTDATE="friendstartdate";
	public static final String EMPOWERDETAILS_FRIENDENDDATE="friendenddate";
	

}
