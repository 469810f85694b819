package com.seldeto.medicalcare.domain;

import java.util.List;

/**
 * Mutable JavaBean for an article record. It holds the article's own text fields (title,
 * abstracts, context, source, publishdate), category id, names and icon, author display fields,
 * int flags and int counts. Images appear twice, as the raw imgurls string and as a list of URL
 * strings, and nothing here keeps the two in step. Accessors store and return values as given.
 */
public class ResArticle {
    /**
     * Stored by reference and independent of imgurls. Filling this list from imgurls, if needed,
     * happens outside this class.
     */
    private List<String> imgUrlList;

    private String id;

    /**
     * categoryid, categorynames and categoryIconUrl are independent Strings, and setting one does
     * not update the others.
     */
    private String categoryid;

    /**
     * publishdate is text. Sorting on it matches time order only if every value uses the same
     * zero-padded layout, since as text "10" sorts before "9".
     */
    private String publishdate;

    private String title;

    private String categoryIconUrl;

    private String context;

    /**
     * isRess, isCollected and isPraise are primitive ints, so each reads 0 when never set and
     * cannot be null.
     */
    private int isRess;

    private String abstracts;

    private String categorynames;

    private String userid;

    private String imgurls;

    /**
     * Unlike the other flags, isrecommend is an Integer, so it can be null and must be checked
     * before unboxing.
     */
    private Integer isrecommend;

    private String nickname;

    private String source;

    private String truename;

    /**
     * favoritecount, praisecount and sharecount default to 0. Their setters accept any int,
     * including negatives, and nothing keeps them in step with isCollected or isPraise.
     */
    private int favoritecount;

    private int isCollected;

    private int isPraise;

    /**
     * objtype is a String, so comparisons must use equals.
     */
    private String objtype;

    private int praisecount;

    private int sharecount;

    public List<String> getImgUrlList() {
        return imgUrlList;
    }

    public void setImgUrlList(List<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(String publishdate) {
        this.publishdate = publishdate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryIconUrl() {
        return categoryIconUrl;
    }

    public void setCategoryIconUrl(String categoryIconUrl) {
        this.categoryIconUrl = categoryIconUrl;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getIsRess() {
        return isRess;
    }

    public void setIsRess(int isRess) {
        this.isRess = isRess;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getCategorynames() {
        return categorynames;
    }

    public void setCategorynames(String categorynames) {
        this.categorynames = categorynames;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getImgurls() {
        return imgurls;
    }

    public void setImgurls(String imgurls) {
        this.imgurls = imgurls;
    }

    public Integer getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(Integer isrecommend) {
        this.isrecommend = isrecommend;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public int getFavoritecount() {
        return favoritecount;
    }

    public void setFavoritecount(int favoritecount) {
        this.favoritecount = favoritecount;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public String getObjtype() {
        return objtype;
    }

    public void setObjtype(String objtype) {
        this.objtype = objtype;
    }

    public int getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(int praisecount) {
        this.praisecount = praisecount;
    }

    public int getSharecount() {
        return sharecount;
    }

    public void setSharecount(int sharecount) {
        this.sharecount = sharecount;
    }
}
