/*
 * Mutable JavaBean grouping a person's identity, contact and address strings, five history text
 * fields, age, birthday, postcode and a list of PatientKinsfolk entries. Every field is an object
 * type, so each one is null until set. Getters and setters pass values through without copying,
 * trimming or validation.
 */
package com.seldeto.medicalcare.domain;

import java.util.List;

public class PatientCustom {
    /**
     * allergicdrug, familyhistory, marriedhistory, pasthistory and personalhistory are free-text
     * Strings, and nothing here bounds their length or content.
     */
    private String allergicdrug;

    private String familyhistory;

    private String marriedhistory;

    private String pasthistory;

    private String personalhistory;

    private String id;

    private String mobile;

    private String address;

    private String sex;

    private String truename;

    private String workaddress;

    /**
     * age and birthday are stored independently; nothing here derives one from the other, so they
     * can disagree when only one is updated.
     */
    private Integer age;

    private String birthday;

    /**
     * The list is stored by reference, so adding to the list returned by the getter changes this
     * object. It is null, not empty, until set.
     */
    private List<PatientKinsfolk> patientKinsfolkList;

    private String citizenship;

    private String email;

    /**
     * identitycard, email and the other contact fields are plain Strings, with no format check.
     */
    private String identitycard;

    private String nation;

    private String nativeplace;

    private String profession;

    /**
     * postcode is an Integer, so leading zeros are lost: a code written 010010 is held as 10010.
     * It can also be null.
     */
    private Integer postcode;

    public String getAllergicdrug() {
        return allergicdrug;
    }

    public void setAllergicdrug(String allergicdrug) {
        this.allergicdrug = allergicdrug;
    }

    public String getFamilyhistory() {
        return familyhistory;
    }

    public void setFamilyhistory(String familyhistory) {
        this.familyhistory = familyhistory;
    }

    public String getMarriedhistory() {
        return marriedhistory;
    }

    public void setMarriedhistory(String marriedhistory) {
        this.marriedhistory = marriedhistory;
    }

    public String getPasthistory() {
        return pasthistory;
    }

    public void setPasthistory(String pasthistory) {
        this.pasthistory = pasthistory;
    }

    public String getPersonalhistory() {
        return personalhistory;
    }

    public void setPersonalhistory(String personalhistory) {
        this.personalhistory = personalhistory;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getWorkaddress() {
        return workaddress;
    }

    public void setWorkaddress(String workaddress) {
        this.workaddress = workaddress;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public List<PatientKinsfolk> getPatientKinsfolkList() {
        return patientKinsfolkList;
    }

    public void setPatientKinsfolkList(List<PatientKinsfolk> patientKinsfolkList) {
        this.patientKinsfolkList = patientKinsfolkList;
    }

    public String getCitizenship() {
        return citizenship;
    }

    public void setCitizenship(String citizenship) {
        this.citizenship = citizenship;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdentitycard() {
        return identitycard;
    }

    public void setIdentitycard(String identitycard) {
        this.identitycard = identitycard;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNativeplace() {
        return nativeplace;
    }

    public void setNativeplace(String nativeplace) {
        this.nativeplace = nativeplace;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public Integer getPostcode() {
        return postcode;
    }

    public void setPostcode(Integer postcode) {
        this.postcode = postcode;
    }
}
