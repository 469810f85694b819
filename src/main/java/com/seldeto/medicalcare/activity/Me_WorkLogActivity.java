/*
 * Opens the work log screen and looks up three tappable text views, registering the activity
 * itself as their click listener. onClick finishes the activity when the clicked view's id is
 * bar_img_back and does nothing for any other id.
 */
package com.seldeto.medicalcare.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;

/**
 * 打开医生工作日志
 */
public class Me_WorkLogActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_net_health_inquiry_tip;
    private TextView txt_net_health_inquiry;
    private TextView txt_hospital_outpatient;
    private TextView textView_treatment;
    private TextView txt_untreated_appointment_count;
    private TextView txt_handled_appointment_count;
    /**
     * The lint check for view casts is suppressed for the TextView casts made in this method.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_worklog);
        txt_net_health_inquiry_tip = (TextView) findViewById(R.id.txt_net_health_inquiry_tip);
        txt_net_health_inquiry = (TextView) findViewById(R.id.txt_net_health_inquiry);
        txt_hospital_outpatient = (TextView) findViewById(R.id.txt_hospital_outpatient);
        textView_treatment = (TextView) findViewById(R.id.tv_treatment);

        // All three views share this activity's onClick, which tells them apart by view id.
        txt_net_health_inquiry.setOnClickListener(this);
        txt_hospital_outpatient.setOnClickListener(this);
        textView_treatment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only bar_img_back is matched and closes the screen; any other id falls through the
        // switch without effect.
        switch (v.getId()) {
            case R.id.bar_img_back:
                finish();
                break;
        }
    }

}
