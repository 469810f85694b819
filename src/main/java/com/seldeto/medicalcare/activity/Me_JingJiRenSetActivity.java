/*
 * Shows the current user's application screen: profile rows, a three-step progress track, and a
 * submit action in the top bar, all driven by the account's numeric status. The account comes from
 * the local DBManager cache. When it is missing or its status is not 2, it is also fetched from
 * the server with a token from findToken. The token comes back through mHandler, whose message
 * code picks getAccount (0) or postJJR (1). initView fills the rows and progress marks and sets
 * getStatus, which initEvent and onClick then read to decide which actions are allowed. Edit rows
 * open sub-screens for a result, and onActivityResult writes the returned values back into the
 * rows that the submit check reads.
 */
package com.seldeto.medicalcare.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Me_JingJiRenSetActivity extends BaseActivity implements
		View.OnClickListener {
	private NormalTopBar normalTopBar;
	private RelativeLayout me_jingjiren_phone_set;
	private RelativeLayout me_jingjiren_hezuo_set;
	private RelativeLayout me_jingjiren_truename_set;
	private RelativeLayout me_jingjiren_code_set;
	private RelativeLayout me_jingjiren_avatar_set;
	private ImageView headicon;
	private TextView me_jingjiren_hezuo;
	private TextView me_jingjiren_id;
	private TextView me_jingjiren_phone;
	private TextView me_jingjiren_truename;
	private ProgressDialogUtils progress;
	private TextView apply_line1,apply_line2,apply_line3;
	private CircleImageView iv_apply_ing,iv_apply_result,iv_apply_jingjiren;
	private TextView tv_apply_result;
	/**
	 * Copy of the account status, taken in initView and set to 1 after a successful submit. It
	 * gates the send button, its label, and which row clicks open editors. It stays 0 until
	 * initView runs.
	 */
	private int getStatus;
	private TextView tv_auditremark;
	/**
	 * The current user's account, read from the local cache or replaced by the server copy in
	 * getAccount. It stays null if neither source yields one, and then initView never runs and no
	 * views are bound.
	 */
	private Account account;

	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {

		// Runs on the thread that created this Handler. msg.what carries the optType given to
		// findToken, so 0 loads the account and 1 submits the application.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 获取用户基本信息
				String tokenSuc = msg.getData().getString("token");
				getAccount(tokenSuc);
				break;
			case 1:
				// 申请开通权限
				String tokenSuc1 = msg.getData().getString("token");
				postJJR(tokenSuc1);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_jingjiren_cooperate);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_jingjiren_set);
		normalTopBar.setTile(R.string.me_hezuo);
		progress = new ProgressDialogUtils(this);
		// Reads the cached account row for the current user id. It is null when nothing is stored
		// locally yet.
		account = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		// A fresh copy is fetched only when there is no cached account or its status is not 2.
		// initView and initEvent run now with a cached account, and run again from onSuccess once
		// the server copy arrives.
		if(account == null || account.getStatus() != 2){
			findToken(0);
		}
		
		if (account != null) {
			initView();
			initEvent();
		}
	}

	/**
	 * Requests the current user's account from the server, passing the same id as both friend and
	 * current user. A loading dialog stays up until one of the callbacks closes it.
	 */
	private void getAccount(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("frienduserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_ACCOUNTBYID,
				new ObjectCallBack<Account>() {
					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
					}

					@Override
					public void onSuccess(List<Account> accounts) {

					}

					@Override
					public void onSuccess(Account a) {
						progress.dismiss();
						if (a != null) {
							DBManager.getInstance().saveAccount(a);
							account = a;
							initView();
							initEvent();
						}
					}

					@Override
					public void onError(int code, String msg) {
						progress.dismiss();
						ToastUtil.show(Me_JingJiRenSetActivity.this, msg);
					}
				});

	}

	/**
	 * Binds views and registers the row click listeners, so rows react to taps only after this has
	 * run. Each text row is filled only when its account field is non-empty; otherwise it keeps
	 * the layout's text, which the submit check compares against fra_me_job_noset.
	 */
	private void initView() {
		tv_auditremark = (TextView) findViewById(R.id.tv_auditremark);
		me_jingjiren_phone_set = (RelativeLayout) findViewById(R.id.me_jingjiren_phone_set);
		me_jingjiren_phone_set.setOnClickListener(this);
		me_jingjiren_avatar_set = (RelativeLayout) findViewById(R.id.me_jingjiren_avatar_set);
		me_jingjiren_avatar_set.setOnClickListener(this);
		me_jingjiren_truename_set = (RelativeLayout) findViewById(R.id.me_jingjiren_truename_set);
		me_jingjiren_truename_set.setOnClickListener(this);
		me_jingjiren_code_set = (RelativeLayout) findViewById(R.id.me_jingjiren_code_set);
		me_jingjiren_code_set.setOnClickListener(this);
		me_jingjiren_hezuo_set = (RelativeLayout) findViewById(R.id.me_jingjiren_hezuo_set);
		me_jingjiren_hezuo_set.setOnClickListener(this);
		headicon = (ImageView) findViewById(R.id.headicon);
		me_jingjiren_truename = (TextView) findViewById(R.id.me_jingjiren_truename);
		me_jingjiren_id = (TextView) findViewById(R.id.me_jingjiren_id);
		me_jingjiren_hezuo = (TextView) findViewById(R.id.me_jingjiren_hezuo);
		me_jingjiren_phone = (TextView) findViewById(R.id.me_jingjiren_phone);
		tv_apply_result = (TextView) findViewById(R.id.tv_apply_result);
		loadIcon();
		if (!TextUtils.isEmpty(account.getTruename())) {
			me_jingjiren_truename.setText(account.getTruename());
		}
		if (!TextUtils.isEmpty(account.getMobile())) {
			me_jingjiren_phone.setText(account.getMobile());
		}

		if (!TextUtils.isEmpty(account.getIdentitycard())) {
			me_jingjiren_id.setText(account.getIdentitycard());
		}

		if (!TextUtils.isEmpty(account.getCooperative())) {
			// Shortened by CommonUtils.SubStr with the arguments 10, 0, 9 and an ellipsis. The
			// same call formats the value returned from the editor in onActivityResult, so both
			// paths display alike.
			me_jingjiren_hezuo.setText(CommonUtils.SubStr(account.getCooperative(), 10, 0, 9, "..."));
		}
		apply_line1 = (TextView) findViewById(R.id.apply_line1);
		apply_line2 = (TextView) findViewById(R.id.apply_line2);
		apply_line3 = (TextView) findViewById(R.id.apply_line3);
		iv_apply_ing = (CircleImageView) findViewById(R.id.iv_apply_ing);
		iv_apply_result = (CircleImageView) findViewById(R.id.iv_apply_result);
		iv_apply_jingjiren = (CircleImageView) findViewById(R.id.iv_apply_jingjiren);
		// Status 1 colours the first step, 2 colours all three steps, and 3 colours two steps with
		// the result marker dark. Other values leave the default look. For 3 the audit
		// remark is shown only when it is non-empty.
		if (account != null) {
			getStatus = account.getStatus();
			switch (getStatus) {
			case 1:
				apply_line1.setBackgroundColor(getResources().getColor(R.color.blue));
				iv_apply_ing.setImageResource(R.color.blue);
				break;
			case 2:
				apply_line1.setBackgroundColor(getResources().getColor(R.color.blue));
				iv_apply_ing.setImageResource(R.color.blue);
				apply_line2.setBackgroundColor(getResources().getColor(R.color.blue));
				iv_apply_result.setImageResource(R.color.blue);
				apply_line3.setBackgroundColor(getResources().getColor(R.color.blue));
				iv_apply_jingjiren.setImageResource(R.color.blue);
				tv_apply_result.setText(getString(R.string.fra_me_jingjiren_hezuo_applysuccess));
				tv_auditremark.setVisibility(View.GONE);
				break;
			case 3:
				apply_line1.setBackgroundColor(getResources().getColor(R.color.blue));
				iv_apply_ing.setImageResource(R.color.blue);
				apply_line2.setBackgroundColor(getResources().getColor(R.color.blue));
				iv_apply_result.setImageResource(R.color.text_dark);
				tv_apply_result.setText(getString(R.string.fra_me_jingjiren_hezuo_applyfalse));
				tv_auditremark.setVisibility(View.VISIBLE);
				// On rejection, the audit remark is appended after the hezuo_applyfalse_tips
				// prefix.
				if(!TextUtils.isEmpty(account.getAuditremark())){
					tv_auditremark.setText(getString(R.string.hezuo_applyfalse_tips) + account.getAuditremark());
				}else{
					tv_auditremark.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Hands the photo URL to the shared ImageLoader. With an empty URL, headicon keeps whatever it
	 * already showed.
	 */
	private void loadIcon() {
		if (!TextUtils.isEmpty(account.getPhotourl())) {
			ImageLoader.getInstance().displayImage(
					account.getPhotourl(), headicon);
		}
	}

	/**
	 * Wires the top bar. It must run after initView, because it reads getStatus and the text views
	 * bound there.
	 */
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Visibility is reset to true first, so a later call after a status change starts from a
		// visible button. Status 1 hides it, 2 shows the success text, 0 shows submit, and any
		// other value, such as 3, shows submit again.
		normalTopBar.setSendVisibility(true);
		if (getStatus == 1) {
			normalTopBar.setSendVisibility(false);
		} else if (getStatus == 2) {
			normalTopBar.setSendName(R.string.fra_me_jingjiren_hezuo_applysuccess);
		} else if(getStatus == 0){
			normalTopBar.setSendName(R.string.submit);
		}else{
			normalTopBar.setSendName(R.string.submit_again);
		}
		normalTopBar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Statuses 1 and 2 ignore the button. Otherwise the checks run in order: photo,
				// name, phone, id card, hezuo. The first failing check shows its toast and stops.
				// Displayed text equal to fra_me_job_noset counts as empty, the same as blank
				// text.
				if (getStatus != 2 && getStatus != 1) {
					// The photo is checked on the account field, which onActivityResult updates.
					// The other checks read the displayed text views.
					if (TextUtils.isEmpty(account.getPhotourl())) {
						ToastUtil.show(Me_JingJiRenSetActivity.this, getString(R.string.fra_me_jingjiren_phototips));
					} else if (me_jingjiren_truename.getText().toString().equals(getString(R.string.fra_me_job_noset)) ||
							TextUtils.isEmpty(me_jingjiren_truename.getText().toString())) {
						ToastUtil.show(Me_JingJiRenSetActivity.this, getString(R.string.fra_me_details_tips_addname));
					} else if (me_jingjiren_phone.getText().toString().equals(getString(R.string.fra_me_job_noset)) || 
							TextUtils.isEmpty(me_jingjiren_phone.getText().toString())) {
						ToastUtil.show(Me_JingJiRenSetActivity.this, getString(R.string.fra_me_jingjiren_phonetips));
					} else if (me_jingjiren_id.getText().toString().equals(getString(R.string.fra_me_job_noset)) || 
							TextUtils.isEmpty(me_jingjiren_id.getText().toString())) {
						ToastUtil.show(Me_JingJiRenSetActivity.this, getString(R.string.healthrecord_idcard_hint));
					} else if (me_jingjiren_hezuo.getText().toString().equals(getString(R.string.fra_me_job_noset))
							|| TextUtils.isEmpty(me_jingjiren_hezuo.getText().toString())) {
						ToastUtil.show(Me_JingJiRenSetActivity.this,
								getString(R.string.fra_me_jingjiren_hezuotips));
					} else {
						// All checks passed. findToken(1) makes mHandler route the token to
						// postJJR.
						findToken(1);
					}
				}
			}
		});

	}

	/**
	 * Sends the apply request for the current user with isApply 1. Account types 1 and 2 pass
	 * through unchanged, and any other type is sent as 0.
	 */
	protected void postJJR(String token) {
		int objtype;
		if (account.getType() == 1) {
			objtype = 1;
		} else if (account.getType() == 2) {
			objtype = 2;
		} else {
			objtype = 0;
		}
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("curUserid", HtkHelper.getInstance().getCurrentUsernID()); 
		params.put("type", objtype);
		params.put("isApply", 1);
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.UPDATE_ACCOUNT_BASEINFO,
				new ObjectCallBack<DoctorCustom>() {

					@Override
					public void onSuccess(DoctorCustom d) {
						// On success the screen switches to the status-1 look: the first step is
						// blue and the second step and result marker are gray. getStatus becomes 1
						// and the send button hides, so row taps and further submits stop, as they
						// do for status 1 in onClick and initEvent.
						apply_line1.setBackgroundColor(
								getResources().getColor(R.color.blue));
						iv_apply_ing.setImageResource(R.color.blue);
						ContentValues values = new ContentValues();
						values.put("status", 1);
						// Writes status 1 to the local row for the current user. The next onCreate
						// therefore reads status 1 from the cache and, because it is not 2,
						// fetches a fresh copy from the server.
						DBManager.getInstance().updateAccount(HtkHelper.getInstance().getCurrentUsernID(), values);
						ToastUtil.show(Me_JingJiRenSetActivity.this, getString(R.string.submit_to_service_success));
						progress.dismiss();
						normalTopBar.setSendVisibility(false);
						getStatus = 1;
						tv_auditremark.setVisibility(View.GONE);
						apply_line1.setBackgroundColor(
								getResources().getColor(R.color.blue));
						iv_apply_ing.setImageResource(R.color.blue);
						apply_line2.setBackgroundColor(
								getResources().getColor(R.color.bj_gray));
						iv_apply_result.setImageResource(R.color.bj_gray);
						tv_apply_result.setText(getString(R.string.fra_me_jingjiren_hezuo_applyresult));
						tv_auditremark.setVisibility(View.GONE);
					}

					@Override
					public void onSuccessMsg(String arg0) {
						
					}

					@Override
					public void onSuccess(List<DoctorCustom> arg0) {
						
					}

					@Override
					public void onError(int arg0, String arg1) {
						Log.d("上传医生信息错误信息：", arg1);
						ToastUtil.show(Me_JingJiRenSetActivity.this, arg1);
						progress.dismiss();
					}

				});
	}

	@Override
	public void onClick(View v) {
		if (getStatus == 2 || getStatus == 1) {
			switch (v.getId()) {
			case R.id.me_jingjiren_hezuo_set:
				if (getStatus == 1 || getStatus == 2) {
					Intent intent = new Intent(this, Me_details_SetActivity.class).putExtra("type", 11).putExtra("search", "1");
					startActivity(intent);
				}
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.me_jingjiren_phone_set:
				// Each text editor receives the current displayed text as msg, so it starts from
				// the shown value. Only the type extra and the request code differ between the
				// phone, name and id card rows.
				startActivityForResult(new Intent(this, Me_details_InfoSetActivity.class)
						.putExtra("type", 3).putExtra("msg",
								me_jingjiren_phone.getText().toString()), 4);
				break;
			case R.id.me_jingjiren_avatar_set:
				// The avatar editor receives the current URL, type 4, the account type and the
				// user id. It reports back under request code 1.
				startActivityForResult(new Intent(this, Me_HeadiconActivity.class)
						.putExtra("url", account.getPhotourl()).putExtra("type", 4)
						.putExtra("objtype", account.getType()).putExtra(
								"userid", HtkHelper.getInstance().getCurrentUsernID()),
						1);
				break;
			case R.id.me_jingjiren_truename_set:
				startActivityForResult(new Intent(this, Me_details_InfoSetActivity.class)
						.putExtra("type", 17).putExtra("msg",
								me_jingjiren_truename.getText().toString()), 2);
				break;
			case R.id.me_jingjiren_code_set:
				startActivityForResult(
						new Intent(this, Me_details_InfoSetActivity.class)
								.putExtra("type", 18).putExtra("msg",
										me_jingjiren_id.getText().toString()),
						3);
				break;
			case R.id.me_jingjiren_hezuo_set:
				startActivityForResult(new Intent(this, Me_details_SetActivity.class)
				.putExtra("type", 11), 5);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match those set in onClick: 1 avatar, 2 name, 3 id card, 4 phone, 5 hezuo.
		// Only RESULT_OK results are applied, so a cancelled editor leaves its row unchanged. Only
		// the photo URL is stored on account; the other values live in the text views until the
		// submit check reads them.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				account.setPhotourl(data.getStringExtra("url"));
				loadIcon();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				me_jingjiren_truename.setText(data.getStringExtra("dataForInput"));
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				me_jingjiren_id.setText(data.getStringExtra("dataForInput"));
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				me_jingjiren_phone.setText(data.getStringExtra("dataForInput"));
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				String stringExtra = data.getStringExtra("data");
				me_jingjiren_hezuo.setText(CommonUtils.SubStr(stringExtra, 10, 0, 9, "..."));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取token
	 */
	private void findToken(final int optType) {
		// Fetches a token asynchronously and forwards it to mHandler with optType as the message
		// code, so the follow-up runs through handleMessage. Both error callbacks are empty, so
		// when no token arrives, neither the load nor the submit happens.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo token) {
				Message msg = new Message();
				msg.what = optType;
				// Message.getData creates the Bundle on first access, so the token is stored in
				// this message before it is sent.
				msg.getData().putString("token", token.getToken());
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String msg) {

			}

			@Override
			public void onError(String str) {

			}

		});

	}
}
