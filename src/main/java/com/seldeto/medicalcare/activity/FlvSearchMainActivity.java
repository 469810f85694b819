/*
 * Entry screen for live-stream search, with a back icon, a search bar and a subscribe avatar. Back
 * closes the screen. Search opens FlvSearchActivity and subscribe opens FlvRssActivity, and each
 * of these closes this screen as well.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.widget.CircleImageView;

/***********************************************************************/
/**
 * 功能描述：直播一级搜索页面
 ************************************************************************/
public class FlvSearchMainActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView bar_img_back;
	private TextView bar_et_search;
	private CircleImageView img_subscribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_flv_search_main);
		
		initView();
		
		initEvent();
	}

	private void initEvent() {
		
	}

	private void initView() {
		bar_img_back = (ImageView) findViewById(R.id.bar_img_back);
		bar_img_back.setOnClickListener(this);
		
		bar_et_search = (TextView) findViewById(R.id.bar_et_search);
		bar_et_search.setOnClickListener(this);
		// The search bar is a TextView, not an editable field, so it only shows the hint text and
		// works as a tap target.
		bar_et_search.setText(R.string.live_search_hint);
		
		img_subscribe = (CircleImageView) findViewById(R.id.img_subscribe);
		img_subscribe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_img_back:
			finish();
			break;
		case R.id.bar_et_search:
			// Calling finish() after startActivity removes this screen from the back stack, so
			// backing out of the search screen skips it.
			startActivity(new Intent(FlvSearchMainActivity.this, FlvSearchActivity.class));
			finish();
			break;
		case R.id.img_subscribe:
			startActivity(new Intent(FlvSearchMainActivity.this, FlvRssActivity.class));
			finish();
			break;
			
		}
	}

}
