/*
 * Menu screen for a friend's health data, opened with the friend's id in the "userid" extra. It
 * has two rows. One opens FriendRecordBaseInfoActivity and the other opens
 * FriendRecordLogActivity. Both pass the same id on under the same key. The top bar's back action
 * closes the screen.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class FriendRecordActivity  extends BaseActivity implements View.OnClickListener {
	
	
	private NormalTopBar normalTopBar;
	private String userid;
	private RelativeLayout rl_healthyrecord;
	private RelativeLayout rl_healtylog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_empower);
				
		normalTopBar = (NormalTopBar) findViewById(R.id.bar_empower);
		normalTopBar.setTile(R.string.chat_msg_healyhy);

		
		//取得好友id
		userid = getIntent().getStringExtra("userid");
		
		// initEvent can run before initView because it only uses normalTopBar, which is already
		// assigned above.
		initEvent();
		initView();
		
	}

	
	/***********************************************************************/
	/**
	 * 功能：初始化控件
	 ************************************************************************/
	private void initView() {

		rl_healthyrecord = (RelativeLayout) findViewById(R.id.rl_healthyrecord);
		rl_healthyrecord.setOnClickListener(this);
	
		rl_healtylog = (RelativeLayout) findViewById(R.id.rl_healtylog);
		rl_healtylog.setOnClickListener(this);
		
	}
	
	/***********************************************************************/
	/**
	 * 功能：返回事件
	 ************************************************************************/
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
		// The friend id is passed on unchanged, so a missing extra reaches the next screen as
		// null.
		case R.id.rl_healthyrecord:
			//跳转到健康档案界面
			startActivity(new Intent(FriendRecordActivity.this, FriendRecordBaseInfoActivity.class)
					.putExtra("userid", userid));
			break;
			
		// The log screen gets the same "userid" extra as the record screen.
		case R.id.rl_healtylog:
			//跳转到健康日志
			startActivity(new Intent(FriendRecordActivity.this, FriendRecordLogActivity.class)
					.putExtra("userid", userid));
			break;

		}
		
	}
	
	
}
