/*
 * Names the education-history table and its columns: school, major, degree, and enrolment and
 * graduation dates, each linked to a user by user ID. The class only holds string constants for
 * building queries against that table.
 */
package com.seldeto.medicalcare.db;

/**
 * 用户教育经历表
 */
public class EducationDao {
	/**
	 * Table name that the lowercase column keys below refer to.
	 */
	public static final String TABLE_NAME="education";
	
	/**
	 * 序列号
	 */
	public static final String EDUCATION_ID="id";
	
	/**
	 * 学校ID
	 */
	public static final String EDUCATION_SCHOOLID="schoolid";
	
	/**
	 * 专业ID
	 */
	public static final String EDUCATION_MAJORID="majorid";
	
	/**
	 * 用户ID
	 */
	public static final String EDUCATION_USERID="userid";
	
	/**
	 * 学校
	 */
	public static final String EDUCATION_SCHOOL="school";
	
	/**
	 * 专业
	 */
	public static final String EDUCATION_MAJOR="major";
	
	/**
	 * 学历
	 */
	public static final String EDUCATION_DEGREE="degree";
	
	/**
	 * 入取日期
	 */
	public static final String EDUCATION_ENROLDATE="enroldate";
	
	/**
	 * 毕业日期
	 */
	public static final String EDUCATION_GRADUATEDATE="graduatedate";
	
	/**
	 * 教育经历标号H-A
	 */
	public static final String EDUCATION_PARAMETERID="parameterid";

}
