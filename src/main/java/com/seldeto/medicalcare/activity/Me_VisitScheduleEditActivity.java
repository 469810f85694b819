/*
 * Lets a doctor create, edit, submit or delete one visit schedule slot, and shows the fee rule for
 * the chosen billing mode. Every server action first goes through findToken, which shows the
 * progress dialog and fetches a token. The token then comes back as a Message to mHandler, whose
 * what code (0 save, 1 delete, 2 fee rule, 3 load details) picks the request method.
 * visitDateTimeId is the shared state that decides insert versus update, and it is set or cleared
 * after each save. The Is* booleans hold what each feature switch image shows, and the is* ints
 * hold the 0/1 value sent to the server, so the two must change together.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocFeesetCustom;
import com.seldeto.medicalcare.domain.DocNetscheduletimeCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.Constant;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.List;

/**
 * 排班界面
 * @ClassName: Me_VisitScheduleEditActivity
 */
public class Me_VisitScheduleEditActivity extends BaseActivity implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView txtMeVisitdate;//问诊日期
    private TextView txtStartDate;//开始时间
    private TextView txtEndDate;//结束时间
    private EditText edtPeopleNum;//人数
    /**
     * btnSave keeps the form on the saved slot, btnSaveAdd saves and clears the form for another
     * slot, and btnSaveSubmit saves with status 1 and closes the screen.
     */
    private Button btnSaveAdd, btnSaveSubmit, btnDelete, btnSave;

    /**
     * Image views used as on/off switches; the background resource (switch_on or switch_off) is
     * their only visible state, and onClick swaps it.
     */
    private ImageView sbtnIsPhotograph, sbtnIsSelectSendImg;
    private ImageView sbtnIsSendLocation, sbtnIsSendFile, sbtnIsSendVideoFile;
    private ImageView sbtnIsVoiceCall, sbtnIsVideoCall;

    /**
     * True means the matching switch image shows switch_on; each one is flipped by onClick and
     * reset from server data in getVisitDateTimeById.
     */
    private boolean IsPhotograph = true;
    private boolean IsSelectSendImg = true;
    private boolean IsSendLocation = true;
    private boolean IsSendFile = true;
    private boolean IsSendVideoFile = true;
    private boolean IsVoiceCall = true;
    private boolean IsVideoCall = true;


    // 上传到服务器的数值
    private int isPhotograph = 0;
    /**
     * Like isPhotograph above, these are the values sent on save, with 0 meaning the feature is on
     * and 1 off, the inverse of the Is* flags (Is* true gives 0).
     */
    private int isSelectSendImg = 0;
    private int isSendLocation = 0;
    private int isSendFile = 0;
    private int isSendVideoFile = 0;
    private int isVoiceCall = 0;
    private int isVideoCall = 0;

    //按时计费还是按次计费
    private RadioButton rdbByTime, rdbByTimes;

    private NormalTopBar topBar;//标题栏

    //时间选择器
    DatePickerDialog datePickerDialog;
    /**
     * One time picker serves both the start and end fields, so flag decides which TextView
     * onTimeSet writes to.
     */
    TimePickerDialog timePickerDialog;

    /**
     * Fragment tags used when showing the pickers through the support fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * Set after each picker is shown; the picker callbacks only fire after a user choice, so the
     * value is already set when onTimeSet or onDateSet reads it.
     */
    private int flag = 0;//0-开始时间，1-结束时间，2-出诊时间

    /**
     * Shown by findToken and dismissed by the request callbacks; findToken's token errors and each
     * request's error callback also dismiss it.
     */
    private ProgressDialogUtils dialogUtils;
    /**
     * Empty or null means the form is a new slot, so saving posts to the insert URL; otherwise it
     * posts to the update URL and delete is possible.
     */
    private String visitDateTimeId;//工作时间ID

    /**
     * Holds the fee rule text built in getChargeSet; it stays hidden until a rule arrives.
     */
    private TextView txtChagreTip;// 收费提示显示
    private ScrollView svVisitscheduleTime;

    /**
     * dialogUtils must exist before initView, because initView calls findToken, which shows the
     * dialog at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_me_visitscheduleedit);

        dialogUtils = new ProgressDialogUtils(this);

        initView();
        initEvent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 初始化组建
     * @Title: initView
     */
    private void initView() {
        //标题栏
        topBar = (NormalTopBar) findViewById(R.id.topbar_edit_visitschedule);
        topBar.setTile(R.string.seting_isitschedule);

        txtMeVisitdate = (TextView) findViewById(R.id.edt_me_visitdate);
        txtStartDate = (TextView) findViewById(R.id.txt_me_imgv_visitschedule_startdate);
        txtEndDate = (TextView) findViewById(R.id.txt_me_imgv_visitschedule_enddate);
        edtPeopleNum = (EditText) findViewById(R.id.edt_me_imgv_visitschedule_peoplenum);

        btnSaveAdd = (Button) findViewById(R.id.btn_save_add);
        btnSaveSubmit = (Button) findViewById(R.id.btn_save_submit);
        btnSave = (Button) findViewById(R.id.btn_save);//保存

        rdbByTime = (RadioButton) findViewById(R.id.rdbByTime);
        rdbByTimes = (RadioButton) findViewById(R.id.rdbByTimes);
        txtChagreTip = (TextView) findViewById(R.id.txt_charge_tip);
        svVisitscheduleTime = (ScrollView) findViewById(R.id.sv_visitschedule_time);

        // A visitdate extra only fills in the date field; the time and people fields stay empty
        // until the details load.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("visitdate"))) {
            txtMeVisitdate.setText(DateUtils.stringToDateString(getIntent().getStringExtra("visitdate"), null));
        }

        btnDelete = (Button) findViewById(R.id.btn_delete);

        sbtnIsPhotograph = (ImageView) findViewById(R.id.sbtn_server_set_isphotograph);//使用摄像头
        sbtnIsSelectSendImg = (ImageView) findViewById(R.id.sbtn_server_set_isselectsendimg);//使用相册
        sbtnIsSendLocation = (ImageView) findViewById(R.id.sbtn_server_set_issendlocation);//位置
        sbtnIsSendFile = (ImageView) findViewById(R.id.sbtn_server_set_issendfile);//文件
        sbtnIsSendVideoFile = (ImageView) findViewById(R.id.sbtn_server_set_issendvideofile);//视频
        sbtnIsVoiceCall = (ImageView) findViewById(R.id.sbtn_server_set_isvoicecall);//语音
        sbtnIsVideoCall = (ImageView) findViewById(R.id.sbtn_server_set_isvideocall);//视频通话

        // Without this extra, getStringExtra returns null, which TextUtils.isEmpty treats as
        // empty, so the screen opens as a new slot.
        visitDateTimeId = getIntent().getStringExtra("visitdatetimeid");

        //计费方式
        rdbByTime.setOnCheckedChangeListener(this);
        // Both radios share onCheckedChanged, which loads the fee rule for whichever one becomes
        // checked.
        rdbByTimes.setOnCheckedChangeListener(this);

        // Switch taps all go to onClick below, which tells them apart by view id.
        sbtnIsPhotograph.setOnClickListener(this);
        sbtnIsSelectSendImg.setOnClickListener(this);
        sbtnIsSendLocation.setOnClickListener(this);
        sbtnIsSendFile.setOnClickListener(this);
        sbtnIsSendVideoFile.setOnClickListener(this);
        sbtnIsVoiceCall.setOnClickListener(this);
        sbtnIsVideoCall.setOnClickListener(this);

        // Loads this slot's details; for a new slot, getVisitDateTimeById instead loads the
        // per-visit fee rule and checks that radio.
        findToken(3, 0, 0, 0);//获取排班详情

        //初始化时间选择器
        final Calendar calendar = Calendar.getInstance();
        // Both pickers open on the current date and time; the month is zero-based, as Calendar
        // gives it.
        datePickerDialog = DatePickerDialog.newInstance(Me_VisitScheduleEditActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        timePickerDialog = TimePickerDialog.newInstance(Me_VisitScheduleEditActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, true);
    }

    /**
     * 注册事件
     * @Title: initEvent
     */
    private void initEvent() {
        //返回
        topBar.setOnBackListener(new OnClickListener() {

            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen.
            @Override
            public void onClick(View arg0) {
                hideSoftKeyboard();
                finish();
            }
        });

        //出诊时间
        txtMeVisitdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year range only limits what the picker offers; any date chosen goes to
                // onDateSet, which writes it when flag is 2.
                datePickerDialog.setVibrate(true);
                datePickerDialog.setYearRange(1985, 2028);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                flag = 2;
            }
        });

        //开始时间
        txtStartDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start and end use the same dialog, so the flag set after show is what routes the
                // result in onTimeSet.
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
                flag = 0;
            }
        });

        //结束时间
        txtEndDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
                flag = 1;
            }
        });

        //保存，继续添加
        btnSaveAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save and continue: status 0, itype 0, so on success the id is cleared and the
                // fields reset, and the next save inserts a new slot.
                if (cheackUI()) {
                    findToken(0, 0, 0, 0);
                }
            }
        });

        //保存。并提交
        btnSaveSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cheackUI()) {
                    // Save and submit: status 1, itype 0, which is the one case where the save
                    // callback calls finish.
                    findToken(0, 1, 0, 0);
                }
            }
        });

        //删除该排班
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete skips cheackUI; deleteViositschedule itself returns early when there is
                // no id.
                findToken(1, 0, 0, 0);
            }
        });

        //保存
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cheackUI()) {
                    // Plain save: itype 1 keeps the returned id, so later saves on this screen
                    // update the same slot.
                    findToken(0, 0, 1, 0);
                }
            }
        });

        // Hides the keyboard when the time area is touched while a view has focus; returning false
        // leaves the touch unconsumed so the scroll view still scrolls.
        svVisitscheduleTime.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Me_VisitScheduleEditActivity.this.getCurrentFocus() != null) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
    }

    private void initDatePicker() {
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int i, int i1) {
        // The time is built without zero padding, so hour 9 and minute 5 give "9:5" before it goes
        // through DateUtils with the HH:mm pattern.
        String time = String.format("%d:%d", i, i1);
        time = DateUtils.stringToDateString(time, "HH:mm");
        // flag 2 (date) is ignored here, since only the date picker sets it.
        if (flag == 0)
            txtStartDate.setText(time);
        if (flag == 1)
            txtEndDate.setText(time);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker month is zero-based, hence the +1; parts are not zero padded, so month index
        // 2 and day 5 become "-3-5" after the year.
        if (flag == 2)
            txtMeVisitdate.setText(year + "-" + (month + 1) + "-" + day);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The type passed on matches the chargetype codes: 1 for billing by time, 0 for billing
        // per visit; unchecking events are ignored.
        switch (compoundButton.getId()) {
            case R.id.rdbByTime://按时计费选中
                if (isChecked) {
                    findToken(2, 0, 0, 1);
                }
                break;
            case R.id.rdbByTimes://按次计费选中
                if (isChecked) {
                    findToken(2, 0, 0, 0);
                }
                break;
        }
    }

    /**
     * 清空UI数值
     * @Title: clearUI
     */
    private void clearUI() {
        // The visit date is kept, so several slots can be added for the same day with save and
        // continue.
        txtStartDate.setText("");//开始时间
        txtEndDate.setText("");//结束时间
        edtPeopleNum.setText("");//人数
    }

    /**
     * 检测输入的数值
     * @Title: cheackUI
     */
    private boolean cheackUI() {
        // Fields are checked in form order, and only the first empty one is reported; the people
        // count is only checked for being non-empty.
        if (TextUtils.isEmpty(txtMeVisitdate.getText())) {
            ToastUtil.show(getApplicationContext(), getString(R.string.visitschedule_date) + getString(R.string.cannot_empty));
            return false;
        }
        if (TextUtils.isEmpty(txtStartDate.getText().toString())) {
            ToastUtil.show(getApplicationContext(), getString(R.string.visitschedule_startdate) + getString(R.string.cannot_empty));
            return false;
        }
        if (TextUtils.isEmpty(txtEndDate.getText().toString())) {
            ToastUtil.show(getApplicationContext(), getString(R.string.visitschedule_enddate) + getString(R.string.cannot_empty));
            return false;
        }
        if (TextUtils.isEmpty(edtPeopleNum.getText().toString())) {
            ToastUtil.show(getApplicationContext(), getString(R.string.visitschedule_peoplenum) + getString(R.string.cannot_empty));
            return false;
        }
        return true;
    }

    /**
     * 保存或者编辑出诊时间表
     * @Title: saveViositschedule
     * @param status
     * @param itype
     * @param token
     */
    private void saveViositschedule(final int status, final int itype, String token) {
        // Collects the form and switch values into one request; status 1 marks a submitted slot
        // and 0 a saved one.
        final RequestParams params = new RequestParams();
        params.put("visitdate", txtMeVisitdate.getText().toString());//出诊时间
        params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("starttime", txtStartDate.getText().toString());
        params.put("endtime", txtEndDate.getText().toString());
        params.put("peoplecount", edtPeopleNum.getText().toString());
        // May be empty or null for a new slot; the URL choice below relies on the same test.
        params.put("netscheduletimeid", visitDateTimeId);
        params.put("status", status);
        //服务器设置
        params.put("isphotograph", isPhotograph);//使用摄像头
        params.put("isselectsendimg", isSelectSendImg);//使用相册
        params.put("issendlocation", isSendLocation);//发送位置
        params.put("issendfile", isSendFile);//发送文件
        params.put("issendvideofile", isSendVideoFile);//发送视频
        params.put("isvoicecall", isVoiceCall);//语音
        params.put("isvideocall", isVideoCall);//视频通话
        // Billing per visit sends 0; anything else, including neither radio checked, sends 1 (by
        // time).
        params.put("chargetype", !rdbByTimes.isChecked() ? 1 : 0);//计费方式
        params.put("token", token);

        GetDataFromServer netDataFromServer = new GetDataFromServer();
        // One request serves both insert and update, chosen by whether the slot already has an id.
        netDataFromServer.postData(params,
                //如果ID为空，则为新增，否则为编辑
                TextUtils.isEmpty(visitDateTimeId) ? UrlManager.INSERT_DOCNETSCHEDULETIME : UrlManager.UPDATE_DOCNETSCHEDULETIME,
                new ObjectCallBack<VDocNetscheDocnetschetimeCustom>() {
                    @Override
                    public void onSuccess(VDocNetscheDocnetschetimeCustom result) {
                        // For an edited slot, the local record under the old id is removed before
                        // the server result is stored again at saveVisitPush below.
                        if (!TextUtils.isEmpty(visitDateTimeId)) {
                            DBManager.getInstance().deleteVisitPush(visitDateTimeId);
                        }
                        // itype 1 (plain save) stays on this slot and shows delete; any other
                        // itype starts a fresh slot by clearing the id and the fields.
                        if (itype == 1) {
                            visitDateTimeId = result.getNetscheduletimeid();//工作时间ID
                            btnDelete.setVisibility(View.VISIBLE);
                        } else {
                            visitDateTimeId = "";
                            clearUI();
                        }
                        dialogUtils.dismiss();
                        DBManager.getInstance().saveVisitPush(result);
                        // Sends a local broadcast on ACTION_NETSCHEDULE_DATACHANGED to notify
                        // receivers registered for it.
                        LocalBroadcastManager.getInstance(Me_VisitScheduleEditActivity.this).sendBroadcast(new Intent(Constant.ACTION_NETSCHEDULE_DATACHANGED));
                        ToastUtil.show(Me_VisitScheduleEditActivity.this, R.string.comm_success);
                        // Only save and submit (status 1, itype 0) closes the screen; save and
                        // continue stays with a cleared form.
                        if (status == 1 && itype == 0)
                            finish();
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(List<VDocNetscheDocnetschetimeCustom> result) {
                        // A list or message reply only closes the dialog, with no UI or local data
                        // change.
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccessMsg(String msg) {
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // The server message is shown as is.
                        dialogUtils.dismiss();
                        ToastUtil.show(Me_VisitScheduleEditActivity.this, msg);
                    }
                });
    }

    /**
     * 获取该排班详情
     * @Title: getVisitDateTimeById
     * @param token
     */
    private void getVisitDateTimeById(String token) {
        // Reads the field once so the empty check and the request use the same id.
        String netscheduletimeid = visitDateTimeId;
        // New slot: there is nothing to load, so it only fetches the per-visit fee rule and
        // preselects that radio.
        if (TextUtils.isEmpty(netscheduletimeid)) {
            findToken(2, 0, 0, 0);
            rdbByTimes.setChecked(true);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("netscheduletimeid", netscheduletimeid);
        params.put("token", token);
        GetDataFromServer netDataFromServer = new GetDataFromServer();
        netDataFromServer.getSingle(params, UrlManager.FIND_SINGLESCHEDULETIMECUSTOM,
                new ObjectCallBack<DocNetscheduletimeCustom>() {
                    @Override
                    public void onSuccess(DocNetscheduletimeCustom result) {
                        try {
                            // Delete is only offered while the slot's status is 0; status 1 hides
                            // it again below.
                            btnDelete.setVisibility(result.getStatus() == 0 ? View.VISIBLE : View.GONE);//仅状态为0时显示删除按钮
                            txtMeVisitdate.setText(DateUtils.stringToDateString(result.getVisitdate(), null));
                            txtStartDate.setText(result.getStarttime());
                            txtEndDate.setText(result.getEndtime());
                            edtPeopleNum.setText(result.getPeoplenum().toString());
                            // Checking a radio here also fires onCheckedChanged when its state
                            // changes, which requests the fee rule for that type.
                            rdbByTime.setChecked(result.getChargetype() == 1);
                            rdbByTimes.setChecked(result.getChargetype() == 0);
                            // A nonzero server value means the feature is off, so it shows
                            // switch_off; 0 shows switch_on, matching how onClick sets the ints.
                            sbtnIsPhotograph.setBackgroundResource(result.getIsphotograph() != 0 ? R.drawable.switch_off : R.drawable.switch_on);//使用摄像头
                            sbtnIsSelectSendImg.setBackgroundResource(result.getIsselectsendimg() != 0 ? R.drawable.switch_off : R.drawable.switch_on);//使用相册
                            sbtnIsSendLocation.setBackgroundResource(result.getIssendlocation() != 0 ? R.drawable.switch_off : R.drawable.switch_on);//位置
                            sbtnIsSendFile.setBackgroundResource(result.getIssendfile() != 0 ? R.drawable.switch_off : R.drawable.switch_on);//文件
                            sbtnIsSendVideoFile.setBackgroundResource(result.getIssendvideofile() != 0 ? R.drawable.switch_off : R.drawable.switch_on);//视频
                            sbtnIsVoiceCall.setBackgroundResource(result.getIsvoicecall() != 0 ? R.drawable.switch_off : R.drawable.switch_on);//语音
                            sbtnIsVideoCall.setBackgroundResource(result.getIsvideocall() != 0 ? R.drawable.switch_off : R.drawable.switch_on);//视频通话

                            // These copy the server values as they are, so a save without any tap
                            // sends back what was loaded.
                            isPhotograph = result.getIsphotograph();//是否启用摄像头
                            isSelectSendImg = result.getIsselectsendimg();//从相册选取并发送
                            isSendFile = result.getIssendfile();//是否发送文件
                            isSendLocation = result.getIssendlocation();//是否发送位置
                            isSendVideoFile = result.getIssendvideofile();//是否发送视频
                            isVideoCall = result.getIsvideocall();//是否开启视频通话
                            isVoiceCall = result.getIsvoicecall();//是否开启语音
                            // The switch flags follow, so the first tap flips what was loaded.
                            IsPhotograph = isPhotograph == 0;
                            IsSelectSendImg = isSelectSendImg == 0;
                            IsSendFile = isSendFile == 0;
                            IsSendLocation = isSendLocation == 0;
                            IsSendVideoFile = isSendVideoFile == 0;
                            IsVideoCall = isVideoCall == 0;
                            IsVoiceCall = isVoiceCall == 0;

                            //如果该工作通知已经审核，则不能更改，只能查看
                            if (result.getStatus() == 1) {
                                btnSave.setVisibility(View.GONE);
                                btnSaveAdd.setVisibility(View.GONE);
                                btnSaveSubmit.setVisibility(View.GONE);
                                btnDelete.setVisibility(View.GONE);

                                txtMeVisitdate.setEnabled(false);//问诊日期
                                txtStartDate.setEnabled(false);//开始时间
                                txtEndDate.setEnabled(false);//结束时间
                                edtPeopleNum.setEnabled(false);//人数

                                //按时计费还是按次计费
                                rdbByTime.setEnabled(false);
                                rdbByTimes.setEnabled(false);

                                sbtnIsPhotograph.setEnabled(false);//使用摄像头
                                sbtnIsSelectSendImg.setEnabled(false);//使用相册
                                sbtnIsSendLocation.setEnabled(false);//位置
                                sbtnIsSendFile.setEnabled(false);//文件
                                sbtnIsSendVideoFile.setEnabled(false);//视频
                                sbtnIsVoiceCall.setEnabled(false);//语音
                                sbtnIsVideoCall.setEnabled(false);//视频通话
                            }

                            // Loads the fee text for the stored charge type, so the tip matches
                            // the loaded billing mode.
                            findToken(2, 0, 0, result.getChargetype());//更新计费规则

                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(List<DocNetscheduletimeCustom> result) {
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccessMsg(String msg) {
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        dialogUtils.dismiss();
                        ToastUtil.show(Me_VisitScheduleEditActivity.this, msg);
                    }
                });
    }

    /**
     * 删除该班次
     * @Title: deleteViositschedule
     * @param token
     */
    private void deleteViositschedule(String token) {
        // Captured as final so the callbacks remove and report the id that was actually deleted.
        final String netscheduletimeid = visitDateTimeId;
        if (TextUtils.isEmpty(netscheduletimeid)) {
            dialogUtils.dismiss();
            return;
        }
        RequestParams params = new RequestParams();
        // The request sends the single id under the plural key netscheduletimeids.
        params.put("netscheduletimeids", netscheduletimeid);
        params.put("token", token);
        GetDataFromServer netDataFromServer = new GetDataFromServer();
        netDataFromServer.postData(params, UrlManager.DELETE_DOCNETSCHEDULETIME,
                new ObjectCallBack<DocNetscheduletimeCustom>() {
                    @Override
                    public void onSuccess(DocNetscheduletimeCustom result2) {
                        // On success, the local record is dropped, other screens are notified, and
                        // the screen closes.
                        DBManager.getInstance().deleteVisitPush(netscheduletimeid);
                        LocalBroadcastManager.getInstance(Me_VisitScheduleEditActivity.this).sendBroadcast(new Intent(Constant.ACTION_NETSCHEDULE_DATACHANGED));
                        btnDelete.setVisibility(View.GONE);
                        clearUI();
                        dialogUtils.dismiss();
                        ToastUtil.show(Me_VisitScheduleEditActivity.this, R.string.comm_success);
                        finish();
                    }

                    // A list reply leaves the dialog and the screen as they are.
                    @Override
                    public void onSuccess(List<DocNetscheduletimeCustom> result) {
                    }

                    @Override
                    public void onSuccessMsg(String msg) {
                        // A plain message reply is handled the same way as an object reply: the
                        // delete counts as done.
                        DBManager.getInstance().deleteVisitPush(netscheduletimeid);
                        LocalBroadcastManager.getInstance(Me_VisitScheduleEditActivity.this).sendBroadcast(new Intent(Constant.ACTION_NETSCHEDULE_DATACHANGED));
                        btnDelete.setVisibility(View.GONE);
                        clearUI();
                        dialogUtils.dismiss();
                        ToastUtil.show(Me_VisitScheduleEditActivity.this, R.string.comm_success);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        dialogUtils.dismiss();
                        ToastUtil.show(Me_VisitScheduleEditActivity.this, msg);
                    }
                });
    }

    /**
     * 获取费用设置，按类别（按时还是按次）
     * @Title: getChargeSet
     * @param type
     * @param token
     */
    private void getChargeSet(int type, String token) {
        // A doctorid extra takes precedence; without it, the logged-in user's id is used.
        RequestParams params = new RequestParams();
        params.put("doctorid", getIntent().hasExtra("doctorid") ? getIntent().getStringExtra("doctorid") : HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
        GetDataFromServer netDataFromServer = new GetDataFromServer();
        netDataFromServer.getSingle(params, UrlManager.FIND_DOCFEESETCUSTOM_BY_DOCTORID,
                new ObjectCallBack<DocFeesetCustom>() {
                    @Override
                    public void onSuccess(DocFeesetCustom result) {
                        // Per visit (type 0) shows the start price plus the one-time fee, followed
                        // by a fixed label; by time fills the format string with the start price,
                        // the fee minutes and the overtime per-minute fee, in that order.
                        String chargeTip = type == 0 ?// 按次计费
                                result.getStartPrice().add(result.getOnetimefee())
                                        + getString(R.string.onetime_charge_fee) :// 按时计费
                                String.format(getString(R.string.by_times_charge_tip),
                                        String.valueOf(result.getStartPrice()),
                                        String.valueOf(result.getFeeminute()),
                                        String.valueOf(result.getOvertimeoneminutefee()));
                        txtChagreTip.setText(chargeTip);
                        txtChagreTip.setVisibility(View.VISIBLE);
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(List<DocFeesetCustom> result) {
                    }

                    @Override
                    public void onSuccessMsg(String msg) {
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        dialogUtils.dismiss();
                        // Unlike the other requests, this one shows a fixed error text, not the
                        // server message.
                        ToastUtil.show(Me_VisitScheduleEditActivity.this, R.string.comm_getdata_error);
                    }
                });
    }

    /**
     * 获取token
     * @Title: findToken
     * @param optType
     * @param status
     * @param itype
     * @param type
     */
    private void findToken(final int optType, final int status, final int itype, final int type) {
        // The dialog is shown even with no network, only with a different text; the token request
        // still runs and its error callbacks dismiss the dialog.
        if (NetUtils.hasNetwork(this)) {
            dialogUtils.show(R.string.comm_loading);
        } else {
            dialogUtils.show(R.string.Connection_rought);
        }
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tk) {
                // Packs the operation code and its arguments with the token; unused values travel
                // as zeros, for example delete sends status, itype and type all 0.
                Message message = new Message();
                message.what = optType;
                message.getData().putString("token", tk.getToken());
                message.getData().putInt("status", status);
                message.getData().putInt("itype", itype);
                message.getData().putInt("type", type);
                // mHandler was built with the no-argument constructor during field setup on the
                // main thread, so handleMessage, and the UI work it starts, runs there whatever
                // thread this callback uses.
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(int code, String msg) {
                // Token failures only close the dialog; the requested operation is not run and
                // nothing is shown.
                dialogUtils.dismiss();
            }

            @Override
            public void onError(String msg) {
                dialogUtils.dismiss();
            }

        });
    }

    /**
     * Created as a field initializer, so it exists before onCreate calls findToken.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Codes other than 0 to 3 are ignored.
            switch (msg.what) {
                case 0://保存
                    saveViositschedule(msg.getData().getInt("status"), msg.getData().getInt("itype"), msg.getData().getString("token"));
                    break;
                case 1://删除
                    deleteViositschedule(msg.getData().getString("token"));
                    break;
                case 2://获取计费规则
                    getChargeSet(msg.getData().getInt("type"), msg.getData().getString("token"));
                    break;
                case 3://获取排班详情
                    getVisitDateTimeById(msg.getData().getString("token"));
                    break;
            }
        }

    };

    /**
     * Each switch flips its Is* flag, swaps its image and updates the matching int; for example,
     * after loading isPhotograph 1, IsPhotograph is false, and one tap shows switch_on and sets
     * isPhotograph to 0.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sbtn_server_set_isphotograph://摄像头开启/关闭
                if (IsPhotograph) {
                    IsPhotograph = false;
                    sbtnIsPhotograph
                            .setBackgroundResource(R.drawable.switch_off);
                } else {
                    IsPhotograph = true;
                    sbtnIsPhotograph
                            .setBackgroundResource(R.drawable.switch_on);

                }
                // Derived from the flag just set, so the value sent on save always matches the
                // image shown.
                isPhotograph = IsPhotograph ? 0 : 1;
                break;

            case R.id.sbtn_server_set_isselectsendimg://相册开启/关闭

                if (IsSelectSendImg) {
                    IsSelectSendImg = false;
                    sbtnIsSelectSendImg
                            .setBackgroundResource(R.drawable.switch_off);
                } else {
                    IsSelectSendImg = true;
                    sbtnIsSelectSendImg
                            .setBackgroundResource(R.drawable.switch_on);

                }
                isSelectSendImg = IsSelectSendImg ? 0 : 1;
                break;

            // Same toggle as above for sending files; the cases are not in the same order as in
            // initView, but each matches on its own id.
            case R.id.sbtn_server_set_issendfile:

                if (IsSendFile) {
                    IsSendFile = false;
                    sbtnIsSendFile.setBackgroundResource(R.drawable.switch_off);
                } else {
                    IsSendFile = true;
                    sbtnIsSendFile.setBackgroundResource(R.drawable.switch_on);

                }
                isSendFile = IsSendFile ? 0 : 1;
                break;

            // The braces only scope this case; the break after them still ends the case.
            case R.id.sbtn_server_set_issendlocation: {
                if (IsSendLocation) {
                    IsSendLocation = false;
                    sbtnIsSendLocation.setBackgroundResource(R.drawable.switch_off);
                } else {
                    IsSendLocation = true;
                    sbtnIsSendLocation.setBackgroundResource(R.drawable.switch_on);
                }
                isSendLocation = IsSendLocation ? 0 : 1;
            }
            break;

            case R.id.sbtn_server_set_issendvideofile:
                if (IsSendVideoFile) {
                    IsSendVideoFile = false;
                    sbtnIsSendVideoFile.setBackgroundResource(R.drawable.switch_off);
                } else {
                    IsSendVideoFile = true;
                    sbtnIsSendVideoFile.setBackgroundResource(R.drawable.switch_on);
                }
                isSendVideoFile = IsSendVideoFile ? 0 : 1;
                break;

            case R.id.sbtn_server_set_isvideocall:
                if (IsVideoCall) {
                    IsVideoCall = false;
                    sbtnIsVideoCall.setBackgroundResource(R.drawable.switch_off);
                } else {
                    IsVideoCall = true;
                    sbtnIsVideoCall.setBackgroundResource(R.drawable.switch_on);
                }
                isVideoCall = IsVideoCall ? 0 : 1;
                break;

            case R.id.sbtn_server_set_isvoicecall:
                if (IsVoiceCall) {
                    IsVoiceCall = false;
                    sbtnIsVoiceCall.setBackgroundResource(R.drawable.switch_off);
                } else {
                    IsVoiceCall = true;
                    sbtnIsVoiceCall.setBackgroundResource(R.drawable.switch_on);
                }
                // A voice call switch shown on sends 0, and one shown off sends 1.
                isVoiceCall = IsVoiceCall ? 0 : 1;
                break;

            // Any other clicked view leaves the switch state unchanged.
            default:
                break;
        }

    }

}
