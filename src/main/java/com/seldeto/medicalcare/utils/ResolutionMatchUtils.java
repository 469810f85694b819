/*
 * Returns the short side over 360 as a percentage: 1080x1920 gives 300, and non-positive sizes
 * give 100.
 */
package com.seldeto.medicalcare.utils;

public class ResolutionMatchUtils {

	/**
	 * 根据屏幕宽高(像素)计算WebView的初始缩放百分比，以360px宽的页面铺满屏幕短边为准
	 */
	public static int getWebviewSize(int width, int height) {
		int shortSide = Math.min(width, height);
		return shortSide <= 0 ? 100 : shortSide * 100 / 360;
	}
}
