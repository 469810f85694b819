/*
 * Groups a push date record with its type, object id, category name and image URL, plus the
 * ResArticlePushCustom entries under it. Only the id and objectid setters trim their input; the
 * rest store values unchanged.
 */
package com.seldeto.medicalcare.domain;

import java.util.List;

public class ResPushdateCustom {
    private String id;

    private String pushdate;

    /**
     * An Integer type code that is null until set; its values are not defined in this class.
     */
    private Integer type;

    private String objectid;

    private String categoryname;

    private String categoryImgUrl;

    private List<ResArticlePushCustom> articlePushCustomList;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public String getPushdate() {
        return pushdate;
    }

    public void setPushdate(String pushdate) {
        this.pushdate = pushdate;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid == null ? null : objectid.trim();
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public List<ResArticlePushCustom> getArticlePushCustomList() {
        return articlePushCustomList;
    }

    /**
     * Keeps the given list reference, so getArticlePushCustomList returns that same list. It stays
     * null if never set.
     */
    public void setArticlePushCustomList(List<ResArticlePushCustom> articlePushCustomList) {
        this.articlePushCustomList = articlePushCustomList;
    }

    public String getCategoryImgUrl() {
        return categoryImgUrl;
    }

    public void setCategoryImgUrl(String categoryImgUrl) {
        this.categoryImgUrl = categoryImgUrl;
    }
}
