/*
 * Builds a path at the root of external storage from the last segment of an image URL or path and
 * logs it; the thumbnail variant does the same but returns null for null input.
 */
package com.seldeto.medicalcare.utils;

import android.os.Environment;
import android.util.Log;

/**
 * 获取图片路径辅助类
 */
public class HtkImageUtil {
    /**
     * 获取图片路径
     *
     * @param imageStr
     * @return
     */
    public static String getImagePath(String imageStr) {
        // For "a/b/c.jpg" the name is "c.jpg", which is appended to the storage root after a '/'.
        // A null imageStr throws here, unlike in getThumbnailImagePath.
        String imageName = imageStr.substring(imageStr.lastIndexOf("/") + 1, imageStr.length());
        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + imageName;
        Log.d("msg", "图片路径:" + imagePath);
        return imagePath;
    }
    /**
     * 获取缩略图路径
     * @param imageStr
     * @return
     */
    public static String getThumbnailImagePath(String imageStr) {
        if (imageStr != null) {
            String imageName = imageStr.substring(imageStr.lastIndexOf("/") + 1, imageStr.length());
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + imageName;
            Log.d("msg", "thum 图片路径:" + imagePath);
            return imagePath;
        }
        return null;
    }
}
