/*
 * TextView subclass with only the two standard constructors.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 话题评论里的名字/内容文本，只用 TextView 本身的功能。
 */
public class CYTextView extends TextView {

	public CYTextView(Context context) {
		super(context);
	}

	public CYTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
