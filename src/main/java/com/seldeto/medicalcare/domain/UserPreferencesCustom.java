/*
 * Holds one user's preference row, made up of three string ids and six Integer flags, each with a
 * getter and setter that store values as given. The flags are boxed Integer, so an unset flag is
 * null rather than 0. Code that unboxes a getter result into int throws NullPointerException when
 * that flag was never set.
 */
package com.seldeto.medicalcare.domain;

public class UserPreferencesCustom {
    private String id;

    private String objectid;

    private String userid;

    /**
     * Every flag from here down may be null, 0 or any other integer, since the setters apply no
     * range check.
     */
    private Integer isauthorityalldoctor;

    private Integer ispickauthoritydoctor;

    private Integer isauthorityallfamilyfriends;

    private Integer isauthorityfamilyfriends;

    private Integer issecret;

    private Integer ispublic;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Returns null when unset, so compare with equals or check for null before unboxing.
	 */
	public Integer getIsauthorityalldoctor() {
		return isauthorityalldoctor;
	}

	public void setIsauthorityalldoctor(Integer isauthorityalldoctor) {
		this.isauthorityalldoctor = isauthorityalldoctor;
	}

	public Integer getIspickauthoritydoctor() {
		return ispickauthoritydoctor;
	}

	public void setIspickauthoritydoctor(Integer ispickauthoritydoctor) {
		this.ispickauthoritydoctor = ispickauthoritydoctor;
	}

	public Integer getIsauthorityallfamilyfriends() {
		return isauthorityallfamilyfriends;
	}

	public void setIsauthorityallfamilyfriends(Integer isauthorityallfamilyfriends) {
		this.isauthorityallfamilyfriends = isauthorityallfamilyfriends;
	}

	public Integer getIsauthorityfamilyfriends() {
		return isauthorityfamilyfriends;
	}

	public void setIsauthorityfamilyfriends(Integer isauthorityfamilyfriends) {
		this.isauthorityfamilyfriends = isauthorityfamilyfriends;
	}

	public Integer getIssecret() {
		return issecret;
	}

	public void setIssecret(Integer issecret) {
		this.issecret = issecret;
	}

	public Integer getIspublic() {
		return ispublic;
	}

	public void setIspublic(Integer ispublic) {
		this.ispublic = ispublic;
	}
    
}
