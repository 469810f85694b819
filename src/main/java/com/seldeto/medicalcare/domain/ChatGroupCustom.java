/*
 * Mutable bean for a chat group: owner, name, avatar, description, capacity, creation date, member
 * details and a member list. Setters for id, owner id, name, avatar url, description and
 * thrgroupid trim outer whitespace and keep null; the rest store what they are given.
 */
package com.seldeto.medicalcare.domain;

import java.util.List;

/**
 * <p>
 * Title: ChatGroupCustom.java
 * </p>
 * <p>
 * Description: 群信息基础信息类
 * 
 */
public class ChatGroupCustom {
	private String id;

	private String groupownerid;

	private String groupname;

	private String avatarurl;

	private String groupdescription;

	/**
	 * Boxed Integer, so capacity is null until set; no setter checks it against groupMemberCount
	 * or the size of memberList.
	 */
	private Integer maxuserscount;

	private String createdate;

	/**
	 * The member count is a String, not a number, so arithmetic or comparison needs parsing first,
	 * and parsing fails on null or non-numeric text.
	 */
	private String groupMemberCount;

	private String groupOwnerNickName;

	private String groupMemberUserId;

	private String thrgroupid;

	/**
	 * The setter keeps the caller's list reference, so later edits to that list are seen through
	 * getMemberList.
	 */
	private List<ChatGroupMemberCustom> memberList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id == null ? null : id.trim();
	}

	public String getGroupownerid() {
		return groupownerid;
	}

	public void setGroupownerid(String groupownerid) {
		this.groupownerid = groupownerid == null ? null : groupownerid.trim();
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname == null ? null : groupname.trim();
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl == null ? null : avatarurl.trim();
	}

	public String getGroupdescription() {
		return groupdescription;
	}

	public void setGroupdescription(String groupdescription) {
		this.groupdescription = groupdescription == null ? null : groupdescription.trim();
	}

	public Integer getMaxuserscount() {
		return maxuserscount;
	}

	public void setMaxuserscount(Integer maxuserscount) {
		this.maxuserscount = maxuserscount;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getGroupMemberCount() {
		return groupMemberCount;
	}

	public void setGroupMemberCount(String groupMemberCount) {
		this.groupMemberCount = groupMemberCount;
	}

	public String getGroupOwnerNickName() {
		return groupOwnerNickName;
	}

	public void setGroupOwnerNickName(String groupOwnerNickName) {
		this.groupOwnerNickName = groupOwnerNickName;
	}

	public String getGroupMemberUserId() {
		return groupMemberUserId;
	}

	public void setGroupMemberUserId(String groupMemberUserId) {
		this.groupMemberUserId = groupMemberUserId;
	}

	public String getThrgroupid() {
		return thrgroupid;
	}

	public void setThrgroupid(String thrgroupid) {
		// Trimmed like id, so " g1 " is stored as "g1".
		this.thrgroupid = thrgroupid == null ? null : thrgroupid.trim();
	}

	public List<ChatGroupMemberCustom> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<ChatGroupMemberCustom> memberList) {
		this.memberList = memberList;
	}

}
