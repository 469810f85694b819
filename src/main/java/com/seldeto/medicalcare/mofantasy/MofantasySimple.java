/*
 * Holds a hospital, a division and a doctor, each as a string id paired with a display name, plus
 * a doctor avatar string; all start null and the setters store values unchecked.
 */
package com.seldeto.medicalcare.mofantasy;

/**
 * 就诊中的执业点：医院、科室与医生
 */
public class MofantasySimple {
    /**
     * Each id sits beside its name, and setting one does not update the other, so a caller
     * switching hospitals must set both hospitalId and hospitalName.
     */
    private String hospitalId;
    private String hospitalName;
    private String divisionId;
    private String divisionName;
    private String doctorId;
    private String doctorName;
    /**
     * Stored as given; no getter substitutes a default when it is null.
     */
    private String doctorAvatar;

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(String divisionId) {
        this.divisionId = divisionId;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }
}
