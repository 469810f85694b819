/*
 * Mutable bean for one member of a chat group, linking a group id and a user id with the member's
 * names, avatar, type and join date. Only the id, groupid, userid and groupusername setters trim
 * outer whitespace; the rest, including remarkname and truename, are stored exactly as passed.
 */
package com.seldeto.medicalcare.domain;

/**
 * <p>
 * Title: ChatGroupMemberCustom.java
 * </p>
 * <p>
 * Description: 群成员信息基础类
 * 
 */
public class ChatGroupMemberCustom {
	private String id;

	private String groupid;

	private String userid;

	private String groupusername;

	private String createdate;

	private String membernickname;

	/**
	 * Stored as a String, not a number, so comparisons must match the text exactly.
	 */
	private String type;//接受时对应状态

	private String truename; //姓名

	private String memberAvatar; // 群成员头像

	/**
	 * No setter derives this from membernickname or truename; each name field is set on its own.
	 */
	private String remarkname;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	/**
	 * Whitespace-only input becomes an empty string rather than null.
	 */
	public void setId(String id) {
		this.id = id == null ? null : id.trim();
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid == null ? null : groupid.trim();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid == null ? null : userid.trim();
	}

	public String getGroupusername() {
		return groupusername;
	}

	public void setGroupusername(String groupusername) {
		this.groupusername = groupusername == null ? null : groupusername.trim();
	}

	public String getCreatedate() {
		return createdate;
	}

	/**
	 * Stored without trimming or parsing.
	 */
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getMembernickname() {
		return membernickname;
	}

	public void setMembernickname(String membernickname) {
		this.membernickname = membernickname;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getMemberAvatar() {
		return memberAvatar;
	}

	public void setMemberAvatar(String memberAvatar) {
		this.memberAvatar = memberAvatar;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public void setRemarkname(String remarkname) {
		this.remarkname = remarkname;
	}

}
