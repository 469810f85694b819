/*
 * Callback that receives the amount of data downloaded so far.
 */
package com.seldeto.medicalcare.service;

public interface DownloadProgressListener {

    /**
     *  返回已经下载完成的数据大小
     */
    public void onDownloadSize(int downloadSize);
}
