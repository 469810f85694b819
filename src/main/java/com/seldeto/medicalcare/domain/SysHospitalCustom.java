/*
 * Mutable holder for a hospital's string id, name and address; all three start null and the
 * setters store whatever they receive, without trimming or validation.
 */
package com.seldeto.medicalcare.domain;

public class SysHospitalCustom {
    private String name;

    private String address;

    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
