/*
 * Shows the user's appointments under two top-bar tabs: the left tab for current appointments and
 * the right tab for past ones. Each tab swaps its fragment into R.id.child_fragment. A tab button
 * that is disabled marks the fragment on screen, so tapping the already active tab does nothing.
 * Each fragment is created on first use and then reused. Every swap is added to the back stack,
 * but both the back key and the top-bar back button close the activity directly.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.fragment.Me_MyBefore_AppointmentListFra;
import com.seldeto.medicalcare.fragment.Me_MyCurrent_AppointmentListFra;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * 网络问诊选择页面
 */
public class Me_My_NetHealthInquiryActivity extends BaseActivity {
    private NormalTopBar normalTopBar;
    /**
     * Filled lazily on the first left-tab switch; the fragment shown at startup is a separate
     * instance that is not stored here.
     */
    private Me_MyCurrent_AppointmentListFra current_AppointmentListFra;
    private Me_MyBefore_AppointmentListFra before_AppointmentListFra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_my_nethealthinquiry);
        initView();
        initEvent();
    }

    // 加入系統判斷
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of back finishes the activity at once, bypassing the fragment back
        // stack; repeated key events from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_my_nethealthinquiry);
        normalTopBar.setWhitebarVisibility(false);
        // Of the five visibility arguments, only the first and last are VISIBLE.
        normalTopBar.setBarTabsItemVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        normalTopBar.setBtnBartabsLeft(R.string.my_current_appointment);
        normalTopBar.setBtnBartabsRight(R.string.my_before_appointment);

    }

    private void initEvent() {
        // Disabling the left tab marks the current-appointment list, added just below, as the
        // fragment on screen.
        normalTopBar.getBartabsLeft().setEnabled(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This instance is not kept in current_AppointmentListFra, so the first return to the left
        // tab creates a new one.
        transaction.replace(R.id.child_fragment, new Me_MyCurrent_AppointmentListFra());
        transaction.addToBackStack(null);
        transaction.commit();

        normalTopBar.getBartabsLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled check turns a tap on the tab already shown into a no-op. The middle
                // tab is disabled here along with the left one even though it is not shown on this
                // screen.
                if (normalTopBar.getBartabsLeft().isEnabled()) {
                    normalTopBar.getBartabsLeft().setEnabled(false);
                    normalTopBar.getBartabsMiddle().setEnabled(false);
                    normalTopBar.getBartabsRight().setEnabled(true);
                    // The current list enters from the left and the other leaves to the right; the
                    // last two animations are used when this transaction is popped.
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right,
                                    R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                    if (current_AppointmentListFra == null) {
                        current_AppointmentListFra = new Me_MyCurrent_AppointmentListFra();
                    }

                    transaction.replace(R.id.child_fragment, current_AppointmentListFra);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        normalTopBar.getBartabsRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left tab: the right tab is disabled and the left tab enabled so
                // that the user can switch back.
                if (normalTopBar.getBartabsRight().isEnabled()) {
                    normalTopBar.getBartabsRight().setEnabled(false);
                    normalTopBar.getBartabsMiddle().setEnabled(false);
                    normalTopBar.getBartabsLeft().setEnabled(true);
                    // The past list enters from the right and the other leaves to the left, the
                    // opposite direction to the left tab.
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                    if (before_AppointmentListFra == null) {
                        before_AppointmentListFra = new Me_MyBefore_AppointmentListFra();
                    }
                    transaction.replace(R.id.child_fragment, before_AppointmentListFra);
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
