/*
 * Listener that receives the View clicked in a topic list.
 */
package com.seldeto.medicalcare.lib.callback;

import android.view.View;

public interface TopicListViewCallBack {
	
	/**
	 * 单击事件
	 * @param view
	 */
	void click(View view);
	

}
