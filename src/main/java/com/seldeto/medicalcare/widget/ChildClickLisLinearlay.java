/*
 * Lets one clickable flag lock or unlock every touch inside the layout.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * setClickable(false) 时拦截所有触摸，子控件收不到点击；setClickable(true) 时子控件照常响应。
 * NewsNotifyActivity 用它在总开关关闭时锁住下面的各项设置。
 */
public class ChildClickLisLinearlay extends LinearLayout {

	public ChildClickLisLinearlay(Context context) {
		super(context);
	}

	public ChildClickLisLinearlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting sends the whole gesture, from ACTION_DOWN on, to this view's onTouchEvent,
		// so no child sees any of it.
		return !isClickable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 锁住时把触摸吃掉，什么也不做
		return !isClickable() || super.onTouchEvent(event);
	}
}
