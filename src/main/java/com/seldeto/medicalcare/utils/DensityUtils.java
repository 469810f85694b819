/*
 * Converts dp values to pixels for the current screen density.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;

public class DensityUtils {

	/**
	 * dp转px
	 */
	public static int dpTopx(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, giving 28px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
