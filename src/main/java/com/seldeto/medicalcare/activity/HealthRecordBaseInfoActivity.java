/*
 * Shows and edits a patient's health record summary. On start it requests a token through
 * AsyncAccount.findToken, and the callback posts a message to mHandler. The handler calls
 * getPatientBaseInfo, which loads a PatientCustom from the server into pc and shows it through
 * showInfo. Tapping a row opens an editor screen with request codes 1 to 8 and the current values
 * from pc. onActivityResult writes the returned values back into pc and refreshes the matching
 * text. Opening the contact row sets getdata, so onResume reloads the whole record when the user
 * returns.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 健康档案 个人详细信息
 */

public class HealthRecordBaseInfoActivity extends BaseActivity implements OnClickListener{
	private NormalTopBar normalTopBar;
	private LinearLayout ll_healthrecord_baseinfo;
	private RelativeLayout rl_healthrecord_phone;
	private RelativeLayout rl_healthrecord_more;
	private RelativeLayout rl_healthrecord_medicinal;
	private RelativeLayout rl_healthrecord_personal;
	private RelativeLayout rl_healthrecord_obsterical;
	private RelativeLayout rl_healthrecord_family;
	private RelativeLayout rl_healthrecord_history;
	private RelativeLayout rl_healthrecord_tosee_empower;
	
