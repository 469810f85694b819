/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, and
 * re-registers with the Umeng push agent to store the resulting device token. Both connectivity
 * checks treat a missing service or no active network as disconnected.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * 网络状态工具类
 */
public class NetUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean hasNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 是否有数据连接（任意类型的网络已连接）
	 */
	public static boolean hasDataConnection(Context context) {
		// Gives the same result as hasNetwork; a connected network of any type counts.
		return hasNetwork(context);
	}

	/**
	 * 当前是否为wifi连接
	 */
	public static boolean isWifiConnection(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A connected mobile network returns false here, even though hasNetwork returns true for
		// it.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 重新向推送服务注册，成功后把deviceToken保存到PreferenceManager
	 */
	public static void getDeviceToken(PushAgent pushAgent) {
		if (pushAgent == null) {
			return;
		}
		pushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				// The token is stored only on success; failures are dropped without a retry.
				PreferenceManager.getInstance().setDeviceToken(deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {
			}
		});
	}
}
