/*
 * Runs a two-step password reset screen. The user enters a phone number and an SMS code, the
 * server checks the code, and the screen then swaps in new-password fields; submitting them posts
 * the new password and broadcasts a login request. Every server call first fetches a token through
 * findToken, whose success posts a Handler message with what set to 2, 3 or 4, which selects
 * getPhoneCode, provingCode or postInfo. A background thread posts what 1 once a second to drive
 * the resend countdown. The click handlers, request callbacks, text watcher and back key share the
 * counting, onPasswordStep and logInType flags.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码 页面
 */
public class FindPassWordActivity extends BaseActivity implements OnClickListener{
	private EditText edtMobil, edtPhoneCode,edtPwd, edtConfirmPwd;
	/**
	 * Shown by findToken before each request, and dismissed by findToken's error paths and by the
	 * request callbacks that end the wait.
	 */
	private ProgressDialogUtils progress;
	private TextView tv_getcode_button, tv_next_button, tv_ok_button, tv_register_people;			//获取验证码按钮、下一步,完成按钮

	private RelativeLayout rel_mobile, rel_phonecode, rel_Password, rel_Password_Confirm;			//手机号、验证码、密码、确认密码的布局
	private RadioButton  btn_patient, btn_doctor;
	private RelativeLayout rl_typeview;

	private NormalTopBar normalTopBar;

	private boolean stopThread = false;//停止倒计时线程
	private volatile int countdownRun = 0;//当前倒计时编号，只有最新的倒计时线程发送计时
	/**
	 * Set to true once a code has been sent, and cleared by the tick carrying 0; while it is true
	 * the text watcher will not re-enable the get-code button.
	 */
	private boolean counting = false;
	int logInType = 0;  //登陆类型，0:患者，1：医生 2：其他类型
	/**
	 * Set to true when the code is accepted; onKeyDown reads it to step back to the phone/code
	 * form instead of closing the screen.
	 */
	private boolean onPasswordStep = false;

