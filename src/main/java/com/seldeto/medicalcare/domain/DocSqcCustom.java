/*
 * Mutable JavaBean holding a docName, practiceNum, job title ids and names, context text, an
 * updatedate and an id, plus a SysAttachment list and a nested DocAgentCustom. All accessors store
 * and return values as given, without copying or validation.
 */
package com.seldeto.medicalcare.domain;

import java.util.List;

public class DocSqcCustom {
    /**
     * jobtitleNames and jobtitleIds are separate strings, and nothing here keeps them in step.
     * Setting one leaves the other unchanged.
     */
    private String jobtitleNames;

    /**
     * The list is stored and returned by reference, so changes made through the getter's result
     * show up in this object. It is null, not empty, until set.
     */
    private List<SysAttachment> attachmentList;

    /**
     * Primitive int, so ispass reads 0 until set and can never be null.
     */
    private int ispass;

    /**
     * The nested DocAgentCustom is held by reference and is null until set, so callers must check
     * before reading through it.
     */
    private DocAgentCustom docAgentCustom;

    private String docName;

    private String practiceNum;

    private String ac;

    private String context;

    private String jobtitleIds;

    /**
     * updatedate and id are plain Strings, with no format check.
     */
    private String updatedate;

    private String id;

    public String getJobtitleNames() {
        return jobtitleNames;
    }

    public void setJobtitleNames(String jobtitleNames) {
        this.jobtitleNames = jobtitleNames;
    }

    public List<SysAttachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<SysAttachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public int getIspass() {
        return ispass;
    }

    public void setIspass(int ispass) {
        this.ispass = ispass;
    }

    public DocAgentCustom getDocAgentCustom() {
        return docAgentCustom;
    }

    public void setDocAgentCustom(DocAgentCustom docAgentCustom) {
        this.docAgentCustom = docAgentCustom;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getPracticeNum() {
        return practiceNum;
    }

    public void setPracticeNum(String practiceNum) {
        this.practiceNum = practiceNum;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getJobtitleIds() {
        return jobtitleIds;
    }

    public void setJobtitleIds(String jobtitleIds) {
        this.jobtitleIds = jobtitleIds;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
