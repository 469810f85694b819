/*
 * Runs a two-step sign-up screen. In the first step the user picks a role, enters a phone number,
 * requests an SMS code and submits that code for checking. In the second step the user enters a
 * nickname and password and registers. Every server request first fetches a token through
 * findToken. The token comes back as a handler message whose what value picks the next call: 3
 * registers or sends the code, depending on a flag, and 4 checks the code. A background countdown
 * posts what=1 ticks that drive the resend button. The counting and onDetailsStep flags are shared
 * with the text watcher and onKeyDown.
 */
package com.seldeto.medicalcare.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.Agreement_DitalActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.Secret_DitalActivity;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFra extends BaseFragment implements View.OnClickListener {
	private EditText edtNickName;
	private EditText edtPwd;
	private Button btnRegist;
	private EditText edtConfirmPwd;
	private EditText edtMobil, edtPhoneCode;
	private RadioButton btn_patient, btn_doctor;
	private LinearLayout register_view;
	private TextView tv_getcode_button, tv_register_people;
	/**
	 * Role code: "0" from the patient radio, "1" from the doctor radio, "2" from the dialog in
	 * showView. It is sent as userType when requesting a code and as type when registering. It is
	 * also parsed with Integer.valueOf for the callback, so it must stay numeric.
	 */
	private String type = "0";
	private Button btn_next;// 下一步
	private TextView tx_next, tx_agreement;
	/**
	 * Set in onDestroy. Once it is true, the countdown thread stops posting ticks and the handler
	 * ignores any ticks already queued, so no views are touched after destroy.
	 */
	private boolean stopThread = false;
	/**
	 * True from a successful code request until the countdown tick reaches 0. The text watcher
	 * checks it, so editing the phone number cannot re-enable the get-code button mid-countdown.
	 */
	private boolean counting = false;
	private boolean onDetailsStep = false;
	private String userid;
	/**
	 * Blocks duplicate registration requests: regist clears it before posting and restores it in
	 * both onError and onSuccess.
	 */
	private boolean isregister = true;
	private RelativeLayout rel_role, rel_UserName, rel_Password,
			rel_Password_Confirm, rel_mobile, rel_phonecode;
	private LinearLayout ll_registerview, ll_nextview;
	private ProgressDialogUtils pd;
	private boolean progressShow;
	/**
	 * Null when the no-argument constructor is used; regist checks for null before reporting
	 * success.
	 */
	private Me_LogInActivity.registerCallBack callBack;

	public RegisterFra() {
		super();
	}

	/**
	 * Lint flags non-default fragment constructors because the system recreates fragments through
	 * the no-argument one. A recreated instance therefore has no callBack.
	 */
	@SuppressLint("ValidFragment")
	public RegisterFra(Me_LogInActivity.registerCallBack callBack) {
		super();
		this.callBack = callBack;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setUpView() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_register, container, false);
		// pd must exist before any click reaches findToken, which shows and dismisses it.
		pd = new ProgressDialogUtils(getActivity());

		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void init(View view) {

		edtNickName = (EditText) view.findViewById(R.id.txt_login_nickname);
		edtPwd = (EditText) view.findViewById(R.id.txt_login_PassWord);
		btnRegist = (Button) view.findViewById(R.id.btn_register);
		edtConfirmPwd = (EditText) view
				.findViewById(R.id.txt_login_PassWord_Confirm);
		edtMobil = (EditText) view.findViewById(R.id.txt_login_mobile);
		// The phone keypad is used for input, and the watcher re-evaluates whether the get-code
		// button may be enabled after every edit.
		edtMobil.setInputType(InputType.TYPE_CLASS_PHONE);
		edtMobil.addTextChangedListener(mTextWatcher);
		edtPhoneCode = (EditText) view.findViewById(R.id.txt_phonecode);
		edtPhoneCode.setInputType(InputType.TYPE_CLASS_PHONE);
		btnRegist.setOnClickListener(this);
		register_view = (LinearLayout) view.findViewById(R.id.register_view);
		register_view.setOnClickListener(this);

		tv_register_people = (TextView) view
				.findViewById(R.id.tv_register_people);
		tv_register_people.setOnClickListener(this);
		btn_patient = (RadioButton) view.findViewById(R.id.tv_login_patient);
		btn_patient.setOnClickListener(this);
		btn_doctor = (RadioButton) view.findViewById(R.id.tv_login_doctor);
		btn_doctor.setOnClickListener(this);
		tv_getcode_button = (TextView) view
				.findViewById(R.id.tv_getcode_button);
		tv_getcode_button.setOnClickListener(this);
		// Starts disabled; the watcher enables it only once a valid 11-digit number is typed.
		tv_getcode_button.setClickable(false);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		tx_next = (TextView) view.findViewById(R.id.tx_next);
		tx_next.setVisibility(View.VISIBLE);
		tx_agreement = (TextView) view.findViewById(R.id.tx_agreement);
		tx_agreement.setVisibility(View.VISIBLE);

		rel_role = (RelativeLayout) view.findViewById(R.id.rel_role);
		rel_UserName = (RelativeLayout) view.findViewById(R.id.rel_UserName);
		rel_Password = (RelativeLayout) view.findViewById(R.id.rel_Password);
		rel_Password_Confirm = (RelativeLayout) view
				.findViewById(R.id.rel_Password_Confirm);
		ll_registerview = (LinearLayout) view
				.findViewById(R.id.ll_registerview);
		rel_mobile = (RelativeLayout) view.findViewById(R.id.rel_mobile);
		rel_phonecode = (RelativeLayout) view.findViewById(R.id.rel_phonecode);
		ll_nextview = (LinearLayout) view.findViewById(R.id.ll_nextview);

		tx_next.setText(getString(R.string.main_next));
		// The two links only receive clicks because LinkMovementMethod is set. The transparent
		// highlight hides the default press background.
		tx_agreement.setText(getClickableSpan());
		tx_agreement.setHighlightColor(getResources().getColor(
				android.R.color.transparent));
		tx_agreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * A span that forwards its click to the given listener and draws its text blue without an
	 * underline.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private View.OnClickListener listener;

		private Clickable(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			listener.onClick(v);
		}

		public void updateDrawState(TextPaint ds) {// 设置链接样式
			super.updateDrawState(ds);
			ds.setColor(getResources().getColor(R.color.blue));
			ds.setUnderlineText(false); // 去掉下划线

		}
	}

	/**
	 * Builds the agreement text with two links. Characters 0–4 open Agreement_DitalActivity and
	 * characters 5–9 open Secret_DitalActivity. The fixed offsets assume two four-character link
	 * texts with one separator between them, so editing the string resource means updating them. A
	 * string shorter than nine characters makes setSpan throw IndexOutOfBoundsException.
	 */
	private CharSequence getClickableSpan() {
		View.OnClickListener listener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Agreement_DitalActivity.class);
				startActivity(intent);
			}
		};
		View.OnClickListener listener2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Secret_DitalActivity.class);
				startActivity(intent);
			}
		};
		SpannableString spanableInfo = new SpannableString(getResources()
				.getString(R.string.main_agreement_secret));
		spanableInfo.setSpan(new Clickable(listener1), 0, 4,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new Clickable(listener2), 5, 9,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Returns to the phone-and-code step and clears onDetailsStep, so back is no longer intercepted.
	 */
	public void showPhoneStep() {
		onDetailsStep = false;
		rel_role.setVisibility(View.VISIBLE);
		rel_UserName.setVisibility(View.GONE);
		rel_Password.setVisibility(View.GONE);
		rel_Password_Confirm.setVisibility(View.GONE);
		ll_registerview.setVisibility(View.GONE);
		rel_mobile.setVisibility(View.VISIBLE);
		rel_phonecode.setVisibility(View.VISIBLE);
		ll_nextview.setVisibility(View.VISIBLE);
	}

	/**
	 * Returning true tells the caller the back key was consumed. That happens only on the first
	 * (non-repeat) back event while onDetailsStep is set. Every other key, or back on the phone
	 * step, returns false so the caller handles it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当为返回键时
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 处于填写资料步骤时拦截返回键
			if (onDetailsStep) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 校验验证码，进入下一步
		case R.id.btn_next:

			// Checks run in order: phone not empty, then exactly 11 characters matching
			// isMobileNO, then code not empty, then exactly 4 characters. Example: "13800000000"
			// with code "1234" reaches findToken(4, 0), which shows the progress dialog and then
			// calls provingCode.
			if (TextUtils.isEmpty(edtMobil.getText())) {
				ToastUtil.show(getActivity(), getString(R.string.phone_error));
			} else if (edtMobil.getText().length() == 11
					&& isMobileNO(edtMobil.getText().toString())) {
				if (TextUtils.isEmpty(edtPhoneCode.getText())) {
					ToastUtil.show(getActivity(),
							getString(R.string.phonecode_error));
				} else if (edtPhoneCode.getText().length() == 4) {
					findToken(4, 0);
				} else {
					ToastUtil.show(getActivity(),
							getString(R.string.phonecode_number_error));
				}
			} else {
				ToastUtil.show(getActivity(),
						getString(R.string.phone_number_error));
			}

			break;

		// 一般用户注册
		case R.id.btn_register:
			// Flag 0 with step 3 routes to regist once the token arrives. Field validation happens
			// inside regist, after the progress dialog is already showing.
			findToken(3, 0);
			break;

		// 空白处点击后关闭软键盘
		case R.id.register_view:
			hideSoftKeyboard();
			break;

		// 发送短信（获取验证码）
		case R.id.tv_getcode_button:
			// Flag 1 routes step 3 to getPhoneCode. findToken skips the progress dialog for this
			// flag.
			findToken(3, 1);
			break;

		// 选择用户类型（大众）
		case R.id.tv_login_patient:
			// Selecting a radio resets the dialog label, undoing a broker choice made in showView.
			type = "0";
			btn_patient.setChecked(true);
			btn_doctor.setChecked(false);
			tv_register_people.setText(getString(R.string.comm_other));
			break;

		// 选择用户类型(专业)
		case R.id.tv_login_doctor:
			type = "1";
			btn_patient.setChecked(false);
			btn_doctor.setChecked(true);
			tv_register_people.setText(getString(R.string.comm_other));
			break;

		// 弹出用户类型选择框
		case R.id.tv_register_people:
			showView();
			break;

		default:
			break;
		}
	}

	// 匹配验证码。
	private void provingCode(String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("mobile", edtMobil.getText().toString());
		requestParams.put("verificationCode", edtPhoneCode.getText().toString());
		requestParams.put("token", token);
		new GetDataFromServer().postData(requestParams,
				UrlManager.VALIDATE_PHONE_VERIFICATION_CODE,
				new ObjectCallBack<Account>() {

					@Override
					public void onSuccess(List<Account> result) {

					}

					@Override
					public void onSuccess(Account result) {

					}

					@Override
					public void onError(int code, String errMsg) {
						// Dismisses the progress dialog shown by findToken(4, 0), since no other
						// path closes it for this request.
						pd.dismiss();
						ToastUtil.show(
								getActivity(),
								getString(R.string.regist_getphonecode_error));
					}

					@Override
					public void onSuccessMsg(String result) {
						pd.dismiss();
						// The code was accepted. onDetailsStep makes onKeyDown intercept back, and the
						// layout switches from phone and code to nickname and passwords.
						onDetailsStep = true;
						rel_role.setVisibility(View.GONE);
						rel_UserName.setVisibility(View.VISIBLE);
						rel_Password.setVisibility(View.VISIBLE);
						rel_Password_Confirm.setVisibility(View.VISIBLE);
						ll_registerview.setVisibility(View.VISIBLE);
						rel_mobile.setVisibility(View.GONE);
						rel_phonecode.setVisibility(View.GONE);
						ll_nextview.setVisibility(View.GONE);
						tx_next.setVisibility(View.GONE);
						tx_agreement.setVisibility(View.GONE);
						// Focus moves to the nickname field, the first field of the newly shown
						// step.
						edtNickName.setFocusable(true);
						edtNickName.setFocusableInTouchMode(true);
						edtNickName.requestFocus();
					}
				});
	}

	@Override
	public void onDestroy() {
		// Stops the countdown before teardown. Finishing the host activity means leaving this
		// fragment also closes the screen.
		stopThread = true;
		getActivity().finish();
		super.onDestroy();
	}

	// 获取验证码。
	private void getPhoneCode(String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("phone", edtMobil.getText().toString());
		requestParams.put("userType", type);
		requestParams.put("optType", 0);
		requestParams.put("token", token);
		new GetDataFromServer().postData(requestParams,
				UrlManager.GET_PHONE_VERIFICATION_CODE,
				new ObjectCallBack<Account>() {

					@Override
					public void onSuccess(List<Account> result) {

					}

					@Override
					public void onSuccess(Account result) {
						counting = true;
						// The button stays disabled until the countdown reaches 0. Setting
						// counting first keeps the text watcher from re-enabling it in the
						// meantime.
						tv_getcode_button.setClickable(false);
						tv_getcode_button.setTextColor(getResources().getColor(
								R.color.bj_gray));
						tv_getcode_button
								.setBackgroundColor(getResources().getColor(
										R.color.bg_gray));
						// Posts 151 ticks, counting i from 150 down to 0, with one-second sleeps
						// between them, for about 150 seconds in total. The views are updated in
						// the handler rather than here because this worker thread must not touch
						// them.
						new Thread() {
							@Override
							public void run() {
								for (int i = 150; i >= 0; i--) {
									if (!stopThread) {
										Message msg;
										try {
											msg = new Message();
											msg.what = 1;
											msg.getData().putInt("time", i);
											handler.sendMessage(msg);
											Thread.sleep(1000L);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}.start();
					}

					@Override
					public void onError(int code, String errMsg) {
						// errMsg "0" shows an already-registered message chosen by role ("0" gives
						// one string, any other type the other). "3" shows the code-request error.
						// Any other value shows nothing.
						if (errMsg.equals("0")) {
							ToastUtil
									.show(getActivity(),
											type.equals("0") ? getString(R.string.is_register_dazong)
													: getString(R.string.is_register_zhuanye));
						} else if (errMsg.equals("3")) {
							ToastUtil.show(getActivity(),
									getString(R.string.getphonecode_error));
						}
					}

					@Override
					public void onSuccessMsg(String result) {
					}
				});
	}

	/**
	 * 选择用户类型
	 */

	private void showView() {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
		View inflate = LayoutInflater.from(getActivity()).inflate(
				R.layout.act_register_dialog, null);
		TextView patient = (TextView) inflate.findViewById(R.id.regist_patient);
		TextView other = (TextView) inflate.findViewById(R.id.regist_other);
		TextView doctor = (TextView) inflate.findViewById(R.id.regist_doctor);
		patient.setVisibility(View.GONE);// 患者
		other.setVisibility(View.GONE);// 其他
		doctor.setText(getString(R.string.broker_objtype));// 经纪人

		dialog.setCanceledOnTouchOutside(true);// 设置点击屏幕周围，关闭dialog
		dialog.setContentView(inflate);// 设置自定义布局
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		// The window attributes are changed after show(), overriding the dialog style's size and
		// position.
		WindowManager.LayoutParams p = dialogWindow.getAttributes();// 获取对话框当前的参数值
		p.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置对话框的宽度为屏幕的宽度
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(p);// 将属性设置给窗体

		doctor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "2";
				btn_patient.setChecked(false);
				btn_doctor.setChecked(false);
				tv_register_people.setText(getString(R.string.broker_objtype));
				dialog.dismiss();
			}
		});
	}

	// 注册接口
	private void regist(String token) {
		// Invalid input or a request already in flight falls to the else branch, which only
		// dismisses the progress dialog findToken opened. The button is greyed and made
		// unclickable while the request runs.
		if (cheackUI() && isregister) {
			isregister = false;
			btnRegist.setClickable(false);
			btnRegist.setTextColor(getResources().getColor(R.color.bj_gray));
			btnRegist.setBackgroundColor(getResources().getColor(
					R.color.bg_gray));
			RequestParams rp = new RequestParams();
			rp.put("nickname", edtNickName.getText());
			rp.put("pwd", edtPwd.getText());
			rp.put("type", type);
			rp.put("mobile", edtMobil.getText());
			rp.put("objectType", 0);
			rp.put("verificationCode", edtPhoneCode.getText());
			rp.put("iosRequest", "iosRequest");
			rp.put("token", token);
			new GetDataFromServer().postData(rp, UrlManager.REGIST,
					new ObjectCallBack<Account>() {

						@Override
						public void onSuccess(List<Account> result) {

						}

						@Override
						public void onError(int code, String errMsg) {
							// Restores the flag and the button so the user can retry after a
							// failure.
							Toast.makeText(getActivity(),
									getString(R.string.regist_error),
									Toast.LENGTH_SHORT).show();
							pd.dismiss();
							isregister = true;
							btnRegist.setClickable(true);
							btnRegist.setTextColor(Color.WHITE);
							btnRegist
									.setBackgroundResource(R.drawable.btn_login_bg);
						}

						@Override
						public void onSuccess(Account result) {
							isregister = true;
							btnRegist.setClickable(true);
							btnRegist.setTextColor(Color.WHITE);
							btnRegist
									.setBackgroundResource(R.drawable.btn_login_bg);
							userid = result.getId();
							// Runs on the UI thread because it touches the keyboard and the
							// dialog.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										hideSoftKeyboard();
										pd.dismiss();
										if (callBack != null) {
											// type is always "0", "1" or "2", so the parse
											// succeeds. The mobile number and the typed password
											// go to the callback.
											callBack.onsuccess(true, Integer.valueOf(type),
													edtMobil.getText()
															.toString(),
													edtPwd.getText().toString());
										}
									} catch (Exception e) {
										// If anything in the success handling throws, the progress
										// dialog is still dismissed.
										pd.dismiss();
										e.printStackTrace();
									}
								}
							});
						}

						@Override
						public void onSuccessMsg(String result) {
						}
					});
		} else {
			pd.dismiss();
		}
	}

	/**
	 * Checks in order and stops at the first failure, showing that failure's toast. The nickname
	 * must be non-empty, the password non-empty and at least 6 characters, and the confirmation
	 * non-empty and equal to the password. Example: "abc12" fails on length, while "abc123" with
	 * confirmation "abc124" fails on mismatch.
	 */
	private boolean cheackUI() {
		if (TextUtils.isEmpty(edtNickName.getText())) {
			ToastUtil.show(getActivity(),
					getString(R.string.username_cannot_be_empty));
			return false;
		} else if (TextUtils.isEmpty(edtPwd.getText())) {
			ToastUtil.show(getActivity(), getString(R.string.pwd_cant_be_empty));
			return false;
		} else if (edtPwd.getText().toString().length() < 6) {
			ToastUtil.show(getActivity(), getString(R.string.pwd_style));
			return false;
		} else if (TextUtils.isEmpty(edtConfirmPwd.getText())
				|| !edtConfirmPwd.getText().toString()
						.equals(edtPwd.getText().toString())) {
			ToastUtil.show(getActivity(), getString(R.string.pwd_inconformity));
			return false;
		} else {
			return true;
		}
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
			// An empty field always disables the get-code button.
			if (TextUtils.isEmpty(edtMobil.getText())) {
				tv_getcode_button.setClickable(false);
				tv_getcode_button.setTextColor(getResources().getColor(
						R.color.bj_gray));
				tv_getcode_button.setBackgroundColor(getResources().getColor(
						R.color.bg_gray));
			} else {
				// Enabled only when no countdown is running and the number is valid. Example:
				// "1380000000" (10 digits) stays disabled, and typing an 11th digit to make
				// "13800000000" enables it.
				if (!counting && edtMobil.getText().toString().length() == 11
						&& isMobileNO(edtMobil.getText().toString())) {
					tv_getcode_button.setClickable(true);
					tv_getcode_button.setTextColor(Color.WHITE);
					tv_getcode_button
							.setBackgroundResource(R.drawable.btn_login_bg);
				} else {
					tv_getcode_button.setClickable(false);
					tv_getcode_button.setTextColor(getResources().getColor(
							R.color.bj_gray));
					tv_getcode_button.setBackgroundColor(getResources()
							.getColor(R.color.bg_gray));
				}
			}
		}

	};

	/**
	 * 手机号码验证（正则表达式验证）
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches() requires the whole string to fit: '1', then one of 3, 5 or 8, then nine more
		// digits, 11 characters in all. Example: "13912345678" passes, while "17912345678" fails
		// on its second digit.
		String telRegex = "[1][358]\\d{9}";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 密码格式验证（仅字母或数字）
	 * 
	 * @param password
	 * @return
	 */
	public static boolean isPassWordNO(String password) {
		// Accepts one or more ASCII letters or digits. An empty string fails, and so does "abc_1"
		// because of the underscore.
		String pwdRegex = "[A-Za-z0-9]+";
		Pattern p = Pattern.compile(pwdRegex);
		Matcher m = p.matcher(password);
		return m.matches();

	}

	/**
	 * The optType parameter becomes the message's what value, naming the next step. The type
	 * parameter travels in the bundle under the key "optType" as the step's flag. The progress
	 * dialog opens unless the flag is 1. A token failure only dismisses that dialog, with no
	 * message to the user.
	 */
	public void findToken(final int optType, final int type) {
		if (type != 1) {
			pd.show(getString(R.string.Is_regestering));
		}
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo result) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", result.getToken());
				msg.getData().putInt("optType", type);
				// The result is posted to the handler rather than acted on directly, so the next
				// request starts from the handler's thread.
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String errMsg) {
				pd.dismiss();
			}

			@Override
			public void onError(int code, String errMsg) {
				pd.dismiss();
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 is a countdown tick. what 2 re-fetches a token, using the bundle's optType as
			// the next step. what 3 registers when the flag is 0 and requests a code otherwise.
			// what 4 submits the code for checking.
			switch (msg.what) {
			case 1:
				if (!stopThread) {
					int i = msg.getData().getInt("time");
					tv_getcode_button.setText(getString(R.string.resend) + "("
							+ String.valueOf(i) + ")");
					// The final tick clears counting and restores the button's enabled look and
					// original label.
					if (i == 0) {

						counting = false;
						tv_getcode_button.setClickable(true);
						tv_getcode_button.setTextColor(Color.WHITE);
						tv_getcode_button
								.setBackgroundResource(R.drawable.btn_login_bg);
						tv_getcode_button.setText(getString(R.string.regist_getphonecode));
					}
				}
				break;
			case 2:
				findToken(msg.getData().getInt("optType"), 0);
				break;
			case 3:
				String token = msg.getData().getString("token");
				if (msg.getData().getInt("optType") == 0) {
					regist(token);
				} else {
					getPhoneCode(token);
				}
				break;
			case 4:
				String token1 = msg.getData().getString("token");
				provingCode(token1);
				break;
			}
		}

	};
}
