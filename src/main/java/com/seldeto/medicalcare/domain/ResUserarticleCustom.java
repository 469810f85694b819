/*
 * Mutable JavaBean for an article-like record. It holds text fields (pushurl, title, context,
 * category names and icon URL, checkresult), an updatedate string, an int status and three int
 * counts. Accessors store and return values without any checks.
 */
package com.seldeto.medicalcare.domain;

public class ResUserarticleCustom {
    private String pushurl;

    private String title;

    private String id;

    private String context;

    /**
     * status is a primitive int, so it reads 0 until set; no meaning for its values is defined
     * here.
     */
    private int status;

    /**
     * updatedate is text, not a date type, so callers must parse it before any comparison.
     */
    private String updatedate;

    private String categoryIconUrl;

    private String categorynames;

    /**
     * favoritecount, praisecount and sharecount default to 0, and their setters accept any int,
     * including negatives.
     */
    private int favoritecount;

    private int praisecount;

    /**
     * checkresult is held separately from status, and nothing here updates one when the other
     * changes.
     */
    private String checkresult;

    private int sharecount;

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

    public int getFavoritecount() {
        return favoritecount;
    }

    public void setFavoritecount(int favoritecount) {
        this.favoritecount = favoritecount;
    }

    public int getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(int praisecount) {
        this.praisecount = praisecount;
    }

    public String getCheckresult() {
        return checkresult;
    }

    public void setCheckresult(String checkresult) {
        this.checkresult = checkresult;
    }

    public int getSharecount() {
        return sharecount;
    }

    public void setSharecount(int sharecount) {
        this.sharecount = sharecount;
    }
}
