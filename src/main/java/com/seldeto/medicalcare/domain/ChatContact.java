/*
 * Mutable bean for one contact and the person behind it, holding identity, contact details, doctor
 * profile and audit fields, each behind its own getter and setter. The setters from setId through
 * setUsertype, except setCreatedate, trim outer whitespace and keep null as null, while the
 * remaining setters store the argument unchanged. For example, setNickname("  abc ") stores "abc",
 * setNickname("   ") stores an empty string, and setIntro("  abc ") keeps its spaces. No setter
 * checks format or length, and no method reads more than one field.
 */
package com.seldeto.medicalcare.domain;

/**
 * <p>
 * Title: ChatContact.java
 * </p>
 * <p>
 * Description: 好友基础信息类
 * 
 */
public class ChatContact {
    /**
     * setId trims, so an id stored through it carries no outer whitespace; null stays null.
     */
    private String id;
    private String currentuserid;//申请人id
    private String contactid; //好友id
    /**
     * Stored as given, without the trimming applied to the id fields.
     */
    private String token;  //环信token
    private String contactname;//申请人名字
    /**
     * Kept as a raw string with no parsing or trimming, so its format is whatever the caller
     * supplies.
     */
    private String createdate;//好友添加时间
    /**
     * Boxed Integer, so an unset type is null rather than 0; unboxing it into an int before a null
     * check throws NullPointerException.
     */
    private Integer type;//用户类型
    private String truename;//真名
    private String nickname;//昵称
    private String sex;//性别
    private String mobile;//电话
    private String province;//所在省份
    private String city;//所在市区
    private String address;//地址
    private String email;//邮箱
    private String avatar;//图片路径
    private String code;//二维码
    private String usertype;
    /**
     * Primitive int, so it reads 0 until set and can never be null, unlike the Integer type and
     * status fields.
     */
    private int isopenbaseserver;//是否开通基层端
    /**
     * From here to docJobtitle no setter trims, so values keep any surrounding whitespace.
     */
    private String jobtitlename;//职称
    private String birthday;//出生年月
    private String postcode;//区县
    private String goodat;//专长
    private String qqcode;//qq帐号
    private String wxcode;//微信帐号
    private String wbcode;//微博帐号
    private String intro;//专家简介
    private String practicenum;//执照编号
    private String photourl;//照片出处
    private String identitycard;//身份证号
    private String cooperative;//合作
    private String auditremark;//审核备注
    /**
     * Boxed like type, so it is null until set.
     */
    private Integer status;//审核状态
    private String docJobtitle;

    public String getDocJobtitle() {
        return docJobtitle;
    }

    public void setDocJobtitle(String docJobtitle) {
        this.docJobtitle = docJobtitle;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // A whitespace-only id becomes an empty string, not null, so callers testing for absence
        // should check both.
        this.id = id == null ? null : id.trim();
    }

    public String getCurrentuserid() {
        return currentuserid;
    }

    public void setCurrentuserid(String currentuserid) {
        this.currentuserid = currentuserid == null ? null : currentuserid.trim();
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid == null ? null : contactid.trim();
    }

    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname == null ? null : contactname.trim();
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        // Unlike the neighbouring name setters, this one does not trim.
        this.createdate = createdate;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename == null ? null : truename.trim();
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? null : nickname.trim();
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex == null ? null : sex.trim();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        // Trimming strips only outer whitespace, so " 12 34 " becomes "12 34" with its inner space
        // kept.
        this.mobile = mobile == null ? null : mobile.trim();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province == null ? null : province.trim();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? null : city.trim();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? null : address.trim();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? null : email.trim();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar == null ? null : avatar.trim();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code == null ? null : code.trim();
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        // usertype is a trimmed String while type is an Integer; they are separate fields and
        // neither setter touches the other.
        this.usertype = usertype == null ? null : usertype.trim();
    }

    public int getIsopenbaseserver() {
        return isopenbaseserver;
    }

    public void setIsopenbaseserver(int isopenbaseserver) {
        // Any int value is stored; nothing restricts it to a flag range.
        this.isopenbaseserver = isopenbaseserver;
    }

    public String getJobtitlename() {
        return jobtitlename;
    }

    public void setJobtitlename(String jobtitlename) {
        // Stored untrimmed, so " chief " keeps its spaces, unlike the trimmed name fields.
        this.jobtitlename = jobtitlename;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public String getQqcode() {
        return qqcode;
    }

    public void setQqcode(String qqcode) {
        this.qqcode = qqcode;
    }

    public String getWxcode() {
        return wxcode;
    }

    public void setWxcode(String wxcode) {
        this.wxcode = wxcode;
    }

    public String getWbcode() {
        return wbcode;
    }

    public void setWbcode(String wbcode) {
        this.wbcode = wbcode;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPracticenum() {
        return practicenum;
    }

    public void setPracticenum(String practicenum) {
        this.practicenum=practicenum;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl=photourl;
    }

    public String getIdentitycard() {
        return identitycard;
    }

    public void setIdentitycard(String identitycard) {
        this.identitycard=identitycard;
    }

    public String getCooperative() {
        return cooperative;
    }

    public void setCooperative(String cooperative) {
        this.cooperative=cooperative;
    }

    public String getAuditremark() {
        return auditremark;
    }

    public void setAuditremark(String auditremark) {
        this.auditremark=auditremark;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        // Accepts null, which clears a previously set status.
        this.status=status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // The token is stored exactly as passed, spaces included.
        this.token=token;
    }
}
