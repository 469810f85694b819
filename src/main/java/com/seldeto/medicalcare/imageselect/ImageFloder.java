/*
 * Describes one image folder: its directory path, the first image's path, an image count and an
 * optional list of paths; getName derives the display name from dir.
 */
package com.seldeto.medicalcare.imageselect;

import java.util.List;

/**
 * 图片文件夹：目录、第一张图片、图片数量与（文件模式下的）路径列表
 */
public class ImageFloder {
    private String dir;
    private String firstImagePath;
    private int count;
    private List<String> pathList;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * 文件夹名取目录的最后一段
     */
    public String getName() {
        // Takes the text after the last slash: /sdcard/DCIM/Camera gives Camera, a path with no
        // slash gives itself, a trailing slash gives an empty string, and null gives empty.
        return dir == null ? "" : dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public void setParhList(List<String> pathList) {
        this.pathList = pathList;
    }
}
