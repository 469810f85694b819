/*
 * Carries one patient health-log entry: its id, the owning patient id, text, a creation date
 * string, five int access flags and a list of attached PatientHealthlogFile objects. Each accessor
 * stores and returns values exactly as given, with no trimming or checks.
 */
package com.seldeto.medicalcare.domain;

import java.util.List;

public class PatientHealthlogCustom {
    private String id;

    /**
     * The access flags are primitive ints, so an unset flag reads as 0 rather than null, unlike
     * the Integer flags in PatientHealthrecordAuthorityCustom.
     */
    private int isauthorityalldoctor;

    private int ispartauthoritydoctor;

    private int isauthorityallfriend;

    private int ispartauthorityfriend;

    private int isprivary;

    private String patientid;

    private String context;

    /**
     * The creation date is kept as a String, and no format is parsed or checked here.
     */
    private String createdate;

    /**
     * The attached files are null until setList is called, and the setter keeps the caller's list
     * reference rather than a copy.
     */
    private List<PatientHealthlogFile> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsauthorityalldoctor() {
        return isauthorityalldoctor;
    }

    public void setIsauthorityalldoctor(int isauthorityalldoctor) {
        this.isauthorityalldoctor = isauthorityalldoctor;
    }

    public int getIspartauthoritydoctor() {
        return ispartauthoritydoctor;
    }

    public void setIspartauthoritydoctor(int ispartauthoritydoctor) {
        this.ispartauthoritydoctor = ispartauthoritydoctor;
    }

    public int getIsauthorityallfriend() {
        return isauthorityallfriend;
    }

    public void setIsauthorityallfriend(int isauthorityallfriend) {
        this.isauthorityallfriend = isauthorityallfriend;
    }

    public int getIspartauthorityfriend() {
        return ispartauthorityfriend;
    }

    public void setIspartauthorityfriend(int ispartauthorityfriend) {
        this.ispartauthorityfriend = ispartauthorityfriend;
    }

    public int getIsprivary() {
        return isprivary;
    }

    public void setIsprivary(int isprivary) {
        this.isprivary = isprivary;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public List<PatientHealthlogFile> getList() {
        return list;
    }

    public void setList(List<PatientHealthlogFile> list) {
        this.list = list;
    }
}
