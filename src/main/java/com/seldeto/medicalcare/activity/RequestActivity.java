/*
 * Collects feedback text of up to 100 characters, plus an optional contact, and posts it to the
 * server. A text watcher keeps a character counter up to date and cuts back a 101st character.
 * When submit is pressed with non-empty text, a token is fetched asynchronously, and mHandler
 * passes it to sendRequest, which posts the content and closes the screen on success.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocPracticeplaceCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * @description：用户帮助与反馈
 */
public class RequestActivity extends BaseActivity implements View.OnClickListener {

	private NormalTopBar normalTopBar;// 顶部导航
	private Button btn_request;// 提交用户反馈信息
	private LineEditText edt_request; // 输入框
	private LineEditText contact_way;
	private TextView tv_request;// 输入框字数
	private ProgressDialogUtils progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_request);

		/**
		 * 设置头部布局
		 */
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_request);
		normalTopBar.setTile(R.string.me_suggest);
		progress = new ProgressDialogUtils(this);

		// initEvent only needs normalTopBar, which is already set above, so it can run before
		// initView.
		initEvent();
		initView();
	}

	private void initView() {
		contact_way = (LineEditText) findViewById(R.id.contact_way);
		edt_request = (LineEditText) findViewById(R.id.edt_request);
		edt_request.addTextChangedListener(mTextWatcher);
		// The soft keyboard request is posted to run 100 ms later instead of at once.
		edt_request.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager get = (InputMethodManager) getSystemService(RequestActivity.INPUT_METHOD_SERVICE);
				get.showSoftInput(edt_request, 0);
			}
		}, 100);
		tv_request = (TextView) findViewById(R.id.tv_request);
		btn_request = (Button) findViewById(R.id.btn_request);
		btn_request.setOnClickListener(this);
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_request:
			// Empty text only shows a toast; text made only of spaces counts as non-empty and is
			// sent.
			if (edt_request.getText().toString().equals("")) {
				ToastUtil.show(RequestActivity.this, getString(R.string.healthrecord_context_nonull));
			} else {
				findToken(0);
			}
			break;
		}
	}

	/**
	 * Message what 0 carries the token from findToken to sendRequest on the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendRequest(msg.getData().getString("token"));
				break;
			}
		}
	};

	/**
	 * 发送用户反馈信息
	 */
	private void sendRequest(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("content", edt_request.getText().toString());
		// The contact field is added only when the user typed something into it.
		if (!contact_way.getText().toString().equals("")) {
			params.put("contactway", contact_way.getText().toString());
		}
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.INSERT_USERFEEDBACK,
				new ObjectCallBack<DocPracticeplaceCustom>() {

					@Override
					public void onSuccess(DocPracticeplaceCustom jsonObject) {
						progress.dismiss();
						ToastUtil.show(RequestActivity.this, getString(R.string.me_request_tips));
						finish();
					}

					@Override
					public void onError(int status, String msg) {
						Log.d("获取医生执业错误：", msg);
						progress.dismiss();
						// On error the screen stays open; the toast shows the server message when
						// a network is present, and otherwise a fixed no-network text.
						if (NetUtils.hasNetwork(RequestActivity.this)) {
							ToastUtil.show(RequestActivity.this, msg);
						} else {
							ToastUtil.show(RequestActivity.this, getString(R.string.comm_no_netconnect));
						}
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<DocPracticeplaceCustom> jsonObject) {

					}
				});
	}

	/**
	 * 输入框监听
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		// temp keeps the latest text seen in onTextChanged so that afterTextChanged can check its
		// length.
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = edt_request.getSelectionStart();
			editEnd = edt_request.getSelectionEnd();
			// Below 100 characters the counter shows the real length, for example "(42/100)"; at
			// 100 or more it shows "(100/100)".
			if (temp.length() < 100) {
				tv_request.setText("(" + String.valueOf(edt_request.getText().toString().length()) + "/100)");
			}
			if (temp.length() >= 100) {
				tv_request.setText("(100/100)");
			}
			// Only a length of exactly 101 is cut back: the character before the cursor is deleted
			// and the text is set again. For example, typing at the end of a 100-character text
			// gives editStart 101, so the range 100 to 101 is deleted. Setting the text runs this
			// watcher again with 100 characters.
			if (temp.length() == 101) {
				ToastUtil.show(RequestActivity.this,
						getString(R.string.fra_me_textlong1) + "100" + getString(R.string.fra_me_textlong));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edt_request.setText(s);
				edt_request.setSelection(tempSelection);
			}
		}
	};

	/**
	 * 获取token后通过Handler处理请求
	 * 
	 * @param what
	 *            Handler消息类型
	 */
	private void findToken(final int what) {
		// Only the success callback acts; a failed token lookup sends no feedback and shows
		// nothing.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo result) {
				Message msg = new Message();
				msg.what = what;
				msg.getData().putString("token", result.getToken());
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(String errString) {
			}

			@Override
			public void onError(int status, String msg) {
			}
		});
	}
}
