/*
 * Mutable JavaBean for one entry of PatientCustom's kinsfolk list. It holds an id, mobile,
 * relation and username as Strings, with no validation.
 */
package com.seldeto.medicalcare.domain;

public class PatientKinsfolk {
    private String id;

    private String mobile;

    /**
     * relation is free text; no allowed set of values is enforced here.
     */
    private String relation;

    private String username;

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

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
