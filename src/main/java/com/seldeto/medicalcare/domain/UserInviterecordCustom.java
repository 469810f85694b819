/*
 * Carries one invite record together with invitee display fields and per-record counts, as a plain
 * holder whose setters store every value unchanged, without trimming or checks. The three counts,
 * status and isRelated are primitive int, so an unset one reads as 0 rather than null. Under the
 * existing status comment, a freshly built object therefore defaults to the shown state. type is a
 * String, so the identity codes noted on it are held as the text "1" or "0", not as numbers.
 */
package com.seldeto.medicalcare.domain;

public class UserInviterecordCustom {
    //邀请记录id
    private String id;

    //邀请人用户id
    private String inviteuserid;

    //被邀请人id
    private String inviteeuserid;

    /**
     * Kept as a raw string with no parsing, so its format is whatever the source row supplied.
     */
    private String updatedate;
    
    //邀请人添加医生数量
    private int doctorsCount;
    
    //被邀请人添加亲友数量
    private int friendsCount;
    
    //添加患者数量
    private int patientCount;
    

    //医患关系头像
    private String avatar;
    
    //医患关系状态（为0时显示；为1时隐藏）
    private int status;
    
    //是否看过触发礼盒医患关系
    private int isRelated;

    //被邀请人昵称
    private String nickname;

    //被邀请人真实姓名
    private String truename;

    //被邀请人身份（1：医生，0：患者）
    private String type;

    //被邀请人邀请码
    private String code;
    //职称
    private String docJobtitle;
    
    public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Returns 0 until set, which the field's own comment maps to shown, so callers cannot tell
	 * "never set" from an explicit 0.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Like status, this int defaults to 0 when no value was assigned.
	 */
	public int getIsRelated() {
		return isRelated;
	}

	public void setIsRelated(int isRelated) {
		this.isRelated = isRelated;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        // Stores the id untrimmed, so " 7" and "7" remain different values here.
        this.id = id;
    }

    public String getInviteuserid() {
        return inviteuserid;
    }

    public void setInviteuserid(String inviteuserid) {
        this.inviteuserid = inviteuserid;
    }

    public String getInviteeuserid() {
        return inviteeuserid;
    }

    public void setInviteeuserid(String inviteeuserid) {
        this.inviteeuserid = inviteeuserid;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

	/**
	 * Nothing in this class computes or bounds the counts, so a negative value passed to a setter
	 * is kept as is.
	 */
	public int getDoctorsCount() {
		return doctorsCount;
	}

	public void setDoctorsCount(int doctorsCount) {
		this.doctorsCount = doctorsCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public int getPatientCount() {
		return patientCount;
	}

	public void setPatientCount(int patientCount) {
		this.patientCount = patientCount;
	}

	
    public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	

	public String getDocJobtitle() {
		return docJobtitle;
	}

	public void setDocJobtitle(String docJobtitle) {
		this.docJobtitle = docJobtitle;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
