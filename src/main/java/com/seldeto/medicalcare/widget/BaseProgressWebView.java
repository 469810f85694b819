/*
 * WebView that adds a horizontal ProgressBar as a child view at its top-left corner, spanning its
 * width.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带横向进度条的 WebView。进度条由使用者通过 progressBar 字段显示、隐藏和更新。
 */
@SuppressWarnings("deprecation")
public class BaseProgressWebView extends WebView {

	public ProgressBar progressBar;

	public BaseProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp converted to pixels; at a density of 2 this is 6 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView lays out its children with AbsoluteLayout params, here at x 0, y 0.
		addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
	}
}
