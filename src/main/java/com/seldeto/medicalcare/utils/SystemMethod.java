/*
 * Converts between density-independent pixels and physical pixels using the display density of the
 * given context.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;

public class SystemMethod {

	private static final int screenWidth = 480;
	private static final int screenHeight = 800;

	public static int dip2px(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dip * scale + 0.5f);
	}

	public static int px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
