/*
 * Holds one record linking a requesting user to a receiving user, along with a reason, an integer
 * status, a creation date string and display details for both sides. It is a plain bean: each
 * field is read and written only through its own getter and setter, and no method reads any other
 * field. The setters for id, both user ids and reason trim surrounding whitespace and pass null
 * through unchanged. Every other setter stores its value exactly as given, so whether a value
 * comes back trimmed depends on which field it is.
 */
package com.seldeto.medicalcare.domain;

public class Chat_GRQ {
    private String id;

    private String requestuserid;

    private String receiveuserid;

    private String reason;

    /**
     * An Integer rather than an int, so the status can be null; no set of allowed values is
     * enforced here.
     */
    private Integer status;

    private String createdate;

    /**
     * The unread count is held as a String, not a number, so callers must parse it before doing
     * arithmetic and must handle null.
     */
    private String unreadMsgCount;
    
    /**
     * The nickname, code and avatar fields come in receiver and requester pairs, and none of their
     * setters trim input.
     */
    private String receiverNickname;
    
    private String requesterNickname;
    
    private String receiverCode;
    
    private String requesterCode;
    
    private String receiverAvatar;
    
    private String requesterAvatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Trimming example: " 42 " is stored as "42". The null check comes first so that null
        // stays null instead of raising a NullPointerException on trim().
        this.id = id == null ? null : id.trim();
    }

    public String getRequestuserid() {
        return requestuserid;
    }

    public void setRequestuserid(String requestuserid) {
        this.requestuserid = requestuserid == null ? null : requestuserid.trim();
    }

    public String getReceiveuserid() {
        return receiveuserid;
    }

    public void setReceiveuserid(String receiveuserid) {
        this.receiveuserid = receiveuserid == null ? null : receiveuserid.trim();
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason == null ? null : reason.trim();
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

	public String getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(String unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getReceiverNickname() {
		return receiverNickname;
	}

	public void setReceiverNickname(String receiverNickname) {
		this.receiverNickname = receiverNickname;
	}

	public String getRequesterNickname() {
		return requesterNickname;
	}

	public void setRequesterNickname(String requesterNickname) {
		this.requesterNickname = requesterNickname;
	}

	public String getReceiverCode() {
		return receiverCode;
	}

	public void setReceiverCode(String receiverCode) {
		this.receiverCode = receiverCode;
	}

	public String getRequesterCode() {
		return requesterCode;
	}

	public void setRequesterCode(String requesterCode) {
		this.requesterCode = requesterCode;
	}

	public String getReceiverAvatar() {
		return receiverAvatar;
	}

	public void setReceiverAvatar(String receiverAvatar) {
		this.receiverAvatar = receiverAvatar;
	}

	public String getRequesterAvatar() {
		return requesterAvatar;
	}

	public void setRequesterAvatar(String requesterAvatar) {
		this.requesterAvatar = requesterAvatar;
	}
}
