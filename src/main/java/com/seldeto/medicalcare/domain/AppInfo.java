/*
 * Mutable holder of four independent string fields, each with a getter and setter that store and
 * return the value unchanged, null included.
 */
package com.seldeto.medicalcare.domain;

public class AppInfo {
    /**
     * Kept as an opaque string; nothing here parses or compares versions, so any ordering is left
     * to the caller.
     */
    private String version;

    private String appName;

    private String content;

    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
