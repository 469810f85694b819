/*
 * Signs a user in as patient, doctor or broker. A tap on login posts message 1 to the handler,
 * which runs findToken. findToken shows the progress dialog and asks AsyncAccount for a token,
 * then posts message 2, which runs login. login validates the input, sends the credentials to
 * UrlManager.LOGIN through loginServer, and then logs into the NIM service with the returned
 * account id and token. logInType holds the chosen role and is shared by the radio buttons, the
 * broker dialog, the fragment arguments and the "action_login" local broadcast. The progress
 * dialog pd stays open from findToken until a success or failure path dismisses it.
 */
package com.seldeto.medicalcare.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.FindPassWordActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.LogInChoose;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.LineEditText;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.List;

@SuppressLint({"DefaultLocale", "ValidFragment"})
public class LogInFra extends BaseFragment implements OnClickListener {
    private Button btnLogin;
    private LineEditText edtUserName, edtPwd;
    private LinearLayout rel_userName;
    private LinearLayout ll_loginView;
    private RadioButton btn_patient, btn_doctor;
    private TextView tv_register_people, tv_forget_pw;
    // Set only when init finds an existing login. In that case init returns before any view
    // lookup, so the widget fields stay null, and onResume checks rel_userName for that reason.
    private boolean autoLogin = false;
    private String username;
    private String currentPassword;
    private ProgressDialogUtils pd;
    private static final String TAG = "LoginActivity";

    private LogInBroadcastReceiver broadcastReceiver;
    // Its getLogInFrom value picks what happens after a successful login: 0 opens MainActivity, 1
    // only finishes the host activity, and any other value leaves the screen open.
    private LogInChoose logInNum = new LogInChoose();

