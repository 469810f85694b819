/*
 * Thin access layer for stored group members: column-name constants for the Chat_GroupMember
 * table, and methods that each forward one call to the DBManager singleton. Members can be written
 * singly, as a list tied to a group object, or as a list tied to a group id. They are read back as
 * maps or as single records by several keys.
 */
package com.seldeto.medicalcare.db;

import android.content.ContentValues;
import android.content.Context;

import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;

import java.util.List;
import java.util.Map;

public class Chat_GroupMemberDao {
	static final String TABLE_NAME = "Chat_GroupMember";
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_NAME_GROUPID = "groupid";
	static final String COLUMN_NAME_USERID = "userid";
	static final String COLUMN_NAME_MEMBERTYPE = "membertype";
	/**
	 * The only public column name, so member-name lookups can reference it outside this package.
	 */
	public static final String COLUMN_NAME_GROUPUSERNAME = "groupusername";
	static final String COLUMN_NAME_MEMBERNICKNAME = "membernickname";
	static final String COLUMN_NAME_MEMBERAVATAR = "memberavatar";
	static final String COLUMN_NAME_CREATEDATE = "createdate";

	/**
	 * The context is ignored and instances hold no state, which is why AsyncGroup creates one per
	 * group without sharing it.
	 */
	public Chat_GroupMemberDao(Context context) {
	}


	/**
	 * 保存群成员
	 * @param customList
	 */
	public void saveChatGroupMember(ChatGroupMemberCustom customList) {
		DBManager.getInstance().saveChatGroupMember(customList);
	}

	/**
	 * 保存群成员记录
	 * @param flag
	 * @param customList
	 * @param members
     */
	public void saveChatGroupMemberList(boolean flag, ChatGroupCustom customList, List<ChatGroupMemberCustom>  members) {
		// flag and both arguments reach DBManager unchanged. AsyncGroup passes true, each synced
		// group in turn and the combined member list fetched for all of them.
		DBManager.getInstance().saveChatGroupMemberList(flag, customList, members);
	}

	/**
	 * 保存群成员列表，根据群成员列表
	 * @param groupId
	 * @param  listChatGroupMemberCustom
     */
	public void saveChatGroupMemberListByGroupId(String groupId, List<ChatGroupMemberCustom>  listChatGroupMemberCustom) {
		DBManager.getInstance().saveChatGroupMemberListByGroupId(groupId, listChatGroupMemberCustom);
	}

	/**
	 * 更新群成员
	 * @param groupId
	 * @param values
	 */
	public void updateChatGroupMember(String groupId, ContentValues values) {
		DBManager.getInstance().updateChatGroupMember(groupId, values);
	}

	/**
 	 * 根据groupId获取群成员列表
	 * @param groupid
     * @return
     */
	public Map<String, ChatGroupMemberCustom> getChatGroupMemberCustomList(String groupid){
		// Keyed by the server group id; the map and its keys are built by DBManager.
		return DBManager.getInstance().getChatGroupMemberCustomList(groupid);
	}
	/**
	 * 根据thrGroupId获取群成员列表
	 * @param thrGroupId
	 * @return
	 */
	public Map<String, ChatGroupMemberCustom> getChatGroupMemberCustomListByThrGroupId(String thrGroupId){
		// Same result shape as the lookup above, but keyed by thrgroupid.
		return DBManager.getInstance().getChatGroupMemberCustomListByThrGroupId(thrGroupId);
	}

	/**
	 * 删除群成员通过id
	 * @param id
     */
	public void deleteChatGroupMember(String id) {
		DBManager.getInstance().deleteChatGroupMember(id);
	}

	/**
	 * 删除群成员通过id列表
	 * @param ids
     */
	public void deleteChatGroupMember(String[] ids) {
		// Array form of the single-id delete; the whole array goes to DBManager in one call.
		DBManager.getInstance().deleteChatGroupMember(ids);
	}

	/**
	 * 通过群id和群用户id删除
	 * @param groupId
	 * @param groupuserId
     */
	public void deleteGroupMemberCustomByGroupIdAndUserId(String groupId, String groupuserId) {
		DBManager.getInstance().deleteGroupMemberCustomByGroupIdAndUserId(groupId, groupuserId);
	}

	/**
	 * 查找GroupMemberCustom通过群id和用户id
	 * @param groupId
	 * @param groupusername
     * @return
     */
	public ChatGroupMemberCustom getChatGroupMemberCustomByGroupIdAndUserId(String groupId, String groupusername) {
		// groupusername is passed as the second key next to groupId, exactly as received.
		return DBManager.getInstance().getChatGroupMemberCustomByGroupIdAndUserId(groupId, groupusername);
	}

	public ChatGroupMemberCustom getChatGroupMemberCustomById(String id) {
		return DBManager.getInstance().getChatGroupMemberCustomById(id);
	}

	/**
	 * Looks up by userId alone, without a group id to narrow the match.
	 */
	public ChatGroupMemberCustom getChatGroupMemberCustomByUserid(String userId) {
		return DBManager.getInstance().getChatGroupMemberCustomByUserid(userId);
	}
}
