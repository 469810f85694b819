/*
 * Table and column name constants for health-data authorization settings; each row ties a type and
 * a health ID to a user over a start and end date.
 */
package com.seldeto.medicalcare.db;

/**
 * 健康授权setting
 */
public class EmPowerDao {
	public static final String TABLE_NAME="empowerset";
	
	public static final String EMPOWER_ID="id";
	public static final String EMPOWER_TYPE="type";
	public static final String EMPOWER_HEALTHYID="healthyid";
	public static final String EMPOWER_USERID="userid";
	public static final String EMPOWER_STARTDATE="startdate";
	public static final String EMPOWER_ENDDATE="enddate";

}
