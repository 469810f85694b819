/*
 * Adds or updates one family contact (name, relation, mobile) for the current patient's health
 * record. onCreate reads the "type" extra (1 add, 2 update), and in update mode initView fills the
 * fields from a PatientKinsfolk passed as JSON. The send button checks the fields, then findToken
 * fetches a token asynchronously and posts it to mHandler, whose message code picks postEditInfo
 * or updateEditInfo. Each request shows a progress dialog, and on a non-null reply returns the
 * saved contact through setResult and finishes. The relation field is filled only from a picker
 * dialog built in onClick.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientKinsfolk;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.LineTextview;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 健康档案页 联系人 界面
 * 
 */
public class HealthRecordFamilyContactsActivity extends BaseActivity implements OnClickListener{

	private NormalTopBar normalTopBar;
	/* 操作类型：1 添加，2 修改 */
	int type = 0;
	/* 位置 */
	int position = 0;
	private ProgressDialogUtils progress;

	/* 姓名 */
	private LineEditText et_name;
	/* 亲属关系 */
	private LineTextview et_relation;
	/* 电话号码 */
	private LineEditText et_phone;
	//保存的bean
	private PatientKinsfolk pf;
	
	/**
	 * Handles token replies from findToken: code 0 runs the update request, code 1 the insert
	 * request. The handler binds to the thread that builds the activity, so the request methods
	 * read the views there, whatever thread the token callback ran on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				updateEditInfo(msg.getData().getString("token"));
				
				break;
			case 1:
					postEditInfo(msg.getData().getString("token"));
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthrecord_familycontacts_edit);
		progress=new ProgressDialogUtils(this);
		normalTopBar=(NormalTopBar) findViewById(R.id.bar_healthrecord_familycontacts);
		normalTopBar.setTile(R.string.healthrecord_familycontacts);

		normalTopBar.setFocusable(true);
		normalTopBar.setFocusableInTouchMode(true);
		normalTopBar.requestFocus();
		
		// getExtras() must be non-null here. A missing "type" yields 0, which labels the button as
		// update and matches no case in the send switch, so nothing is sent.
		type=getIntent().getExtras().getInt("type");
		 
		// initEvent runs first but only reads type; its listeners touch the text fields at click
		// time, after initView has set them.
		initEvent();
		initView();
	}
	private void initView(){
		et_name = (LineEditText) findViewById(R.id.me_details_nameEditor);
		et_relation = (LineTextview) findViewById(R.id.me_details_relationEditor);
		et_relation.setOnClickListener(this);
		et_phone = (LineEditText) findViewById(R.id.me_details_phoneEditor);
	
		// Only update mode loads pf and pos. pf supplies the id the update request needs, and pos
		// is handed back unchanged in the result.
		if(type==2){
			position=getIntent().getExtras().getInt("pos");
			
			Type typee=new TypeToken<PatientKinsfolk>(){}.getType();
			pf=new Gson().fromJson(getIntent().getStringExtra("list"), typee);
			
			et_name.setText(pf.getUsername());
			et_phone.setText(pf.getMobile());
			et_relation.setText(pf.getRelation());
		}
		
	}
	/**
	 * Requires the whole string to be 11 digits, a 1 followed by 3, 5 or 8. "13812345678" passes,
	 * "14712345678" fails on the second digit, and "+8613812345678" fails because matches() needs
	 * a full match.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("[1][358]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	private void initEvent() {
		normalTopBar.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		if(type==1){
			normalTopBar.setSendName(R.string.comm_save);
		}else{
			normalTopBar.setSendName(R.string.comm_update);
		}
		
		
		normalTopBar.setOnSendListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so an empty phone shows the
				// phone prompt, not the format message.
				if(et_name.getText().toString().equals("")){
					ToastUtil.show(HealthRecordFamilyContactsActivity.this, 
							getString(R.string.healthrecord_name_tips));
				
				}else if(et_relation.getText().toString().equals("")){
					ToastUtil.show(HealthRecordFamilyContactsActivity.this, 
							getString(R.string.healthrecord_relation_tips));
					
				}else if(et_phone.getText().toString().equals("")){
					ToastUtil.show(HealthRecordFamilyContactsActivity.this, 
							getString(R.string.healthrecord_phone_tips));
					
				}else if(!isMobileNO(et_phone.getText().toString())){
					ToastUtil.show(HealthRecordFamilyContactsActivity.this, R.string.fra_me_phone_tips);
					
				}else{
					// The message code differs from the type: add (1) sends code 1 to
					// postEditInfo, update (2) sends code 0 to updateEditInfo.
					switch (type) {
					case 1:
						findToken(1);
						break;
					case 2:
						findToken(0);
						break;
					}
					
				}
				}
			
			
		});

	}
	/**
	 * 修改家庭成员
	 */
	protected void updateEditInfo(final String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params=new RequestParams();
		// pf is set only when type is 2, which is the only path that reaches this method.
		params.put("id", pf.getId());
		params.put("name", et_name.getText().toString());
		params.put("relation", et_relation.getText().toString());
		params.put("mobile", et_phone.getText().toString());
		params.put("token",token);
		new GetDataFromServer().postData(params, UrlManager.UPDATE_PATIENTKINSFOLK,new ObjectCallBack<PatientKinsfolk>() {

			@Override
			public void onSuccess(PatientKinsfolk object) {
			hideSoftKeyboard();
				if(object!=null){
					ToastUtil.show(HealthRecordFamilyContactsActivity.this, getString(R.string.comm_info_add_success));
					// The result carries pos so the caller can replace the entry it opened, along
					// with the contact as the server returned it.
					setResult(RESULT_OK, new Intent().putExtra("name", object.getUsername()).
							putExtra("relation", object.getRelation()).
							putExtra("phone", object.getMobile()).putExtra("id", object.getId()).
							putExtra("pos", position));
			
				finish();
				}
				// Runs whether or not the reply is null; a null reply closes the dialog but leaves
				// the screen open with no message.
				progress.dismiss();
			}

			@Override
			public void onSuccess(List<PatientKinsfolk> list) {
				
			}

			@Override
			public void onError(int errorCode, String msg) {
				// The message is logged and shown as-is, and the form stays open so the user can
				// resend.
				Log.d("上传、错误信息：", msg);
				ToastUtil.show(HealthRecordFamilyContactsActivity.this, msg);
				progress.dismiss();
			}

			@Override
			public void onSuccessMsg(String msg) {
				Log.d("上传成功信息：", msg);
			}

		});
	}
	/**
	 * 添加家庭成员
	 */