	/**
	 * Holds the phone number passed with the "msg" extra in update mode; the handler's parameter
	 * of the same name hides this field inside handleMessage.
	 */
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findpassword);
		progress = new ProgressDialogUtils(this);
		normalTopBar = (NormalTopBar) this.findViewById(R.id.topbar_findpassword);
		normalTopBar.setTile(R.string.findPassword);// 标题
		initEvent();
		initView();

		// A non-empty "update" extra switches the screen to change-password mode. The phone number
		// is prefilled and locked when "msg" is given, the type selector is hidden, and the user
		// type comes from the helper's current role instead of the radio buttons.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("update"))){
			msg = getIntent().getStringExtra("msg");
			if(msg != null && !TextUtils.isEmpty(msg)) {
				edtMobil.setText(msg);
				edtMobil.setEnabled(false);
				edtMobil.setFocusable(false);
			}
			normalTopBar.setTile(R.string.me_update_password);
			rl_typeview.setVisibility(View.GONE);
			// The doctor check runs first, so a session reporting both roles is sent as type 1.
			if (HtkHelper.getInstance().isDoctor()) {
				logInType = 1;
			} else if(HtkHelper.getInstance().isPatient()) {
				logInType = 0;
			} else {
				logInType = 2;
			}
		}

	}
	/**
	 * Created as a field of the activity, so it is bound to the main thread and every UI update
	 * below runs there. What 1 is a countdown tick; whats 2, 3 and 4 carry a token and match the
	 * optType that findToken was given.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					int time = msg.getData().getInt("time");
					tv_getcode_button.setText(getString(R.string.resend)+"("+String.valueOf(time)+")");
					// The tick carrying 0 first shows the resend text with (0), then overwrites it
					// with the get-code label and restores the button's enabled look.
					if (time == 0) {
						counting = false;
						tv_getcode_button.setClickable(true);
						tv_getcode_button.setTextColor(Color.WHITE);
						tv_getcode_button.setBackgroundResource(R.drawable.btn_login_bg);
						tv_getcode_button.setText(getString(R.string.regist_getphonecode));
					}
					break;
				case 2:
					getPhoneCode(msg.getData().getString("token"));
					break;
				case 3:
					provingCode(msg.getData().getString("token"));
					break;
				case 4:
					postInfo(msg.getData().getString("token"));
					break;
			}
		};
	};

	/**
	 * Binds the views and sets the initial state. The phone field takes focus, and the soft
	 * keyboard request is posted 100 ms later rather than made at once.
	 */
	private void initView(){
		edtMobil = (EditText) findViewById(R.id.txt_login_mobile);
		// 手机号使用电话键盘输入
		edtMobil.setInputType(InputType.TYPE_CLASS_PHONE);
		// The watcher decides whether the get-code button may be clicked as the phone number
		// changes.
		edtMobil.addTextChangedListener(mTextWatcher);
		edtMobil.setFocusable(true);
		edtMobil.setFocusableInTouchMode(true);
		edtMobil.requestFocus();
		edtMobil.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edtMobil, 0);
			}
		}, 100);
		edtPhoneCode = (EditText) findViewById(R.id.txt_phonecode);
		// 手机验证码使用电话键盘输入
		edtPhoneCode.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_getcode_button = (TextView) findViewById(R.id.tv_getcode_button);
		tv_getcode_button.setOnClickListener(this);
		// The button starts unclickable until the watcher sees a well-formed number.
		tv_getcode_button.setClickable(false);
		tv_next_button = (TextView) findViewById(R.id.tv_next_button);
		tv_next_button.setOnClickListener(this);
		btn_patient = (RadioButton) findViewById(R.id.tv_login_patient);
		btn_patient.setOnClickListener(this);
		btn_doctor = (RadioButton) findViewById(R.id.tv_login_doctor);
		btn_doctor.setOnClickListener(this);
		tv_register_people = (TextView) findViewById(R.id.tv_register_people);
		tv_register_people.setOnClickListener(this);
		rl_typeview = (RelativeLayout) findViewById(R.id.rl_typeview);
		edtPwd = (EditText) findViewById(R.id.txt_login_PassWord);
		edtConfirmPwd = (EditText) findViewById(R.id.txt_login_PassWord_Confirm);
		tv_ok_button = (TextView) findViewById(R.id.tv_ok_button);
		tv_ok_button.setOnClickListener(this);
		rel_mobile = (RelativeLayout) findViewById(R.id.rel_mobile);
		rel_phonecode = (RelativeLayout) findViewById(R.id.rel_phonecode);
		rel_Password = (RelativeLayout) findViewById(R.id.rel_Password);
		rel_Password_Confirm = (RelativeLayout) findViewById(R.id.rel_Password_Confirm);
	}

	private void initEvent(){
		normalTopBar.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Any countdown thread still looping sees this flag and stops posting ticks to the handler
		// after the screen is gone.
		stopThread = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tv_getcode_button:
				// Only emptiness is checked here, because the watcher keeps the button unclickable
				// unless the number passed isMobileNO.
				if (TextUtils.isEmpty(edtMobil.getText())) {
					ToastUtil.show(this, getString(R.string.phone_error));
					return;
				} else {
					findToken(2);
				}
				break;
			case R.id.tv_login_doctor:
				logInType = 1;
				btn_patient.setChecked(false);
				btn_doctor.setChecked(true);
				// Picking a role resets the third option's label back to its default text, undoing
				// the text set in showView.
				tv_register_people.setText(getString(R.string.comm_other));
				break;
			case R.id.tv_login_patient:
				logInType = 0;
				btn_patient.setChecked(true);
				btn_doctor.setChecked(false);
				tv_register_people.setText(getString(R.string.comm_other));
				break;
			case R.id.tv_next_button:
				if (TextUtils.isEmpty(edtMobil.getText())) {
					ToastUtil.show(this, getString(R.string.phone_error));
					return;
				} else if(edtMobil.getText().length() != 11 || !isMobileNO(edtMobil.getText().toString())) {
					ToastUtil.show(this, getString(R.string.phone_number_error));
					return;
				} else if (TextUtils.isEmpty(edtPhoneCode.getText())) {
					ToastUtil.show(this, getString(R.string.phonecode_error));
					return;												
				} else if (edtPhoneCode.getText().length() != 4) {
					ToastUtil.show(this, getString(R.string.phonecode_number_error));
					return;
				}else{
					findToken(3);
				}
				break;
			case R.id.tv_ok_button:
				if (TextUtils.isEmpty(edtPwd.getText())) {
					ToastUtil.show(this, getString(R.string.pwd_cant_be_empty));
					return;
				}else if (edtPwd.getText().toString().length() < 6) {
					ToastUtil.show(this, getString(R.string.pwd_style));
					return;	
				} else if(TextUtils.isEmpty(edtConfirmPwd.getText()) || !edtConfirmPwd.getText().toString().equals(edtPwd.getText().toString())) {
					ToastUtil.show(this, getString(R.string.pwd_inconformity));
					return;
				}else {
					findToken(4);
				}
				break;
			case R.id.tv_register_people:
				showView();
				break;
		}
	}

	/**
	 * Opens a full-width dialog anchored to the bottom of the screen. The first and third entries
	 * are hidden, so only the middle one, relabelled, can be picked. Window size and gravity are
	 * applied after show().
	 */
	private void showView() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		View itemView = LayoutInflater.from(this).inflate(R.layout.act_register_dialog, null);// 加载对话框的布局文件
		TextView tv_notice_info = (TextView) itemView.findViewById(R.id.regist_patient);
		TextView tv_refuse = (TextView) itemView.findViewById(R.id.regist_doctor);
		TextView tv_save = (TextView) itemView.findViewById(R.id.regist_other);
		tv_notice_info.setVisibility(View.GONE);
		tv_save.setVisibility(View.GONE);
		tv_refuse.setText(getString(R.string.broker_objtype));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(itemView);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		tv_refuse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 2 unchecks both radio buttons, so neither patient nor doctor appears
				// selected.
				logInType = 2;
				btn_patient.setChecked(false);
				btn_doctor.setChecked(false);
				tv_register_people.setText(getString(R.string.broker_objtype));
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts the phone, user type, new password and token. On success it sends a local
	 * "action_login" broadcast carrying the credentials and type so a listener can log in again,
	 * then closes the screen.
	 */
	protected void postInfo(String token) {

		RequestParams param = new RequestParams();
		param.put("phone", edtMobil.getText().toString());
		param.put("userType",logInType);
		param.put("newPassword", edtPwd.getText().toString());
		param.put("token",token);

		GetDataFromServer getDate = new GetDataFromServer();
		getDate.postData(param, UrlManager.UPDATE_ACCOUNT_PASSWORD,new ObjectCallBack<DoctorCustom>() {

			@Override
			public void onSuccess(DoctorCustom result) {
				//设置成功，尝试重新登陆
				progress.dismiss();
				ToastUtil.show(FindPassWordActivity.this,getString(R.string.password_set_success) );
				// Phone and password are read from the fields when the response arrives, not when
				// the request was sent.
				Intent intent = new Intent("action_login").putExtra("password", edtPwd.getText().toString()).putExtra("phone", edtMobil.getText().toString())
						.putExtra("type", logInType);
				// Restricting the intent to this package keeps the broadcast inside the app
				// alongside LocalBroadcastManager.
				intent.setPackage(getPackageName());
				LocalBroadcastManager.getInstance(FindPassWordActivity.this).sendBroadcast(intent);
				finish();
			}
			@Override
			public void onError(int httpStatusCode, String error) {//失败,返回错误信息
				ToastUtil.show(FindPassWordActivity.this,error);
				progress.dismiss();
			}
			@Override
			public void onSuccess(List<DoctorCustom> result) {
			}

			@Override
			public void onSuccessMsg(String errorMessage) {
			}
        });
	}

	/**
	 * Returns true only if the whole string is one or more ASCII letters or digits. "abc123"
	 * matches; "abc_1" and the empty string do not.
	 */
	public static boolean isPassWordNO(String passwd){
		Pattern p = Pattern.compile("[A-Za-z0-9]+");
		Matcher m = p.matcher(passwd);
		return m.matches();
	}

	/**
	 * Sends the phone, entered code and token for checking. A passing check arrives through
	 * onSuccessMsg rather than onSuccess, and that callback switches the screen to the password
	 * step.
	 */
	private void provingCode(String token){
		RequestParams param = new RequestParams();
		param.put("mobile", edtMobil.getText().toString());
		param.put("verificationCode", edtPhoneCode.getText().toString());
		param.put("token",token);

		GetDataFromServer getDate = new GetDataFromServer();
		getDate.postData(param, UrlManager.VALIDATE_PHONE_VERIFICATION_CODE,new ObjectCallBack<Account>() {
			@Override
			public void onSuccess(Account result) {
			}

			@Override
			public void onError(int httpStatusCode, String error) {//验证失败
				progress.dismiss();
				ToastUtil.show(FindPassWordActivity.this, getString(R.string.regist_getphonecode_error));
			}

			@Override
			public void onSuccess(List<Account> result) {
			}

			@Override
			public void onSuccessMsg(String errorMessage) {//验证通过，切换到设置密码
				progress.dismiss();
				onPasswordStep = true;
				// Hides the type selector, the phone and code rows and the next button, then shows
				// both password rows and the OK button; onKeyDown reverses exactly this set.
				rl_typeview.setVisibility(View.GONE);
				rel_mobile.setVisibility(View.GONE);
				rel_phonecode.setVisibility(View.GONE);
				tv_next_button.setVisibility(View.GONE);
				rel_Password.setVisibility(View.VISIBLE);
				rel_Password_Confirm.setVisibility(View.VISIBLE);
				tv_ok_button.setVisibility(View.VISIBLE);
				edtPwd.setFocusable(true);
				edtPwd.setFocusableInTouchMode(true);
				edtPwd.requestFocus();
				normalTopBar.setTile(R.string.setPassword);// 标题
			}
		});
	}

	// 返回键：设置密码步骤时退回上一步，否则关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled; repeated events from a held key fall through
		// to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(onPasswordStep){
				onPasswordStep = false;
				// The type selector is restored only outside update mode, matching what onCreate
				// hid.
				if (TextUtils.isEmpty(getIntent().getStringExtra("update"))) {
					rl_typeview.setVisibility(View.VISIBLE);
				}
				rel_mobile.setVisibility(View.VISIBLE);
				rel_phonecode.setVisibility(View.VISIBLE);
				tv_next_button.setVisibility(View.VISIBLE);
				rel_Password.setVisibility(View.GONE);
				rel_Password_Confirm.setVisibility(View.GONE);
				tv_ok_button.setVisibility(View.GONE);
				edtMobil.setFocusable(true);
				edtMobil.setFocusableInTouchMode(true);
				edtMobil.requestFocus();
				normalTopBar.setTile(R.string.findPassword);// 标题
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests an SMS code for the phone and user type. optType is 2 in update mode and 1
	 * otherwise. A successful reply starts a new countdown thread.
	 */
	private void getPhoneCode(String token){
		RequestParams param = new RequestParams();
		param.put("phone", edtMobil.getText().toString());
		param.put("userType",logInType);
		if(!TextUtils.isEmpty(getIntent().getStringExtra("update"))){
			param.put("optType",2);
		}else{
			param.put("optType",1);
		}
		param.put("token",token);
		GetDataFromServer getDate = new GetDataFromServer();
		getDate.postData(param, UrlManager.GET_PHONE_VERIFICATION_CODE,new ObjectCallBack<Account>() {

			@Override
			public void onSuccess(Account result) {
				progress.dismiss();
				counting = true;
				tv_getcode_button.setClickable(false);
				tv_getcode_button.setTextColor(getResources()
						.getColor(R.color.bj_gray));
				tv_getcode_button.setBackgroundColor(getResources()
						.getColor(R.color.bg_gray));
				// Countdown sends 151 ticks, 150 down to 0, one per second; the tick with 0
				// restores the button. Once stopThread is set, or a newer countdown starts, no
				// further ticks are sent.
				final int run = ++countdownRun;
				new Thread() {
					public void run() {
						for (int timesum = 150; timesum >= 0; timesum--) {
							// When this check fails, the loop still counts down to 0 but skips the
							// sleep, so the thread finishes almost at once without touching the
							// UI.
							if (!stopThread && run == countdownRun) {
								try {
									Message msg = new Message();
									msg.what = 1;
									msg.getData().putInt("time", timesum);
									handler.sendMessage(msg);
									sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					};
				}.start();
			}
			@Override
			public void onError(int httpStatusCode, String error) {//失败,返回错误信息
				progress.dismiss();
				if(error.equals("2")){
					ToastUtil.show(FindPassWordActivity.this, getString(R.string.getphonecode_error));
				}else{
					ToastUtil.show(FindPassWordActivity.this, getString(R.string.getphonecode_error));
				}
			}
			@Override
			public void onSuccess(List<Account> result) {
			}
			@Override
			public void onSuccessMsg(String errorMessage) {
				// This reply only dismisses the progress dialog; no countdown starts and the
				// button state is unchanged.
				progress.dismiss();
			}
		});
	}

	/**
	 * Matches the whole string as "1", then 3, 5 or 8, then nine digits, which is 11 characters.
	 * "13812345678" passes; "12812345678" fails on the second digit.
	 */
	public static boolean isMobileNO(String mobiles) {

		Pattern p = Pattern.compile("[1][358]\\d{9}");

		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty, non-11-character or non-matching number greys the button out. A valid
			// number re-enables it only when no countdown is running, so editing the number during
			// a countdown cannot bring the button back early.
			if (TextUtils.isEmpty(edtMobil.getText())||edtMobil.getText().toString().length()!=11||!isMobileNO(edtMobil.getText().toString())) {
				tv_getcode_button.setClickable(false);
				tv_getcode_button.setTextColor(getResources().getColor(
						R.color.bj_gray));
				tv_getcode_button.setBackgroundColor(getResources().getColor(
						R.color.bg_gray));
			} else if (!counting) {
				tv_getcode_button.setClickable(true);
				tv_getcode_button.setTextColor(Color.WHITE);
				tv_getcode_button.setBackgroundResource(R.drawable.btn_login_bg);
			}
		}
	};

	/**
	 * Shows the loading dialog and fetches a token. On success it posts a message whose what is
	 * optType, so the follow-up request starts from the main-thread handler. On either error it
	 * only dismisses the dialog and shows no message.
	 */
	private void findToken(final int optType) {
		progress.show(getString(R.string.comm_loading));
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo result) {
				// 获取token成功
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", result.getToken());
				// The token travels in the message's data bundle under "token", which
				// handleMessage reads for whats 2, 3 and 4.
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String errorString) {
				progress.dismiss();
			}

			@Override
			public void onError(String errorString) {
				progress.dismiss();
			}
		});
	}
}
