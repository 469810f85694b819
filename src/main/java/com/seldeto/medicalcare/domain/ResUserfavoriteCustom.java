/*
 * Describes one favorite saved by a user: the favorite's id, the favored object's id and type, the
 * save date and the user id. It also holds article display fields: title, summary text, author,
 * article date, image URLs, category name and icon. Four Integer flags mark privacy,
 * recommendation, common use and public status. Only the id, objectid and userid setters trim
 * their input; every other accessor stores values as given.
 */
package com.seldeto.medicalcare.domain;

public class ResUserfavoriteCustom {
    private String id;

    private String objectid;

    private String createdate;

    private String userid;

    /**
     * The object type is an Integer code with no values defined here, and it is null until set.
     */
    private Integer objecttype;

    //标题
    private String title;
    //文章主要内容，用作摘要
    private String context;
    //原文作者
    private String author;
    //原文时间就是原文创建时间
    private String articleCreateDate;
    //文章图片地址
    private String imgurls;
    //是否私密
    private Integer issecrecy;
    //是否推荐
    private Integer isdomain;
    //是否公用
    private Integer iscommonage;
    /**
     * This is a separate Integer flag from iscommonage. The two are set and read independently,
     * and nothing here keeps them consistent.
     */
    private Integer ispublic;
    //栏目名称
    private String categorynames;
    //栏目图片
    private String categoryiconurl;

    public String getId() {
        return id;
    }

    /**
     * Trims surrounding whitespace and keeps null, so " 7 " becomes "7".
     */
    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid == null ? null : objectid.trim();
    }

    public String getCreatedate() {
        return createdate;
    }

    /**
     * The save date is stored as a String with no parsing. It is separate from articleCreateDate,
     * which holds the article's own date.
     */
    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid == null ? null : userid.trim();
    }

    public Integer getObjecttype() {
        return objecttype;
    }

    public void setObjecttype(Integer objecttype) {
        this.objecttype = objecttype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getArticleCreateDate() {
        return articleCreateDate;
    }

    public void setArticleCreateDate(String articleCreateDate) {
        this.articleCreateDate = articleCreateDate;
    }

    public String getImgurls() {
        return imgurls;
    }

    public void setImgurls(String imgurls) {
        this.imgurls = imgurls;
    }

    public Integer getIssecrecy() {
        return issecrecy;
    }

    public void setIssecrecy(Integer issecrecy) {
        this.issecrecy = issecrecy;
    }

    public Integer getIsdomain() {
        return isdomain;
    }

    public void setIsdomain(Integer isdomain) {
        this.isdomain = isdomain;
    }

    public Integer getIscommonage() {
        return iscommonage;
    }

    public void setIscommonage(Integer iscommonage) {
        this.iscommonage = iscommonage;
    }

    public Integer getIspublic() {
        return ispublic;
    }

    public void setIspublic(Integer ispublic) {
        this.ispublic = ispublic;
    }

    public String getCategorynames() {
        return categorynames;
    }

    public void setCategorynames(String categorynames) {
        this.categorynames = categorynames;
    }

    public String getCategoryiconurl() {
        return categoryiconurl;
    }

    public void setCategoryiconurl(String categoryiconurl) {
        this.categoryiconurl = categoryiconurl;
    }
}
