/*
 * Withdrawal form: loads the withdrawable balance, validates an amount and a remark, and submits
 * them. findToken(type) fetches a token and sends it to the Handler with what = type. A what of 1
 * runs getData, which stores the balance in totalMoney; a what of 2 runs postData. The submit
 * button checks the amount against totalMoney before calling findToken(2). Two text watchers limit
 * the amount to two decimals and a single leading zero, and show the remark length out of 30.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocGeneralLedgerCustom;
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

public class Me_MyPurseDrawMoneyActivity extends BaseActivity implements
		OnClickListener {

	private NormalTopBar normalbar;
	private TextView tx_all_money, tx_take_all_money, tx_button, tx_num;
	private LineEditText edit_text, edit_tx;
	private ProgressDialogUtils progressDialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_get_money);
		progressDialogUtils = new ProgressDialogUtils(
				Me_MyPurseDrawMoneyActivity.this);
		initView();
		initEvent();
		if (NetUtils.hasNetwork(Me_MyPurseDrawMoneyActivity.this)) {
			findToken(1);
		} else {
			ToastUtil.show(Me_MyPurseDrawMoneyActivity.this,
					R.string.net_connect_error);
		}
	}

	/**
	 * The type becomes message.what and selects the handler branch. Errors only close the dialog
	 * and show no toast, so a failed submit gives no feedback.
	 */
	private void findToken(final int type) {
		progressDialogUtils.show(R.string.comm_loading);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {
				Message message = new Message();
				message.what = type;
				message.getData().putString("token", t.getToken());
				handler.sendMessage(message);
			}

			@Override
			public void onError(int code, String error) {
				progressDialogUtils.dismiss();
			}

			@Override
			public void onError(String error) {
				progressDialogUtils.dismiss();
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Case 1 loads the balance and case 2 submits the withdrawal; any other value is
			// ignored.
			switch (msg.what) {
			case 1:
				getData(msg.getData().getString("token"));
				break;
			case 2:
				postData(msg.getData().getString("token"));
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Sends the amount exactly as typed together with the remark. Both success paths call
	 * findToken(1), which reopens the progress dialog and refreshes the displayed balance after
	 * the withdrawal.
	 */
	private void postData(String token) {
		RequestParams params = new RequestParams();
		params.add("token", token);
		params.add("userid", HtkHelper.getInstance()
				.getCurrentUsernID());
		params.add("total", edit_tx.getText().toString());
		params.add("remark", edit_text.getText().toString());

		new GetDataFromServer().postData(params,
				UrlManager.INSERT_DOCDRAWMONEYAPPLYRECORD,
				new ObjectCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						progressDialogUtils.dismiss();
						findToken(1);
					}

					@Override
					public void onSuccessMsg(String msg) {
						progressDialogUtils.dismiss();
						ToastUtil.show(Me_MyPurseDrawMoneyActivity.this, msg);
						findToken(1);
						// When this activity finishes, the caller receives RESULT_OK only if the
						// server answered with a message.
						setResult(RESULT_OK);
					}

					@Override
					public void onError(int code, String error) {
						progressDialogUtils.dismiss();
						ToastUtil.show(Me_MyPurseDrawMoneyActivity.this, error);
					}

					@Override
					public void onSuccess(List<String> t) {
						progressDialogUtils.dismiss();
					}
				});
	}

	/**
	 * Stays null until the first ledger success. The "take all" button and every submit check read
	 * it.
	 */
	private String totalMoney;

	private void getData(String token) {
		RequestParams params = new RequestParams();
		params.add("token", token);
		params.add("userid", HtkHelper.getInstance()
				.getCurrentUsernID());

		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_DOCGENERALLEDGER_BY_USERID,
				new ObjectCallBack<DocGeneralLedgerCustom>() {

					@Override
					public void onSuccess(DocGeneralLedgerCustom t) {
						progressDialogUtils.dismiss();
						if (t != null) {
							// Uses getTotal, the same figure the purse screen shows as
							// withdrawable, not getTotalAll.
							totalMoney = t.getTotal().toString();
							tx_all_money.setText(getString(R.string.all_money)
									+ " ¥ " + totalMoney + ",");
						}
					}

					@Override
					public void onSuccess(List<DocGeneralLedgerCustom> t) {
						progressDialogUtils.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {
						progressDialogUtils.dismiss();
					}

					@Override
					public void onError(int code, String error) {
						progressDialogUtils.dismiss();
					}
				});
	}

	private void initEvent() {
		normalbar.setOnBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		normalbar.setOnClickRightImageListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Me_MyPurseDrawMoneyActivity.this,
						Me_MyPurseIntorActivity.class));
			}
		});
	}

	private void initView() {
		normalbar = (NormalTopBar) findViewById(R.id.normalbar);
		normalbar.setTile(R.string.regist_get_money);
		normalbar.setSendVisibility(false);
		normalbar.setImgRightVisibility(true);
		normalbar.setImgRightResource(R.drawable.questionmark);

		edit_tx = (LineEditText) findViewById(R.id.edit_tx);
		// Places the cursor after any text the layout preloads.
		edit_tx.setSelection(edit_tx.getText().toString().length());
		tx_all_money = (TextView) findViewById(R.id.tx_all_money);
		tx_take_all_money = (TextView) findViewById(R.id.tx_take_all_money);
		tx_take_all_money.setOnClickListener(this);
		tx_button = (TextView) findViewById(R.id.tx_button);
		tx_button.setOnClickListener(this);

		edit_text = (LineEditText) findViewById(R.id.edit_text);
		tx_num = (TextView) findViewById(R.id.tx_num);
		edit_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length, for example "(12/30)" after twelve characters.
				tx_num.setText("(" + s.length() + "/30)");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s.length() >= 31) {
					tx_num.setText("(30/30)");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit_tx.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Trims to two decimals. For example, "12.345" has its dot at index 2, and 5 - 1 -
				// 2 = 3 > 2, so the text is cut at index 5 to "12.34". Calling setText fires the
				// watcher again with the trimmed text, which then passes.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						edit_tx.setText(s);
						edit_tx.setSelection(s.length());
					}
				}
				// Fires only when the whole trimmed text is "."; it becomes "0." with the cursor
				// after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					edit_tx.setText(s);
					edit_tx.setSelection(2);
				}

				// A leading zero followed by anything but a dot is collapsed. For example, "05"
				// becomes "0", while "0.5" is kept.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						edit_tx.setText(s.subSequence(0, 1));
						edit_tx.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Moves the cursor to the end of the old text before each change, so typed digits
				// are appended.
				edit_tx.setSelection(s.length());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_take_all_money:
			// Copies the loaded balance into the amount field and moves the cursor to its end.
			edit_tx.setText(totalMoney);
			edit_tx.setSelection(edit_tx.getText().toString().length());
			break;
		case R.id.tx_button:
			// balance not loaded yet counts as zero
			if (TextUtils.isEmpty(totalMoney) || totalMoney.equals("0")
					|| totalMoney.equals("0.00")) {
				ToastUtil.show(Me_MyPurseDrawMoneyActivity.this,
						R.string.money_zero);
				return;
			}
			if (TextUtils.isEmpty(edit_tx.getText())) {
				ToastUtil.show(Me_MyPurseDrawMoneyActivity.this,
						R.string.draw_money_num);
				return;
			}
			// The check compares parsed doubles, so 100.01 against a balance of "100.00" is
			// refused with a toast.
			if (Double.valueOf(edit_tx.getText().toString()) > Double
					.valueOf(totalMoney)) {
				ToastUtil.show(Me_MyPurseDrawMoneyActivity.this,
						R.string.all_money_not_enough);
				return;
			}
			// A zero amount, such as "0" or "0.", stops silently without a toast.
			if (Double.valueOf(edit_tx.getText().toString()) == 0
					|| Double.valueOf(edit_tx.getText().toString()) < 0) {
				return;
			}
			// what = 2 routes the fetched token to postData.
			findToken(2);
			break;

		default:
			break;
		}
	}
}
