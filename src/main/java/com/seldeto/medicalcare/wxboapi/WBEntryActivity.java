/*
 * Shows a toast that Weibo sign-in is unavailable and a back button that closes the screen. The
 * result is set to RESULT_CANCELED and no data is returned, so a caller waiting for a result gets
 * a cancel.
 */
package com.seldeto.medicalcare.wxboapi;

import android.os.Bundle;
import android.view.View;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ToastUtil;

/**
 * 微博登录的替身：微博 SDK 是外部登录服务，这里不可得；本界面只提示无法登录并原样返回（RESULT_CANCELED），
 * 不交回任何 "nickname"、"id"、"avatar"。
 */
public class WBEntryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wb_entry);
		findViewById(R.id.btn_wb_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ToastUtil.show(this, R.string.wb_login_unavailable);
		setResult(RESULT_CANCELED);
	}
}
