/*
 * Thin access layer for stored chat groups: column-name constants for the Chat_Group table plus
 * methods that forward to the DBManager singleton. Only deleteGroup makes two calls, removing the
 * group row first and then the member rows keyed by the same id.
 */
package com.seldeto.medicalcare.db;

import android.content.ContentValues;
import android.content.Context;

import com.seldeto.medicalcare.domain.ChatGroupCustom;

import java.util.List;

public class Chat_GroupDao {
	static final String TABLE_NAME = "Chat_Group";
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_NAME_THRGROUPID = "thrgroupid";
	static final String COLUMN_NAME_GROUPOWNERID = "groupownerid";
	static final String COLUMN_NAME_AVATARURL = "avatarurl";
	static final String COLUMN_NAME_MAXUSERSCOUNT = "maxuserscount";
	/**
	 * The only public column name, so the group name column can be referenced outside this
	 * package.
	 */
	public static final String COLUMN_NAME_GROUPNAME = "groupname";
	static final String COLUMN_NAME_GROUPOWNERNICKNAME = "groupownernickname";
	static final String COLUMN_NAME_GROUPDESCRIPTION = "groupdescription";
	static final String COLUMN_NAME_CREATEDATE = "createdate";

	/**
	 * The context is ignored, so AsyncGroup can build a new instance for each sync at no cost
	 * beyond the object.
	 */
	public Chat_GroupDao(Context context) {
	}


	/**
	 * 保存群
	 * @param groupCustom
	 */
	public void saveGroup(ChatGroupCustom groupCustom) {
		DBManager.getInstance().saveGroup(groupCustom);
	}

	/**
	 * 批量保存群
	 * @param groups
	 */
	public void saveGroupList(List<ChatGroupCustom> groups){
		// AsyncGroup.asyncGroupData stores the whole server group list through this single call,
		// before saving members.
		DBManager.getInstance().saveGroupList(groups);
	}

	/**
	 * 更新群
	 * @param groupId
	 * @param values
	 */
	public void updateGroup(String groupId, ContentValues values) {
		DBManager.getInstance().updateGroup(groupId, values);
	}

	/**
	 *  查找群列表
	 * @param groupname  查找条件
	 * @return
     */
	public List<ChatGroupCustom> getChatGroupCustomList(String groupname){
		return DBManager.getInstance().getChatGroupCustomList(groupname);
	}

	/**
	 * 根据thrGroupId或者groupid查找群
	 * @param thrGroupId
	 * @param groupid
     * @return
     */
	public ChatGroupCustom getGroupByThrGroupIdOrGroupId(String thrGroupId, String groupid) {
		// Both ids are passed to DBManager unchanged; how they are combined in the lookup is
		// decided there.
		return DBManager.getInstance().getGroupByThrGroupIdOrGroupId(thrGroupId, groupid);
	}

	/***
	 * 删除群
	 * @param groupId
     */
	public void deleteGroup(String groupId) {
		//删除群
		DBManager.getInstance().deleteGroup(groupId);
		//删除要删除此群的所有群成员
		DBManager.getInstance().deleteChatGroupMemberByGroupId(groupId);
	}
}
