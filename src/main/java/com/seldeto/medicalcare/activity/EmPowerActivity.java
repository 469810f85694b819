/*
 * Offers three rows that open permission screens for a health record: record access, default
 * permissions and the operation log. An optional userid extra changes where two of the rows go.
 * With a userid, record access opens an appointment permission screen, and only when the device
 * has a network. Without one, both rows open the plain screens for the current user.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class EmPowerActivity extends BaseActivity implements View.OnClickListener {

    private NormalTopBar normalTopBar;
    private RelativeLayout rl_healtylog, rl_healthyrecord, rl_healty_defaultpower;
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_empower);
        normalTopBar = (NormalTopBar) findViewById(R.id.bar_empower);
        normalTopBar.setTile(R.string.healthrecord_context_of_power);
        // userid is set only when the extra is non-empty; otherwise it stays null, and onClick
        // treats that as the user's own record.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("userid")))
            userid = getIntent().getStringExtra("userid");
        // normalTopBar is already assigned above, so initEvent can run before initView.
        initEvent();
        initView();
    }

    private void initView() {
        rl_healthyrecord = (RelativeLayout) findViewById(R.id.rl_healthyrecord);
        rl_healthyrecord.setOnClickListener(this);
        rl_healtylog = (RelativeLayout) findViewById(R.id.rl_healtylog);
        rl_healtylog.setOnClickListener(this);
        rl_healty_defaultpower = (RelativeLayout) findViewById(R.id.rl_healty_defaultpower);
        rl_healty_defaultpower.setOnClickListener(this);
        TextUtils.isEmpty(getIntent().getStringExtra("ismyself"));
    }

    private void initEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_healthyrecord: // 健康档案权限设置
                // With a userid, the appointment screen is opened with type 0, the userid and
                // appointment "1", but only online; offline a toast is shown instead. Without a
                // userid, the own-record settings open with no network check.
                if (!TextUtils.isEmpty(userid)) {
                    if (NetUtils.hasNetwork(this)) {
                        startActivity(new Intent(EmPowerActivity.this, AppointmentEmpowerSet.class).putExtra("type", 0).putExtra("userid", userid)
                                .putExtra("appointment", "1"));
                    } else {
                        ToastUtil.show(EmPowerActivity.this, getString(R.string.comm_no_netconnect));
                    }
                } else {
                    startActivity(new Intent(EmPowerActivity.this, EmPowerSetActivity.class).putExtra("type", 0));
                }
                break;
            case R.id.rl_healty_defaultpower: // 默认权限设置

                // Default permissions open the same way whether or not a userid was given.
                startActivity(new Intent(EmPowerActivity.this, Me_detailsPowerSet.class));

                break;
            case R.id.rl_healtylog: // 健康档案操作日志
                // Both branches open the log with type 1; the userid is passed on only when one
                // was given.
                if (!TextUtils.isEmpty(userid)) {
                    startActivity(new Intent(EmPowerActivity.this, HealthRecordLogActivity.class).putExtra("type", 1).putExtra("userid", userid));
                } else {
                    startActivity(new Intent(EmPowerActivity.this, HealthRecordLogActivity.class).putExtra("type", 1));
                }
                break;
            default:
                break;
        }
    }
}
