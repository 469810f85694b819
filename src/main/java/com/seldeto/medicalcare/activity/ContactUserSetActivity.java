/*
 * Opens the detail page for one contact, chosen by the contact's stored type, when the
 * head-portrait image is tapped. The contact is looked up from the "userId" intent extra.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class ContactUserSetActivity extends BaseActivity implements View.OnClickListener {
	
	private String userId;
	private Account account;
	private NormalTopBar normalTopBar;
	private ImageView headPortrait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_userset);
		initView();
		initEvent();
	}
	
	private void initView() {
		headPortrait = (ImageView)findViewById(R.id.constact_set_headPortrait);
		headPortrait.setOnClickListener(this);
		normalTopBar = (NormalTopBar)findViewById(R.id.topbar_contact_userset);
		normalTopBar.setTile(R.string.chat_set_info);
		userId = getIntent().getStringExtra("userId");
		// Read once here from UserDao; onClick uses this cached record and does not look it up
		// again.
		account = new UserDao(this).getContactById(userId);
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
			case R.id.constact_set_headPortrait:
				// Type 1 opens the doctor page, and types 0 and 2 open the patient page. In both
				// cases the screen finishes, so back returns past it; any other type leaves the
				// screen open with nothing started.
				if (account.getType() == 1) {
					startActivity(new Intent(this, ContactDoctorDetailsActivity.class).putExtra("userId", userId).putExtra("type", "0"));
					finish();
				}
				if (account.getType() == 0 || account.getType() == 2) {
					startActivity(new Intent(this, ContactPatientDetailsActivity.class).putExtra("userId", userId).putExtra("type", "0"));
					finish();
				}
				
				break;
			
		}
	}
}
