/*
 * Mutable bean for one friend request record: the requester's id, the friend's id and name, and
 * when it was created. The id and name setters trim outer whitespace and pass null through, so
 * setFriendid(" 7 ") stores "7", while setCreatedate stores its string unchanged.
 */
package com.seldeto.medicalcare.domain;

/**
 * <p>
 * Title: ChatContactfriends.java
 * </p>
 * <p>
 * Description: 申请好友记录类
 * 
 */
public class ChatContactfriends {
    private String id;

    private String currentuserid;

    private String friendid;

    private String friendname;

    private String createdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public String getCurrentuserid() {
        return currentuserid;
    }

    public void setCurrentuserid(String currentuserid) {
        this.currentuserid = currentuserid == null ? null : currentuserid.trim();
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid == null ? null : friendid.trim();
    }

    public String getFriendname() {
        return friendname;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname == null ? null : friendname.trim();
    }

    public String getCreatedate() {
        return createdate;
    }

    /**
     * Not trimmed, unlike the other four setters.
     */
    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
