package com.seldeto.medicalcare.domain;

public class ResUserarticleCustom {
    private String pushurl;

    private String title;

    private String id;

    private String context;

    private int status;

    private String updatedate;

    private String categoryIconUrl;

    private String categorynames;

    private long favoritecount;

    private long praisecount;

    private String checkresult;

    private String sharecount;

    public String getPushurl() {
        return pushurl;
    }

    public void setPushurl(String pushurl) {
        this.pushurl = pushurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getCategoryIconUrl() {
        return categoryIconUrl;
    }

    public void setCategoryIconUrl(String categoryIconUrl) {
        this.categoryIconUrl = categoryIconUrl;
    }

    public String getCategorynames() {
        return categorynames;
    }

    public void setCategorynames(String categorynames) {
        this.categorynames = categorynames;
    }

    public long getFavoritecount() {
        return favoritecount;
    }

    public void setFavoritecount(long favoritecount) {
        this.favoritecount = favoritecount;
    }

    public long getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(long praisecount) {
        this.praisecount = praisecount;
    }

    public String getCheckresult() {
        return checkresult;
    }

    public void setCheckresult(String checkresult) {
        this.checkresult = checkresult;
    }

    public String getSharecount() {
        return sharecount;
    }

    public void setSharecount(String sharecount) {
        this.sharecount = sharecount;
    }
}
