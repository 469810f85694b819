/*
 * Table and column keys for likes on health topics; each row names the topic, the liking user's
 * ID, nickname and remark name, and the creation date.
 */
package com.seldeto.medicalcare.db;

/**
 * 话题赞表
 */
public class HealthyTopicPraiseDao {
	public static final String TABLE_NAME="healthytopicpraise";
	
	/**
	 * id
	 */
	public static final String MYHEALTHY_PRAISE_ID="id";
	
	/**
	 * topicid
	 */
	public static final String MYHEALTHY_PRAISE_TOPICID="topicid";
	
	/**
	 * userid
	 */
	public static final String MYHEALTHY_PRAISE_USERID="userid";
	
	/**
	 * nickname
	 */
	public static final String MYHEALTHY_PRAISE_NICKNAME="nickname";
	
	
	/**
	 * praiseremarkname
	 */
	public static final String MYHEALTHY_PRAISE_PRAISEREMARKNAME="praiseremarkname";
	
	/**
	 * createdate
	 */
	public static final String MYHEALTHY_PRAISE_CREATEDATE="createdate";

}
