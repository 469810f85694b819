/*
 * Reports whether the camera works by opening it and writing back its own parameters; any
 * exception gives false, and an opened camera is released before returning.
 */
package com.seldeto.medicalcare.utils;

import android.hardware.Camera;

public class CamreaUtlis {
	/**
	 * 检测相机是否可用
	 */
	public static boolean isCameraCanUse() {
		boolean canUse = true;
		// 判断是否有权限
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			android.hardware.Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			canUse = false;
		}

		if (mCamera != null) {
			mCamera.release();
		}
		return canUse;
	}
}
