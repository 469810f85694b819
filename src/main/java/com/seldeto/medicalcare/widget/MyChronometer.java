/*
 * Chronometer whose constructors only delegate to the base class; its one change is in the
 * window-visibility callback.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer{

	public MyChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyChronometer(Context context) {
		super(context);
	}
	
	/**
	 * The base class uses this value when deciding whether its ticking runs.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// 始终按可见处理，窗口隐藏时也继续计时
		visibility = VISIBLE;
		super.onWindowVisibilityChanged(visibility);
	}

}
