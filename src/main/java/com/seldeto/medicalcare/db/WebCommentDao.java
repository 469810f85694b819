/*
 * Table and column name strings for article comments; each row's articleid column ties a comment,
 * with its author's id, name and avatar, to an article.
 */
package com.seldeto.medicalcare.db;

public class WebCommentDao {

	public static final String TABLE_NAME = "webcomment";//微知评论表
	public static final String WEBCOMMENT_ID = "id";
	public static final String WEBCOMMENT_USERID = "userid";//评论人id
	public static final String WEBCOMMENT_USERNAME = "username";//评论人昵称
	public static final String WEBCOMMENT_CONTEXT = "context";//评论内容
	public static final String WEBCOMMENT_UPDATEDATE = "updatedate";//评论时间
	public static final String WEBCOMMENT_AVATAR = "avatar";//评论人头像
	public static final String WEBCOMMENT_ARTICLEID = "articleid";//文章ID
}
