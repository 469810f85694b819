/*
 * Shows the about screen: the top bar title, the version name filled into a formatted string
 * resource, and a QR code image built from a fixed download string at a width taken from a
 * dimension resource. The top bar's back button finishes the activity.
 */
package com.seldeto.medicalcare.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.VersionUpdate;
import com.seldeto.medicalcare.utils.qrcode.EncodingHandler;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * @title 关于应用
 *
 */
public class Me_AboutAppActivity extends BaseActivity {

	private NormalTopBar normalTopBar;
	private ImageView qr_image;
	private TextView tx_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_htk);
		normalTopBar=(NormalTopBar) findViewById(R.id.topbar_about);
		normalTopBar.setTile(R.string.about_app);
		initEvent();
		initView();
	}
	
	private void initView() {
		qr_image=(ImageView) findViewById(R.id.qr_image);
		tx_version=(TextView) findViewById(R.id.tx_version);
		tx_version.setText(String.format(getString(R.string.versionname), VersionUpdate.getVersion(this)));	
		try {
			// If QR encoding throws, the exception is only printed and the image view stays empty,
			// while the rest of the screen still shows.
			Bitmap bitmap=EncodingHandler.createQRCode("https://www.download.example/files/apk/medicalcare.apk",
					getResources().getDimensionPixelSize(R.dimen.qrcode_width));
			qr_image.setImageBitmap(bitmap);
		} catch (Exception e) {					
			e.printStackTrace();
		}
	}
	
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Me_AboutAppActivity.this.finish();
			}
		});
	}

}
