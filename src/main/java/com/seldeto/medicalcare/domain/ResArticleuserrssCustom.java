/*
 * Links a user id to an article category id along with a name. Both id setters trim whitespace and
 * keep null as null, while the name is stored as given.
 */
package com.seldeto.medicalcare.domain;

public class ResArticleuserrssCustom {
    private String name;

    private String articlecategoryid;

    private String userid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArticlecategoryid() {
        return articlecategoryid;
    }

    public void setArticlecategoryid(String articlecategoryid) {
        this.articlecategoryid = articlecategoryid == null ? null : articlecategoryid.trim();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid == null ? null : userid.trim();
    }
}
