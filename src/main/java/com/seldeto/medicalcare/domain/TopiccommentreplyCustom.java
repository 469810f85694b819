/*
 * Holds one flattened row that joins a topic comment reply with a paired comment and a paired
 * reply, as a plain holder with no logic beyond its accessors. The setters for id, userid, context
 * and topiccommentid trim surrounding whitespace and pass null through unchanged. Every other
 * setter stores its argument exactly as given.
 */
package com.seldeto.medicalcare.domain;

public class TopiccommentreplyCustom {
    private String id;

    private String userid;

    private String context;

    private String topiccommentid;

    private String updatedate;
    
    /**
     * The comment-prefixed fields below carry a second record alongside this one, and their
     * setters neither trim nor check their values.
     */
    private String commentid;

	private String commentuserid;

	private String commentusernickname;

	private String commentcontext;

	private String commentupdate;
	
	/**
	 * The commentreply-prefixed fields hold the reply side of the row and are stored as given,
	 * like the comment fields above.
	 */
	private String commentreplyid;

	private String commentreplyusernickname;

	private String commentreplycontext;

	private String commentreplyupdatedate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Trims so that ids compare equal regardless of padding: " 42 " is stored as "42", and
        // null stays null instead of throwing.
        this.id = id == null ? null : id.trim();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid == null ? null : userid.trim();
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context == null ? null : context.trim();
    }

    public String getTopiccommentid() {
        return topiccommentid;
    }

    public void setTopiccommentid(String topiccommentid) {
        this.topiccommentid = topiccommentid == null ? null : topiccommentid.trim();
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        // Unlike the four setters above, this one keeps surrounding spaces, so a padded date
        // string is returned with its padding.
        this.updatedate = updatedate;
    }

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getCommentuserid() {
		return commentuserid;
	}

	public void setCommentuserid(String commentuserid) {
		this.commentuserid = commentuserid;
	}

	public String getCommentusernickname() {
		return commentusernickname;
	}

	public void setCommentusernickname(String commentusernickname) {
		this.commentusernickname = commentusernickname;
	}

	public String getCommentcontext() {
		return commentcontext;
	}

	public void setCommentcontext(String commentcontext) {
		this.commentcontext = commentcontext;
	}

	public String getCommentupdate() {
		return commentupdate;
	}

	public void setCommentupdate(String commentupdate) {
		this.commentupdate = commentupdate;
	}

	public String getCommentreplyid() {
		return commentreplyid;
	}

	public void setCommentreplyid(String commentreplyid) {
		this.commentreplyid = commentreplyid;
	}

	public String getCommentreplyusernickname() {
		return commentreplyusernickname;
	}

	public void setCommentreplyusernickname(String commentreplyusernickname) {
		this.commentreplyusernickname = commentreplyusernickname;
	}

	public String getCommentreplycontext() {
		return commentreplycontext;
	}

	public void setCommentreplycontext(String commentreplycontext) {
		this.commentreplycontext = commentreplycontext;
	}

	public String getCommentreplyupdatedate() {
		return commentreplyupdatedate;
	}

	public void setCommentreplyupdatedate(String commentreplyupdatedate) {
		this.commentreplyupdatedate = commentreplyupdatedate;
	}
	
}
