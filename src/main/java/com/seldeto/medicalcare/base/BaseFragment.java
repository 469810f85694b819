/*
 * Base for the app's fragments. Once the host activity is created it calls initView and then
 * setUpView, in that order, so subclasses find their views before filling them. It also offers
 * keyboard hiding, a jump to the login screen and a runtime permission helper. The helper asks
 * only for permissions not yet granted and reports the outcome to one stored listener through
 * onGranted or onDenied.
 */
package com.seldeto.medicalcare.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.service.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 基类：onActivityCreated 中依次调用 initView 和 setUpView
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Request code that tells this helper's results apart from others the fragment receives.
	 */
	private static final int REQUEST_PERMISSION = 0x102;

	private PermissionListener permissionListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 设置控件数据与监听
	 */
	protected abstract void setUpView();

	public void hideSoftKeyboard() {
		// A detached fragment has no activity, so the call returns early instead of failing.
		if (getActivity() == null) {
			return;
		}
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getActivity().getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 未登录时打开登录界面
	 */
	public void logIn(Account account) {
		// Opens the login screen; the account argument is not read.
		startActivity(new Intent(getActivity(), Me_LogInActivity.class));
	}

	public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
		// Only one listener is kept; a second request before the first result arrives replaces it.
		permissionListener = listener;
		List<String> needed = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				needed.add(permission);
			}
		}
		// When nothing is missing the callback runs at once and no system dialog appears.
		if (needed.isEmpty()) {
			listener.onGranted();
		} else {
			// The fragment's own requestPermissions is used so the answer comes back to this
			// fragment's onRequestPermissionsResult.
			requestPermissions(needed.toArray(new String[needed.size()]), REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSION || permissionListener == null) {
			return;
		}
		List<String> denied = new ArrayList<String>();
		// grantResults and permissions share indices. Example: asking for camera and microphone
		// with the microphone refused calls onDenied with just the microphone permission.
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
