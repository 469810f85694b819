/*
 * Mutable JavaBean that pairs one visitdate string with three nullable Integer values (am, pm,
 * night); getters and setters only store and return them.
 */
package com.seldeto.medicalcare.domain;

public class DocClinicscheduleCustom {
    private String visitdate;

    /**
     * Integer, not int, so am, night and pm stay null until set. A caller that unboxes them must
     * check for null first.
     */
    private Integer am;

    private Integer night;

    private Integer pm;

    public String getVisitdate() {
        return visitdate;
    }

    public void setVisitdate(String visitdate) {
        this.visitdate = visitdate;
    }

    public Integer getAm() {
        return am;
    }

    public void setAm(Integer am) {
        this.am = am;
    }

    public Integer getNight() {
        return night;
    }

    public void setNight(Integer night) {
        this.night = night;
    }

    public Integer getPm() {
        return pm;
    }

    public void setPm(Integer pm) {
        this.pm = pm;
    }
}
