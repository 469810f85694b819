/*
 * Edits one profile, health-record, contact or group field on a single screen. The integer type
 * extra read in onCreate chooses the layout, the length limit and how the value is saved. initView
 * and the type switch set up either the plain text field or the email field, and initEvent wires
 * the back and save buttons, which either hand the value back through setResult or start a server
 * update. Every server call starts with findToken, whose callback sends a handler message whose
 * what code picks addRemarkName, postInfo, provingCode or getPhoneCode, so each runs on the main
 * thread with a fresh token. A shared TextWatcher keeps the counter, the length cap and the
 * get-code button state in step with the text.
 */
package com.seldeto.medicalcare.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.seldeto.medicalcare.utils.IDCardCheckUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.AutoTextView;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for the clear icon, the get-code button and the web-search
 * link; the back and save buttons get anonymous listeners in initEvent.
 */
public class Me_details_InfoSetActivity extends BaseActivity implements
        View.OnClickListener {
    private NormalTopBar normalTopBar;
    private ImageView btn_clear;
    private TextView tips, tv_getcode_button;
    private EditText edtPhoneCode;

    /**
     * Screen mode taken from the type extra; onCreate, initView, both top-bar listeners, the
     * TextWatcher and postInfo all branch on it.
     */
    int type;
    private RelativeLayout rel_phonecode;
    /**
     * Cap passed to the LengthFilter and also the length at which the TextWatcher reacts; each
     * case in onCreate overwrites the default of 7.
     */
    int max = 7;
    private LineEditText infoSet;
    private AutoTextView emil_edittext;
    /**
     * Set in onDestroy; the countdown thread checks it before each tick so it stops posting to the
     * handler once the activity is gone.
     */
    private boolean stopThread = false;
    /**
     * True while the resend countdown runs, so the TextWatcher does not re-enable the get-code
     * button in the middle of a countdown.
     */
    private boolean isCounting = false;

    /**
     * Value the field held when the screen opened; only types 1 to 4 compare against it on back to
     * decide whether anything needs saving.
     */
    private String ischange = "";
    private LinearLayout ll_webview;
    private TextView tv_search_fromweb;
    /**
     * Read only for type 2: a value of 1 returns the name to the caller instead of uploading it.
     */
    int from = 0;
    private ProgressDialogUtils progress;
    /**
     * Contact id from the id extra, set only for type 16 and used by addRemarkName.
     */
    private String userid;

    /**
     * Built in a field initializer, so it is bound to the main thread's looper and handleMessage
     * can touch views. Worker-thread callbacks reach the UI only through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Codes 0, 2, 3 and 4 come from findToken and carry a token; code 1 is a countdown
                // tick from getPhoneCode's thread.
                case 0:
                    addRemarkName(msg.getData().getString("token"));
                    break;
                case 1:
                    // Each tick relabels the button, e.g. time 42 shows the resend text followed
                    // by "(42)".
                    int time = msg.getData().getInt("time");
                    tv_getcode_button.setText(getString(R.string.resend) + "(" +
                            String.valueOf(time) + ")");

                    // The final tick (0) ends the countdown: it clears isCounting and restores the
                    // button's click, colours and original label.
                    if (time == 0) {
                        isCounting = false;
                        tv_getcode_button.setClickable(true);
                        tv_getcode_button.setTextColor(Color.WHITE);
                        tv_getcode_button.setBackgroundResource(R.drawable.btn_login_bg);
                        tv_getcode_button.setText(getString(R.string.regist_getphonecode));
                    }
                    break;
                case 2:
                    postInfo(msg.getData().getString("token"));
                    break;
                case 3:
                    provingCode(msg.getData().getString("token"));

                    break;
                case 4:
                    getPhoneCode(msg.getData().getString("token"));

                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras, or getExtras returns null and the next lines
        // throw; a missing type reads as 0 and matches no case.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_details_infoset);
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_info_set);
        Bundle extras = getIntent().getExtras();
        type = extras.getInt("type");
        // initView runs after type is read because it uses type to pick the text or email field.
        // It runs before the switch because every case writes to the views it looks up.
        initView();
        switch (type) {
            // Nickname: the filter allows 9 characters, but the TextWatcher deletes the 9th as
            // soon as it is typed, so the usable limit matches the "/8" counter.
            case 1:
                normalTopBar.setTile(R.string.fra_me_nick);
                infoSet.setHint(R.string.fra_me_nickname_hint);
                tips.setVisibility(View.VISIBLE);
                // The counter is set before setText below, so the watcher's onTextChanged then
                // replaces it with the real length, e.g. "(5/8)" for a five-letter name.
                tips.setText("(0/8)");
                max = 9;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                // The msg extra must be non-null here and in most cases below. The not-set
                // placeholder string leaves the field empty so the hint shows; longer values are
                // cut to 8, e.g. 10 characters become their first 8.
                String strInfo = getIntent().getStringExtra("msg");
                if (!strInfo.equals(getString(R.string.fra_me_job_noset))) {
                    if (strInfo.length() > 8) {
                        strInfo = strInfo.substring(0, 8);
                    }
                    infoSet.setText(strInfo);

                }

                // Taken after truncation, so an untouched 10-character name counts as unchanged on
                // back and is not resent.
                ischange = infoSet.getText().toString();
                break;
            // Phone change: this also shows the verification-code row, and the number is saved
            // only after the code validates.
            case 3:
                normalTopBar.setTile(R.string.me_phone);
                infoSet.setHint(R.string.fra_me_phone_hint);
                max = 11;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                rel_phonecode.setVisibility(View.VISIBLE);
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                    // Enables the get-code button only when the stored number is exactly 11
                    // characters long.
                    tv_getcode_button.setClickable(getIntent().getStringExtra("msg").length() == 11 ? true : false);
                }
                // Stores the raw extra, which may be the not-set placeholder rather than the field
                // text.
                ischange = getIntent().getStringExtra("msg");

                break;

            // Email mode: initView has already swapped in the email field, and its 35-character
            // cap is enforced by the filter alone.
            case 4:
                normalTopBar.setTile(R.string.me_emile);
                emil_edittext.setHint(R.string.fra_me_emile_hint);
                tips.setVisibility(View.VISIBLE);
                tips.setText("(0/35)");
                max = 35;
                emil_edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    emil_edittext.setText(getIntent().getStringExtra("msg"));
                }
                ischange = getIntent().getStringExtra("msg");
                break;

            // Shows the web-search link; no ischange is set, and the save button returns the value
            // locally after the checks in initEvent.
            case 6:
                ll_webview.setVisibility(View.VISIBLE);
                tips.setVisibility(View.GONE);
                normalTopBar.setTile(R.string.fra_me_job_jbid);
                infoSet.setHint(R.string.fra_me_ids_code_hint);
                max = 51;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }
                break;
            // Real name: from decides between returning the value to the caller and uploading it.
            case 2:
                from = getIntent().getExtras().getInt("from");
                normalTopBar.setTile(R.string.me_name);
                infoSet.setHint(R.string.fra_me_truename_hint);
                tips.setVisibility(View.VISIBLE);
                tips.setText("(0/8)");
                max = 9;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                String trueName = getIntent().getStringExtra("msg");
                if (!trueName.equals(getString(R.string.fra_me_job_noset))) {
                    if (trueName.length() > 8) {
                        trueName = trueName.substring(0, 8);
                    }
                    infoSet.setText(trueName);
                }
                ischange = infoSet.getText().toString();
                break;

            // Same input rules as type 2, but with no counter; save returns the text under "data"
            // without a server call.
            case 7:
                normalTopBar.setTile(R.string.me_name);
                infoSet.setHint(R.string.fra_me_truename_hint);
                max = 9;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                String get_trueName = getIntent().getStringExtra("msg");
                if (!get_trueName.equals(getString(R.string.fra_me_job_noset))) {
                    if (get_trueName.length() > 8) {
                        get_trueName = get_trueName.substring(0, 8);
                    }
                    infoSet.setText(get_trueName);
                }
                break;
            // ID card: the 20-character cap leaves validation to IDCardCheckUtils when the user
            // saves.
            case 8:
                normalTopBar.setTile(R.string.healthrecord_idcard);
                infoSet.setHint(R.string.healthrecord_idcard_hint);
                max = 20;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }

                break;
            // Types 9 to 12 apply only a length cap and return the text under "data" on save, with
            // no upload.
            case 9:
                normalTopBar.setTile(R.string.healthrecord_nation);
                infoSet.setHint(R.string.healthrecord_nation_hint);
                max = 7;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }
                break;
            case 10:
                normalTopBar.setTile(R.string.healthrecord_nationality);
                infoSet.setHint(R.string.healthrecord_nationality_hint);
                max = 7;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }
                break;
            case 11:
                normalTopBar.setTile(R.string.healthrecord_native_place);
                infoSet.setHint(R.string.healthrecord_native_place_hint);
                max = 51;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }
                break;
            case 12:
                normalTopBar.setTile(R.string.healthrecord_occupation);
                infoSet.setHint(R.string.healthrecord_occupation_hint);
                max = 13;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }
                break;
            // Same phone flow as type 3, but it does not record ischange, so only the save button
            // acts; back just closes.
            case 13:
                normalTopBar.setTile(R.string.me_phone);
                infoSet.setHint(R.string.fra_me_phone_tips);
                max = 11;
                rel_phonecode.setVisibility(View.VISIBLE);
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max),});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                    tv_getcode_button.setClickable(getIntent().getStringExtra("msg").length() == 11 ? true : false);
                }
                break;
            // Same email field as type 4, but save returns the address under "data" instead of
            // uploading it.
            case 14:
                normalTopBar.setTile(R.string.me_emile);
                emil_edittext.setHint(R.string.fra_me_emile_hint);
                tips.setVisibility(View.VISIBLE);
                tips.setText("(0/35)");
                max = 35;
                emil_edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    emil_edittext.setText(getIntent().getStringExtra("msg"));
                }
                break;
            // Postcode: checked as numeric on save, then uploaded through postInfo.
            case 15:
                normalTopBar.setTile(R.string.healthrecord_zipcode);
                infoSet.setHint(R.string.healthrecord_zipcode_hint);
                max = 9;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }
                break;
            // Remark name for a contact; the id extra is needed by addRemarkName after the token
            // arrives.
            case 16:
                userid = getIntent().getStringExtra("id");
                normalTopBar.setTile(R.string.chat_msg_remarks_name);
                infoSet.setHint(R.string.contact_remack_hint);
                max = 9;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }
                break;
            // Name that must be non-empty on save and is then uploaded through postInfo.
            case 17:
                normalTopBar.setTile(R.string.me_name);
                infoSet.setHint(R.string.fra_me_truename_hint);
                max = 9;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                String get_trueName1 = getIntent().getStringExtra("msg");
                if (!get_trueName1.equals(getString(R.string.fra_me_job_noset))) {
                    if (get_trueName1.length() > 8) {
                        get_trueName1 = get_trueName1.substring(0, 8);
                    }
                    infoSet.setText(get_trueName1);
                }
                break;
            // ID card like type 8, but a valid number is uploaded and stored locally as idcard.
            case 18:
                normalTopBar.setTile(R.string.healthrecord_idcard);
                infoSet.setHint(R.string.healthrecord_idcard_hint);
                max = 20;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
                    infoSet.setText(getIntent().getStringExtra("msg"));
                }
                break;

            // Group name: the filter is 16, so the watcher trims at 16 and existing names are cut
            // to 15.
            case 19:
                normalTopBar.setTile(R.string.Modify_the_groupname);
                infoSet.setHint(R.string.Modify_the_new_groupname_tips);
                max = 16;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                String groupName = getIntent().getStringExtra("msg");
                if (!groupName.equals(getString(R.string.fra_me_job_noset))) {
                    if (groupName.length() > 15) {
                        groupName = groupName.substring(0, 15);
                    }
                    infoSet.setText(groupName);
                }
                break;

            // Member display name in a group, returned under "myname"; it must not be empty.
            case 20:
                normalTopBar.setTile(R.string.fra_me_nick);
                infoSet.setHint(R.string.Modify_my_groupname_tips);
                max = 9;
                infoSet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                String mygroupName = getIntent().getStringExtra("msg");
                if (!mygroupName.equals(getString(R.string.fra_me_job_noset))) {
                    if (mygroupName.length() > 8) {
                        mygroupName = mygroupName.substring(0, 8);
                    }
                    infoSet.setText(mygroupName);
                }
                break;
            default:
                break;
        }
        // Runs after the switch because setSendVisibility depends on type and the listeners need
        // the views configured above.
        initEvent();

    }

    private void initView() {
        ll_webview = (LinearLayout) findViewById(R.id.ll_webview);
        tv_search_fromweb = (TextView) findViewById(R.id.tv_search_fromweb);
        tv_search_fromweb.setOnClickListener(this);
        // One progress dialog is shared by all server paths; postInfo's and findToken's error
        // paths dismiss it.
        progress = new ProgressDialogUtils(this);
        infoSet = (LineEditText) findViewById(R.id.me_details_infoset_edit);
        emil_edittext = (AutoTextView) findViewById(R.id.emil_edittext);
        // Only one of the two inputs is visible and watched, so the TextWatcher reads the field
        // that matches type.
        if (type == 4 || type == 14) {
            emil_edittext.setVisibility(View.VISIBLE);
            infoSet.setVisibility(View.GONE);
            emil_edittext.addTextChangedListener(mTextWatcher);
            // The keyboard request is posted with a 100 ms delay so it runs after onCreate has
            // returned and the window is up, not during setup.
            emil_edittext.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager
                            .showSoftInput(emil_edittext, 0);
                }
            }, 100);
        } else {
            emil_edittext.setVisibility(View.GONE);
            infoSet.setVisibility(View.VISIBLE);
            // The watcher is attached before tips exists; no text is set until onCreate's switch,
            // which comes after tips is looked up below.
            infoSet.addTextChangedListener(mTextWatcher);
            infoSet.setOnClickListener(this);
            infoSet.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager
                            .showSoftInput(infoSet, 0);
                }
            }, 100);

        }

        btn_clear = (ImageView) findViewById(R.id.me_details_infoset_img);
        btn_clear.setOnClickListener(this);
        tips = (TextView) findViewById(R.id.me_details_infoset_tips);
        edtPhoneCode = (EditText) findViewById(R.id.txt_phonecode);
        // The verification code is entered with a phone keypad.
        edtPhoneCode.setInputType(InputType.TYPE_CLASS_PHONE);
        rel_phonecode = (RelativeLayout) findViewById(R.id.rel_phonecode);
        tv_getcode_button = (TextView) findViewById(R.id.tv_getcode_button);
        // Setting the listener makes the view clickable, so it must come before the
        // setClickable(false) calls in onCreate and the watcher, or they would be undone.
        tv_getcode_button.setOnClickListener(this);

    }

    private void initEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For types 1 to 4, back doubles as save because their send button is hidden.
                hideSoftKeyboard();
                if (type == 1 || type == 2 || type == 3 || type == 4) {
                    // Type 4 compares the email field and the others compare infoSet; an unchanged
                    // value just closes the screen.
                    if ((type == 4 && !ischange.equals(emil_edittext.getText().toString())) || (type != 4 && !ischange.equals(infoSet.getText().toString()))) {
                        switch (type) {
                            case 1:
                                progress.show(getString(R.string.comm_loading));
                                // Nickname saving goes token, then handler code 2, then postInfo;
                                // the dialog stays up until postInfo finishes or fails.
                                findToken(2);
                                break;
                            case 2:
                                if (from == 1) {
                                    setResult(RESULT_OK, new Intent().putExtra("dataForInput", infoSet.getText().toString()));
                                    finish();
                                } else {
                                    progress.show(getString(R.string.comm_loading));
                                    findToken(2);
                                }
                                break;
                            // A changed phone number is dropped on back, because saving it needs
                            // the code check run from the save button.
                            case 3:
                                finish();
                                break;
                            case 4:
                                // The address must be non-empty with "@" after the first
                                // character: "a@b" passes, while "@b" (index 0) and "ab" (index
                                // -1) are rejected.
                                if (!emil_edittext.getText().toString().equals("") && emil_edittext.getText().toString().indexOf("@") > 0) {
                                    progress.show(getString(R.string.comm_loading));
                                    findToken(2);
                                } else {
                                    ToastUtil.show(Me_details_InfoSetActivity.this, R.string.fra_me_emile_tips);
                                    // An invalid address is reverted to the opening value and the
                                    // screen closes without saving.
                                    emil_edittext.setText(ischange);
                                    finish();
                                }
                                break;
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        // Types 1, 2 and 4 save through back, so their save button is hidden; every other type
        // saves only through it.
        if (type == 1 || type == 2 || type == 4) {
            normalTopBar.setSendVisibility(false);
        } else {
            normalTopBar.setSendVisibility(true);
        }
        normalTopBar.setSendName(R.string.comm_save);
        normalTopBar.setOnSendListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        progress.show(getString(R.string.comm_loading));
                        findToken(2);
                        break;
                    case 2:
                        if (from == 1) {
                            setResult(RESULT_OK, new Intent().putExtra("dataForInput", infoSet.getText().toString()));
                            finish();
                        } else {
                            progress.show(getString(R.string.comm_loading));
                            findToken(2);
                        }
                        break;
                    case 3:
                    case 13:
                        // Empty text, a length other than 11, or a number failing isMobileNO each
                        // give their own notice before the code is looked at.
                        if (TextUtils.isEmpty(infoSet.getText())) {
                            ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.phone_error));
                        } else if (infoSet.getText().length() == 11 && isMobileNO(infoSet.getText().toString())) {
                            if (TextUtils.isEmpty(edtPhoneCode.getText())) {
                                ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.phonecode_error));
                            } else if (edtPhoneCode.getText().length() != 4) {
                                ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.phonecode_number_error));
                            } else {
                                findToken(3);
                            }
                        } else {
                            ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.phone_number_error));
                        }
                        break;
                    case 4:
                        if (!emil_edittext.getText().toString().equals("") && emil_edittext.getText().toString().indexOf("@") > 0) {
                            progress.show(getString(R.string.comm_loading));
                            findToken(2);
                        } else {
                            ToastUtil.show(Me_details_InfoSetActivity.this, R.string.fra_me_emile_tips);
                        }
                        break;

                    // Accepts 5 letters followed by at least 4 digits, e.g. "ABCDE1234";
                    // "ABCD12345" fails because its first five characters are not all letters.
                    case 5:
                        if (infoSet.getText().toString().replaceAll
                                ("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length() == 0) {
                            // Length above 8 with a 5-letter prefix guarantees the digit suffix
                            // has at least 4 characters, so the later length check always holds.
                            if (infoSet.getText().toString().length() > 8
                                    && infoSet.getText().toString().substring(0, 5).matches("[a-zA-Z]+")) {
                                if (infoSet.getText().toString().substring(5, infoSet.getText()
                                        .toString().length()).matches("[0-9]+")
                                        &&
                                        infoSet.getText().toString().substring(5, infoSet.getText()
                                                .toString().length()).length() > 3
                                        ) {
                                    progress.show(getString(R.string.comm_loading));
                                    findToken(2);
                                } else {
                                    ToastUtil.show(Me_details_InfoSetActivity.this, R.string.fra_me_code_false_tips);

                                }

                            } else {
                                ToastUtil.show(Me_details_InfoSetActivity.this, R.string.fra_me_code_false_tips);
                            }
                        } else {
                            ToastUtil.show(Me_details_InfoSetActivity.this, R.string.fra_me_code_false_tips);
                        }
                        break;
                    case 6:
                        int count = 0;
                        // With no capture groups, groupCount is 0, so the inner loop adds exactly
                        // 1 per match and count equals the number of ideographs found.
                        Pattern pt = Pattern.compile("[\\u4e00-\\u9fa5]");
                        Matcher mt = pt.matcher(infoSet.getText().toString());
                        while (mt.find()) {
                            for (int i = 0; i <= mt.groupCount(); i++) {
                                count++;
                            }
                        }
                        // Passing needs both no ideographs and only the listed classes, so the
                        // value may hold only letters, digits, hyphens, underscores and
                        // whitespace.
                        if (infoSet.getText().toString().replaceAll
                                ("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length() == 0 && count == 0) {
                            setResult(RESULT_OK, new Intent().putExtra("dataForInput", infoSet.getText().toString()));
                            finish();
                        } else {
                            ToastUtil.show(Me_details_InfoSetActivity.this, R.string.fra_me_code_false_tips);
                        }
                        break;
                    // Returned under "data", while types 1 to 6 use "dataForInput"; callers read
                    // the key that matches the type they launched.
                    case 7:
                        setResult(RESULT_OK, new Intent().putExtra("data", infoSet.getText().toString()));

                        finish();
                        break;

                    case 8:

                        // Starts as "error", so if the validator throws, the message stays
                        // non-empty and the input is rejected with that word as the notice.
                        String resultMsg = "error";
                        try {
                            resultMsg = IDCardCheckUtils.IDCardValidate(infoSet.getText().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The validator is treated as returning an empty string for a valid number
                        // and otherwise a message to show.
                        if (TextUtils.isEmpty(resultMsg)) {

                            setResult(RESULT_OK, new Intent().putExtra("data", infoSet.getText().toString()));

                            finish();

                        } else {

                            ToastUtil.show(Me_details_InfoSetActivity.this, resultMsg);

                        }

                        break;

                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        setResult(RESULT_OK, new Intent().putExtra("data", infoSet.getText().toString()));

                        finish();
                        break;

                    case 14:
                        // Same "@" rule as type 4, but a passing address goes back to the caller
                        // under "data".
                        if (!emil_edittext.getText().toString().equals("") && emil_edittext.getText().toString().indexOf("@") > 0) {
                            setResult(RESULT_OK, new Intent().putExtra("data", emil_edittext.getText().toString()));

                            finish();
                        } else {
                            ToastUtil.show(Me_details_InfoSetActivity.this, R.string.fra_me_emile_tips);
                        }

                        break;
                    case 15:

                        String code = infoSet.getText().toString();
                        // Accepts an optional sign and digits with an optional fraction such as
                        // "12.5"; because the second branch is optional, an empty field or a lone
                        // sign also matches.
                        if (code.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
                            findToken(2);
                        } else {
                            ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.healthrecord_moreinfo_tips));

                        }

                        break;
                    case 16:
                        // No progress dialog is shown for the remark-name request, which finishes
                        // the screen itself on success.
                        hideSoftKeyboard();
                        findToken(0);
                        break;
                    case 17:
                        // Only an empty field is refused here; the 8-character limit was already
                        // enforced while typing.
                        if (infoSet.getText().toString().equals("")) {
                            ToastUtil.show(Me_details_InfoSetActivity.this, R.string.fra_me_job_setall);
                        } else {
                            findToken(2);

                        }

                        break;
                    case 18:

                        String resultMsg1 = "error";

                        try {
                            // Same check as type 8, but a valid number goes through findToken(2)
                            // to the server.
                            resultMsg1 = IDCardCheckUtils.IDCardValidate(infoSet.getText().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(resultMsg1)) {


                            findToken(2);


                        } else {

                            ToastUtil.show(Me_details_InfoSetActivity.this, resultMsg1);

                        }

                        break;
                    case 19:
                        if (infoSet.getText().toString().equals("")) {
                            ToastUtil.show(Me_details_InfoSetActivity.this, R.string.Modify_the_groupname_tips);
                        } else {

                            // Returned under "groupname"; the caller applies it, and no request is
                            // made here.
                            setResult(RESULT_OK, new Intent().putExtra("groupname", infoSet.getText().toString()));

                            finish();
                        }
                        break;
                    case 20:
                        if (infoSet.getText().toString().equals("")) {
                            ToastUtil.show(Me_details_InfoSetActivity.this, R.string.healthrecord_context_nonull);
                        } else {

                            setResult(RESULT_OK, new Intent().putExtra("myname", infoSet.getText().toString()));

                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /***
     * 获取token后调用添加备注姓名接口
     */
    protected void addRemarkName(String token) {
        // The contact must exist in the local database; its stored type, together with the user's
        // role, chooses the endpoint and parameter names.
        int contactType = DBManager.getInstance().getContactById(userid).getType();
        // Type 0 counts as a medical member only when the current user is not a patient; any other
        // contact type always does.
        boolean isMedicalMember = contactType == 0 ? !HtkHelper.getInstance().isPatient() : true;
        RequestParams param = new RequestParams();
        param.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        param.put("token", token); // 当前操作用户ID获取的Token
        if (isMedicalMember) {
            param.put("memberuserid", userid); // 就诊人用户ID
            param.put("remarkname", infoSet.getText().toString()); // 备注名
        } else {
            param.put("friendid", userid); // 好友用户ID
            param.put("friendName", infoSet.getText().toString()); // 好友备注名称
        }

        GetDataFromServer gdf = new GetDataFromServer();
        // The same text goes to either the member or the friend endpoint, as picked above.
        gdf.postData(param, isMedicalMember ? UrlManager.UPDATE_MEDICAL_MEMBER_NAME : UrlManager.UPDATE_FRIEND_NAME,
                new ObjectCallBack<Account>() {
                    @Override
                    public void onSuccess(Account mResultData) {
                        ContentValues values = new ContentValues();
                        // Both branches store the field text, so an empty field clears the stored
                        // remark.
                        if (infoSet.getText().toString().equals("")) {
                            values.put("remarkname", "");
                        } else {
                            values.put("remarkname", infoSet.getText().toString());
                        }
                        // Updates both the helper's copy and the contacts table, so the new name
                        // shows without a reload.
                        HtkHelper.getInstance().updateRemarkName(userid, infoSet.getText().toString());

                        DBManager.getInstance().updateContact(userid, values);
                        // The caller gets the new name under "remarks", and other screens hear
                        // about it through the broadcast.
                        setResult(
                                RESULT_OK,
                                new Intent().putExtra(
                                        "remarks", infoSet.getText().toString()));
                        sendBrocast(userid);
                        finish();
                    }

                    @Override
                    public void onSuccess(List<Account> listData) {

                    }

                    @Override
                    public void onSuccessMsg(String msg) {

                    }

                    @Override
                    public void onError(int errorno, String strMsg) {
                        // With a network, the server's message is shown; without one, a generic
                        // no-connection notice is shown.
                        if (NetUtils.hasNetwork(
                                Me_details_InfoSetActivity.this)) {
                            ToastUtil.show(Me_details_InfoSetActivity.this,
                                    strMsg);
                        } else {
                            ToastUtil.show(
                                    Me_details_InfoSetActivity.this,
                                    getString(R.string.comm_no_netconnect));
                        }
                    }
                });
    }

    private void sendBrocast(String userid) {
        // The broadcast carries only the "remarks" action; the userid argument is not placed in
        // the intent, so receivers get no extras.
        Intent intent = new Intent();
        intent.setAction("remarks");
        sendBroadcast(intent);
    }


    /**
     * 提交个人信息
     */
    protected void postInfo(String token) {
        // Account type code: 1 for a doctor, 2 for a doctor's agent, 0 for everyone else; the
        // doctor check is tested first.
        int accountType;
        if (HtkHelper.getInstance().isDoctor()) {
            accountType = 1;
        } else if (HtkHelper.getInstance().isDocAgent()) {
            accountType = 2;
        } else {
            accountType = 0;
        }
        RequestParams param = new RequestParams();
        param.put("curUserid", HtkHelper.getInstance().getCurrentUsernID());
        param.put("type", accountType);
        param.put("token", token);
        // Sends one field per request, named after the type; types with no case here send only the
        // user id, type and token.
        switch (type) {
            case 1:
                param.put("nickname", infoSet.getText().toString());
                break;
            case 2:
                param.put("truename", infoSet.getText().toString());
                break;
            case 3:
            case 13:
                param.put("mobile", infoSet.getText().toString());
                break;
            case 4:
                param.put("email", emil_edittext.getText().toString());
                break;
            case 5:
                param.put("code", infoSet.getText().toString());
                break;
            case 15:
                param.put("postcode", infoSet.getText().toString());
                break;
            case 17:
                param.put("truename", infoSet.getText().toString());
                break;
            case 18:
                param.put("identitycard", infoSet.getText().toString());
                break;
        }
        GetDataFromServer gdf = new GetDataFromServer();
        gdf.postData(param, UrlManager.UPDATE_ACCOUNT_BASEINFO,
                new ObjectCallBack<DoctorCustom>() {
                    @Override
                    public void onSuccess(DoctorCustom mResultData) {
                        ContentValues values = new ContentValues();
                        Intent intent = new Intent();
                        switch (type) {
                            case 1:
                                values.put("nickname", infoSet.getText().toString());
                                DBManager.getInstance()
                                        .updateAccount(
                                                HtkHelper.getInstance().getCurrentUsernID(),
                                                values);
                                intent.putExtra("dataForInput",
                                        infoSet.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 2:
                                values.put("truename", infoSet.getText().toString());
                                DBManager.getInstance()
                                        .updateAccount(
                                                HtkHelper.getInstance().getCurrentUsernID(),
                                                values);
                                intent.putExtra("dataForInput",
                                        infoSet.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 3:
                            case 13:
                                values.put("mobile", infoSet.getText().toString());
                                DBManager.getInstance()
                                        .updateAccount(
                                                HtkHelper.getInstance().getCurrentUsernID(),
                                                values);
                                intent.putExtra("dataForInput", infoSet.getText()
                                        .toString());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 4:
                                values.put("email", emil_edittext.getText().toString());
                                DBManager.getInstance()
                                        .updateAccount(
                                                HtkHelper.getInstance().getCurrentUsernID(),
                                                values);
                                intent.putExtra("dataForInput", emil_edittext.getText()
                                        .toString());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 5:
                                values.put("code", infoSet.getText().toString());
                                DBManager.getInstance()
                                        .updateAccount(
                                                HtkHelper.getInstance().getCurrentUsernID(),
                                                values);
                                intent.putExtra("dataForInput",
                                        infoSet.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 15:
                                values.put("postcode", infoSet.getText().toString());
                                DBManager.getInstance()
                                        .updateAccount(
                                                HtkHelper.getInstance().getCurrentUsernID(),
                                                values);
                                // Postcode is returned under "data", matching the locally handled
                                // health-record types rather than "dataForInput".
                                setResult(RESULT_OK, new Intent().putExtra("data", infoSet.getText().toString()));

                                finish();
                                break;

                            case 17:
                                values.put("truename", infoSet.getText().toString());
                                DBManager.getInstance()
                                        .updateAccount(
                                                HtkHelper.getInstance().getCurrentUsernID(),
                                                values);
                                intent.putExtra("dataForInput",
                                        infoSet.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 18:
                                // The server parameter is identitycard, but the local column
                                // written is idcard.
                                values.put("idcard", infoSet.getText().toString());
                                DBManager.getInstance()
                                        .updateAccount(
                                                HtkHelper.getInstance().getCurrentUsernID(),
                                                values);
                                intent.putExtra("dataForInput",
                                        infoSet.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                        }


                    }

                    @Override
                    public void onSuccess(List<DoctorCustom> listData) {

                    }

                    @Override
                    public void onSuccessMsg(String msg) {
                        Log.d("上传成功信息：", msg);
                    }

                    @Override
                    public void onError(int errorno, String strMsg) {
                        Log.d("上传医生信息错误信息：", strMsg);
                        // The error path dismisses the shared dialog so the user can edit and
                        // retry.
                        if (NetUtils.hasNetwork(Me_details_InfoSetActivity.this)) {
                            ToastUtil.show(Me_details_InfoSetActivity.this, strMsg);
                        } else {
                            ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.comm_no_netconnect));
                        }
                        progress.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_details_infoset_img:
                // Clears both fields, since only one is visible and this handler does not check
                // type.
                infoSet.setText("");
                emil_edittext.setText("");
                break;
            case R.id.tv_getcode_button:
                // The button is reachable only while it is clickable, that is, with a valid
                // 11-digit number and no countdown running.
                findToken(4);
                break;
            case R.id.tv_search_fromweb:
                // Opens a fixed web page in whichever app handles ACTION_VIEW; nothing comes back
                // to this screen.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://zgcx.nhfpc.gov.cn/doctorsearch.aspx");
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }

    /**
     * A single watcher serves whichever field initView made visible; temp holds the latest text
     * from onTextChanged for use in afterTextChanged.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        public void afterTextChanged(Editable arg0) {
            if (type == 4 || type == 14) {
                // For email, reaching the 35-character filter cap only shows a notice naming max;
                // the filter has already blocked any further input.
                if (temp.length() == max) {
                    ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.fra_me_textlong1) + String.valueOf(max) + getString(R.string.fra_me_textlong));

                }
            } else if (type == 3 || type == 13) {
                // Keeps the get-code button enabled only for a valid 11-digit mobile number while
                // no countdown is running, and greys it out otherwise.
                if (!TextUtils.isEmpty(infoSet.getText())
                        && infoSet.getText().toString().length() == 11
                        && isMobileNO(infoSet.getText().toString())
                        && !isCounting) {
                    tv_getcode_button.setClickable(true);
                    tv_getcode_button.setTextColor(Color.WHITE);
                    tv_getcode_button.setBackgroundResource(R.drawable.btn_login_bg);
                } else {
                    tv_getcode_button.setClickable(false);
                    tv_getcode_button.setTextColor(getResources().getColor(R.color.bj_gray));
                    tv_getcode_button.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                }
            } else {

                editStart = infoSet.getSelectionStart();
                editEnd = infoSet.getSelectionEnd();
                // A selection start of 0 is treated as "no cursor", so the deletion point falls
                // back to the end of the text.
                if (editStart == 0) {
                    editStart = arg0.length();
                    editEnd = editStart;
                }
                // The filter lets the text reach max, so reaching it removes the newest character:
                // with max 9, typing a 9th letter drops it and the notice states 8 as the limit.
                if (temp.length() == max) {

                    ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.fra_me_textlong1) + String.valueOf(max - 1) + getString(R.string.fra_me_textlong));
                    // Deletes the character just before the cursor. Setting the text again
                    // re-enters this watcher, but the length is then max - 1, so it does not loop.
                    arg0.delete(editStart - 1, editEnd);
                    infoSet.setText(arg0);
                    // Puts the cursor at the end, because setText resets the selection.
                    infoSet.setSelection(infoSet.getText().toString().length());

                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Stored for afterTextChanged, which needs the length after the edit.
            temp = s;

            // The counter only updates once tips holds non-empty text, which onCreate sets only
            // for types 1, 2, 4 and 14.
            if (tips.getText() != null && tips.getText().toString() != "" && !TextUtils.isEmpty(tips.getText().toString())) {
                if (type == 1 || type == 2) {
                    tips.setText("(" + s.length() + "/8)");
                } else if (type == 4 || type == 14) {
                    tips.setText("(" + s.length() + "/35)");
                }
            }

        }

    };

    @Override
    public void onDestroy() {
        // Flags the countdown thread before teardown; the thread then skips its remaining ticks
        // without sleeping.
        stopThread = true;
        super.onDestroy();
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // matches() requires the whole string to fit the pattern, so this alone also enforces
        // exactly 11 characters; callers check for empty text first, because a null argument would
        // throw.
        return mobiles.matches(telRegex);
    }

    /**
     * The parameter shadows the type field: here it is the handler code (0, 2, 3 or 4) that
     * decides which request runs once the token arrives.
     */
    private void findToken(final int type) {


        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo) {

                // The token comes back through the handler, so the request method reads view text
                // on the main thread.
                Message msg = new Message();
                msg.what = type;
                msg.getData().putString("token", tokenInfo.getToken());
                handler.sendMessage(msg);

            }

            // If no token is returned, no handler message is sent; the loading dialog is closed
            // and a notice is shown instead.
            @Override
            public void onError(String s) {
                // Both error overloads share one path, so a failed token lookup is reported the
                // same way whichever one fires.
                onTokenError(s);
            }

            @Override
            public void onError(int i, String s) {
                onTokenError(s);
            }
        });
    }

    /**
     * Posted to the handler so the dialog and notices run on the main thread; an empty message
     * with a network shows nothing, but the dialog still closes.
     */
    private void onTokenError(final String s) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                if (!NetUtils.hasNetwork(Me_details_InfoSetActivity.this)) {
                    ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.comm_no_netconnect));
                } else if (!TextUtils.isEmpty(s)) {
                    ToastUtil.show(Me_details_InfoSetActivity.this, s);
                }
            }
        });
    }

    /**
     * 验证手机验证码
     */

    private void provingCode(String token) {
        // Sends the number and code for checking; the number is not saved until this passes.
        RequestParams param = new RequestParams();
        param.put("mobile", infoSet.getText().toString());
        param.put("verificationCode", edtPhoneCode.getText().toString());
        param.put("token", token);
        GetDataFromServer gdf = new GetDataFromServer();
        gdf.postData(param,
                UrlManager.VALIDATE_PHONE_VERIFICATION_CODE,
                new ObjectCallBack<Account>() {
                    @Override
                    public void onSuccess(Account mResultData) {


                    }

                    @Override
                    public void onSuccess(List<Account> listData) {

                    }

                    // Success is signalled here rather than in onSuccess(Account), which is empty;
                    // only then does the dialog appear and postInfo run with a new token.
                    @Override
                    public void onSuccessMsg(String msg) {
                        progress.show(getString(R.string.comm_loading));
                        findToken(2);
                    }

                    @Override
                    public void onError(int errorno, String strMsg) {
                        ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.regist_getphonecode_error));
                    }
                });
    }

    /**
     * 获取验证码并倒数时间
     */

    private void getPhoneCode(String token) {
        // Account type is worked out the same way as in postInfo.
        int accountType;
        if (HtkHelper.getInstance().isDoctor()) {
            accountType = 1;
        } else if (HtkHelper.getInstance().isDocAgent()) {
            accountType = 2;
        } else {
            accountType = 0;
        }
        RequestParams param = new RequestParams();
        param.put("phone", infoSet.getText().toString());
        param.put("userType", accountType);
        param.put("optType", 3);
        param.put("token", token);
        GetDataFromServer gdf = new GetDataFromServer();
        gdf.postData(param, UrlManager.GET_PHONE_VERIFICATION_CODE,
                new ObjectCallBack<Account>() {
                    @Override
                    public void onSuccess(Account mResultData) {

                        // isCounting is set before the thread starts, so a text change during the
                        // countdown cannot re-enable the button.
                        isCounting = true;
                        tv_getcode_button.setClickable(false);
                        tv_getcode_button.setTextColor(getResources().getColor(R.color.bj_gray));
                        tv_getcode_button.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                        new Thread() {
                            public void run() {
                                // Sends 151 ticks, from 150 down to 0, one second apart; the first
                                // shows 150 at once and the 0 tick restores the button about 150
                                // seconds later.
                                for (int i = 150; i >= 0; i--) {
                                    // Once stopThread is set, the loop runs its remaining
                                    // iterations with no message and no sleep, so the thread ends
                                    // almost at once.
                                    if (!stopThread) {
                                        try {
                                            android.os.Message msg = new android.os.Message();
                                            msg.what = 1;
                                            msg.getData().putInt("time", i);
                                            handler.sendMessage(msg);
                                            sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        }.start();
                    }

                    @Override
                    public void onSuccess(List<Account> listData) {

                    }

                    @Override
                    public void onSuccessMsg(String msg) {

                    }

                    @Override
                    public void onError(int errorno, String strMsg) {
                        // Only an error message exactly equal to "2" produces a notice; any other
                        // failure leaves the button enabled with no feedback.
                        if (strMsg.equals("2")) {
                            ToastUtil.show(Me_details_InfoSetActivity.this, getString(R.string.getphonecode_error_tips));
                        }
                    }
                });
    }
}
