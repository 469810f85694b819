// Stand-in for the NetEase IM SDK type FileAttachment (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * A file kept by the stand-in: path is the local file (null on the receiving side until it is
 * downloaded); url is the copy that sending stores under the SDK storage root, named after its md5;
 * displayName is the name of the file that was sent.
 */
public class FileAttachment implements MsgAttachment, Serializable {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;

    public FileAttachment() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Where the file is kept under the storage root; the local path while it has not been sent. */
    public String getPathForSave() {
        return url != null ? url : path;
    }

    /** No thumbnails are made: the file itself stands for its thumbnail. */
    public String getThumbPath() {
        return path != null ? path : getPathForSave();
    }

    public String getThumbPathForSave() {
        return getPathForSave();
    }

    @Override
    public String toJson(boolean send) {
        return "{\"path\":" + quote(send ? null : path) + ",\"md5\":" + quote(md5) + ",\"url\":" + quote(url)
                + ",\"size\":" + size + "}";
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
