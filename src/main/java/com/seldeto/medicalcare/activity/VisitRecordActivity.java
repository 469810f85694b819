/*
 * Shows visit records under two top-bar tabs: the left tab shows WhoSeeMeFra and the right tab
 * shows WhoISeeFra, swapped into child_fragment with slide animations. A disabled tab marks the
 * fragment on screen. Tapping the tab already showing does nothing, and tapping the other one
 * flips the enabled states and replaces the fragment. Each switch goes on the back stack, but the
 * back key and the top-bar back button both finish the activity directly.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.fragment.WhoISeeFra;
import com.seldeto.medicalcare.fragment.WhoSeeMeFra;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * 访问记录
 */
public class VisitRecordActivity extends BaseActivity {
	/**
	 * Created on the first switch to its tab and reused after that.
	 */
	private WhoISeeFra whoIseeFra;// 我访问别人的页面
	/**
	 * Created on the first switch back to the left tab. The fragment shown at start is a separate
	 * instance, so the first switch back replaces it with a new one.
	 */
	private WhoSeeMeFra seeMeFra;// 别人访问我的页面
	private NormalTopBar normalTopBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_visit_record);
		initView();
		initEvent();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void initView() {
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_visit_record);
		normalTopBar.setWhitebarVisibility(false);
		normalTopBar.setBarTabsItemVisibility(View.VISIBLE, View.GONE,
				View.GONE, View.GONE, View.VISIBLE);
		normalTopBar.setBtnBartabsLeft(R.string.visit_tome);
		normalTopBar.setBtnBartabsRight(R.string.visit_fromme);
	}

	private void initEvent() {
		// Disabling the left tab marks it as current and blocks its click handler until the right
		// tab is chosen.
		normalTopBar.getBartabsLeft().setEnabled(false);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.child_fragment, new WhoSeeMeFra());
		ft.addToBackStack(null);
		ft.commit();

		normalTopBar.getBartabsLeft().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (normalTopBar.getBartabsLeft().isEnabled()) {
							normalTopBar.getBartabsLeft().setEnabled(false);
							normalTopBar.getBartabsMiddle().setEnabled(false);
							normalTopBar.getBartabsRight().setEnabled(true);
							// The four animations are enter, exit, pop-enter and pop-exit, so the
							// left tab's fragment slides in from the left.
							FragmentTransaction tx = getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(
											R.anim.slide_in_from_left,
											R.anim.slide_out_to_right,
											R.anim.slide_in_from_right,
											R.anim.slide_out_to_left);
							if (seeMeFra == null) {
								seeMeFra = new WhoSeeMeFra();
							}
							tx.replace(R.id.child_fragment, seeMeFra);
							tx.addToBackStack(null);
							tx.commit();
						}

					}
				});

		normalTopBar.getBartabsRight().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (normalTopBar.getBartabsRight().isEnabled()) {
							normalTopBar.getBartabsRight().setEnabled(false);
							normalTopBar.getBartabsMiddle().setEnabled(false);
							normalTopBar.getBartabsLeft().setEnabled(true);
							// Mirrors the left handler with reversed animations, so the right
							// tab's fragment slides in from the right.
							FragmentTransaction tx = getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(
											R.anim.slide_in_from_right,
											R.anim.slide_out_to_left,
											R.anim.slide_in_from_left,
											R.anim.slide_out_to_right);
							if (whoIseeFra == null) {
								whoIseeFra = new WhoISeeFra();
							}
							tx.replace(R.id.child_fragment, whoIseeFra);
							tx.addToBackStack(null);
							tx.commit();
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
