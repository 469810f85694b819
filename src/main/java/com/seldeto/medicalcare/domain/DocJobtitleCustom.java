/*
 * Pairs a doctor id with a job title id and that title's display name through plain accessors; a
 * new object has all three fields null.
 */
package com.seldeto.medicalcare.domain;

public class DocJobtitleCustom {
    private String doctorid;

    private String jobtitleid;
    
    private String name;

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getJobtitleid() {
        return jobtitleid;
    }

    public void setJobtitleid(String jobtitleid) {
        this.jobtitleid = jobtitleid;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
