/*
 * Describes one file attached to a health-log entry: its id, the owning log id, the file URL, an
 * update date string, a voice length and a second image URL. Each accessor stores values
 * unchanged.
 */
package com.seldeto.medicalcare.domain;

public class PatientHealthlogFile {
    private String id;

    private String healthlogid;

    private String url;

    private String updatedate;

    /**
     * This is an Integer rather than an int, so it stays null until set instead of defaulting to
     * 0.
     */
    private Integer voicelength;

    private String videothimbimgurl;

    public Integer getVoicelength() {
        return voicelength;
    }

    public void setVoicelength(Integer voicelength) {
        this.voicelength = voicelength;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHealthlogid() {
        return healthlogid;
    }

    public void setHealthlogid(String healthlogid) {
        this.healthlogid = healthlogid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getVideothimbimgurl() {
        return videothimbimgurl;
    }

    public void setVideothimbimgurl(String videothimbimgurl) {
        this.videothimbimgurl = videothimbimgurl;
    }
}
