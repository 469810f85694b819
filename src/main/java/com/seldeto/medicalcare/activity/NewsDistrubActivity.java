/*
 * Lets the user turn do-not-disturb on or off and pick its start and end times, using one shared
 * time picker. isTrub starts from the application-wide flag, and toggling only changes local state
 * and visibility. flag records which time row opened the picker, so that onTimeSet fills the
 * matching text view. On save, valid choices go to PreferenceManager and the application flag and
 * are returned to the caller as result extras.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewsDistrubActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener{
    public static final String TIMEPICKER_TAG = "timepicker";
    private NormalTopBar topBar;
    private ImageView img_distrub;
    private RelativeLayout rel_time_start;
    private RelativeLayout rel_time_end;
    private TextView tx_time_start;
    private TextView tx_time_end;
    /**
     * Captured when the activity object is built; the picker opens at that hour and minute.
     */
    Calendar calendar = Calendar.getInstance();
    TimePickerDialog timePickerDialog;
    private String  time;
    /**
     * Set by onClick just before the picker is shown and read back in onTimeSet.
     */
    private int flag = 0;//0开始时间  1结束时间
    /**
     * Both times parse to the same base day, so comparing millis compares times of day; a range
     * such as 22:00 to 07:00 is therefore rejected.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Read in a field initializer, before onCreate runs; it changes only on toggle and reaches the
     * application flag only on save.
     */
    private boolean isTrub = HtkApplication.getInstance().set_distrub;//是否开启免打扰




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_distrub);
        topBar = (NormalTopBar) findViewById(R.id.topbar_request);
        topBar.setTile(R.string.set_distrub);
        topBar.setSendVisibility(true);
        topBar.setSendName(R.string.comm_save);
        initView();
        initEvent();

    }

    private void initView() {
        img_distrub = (ImageView) findViewById(R.id.img_distrub);
        img_distrub.setOnClickListener(this);
        rel_time_start = (RelativeLayout) findViewById(R.id.rel_time_start);
        rel_time_start.setOnClickListener(this);
        rel_time_end = (RelativeLayout) findViewById(R.id.rel_time_end);
        rel_time_end.setOnClickListener(this);
        tx_time_start = (TextView) findViewById(R.id.tx_time_start);
        tx_time_end = (TextView) findViewById(R.id.tx_time_end);
        //根据免打扰开关初始化界面
        if (isTrub){
            img_distrub.setImageResource(R.drawable.switch_on);
            rel_time_start.setVisibility(View.VISIBLE);
            rel_time_end.setVisibility(View.VISIBLE);
            // When the switch starts on, both rows show the stored times; when it starts off, the
            // texts keep their layout values.
            tx_time_start.setText(PreferenceManager.getInstance().getStartT());
            tx_time_end.setText(PreferenceManager.getInstance().getEndT());
        }else {
            img_distrub.setImageResource(R.drawable.switch_off);
            rel_time_start.setVisibility(View.GONE);
            rel_time_end.setVisibility(View.GONE);
        }
            //初始化timepicker
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),true,true);


    }

    private void initEvent() {
        topBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setOnSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save has three outcomes: on with both times filled is validated and saved, on
                // with a time missing shows a toast, and off saves only the flag.
                if (isTrub&&!tx_time_start.getText().toString().isEmpty()&&!tx_time_end.getText().toString().isEmpty()){
                    try {
                        // For example, start "08:00" and end "08:00" parse to equal millis and are
                        // rejected by the >= check.
                        long startTime = format.parse(tx_time_start.getText().toString()).getTime();
                        long endTime = format.parse(tx_time_end.getText().toString()).getTime();
                        //当按钮是开启状态，并且结束时间不晚于开始时间的情况下
                        if (isTrub&&startTime>=endTime){
                            //Toast提示时间设置有误，请重新选择时间
                            ToastUtil.show(NewsDistrubActivity.this,getString(R.string.time_error_tips));
                        }else {
                            //保存到preference
                            PreferenceManager.getInstance().setIsDistrub(isTrub);
                            PreferenceManager.getInstance().setStartTime(tx_time_start.getText().toString());
                            PreferenceManager.getInstance().setEndT(tx_time_end.getText().toString());
                            HtkApplication.getInstance().set_distrub=isTrub;
                            // The caller receives the displayed texts under "time_start" and
                            // "time_end", plus the switch state under "isTrub".
                            setResult(RESULT_OK,new Intent().putExtra("time_start",tx_time_start.getText().toString())
                                    .putExtra("time_end",tx_time_end.getText().toString()).putExtra("isTrub",isTrub));
                            finish();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else if (isTrub&&tx_time_start.getText().toString().isEmpty()||isTrub&&tx_time_end.getText().toString().isEmpty()){
                    ToastUtil.show(NewsDistrubActivity.this,getString(R.string.time_all_time));
                }else {
                    // Turning the switch off keeps the stored times; the extras still carry
                    // whatever texts are displayed.
                    HtkApplication.getInstance().set_distrub=isTrub;
                    PreferenceManager.getInstance().setIsDistrub(isTrub);
                    setResult(RESULT_OK,new Intent().putExtra("time_start",tx_time_start.getText().toString())
                            .putExtra("time_end",tx_time_end.getText().toString()).putExtra("isTrub",isTrub));
                    finish();
                }


            }
        });
    }


    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            //选择时间的点击事件
            case R.id.rel_time_start:
                flag=0;
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);

                break;
            case R.id.rel_time_end:
                flag=1;
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);

                break;
            case R.id.img_distrub:
                //当前状态打开
                if (isTrub){
                    img_distrub.setImageResource(R.drawable.switch_off);
                    isTrub=false;
                    rel_time_start.setVisibility(View.GONE);
                    rel_time_end.setVisibility(View.GONE);
                }else {
                    img_distrub.setImageResource(R.drawable.switch_on);
                    isTrub=true;
                    rel_time_start.setVisibility(View.VISIBLE);
                    rel_time_end.setVisibility(View.VISIBLE);
                    tx_time_start.setText(PreferenceManager.getInstance().getStartT());
                    tx_time_end.setText(PreferenceManager.getInstance().getEndT());

                }


        }


    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // The hour and minute are joined without padding, for example 9 and 5 give "9:5", and
        // passed to DateUtils.stringToDateString with the "HH:mm" pattern; its result is
        // displayed.
        time=DateUtils.stringToDateString(String.format("%d:%d", hourOfDay, minute),"HH:mm");
        // With flag 0 the start row gets the time, with flag 1 the end row.
        if (flag==0){
            tx_time_start.setText(time);
        }
        if (flag==1){
            tx_time_end.setText(time);
        }

    }

}
