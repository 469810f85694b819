/*
 * Resolves a typed or scanned user id to a profile screen. The id comes from the text field, or
 * from a QR image picked through Image_SelectorActivity and decoded by EncodingHandler.
 * handleResult then fetches a token, looks the account up with it, and opens the doctor or patient
 * detail activity. The activity finishes itself only on success; every failure is shown as a toast
 * and leaves the screen open.
 */
package com.seldeto.medicalcare.utils.qrcode;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.Image_SelectorActivity;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * 扫一扫。摄像头取景是设备功能，这里是它的替身：二维码内容可以输入/粘贴，或从相册选一张二维码图片识别。
 * 二维码名片里是用户ID，识别后打开该用户的资料页。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
	private EditText edt_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capture);
		NormalTopBar normalTopBar = (NormalTopBar) findViewById(R.id.topbar_capture);
		normalTopBar.setTile(R.string.capture_title);
		// Registered as the back listener, so any click whose id matches neither button reaches
		// the default branch and finishes.
		normalTopBar.setOnBackListener(this);
		edt_code = (EditText) findViewById(R.id.edt_capture_code);
		findViewById(R.id.btn_capture_ok).setOnClickListener(this);
		findViewById(R.id.btn_capture_album).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_capture_ok:
			// Whitespace is trimmed, so a blank entry becomes empty and handleResult ignores it.
			handleResult(edt_code.getText().toString().trim());
			break;
		case R.id.btn_capture_album:
			// type 1：单选一张图片，返回 "url"
			startActivityForResult(new Intent(this, Image_SelectorActivity.class).putExtra("type", 1), 1);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the album request; cancelled picks and missing data are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String text = null;
			// A missing or undecodable file yields a null bitmap, which is reported the same way
			// as an unreadable code.
			android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("url"));
			if (bitmap != null) {
				text = EncodingHandler.decodeQRCode(bitmap);
			}
			if (text == null) {
				ToastUtil.show(this, R.string.capture_fail);
			} else {
				edt_code.setText(text);
				handleResult(text);
			}
		}
	}

	/**
	 * 按用户ID查询用户，医生打开医生资料页，其他打开用户资料页
	 */
	private void handleResult(final String userid) {
		if (TextUtils.isEmpty(userid)) {
			return;
		}
		// The account query needs a token, so the two lookups are nested: findAccountInfo starts
		// only after findToken succeeds.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo token) {
				AsyncAccount.findAccountInfo(userid, token.getToken(), new ValueCallBack<Account>() {
					@Override
					public void onSuccess(Account account) {
						// Type 1 selects the doctor screen and any other type opens the patient
						// screen; the extras carry the account itself under "date".
						startActivity(new Intent(CaptureActivity.this, account.getType() == 1
								? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
								.putExtra("userId", account.getId()).putExtra("type", "1")
								.putExtra("date", account).putExtra("savedata", 0));
						finish();
					}

					@Override
					public void onError(String errorMsg) {
						ToastUtil.show(CaptureActivity.this, R.string.capture_fail);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						ToastUtil.show(CaptureActivity.this, R.string.capture_fail);
					}
				});
			}

			@Override
			public void onError(String errorMsg) {
				// Token errors show the server's message, whereas lookup errors show the generic
				// capture-failure text.
				ToastUtil.show(CaptureActivity.this, errorMsg);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				ToastUtil.show(CaptureActivity.this, errorMsg);
			}
		});
	}
}
