/*
 * Mutable JavaBean pairing a flvcategoryid string with a name; both start null and are stored and
 * returned as given.
 */
package com.seldeto.medicalcare.domain;

public class FlvUserrssCustom {
    private String flvcategoryid;

    private String name;

    public String getFlvcategoryid() {
        return flvcategoryid;
    }

    public void setFlvcategoryid(String flvcategoryid) {
        this.flvcategoryid = flvcategoryid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
