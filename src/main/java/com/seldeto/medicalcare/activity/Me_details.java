/*
 * Shows the current user's profile, first from the local database and then refreshed from the
 * server when a network is present. onCreate requests a token; its callback posts a Message to
 * mHandler, whose handleMessage calls findAccountInfo on the handler's thread, and a non-null
 * answer replaces account and redraws through initView. Each row opens a settings screen; on
 * return the screen reloads the account from the database, except for email, which is shown from
 * the returned text.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人资料界面：头像、昵称、邮箱、邀请码，医生另有擅长与简介；更多资料另开界面
 */
public class Me_details extends BaseActivity implements View.OnClickListener {
	private ImageView avatar;
	private TextView nick;
	private TextView email;
	private TextView code;
	private TextView goodat;
	private TextView intro;
	private Account account;

	// 网络线程处理类：拿到 token 后查询自己的资料
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findAccountInfo(msg.getData().getString("token"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_details);
		NormalTopBar normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details);
		normalTopBar.setTile(R.string.me_details_title);
		normalTopBar.setOnBackListener(this);
		avatar = (ImageView) findViewById(R.id.me_details_avatar);
		nick = (TextView) findViewById(R.id.me_details_nick);
		email = (TextView) findViewById(R.id.me_details_email);
		code = (TextView) findViewById(R.id.me_details_code);
		goodat = (TextView) findViewById(R.id.me_details_goodat);
		intro = (TextView) findViewById(R.id.me_details_intro);
		int[] items = {R.id.me_details_avatar_set, R.id.me_details_nick_set, R.id.me_details_email_set,
				R.id.me_details_code_set, R.id.me_details_goodat_set, R.id.me_details_intro_set, R.id.me_details_more_set};
		for (int id : items) {
			findViewById(id).setOnClickListener(this);
		}
		// Email is not read from the account, so it shows the not-set text until an edit returns a
		// value.
		email.setText(R.string.fra_me_job_noset);
		// May be null if the user has no local row; initView then sets nothing until the server
		// answer arrives.
		account = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		initView();
		if (NetUtils.hasNetwork(this)) {
			AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
				@Override
				public void onSuccess(TokenInfo token) {
					Message msg = new Message();
					// The token travels in the Message's data bundle under "token", the key
					// handleMessage reads.
					msg.getData().putString("token", token.getToken());
					mHandler.sendMessage(msg);
				}

				// Token errors are ignored and the local data stays on screen.
				@Override
				public void onError(int errorNo, String message) {
				}

				@Override
				public void onError(String message) {
				}
			});
		}
	}

	private void findAccountInfo(String token) {
		AsyncAccount.findAccountInfo(HtkHelper.getInstance().getCurrentUsernID(), token, new ValueCallBack<Account>() {
			@Override
			public void onSuccess(Account data) {
				// A null answer leaves the local account on screen.
				if (data != null) {
					account = data;
					initView();
				}
			}

			@Override
			public void onError(String errorMsg) {
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
			}
		});
	}

	private void initView() {
		// With no account nothing is set, so the views keep their current texts.
		if (account == null) {
			return;
		}
		// An empty avatar URL keeps the current image.
		if (!TextUtils.isEmpty(account.getShrinkavatar())) {
			ImageLoader.getInstance().displayImage(account.getShrinkavatar(), avatar);
		}
		nick.setText(orNoset(account.getNickname()));
		code.setText(orNoset(account.getCode()));
		goodat.setText(orNoset(account.getGoodat()));
		intro.setText(orNoset(account.getIntro()));
		// 擅长和简介只有医生才有
		int doctor = account.getType() == 1 ? View.VISIBLE : View.GONE;
		// Example: an account of type 1 shows both the goodat and the intro row, and type 0 or 2
		// hides them.
		findViewById(R.id.me_details_goodat_set).setVisibility(doctor);
		findViewById(R.id.me_details_intro_set).setVisibility(doctor);
	}

	private String orNoset(String text) {
		// Null and empty text both become the not-set text.
		return TextUtils.isEmpty(text) ? getString(R.string.fra_me_job_noset) : text;
	}

	@Override
	public void onClick(View v) {
		// Request code 3 is used only for email; 1 for the avatar and 2 for the other text
		// settings all lead to a database reload in onActivityResult, and the "type" extra tells
		// the shared settings screen which field it edits.
		switch (v.getId()) {
		case R.id.me_details_avatar_set:
			startActivityForResult(new Intent(this, Me_HeadiconActivity.class).putExtra("type", 1)
					.putExtra("userid", HtkHelper.getInstance().getCurrentUsernID())
					.putExtra("url", account == null ? null : account.getPhotourl()), 1);
			break;
		case R.id.me_details_nick_set:
			// The shown text, which may be the not-set placeholder, is passed as the current
			// value.
			startActivityForResult(new Intent(this, Me_details_InfoSetActivity.class).putExtra("type", 1)
					.putExtra("msg", nick.getText().toString()), 2);
			break;
		case R.id.me_details_email_set:
			startActivityForResult(new Intent(this, Me_details_InfoSetActivity.class).putExtra("type", 4)
					.putExtra("msg", email.getText().toString()), 3);
			break;
		case R.id.me_details_code_set:
			startActivityForResult(new Intent(this, Me_details_InfoSetActivity.class).putExtra("type", 5)
					.putExtra("msg", code.getText().toString()), 2);
			break;
		case R.id.me_details_goodat_set:
			startActivityForResult(new Intent(this, Me_details_SetActivity.class).putExtra("type", 1), 2);
			break;
		case R.id.me_details_intro_set:
			startActivityForResult(new Intent(this, Me_details_SetActivity.class).putExtra("type", 2), 2);
			break;
		case R.id.me_details_more_set:
			startActivity(new Intent(this, Me_details_moreActivity.class)
					.putExtra("msg", account == null ? null : account.getMobile()));
			break;
		default:
			// Any other click, such as the top bar's back button, closes the screen.
			finish();
			break;
		}
	}

	/**
	 * 各设置界面已把新值写入本地库；邮箱不在 Account 里，取返回的输入值显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// Email with no result data falls through to the reload branch, which only redraws from
		// the database.
		if (requestCode == 3 && data != null) {
			email.setText(orNoset(data.getStringExtra("dataForInput")));
		} else {
			account = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
			initView();
		}
	}
}
