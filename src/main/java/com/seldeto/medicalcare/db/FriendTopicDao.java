/*
 * Table and column keys for friend topic posts: share details, text, time, media file references,
 * and the author's ID, name and avatar. Only string constants live here.
 */
package com.seldeto.medicalcare.db;

/** 
 * @function:好友话题表
 */
public class FriendTopicDao {
	public static final String TABLE_NAME="friendtopics";
	
	/**
	 * ID
	 */
	public static final String FRIENDHEALTHY_USERID="id";
	
	public static final String FRIENDHEALTHY_TOPIC_SHAREID="shareid";
	
	public static final String FRIENDHEALTHY_TOPIC_SHARETITLE="sharetitle";
	
	/**
	 * "topicID" is mixed case, as is "userID" below, so both must be matched with that exact
	 * spelling.
	 */
	public static final String FRIENDHEALTHY_TOPIC_TOPICID="topicID";
	
	public static final String FRIENDHEALTHY_TOPIC_SHAREURL="shareurl";
	
	/**
	 * Context
	 */
	public static final String FRIENDHEALTHY_TOPIC_CONTEXT="context";
	
	/**
	 * Time
	 */
	public static final String FRIENDHEALTHY_TOPIC_TIME="time";
	
	/**
	 * 视频url或则语音
	 */
	public static final String MYHEALTHY_TOPIC_VIDEOTHIMBIMGURL="videothimbimgurl";
	
	/**
	 *FILE 
	 */
	public static final String FRIENDHEALTHY_TOPIC_FILE="file";
	
	/**
	 * 本地视频缩略图
	 */
	public static final String FRIENDHEALTHY_TOPIC_LOCALFILE="localfile";
	
	/**
	 * The author's user ID column, which is separate from the row's own "id" key held in
	 * FRIENDHEALTHY_USERID.
	 */
	public static final String FRIENDHEALTHY_TOPIC_USERID="userID";	
	
	public static final String FRIENDHEALTHY_TOPIC_NAME="name";
	
	public static final String FRIENDHEALTHY_TOPIC_AVATAR="avatar";

}
