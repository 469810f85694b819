/*
 * Table and column name strings for unread-message rows: id, type, friend, object, user and update
 * date columns.
 */
package com.seldeto.medicalcare.db;

public class UnReadMsgDao {
	public static final String TABLE_NAME = "unreadmsg";
	public static final String UNREADMSG_ID = "id";
	public static final String UNREADMSG_TYPE= "type";
	public static final String UNREADMSG_FRIENDID= "friendid";
	public static final String UNREADMSG_OBJECTID = "objectid";
	public static final String UNREADMSG_USERID = "userid";
	public static final String UNREADMSG_UPDATEDATE = "updatedate";
}
