/*
 * Holds one file attached to a topic: its url and, separately, a video thumbnail image url; both
 * start null and are stored unchecked.
 */
package com.seldeto.medicalcare.domain;

public class TopicFile {
    private String url;

    private String videothimbimgurl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideothimbimgurl() {
        return videothimbimgurl;
    }

    public void setVideothimbimgurl(String videothimbimgurl) {
        this.videothimbimgurl = videothimbimgurl;
    }
}