    // The selected role, sent to the server as "type": 0 checks the patient radio, 1 checks the
    // doctor radio, and 2 (broker) checks neither and relabels the register link with the broker
    // text.
    int logInType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_login, container, false);
        // pd must exist before init runs, because later paths call pd.show and pd.dismiss without
        // a null check.
        pd = new ProgressDialogUtils(getActivity());
        init(view);
        // The receiver is registered through LocalBroadcastManager, so only broadcasts sent inside
        // this app reach it; onDestroy unregisters this same instance.
        broadcastReceiver = new LogInBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_login");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moving focus to the focusable username container keeps either text field from holding
        // focus when the screen returns.
        hideSoftKeyboard();
        if (rel_userName != null) {
            rel_userName.setFocusable(true);
            rel_userName.setFocusableInTouchMode(true);
            rel_userName.requestFocus();
        }
        if (autoLogin) {
            return;
        }
    }

    @SuppressWarnings({"static-access", "deprecation"})
    private void init(View view) {
        // An existing session skips the form entirely: MainActivity is started and the view is
        // returned without any listeners.
        if (HtkHelper.getInstance().isLoggedIn()) {
            autoLogin = true;
            startActivity(new Intent(getActivity(), MainActivity.class));
            return;
        }
        rel_userName = (LinearLayout) view.findViewById(R.id.rel_UserName);
        rel_userName.setFocusable(true);
        rel_userName.setFocusableInTouchMode(true);
        rel_userName.requestFocus();
        edtUserName = (LineEditText) view.findViewById(R.id.txt_login_LoginName);
        edtPwd = (LineEditText) view.findViewById(R.id.txt_login_PassWord);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        btn_patient = (RadioButton) view.findViewById(R.id.tv_login_patient);
        btn_patient.setOnClickListener(this);
        btn_doctor = (RadioButton) view.findViewById(R.id.tv_login_doctor);
        btn_doctor.setOnClickListener(this);
        tv_forget_pw = (TextView) view.findViewById(R.id.tv_forget_pw);
        tv_forget_pw.setOnClickListener(this);
        ll_loginView = (LinearLayout) view.findViewById(R.id.ll_loginView);
        ll_loginView.setOnClickListener(this);
        tv_register_people = (TextView) view.findViewById(R.id.tv_register_people);
        tv_register_people.setOnClickListener(this);
        // Any edit to the username clears the password field, so a filled password is never kept
        // after the account name changes.
        edtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edtPwd.setText(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The check is on the stored user id, but the field is filled with the stored phone
        // number.
        if (HtkHelper.getInstance().getCurrentUsernID() != null) {
            edtUserName.setText(HtkHelper.getInstance().getCurrentUserPhone());
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without "type" select the
            // patient role; a value other than 0 to 2 leaves logInType at its current value and
            // the radios unchanged.
            if (bundle.getInt("type") == 0) {
                logInType = 0;
                btn_patient.setChecked(true);
                btn_doctor.setChecked(false);
                tv_register_people.setText(getString(R.string.comm_other));
            } else if (bundle.getInt("type") == 1) {
                logInType = 1;
                btn_patient.setChecked(false);
                btn_doctor.setChecked(true);
                tv_register_people.setText(getString(R.string.comm_other));
            } else if (bundle.getInt("type") == 2) {
                logInType = 2;
                btn_patient.setChecked(false);
                btn_doctor.setChecked(false);
                tv_register_people.setText(getString(R.string.broker_objtype));
            }
            // The username must be set before the password. Setting it fires the text watcher,
            // which clears the password, so the reverse order would leave the password empty.
            edtUserName.setText(bundle.getString("account"));
            edtPwd.setText(bundle.getString("password"));
        }
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            // The login flow is queued on the handler instead of being called directly; it starts
            // after this click callback returns, beginning with the token fetch for message 1.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            break;
        case R.id.ll_loginView:
            hideSoftKeyboard();
            break;
        case R.id.tv_register_people:
            // The register link opens the broker-selection dialog; choosing there switches
            // logInType to 2.
            showView();
            break;
        case R.id.tv_login_doctor:
            logInType = 1;
            btn_patient.setChecked(false);
            btn_doctor.setChecked(true);
            tv_register_people.setText(getString(R.string.comm_other));
            break;
        case R.id.tv_login_patient:
            logInType = 0;
            btn_patient.setChecked(true);
            btn_doctor.setChecked(false);
            tv_register_people.setText(getString(R.string.comm_other));
            break;
        case R.id.tv_forget_pw:
            startActivity(new Intent(getActivity(), FindPassWordActivity.class));
            break;
        default:
            break;
        }

    }

    private void showView() {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.act_register_dialog, null);

        TextView patientView = (TextView) view.findViewById(R.id.regist_patient);
        TextView doctorView = (TextView) view.findViewById(R.id.regist_doctor);
        TextView otherView = (TextView) view.findViewById(R.id.regist_other);

        // Only the broker option is offered in this dialog
        patientView.setVisibility(View.GONE);
        otherView.setVisibility(View.GONE);

        // The dialog's doctor row is reused as the broker entry by changing its text, so its click
        // handler below sets the broker role.
        doctorView.setText(getString(R.string.broker_objtype));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // The dialog window is stretched to full width with wrapped height and pinned to the
        // bottom of the screen, giving a bottom-sheet look.
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);

        doctorView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Applies the same state as type 2 in the arguments and in the broadcast: neither
                // radio checked and the broker label on the register link.
                logInType = 2;
                btn_patient.setChecked(false);
                btn_doctor.setChecked(false);
                tv_register_people.setText(getString(R.string.broker_objtype));
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Finishing the host activity here means that destroying this fragment always closes the
        // login screen as well.
        getActivity().finish();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        hideSoftKeyboard();
        super.onDestroy();
    }

    private void login(String returnToken) {
        // The checks run in order: network, empty username, empty password, device token. Each
        // failure dismisses the dialog opened by findToken, shows a toast and stops the attempt.
        if (!CommonUtils.isNetWorkConnected(getActivity())) {
            pd.dismiss();
            Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values are trimmed, so a username of "  " counts as empty and fails the next check.
        username = edtUserName.getText().toString().trim();
        currentPassword = edtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            pd.dismiss();
            Toast.makeText(getActivity(), R.string.userphone_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(currentPassword)) {
            pd.dismiss();
            Toast.makeText(getActivity(), R.string.pwd_cant_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no stored device token, a fetch is started through NetUtils and this attempt ends
        // with login_error; a later tap passes this check only once a token is present in
        // PreferenceManager.
        if (PreferenceManager.getInstance().getDeviceToken() == null) {
            NetUtils.getDeviceToken(HtkApplication.getInstance().mPushAgent);
            pd.dismiss();
            Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();
            return;
        }
        @SuppressWarnings("unused")
		long timeStamp = System.currentTimeMillis();
        RequestParams params = new RequestParams();
        params.put("mobile", username);// 登录跟注册一样支持手机、邮件和昵称
        params.put("nickname", username);
        params.put("email", username);
        params.put("pwd", currentPassword);
        params.put("type", logInType);// 0：个人，1：医生
        // objectType and isMoibleLogin are always 0; the role travels only in "type", and "token"
        // is the value obtained by findToken.
        params.put("objectType", 0);
        params.put("isMoibleLogin", 0);
        params.put("deviceToken", PreferenceManager.getInstance().getDeviceToken());
        params.put("token", returnToken);

        loginServer(params, new ValueCallBack<Account>() {

            @Override
            public void onSuccess(final Account account) {
                // The id and token are written to preferences before the NIM login, so they are
                // already set even if that login fails.
                PreferenceManager.getInstance().setCurrentUserID(account.getId());
                PreferenceManager.getInstance().setToken(account.getToken());
                // The NIM credentials are the server account id paired with the token the server
                // returned for it.
                LoginInfo info = new LoginInfo(account.getId(), account.getToken());
                RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // Only after the NIM login succeeds is the helper's user id set and the
                        // account saved locally, followed by the background syncs of contacts and
                        // groups.
                        HtkHelper.getInstance().setCurrentUserID(account.getId());
                        // 异步获取联系人、医疗关系、群组等信息，保存到个人池里
                        DBManager.getInstance().saveAccount(account);
                        Log.d(TAG, "EMClient.getInstance().login");
                        pd.dismiss();
                        // Records the moment of this successful login on the application object.
                        HtkApplication.getInstance().loginTime = System.currentTimeMillis();
                        HtkHelper.getInstance().asyncFindContactsMedicalFromServer();
                        if (account.getType() == 1 || account.getType() == 2) {
                            HtkHelper.getInstance().asyncFindContactsMedicalFromServer();
                        }
                        HtkHelper.getInstance().asyncFetchGroupsFromServer();
                        if (logInNum.getLogInFrom() == 0) {
                            // MainActivity is refreshed through its static getInstance reference
                            // before a new MainActivity is started, and the host activity returns
                            // RESULT_OK to its caller.
                            MainActivity.getInstance.RefreshUI();
                            getActivity().setResult(getActivity().RESULT_OK);
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else if (logInNum.getLogInFrom() == 1) {
                            getActivity().finish();

                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // A NIM failure only shows a toast and closes the dialog, so the user
                        // stays on the form and can retry.
                        ToastUtil.show(getActivity(), R.string.login_error_wyyx);
                        pd.dismiss();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        pd.dismiss();
                        ToastUtil.show(getActivity(), R.string.login_error_wyyx);
                    }
                };
                NIMClient.getService(AuthService.class).login(info).setCallback(callback);

            }

            @Override
            public void onError(int returnCode, String message) {
                // This overload only closes the dialog without a toast, while the string overload
                // below also shows login_error.
                pd.dismiss();
            }

            @Override
            public void onError(String errorCode) {
                pd.dismiss();
                Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loginServer(RequestParams params, final ValueCallBack<Account> callBack) {
        // Only the single-Account success is passed on to callBack. Server errors are handled here
        // directly by closing the dialog and showing a toast, without calling callBack.onError.
        new GetDataFromServer().getSingle(params, UrlManager.LOGIN, new ObjectCallBack<Account>() {

            // The list and plain-message success variants are left empty, so a response arriving
            // through them leaves the progress dialog open.
            @Override
            public void onSuccess(List<Account> list) {

            }
            @Override
            public void onSuccess(Account account) {
                callBack.onSuccess(account);
            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onError(int errorCode, String errorString) {
                pd.dismiss();
                Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // what == 1: fetch a token first; what == 2: log in with the fetched token
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                findToken();
            }
            if (msg.what == 2) {
                // The token arrives in the message's data bundle under "token", the key that
                // findToken writes.
                login(msg.getData().getString("token"));
            }
        }
    };

    // Fills the form from an "action_login" broadcast. It maps "type" 0 to 2 onto the same radio
    // and label states as the arguments, then sets the phone before the password so the text
    // watcher does not wipe the password.
    public class LogInBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_login")) {
                logInType = intent.getExtras().getInt("type");
                if (logInType == 0) {
                    logInType = 0;
                    btn_patient.setChecked(true);
                    btn_doctor.setChecked(false);
                    tv_register_people.setText(getString(R.string.comm_other));
                } else if (logInType == 1) {
                    logInType = 1;
                    btn_patient.setChecked(false);
                    btn_doctor.setChecked(true);
                    tv_register_people.setText(getString(R.string.comm_other));
                } else if (logInType == 2) {
                    logInType = 2;
                    btn_patient.setChecked(false);
                    btn_doctor.setChecked(false);
                    tv_register_people.setText(getString(R.string.broker_objtype));
                }
                edtUserName.setText(intent.getStringExtra("phone"));
                edtPwd.setText(intent.getStringExtra("password"));
            }

        }

    }

    // Public entry to the two-step login, and the point where the progress dialog opens. On
    // success it posts message 2 with the token; on either error it closes the dialog and shows
    // login_error.
    public void findToken() {
        pd.show(R.string.Is_landing);
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                Message msg = new Message();
                msg.what = 2;
                // Message.getData creates an empty Bundle when the message has none, so the token
                // can be put in directly.
                msg.getData().putString("token", tokenInfo.getToken());
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int returnCode, String message) {
                pd.dismiss();
                Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorCode) {
                pd.dismiss();
                Toast.makeText(getActivity(), R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Left empty, like setUpView below; setup is done by init, called from onCreateView.
    @Override
    protected void initView() {

    }

    @Override
    protected void setUpView() {

    }
}
