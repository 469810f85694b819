/*
 * Thin access layer for stored friend requests. The column-name constants describe the Chat_GRQ
 * table, and every method forwards its arguments unchanged to the DBManager singleton, which does
 * all the storage work.
 */
package com.seldeto.medicalcare.db;

import android.content.ContentValues;
import android.content.Context;

import com.seldeto.medicalcare.domain.Chat_GRQ;

import java.util.List;

public class Chat_GRQDao {
	static final String TABLE_NAME = "Chat_GRQ";
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_NAME_REQUESTERCODE = "requesterCode";
	static final String COLUMN_NAME_RECEIVERCODE = "receiverCode";
	static final String COLUMN_NAME_REQUESTUSERID = "requestuserid";
	static final String COLUMN_NAME_RECEIVEUSERID = "receiveuserid";
	static final String COLUMN_NAME_REQUESTERNICKNAME = "requesterNickname";
	static final String COLUMN_NAME_RECEIVERNICKNAME = "receiverNickname";

	static final String COLUMN_NAME_REQUESTERAVATAR = "requesterAvatar";
	static final String COLUMN_NAME_RECEIVERAVATAR = "receiverAvatar";
	static final String COLUMN_NAME_REASON = "reason";
	/**
	 * Public, unlike the other column names, so code outside this package can use them, for
	 * example as ContentValues keys for updateGRQ.
	 */
	public final static String COLUMN_NAME_STATUS = "status";
	public final static String COLUMN_NAME_UNREAD_MSG_COUNT = "unreadMsgCount";
	static final String COLUMN_NAME_CREATEDATE = "createdate";

	/**
	 * The context is ignored and instances hold no state, so any number can be created freely.
	 */
	public Chat_GRQDao(Context context) {
	}

	/**
	 * 保存好友请求
	 * 
	 * @param message
	 */
	public Integer saveGRQ(Chat_GRQ message) {
		// The Integer result is DBManager's, passed back unchanged.
		return DBManager.getInstance().saveGRQ(message);
	}

	/**
	 * 修改好友请求
	 * 
	 * @param msgId
	 * @param values
	 */
	public void updateGRQ(String msgId, ContentValues values) {
		DBManager.getInstance().updateGRQ(msgId, values);
	}

	/**
	 * 获取好友请求
	 * @param count
	 * @return
	 */
	public List<Chat_GRQ> getGRQList(int count) {
		return DBManager.getInstance().getGRQList(count);
	}


	/**
	 * The argument named groupId is passed straight through as the key DBManager deletes by.
	 */
	public void deleteGRQ(String groupId) {
		DBManager.getInstance().deleteGRQ(groupId);

	}

	public int getGRQUnHandleCount() {
		return DBManager.getInstance().getGRQUnHandleCount();
	}


}
