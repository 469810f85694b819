/*
 * Shows a doctor's avatar, name and division from intent extras, and a QR code of a registration
 * page URL built from the same extras.
 */
package com.seldeto.medicalcare.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.qrcode.EncodingHandler;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 在线挂号二维码：医生当前执业点的挂号页地址编成二维码，患者扫码挂号
 */
public class RegisterOnLineActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_online);
		NormalTopBar normalTopBar = (NormalTopBar) findViewById(R.id.topbar_register_online);
		normalTopBar.setTile(R.string.register_online_title);
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgurl"),
				(ImageView) findViewById(R.id.iv_register_online_avatar));
		((TextView) findViewById(R.id.tv_register_online_name)).setText(getIntent().getStringExtra("doctorname"));
		((TextView) findViewById(R.id.tv_register_online_division)).setText(getIntent().getStringExtra("divisionname"));
		// Only the doctor and division names are percent-encoded with Uri.encode; doctorid and
		// clinicid are inserted as given, and a missing extra appears as the text "null". Example:
		// doctorid 12 and clinicid 3 give
		// "...register.html?doctorid=12&clinicid=3&doctorname=...".
		String url = UrlManager.RTK_HTTP + "page/register.html?doctorid=" + getIntent().getStringExtra("doctorid")
				+ "&clinicid=" + getIntent().getStringExtra("clinicid") + "&doctorname=" + Uri.encode(getIntent().getStringExtra("doctorname"))
				+ "&divisionname=" + Uri.encode(getIntent().getStringExtra("divisionname"));
		// The QR code's size in pixels comes from the qrcode_width dimension; if encoding fails,
		// the stack trace is printed and no bitmap is set.
		try {
			((ImageView) findViewById(R.id.iv_register_online_qrcode)).setImageBitmap(
					EncodingHandler.createQRCode(url, getResources().getDimensionPixelSize(R.dimen.qrcode_width)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
