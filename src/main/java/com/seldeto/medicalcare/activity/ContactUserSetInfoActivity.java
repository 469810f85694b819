/*
 * Shows one of two settings screens chosen by the integer extra "page": 0 shows the remarks layout
 * with a confirm button in the top bar, and 1 shows the health-permission layout. Both screens
 * wire the top bar's back button to close the activity.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class ContactUserSetInfoActivity extends BaseActivity {
	private NormalTopBar normalTopBar;
	private LinearLayout addphoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras, because they are read without a null check. A
		// missing "page" key makes getInt return 0, so the remarks screen is the default.
		Bundle extras = getIntent().getExtras();
		int page = extras.getInt("page");
		// Any value other than 0 or 1 sets no layout and no top bar.
		switch (page) {
		case 0:
			setContentView(R.layout.act_contact_userset_setinfo);
			normalTopBar = (NormalTopBar) findViewById(R.id.topbar_act_contact_remarks);
			normalTopBar.setTile(R.string.chat_msg_remarks_msg);
			initEvent();
			setinfo();
			break;
		case 1:
			setContentView(R.layout.act_contact_userset_sethealth_power);
			normalTopBar = (NormalTopBar) findViewById(R.id.topbar_act_contact_healthset);
			normalTopBar.setTile(R.string.chat_msg_remarks_healthset);
			initEvent();
			break;
		}

	}

	/**
	 * Runs only for page 0, after initEvent. It looks up the add-phone container and turns the
	 * send button into a confirm that simply closes the screen.
	 */
	private void setinfo() {
		addphoneView = (LinearLayout) findViewById(R.id.chat_msg_remarks_addview);
		
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.chat_msg_remarks_ok);
		normalTopBar.setOnSendListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
