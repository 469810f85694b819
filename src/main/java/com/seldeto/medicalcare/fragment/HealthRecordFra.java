/*
 * Shows the health-record menu and routes each of its four rows (base info, record log, record
 * authorisation, visit record) to its own activity. onCreateView inflates the layout, finds the
 * rows and registers this fragment as the single click listener. onClick compares the clicked view
 * against the stored row fields. When no user is logged in, a tap on any row shows a toast and
 * opens the login screen instead.
 */
package com.seldeto.medicalcare.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.EmPowerActivity;
import com.seldeto.medicalcare.activity.HealthRecordBaseInfoActivity;
import com.seldeto.medicalcare.activity.HealthRecordLogActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.VisitRecordActivity;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.MainTopBar;

@SuppressLint("ValidFragment")
public class HealthRecordFra extends BaseFragment implements View.OnClickListener {

    private MainTopBar mainTopBar;
    private RelativeLayout rl_healthrecord_baseinfo;
    private RelativeLayout rl_HealthRecord_log;
    private TextView txt_HealthRecord_baseinfo;
    private TextView txt_HealthRecord_log;
    private RelativeLayout rl_record_empower;
    private RelativeLayout rl_visit_record;

    /**
     * Keeps the public no-argument constructor so the framework can re-create the fragment from
     * saved state; nothing is stored here, and all setup happens in onCreateView.
     */
    public HealthRecordFra() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would insert it twice.
        View view = inflater.inflate(R.layout.fra_healthyrecord, container, false);
        /* 初始化界面 */
        mainTopBar = (MainTopBar) view.findViewById(R.id.fra_healthyrecord_bar);

        rl_healthrecord_baseinfo = (RelativeLayout) view.findViewById(R.id.rl_healthyrecord);
        rl_HealthRecord_log = (RelativeLayout) view
                .findViewById(R.id.rl_healtylog);
        txt_HealthRecord_baseinfo = (TextView) view
                .findViewById(R.id.txt_healthyrecord_baseinfo);
        txt_HealthRecord_log = (TextView) view.findViewById(R.id.txt_health_log);
        rl_record_empower = (RelativeLayout) view.findViewById(R.id.rl_record_empower);
        rl_visit_record = (RelativeLayout) view.findViewById(R.id.rl_visit_record);

        // All four rows share this listener, and onClick tells them apart by reference equality
        // with these fields, so the fields must be assigned before any click can arrive.
        rl_visit_record.setOnClickListener(this);
        rl_record_empower.setOnClickListener(this);
        rl_healthrecord_baseinfo.setOnClickListener(this);
        rl_HealthRecord_log.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Every entry requires a logged-in user; otherwise go to the login screen
        if (v == rl_healthrecord_baseinfo) {
            // The login state is checked at tap time rather than once at creation, so a user who
            // logs in and comes back gets through on the next tap.
            if (HtkHelper.getInstance().isLoggedIn()) {
                startActivity(new Intent(getActivity(), HealthRecordBaseInfoActivity.class));
            } else {
                // The current activity is not finished, so backing out of the login screen returns
                // to this menu.
                ToastUtil.show(getActivity(), R.string.no_loadin);

                startActivity(new Intent(getActivity(), Me_LogInActivity.class));
            }
        }
        // These are independent ifs rather than else-if; each row is a different view, so only the
        // branch for the tapped row matches.
        if (v == rl_HealthRecord_log) {
            if (HtkHelper.getInstance().isLoggedIn()) {
                Intent intent = new Intent(getActivity(), HealthRecordLogActivity.class);
                // The log screen receives the integer extra "type" set to 0; how that value is
                // read is decided by the receiving activity.
                intent.putExtra("type", 0);
                startActivity(intent);
            } else {
                ToastUtil.show(getActivity(), R.string.no_loadin);

                startActivity(new Intent(getActivity(), Me_LogInActivity.class));
            }
        }
        if (v == rl_record_empower) {
            if (HtkHelper.getInstance().isLoggedIn()) {

                // "ismyself" is passed as the string "1", not as a boolean, so the receiver must
                // read it with getStringExtra.
                startActivity(new Intent(getActivity(), EmPowerActivity.class).putExtra("ismyself", "1"));
            } else {

                ToastUtil.show(getActivity(), R.string.no_loadin);

                startActivity(new Intent(getActivity(), Me_LogInActivity.class));
            }
        }
        if (v == rl_visit_record) {
            if (HtkHelper.getInstance().isLoggedIn()) {

                startActivity(new Intent(getActivity(), VisitRecordActivity.class));
            } else {

                ToastUtil.show(getActivity(), R.string.no_loadin);

                startActivity(new Intent(getActivity(), Me_LogInActivity.class));

            }

        }
    }

    /**
     * Left empty, like setUpView below; every view lookup and listener for this screen is done in
     * onCreateView.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void setUpView() {

    }
}
