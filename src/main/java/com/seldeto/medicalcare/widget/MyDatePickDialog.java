/*
 * DatePickerDialog that passes its arguments straight through and overrides onStop with an empty
 * body, so the base class's stop handling is skipped.
 */
package com.seldeto.medicalcare.widget;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;

@SuppressLint("NewApi")
public class MyDatePickDialog extends DatePickerDialog {

	public MyDatePickDialog(Context context,
			OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}

	/**
	 * Same as the other constructor but with an explicit theme; monthOfYear is zero-based, as
	 * DatePickerDialog expects.
	 */
	public MyDatePickDialog(Context context, int theme, OnDateSetListener listener,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, listener, year, monthOfYear, dayOfMonth);
	}
	// 不调用父类的 onStop
	@Override
	protected void onStop() {
	}
}
