/*
 * Mutable bean for a follow relation between a requesting user and a member, with each side's
 * attention type and three Account lists: those the user follows, those following the user, and
 * mutual follows. Every setter stores its argument as is, with no trimming, copying or null check.
 */
package com.seldeto.medicalcare.domain;

import java.util.List;

/**
 * <p>
 * Title: ChatContactMedicalCustom.java
 * </p>
 * <p>
 * Description: 相关医护和患者信息
 * 
 */
public class ChatContactMedicalCustom {

    /**
     * Unlike ChatContact, none of these setters trim, so ids keep any surrounding whitespace.
     */
    private String id;//主键 
    private String currentuserid;//申请人id
    private String memberuserid;//被邀请人id
    private String membername;//成员名字
    /**
     * Kept as an unparsed string.
     */
    private String createdate;
    /**
     * Integer, so an unset attention type is null, and unboxing it to int without a check throws
     * NullPointerException.
     */
    private Integer currentuserattentiontype;//申请人关注类型
    private Integer memberuserattentiontype;//关注人关注类型
    /**
     * The list setters keep the caller's reference and the getters hand the same object back, so a
     * change made on either side shows up on both.
     */
    private List<Account> selfConcernUserList;//自己关注的人
    private List<Account> othersConcernUserList;//关注自己的人
    /**
     * May be null until set; the getters do not substitute an empty list.
     */
    private List<Account> eachotherConcernUserList;//互相关注

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrentuserid() {
        return currentuserid;
    }

    public void setCurrentuserid(String currentuserid) {
        this.currentuserid = currentuserid;
    }

    public String getMemberuserid() {
        return memberuserid;
    }

    public void setMemberuserid(String memberuserid) {
        this.memberuserid = memberuserid;
    }

    public String getMembername() {
        return membername;
    }

    public void setMembername(String membername) {
        this.membername = membername;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public Integer getCurrentuserattentiontype() {
        return currentuserattentiontype;
    }

    public void setCurrentuserattentiontype(Integer currentuserattentiontype) {
        this.currentuserattentiontype = currentuserattentiontype;
    }

    public Integer getMemberuserattentiontype() {
        return memberuserattentiontype;
    }

    public void setMemberuserattentiontype(Integer memberuserattentiontype) {
        this.memberuserattentiontype = memberuserattentiontype;
    }

    public List<Account> getSelfConcernUserList() {
        return selfConcernUserList;
    }

    public void setSelfConcernUserList(List<Account> selfConcernUserList) {
        this.selfConcernUserList = selfConcernUserList;
    }

    public List<Account> getOthersConcernUserList() {
        return othersConcernUserList;
    }

    public void setOthersConcernUserList(List<Account> othersConcernUserList) {
        this.othersConcernUserList = othersConcernUserList;
    }

    public List<Account> getEachotherConcernUserList() {
        return eachotherConcernUserList;
    }

    public void setEachotherConcernUserList(List<Account> eachotherConcernUserList) {
        this.eachotherConcernUserList = eachotherConcernUserList;
    }

}
