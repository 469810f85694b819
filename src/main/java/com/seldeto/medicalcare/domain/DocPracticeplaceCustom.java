/*
 * Describes one place where a doctor practises, joined with hospital and division ids and names,
 * the doctor's names, avatar, intro and job title, and a few counts and flags. It is a flat bean:
 * each field has its own getter and setter, and no method reads another field. The flags and
 * counts are primitive ints that default to 0, while every text field defaults to null and is
 * stored without trimming.
 */
package com.seldeto.medicalcare.domain;

public class DocPracticeplaceCustom {
    private String id;

    private String doctorid;

    /**
     * The place name is held separately from the hospital and division names, and nothing here
     * derives one from the other.
     */
    private String placename;

    private String hospitalid;

    private String divisionid;

    private String jobtitlename;

    private String createdate;

    private String truename;

    private String nickname;

    /**
     * The hospitalname and divisionname fields sit alongside syshospitalname and sysdivisionname
     * as two independent pairs. Nothing in this class chooses between the pairs or keeps them in
     * step.
     */
    private String hospitalname;

    private String divisionname;

    /**
     * An int flag that reads 0 until it is set.
     */
    private int isselfwork;

    private String avatar;

    private String intro;

    /**
     * A primitive count that stays 0 unless the filler sets it.
     */
    private int colleagueCount;

    private int isHavaSchedule;     //是否已有排班

    private int isAdvanceSchedule;  //是否设置预约时间跨度

    private String address;

    private String syshospitalname;

    private String sysdivisionname;
    
    /**
     * An int flag like isselfwork, so an object that was never set reads 0.
     */
    private int ishide;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getPlacename() {
        return placename;
    }

    public void setPlacename(String placename) {
        this.placename = placename;
    }

    public String getHospitalid() {
        return hospitalid;
    }

    public void setHospitalid(String hospitalid) {
        this.hospitalid = hospitalid;
    }

    public String getDivisionid() {
        return divisionid;
    }

    public void setDivisionid(String divisionid) {
        this.divisionid = divisionid;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public String getDivisionname() {
        return divisionname;
    }

    public void setDivisionname(String divisionname) {
        this.divisionname = divisionname;
    }

    public String getJobtitlename() {
        return jobtitlename;
    }

    public void setJobtitlename(String jobtitlename) {
        this.jobtitlename = jobtitlename;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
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

    public String getSyshospitalname() {
        return syshospitalname;
    }

    public void setSyshospitalname(String syshospitalname) {
        this.syshospitalname = syshospitalname;
    }

    public String getSysdivisionname() {
        return sysdivisionname;
    }

    public void setSysdivisionname(String sysdivisionname) {
        this.sysdivisionname = sysdivisionname;
    }

    /**
     * The accessor keeps the field's spelling IsHavaSchedule, so any mapping by property name must
     * use that exact spelling.
     */
    public int getIsHavaSchedule() {
        return isHavaSchedule;
    }

    public void setIsHavaSchedule(int isHavaSchedule) {
        this.isHavaSchedule = isHavaSchedule;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getColleagueCount() {
        return colleagueCount;
    }

    public void setColleagueCount(int colleagueCount) {
        this.colleagueCount = colleagueCount;
    }

    public int getIsselfwork() {
        return isselfwork;
    }

    public void setIsselfwork(int isselfwork) {
        this.isselfwork = isselfwork;
    }

    public int getIsAdvanceSchedule() {
        return isAdvanceSchedule;
    }

    public void setIsAdvanceSchedule(int isAdvanceSchedule) {
        this.isAdvanceSchedule = isAdvanceSchedule;
    }

	public int getIshide() {
		return ishide;
	}

	public void setIshide(int ishide) {
		this.ishide = ishide;
	}
}
