/*
 * Holds one article entry of a push: ids for the entry, the article, the push date and the
 * category, plus a title, an image URLs string and abstract text.
 */
package com.seldeto.medicalcare.domain;

public class ResArticlePushCustom {
    private String id;

    private String articleid;

    private String pushdateid;

    private String categoryid;

    private String title;

    private String imgurls;

    private String abstracts;

    public String getId() {
        return id;
    }

    /**
     * The id setters trim surrounding whitespace and pass null through, so " a1 " is stored as
     * "a1" while null stays null.
     */
    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid == null ? null : articleid.trim();
    }

    public String getPushdateid() {
        return pushdateid;
    }

    public void setPushdateid(String pushdateid) {
        this.pushdateid = pushdateid == null ? null : pushdateid.trim();
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid == null ? null : categoryid.trim();
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title, imgurls and abstracts fields are stored untrimmed, unlike the four id fields.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurls() {
        return imgurls;
    }

    public void setImgurls(String imgurls) {
        this.imgurls = imgurls;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }
}
