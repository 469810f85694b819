package com.seldeto.medicalcare.db;

import java.io.Serializable;

/**
 * <p>
 * Title: PublishParam.java
 * </p>
 * <p>
 * Description: 用于直播发送的参数
 */

public class PublishParam implements Serializable {
	/**
	 * Until set, pushUrl is null; the defaults are SD, filter on, beauty off, video and audio on.
	 */
	public String pushUrl = null; // 直播地址
	public String definition = "SD"; // 推流分辨率
	public boolean useFilter = true; // 是否使用美白滤镜
	public boolean faceBeauty = false; // 是否开启美颜
	public boolean openVideo = true; // 是否使用视频
	public boolean openAudio = true; // 是否使用音频
}
