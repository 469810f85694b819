/*
 * Shows one of a doctor's online consultation time slots so the patient can confirm it, book it
 * and then pay for it, under a header with the doctor's avatar, name, title and code. Views are
 * wired only when a network is available. Each server request first gets a token through
 * findToken, whose callback posts a what code to mHandler; the handler then runs the matching
 * request for the slot, the doctor info, the booking or the account lookup. The slot is held in
 * docnetschetimeCustom, and showView sets the send button from it, from local DBManager records
 * and from the current time. The paystatus flag switches that button from booking to starting
 * PayActivity, and a successful pay result marks the appointment paid locally.
 */
package com.seldeto.medicalcare.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.qrcode.Me_QrcodeImgActivity;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.wxapi.PayActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ContactNetHealthInquiryConfirmAppointmentActivity extends BaseActivity implements OnClickListener {

    private NormalTopBar normalTopBar;
    private ProgressDialogUtils dialogUtils;
    private TextView tv_appointment_tips, txtDoctorNickName, txtDoctorJobname, chat_id;
    private LinearLayout llAppointmentByTime, llAppointmentByTimes, ll_appointment_tips;
    private TextView txt_server_regulation_tip, txt_FeeMinute, txt_start_price, txt_prepay_time, txt_prepay_fee,
            txt_total_fee, txt_total_time, txt_time_quantum_by_time, txt_time_quantum_by_times;
    /**
     * Read-only switch images showing which chat features the slot allows; showView sets only
     * their backgrounds.
     */
    private ImageView sbtischattext, sbtnIsPhotograph, sbtnIsSelectSendImg, sbtnIsSendLocation, sbtnIsSendFile,
            sbtnIsSendVideoFile, sbtnIsVoiceCall, sbtnIsVideoCall, headicon;
    private TextView txtOneTimeFee;
    /**
     * Overtime minutes to prepay when charging is per minute; every reader parses its text with
     * Long.valueOf and treats empty text as 0.
     */
    private LineEditText edt_overtimeoneminutefee;
    private ScrollView sv_appointment;
    /**
     * Holds the "type" extra: 1 means the slot arrives as a serialized extra and is shown at once,
     * any other value means it is fetched from the server.
     */
    private int type;
    /**
     * Optional "patientid" extra; when non-empty it is sent as the patient in the slot query.
     */
    private String patientid;
    /**
     * The "userid" extra: the doctor whose slot is shown, sent as doctorid in the slot and
     * doctor-info queries and passed to the QR, details and empower screens.
     */
    private String userId;
    private RelativeLayout fra_me_item_account;
    /**
     * 亮码
     */
    private ImageView chat_qr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_nethealthinquiry_confirmappointment);
        dialogUtils = new ProgressDialogUtils(this);
        if (NetUtils.hasNetwork(this)) {
            type = getIntent().getExtras().getInt("type");
            // 添加导航栏
            normalTopBar = (NormalTopBar) findViewById(R.id.topbar_contact_nethealthinquiry_confirmappointment);
            normalTopBar.setTile(R.string.confirm_appointment);
            // normalTopBar and these two views must be found before initEvent, which attaches
            // listeners to all three.
            edt_overtimeoneminutefee = (LineEditText) findViewById(R.id.edt_overtimeoneminutefee);
            sv_appointment = (ScrollView) findViewById(R.id.sv_appointment);
            // 注册事件
            initEvent();
            // Runs after initEvent because initEvent sets the send button to booking mode, and
            // showView, called from here when type is 1, may then hide it or relabel it for
            // paying; the reverse order would undo that.
            initView();
        } else {
            // Offline, only the no-connection layout and its back button are set up, and no
            // request is made.
            setContentView(R.layout.comm_nonetconnecting);
            normalTopBar = (NormalTopBar) findViewById(R.id.topbar_contact_nethealthinquiry_confirmappointment);
            normalTopBar.setTile(R.string.confirm_appointment);
            normalTopBar.setOnBackListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactNetHealthInquiryConfirmAppointmentActivity.this.hideSoftKeyboard();
                    ContactNetHealthInquiryConfirmAppointmentActivity.this.finish();
                }
            });
        }
    }

    /**
     * Binds the views and sets the avatar from local data, then starts the requests: doctor info
     * always (what code 1), and the slot either from the intent (type 1) or from the server (what
     * code 0).
     */
    private void initView() {
        tv_appointment_tips = (TextView) findViewById(R.id.tv_appointment_tips);
        ll_appointment_tips = (LinearLayout) findViewById(R.id.ll_appointment_tips);
        chat_id = (TextView) findViewById(R.id.chat_id);

        this.chat_qr = (ImageView) this.findViewById(R.id.chat_qr);
        this.chat_qr.setOnClickListener(this);
        this.headicon = (ImageView) findViewById(R.id.fra_me_img_icon);
        this.fra_me_item_account = (RelativeLayout) findViewById(R.id.fra_me_item_account);
        this.fra_me_item_account.setOnClickListener(this);
        userId = getIntent().getStringExtra("userid");
        patientid = getIntent().getStringExtra("patientid");
        Account account = null;
        // The record comes from the account table when userId is the signed-in user and from
        // stored contacts otherwise; either lookup may give null, which setIcon handles.
        if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) {
            AccountDao dao = new AccountDao(this);
            account = dao.getAccountById(userId);
        } else {
            UserDao dao = new UserDao(this);
            account = dao.getContactById(userId);
        }
        setIcon(account);
        txtDoctorNickName = (TextView) findViewById(R.id.chat_nickname);
        txtDoctorJobname = (TextView) findViewById(R.id.chat_jobname);
        llAppointmentByTime = (LinearLayout) findViewById(R.id.ll_appointment_by_time);
        llAppointmentByTimes = (LinearLayout) findViewById(R.id.ll_appointment_by_times);
        txt_server_regulation_tip = (TextView) findViewById(R.id.txt_server_regulation_tip);
        txt_FeeMinute = (TextView) findViewById(R.id.txt_FeeMinute);
        txt_start_price = (TextView) findViewById(R.id.txt_start_price);
        txt_prepay_time = (TextView) findViewById(R.id.txt_prepay_time);
        txt_prepay_fee = (TextView) findViewById(R.id.txt_prepay_fee);
        txt_total_fee = (TextView) findViewById(R.id.txt_total_fee);
        txt_total_time = (TextView) findViewById(R.id.txt_total_time);
        txt_time_quantum_by_time = (TextView) findViewById(R.id.txt_time_quantum_by_time);
        txt_time_quantum_by_times = (TextView) findViewById(R.id.txt_time_quantum_by_times);
        sbtischattext = (ImageView) findViewById(R.id.sbtn_server_set_ischattext);
        sbtnIsPhotograph = (ImageView) findViewById(R.id.sbtn_server_set_isphotograph);
        sbtnIsSelectSendImg = (ImageView) findViewById(R.id.sbtn_server_set_isselectsendimg);
        sbtnIsSendLocation = (ImageView) findViewById(R.id.sbtn_server_set_issendlocation);
        sbtnIsSendFile = (ImageView) findViewById(R.id.sbtn_server_set_issendfile);
        sbtnIsSendVideoFile = (ImageView) findViewById(R.id.sbtn_server_set_issendvideofile);
        sbtnIsVoiceCall = (ImageView) findViewById(R.id.sbtn_server_set_isvoicecall);
        sbtnIsVideoCall = (ImageView) findViewById(R.id.sbtn_server_set_isvideocall);
        txtOneTimeFee = (TextView) findViewById(R.id.txt_OneTimeFee);

        // Each findToken call shows the loading dialog, and the request it triggers closes it in
        // its callbacks.
        findToken(1, null);
        if (type == 1) {
            // The slot is used exactly as the caller passed it, with no server round trip.
            docnetschetimeCustom = (VDocNetscheDocnetschetimeCustom) getIntent()
                    .getSerializableExtra("docnetschetime");
            showView();
        } else {
            findToken(0, null);
        }

        ll_empower = (LinearLayout) findViewById(R.id.ll_empower);
        ll_empower.setVisibility(View.VISIBLE);
        ll_empower.setOnClickListener(this);
    }

    private LinearLayout ll_empower;

    /**
     * Stays false while the send button books the slot. showView or postData set it true once an
     * unpaid appointment exists, and from then on the send button opens PayActivity.
     */
    private boolean paystatus = false;

    /**
     * Fills every slot-dependent view from docnetschetimeCustom. It also decides whether the send
     * button is hidden, labelled for booking or labelled for paying, and whether the minutes field
     * can be edited. docnetschetimeCustom must be non-null.
     */
    private void showView() {
        // chargetype 1 shows the per-minute layout and 0 the one-time layout; any other value
        // hides both.
        llAppointmentByTime.setVisibility(docnetschetimeCustom.getChargetype() == 1 ? View.VISIBLE : View.GONE);
        llAppointmentByTimes.setVisibility(docnetschetimeCustom.getChargetype() == 0 ? View.VISIBLE : View.GONE);
        // A flag of 0 draws the switch as on, and any other value as off.
        if (docnetschetimeCustom.getIsphotograph() == 0) {
            sbtnIsPhotograph.setBackgroundResource(R.drawable.switch_on);
        } else {
            sbtnIsPhotograph.setBackgroundResource(R.drawable.switch_off);
        }
        if (docnetschetimeCustom.getIsselectsendimg() == 0) {
            sbtnIsSelectSendImg.setBackgroundResource(R.drawable.switch_on);
        } else {
            sbtnIsSelectSendImg.setBackgroundResource(R.drawable.switch_off);
        }
        if (docnetschetimeCustom.getIssendlocation() == 0) {
            sbtnIsSendLocation.setBackgroundResource(R.drawable.switch_on);
        } else {
            sbtnIsSendLocation.setBackgroundResource(R.drawable.switch_off);
        }
        if (docnetschetimeCustom.getIssendfile() == 0) {
            sbtnIsSendFile.setBackgroundResource(R.drawable.switch_on);
        } else {
            sbtnIsSendFile.setBackgroundResource(R.drawable.switch_off);
        }
        if (docnetschetimeCustom.getIssendvideofile() == 0) {
            sbtnIsSendVideoFile.setBackgroundResource(R.drawable.switch_on);
        } else {
            sbtnIsSendVideoFile.setBackgroundResource(R.drawable.switch_off);
        }
        if (docnetschetimeCustom.getIsvoicecall() == 0) {
            sbtnIsVoiceCall.setBackgroundResource(R.drawable.switch_on);
        } else {
            sbtnIsVoiceCall.setBackgroundResource(R.drawable.switch_off);
        }
        if (docnetschetimeCustom.getIsvideocall() == 0) {
            sbtnIsVideoCall.setBackgroundResource(R.drawable.switch_on);
        } else {
            sbtnIsVideoCall.setBackgroundResource(R.drawable.switch_off);
        }
        // Example: startprice 10.00 and onetimefee 5.00 show 15.00 followed by the one-time charge
        // label, since BigDecimal keeps the scale.
        txtOneTimeFee.setText(docnetschetimeCustom.getStartprice().add(docnetschetimeCustom.getOnetimefee())
                + getString(R.string.onetime_charge_fee));

        txt_server_regulation_tip.setText(String.format(getString(R.string.confirm_appointment_tip),
                docnetschetimeCustom.getFeeminute(), docnetschetimeCustom.getStartprice(),
                docnetschetimeCustom.getOneminutefee()));
        txt_FeeMinute.setText(String.format(getString(R.string.confirm_feeminute), docnetschetimeCustom.getFeeminute()));
        txt_start_price.setText(docnetschetimeCustom.getStartprice() + getString(R.string.pay_fee_unit));
        // The prepaid overtime starts at 0 minutes; the text watcher in initEvent rewrites this,
        // the total fee and the total time as minutes are typed.
        txt_prepay_fee.setText(String.format(getString(R.string.prepay_time_fee), docnetschetimeCustom.getOneminutefee(), 0));
        txt_total_fee.setText(String.format(getString(R.string.total_fee), docnetschetimeCustom.getStartprice()));
        txt_total_time.setText(String.format(getString(R.string.total_time), docnetschetimeCustom.getFeeminute()));
        // Builds the visit day reformatted as yyyy-MM-dd, a space and then starttime-endtime,
        // inside the appointment_time_quantum template; both layouts get it at the end.
        String time = String.format(getString(R.string.appointment_time_quantum), DateUtils.stringToDateString(
                docnetschetimeCustom.getVisitdate(), "yyyy-MM-dd")
                + " "
                + docnetschetimeCustom.getStarttime()
                + "-"
                + docnetschetimeCustom.getEndtime());
        // The slot's end as a moment: the visit day with a trailing space plus endtime, parsed
        // with a null pattern.
        Date date = DateUtils.StringToDate(DateUtils.stringToDateString(docnetschetimeCustom.getVisitdate(),
                "yyyy-MM-dd ") + docnetschetimeCustom.getEndtime(),null);
        // The slot stays actionable only while now is not past the slot's end and its day is not
        // before today.
        if (DateUtils.StringToDate(DateUtils.dateFormat(new Date(),null),null).getTime() <= date.getTime()
                && DateUtils.StringToDate(docnetschetimeCustom.getVisitdate(),null).getTime() >= DateUtils.StringToDate(
                DateUtils.dateFormat(new Date(), "yyyy-MM-dd"),"yyyy-MM-dd").getTime()) {
            // When the local database has a visit for this slot, the tips row is shown and
            // appointmentid is read from that record.
            if (DBManager.getInstance().isVisit(docnetschetimeCustom.getNetscheduletimeid())) {
                ll_appointment_tips.setVisibility(View.VISIBLE);
                appointmentid = DBManager.getInstance().getAppointmentId(docnetschetimeCustom.getNetscheduletimeid());
                if (!TextUtils.isEmpty(appointmentid)) {
                    // A full slot, or one the server already counts as booked, locks the button
                    // and the minutes field; otherwise the button becomes the pay button.
                    if (docnetschetimeCustom.getIsFullAppoint() == 1 || docnetschetimeCustom.getIsAppointment() == 1) {
                        normalTopBar.setSendVisibility(false);
                        edt_overtimeoneminutefee.setEnabled(false);
                    } else {
                        normalTopBar.setSendName(R.string.pay_title);
                        paystatus = true;
                    }
                    // isPay 1 hides the button and shows appointment_page_tips_isfull, 0 shows
                    // appointment_page_tips, and any other value shows appointment_isfull.
                    if (docnetschetimeCustom.getIsPay() == 1) {
                        normalTopBar.setSendVisibility(false);
                        tv_appointment_tips.setText(getString(R.string.appointment_page_tips_isfull));
                    } else if (docnetschetimeCustom.getIsPay() == 0) {
                        tv_appointment_tips.setText(getString(R.string.appointment_page_tips));
                    } else {
                        tv_appointment_tips.setText(getString(R.string.appointment_isfull));
                    }
                } else {
                    // A visit record without an appointment id leaves nothing to pay, so the
                    // button and the field are locked.
                    normalTopBar.setSendVisibility(false);
                    edt_overtimeoneminutefee.setEnabled(false);
                }
            } else {
                // No local visit: booking is blocked if the slot is full or already paid;
                // otherwise the booking button set in initEvent stays.
                if (docnetschetimeCustom.getIsFullAppoint() == 1 || docnetschetimeCustom.getIsPay() == 1) {
                    normalTopBar.setSendVisibility(false);
                    edt_overtimeoneminutefee.setEnabled(false);
                }
            }
            // A local paid flag of 1 for this slot hides the button, though the server-booking
            // block below can show it again.
            if (DBManager.getInstance().getAppointmentPayById(docnetschetimeCustom.getNetscheduletimeid()) == 1) {
                normalTopBar.setSendVisibility(false);
            }

            // The server's booking flags are checked last and override the checks above. Paid
            // hides the button; unpaid makes it a visible pay button even if it was hidden
            // earlier. The minutes field keeps whatever enabled state was set before.
            if (docnetschetimeCustom.getIsAppointment() == 1) {
                if (docnetschetimeCustom.getIsPay() == 1 ) {
                    normalTopBar.setSendVisibility(false);
                    tv_appointment_tips.setText(getString(R.string.appointment_page_tips_isfull));
                    ll_appointment_tips.setVisibility(View.VISIBLE);
                } else if (docnetschetimeCustom.getIsPay() == 0) {
                    tv_appointment_tips.setText(getString(R.string.appointment_page_tips));
                    ll_appointment_tips.setVisibility(View.VISIBLE);
                    normalTopBar.setSendName(R.string.pay_title);
                    // A booking made on another device has no local record; the server names it.
                    if (TextUtils.isEmpty(appointmentid)) {
                        appointmentid = docnetschetimeCustom.getAppointmentid();
                    }
                    paystatus = true;
                    normalTopBar.setSendVisibility(true);
                }
            }
        } else {
            // A slot that has ended, or whose day is before today, can be neither booked nor paid.
            normalTopBar.setSendVisibility(false);
            edt_overtimeoneminutefee.setEnabled(false);
        }
        txt_time_quantum_by_time.setText(time);
        txt_time_quantum_by_times.setText(time);
    }

    /**
     * Requests the slot that matches the doctor, the day and the time range from the intent. On
     * success it stores the slot and calls showView, and only after that do the send button and
     * the minutes field act.
     */
    private void getAppointmentData(String token) {
        // date keeps the raw "date" extra, which is sent as visitdate.
        date = getIntent().getStringExtra("date");
        RequestParams params = new RequestParams();
        // Without an "isappointment" extra the current user is the patient. A non-empty patientid
        // extra is put afterwards under the same key and replaces it. With the extra set and no
        // patientid, no patient is sent.
        if (TextUtils.isEmpty(getIntent().getStringExtra("isappointment"))) {
            params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
        }
        if (!TextUtils.isEmpty(patientid)) {
            params.put("patientid", patientid);
        }
        params.put("doctorid", userId);
        params.put("visitdate", date);
        params.put("starttime", getIntent().getStringExtra("starttime"));
        params.put("endtime", getIntent().getStringExtra("endtime"));
        params.put("token", token);
        GetDataFromServer server = new GetDataFromServer();
        server.getSingle(params, UrlManager.FIND_VDOCNETSCHEDOCNETSCHETIME,
                new ObjectCallBack<VDocNetscheDocnetschetimeCustom>() {

                    // A message-only reply carries no slot; it appears as a toast and the slot
                    // views stay unfilled.
                    @Override
                    public void onSuccessMsg(String msg) {
                        dialogUtils.dismiss();
                        ToastUtil.show(ContactNetHealthInquiryConfirmAppointmentActivity.this, msg);
                    }

                    @Override
                    public void onSuccess(VDocNetscheDocnetschetimeCustom data) {
                        docnetschetimeCustom = data;
                        showView();
                        dialogUtils.dismiss();

                    }

                    @Override
                    public void onSuccess(List<VDocNetscheDocnetschetimeCustom> data) {
                    }

                    @Override
                    public void onError(int error_code, String errnoMsg) {
                        System.out.println(errnoMsg);
                        dialogUtils.dismiss();
                        ToastUtil.show(ContactNetHealthInquiryConfirmAppointmentActivity.this, errnoMsg);
                    }

                });
    }

    /**
     * The displayed slot. It is null until the intent extra is read or the server reply arrives,
     * and the text watcher and the send button return early while it is null.
     */
    private VDocNetscheDocnetschetimeCustom docnetschetimeCustom;

    /**
     * Attaches the back, minutes-input, scroll and send handlers and puts the send button in its
     * booking state, which showView may change later.
     */
    private void initEvent() {
        normalTopBar.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactNetHealthInquiryConfirmAppointmentActivity.this.hideSoftKeyboard();
                ContactNetHealthInquiryConfirmAppointmentActivity.this.finish();
            }
        });
        edt_overtimeoneminutefee.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the slot has loaded changes nothing.
                if (docnetschetimeCustom == null) {
                    return;
                }
                // Empty input counts as 0 minutes. Example: oneminutefee 2.00 and 30 minutes give
                // a prepaid fee of 60.00, a total of startprice plus 60.00, and feeminute 10 gives a
                // total time of 40.
                // Text that Long.valueOf cannot parse throws here.
                BigDecimal time = docnetschetimeCustom.getOneminutefee().multiply(
                        BigDecimal.valueOf(Long.valueOf((TextUtils.isEmpty(edt_overtimeoneminutefee.getText()) ? "0"
                                : edt_overtimeoneminutefee.getText().toString()))));
                txt_prepay_fee.setText(String.format(getString(R.string.prepay_time_fee),
                        docnetschetimeCustom.getOneminutefee(), time));
                txt_total_fee.setText(String.format(getString(R.string.total_fee), docnetschetimeCustom.getStartprice().add(time)));
                txt_total_time.setText(String.format(getString(R.string.total_time), docnetschetimeCustom
                        .getFeeminute() + Long.valueOf((TextUtils.isEmpty(edt_overtimeoneminutefee.getText()) ? "0"
                        : edt_overtimeoneminutefee.getText().toString()))));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sv_appointment.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ContactNetHealthInquiryConfirmAppointmentActivity.this.hideSoftKeyboard();
                // Returning false lets the scroll view still handle the touch after the keyboard
                // is hidden.
                return false;
            }
        });

        // Initial state: a visible booking button, until showView decides otherwise.
        normalTopBar.setSendVisibility(true);
        normalTopBar.setSendName(R.string.comm_appointment);
        normalTopBar.setOnSendListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before the slot is loaded do nothing.
                if (docnetschetimeCustom == null) {
                    return;
                }
                if (paystatus) {
                    // In pay mode the amount is startprice plus the per-minute fee times the entered
                    // minutes for chargetype 1, otherwise startprice plus onetimefee. For example
                    // 10.00 + 2.00 × 30 gives 70.0, and 10.00 + 5.00 gives 15.0. It is passed as a
                    // double under the key free, with the appointment id as objectid.
                    Double d = docnetschetimeCustom.getChargetype() == 1 ? docnetschetimeCustom.getStartprice().add(docnetschetimeCustom.getOneminutefee()
                            .multiply(
                                    BigDecimal
                                            .valueOf(Long.valueOf(TextUtils.isEmpty(edt_overtimeoneminutefee
                                                    .getText()) ? "0" : edt_overtimeoneminutefee.getText().toString()))))
                            .doubleValue() : docnetschetimeCustom.getStartprice().add(docnetschetimeCustom.getOnetimefee())
                            .doubleValue();
                    // onActivityResult matches request code 1 to mark the appointment as paid.
                    startActivityForResult(new Intent(ContactNetHealthInquiryConfirmAppointmentActivity.this,
                            PayActivity.class).putExtra("free", d).putExtra("objectid", appointmentid), 1);
                } else {
                    ContactNetHealthInquiryConfirmAppointmentActivity.this.hideSoftKeyboard();
                    // In booking mode, a local visit record for this slot blocks a second booking;
                    // otherwise a token is fetched and postData runs through what code 2.
                    if (DBManager.getInstance().isVisit(docnetschetimeCustom.getNetscheduletimeid())) {
                        ToastUtil.show(ContactNetHealthInquiryConfirmAppointmentActivity.this,
                                getString(R.string.is_appointment));
                    } else {
                        findToken(2, null);
                    }
                }
            }
        });
    }

    /**
     * On RESULT_OK for request code 1, hides the pay button, shows appointment_page_tips_isfull
     * and writes ispay 1 into the local appointment record for appointmentid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            normalTopBar.setSendVisibility(false);
            ll_appointment_tips.setVisibility(View.VISIBLE);
            tv_appointment_tips.setText(getString(R.string.appointment_page_tips_isfull));
            ContentValues values = new ContentValues();
            values.put("ispay", 1);
            DBManager.getInstance().updateAppointmentPay(appointmentid, values);
        }
    }

    /**
     * Loads the doctor's profile for the header. The name falls back from the stored contact
     * nickname to truename and then to nickname; the title and code fall back to the not-set
     * string. Every callback closes the loading dialog.
     */
    private void getData(String token) {
        RequestParams params = new RequestParams();
        params.put("doctorid", userId);
        params.put("token", token);

        GetDataFromServer server = new GetDataFromServer();
        server.getSingle(params, UrlManager.FIND_DOCTORINFOBYID,
                new ObjectCallBack<DoctorCustom>() {

                    @Override
                    public void onSuccess(DoctorCustom data) {
                        // Example: with no stored nickname and an empty truename, the profile's
                        // nickname is shown.
                        String friendName = AccountUtils.getContactNickName(false, null, data.getId());
                        if (!TextUtils.isEmpty(friendName)) {
                            txtDoctorNickName.setText(friendName);
                        } else {
                            txtDoctorNickName
                                    .setText(!TextUtils.isEmpty(data.getTruename()) ? data.getTruename() : data
                                            .getNickname());
                        }
                        if (!TextUtils.isEmpty(data.getJobtitlename())) {
                            txtDoctorJobname.setText(getString(R.string.fra_me_job_jbname) + ":"
                                    + data.getJobtitlename());
                        } else {
                            txtDoctorJobname.setText(getString(R.string.fra_me_job_jbname) + ":"
                                    + getString(R.string.fra_me_job_noset));
                        }
                        if (!TextUtils.isEmpty(data.getCode())) {
                            chat_id.setText(getString(R.string.far_me_code) + ":"
                                    + data.getCode());
                        } else {
                            chat_id.setText(getString(R.string.far_me_code) + ":"
                                    + getString(R.string.fra_me_job_noset));
                        }
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(List<DoctorCustom> data) {
                        dialogUtils.dismiss();

                    }

                    @Override
                    public void onSuccessMsg(String msg) {
                        dialogUtils.dismiss();

                    }

                    @Override
                    public void onError(int error_code, String errnoMsg) {
                        dialogUtils.dismiss();

                    }
                });
    }


    /**
     * Books the slot for the signed-in user. It is reached only from the send button after its
     * null check, so docnetschetimeCustom is set. On success the tips row appears, the button
     * turns into the pay button and the returned appointment is stored locally through
     * saveAppointment.
     */
    private void postData(String token) {
        RequestParams params = new RequestParams();
        params.put("netscheduletimeid", docnetschetimeCustom.getNetscheduletimeid());
        params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
        GetDataFromServer server = new GetDataFromServer();
        server.postData(params, UrlManager.INSERT_DOCAPPOINT, new ObjectCallBack<DocAppointmentCustom>() {

            @Override
            public void onSuccess(DocAppointmentCustom data) {
                dialogUtils.dismiss();
                ll_appointment_tips.setVisibility(View.VISIBLE);
                tv_appointment_tips.setText(getString(R.string.appointment_page_tips));
                normalTopBar.setSendName(R.string.pay_title);
                paystatus = true;
                saveAppointment(data);
                appointmentid = data.getId();
            }

            @Override
            public void onSuccess(List<DocAppointmentCustom> data) {
            }

            @Override
            public void onSuccessMsg(String msg) {
                dialogUtils.dismiss();
            }

            // A failed booking leaves paystatus false, so another tap tries to book again.
            @Override
            public void onError(int error_code, String errnoMsg) {
                dialogUtils.dismiss();
                ToastUtil.show(ContactNetHealthInquiryConfirmAppointmentActivity.this, errnoMsg);
            }
        });
    }

    /**
     * date holds the raw "date" extra. appointmentid is the appointment to pay, taken from the
     * local record, the server slot or a fresh booking, and it may stay empty.
     */
    private String date, appointmentid;

    /**
     * Fills the server's appointment with the slot's time, fee and permission fields, marks it
     * unpaid with paytype 1 and writes it to the local database. It sets appointmentid from the
     * reply, as postData also does after this call.
     */
    protected void saveAppointment(DocAppointmentCustom data) {
        appointmentid = data.getId();

        data.setChargetype(docnetschetimeCustom.getChargetype());
        data.setDoctorid(docnetschetimeCustom.getDoctorid());
        data.setEndtime(docnetschetimeCustom.getEndtime());
        data.setFeeminute(docnetschetimeCustom.getFeeminute());
        data.setIschattext(docnetschetimeCustom.getIschattext());
        data.setIspay(0);
        data.setIsphotograph(docnetschetimeCustom.getIsphotograph());
        data.setIsselectsendimg(docnetschetimeCustom.getIsselectsendimg());
        data.setIssendfile(docnetschetimeCustom.getIssendfile());
        data.setIssendlocation(docnetschetimeCustom.getIssendlocation());
        data.setIssendvideofile(docnetschetimeCustom.getIssendvideofile());
        data.setIsvideocall(docnetschetimeCustom.getIsvideocall());
        data.setIsvoicecall(docnetschetimeCustom.getIsvoicecall());
        data.setOneminutefee(docnetschetimeCustom.getOneminutefee());
        data.setOnetimefee(docnetschetimeCustom.getOnetimefee());
        data.setPatientid(docnetschetimeCustom.getPatientid());
        data.setPaytype(1);
        data.setPeoplenum(docnetschetimeCustom.getPeoplenum());
        data.setStartprice(docnetschetimeCustom.getStartprice());
        data.setStarttime(docnetschetimeCustom.getStarttime());
        data.setStatus(docnetschetimeCustom.getStatus());
        data.setVisitdate(docnetschetimeCustom.getVisitdate());
        data.setNetscheduletimeid(docnetschetimeCustom.getNetscheduletimeid());
        DBManager.getInstance().savePatientVisitPush(data);
    }

    /**
     * 头像赋值
     *
     * @param account
     */
    private void setIcon(Account account) {
        // Uses the account's shrinkavatar URL when present; a null account or an empty URL falls
        // back to the doctor drawable as the background.
        if (account != null) {
            if (!TextUtils.isEmpty(account.getShrinkavatar())) {
                ImageLoader.getInstance().displayImage(account.getShrinkavatar(), headicon);
            } else {
                headicon.setBackgroundResource(R.drawable.doctor);
            }
        } else {
            headicon.setBackgroundResource(R.drawable.doctor);
        }

    }

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there. It
     * turns the what code posted by findToken into the request that needs the token, which it
     * reads from the "token" bundle entry.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 获取预约单
                    getAppointmentData(msg.getData().getString("token"));
                    break;
                case 1:
                    // 获取数据
                    getData(msg.getData().getString("token"));
                    break;
                case 2:
                    // 预约
                    postData(msg.getData().getString("token"));
                    break;

                // Code 3 also needs the user id to look up, which findToken carries in obj.
                case 3:
                    // 好友详情
                    findAccount((String) msg.obj, msg.getData().getString("token"));
                    break;

            }
        }
    };
