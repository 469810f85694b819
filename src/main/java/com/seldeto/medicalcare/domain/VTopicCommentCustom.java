/*
 * Holds one flattened row pairing a topic comment with one reply, splitting both into comment- and
 * commentreply-prefixed ids, nicknames and contexts. Every setter except the two date setters
 * trims surrounding whitespace and passes null through unchanged. The dates are stored exactly as
 * given. There is no logic beyond the accessors, so a row with no reply simply leaves the reply
 * fields null.
 */
package com.seldeto.medicalcare.domain;

public class VTopicCommentCustom {
    private String commentid;

    private String commentuserid;

    private String commentusernickname;

    private String commentcontext;

    private String topicid;

    /**
     * The reply fields stay null when no reply value is set, and their setters trim like the
     * comment fields.
     */
    private String commentreplyid;

    private String commentreplyuserid;

    private String commentreplyusernickname;

    private String commentreplycontext;

    private String topiccommentid;
    
    private String commentupdate;

	private String commentreplyupdatedate;

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        // Trims padding so that ids match when compared: " 9 " is stored as "9", and null stays
        // null.
        this.commentid = commentid == null ? null : commentid.trim();
    }

    public String getCommentuserid() {
        return commentuserid;
    }

    public void setCommentuserid(String commentuserid) {
        this.commentuserid = commentuserid == null ? null : commentuserid.trim();
    }

    public String getCommentusernickname() {
        return commentusernickname;
    }

    public void setCommentusernickname(String commentusernickname) {
        this.commentusernickname = commentusernickname == null ? null : commentusernickname.trim();
    }

    public String getCommentcontext() {
        return commentcontext;
    }

    public void setCommentcontext(String commentcontext) {
        // Trimming also applies to text content, so leading and trailing spaces or line breaks in
        // a comment are dropped.
        this.commentcontext = commentcontext == null ? null : commentcontext.trim();
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid == null ? null : topicid.trim();
    }

    public String getCommentreplyid() {
        return commentreplyid;
    }

    public void setCommentreplyid(String commentreplyid) {
        this.commentreplyid = commentreplyid == null ? null : commentreplyid.trim();
    }

    public String getCommentreplyuserid() {
        return commentreplyuserid;
    }

    public void setCommentreplyuserid(String commentreplyuserid) {
        this.commentreplyuserid = commentreplyuserid == null ? null : commentreplyuserid.trim();
    }

    public String getCommentreplyusernickname() {
        return commentreplyusernickname;
    }

    public void setCommentreplyusernickname(String commentreplyusernickname) {
        this.commentreplyusernickname = commentreplyusernickname == null ? null : commentreplyusernickname.trim();
    }

    public String getCommentreplycontext() {
        return commentreplycontext;
    }

    public void setCommentreplycontext(String commentreplycontext) {
        // Reply text is trimmed the same way, losing leading and trailing whitespace.
        this.commentreplycontext = commentreplycontext == null ? null : commentreplycontext.trim();
    }

    public String getTopiccommentid() {
        return topiccommentid;
    }

    public void setTopiccommentid(String topiccommentid) {
        this.topiccommentid = topiccommentid == null ? null : topiccommentid.trim();
    }

	public String getCommentupdate() {
		return commentupdate;
	}

	public void setCommentupdate(String commentupdate) {
		// The two date setters are the only untrimmed ones, so a padded date keeps its spaces.
		this.commentupdate = commentupdate;
	}

	public String getCommentreplyupdatedate() {
		return commentreplyupdatedate;
	}

	public void setCommentreplyupdatedate(String commentreplyupdatedate) {
		this.commentreplyupdatedate = commentreplyupdatedate;
	}
}
