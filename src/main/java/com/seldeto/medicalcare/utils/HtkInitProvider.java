/*
 * Holds app-wide chat settings in one shared instance: the settings provider, the emotion info
 * provider and a list of chat activities.
 */
package com.seldeto.medicalcare.utils;

import android.app.Activity;

import com.seldeto.medicalcare.service.DefaultEmotionInfoProvider;
import com.seldeto.medicalcare.service.DefaultSettingsProvider;
import com.seldeto.medicalcare.service.EmotionInfoProvider;
import com.seldeto.medicalcare.service.SettingsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面的全局配置：设置、表情信息提供者和前台聊天界面栈
 */
public class HtkInitProvider {
	private static HtkInitProvider instance;

	private SettingsProvider settingsProvider = new DefaultSettingsProvider();
	private EmotionInfoProvider emotionInfoProvider = new DefaultEmotionInfoProvider();
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized HtkInitProvider getInstance() {
		if (instance == null) {
			instance = new HtkInitProvider();
		}
		return instance;
	}

	public SettingsProvider getSettingsProvider() {
		return settingsProvider;
	}

	public EmotionInfoProvider getEmotionInfoProvider() {
		return emotionInfoProvider;
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			// New activities go to the front, so index 0 is the most recently pushed; an activity
			// already in the list keeps its place.
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		// Activities must be popped when they end, otherwise the list keeps holding them.
		activityList.remove(activity);
	}
}
