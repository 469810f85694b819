/*
 * Signs a user in through a login or register fragment, or through WeChat or Weibo, and then into
 * the NetEase IM service. Third-party results arrive as a local broadcast or an activity result,
 * and each becomes a message for the main-thread handler, which shows a role-choice dialog. The
 * chosen role goes to findToken, whose token returns as another handler message that calls LogIn,
 * or getRegister when isLogin is not 4. A login error containing the login_notuser text fetches a
 * new token and registers, and a successful registration calls LogIn again with the same values.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.LogInChoose;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.fragment.LogInFra;
import com.seldeto.medicalcare.fragment.RegisterFra;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.wxboapi.WBEntryActivity;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class Me_LogInActivity extends BaseActivity implements View.OnClickListener {

	private CircleImageView wx_login, wb_login;

	/**
	 * False while the login fragment is shown and true while the register fragment is shown; the
	 * top-bar send button reads it to decide which fragment to swap in next.
	 */
	private boolean loginpage = false;

	// 是否展开其他身份选项
	private boolean isother = true;

	// 自定义广播
	private MyLogInBroadcastReceiver broadcastReceiver;

	// 登录界面
	private LogInFra logInFra;

	// 注册界面
	private RegisterFra registerFra;

	// 自定义标题
	private NormalTopBar normalTopBar;

	// TextView：服务协议条款
	private TextView tx_agreement;

	/**
	 * Shown by LogIn before the login request and dismissed on every reply path of that request
	 * and of the IM login.
	 */
	private ProgressDialogUtils progress;

	// 登录来源
	private LogInChoose logInNum;

	// wx
	private IWXAPI api;

	// 注册成功后用于显示登录界面
	private int type;
	/**
	 * Filled together with type by the register callback just before message 1, which copies all
	 * three into the new LogInFra's arguments.
	 */
	private String account;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_login_new);

		progress = new ProgressDialogUtils(this);

		logInNum = new LogInChoose();

		// The handle used for the isWXAppInstalled check and for sending the auth request in
		// onClick.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID");

		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_login_register);
		normalTopBar.setTile(R.string.login);

		// initEvent attaches listeners to normalTopBar, so the top bar must be found first.
		initEvent();

		initView();

		broadcastReceiver = new MyLogInBroadcastReceiver();

		// 自定义广播，接收微信登录返回
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_wx");
		// Registered locally under "action_wx"; onDestroy unregisters the same receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

	}

	private void initView() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		logInFra = new LogInFra();
		transaction.replace(R.id.me_login_and_register_view, logInFra);
		// The first fragment also goes on the back stack, like every later swap.
		transaction.addToBackStack(null);
		transaction.commit();
		
		wx_login = (CircleImageView) findViewById(R.id.wx_login);
		wx_login.setOnClickListener(this);

		wb_login = (CircleImageView) findViewById(R.id.wb_login);
		wb_login.setOnClickListener(this);

	}

	/**
	 * 返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// registerFra stays null until the register button has been pressed once, so before
			// that the back key falls through to the default handling.
			if (registerFra instanceof RegisterFra) {
				// When the register fragment consumes the key, it returns to its phone step
				// instead of leaving the activity.
				if (registerFra.onKeyDown(keyCode, event)) {
					registerFra.showPhoneStep();
					return true;
				}

				hideSoftKeyboard();
				// Finishing 200 ms after hiding the keyboard lets the keyboard close before the
				// activity goes; the top-bar back button does the same.
				new Handler().postDelayed(new Runnable() {
					public void run() {

						finish();

					}
				}, 200);

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 触摸屏幕隐藏软键盘
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity, not a child view, closes the keyboard.
		hideSoftKeyboard();
		return super.onTouchEvent(event);
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				new Handler().postDelayed(new Runnable() {
					public void run() {

						finish();

					}
				}, 200);

			}
		});

		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.regist_title);
		normalTopBar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();

				// Toggles between the two fragments; each press builds a new fragment instance
				// rather than reusing the old one.
				if (loginpage) {
					loginpage = false;
					normalTopBar.setTile(R.string.login);
					normalTopBar.setSendName(R.string.regist_title);
					logInFra = new LogInFra();
					transaction.replace(R.id.me_login_and_register_view,
							logInFra);
					transaction.addToBackStack(null);
					transaction.commit();
				} else {
					loginpage = true;
					normalTopBar.setTile(R.string.register);

					normalTopBar.setSendName(R.string.login_title);

					// RegisterFra reports back through this callback; only a true issuccess
					// changes anything here.
					registerFra = new RegisterFra(
							new registerCallBack() {

								@Override
								public void onsuccess(boolean issuccess,
										int role, String account,
										String password) {
									if (issuccess) {
										Me_LogInActivity.this.type = role;
										Me_LogInActivity.this.account = account;
										Me_LogInActivity.this.password = password;
										// The fragment switch happens in the handler's message 1,
										// not inside the callback.
										handler.sendEmptyMessage(1);
									}

								}
							});

					transaction.replace(R.id.me_login_and_register_view,
							registerFra);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.wx_login:
			// Without WeChat installed, only a tip toast is shown and no auth request is sent.
			if (!api.isWXAppInstalled()) {

				ToastUtil.show(this, getString(R.string.healthy_sharetoWXtips));

			} else {
				SendAuth.Req req = new SendAuth.Req();
				// The reply to this request comes back as the "action_wx" local broadcast handled
				// by MyLogInBroadcastReceiver.
				req.scope = "snsapi_userinfo,snsapi_base";
				req.state = "wechat_sdk_demo_test";
				api.sendReq(req);
			}

			break;
		case R.id.wb_login:
			Intent intent = new Intent(this, WBEntryActivity.class);
			// Request code 1 is the value onActivityResult checks.
			startActivityForResult(intent, 1); // 微博登录
			break;

		default:
			break;
		}
	}

	/** 微博登录返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or other results are ignored, and so is a reply with an empty nickname or id;
		// a missing avatar is still passed on.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String nickname = data.getStringExtra("nickname");
			String id = data.getStringExtra("id");
			String avatar = data.getStringExtra("avatar");

			if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(id)) {

				Message msg = new Message();
				// Message 2 opens the role dialog; type 2 marks Weibo in the steps that follow.
				msg.what = 2;
				msg.getData().putInt("type", 2);
				msg.getData().putString("nickname", nickname);
				msg.getData().putString("id", id);
				msg.getData().putString("headicon", avatar);

				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * 接收微信登录之后返回值
	 */
	public class MyLogInBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			/*
			 * 
			 * 接收传过来的值，调用接口与自己服务器进行连接，从后台服务器拉下数据
			 */
			if (intent.getAction().equals("action_wx")) {

				String nickname = intent.getStringExtra("nickname");
				// The WeChat unionid serves as the id that later becomes the login code.
				String id = intent.getStringExtra("unionid");
				String headicon = intent.getStringExtra("headicon");

				Message msg = new Message();
				msg.what = 2;
				// Type 1 marks WeChat; the values are forwarded as received, without the emptiness
				// check the Weibo path applies.
				msg.getData().putInt("type", 1);
				msg.getData().putString("nickname", nickname);
				msg.getData().putString("id", id);
				msg.getData().putString("headicon", headicon);

				handler.sendMessage(msg);

			}

		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		hideSoftKeyboard();
		super.onDestroy();
	}

	/**
	 * Created on the UI thread, so messages sent from network or SDK callbacks are handled there.
	 * Codes: 1 registration done, 2 third-party identity received, 3 error toast, 4 token ready.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				loginpage = false;

				ToastUtil.show(Me_LogInActivity.this,
						getString(R.string.regist_successfully));

				normalTopBar.setTile(R.string.login);

				normalTopBar.setSendName(R.string.regist_title);
				logInFra = new LogInFra();
				Bundle bundle = new Bundle();
				// These arguments let the new login fragment start with the role, account and
				// password that were just registered.
				bundle.putInt("type", type);
				bundle.putString("account", account);
				bundle.putString("password", password);
				logInFra.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.me_login_and_register_view, logInFra);
				transaction.addToBackStack(null);
				transaction.commit();

			}
			if (msg.what == 2) {
				// Here type is the platform (1 WeChat, 2 Weibo), and it is passed as findToken's
				// objectType argument.
				final int type = msg.getData().getInt("type");
				final String nickname = msg.getData().getString("nickname");
				final String id = msg.getData().getString("id");
				final String headicon = msg.getData().getString("headicon");

				// Reset on each dialog so the first press of the expand button always shows the
				// extra options.
				isother = true;
				final Dialog dialog = new Dialog(Me_LogInActivity.this,
						R.style.LoginDialogStyle);

				View dialogview = LayoutInflater.from(Me_LogInActivity.this)
						.inflate(R.layout.act_logintype_dialog, null);

				dialog.setCanceledOnTouchOutside(true);

				final LinearLayout ll_otherman = (LinearLayout) dialogview
						.findViewById(R.id.ll_otherman);

				final TextView iv_choose_other = (TextView) dialogview
						.findViewById(R.id.iv_choose_other);

				TextView choosetype_painter = (TextView) dialogview
						.findViewById(R.id.choosetype_painter);
				choosetype_painter
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Example: a WeChat user who picks this option calls findToken(1,
								// nickname, unionid, 0, headicon, 4), so the server later receives
								// objectType 1 and type 0, and the 4 routes to a direct login.
								findToken(type, nickname, id, 0, headicon, 4);
								dialog.dismiss();

							}
						});

				/**
				 * 医生
				 */

				TextView choosetype_doctor = (TextView) dialogview
						.findViewById(R.id.choosetype_doctor);
				choosetype_doctor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						findToken(type, nickname, id, 1, headicon, 4);
						dialog.dismiss();
					}
				});

				/**
				 * 展开或收起其他身份
				 */

				TextView choosetype_jingjiren = (TextView) dialogview
						.findViewById(R.id.choosetype_jingjiren);
				choosetype_jingjiren
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Flips between showing and hiding the extra role row and its
								// label.
								if (isother) {
									isother = false;
									ll_otherman.setVisibility(View.VISIBLE);
									iv_choose_other.setVisibility(View.VISIBLE);
								} else {
									isother = true;
									ll_otherman.setVisibility(View.GONE);
									iv_choose_other.setVisibility(View.GONE);
								}
							}
						});

				TextView choosetype_jingjirens = (TextView) dialogview
						.findViewById(R.id.choosetype_jingjirens);
				choosetype_jingjirens
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								findToken(type, nickname, id, 2, headicon, 4);
								dialog.dismiss();
							}
						});

				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(dialogview);
				dialog.show();

			}

			// Used by the token error paths, a missing device token and a failed IM login.
			if (msg.what == 3) {
				Toast.makeText(Me_LogInActivity.this, "login_error",
						Toast.LENGTH_SHORT).show();
			}

			/**
			 * 获取token后登录或注册
			 */
			if (msg.what == 4) {
				int objectType = msg.getData().getInt("objectType");
				String nickname = msg.getData().getString("nickname");
				String code = msg.getData().getString("code");
				int logInType = msg.getData().getInt("logInType");
				String headicon = msg.getData().getString("headicon");
				String token = msg.getData().getString("token");
				int isLogin = msg.getData().getInt("isLogin");

				// isLogin is 4 when the choice came from the dialog and 1 when LogIn found no such
				// user.
				if (isLogin == 4) {// 直接登录

					LogIn(objectType, nickname, code, logInType, headicon,
							token);

				} else { // 注册
					getRegister(objectType, logInType, nickname, code,
							headicon, token);
				}

			}

		};
	};

	/**
	 * 获取访问第三方平台的token
	 */

	public void findToken(final int objectType, final String nickname,
			final String code, final int logInType, final String headicon,
			final int isLogin) {
		// Only fetches a token; the login or register call happens later in the handler's message
		// 4, which receives all arguments unchanged.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo model) {

				Message msg = new Message();
				msg.what = 4;
				msg.getData().putInt("objectType", objectType);
				msg.getData().putString("nickname", nickname);
				msg.getData().putString("code", code);
				msg.getData().putInt("logInType", logInType);
				msg.getData().putString("headicon", headicon);
				// The token obtained here is the one sent with both the login and the register
				// requests.
				msg.getData().putString("token", model.getToken());
				msg.getData().putInt("isLogin", isLogin);

				handler.sendMessage(msg);

			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onError(String errorMsg) {
				handler.sendEmptyMessage(3);
			}

		});

	}

	/**
	 * 登录
	 */
	private void LogIn(final int objectType, final String nickname,
			final String code, final int logInType, final String headicon,
			final String token) {
		// Without a stored device token the login is dropped: a fetch is started and the error
		// toast shown, so the user has to try again.
		if (PreferenceManager.getInstance().getDeviceToken() == null) {
			NetUtils.getDeviceToken(HtkApplication.getInstance().mPushAgent);
			handler.sendEmptyMessage(3);
			return;
		}

		progress.show(getString(R.string.comm_loading));

		RequestParams params = new RequestParams();
		// By the call chain, "type" carries the role picked in the dialog (0, 1 or 2) and
		// "objectType" carries the platform (1 or 2).
		params.put("type", logInType);// 登录类型
		params.put("objectType", objectType);// 身份
		params.put("code", code);// 第三方登录code
		params.put("avatar", headicon);// 头像
		params.put("nickname", nickname);// 昵称
		params.put("isMoibleLogin", 0);// 0手机登录 1 pc登录
		params.put("deviceToken", PreferenceManager.getInstance()
				.getDeviceToken()); // 设备唯一标示
		params.put("token", token);
		new GetDataFromServer()
				.getSingle(params, UrlManager.LOGIN, new ObjectCallBack<Account>() {
					@Override
					public void onError(int errorCode, String errorMsg) {

						progress.dismiss();
						System.out.println(errorMsg);
						// Only an error whose message contains the login_notuser text leads to
						// registration, via a new token with isLogin 1; any other error is
						// toasted.
						if (errorMsg.contains(getString(R.string.login_notuser))) {

							/**
							 * 用户不存在，获取token后注册
							 */
							findToken(objectType, nickname, code, logInType,
									headicon, 1);

						} else {
							Toast.makeText(Me_LogInActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onSuccess(final Account user) {
						/**
						 * userinfo
						 */
						HtkHelper.getInstance().setCurrentUserID(user.getId());
						// The user ID and token are stored before the IM login starts, so they
						// remain stored even when the IM login fails.
						PreferenceManager.getInstance().setCurrentUserID(
								user.getId());
						PreferenceManager.getInstance().setToken(
								user.getToken());

						// The server's user ID and token are reused as the IM account and its
						// credential.
						LoginInfo info = new LoginInfo(user.getId(),
								user.getToken());
						// Passed to the IM login below; the progress dialog is closed on every
						// outcome of that login.
						RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {

							@Override
							public void onException(Throwable exception) {

								progress.dismiss();

								ToastUtil
										.show(getApplicationContext(),
												R.string.login_error_wyyx);

							}

							@Override
							public void onFailed(int code) {
								progress.dismiss();
								ToastUtil
										.show(getApplicationContext(),
												R.string.login_error_wyyx);
								// Only the failure path also posts the generic error toast; an
								// exception shows just the IM error message.
								handler.sendEmptyMessage(3);
							}

							@Override
							public void onSuccess(LoginInfo info) {
								progress.dismiss();
								/**
								 * 保存用户信息
								 */
								DBManager.getInstance().saveAccount(user);

								// The account is saved locally before the contacts, health-log and
								// group fetches start.
								HtkHelper.getInstance().setCurrentUserID(
										user.getId());

								/**
								 * 获取好友
								 */

								HtkHelper.getInstance()
										.asyncFindContactsMedicalFromServer();

								// The health log is fetched only for user type 0; types 1 and 2
								// trigger another contacts fetch.
								if (user.getType() == 0) {
									HtkHelper.getInstance()
											.asyncFindHealthLog();
								}

								if (user.getType() == 1 || user.getType() == 2) {
									HtkHelper.getInstance()
											.asyncFindContactsMedicalFromServer();
								}

								/**
								 * 获取群组
								 */
								HtkHelper.getInstance()
										.asyncFetchGroupsFromServer();

								hideSoftKeyboard();
								// Example: with getLogInFrom 0, MainActivity is refreshed through
								// its static instance, this activity returns RESULT_OK,
								// MainActivity is started and this screen closes.
								if (logInNum.getLogInFrom() == 0) {
									MainActivity.getInstance.RefreshUI();
									setResult(RESULT_OK);
									Intent intent = new Intent(
											Me_LogInActivity.this,
											MainActivity.class);
									startActivity(intent);
									Me_LogInActivity.this.finish();
								} else if (logInNum.getLogInFrom() == 1) {

									Me_LogInActivity.this.finish();
								}

							}
						};
						// 登录网易云信
						NIMClient.getService(AuthService.class).login(info)
								.setCallback(callback);

					}

					@Override
					public void onSuccess(List<Account> list) {

					}

					@Override
					public void onSuccessMsg(String msg) {
						// A plain message reply only closes the progress dialog, with no login or
						// error toast.
						progress.dismiss();
					}
				});
	}

	/**
	 * 注册
	 */

	protected void getRegister(int objectType, int logInType,
			final String nickname, final String code, String headicon, String token) {

		// The same values that reached LogIn are sent here, so objectType stays the platform and
		// type the role.
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		params.put("objectType", objectType);
		params.put("type", logInType);
		params.put("code", code);
		params.put("token", token);

		// The avatar is sent only when present; a null or empty one is left out of the request.
		if (!TextUtils.isEmpty(headicon))
			params.put("avatar", headicon);

		new GetDataFromServer()
				.postData(params, UrlManager.REGIST, new ObjectCallBack<Account>() {
					@Override
					public void onError(int errorCode, String errorMsg) {

						// Registration errors are toasted with the login_error prefix and do not
						// retry.
						Toast.makeText(
								Me_LogInActivity.this,
								getString(R.string.login_error) + ":" + errorMsg,
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(Account model) {
						// A successful registration, as an object or as a message, logs in with
						// the original arguments and token.
						LogIn(objectType, nickname, code, logInType, headicon, token);
					}

					@Override
					public void onSuccess(List<Account> list) {

					}

					@Override
					public void onSuccessMsg(String msg) {
						LogIn(objectType, nickname, code, logInType, headicon, token);
					}
				});

	}

	/**
	 * Implemented by initEvent and given to RegisterFra; role, account and password are kept only
	 * when issuccess is true.
	 */
	public interface registerCallBack {
		public void onsuccess(boolean issuccess, int role, String account,
				String password);
	}

}
