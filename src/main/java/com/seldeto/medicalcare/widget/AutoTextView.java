/*
 * Adds no behaviour of its own; both constructors pass straight to LineEditText, so it looks and
 * acts the same.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 编辑邮箱地址用的输入框(Me_details_InfoSetActivity 类型 4 和 14)，外观同 LineEditText。
 */
public class AutoTextView extends LineEditText {

	public AutoTextView(Context context) {
		super(context);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
