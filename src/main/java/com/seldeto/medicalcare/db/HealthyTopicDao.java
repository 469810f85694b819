/*
 * Table and column keys for the user's own health topics. They mirror the friend topic keys for
 * share details, text, time, file and thumbnail, and add remark name and user type columns.
 */
package com.seldeto.medicalcare.db;

/** 
 * 我的话题表
 */
public class HealthyTopicDao {
	public static final String TABLE_NAME="healthytopics";
	
	/**
	 * ID
	 */
	public static final String MYHEALTHY_USERID="id";
	
	public static final String MYHEALTHY_TOPIC_SHAREID="shareid";
	
	public static final String MYHEALTHY_TOPIC_SHARETITLE="sharetitle";
	
	public static final String MYHEALTHY_TOPIC_TOPICID="topicID";
	
	public static final String MYHEALTHY_TOPIC_SHAREURL="shareurl";
	
	/**
	 * Context
	 */
	public static final String MYHEALTHY_TOPIC_CONTEXT="context";
	
	/**
	 * Time
	 */
	public static final String MYHEALTHY_TOPIC_TIME="time";
	
	public static final String MYHEALTHY_TOPIC_FILE="file";
	
	public static final String MYHEALTHY_TOPIC_VIDEOTHIMBIMGURL="videothimbimgurl";
	
	
	/**
	 * "userID" is mixed case; the row's own "id" is held under MYHEALTHY_USERID.
	 */
	public static final String MYHEALTHY_TOPIC_USERID="userID";
	
	
	
	/**
	 * 备注名.
	 */
	public static final String MYHEALTHY_TOPIC_REMARKNAME="remarkName";	
	
	
	
	public static final String MYHEALTHY_TOPIC_NAME="name";
	
	
	
	public static final String MYHEALTHY_TOPIC_AVATAR="avatar";
	
	
	
	/**
	 * A user type column that the friend topics table does not have.
	 */
	public static final String MYHEALTHY_TOPIC_USERTYPE="usertype";

	
}
