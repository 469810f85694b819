/*
 * Sends a friend request with a typed reason to one receiver. Tapping send first checks login: a
 * logged-out user is sent to the login screen, otherwise a progress dialog opens and a message
 * goes to the handler. The handler fetches a token through findToken, which posts the token back
 * to the handler, and sendMsg then posts the request with it. A success toast closes the screen,
 * while a failed request or token lookup closes the dialog and shows the error.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SearchContactValidateActivity extends BaseActivity {
	private NormalTopBar normalTopBar;
	private LineEditText edtContent;
	private Account account;
	private String accountId;
	private ProgressDialogUtils progressDialog;

	/**
	 * Routes by message code: 1 asks for a token, passing optType along, and 0 sends the request
	 * with the token it carries; findToken reuses optType as the next code, so optType 0 leads to
	 * sendMsg.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendMsg(msg.getData().getString("token"));
				break;
			case 1:
				findToken(msg.getData().getInt("optType"));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.act_contactvalidate);
		// The receiver can come either as a serialized Account or as a plain "id" string; sendMsg
		// prefers the id and reads the Account only when the id is empty.
		account = (Account) getIntent().getSerializableExtra("receiver");
		accountId = getIntent().getStringExtra("id");
		initView();
		initEvent();
	}

	/** 发送请求 **/
	private void sendMsg(String token) {
		RequestParams params = new RequestParams();
		params.put("requestuserid",
				HtkHelper.getInstance().getCurrentUsernID());
		// When accountId holds text it becomes the receiver; otherwise account.getId() is used, so
		// account must be non-null whenever "id" was not passed.
		if (!TextUtils.isEmpty(accountId) && accountId != null
				&& accountId != "") {
			params.put("receiveuserid", accountId);
		} else {
			params.put("receiveuserid", account.getId());
		}
		// The reason is whatever the field holds when sent, starting from the greeting that
		// initView fills in.
		params.put("reason", edtContent.getText().toString());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.INSERT_CHATGRQ_ABOUTFRIEND,
				new ObjectCallBack<Chat_GRQ>() {

					@Override
					public void onSuccess(Chat_GRQ chat_Grq) {

						ToastUtil.show(getApplicationContext(),
								R.string.contact_send_make_friend_success);
						// progressDialog was created by the send click before the token lookup
						// began.
						progressDialog.dismiss();
						finish();
					}

					@Override
					public void onError(int error_code, String message) {
						progressDialog.dismiss();
						ToastUtil
								.show(getApplicationContext(), message);
					}

					// Only the single-object success above closes the screen; list and message
					// results are ignored and leave the dialog open.
					@Override
					public void onSuccess(List<Chat_GRQ> t) {
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

				});
	}

	/**
	 * 校验token
	 */
	private void findToken(final int optType) {
		// Errors close the dialog and show the message, so sendMsg runs only when a token comes back.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {
				// optType becomes the handler code, so the same lookup can lead to different
				// follow-up actions.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", t.getToken());
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String message) {
				progressDialog.dismiss();
				ToastUtil.show(getApplicationContext(), message);
			}

			@Override
			public void onError(int error_code, String message) {
				progressDialog.dismiss();
				ToastUtil.show(getApplicationContext(), message);
			}
		});
	}

	private void initView() {
		normalTopBar = (NormalTopBar) findViewById(R.id.bar_top_contact_validate);
		edtContent = (LineEditText) findViewById(R.id.txt_validate_content);
		// Prefills the reason with the localized greeting followed by the current user's nickname.
		edtContent.setText(getString(R.string.me_iam)
				+ HtkHelper.getInstance().getCurrentUserInfo().getNickname());
		// Shows the send button on the top bar; its click listener is set in initEvent.
		normalTopBar.setSendVisibility(true);
		normalTopBar.setTile(R.string.contact_make_friend);
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard();
				finish();
			}
		});

		normalTopBar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only logged-in users reach the token and request path.
				if (HtkHelper.getInstance().isLoggedIn()) {
					// A new dialog is made on each send tap and kept in the field so the callbacks
					// can dismiss it.
					progressDialog = new ProgressDialogUtils(
							SearchContactValidateActivity.this);
					progressDialog.show(getResources().getString(
							R.string.Is_sending_a_request));
					// onClick already runs on the UI thread, so this runs at once and just queues
					// the message for the handler.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 1;
							// Code 1 starts the token lookup, and optType 0 makes the returned
							// token go to sendMsg.
							msg.getData().putInt("optType", 0);
							handler.sendMessage(msg);
						}
					});
				} else {
					Intent intent = new Intent(SearchContactValidateActivity.this,
							Me_LogInActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}