/**
 * The QR icon opens the QR screen for userId, the header row opens the doctor or patient details,
 * and the empower row opens EmPowerActivity for userId.
 */
@Override
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.chat_qr: {
            Intent intent = new Intent();
            intent.putExtra("string", userId);
            intent.setClass(ContactNetHealthInquiryConfirmAppointmentActivity.this, Me_QrcodeImgActivity.class);
            startActivity(intent);
            break;
        }
        case R.id.fra_me_item_account: {
            Account account = null;
            if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) {
                AccountDao dao = new AccountDao(this);
                account = dao.getAccountById(userId);
            } else {
                UserDao dao = new UserDao(this);
                account = dao.getContactById(userId);
            }

            // Without a stored record the account is fetched from the server (what code 3) before
            // the details screen opens. A stored one opens it at once: the doctor screen for type
            // 1, the patient screen otherwise, with type "0" and the account under the key date.
            if (account == null) {
                findToken(3, userId);
            } else {
                startActivityForResult(new Intent(this, account.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class).putExtra("userId", account.getId()).putExtra("type", "0").putExtra("date", account), 1);
            }

            break;
        }
        case R.id.ll_empower:{
            startActivity(new Intent(this, EmPowerActivity.class).putExtra("userid", userId));
            break;
        }
        default:
            break;
    }
}

    /**
     * Server fallback for the header row. It looks up userId as a friend of the signed-in user and
     * opens the same details screen as onClick, but with type "1".
     */
    private void findAccount(String userId, String token) {
        RequestParams params = new RequestParams();
        params.put("frienduserid", userId);
        params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
        GetDataFromServer server = new GetDataFromServer();
        server.getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {

            @Override
            public void onSuccessMsg(String msg) {
                dialogUtils.dismiss();
            }

            @Override
            public void onSuccess(Account data) {
                startActivityForResult(new Intent(ContactNetHealthInquiryConfirmAppointmentActivity.this, data.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class).putExtra("userId", data.getId()).putExtra("type", "1").putExtra("date", data), 1);
                dialogUtils.dismiss();
            }

            @Override
            public void onSuccess(List<Account> data) {
            }

            @Override
            public void onError(int error_code, String errnoMsg) {
                dialogUtils.dismiss();
            }
        });
    }

    /**
     * Fetches a token asynchronously and hands it to mHandler with optType as what and obj
     * attached, so the chosen request runs on the main thread. The loading dialog shown here is
     * closed here only on failure; on success the request it starts must close it.
     */
    private void findToken(final int optType, final Object obj) {
        dialogUtils.show(R.string.comm_loading);
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo data) {
                Message message = new Message();
                message.what = optType;
                message.getData().putString("token", data.getToken());
                message.obj = obj;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(int error_code, String errnoMsg) {
                dialogUtils.dismiss();
            }

            @Override
            public void onError(String msg) {
                dialogUtils.dismiss();
            }

        });
    }
}
