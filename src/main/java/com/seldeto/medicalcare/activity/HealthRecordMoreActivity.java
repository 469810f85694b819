/*
 * Shows five extra patient record fields (ID card, nation, citizenship, native place, profession),
 * prefilled from the launching Intent's extras. Tapping a row opens Me_details_InfoSetActivity,
 * and onActivityResult writes the edited value back into the matching TextView and sets ischange.
 * On back, a changed screen calls findToken, whose callback posts the token through mHandler to
 * postMoreData. postMoreData uploads the fields, returns them to the caller with RESULT_OK and
 * finishes. A non-empty "empower" extra makes the screen read-only: rows don't open editors and
 * back only finishes.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class HealthRecordMoreActivity extends BaseActivity implements View.OnClickListener{
	private NormalTopBar normalTopBar;
	private RelativeLayout rl_healthrecord_idcard;
	private TextView txt_healthrecord_idcard;
	private RelativeLayout rl_healthrecord_nation;
	private TextView txt_healthrecord_nation;
	private RelativeLayout rl_healthrecord_nationality;
	private TextView txt_healthrecord_nationality;
	private RelativeLayout rl_healthrecord_native_place;
	private TextView txt_healthrecord_native_place;
	private RelativeLayout rl_healthrecord_occupation;
	private TextView txt_healthrecord_occupation;
	private ProgressDialogUtils progress;
	/**
	 * True when the "empower" extra is non-empty; onClick then ignores row taps and the back
	 * listener finishes without uploading, even if ischange is set.
	 */
	private boolean check = false;
	/**
	 * Set only in onActivityResult after an editor returns a non-empty value, and never reset, so
	 * one accepted edit makes every later back press upload.
	 */
	private boolean ischange = false; //判断是否需要更新
	
	/**
	 * Relays the token from findToken's callback to the thread that created this Handler, the
	 * activity's main thread. Only what == 0 is handled, matching the optType 0 that the back
	 * listener passes; other codes are dropped.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 0)
			{
				String token = msg.getData().getString("token");
				postMoreData(token);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthrecord_baseinfo_more);
		normalTopBar = (NormalTopBar)findViewById(R.id.bar_healthrecord_more);
		normalTopBar.setTile(R.string.healthrecord_moreinfo);
		progress = new ProgressDialogUtils(this);
		// Any non-empty value switches the screen to read-only; a missing or empty extra leaves it
		// editable.
		String empower = getIntent().getStringExtra("empower");
		if(!TextUtils.isEmpty(empower))
			check = true;
		initEvent();
		initView();
		
	}

	private void initView(){
		rl_healthrecord_idcard=(RelativeLayout)findViewById(R.id.rl_healthrecord_idcard);
		rl_healthrecord_idcard.setOnClickListener(this);
		txt_healthrecord_idcard=(TextView)findViewById(R.id.txt_healthrecord_idcard);
		rl_healthrecord_nation=(RelativeLayout)findViewById(R.id.rl_healthrecord_nation);
		rl_healthrecord_nation.setOnClickListener(this);
		txt_healthrecord_nation=(TextView)findViewById(R.id.txt_healthrecord_nation);
		rl_healthrecord_nationality=(RelativeLayout)findViewById(R.id.rl_healthrecord_nationality);
		rl_healthrecord_nationality.setOnClickListener(this);
		txt_healthrecord_nationality=(TextView)findViewById(R.id.txt_healthrecord_nationality);
		rl_healthrecord_native_place=(RelativeLayout)findViewById(R.id.rl_healthrecord_native_place);
		rl_healthrecord_native_place.setOnClickListener(this);
		txt_healthrecord_native_place=(TextView)findViewById(R.id.txt_healthrecord_native_place);
		rl_healthrecord_occupation=(RelativeLayout)findViewById(R.id.rl_healthrecord_occupation);
		rl_healthrecord_occupation.setOnClickListener(this);
		txt_healthrecord_occupation=(TextView)findViewById(R.id.txt_healthrecord_occupation);
		
		// A missing or empty extra leaves the layout's own text in the view, so unset fields keep
		// their default display.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("identitycard")))
			txt_healthrecord_idcard.setText(getIntent().getStringExtra("identitycard"));
		if(!TextUtils.isEmpty(getIntent().getStringExtra("nation")))
			txt_healthrecord_nation.setText(getIntent().getStringExtra("nation"));
		if(!TextUtils.isEmpty(getIntent().getStringExtra("citizenship")))
			txt_healthrecord_nationality.setText(getIntent().getStringExtra("citizenship"));
		if(!TextUtils.isEmpty(getIntent().getStringExtra("nativeplace")))
			txt_healthrecord_native_place.setText(getIntent().getStringExtra("nativeplace"));
		if(!TextUtils.isEmpty(getIntent().getStringExtra("profession")))
			txt_healthrecord_occupation.setText(getIntent().getStringExtra("profession"));
	
	}
	
	private void initEvent()
	{
		normalTopBar.setOnBackListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Read-only or unchanged screens close at once. When changed, closing is left to
				// postMoreData's success or error callback, which runs only after the token
				// arrives.
				if(check){
					finish();
				} else if(ischange){
					findToken(0);
				} else 
				{
					finish();
				}
			}
		});
		
	}
	
	//////////////上传更多的数据信息//////////////////////////////////
	protected void postMoreData(String token) {
		// The dialog stays up until onSuccess or onError dismisses it.
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		// The patient id is always sent; every other field is optional.
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		// A field whose text still equals the fra_me_job_noset string is left out of the request.
		// For example, if only nation was edited and the other four show that string, only
		// patientid, nation and token are posted.
		if(!txt_healthrecord_idcard.getText().toString().equals(getString(R.string.fra_me_job_noset)))
			params.put("identitycard", txt_healthrecord_idcard.getText().toString());
		if(!txt_healthrecord_nation.getText().toString().equals(getString(R.string.fra_me_job_noset)))
			params.put("nation", txt_healthrecord_nation.getText().toString());
		if(!txt_healthrecord_nationality.getText().toString().equals(getString(R.string.fra_me_job_noset)))
			params.put("citizenship", txt_healthrecord_nationality.getText().toString());
		if(!txt_healthrecord_native_place.getText().toString().equals(getString(R.string.fra_me_job_noset)))
			params.put("nativeplace", txt_healthrecord_native_place.getText().toString());
		if(!txt_healthrecord_occupation.getText().toString().equals(getString(R.string.fra_me_job_noset)))
			params.put("profession", txt_healthrecord_occupation.getText().toString());
		params.put("token", token);
		// Only the single-object onSuccess and onError act. The list variant does nothing and
		// onSuccessMsg only logs. onError shows the server message and finishes without setting a
		// result.
		new GetDataFromServer().postData(params,UrlManager.UPDATE_PATIENTINFO,new ObjectCallBack<PatientCustom>(){
	          @Override
	          public void onSuccess(PatientCustom judge) {
	        	  hideSoftKeyboard();
	        	  ToastUtil.show(HealthRecordMoreActivity.this, getString(R.string.comm_info_add_success));
					// The extras use the same keys that initView reads. All five texts are
					// returned as they are, including any that still show the fra_me_job_noset
					// string.
					Intent intent = new Intent();
					intent.putExtra("identitycard", txt_healthrecord_idcard.getText().toString());
					intent.putExtra("nation", txt_healthrecord_nation.getText().toString());
					intent.putExtra("citizenship", txt_healthrecord_nationality.getText().toString());
					intent.putExtra("nativeplace", txt_healthrecord_native_place.getText().toString());
					intent.putExtra("profession", txt_healthrecord_occupation.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					progress.dismiss();
	          }

	          @Override
	          public void onSuccess(List<PatientCustom> judge) {
	          }

	          @Override
	          public void onSuccessMsg(String msg) {
	        	  Log.d("上传成功信息：", msg);
	          }

	          @Override
	          public void onError(int errorcode, String msg) {
	        	  Log.d("上传、错误信息：", msg);
	        	  ToastUtil.show(HealthRecordMoreActivity.this, msg);
	        	  progress.dismiss();
	        	  finish();
	          }
	     });
	
}
	
	
	/**
	 * 获取Token
	 * @param optType  0：更新数据
	 */
	private void findToken(final int optType)
	{
		// On success, the token is packed into a Message whose what equals optType so that
		// mHandler can choose the operation. Both error variants are empty, so a failed lookup
		// sends nothing and nothing is uploaded.
		ValueCallBack<TokenInfo> callback = new ValueCallBack<TokenInfo>()
		{
			@Override
			public void onSuccess(TokenInfo v)
			{
				// Sending through mHandler keeps view reads and the upload on the main thread,
				// whatever thread AsyncAccount calls back on.
				Message msg = new Message();
				msg.what = optType;
				Bundle bundle = msg.getData();
				bundle.putString("token", v.getToken());
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String desc)
			{
				
			}

			@Override
			public void onError(String msg)
			{
				
			}
			
		};
		
		AsyncAccount.findToken(callback);
	}
	
	
	
	@Override
	public void onClick(View view) {
		// Each row starts the editor with a type code from 8 to 12 and a request code from 1 to 5.
		// onActivityResult maps those request codes back to the same rows, so a change to one
		// mapping must be mirrored in the other.
		switch (view.getId()) {
		case R.id.rl_healthrecord_idcard:
			if(!check)
				startActivityForResult(new Intent(this,Me_details_InfoSetActivity.class)
				.putExtra("type", 8)
				.putExtra("msg", txt_healthrecord_idcard.getText().toString()), 1);
			break;
		case R.id.rl_healthrecord_nation:
			if(!check)
				startActivityForResult(new Intent(this,Me_details_InfoSetActivity.class)
				.putExtra("type", 9)
				.putExtra("msg", txt_healthrecord_nation.getText().toString()), 2);
			break;
		case R.id.rl_healthrecord_nationality:
			if(!check)
				startActivityForResult(new Intent(this,Me_details_InfoSetActivity.class)
				.putExtra("type", 10)
				.putExtra("msg", txt_healthrecord_nationality.getText().toString()), 3);
			break;
		case R.id.rl_healthrecord_native_place:
			if(!check)
				startActivityForResult(new Intent(this,Me_details_InfoSetActivity.class)
				.putExtra("type", 11)
				.putExtra("msg", txt_healthrecord_native_place.getText().toString()), 4);
			break;
		case R.id.rl_healthrecord_occupation:
			if(!check)
				startActivityForResult(new Intent(this,Me_details_InfoSetActivity.class)
				.putExtra("type", 12)
				.putExtra("msg", txt_healthrecord_occupation.getText().toString()), 5);
			break;
		default:
			break;
		}
		
	}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // The RESULT_OK check comes first, so data is only read when the editor reported success. An
	  // empty returned value leaves both the field and ischange unchanged.
	  switch (requestCode) {
	  case 1:
	   if (RESULT_OK==resultCode&&!TextUtils.isEmpty(data.getStringExtra("data")))
	   {
		   	txt_healthrecord_idcard.setText(data.getStringExtra("data"));
		   	ischange = true;
	   }
	   
	   break;
	  case 2:
		   if (RESULT_OK==resultCode&&!TextUtils.isEmpty(data.getStringExtra("data")))
		   {
			   	txt_healthrecord_nation.setText(data.getStringExtra("data"));
			   	ischange = true;
		   }
		   
		   break;
	  case 3:
		   if (RESULT_OK==resultCode&&!TextUtils.isEmpty(data.getStringExtra("data")))
		   {
			   	txt_healthrecord_nationality.setText(data.getStringExtra("data"));
			   	ischange = true;
		   }
		   
		   break;
	  case 4:
		   if (RESULT_OK==resultCode&&!TextUtils.isEmpty(data.getStringExtra("data")))
		   {
			   	txt_healthrecord_native_place.setText(data.getStringExtra("data"));
			   	ischange = true;
		   }
		   
		   break;
	  case 5:
		   if (RESULT_OK==resultCode&&!TextUtils.isEmpty(data.getStringExtra("data")))
		   {
			   	txt_healthrecord_occupation.setText(data.getStringExtra("data"));
			   	ischange = true;
		   }
		   
		   break;
	  default:
	   break;
	  }
	 }
	
}
