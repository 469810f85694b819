/*
 * Sets the launcher icon badge to an unread count by sending the BADGE_COUNT_UPDATE broadcast with
 * this app's package and launch activity.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.content.Intent;

import com.seldeto.medicalcare.HtkApplication;

/**
 * 桌面图标角标：通过启动器的角标广播设置未读数
 */
public class Badgers {

	public static void updateBadgerCount(int count) {
		Context context = HtkApplication.applicationContext;
		// Before the application context is set, the call does nothing.
		if (context == null) {
			return;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// Negative counts are sent as 0.
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", context.getPackageName());
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		context.sendBroadcast(intent);
	}
}
