/*
 * Shows the fee from the "free" extra. On the WeChat button it sends a PayReq through the WeChat
 * SDK, with the "objectid" extra as extData. The result is set to RESULT_CANCELED in onCreate and
 * nothing here changes it.
 */
package com.seldeto.medicalcare.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：金额 "free"，订单对象 "objectid"（预约或研讨会，"isLive"）。
 * 支付经微信 SDK 交给微信完成；没有安装微信或微信没有接受请求时不算支付，返回 RESULT_CANCELED。
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay);
		NormalTopBar normalTopBar = (NormalTopBar) findViewById(R.id.topbar_pay);
		normalTopBar.setTile(R.string.pay_title);
		normalTopBar.setOnBackListener(this);
		((TextView) findViewById(R.id.tv_pay_fee)).setText(String.format("¥%.2f", getIntent().getDoubleExtra("free", 0)));
		findViewById(R.id.btn_pay_wechat).setOnClickListener(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Set up front so that leaving by back or the top bar reports a cancel.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the WeChat button, such as the top bar's back control registered
		// above, closes the screen.
		if (v.getId() != R.id.btn_pay_wechat) {
			finish();
			return;
		}
		if (!api.isWXAppInstalled()) {
			ToastUtil.show(this, R.string.pay_no_wechat);
			return;
		}
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.extData = getIntent().getStringExtra("objectid");
		// A false return from sendReq shows pay_fail; the screen stays open either way.
		if (!api.sendReq(req)) {
			ToastUtil.show(this, R.string.pay_fail);
		}
	}
}