	protected void postEditInfo(final String token) {
		progress.show(getString(R.string.comm_loading));
		
		RequestParams params=new RequestParams();
		// Insert sends the patient id of the current user instead of a contact id, since the
		// record doesn't exist yet.
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("name", et_name.getText().toString());
		params.put("relation", et_relation.getText().toString());
		params.put("mobile", et_phone.getText().toString());
		params.put("token",token);
		
		new GetDataFromServer().postData(params, UrlManager.INSERT_PATIENTKINSFOLK,new ObjectCallBack<PatientKinsfolk>() {

			@Override
			public void onSuccess(PatientKinsfolk bean) {
			hideSoftKeyboard();
				if(bean!=null){
					ToastUtil.show(HealthRecordFamilyContactsActivity.this, getString(R.string.comm_info_add_success));
					// Unlike the update result, no pos is returned, so the caller must treat this
					// as a new entry.
					setResult(RESULT_OK, new Intent().putExtra("name", bean.getUsername()).
							putExtra("relation", bean.getRelation()).
							putExtra("phone", bean.getMobile()).putExtra("id", bean.getId()));
					finish();
				}
				progress.dismiss();
			}

			@Override
			public void onSuccess(List<PatientKinsfolk> list) {
				// A list reply only closes the progress dialog; nothing is returned and the screen
				// stays open.
				progress.dismiss();
			}

			@Override
			public void onError(int errorCode, String msg) {
				Log.d("上传、错误信息：", msg);
				ToastUtil.show(HealthRecordFamilyContactsActivity.this, msg);
				progress.dismiss();
			}

			@Override
			public void onSuccessMsg(String msg) {
				Log.d("上传成功信息：", msg);
			}

		});

	}
	/**
	 * optType becomes the message code that mHandler switches on. Both error callbacks are empty,
	 * so a failed token lookup sends no request and shows nothing; no progress dialog is open yet,
	 * since only the request methods show it.
	 */
	private void findToken(final int optType){
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onSuccess(TokenInfo token) {
				// getData() creates the Bundle if the message has none, so the token can be put
				// straight into it.
				Message msg=new Message();
				msg.what=optType;
				msg.getData().putString("token", token.getToken());
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(int code, String msg) {
			}

			@Override
			public void onError(String msg) {
				
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		// Only the relation field is registered with this listener, so this is the single case.
		switch(v.getId()){
		case R.id.me_details_relationEditor:
			// d is final so each item's listener can close it. Each of the nine items writes its
			// localized label into the relation field, and that label text is what the requests
			// send as "relation".
			final Dialog d=new Dialog(this, R.style.MyDialogStyle);
			// Inflated with no parent; setContentView below attaches the view to the dialog.
			View view=LayoutInflater.from(this).inflate(R.layout.act_relatives_nexus, null);
			
			TextView consort=(TextView) view.findViewById(R.id.consort);
			consort.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_relation.setText(getString(R.string.consort));
					d.dismiss();
				}
			});
			
			TextView parents=(TextView) view.findViewById(R.id.parents);
			parents.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_relation.setText(getString(R.string.parents));
					d.dismiss();
				}
			});
			
			TextView children=(TextView) view.findViewById(R.id.children);
			children.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_relation.setText(getString(R.string.children));
					d.dismiss();
				}
			});
			
			TextView brother_and_sister=(TextView) view.findViewById(R.id.brother_and_sister);
			brother_and_sister.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_relation.setText(getString(R.string.brother_and_sister));
					d.dismiss();
				}
			});
			
			TextView grandparents=(TextView) view.findViewById(R.id.grandparents);
			grandparents.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					et_relation.setText(getString(R.string.grandparents));
					d.dismiss();
				}
			});
			
			TextView grandgirls=(TextView) view.findViewById(R.id.grandgirls);
			grandgirls.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_relation.setText(getString(R.string.grandgirls));
					d.dismiss();
				}
			});
			
			TextView grandboy=(TextView) view.findViewById(R.id.grandboy);
			grandboy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_relation.setText(getString(R.string.grandboy));
					d.dismiss();
				}
			});
			
			TextView otherfamilys=(TextView) view.findViewById(R.id.otherfamilys);
			otherfamilys.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				  et_relation.setText(getString(R.string.otherfamilys));
				  d.dismiss();
					
				}
			});		
			
			TextView grandparentsin=(TextView) view.findViewById(R.id.grandparentsin);
			grandparentsin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_relation.setText(getString(R.string.grandparentsin));
					d.dismiss();
				}
			});		
			
			
			d.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
			d.setContentView(view);// 生成最终的视图
			d.show();
		
	}
	
}

	

}