    private TextView txt_healthrecord_baseinfo;
	private TextView txt_healthrecord_phone;
	private TextView txt_healthrecord_medicinal;
	private TextView txt_healthrecord_personal;
	private TextView txt_healthrecord_obsterical;
	private TextView txt_healthrecord_family;
	private TextView txt_healthrecord_history;
	private ProgressDialogUtils progress;
	/**
	 * Starts as an empty PatientCustom, so click handlers can test getId() before any data
	 * arrives. It is later replaced by the server result, or by the object sent back from the
	 * contact screen.
	 */
	private PatientCustom pc=new PatientCustom();
	/**
	 * Summary text for the basic-info row: name, sex and age joined with "、".
	 */
	private String baseinfo="";
	/**
	 * Reload flag. onClick sets it to 1 before opening the contact screen; onResume then refetches
	 * and sets it back to 0.
	 */
	private int getdata=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initEvent, because initEvent uses normalTopBar, which initView
		// assigns. Without a network no token is requested, so pc keeps no id and every edit row
		// except authorization does nothing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthrecord_baseinfo);
		progress=new ProgressDialogUtils(this);
		initView();
		initEvent();
		if(NetUtils.hasNetwork(HealthRecordBaseInfoActivity.this)){
			findToken(0);
		}else{
			ToastUtil.show(this, getString(R.string.comm_no_netconnect));
	    }
	}
	
	@Override
	protected void onResume() {
		// Only true after the contact editor was opened. The full record is fetched again, because
		// that screen may have changed more than the mobile number.
		if(getdata==1){
			findToken(0);
			getdata=0;
		}
		super.onResume();
	}

	/**
	 * 获取个人病历信息
	 * @param token
	 */
	private void getPatientBaseInfo(String token) {
		// The loading dialog is skipped while the reload flag is set.
		if(getdata!=1){
			progress.show(getString(R.string.comm_loading));
		}
		RequestParams params = new RequestParams();
		// The record is looked up by the current user's id from HtkHelper, together with the
		// freshly fetched token.
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token",token);
		GetDataFromServer dataFromServer = new GetDataFromServer();
		dataFromServer.getSingle(params,UrlManager.FIND_PATIENTCUSTOM_BYID, 
			new ObjectCallBack<PatientCustom>(){
				@Override
				public void onSuccess(PatientCustom pc1) {
					// A null result keeps the previous pc and views. The dialog is dismissed in
					// both cases.
					if(pc1 != null){
						pc = pc1;
						showInfo(pc);	
					}
					progress.dismiss();
				}
				@Override
				public void onError(int status, String msg) {
					// On failure the dialog is closed and the server's message is shown as a
					// toast. pc stays as it was.
					Log.d("获取错误：",msg);
					progress.dismiss();
					com.seldeto.medicalcare.utils.ToastUtil.show(
							HealthRecordBaseInfoActivity.this, msg);
				}
				@Override
				public void onSuccess(List<PatientCustom> list) {
				}
				@Override
				public void onSuccessMsg(String str) {
				}
			});
	}
	
	/**
	 * Each history field longer than 9 characters is cut to its first 8 characters plus "...". For
	 * example, a 12-character text shows 8 characters and "...", while a 9-character text shows in
	 * full. An empty field leaves whatever text the view already had.
	 */
	protected void showInfo(PatientCustom pc1) {
		if (!TextUtils.isEmpty(pc1.getAllergicdrug())) {
			if(pc1.getAllergicdrug().length()>9){
				txt_healthrecord_medicinal.setText(pc1.getAllergicdrug().substring(0, 8)+"...");
			}else{
				txt_healthrecord_medicinal.setText(pc1.getAllergicdrug());
			}
		}
		if (!TextUtils.isEmpty(pc1.getPersonalhistory())) {
			if(pc1.getPersonalhistory().length()>9){
				txt_healthrecord_personal.setText(pc1.getPersonalhistory().substring(0, 8)+"...");
			}else{
				txt_healthrecord_personal.setText(pc1.getPersonalhistory());
			}
		}
		if (!TextUtils.isEmpty(pc1.getMarriedhistory())) {
			if(pc1.getMarriedhistory().length()>9){
				txt_healthrecord_obsterical.setText(pc1.getMarriedhistory().substring(0, 8)+"...");
			}else{
				txt_healthrecord_obsterical.setText(pc1.getMarriedhistory());
			}
		}
		if (!TextUtils.isEmpty(pc1.getFamilyhistory())) {
			if(pc1.getFamilyhistory().length()>9){
				txt_healthrecord_family.setText(pc1.getFamilyhistory().substring(0, 8)+"...");
			}else{
				txt_healthrecord_family.setText(pc1.getFamilyhistory());
			}
		}
		if (!TextUtils.isEmpty(pc1.getPasthistory())) {
			if(pc1.getPasthistory().length()>9){
				txt_healthrecord_history.setText(pc1.getPasthistory().substring(0, 8)+"...");
			}else{
				txt_healthrecord_history.setText(pc1.getPasthistory());
			}
		}
		// The summary is rebuilt from scratch each time. Age comes from getAge() but is added only
		// when a birthday is set. With name and sex but no birthday, the text ends with a trailing
		// "、".
		baseinfo="";
		if (!TextUtils.isEmpty(pc1.getTruename())) {
			baseinfo=baseinfo+pc1.getTruename()+"、";
		}	
		if (!TextUtils.isEmpty(pc1.getSex())) {
			baseinfo=baseinfo+pc1.getSex()+"、";
		}
		if (!TextUtils.isEmpty(pc1.getBirthday())) {
			baseinfo=baseinfo+String.valueOf(pc1.getAge());
		}
		if(!TextUtils.isEmpty(baseinfo)){
			txt_healthrecord_baseinfo.setText(baseinfo);
		}
		if (!TextUtils.isEmpty(pc1.getMobile())) {
			txt_healthrecord_phone.setText(pc1.getMobile());
		}
	}
	
	private void initView() {
		// Each row is registered with this activity as its click listener, so onClick dispatches
		// on the view id. The text views are only looked up here.
		normalTopBar = (NormalTopBar) findViewById(R.id.bar_healthrecord_baseinfo);
		normalTopBar.setTile(R.string.patient_baseinfo);
		ll_healthrecord_baseinfo=(LinearLayout) findViewById(R.id.ll_healthrecord_baseinfo);
		ll_healthrecord_baseinfo.setOnClickListener(this);
		rl_healthrecord_phone=(RelativeLayout) findViewById(R.id.rl_healthrecord_phone);
		rl_healthrecord_phone.setOnClickListener(this);
		rl_healthrecord_more=(RelativeLayout) findViewById(R.id.rl_healthrecord_more);
		rl_healthrecord_more.setOnClickListener(this);
		rl_healthrecord_medicinal=(RelativeLayout) findViewById(R.id.rl_healthrecord_medicinal);
		rl_healthrecord_medicinal.setOnClickListener(this);
		rl_healthrecord_personal=(RelativeLayout) findViewById(R.id.rl_healthrecord_personal);
		rl_healthrecord_personal.setOnClickListener(this);
		rl_healthrecord_obsterical=(RelativeLayout) findViewById(R.id.rl_healthrecord_obsterical);
		rl_healthrecord_obsterical.setOnClickListener(this);
		rl_healthrecord_family=(RelativeLayout) findViewById(R.id.rl_healthrecord_family);
		rl_healthrecord_family.setOnClickListener(this);
		rl_healthrecord_history=(RelativeLayout) findViewById(R.id.rl_healthrecord_history);
		rl_healthrecord_history.setOnClickListener(this);
		rl_healthrecord_tosee_empower=(RelativeLayout) findViewById(R.id.rl_healthrecord_tosee_empower);
		rl_healthrecord_tosee_empower.setOnClickListener(this);
		
		txt_healthrecord_medicinal=(TextView) findViewById(R.id.txt_healthrecord_medicinal);
		txt_healthrecord_personal=(TextView) findViewById(R.id.txt_healthrecord_personal);
		txt_healthrecord_obsterical=(TextView) findViewById(R.id.txt_healthrecord_obsterical);
		txt_healthrecord_family=(TextView) findViewById(R.id.txt_healthrecord_family);
		txt_healthrecord_history=(TextView) findViewById(R.id.txt_healthrecord_history);
		txt_healthrecord_baseinfo=(TextView) findViewById(R.id.txt_healthrecord_baseinfo);
		txt_healthrecord_phone=(TextView) findViewById(R.id.txt_healthrecord_phone);
	}
	
	private void initEvent() {
		// The top bar's back action simply closes the screen.
		normalTopBar.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Created on the thread that builds the activity, so the token callback's message is handled
	 * there. Only what == 0 triggers a record fetch; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getPatientBaseInfo(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 动态更新token
	 */
	private void findToken(final int optType) {
		// optType becomes the message's what code, so a caller passing 0 gets a record fetch. Both
		// error callbacks are empty, so a failed token request loads nothing and shows no message.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
					@Override
					public void onSuccess(TokenInfo value) {
						Message message = new Message();
						message.what = optType; // 动态更新
						Bundle bundle = new Bundle();
						bundle.putString("token", value.getToken());
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
					@Override
					public void onError(String msg) {
					}
					@Override
					public void onError(int status, String msg) {
					}
				});
	}
	
	@Override
	public void onClick(View arg0) {
		// Each edit row requires pc to hold a non-empty id, meaning a record has loaded. The
		// request codes passed here are the ones onActivityResult switches on.
		switch (arg0.getId()) {
		case R.id.ll_healthrecord_baseinfo:
			//基本信息
			if(pc!=null && !TextUtils.isEmpty(pc.getId())){
				// Basic info, contact and more-info screens check the network first and show a
				// toast without it. The history editors do not check.
				if(NetUtils.hasNetwork(HealthRecordBaseInfoActivity.this)){
					startActivityForResult(new Intent(HealthRecordBaseInfoActivity.this,
							HealthRecordBaseMsgActivity.class).
							putExtra("truename", pc.getTruename()).
							putExtra("sex", pc.getSex()).
							putExtra("birth", pc.getBirthday()).
							putExtra("age", String.valueOf(pc.getAge())), 1);
				}else{
					ToastUtil.show(this, getString(R.string.comm_no_netconnect));
		        }
			}
			break;
		case R.id.rl_healthrecord_medicinal:
			//药物过敏史
			if(pc!=null && !TextUtils.isEmpty(pc.getId())){
				// For the five history editors, the type extra equals the request code (3 to 7).
				// "msg" carries the current full, untruncated text.
				startActivityForResult(new Intent(HealthRecordBaseInfoActivity.this,
						Me_details_SetActivity.class).
						putExtra("type", 3).
						putExtra("msg", pc.getAllergicdrug()), 3);
			}
			break;
		case R.id.rl_healthrecord_personal:
			//个人史
			if(pc!=null && !TextUtils.isEmpty(pc.getId())){
				startActivityForResult(new Intent(HealthRecordBaseInfoActivity.this,
						Me_details_SetActivity.class).
						putExtra("type", 4).
						putExtra("msg", pc.getPersonalhistory()), 4);
			}
			break;
		case R.id.rl_healthrecord_obsterical:
			//婚育史
			if(pc!=null && !TextUtils.isEmpty(pc.getId())){
				startActivityForResult(new Intent(HealthRecordBaseInfoActivity.this,
						Me_details_SetActivity.class).
						putExtra("type", 5).
						putExtra("msg", pc.getMarriedhistory()), 5);
			}
			break;
		case R.id.rl_healthrecord_family:
			//家族病史
			if(pc!=null && !TextUtils.isEmpty(pc.getId())){
				startActivityForResult(new Intent(HealthRecordBaseInfoActivity.this,
						Me_details_SetActivity.class).
						putExtra("type", 6).
						putExtra("msg", pc.getFamilyhistory()), 6);
			}
			break;
		case R.id.rl_healthrecord_history:
			//既往史
			if(pc!=null && !TextUtils.isEmpty(pc.getId())){
				startActivityForResult(new Intent(HealthRecordBaseInfoActivity.this,
						Me_details_SetActivity.class).
						putExtra("type", 7).
						putExtra("msg", pc.getPasthistory()), 7);
			}
			break;
		case R.id.rl_healthrecord_phone:
			//联系方式
			if(pc!=null && !TextUtils.isEmpty(pc.getId())){
				if(NetUtils.hasNetwork(HealthRecordBaseInfoActivity.this)){
					// The whole record goes to the contact screen as JSON in the "list" extra. The
					// flag makes onResume refetch once the user comes back.
					getdata=1;
					Type type = new TypeToken<PatientCustom>() {}.getType();
					String data = new Gson().toJson(pc, type);
					startActivityForResult(new Intent(HealthRecordBaseInfoActivity.this,
							HealthRecordContactWayActivity.class).
							putExtra("list", data), 2);
				}else{
					ToastUtil.show(this, getString(R.string.comm_no_netconnect));
		        }
			}
			break;
		case R.id.rl_healthrecord_more:
			//更多信息
			if(pc!=null && !TextUtils.isEmpty(pc.getId())){
				if(NetUtils.hasNetwork(HealthRecordBaseInfoActivity.this)){
					startActivityForResult(new Intent(HealthRecordBaseInfoActivity.this,
							HealthRecordMoreActivity.class).
							putExtra("identitycard", pc.getIdentitycard()).
							putExtra("nation", pc.getNation()).
							putExtra("citizenship", pc.getCitizenship()).
							putExtra("nativeplace", pc.getNativeplace()).
							putExtra("profession", pc.getProfession()), 8);
				}else{
					ToastUtil.show(this, getString(R.string.comm_no_netconnect));
		        }
			}
			break;
		case R.id.rl_healthrecord_tosee_empower:
			// Opens the authorization screen without needing a loaded record and without waiting
			// for a result.
			startActivity(new Intent(HealthRecordBaseInfoActivity.this, 
					EmPowerSetActivity.class).
					putExtra("type", 0));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every case acts only on RESULT_OK. A cancelled editor leaves pc and the views unchanged.
		switch (requestCode) {
		case 1:
			// Values equal to the fra_me_job_noset string are treated as not set and skipped. Note
			// the birth date is read from the "birthday" extra, and age is parsed with
			// Integer.valueOf. A non-numeric age therefore throws NumberFormatException.
			if (resultCode == RESULT_OK) {
				baseinfo="";
				if(!TextUtils.isEmpty(data.getStringExtra("truename"))
						&& !data.getStringExtra("truename").equals(getString(R.string.fra_me_job_noset))){
					pc.setTruename(data.getStringExtra("truename"));
					baseinfo=baseinfo+data.getStringExtra("truename")+"、";
				}	
				if(!TextUtils.isEmpty(data.getStringExtra("sex")) 
						&& !data.getStringExtra("sex").equals(getString(R.string.fra_me_job_noset))){
					pc.setSex(data.getStringExtra("sex"));
					baseinfo=baseinfo+data.getStringExtra("sex")+"、";
				}
				String birth=data.getStringExtra("birthday");
				if(!TextUtils.isEmpty(birth) && !birth.equals(getString(R.string.fra_me_job_noset))){
					pc.setBirthday(data.getStringExtra("birthday"));
					pc.setAge(Integer.valueOf(data.getStringExtra("age")));
					baseinfo=baseinfo+data.getStringExtra("age");
				}
				// If no part was accepted, the old summary text stays.
				if(!baseinfo.equals("")){
					txt_healthrecord_baseinfo.setText(baseinfo);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				Type type = new TypeToken<PatientCustom>() {}.getType();
				Gson gson = new Gson();
				// The whole record is replaced by the JSON returned under "list". If that parses
				// to null, pc becomes null and the pc != null checks in onClick make the edit rows
				// do nothing.
				pc=gson.fromJson(data.getStringExtra("list"), type);
				if(pc!=null ){
					txt_healthrecord_phone.setText(pc.getMobile());
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// Same cut rule as showInfo: more than 9 characters shows 8 plus "...". pc keeps
				// the full returned text, so the next edit starts from it. A missing "data" extra
				// would throw a NullPointerException at length().
				if(data.getStringExtra("data").length()>9){
					txt_healthrecord_medicinal.setText(data.getStringExtra("data").substring(0, 8)+"...");
				}else{
					txt_healthrecord_medicinal.setText(data.getStringExtra("data"));
				}
				pc.setAllergicdrug(data.getStringExtra("data"));
			}
			break;
		case 4:
			if(resultCode == RESULT_OK){
				if(data.getStringExtra("data").length()>9){
					txt_healthrecord_personal.setText(data.getStringExtra("data").substring(0, 8)+"...");
				}else{
					txt_healthrecord_personal.setText(data.getStringExtra("data"));
				}
				pc.setPersonalhistory(data.getStringExtra("data"));
			}
			break;
		case 5:
			if(resultCode == RESULT_OK){
				if(data.getStringExtra("data").length()>9){
					txt_healthrecord_obsterical.setText(data.getStringExtra("data").substring(0, 8)+"...");
				}else{
					txt_healthrecord_obsterical.setText(data.getStringExtra("data"));
				}
				pc.setMarriedhistory(data.getStringExtra("data"));
			}
			break;
		case 6:
			if(resultCode == RESULT_OK){
				if(data.getStringExtra("data").length()>9){
					txt_healthrecord_family.setText(data.getStringExtra("data").substring(0, 8)+"...");
				}else{
					txt_healthrecord_family.setText(data.getStringExtra("data"));
				}
				pc.setFamilyhistory(data.getStringExtra("data"));
			}
			break;
		case 7:
			if(resultCode == RESULT_OK){
				if(data.getStringExtra("data").length()>9){
					txt_healthrecord_history.setText(data.getStringExtra("data").substring(0, 8)+"...");
				}else{
					txt_healthrecord_history.setText(data.getStringExtra("data"));
				}
				pc.setPasthistory(data.getStringExtra("data"));
			}
			break;
		case 8:
			if(resultCode == RESULT_OK){
				// Each of the five fields is updated only when it differs from the not-set string.
				// No view is refreshed, because this screen displays none of these fields.
				if(!data.getStringExtra("identitycard").equals(getString(R.string.fra_me_job_noset))){
					pc.setIdentitycard(data.getStringExtra("identitycard"));
				}
				if(!data.getStringExtra("nation").equals(getString(R.string.fra_me_job_noset))){
					pc.setNation(data.getStringExtra("nation"));
				}
				if(!data.getStringExtra("citizenship").equals(getString(R.string.fra_me_job_noset))){
					pc.setCitizenship(data.getStringExtra("citizenship"));
				}
				if(!data.getStringExtra("nativeplace").equals(getString(R.string.fra_me_job_noset))){
					pc.setNativeplace(data.getStringExtra("nativeplace"));
				}
				if(!data.getStringExtra("profession").equals(getString(R.string.fra_me_job_noset))){
					pc.setProfession(data.getStringExtra("profession"));
				}
			}
			break;
		}
	}
}
