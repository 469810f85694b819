/*
 * Table and column keys for comments on health topics. Each row holds its topic ID, a
 * topiccommentid and a user ID. It names three parties (commenter, reply target and a "by" user),
 * each with an ID, nickname and remark name, plus type, update date and text. Only constants are
 * declared here, and no queries run in this class.
 */
package com.seldeto.medicalcare.db;

/**
 * 话题评论表
 */
public class HealthyTopicCommentDao {
	/**
	 * Table name for the keys below; note that the constant for "commentuserid" is named
	 * MYHEALTHY_COMMENT_TOPICCOMMENTUSERID, so match by value when searching.
	 */
	public static final String TABLE_NAME="healthytopiccomment";
	
	/**
	 * id
	 */
	public static final String MYHEALTHY_COMMENT_ID="id";
	
	/**
	 * topicid
	 */
	public static final String MYHEALTHY_COMMENT_TOPICID="topicid";
	
	/**
	 * topiccommentid
	 */
	public static final String MYHEALTHY_COMMENT_TOPICCOMMENTID="topiccommentid";
	
	/**
	 * userid
	 */
	public static final String MYHEALTHY_COMMENT_USERID="userid";
	
	/**
	 * commentnickname
	 */
	public static final String MYHEALTHY_COMMENT_COMMENTNICKNAME="commentnickname";
	
	/**
	 * commentuserid
	 */
	public static final String MYHEALTHY_COMMENT_TOPICCOMMENTUSERID="commentuserid";
	
	/**
	 * commentremarkname
	 */
	public static final String MYHEALTHY_COMMENT_COMMENTREMARKNAME="commentremarkname";
	
	
	/**
	 * replyuserid
	 */
	public static final String MYHEALTHY_COMMENT_REPLYUSERID="replyuserid";
	
	/**
	 * replynickname
	 */
	public static final String MYHEALTHY_COMMENT_REPLYNICKNAME="replynickname";
	
	/**
	 * replyremarkname
	 */
	public static final String MYHEALTHY_COMMENT_REPLYREMARKNAME="replyremarkname";
	
	/**
	 * byuserid
	 */
	public static final String MYHEALTHY_COMMENT_BYUSERID="byuserid";
	
	/**
	 * byusernickname
	 */
	public static final String MYHEALTHY_COMMENT_BYUSERNICKNAME="byusernickname";
	
	/**
	 * byremarkname
	 */
	public static final String MYHEALTHY_COMMENT_BYREMARKNAME="byremarkname";
	
	/**
	 * type
	 */
	public static final String MYHEALTHY_COMMENT_TYPE="type";
	
	/**
	 * updatedate
	 */
	public static final String MYHEALTHY_COMMENT_UPDATEDATE="updatedate";
	
	/**
	 * context
	 */
	public static final String MYHEALTHY_COMMENT_CONTEXT="context";
	 
	
}
