/*
 * Mutable holder for a job title's id and name plus a boolean job flag; the flag defaults to false
 * until setJob is called, and the strings start null.
 */
package com.seldeto.medicalcare.domain;

public class SysJobtitleCustom {
    private String name;

    private boolean job;

    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isJob() {
        return job;
    }

    public void setJob(boolean job) {
        this.job = job;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
