/*
 * Shows the user's account balances and links to withdrawal records, a schedule list and schedule
 * editing. On creation it checks the network and fetches a token asynchronously. The token is
 * passed through a Handler message with what = 1, and the handler runs the ledger request that
 * fills the two amount fields. The patient count is not fetched; it comes from the "count" intent
 * extra. A RESULT_OK returning from the record screen (request code 1) repeats the whole
 * token-then-ledger load.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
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
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;

public class Me_MyPurseActivity extends BaseActivity implements OnClickListener {

	private NormalTopBar normalbar;
	private TextView tx_money_num, tx_take_money, tx_people_num;
	private RelativeLayout rel_all_my_money, rel_all_my_patients;
	private TextView tx_button;

	/**
	 * Shown in findToken and kept open across the token-to-ledger hand-off. Token errors close it,
	 * and so do the ledger callbacks, except the list variant.
	 */
	private ProgressDialogUtils progressDialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_money);
		progressDialogUtils = new ProgressDialogUtils(Me_MyPurseActivity.this);
		initView();
		initEvent();
		// Without a network no load is attempted, so the amount fields keep whatever text the
		// layout gives them.
		if (NetUtils.hasNetwork(Me_MyPurseActivity.this)) {
			findToken();
		} else {
			ToastUtil.show(Me_MyPurseActivity.this, R.string.net_connect_error);
		}
	}

	/**
	 * A successful token fetch does not close the dialog; it hands the token to the handler, which
	 * starts getData. Both error overloads close the dialog and toast the server's text.
	 */
	private void findToken() {
		progressDialogUtils.show(R.string.comm_loading);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {
				Message message = new Message();
				message.what = 1;
				// The Bundle key "token" must match the key handleMessage reads back.
				message.getData().putString("token", t.getToken());
				handler.sendMessage(message);
			}

			@Override
			public void onError(int code, String error) {
				progressDialogUtils.dismiss();
				ToastUtil.show(Me_MyPurseActivity.this, error);
			}

			@Override
			public void onError(String error) {
				progressDialogUtils.dismiss();
				ToastUtil.show(Me_MyPurseActivity.this, error);
			}
		});
	}

	private void initView() {
		normalbar = (NormalTopBar) findViewById(R.id.normalbar);
		normalbar.setTile(R.string.chat_msg_mymoney);
		normalbar.setImgRightVisibility(true);
		normalbar.setImgRightResource(R.drawable.questionmark);

		tx_money_num = (TextView) findViewById(R.id.tx_money_num);
		tx_take_money = (TextView) findViewById(R.id.tx_take_money);
		tx_people_num = (TextView) findViewById(R.id.tx_people_num);
		// If the launching intent has no "count" extra, the field shows "0".
		tx_people_num
				.setText(getIntent().getIntExtra("count", 0) + "");
		tx_button = (TextView) findViewById(R.id.tx_button);
		tx_button.setOnClickListener(this);

		rel_all_my_money = (RelativeLayout) findViewById(R.id.rel_all_my_money);
		rel_all_my_money.setOnClickListener(this);
		rel_all_my_patients = (RelativeLayout) findViewById(R.id.rel_all_my_patients);
		rel_all_my_patients.setOnClickListener(this);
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
				startActivity(new Intent(Me_MyPurseActivity.this,
						Me_MyPurseIntorActivity.class));
			}
		});
	}

	/**
	 * Posts the token and current user id to the ledger endpoint. On a single result, getTotalAll
	 * fills tx_money_num and getTotal fills tx_take_money, each prefixed "¥ ". On error both
	 * fields show "¥ --".
	 */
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
						// A null ledger only closes the dialog and leaves the amounts already on
						// screen untouched.
						if (t != null) {
							tx_money_num.setText("¥ "
									+ t.getTotalAll().toString());
							tx_take_money.setText("¥ " + t.getTotal().toString());
						}
					}

					@Override
					public void onError(int code, String error) {
						progressDialogUtils.dismiss();
						ToastUtil.show(Me_MyPurseActivity.this, error);
						tx_money_num.setText("¥ --");
						tx_take_money.setText("¥ --");
					}

					@Override
					public void onSuccess(List<DocGeneralLedgerCustom> t) {
					}

					@Override
					public void onSuccessMsg(String msg) {
						progressDialogUtils.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the record screen is started with request code 1, so only its RESULT_OK reloads the
		// balances.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			findToken();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rel_all_my_money:
			intent = new Intent(Me_MyPurseActivity.this,
					Me_MyPurseDrawMoneyApplyRecordActivity.class);
			// Started for a result with code 1 so onActivityResult can refresh the amounts
			// afterwards.
			startActivityForResult(intent, 1);

			break;
		case R.id.rel_all_my_patients:
			intent = new Intent(Me_MyPurseActivity.this,
					Me_MyPurseNetScheduleListActivity.class);
			startActivity(intent);
			break;
        case R.id.tx_button:
            // An empty ids value makes the button do nothing. The value "1" opens the schedule
            // editor, and any other non-empty value shows the identification prompt.
            if (!TextUtils.isEmpty(HtkHelper.getInstance()
                    .getCurrentUserIds())) {
                if (!HtkHelper.getInstance()
                        .getCurrentUserIds().equals("1")) {
                    DialogUtils
                            .showDialog(
                            Me_MyPurseActivity.this,
                            R.string.prompt,
                            R.string.me_netschedule_identification_tips,
                            getResources().getString(
                                    R.string.fra_goto_identication),
                            false, new ValueCallBack<Boolean>() {
                                @Override
                                public void onSuccess(Boolean t) {
                                    // Only a true answer from the dialog opens the identification
                                    // screen; false and both error overloads do nothing.
                                    if (t) {
                                        startActivity(new Intent(
                                                Me_MyPurseActivity.this,
                                                Me_details_doctorIdentificationActivity.class));
                                    }
                                }

                                @Override
                                public void onError(int code, String error) {
                                }

                                @Override
                                public void onError(String error) {
                                }
                            });
                } else {

                    // 日历默认从今天开始
                    String visitdate = DateUtils.dateFormat(
                            new Date(), "yyyy-MM-dd");
                    // Today is formatted as "yyyy-MM-dd" and passed through stringToDateString
                    // with a null second argument; that result becomes the "visitdate" extra.
                    startActivity(new Intent(
                            Me_MyPurseActivity.this,
                            Me_VisitScheduleEditActivity.class)
                            .putExtra("visitdate", DateUtils
                                    .stringToDateString(visitdate,
                                            null)));

                }
            }
            break;
		default:
			break;
		}
	}

	/**
	 * Created during activity construction, so it is bound to that thread's looper and getData
	 * starts there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only what == 1 is acted on; any other message is ignored.
			if (msg.what == 1) {
				getData(msg.getData().getString("token"));
			}
		};
	};

}
