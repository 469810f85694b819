package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度。只作为 TopicImgDownloadTask 回调的参数类型出现(调用方都传 null)，没有调用方读写它的进度。
 */
public class RoundProgressBar extends View {

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
