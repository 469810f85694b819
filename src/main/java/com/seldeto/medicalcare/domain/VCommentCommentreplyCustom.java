/*
 * Holds one flattened comment or reply row that names up to three related users, labelled comment,
 * reply and by. Each of them carries an id, a nickname and a remark name. All setters store values
 * unchanged, with no trimming, so padded ids stay padded. type is a boxed Integer and may be null
 * when the source row supplies none.
 */
package com.seldeto.medicalcare.domain;

public class VCommentCommentreplyCustom {
    private String id;

    private String userid;

    private String context;

    private String updatedate;

    private String topicid;

    private String topiccommentid;

    /**
     * The three nickname fields pair with commentuserid, replyuserid and byuserid below, one per
     * role.
     */
    private String commentnickname;

    private String replynickname;

    private String byusernickname;

    /**
     * Boxed, so null is possible and unboxing an unset value throws NullPointerException.
     */
    private Integer type;

    /**
     * The by-role user id, set independently of byusernickname, so the two can disagree if only
     * one is assigned.
     */
    private String byuserid;
    
    private String commentuserid;
    
    private String replyuserid;
    
    /**
     * The remark names sit beside the nicknames and are stored separately, so callers choose which
     * one to display.
     */
    private String commentRemarkName;
    
    private String byRemarkName;
    
    private String replyRemarkName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getTopiccommentid() {
        return topiccommentid;
    }

    public void setTopiccommentid(String topiccommentid) {
        this.topiccommentid = topiccommentid;
    }

    public String getCommentnickname() {
        return commentnickname;
    }

    public void setCommentnickname(String commentnickname) {
        this.commentnickname = commentnickname;
    }

    /**
     * The accessor order differs from the field order, but each getter and setter reads or writes
     * only its own field.
     */
    public String getCommentuserid() {
		return commentuserid;
	}

	public void setCommentuserid(String commentuserid) {
		this.commentuserid = commentuserid;
	}

	public String getReplynickname() {
        return replynickname;
    }

    public void setReplynickname(String replynickname) {
        this.replynickname = replynickname;
    }

    public String getByusernickname() {
        return byusernickname;
    }

    public void setByusernickname(String byusernickname) {
        this.byusernickname = byusernickname;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

	public String getByuserid() {
		return byuserid;
	}

	public void setByuserid(String byuserid) {
		this.byuserid = byuserid;
	}

	/**
	 * Returns null unless a remark name was set, independent of commentnickname.
	 */
	public String getCommentRemarkName() {
		return commentRemarkName;
	}

	public void setCommentRemarkName(String commentRemarkName) {
		this.commentRemarkName = commentRemarkName;
	}

	public String getByRemarkName() {
		return byRemarkName;
	}

	public void setByRemarkName(String byRemarkName) {
		this.byRemarkName = byRemarkName;
	}

	public String getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getReplyRemarkName() {
		return replyRemarkName;
	}

	public void setReplyRemarkName(String replyRemarkName) {
		this.replyRemarkName = replyRemarkName;
	}
    
	

}
