/*
 * Shows the user id passed in the intent as a QR image, sized from the qrcode_width dimension,
 * with the contact's nickname in a text view.
 */
package com.seldeto.medicalcare.utils.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * 二维码名片：把传入的用户ID（"string"）编码成二维码，扫一扫识别后打开该用户资料
 */
public class Me_QrcodeImgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_qrcode_img);
		NormalTopBar normalTopBar = (NormalTopBar) findViewById(R.id.topbar_qrcode_img);
		normalTopBar.setTile(R.string.qrcode_card);
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra key is "string"; a caller that omits it supplies a null id.
		String userid = getIntent().getStringExtra("string");
		((TextView) findViewById(R.id.tv_qrcode_name)).setText(AccountUtils.getContactNickName(false, null, userid));
		// An encoding failure is only logged, leaving the image view blank while the name still
		// shows.
		try {
			((ImageView) findViewById(R.id.iv_qrcode_img)).setImageBitmap(EncodingHandler.createQRCode(userid,
					getResources().getDimensionPixelSize(R.dimen.qrcode_width)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
