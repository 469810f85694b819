/*
 * Finds the name of the current process by matching its pid in the activity manager's list of
 * running app processes.
 */
package com.seldeto.medicalcare.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

/**
 * Functions relative to the process
 * 
 *
 */
public class SystemUtil {
	public final static String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String processName = null;
		// Retries every 100 ms until a non-empty name is found. The method therefore never returns
		// null, but it can block without end. An interrupt is printed and the loop goes on.
		while (true) {
			for (ActivityManager.RunningAppProcessInfo info : am
					.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					processName = info.processName;
					break;
				}
			}

			if (!TextUtils.isEmpty(processName)) {
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return processName;
	}
}
