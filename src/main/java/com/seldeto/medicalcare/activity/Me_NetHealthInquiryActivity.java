/*
 * Hosts three settings tabs in the top bar: the left tab for the appointment user list, the middle
 * tab for visit schedule settings and the right tab for charge settings. Each tab swaps its
 * fragment into R.id.child_fragment. A disabled tab button marks the fragment on screen, and
 * tapping an enabled tab disables it, enables the other two and replaces the fragment with a slide
 * animation. Fragments are created on first use and then reused. The position field remembers
 * whether the left or the right tab was tapped last, and only the middle tab uses it to choose its
 * slide direction.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.fragment.Me_NetHealthInquiry_AppointmentUserListFra;
import com.seldeto.medicalcare.fragment.Me_NetHealthInquiry_ChargeSetFra;
import com.seldeto.medicalcare.fragment.Me_NetHealthInquiry_VisitScheduleFra;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class Me_NetHealthInquiryActivity extends BaseActivity {
    private NormalTopBar normalTopBar;
    private Me_NetHealthInquiry_AppointmentUserListFra appointmentUserListFra;
    private Me_NetHealthInquiry_VisitScheduleFra visitScheduleFra;
    private Me_NetHealthInquiry_ChargeSetFra chargeSetFra;
    /**
     * Holds 1 after a left-tab tap and 3 after a right-tab tap; the middle tab reads it but never
     * changes it.
     */
    private int position = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_nethealthinquiry);

        initView();
        initEvent();
    }

    private void initView() {
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_nethealthinquiry);
        normalTopBar.setWhitebarVisibility(false);
        // The first, fourth and fifth of the five visibility arguments are VISIBLE, giving the
        // three tabs used below.
        normalTopBar.setBarTabsItemVisibility(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
    }

    // 加入系統判斷
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity at once instead of popping the fragment back stack; only the
        // first key event counts, and repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initEvent() {
        // The left tab starts disabled because its appointment list is the first fragment shown.
        normalTopBar.getBartabsLeft().setEnabled(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This startup instance is not stored in appointmentUserListFra, so the first tap back
        // onto the left tab creates another.
        transaction.replace(R.id.child_fragment, new Me_NetHealthInquiry_AppointmentUserListFra());
        transaction.addToBackStack(null);
        transaction.commit();

        normalTopBar.getBartabsLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the enabled check, so even a tap on the already shown left tab
                // records 1 for the middle tab's direction.
                position = 1;
                /**
                 * 预约用户列表设置
                 */
                if (normalTopBar.getBartabsLeft().isEnabled()) {
                    normalTopBar.getBartabsLeft().setEnabled(false);
                    normalTopBar.getBartabsMiddle().setEnabled(true);
                    normalTopBar.getBartabsRight().setEnabled(true);
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right,
                                    R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                    if (appointmentUserListFra == null) {
                        appointmentUserListFra = new Me_NetHealthInquiry_AppointmentUserListFra();
                    }

                    transaction.replace(R.id.child_fragment, appointmentUserListFra);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        normalTopBar.getBartabsMiddle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 就诊设置
                 */
                if (normalTopBar.getBartabsMiddle().isEnabled()) {
                    normalTopBar.getBartabsMiddle().setEnabled(false);
                    normalTopBar.getBartabsLeft().setEnabled(true);
                    normalTopBar.getBartabsRight().setEnabled(true);
                    // With position 1 the schedule slides in from the right and the old fragment
                    // leaves to the left, with the reverse on pop. With position 3 it slides in
                    // from the left. Example: tap right, then middle; position is 3, so the
                    // schedule enters from the left as if coming from the right side.
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(position == 1 ? R.anim.slide_in_from_right : R.anim.slide_in_from_left,
                                    position == 1 ? R.anim.slide_out_to_left : R.anim.slide_out_to_right,
                                    position != 1 ? R.anim.slide_in_from_right : R.anim.slide_in_from_left,
                                    position != 1 ? R.anim.slide_out_to_left : R.anim.slide_out_to_right);

                    if (visitScheduleFra == null) {
                        visitScheduleFra = new Me_NetHealthInquiry_VisitScheduleFra();
                    }

                    transaction.replace(R.id.child_fragment, visitScheduleFra);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        normalTopBar.getBartabsRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the enabled check, like the left tab's value, so that a later
                // middle-tab tap slides in from the left.
                position = 3;
                /**
                 * 收费设置
                 */
                if (normalTopBar.getBartabsRight().isEnabled()) {
                    normalTopBar.getBartabsRight().setEnabled(false);
                    normalTopBar.getBartabsMiddle().setEnabled(true);
                    normalTopBar.getBartabsLeft().setEnabled(true);
                    // The charge page always enters from the right, whether the user comes from
                    // the left tab or the middle tab.
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                    if (chargeSetFra == null) {
                        chargeSetFra = new Me_NetHealthInquiry_ChargeSetFra();
                    }
                    transaction.replace(R.id.child_fragment, chargeSetFra);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        normalTopBar.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
