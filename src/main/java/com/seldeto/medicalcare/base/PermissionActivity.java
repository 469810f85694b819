/*
 * Adds a runtime permission helper to BaseActivity. It drops permissions already granted and calls
 * onGranted at once when none remain; otherwise it asks the system and splits the answer into a
 * granted or denied callback on the single stored listener.
 */
package com.seldeto.medicalcare.base;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.seldeto.medicalcare.service.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 带运行时权限申请的界面基类
 */
public abstract class PermissionActivity extends BaseActivity {

	/**
	 * Request code that marks results from this helper.
	 */
	private static final int REQUEST_PERMISSION = 0x101;

	private PermissionListener permissionListener;

	/**
	 * 已全部授权时直接回调 onGranted，否则申请未授权的权限
	 */
	public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
		permissionListener = listener;
		List<String> needed = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				needed.add(permission);
			}
		}
		if (needed.isEmpty()) {
			listener.onGranted();
		} else {
			// The answer arrives in onRequestPermissionsResult below tagged with
			// REQUEST_PERMISSION.
			ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Answers carrying another request code, or arriving with no listener set, are left to
		// super only.
		if (requestCode != REQUEST_PERMISSION || permissionListener == null) {
			return;
		}
		List<String> denied = new ArrayList<String>();
		// Each refused entry is collected by index. Example: camera granted and audio refused
		// calls onDenied with the audio permission alone; all granted calls onGranted.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			permissionListener.onGranted();
		} else {
			permissionListener.onDenied(denied);
		}
	}
}
