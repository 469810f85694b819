/*
 * Table and column keys for a doctor's stored profile: contact details, birthday, code,
 * registration date, expertise, introduction, job title, names, login details, sex, and the date
 * and URL list of the certification application. Only string constants live here, and each value
 * must match the stored column it names.
 */
package com.seldeto.medicalcare.db;

/**
*医生基本资料存储
*/
public class IdentificationDoctorDao {
	
	/**
	 * Several values below are mixed case ("appointmentSum", "sqcDate", "sqcUrlList"), so they
	 * must be matched with that exact spelling.
	 */
	public static final String TABLE_NAME="identificationdoctor";
	
	/**
	 *医生联系地址
	 */
	public static final String DOCTOR_ADDRESS="address";
	
	
	/**
	 *预约数量
	 */
	public static final String DOCTOR_APPOINTMENTSUM="appointmentSum";
	
	
	/**
	 * 医生头像
	 */
	public static final String DOCTOR_AVATAR="avatar";
	
	/**
	 *生日
	 */
	public static final String DOCTOR_BIRTH="birthday";
	
	
	/**
	 *EDCode
	 */
	public static final String DOCTOR_CODE="code";
	
	
	/**
	 *注册时间
	 */
	public static final String DOCTOR_CREATEDATE="createdate";
	
	
	/**
	 * 医生邮箱地址
	 */
	public static final String DOCTOR_EMAIL="email";
	
	
	/**
	 * 擅长描述
	 */
	public static final String DOCTOR_GOODAT="good";
	
	
	/**
	 * 医生ID
	 */
	public static final String DOCTOR_ID="id";
	
	public static final String DOCTOR_ITRO="itro";
	
	/**
	 * 职称
	 */
	public static final String DOCTOR_JOBTITLENAME="jobtitlename";
	
	/**
	 * 姓名
	 */
	public static final String DOCTOR_TRUENAME="truename";
	
	/**
	 * 昵称
	 */
	public static final String DOCTOR_NICK="nickname";
	
	/**
	 * 登陆名
	 */
	public static final String DOCTOR_LOGINNAME="loginname";
	
	/**
	 * 手机
	 */
	public static final String DOCTOR_MOBILE="mobile";
	
	/**
	 * 登陆密码
	 */
	public static final String DOCTOR_PASSWORD="password";
	
	/**
	 * 性别
	 */
	public static final String DOCTOR_SEX="sex";
	
	/**
	 * 申请认证时间
	 */
	public static final String DOCTOR_SQCDATE="sqcDate";
	
	/**
	 * 申请认证
	 */
	public static final String DOCTOR_SQCURLLIST="sqcUrlList";
}
