/*
 * Holds one video's file path, title, duration and size in public mutable fields, with no
 * accessors or checks.
 */
package com.seldeto.medicalcare.domain;

public class VideoEntity {
    public int ID;
    public String filePath;
    public String title;
    public int duration;
    public int size;
}
