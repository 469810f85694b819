/*
 * Shows and edits a patient's contact details: phone, email, work and home address, postcode and
 * family contacts, all read from a PatientCustom passed as JSON in the "list" extra. Each row
 * opens an editor activity with its own request code. onActivityResult then writes the returned
 * value into the matching TextView and into pc, and sets ischange. On back, if anything changed,
 * two token lookups each post a Handler message; one uploads the email, the other uploads the
 * remaining fields, returns pc as JSON to the caller and closes the page. A non-empty "empower"
 * extra makes the page read-only, where only set addresses can be opened.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthrecordFamilyContactsAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.PatientCustom;
import com.seldeto.medicalcare.domain.PatientKinsfolk;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.ScrollListView;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系方式
 */
public class HealthRecordContactWayActivity extends BaseActivity
		implements OnClickListener {
	private NormalTopBar normalTopBar;
	
	private RelativeLayout rl_healthrecord_phone; // 电话
	private RelativeLayout rl_healthrecord_emile; // 邮箱
	private RelativeLayout rl_healthrecord_work_address; //工作地点
	private RelativeLayout rl_healthrecord_home_address; //家庭地址
	private RelativeLayout rl_healthrecord_zipcode; //邮政编码
	private RelativeLayout rl_healthrecord_familycontacts; //家庭联系人
	
	private TextView txt_healthrecord_phone; // 电话
	private TextView txt_healthrecord_emile; // 邮箱
	private TextView txt_healthrecord_work_address; //工作地点
	private TextView txt_healthrecord_home_address; //家庭住址
	private TextView txt_healthrecord_zipcode; //邮政编码
	private TextView tv_tips; //提示
	
	private ScrollListView lv_familycontacts_list;
	
	/**
	 * Patient record decoded from the "list" extra; edits are copied into it, and it is sent back
	 * as JSON after a successful contact upload.
	 */
	private PatientCustom pc;// 基本联系方式
	
	private HealthrecordFamilyContactsAdapter adapter;
	private ProgressDialogUtils progress;
	/**
	 * Family contacts shown in the list; starts empty and is replaced by the record's list when
	 * that list has entries, so positions here match adapter rows.
	 */
	private List<PatientKinsfolk> patientlist = new ArrayList<PatientKinsfolk>();
	/**
	 * Full work address; the TextView may hold a shortened copy, so this untruncated value is what
	 * the editor receives.
	 */
	private String workaddress;
	private String homeaddress;

	/**
	 * True when the "empower" extra is non-empty; then edits, contact taps and long presses are
	 * ignored, and back just finishes.
	 */
	private boolean check = false;//判断是哪一个入口进入该页面

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthrecord_baseinfo_contactway);

		normalTopBar = (NormalTopBar) findViewById(R.id.bar_healthrecord_baseinfo);
		normalTopBar.setTile(R.string.healthrecord_phone);
		progress = new ProgressDialogUtils(this);
		
		Type type = new TypeToken<PatientCustom>() {
		}.getType();
		// No null check follows, so the caller must supply valid PatientCustom JSON in "list";
		// initView dereferences pc right away.
		pc = new Gson().fromJson(getIntent().getStringExtra("list"), type);

		if (!TextUtils.isEmpty(getIntent().getStringExtra("empower"))) {
			// onCreate runs once per instance, so this toggle always turns the false default into
			// true.
			check = !check;
		}

		initView();
		initEvent();
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		// Read-only mode hides the tip text.
		if (check) {
			tv_tips.setVisibility(View.GONE);
		}

		rl_healthrecord_phone = (RelativeLayout) findViewById(R.id.rl_healthrecord_phone);
		rl_healthrecord_phone.setOnClickListener(this);
		txt_healthrecord_phone = (TextView) findViewById(R.id.txt_healthrecord_phone);
		if (!TextUtils.isEmpty(pc.getMobile())) {
			txt_healthrecord_phone.setText(pc.getMobile());
		}

		rl_healthrecord_emile = (RelativeLayout) findViewById(R.id.rl_healthrecord_emile);
		rl_healthrecord_emile.setOnClickListener(this);
		txt_healthrecord_emile = (TextView) findViewById(R.id.txt_healthrecord_emile);
		if (!TextUtils.isEmpty(pc.getEmail())) {
			txt_healthrecord_emile.setText(pc.getEmail());
		}

		rl_healthrecord_work_address = (RelativeLayout) findViewById(R.id.rl_healthrecord_work_address);
		rl_healthrecord_work_address.setOnClickListener(this);
		txt_healthrecord_work_address = (TextView) findViewById(R.id.txt_healthrecord_work_address);
		if (!TextUtils.isEmpty(pc.getWorkaddress())) {
			// Addresses longer than 10 characters show their first 9 plus "..."; a 12-character
			// address becomes 9 characters and an ellipsis, while a 10-character one shows whole.
			if (pc.getWorkaddress().length() > 10) {
				txt_healthrecord_work_address.setText(pc.getWorkaddress().substring(0, 9) + "...");
			} else {
				txt_healthrecord_work_address.setText(pc.getWorkaddress());
			}
			// Kept whole for the editor launched in onClick.
			workaddress = pc.getWorkaddress();
		}

		rl_healthrecord_home_address = (RelativeLayout) findViewById(R.id.rl_healthrecord_home_address);
		rl_healthrecord_home_address.setOnClickListener(this);
		txt_healthrecord_home_address = (TextView) findViewById(R.id.txt_healthrecord_home_address);
		if (!TextUtils.isEmpty(pc.getAddress())) {
			if (pc.getAddress().length() > 10) {
				txt_healthrecord_home_address.setText(pc.getAddress().substring(0, 9) + "...");
			} else {
				txt_healthrecord_home_address.setText(pc.getAddress());
			}
			homeaddress = pc.getAddress();
		}

		rl_healthrecord_zipcode = (RelativeLayout) findViewById(R.id.rl_healthrecord_zipcode);
		rl_healthrecord_zipcode.setOnClickListener(this);
		txt_healthrecord_zipcode = (TextView) findViewById(R.id.txt_healthrecord_zipcode);
		// An unset postcode keeps the "not set" placeholder.
		if (pc.getPostcode() != null) {
			txt_healthrecord_zipcode.setText(String.valueOf(pc.getPostcode()));
		}

		rl_healthrecord_familycontacts = (RelativeLayout) findViewById(R.id.rl_healthrecord_familycontacts);
		rl_healthrecord_familycontacts.setOnClickListener(this);
		lv_familycontacts_list = (ScrollListView) findViewById(R.id.lv_familycontacts_list);
		lv_familycontacts_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a contact opens its editor with the entry as JSON and its position; that
				// position comes back in the result for request code 7.
				if (!check) {
					Type type = new TypeToken<PatientKinsfolk>() {
					}.getType();
					String list = new Gson().toJson(patientlist.get(position), type);
					startActivityForResult(new Intent(HealthRecordContactWayActivity.this,
							HealthRecordFamilyContactsActivity.class).putExtra("type", 2).putExtra("list", list)
							.putExtra("pos", position), 7);
				}
			}
		});
		lv_familycontacts_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!check) {
					// Long press shows a single delete button; confirming fetches a token and
					// deletes the entry at this position via handler message 2.
					final Dialog dialog = new Dialog(HealthRecordContactWayActivity.this, R.style.MyDialogStyle);
					View mView = LayoutInflater.from(HealthRecordContactWayActivity.this).inflate(
							R.layout.act_healthcomment_delbutton, null);
					TextView txt = (TextView) mView.findViewById(R.id.hea_comment_delbutton);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(mView);
					dialog.show();
					txt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							findToken(2, position);
							dialog.dismiss();
						}
					});
				}
				// Returning true consumes the long press, even in read-only mode, so no tap is
				// reported after it.
				return true;
			}
		});

		// The adapter is only created when the record already has contacts; otherwise it stays
		// null until a contact is added in onActivityResult.
		if (pc.getPatientKinsfolkList() != null && pc.getPatientKinsfolkList().size() != 0) {
			patientlist = pc.getPatientKinsfolkList();

			adapter = new HealthrecordFamilyContactsAdapter(this, patientlist);
			lv_familycontacts_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		//点击返回按钮
		normalTopBar.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read-only or unchanged pages close without setting a result; a changed page
				// closes only from postContactData's callbacks, after the uploads.
				if (check) {
					finish();
				}else{
					if(ischange){
						// Two separate token lookups: message 0 uploads the email and message 1
						// uploads phone and postcode; they run independently, and which finishes
						// first is not fixed.
						findToken(0, 0);
						findToken(1, 0);
					}else{
						finish();
					}
				}
			}
		});
	}

	/**
	 * 邮箱的上传
	 */
	protected void postEmils(String token) {
		// Account type sent with the email: 0 by default, 1 for a doctor, 2 for a doc agent; the
		// doctor check comes first, so it wins if both hold.
		int type = 0;
		if (HtkHelper.getInstance().isDoctor()) {
			type = 1;
		}else if(HtkHelper.getInstance().isDocAgent()){
			type = 2;
		}
		
		RequestParams params = new RequestParams();
		params.put("curUserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("type", type);
		params.put("token", token);

		//邮箱不为空的时候
		if (!txt_healthrecord_emile.getText().toString().equals(getString(R.string.fra_me_job_noset))) { //如果邮箱存在
			params.put("email", txt_healthrecord_emile.getText().toString());
		}
		
		GetDataFromServer getData = new GetDataFromServer();
		getData.postData(params, UrlManager.UPDATE_ACCOUNT_BASEINFO,
				new ObjectCallBack<DoctorCustom>() {

					@Override
					public void onSuccess(DoctorCustom dc) {
						// On success the email is written to the local account row through
						// DBManager and into pc; this callback does not close the page.
						ContentValues contentValues = new ContentValues();

						if (!txt_healthrecord_emile.getText().toString().equals(getString(R.string.fra_me_job_noset))) {
							contentValues.put("email", txt_healthrecord_emile.getText().toString());
							DBManager.getInstance().updateAccount(
									HtkHelper.getInstance().getCurrentUsernID(), contentValues);
							pc.setEmail(txt_healthrecord_emile.getText().toString());
						}
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("\u4e0a\u4f20\u6210\u529f\u4fe1\u606f\uff1a", msg);
					}

					@Override
					public void onError(int error, String errMsg) {
						Log.d("\u4e0a\u4f20\u533b\u751f\u4fe1\u606f\u9519\u8bef\u4fe1\u606f\uff1a", errMsg);
						// Shows the server's message when a network exists, else the generic
						// no-connection text.
						if (NetUtils.hasNetwork(HealthRecordContactWayActivity.this)) {
							ToastUtil.show(HealthRecordContactWayActivity.this, errMsg);
						} else {
							ToastUtil.show(HealthRecordContactWayActivity.this, getString(R.string.comm_no_netconnect));
						}
					}

					@Override
					public void onSuccess(List<DoctorCustom> t) {
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_healthrecord_phone: //修改电话
			// Phone, email, postcode and family-contact rows do nothing in read-only mode; each
			// edit passes the current text as "msg" with a request code that onActivityResult
			// matches.
			if (!check) {
				startActivityForResult(new Intent(this, Me_details_InfoSetActivity.class).putExtra("type", 13).putExtra(
						"msg",
						txt_healthrecord_phone.getText().toString()), 1);
			}
			break;
		case R.id.rl_healthrecord_emile: //修改邮箱
			if (!check) {
				startActivityForResult(new Intent(this, Me_details_InfoSetActivity.class).putExtra("type", 14).putExtra(
						"msg",
						txt_healthrecord_emile.getText().toString()), 2);
			}
			break;
		case R.id.rl_healthrecord_familycontacts:
			if (!check) {
				startActivityForResult(new Intent(this, HealthRecordFamilyContactsActivity.class).putExtra(
						"type", 1), 6);
			}
			break;
		case R.id.rl_healthrecord_zipcode:
			if (!check) {
				startActivityForResult(new Intent(this, Me_details_InfoSetActivity.class).putExtra("type", 15).putExtra("msg",
						txt_healthrecord_zipcode.getText().toString()), 3);
			}
			break;
		case R.id.rl_healthrecord_work_address:
			// In read-only mode the address editor opens only when an address is set, meaning the
			// text is neither empty nor the placeholder, and it also gets "empower" set to "1".
			if (check) {
				if (!txt_healthrecord_work_address.getText().toString().equals(getString(R.string.fra_me_job_noset))
						&& !TextUtils.isEmpty(txt_healthrecord_work_address.getText().toString())) {
					startActivityForResult(new Intent(this, Me_details_SetActivity.class).putExtra("type", 8)
							.putExtra("msg", workaddress).putExtra("empower", "1"), 4);
				}
			} else {
				// The whole address from workaddress is sent, not the shortened label.
				startActivityForResult(new Intent(this, Me_details_SetActivity.class).putExtra("type", 8).putExtra(
						"msg", workaddress), 4);
			}
			break;
		case R.id.rl_healthrecord_home_address:
			if (check) {
				if (!txt_healthrecord_home_address.getText().toString().equals(getString(R.string.fra_me_job_noset))
						&& !TextUtils.isEmpty(txt_healthrecord_home_address.getText().toString())) {
					startActivityForResult(new Intent(this, Me_details_SetActivity.class).putExtra("type", 9)
							.putExtra("msg", homeaddress).putExtra("empower", "1"), 5);
				}
			}else{
				startActivityForResult(new Intent(this, Me_details_SetActivity.class).putExtra("type", 9)
						.putExtra("msg", homeaddress), 5);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 phone, 2 email, 3 postcode, 4 work address, 5 home address, 6 new
		// contact, 7 edited contact; each successful result sets ischange.
		switch (requestCode) {
		case 1: // 修改电话
			if (resultCode == RESULT_OK) {
				// The phone editor returns its value under "dataForInput", while the other editors
				// use "data".
				txt_healthrecord_phone.setText(data.getStringExtra("dataForInput"));
				ischange = true;
			}
			break;
		case 2: // 修改邮箱
			if (resultCode == RESULT_OK) {
				txt_healthrecord_emile.setText(data.getStringExtra("data"));
				pc.setEmail(data.getStringExtra("data"));
				ischange = true;
			}
			break;
		case 3: //修改邮政编码
			if (resultCode == RESULT_OK) {
				// The postcode stays as text until upload; postContactData parses it with
				// Integer.valueOf, so it must be digits within int range.
				txt_healthrecord_zipcode.setText(data.getStringExtra("data"));
				ischange = true;
			}
			break;
		case 4: //修改工作地点
			if (resultCode == RESULT_OK) {
				// Here the limit is 9 characters: a 10-character address shows its first 8 plus
				// "...", and a 9-character one shows whole.
				if (data.getStringExtra("data").length()>9) {
					txt_healthrecord_work_address.setText(data.getStringExtra("data").substring(0, 8) + "...");
				}else{
					txt_healthrecord_work_address.setText(data.getStringExtra("data"));
				}
				workaddress = data.getStringExtra("data");
				
				pc.setWorkaddress(data.getStringExtra("data"));
				
				ischange = true;
			}
			break;
		case 5: //修改家庭地址
			if (resultCode == RESULT_OK) {
				if (data.getStringExtra("data").length()>9) {
					txt_healthrecord_home_address.setText(data.getStringExtra("data").substring(0, 8) + "...");
				}else{
					txt_healthrecord_home_address.setText(data.getStringExtra("data"));
				}
				
				homeaddress = data.getStringExtra("data");
				
				pc.setAddress(data.getStringExtra("data"));
				
				ischange = true;
			}
			break;
		case 6: //添加一个联系人
			if (resultCode == RESULT_OK) {
				// A new contact is built from the editor's id, phone, relation and name extras and
				// appended.
				PatientKinsfolk mPatientKinsfolk = new PatientKinsfolk();
				mPatientKinsfolk.setId(data.getStringExtra("id"));
				mPatientKinsfolk.setMobile(data.getStringExtra("phone"));
				mPatientKinsfolk.setRelation(data.getStringExtra("relation"));
				mPatientKinsfolk.setUsername(data.getStringExtra("name"));

				patientlist.add(mPatientKinsfolk);
				ischange = true;
				// A new adapter is set rather than notifying the old one, since the old one is
				// null when the page opened with no contacts.
				adapter = new HealthrecordFamilyContactsAdapter(this, patientlist);
				lv_familycontacts_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				pc.setPatientKinsfolkList(patientlist);
			}
			break;
		case 7: //修改联系人
			if (resultCode == RESULT_OK) {
				PatientKinsfolk mPatientKinsfolk = new PatientKinsfolk();
				mPatientKinsfolk.setId(data.getStringExtra("id"));
				mPatientKinsfolk.setMobile(data.getStringExtra("phone"));
				mPatientKinsfolk.setRelation(data.getStringExtra("relation"));
				mPatientKinsfolk.setUsername(data.getStringExtra("name"));
				
				// Replaces the entry at pos: with [A, B, C] and pos 1, inserting X gives [A, X, B,
				// C], and removing index 2 leaves [A, X, C].
				int pos = data.getExtras().getInt("pos");
				patientlist.add(pos, mPatientKinsfolk);
				patientlist.remove(pos + 1);
				ischange = true;
				
				adapter = new HealthrecordFamilyContactsAdapter(this, patientlist);
				lv_familycontacts_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				pc.setPatientKinsfolkList(patientlist);
			}
			break;
		default: 
			break;
		}
	}
	
	/**
	 * 上传其他联系方式信息
	 */
	protected void postContactData(String token) {
		// The progress dialog stays up until one of the callbacks dismisses it.
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());

		// Phone and postcode are sent only when they differ from the placeholder; the patient id
		// is the current user's id.
		if (!txt_healthrecord_phone.getText().toString().equals(getString(R.string.fra_me_job_noset))) { //如果电话存在
			params.put("mobile", txt_healthrecord_phone.getText().toString());
		}
		if (!txt_healthrecord_zipcode.getText().toString().equals(getString(R.string.fra_me_job_noset))) {
			// Integer.valueOf throws NumberFormatException on text that is not a plain int, such
			// as "12a".
			params.put("postcode", Integer.valueOf(txt_healthrecord_zipcode.getText().toString()));
		}
		params.put("token", token);

		GetDataFromServer getData = new GetDataFromServer();
		getData.postData(params, UrlManager.UPDATE_PATIENTINFO, new ObjectCallBack<PatientCustom>() {

					@Override
					public void onSuccess(PatientCustom t) {
						// Mirrors the sent values into the local account (mobile only) and into
						// pc, then returns pc as JSON under "list" with RESULT_OK and closes the
						// page.
						ContentValues contentValues = new ContentValues();
						
						if (!txt_healthrecord_phone.getText().toString().equals(getString(R.string.fra_me_job_noset))) {
							contentValues.put("mobile", txt_healthrecord_phone.getText().toString());
							DBManager.getInstance().updateAccount(
									HtkHelper.getInstance().getCurrentUsernID(), contentValues);
							pc.setMobile(txt_healthrecord_phone.getText().toString());
						}
						if (!txt_healthrecord_zipcode.getText().toString().equals(getString(R.string.fra_me_job_noset))) {
							pc.setPostcode(Integer.valueOf(txt_healthrecord_zipcode.getText().toString()));
						}
						
						hideSoftKeyboard();
						ToastUtil.show(HealthRecordContactWayActivity.this, getString(R.string.comm_info_add_success));
						Intent intent = new Intent(); //返回更改信息
						Type type = new TypeToken<PatientCustom>(){}.getType();
						intent.putExtra("list", new Gson().toJson(pc, type));
						setResult(RESULT_OK, intent);
						finish();
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("\u4e0a\u4f20\u6210\u529f\u4fe1\u606f\uff1a", msg);
					}
					
					@Override
					public void onError(int error, String errMsg) {
						// On failure the page still closes, without calling setResult, so the
						// caller gets no updated record.
						Log.d("\u4e0a\u4f20\u3001\u9519\u8bef\u4fe1\u606f\uff1a", errMsg);
						ToastUtil.show(HealthRecordContactWayActivity.this, errMsg);
						progress.dismiss();
						finish();
					}

					@Override
					public void onSuccess(List<PatientCustom> t) {
					}
				});
	}
	
	/**
	 * Set by every successful edit, addition or deletion; the back button uploads only when it is
	 * true.
	 */
	private boolean ischange = false;
	
	/**
	 * 删除家庭成员
	 */
	protected void deleteFamilyContact(final int pos, String token) {
		// pos indexes patientlist as it was at the long press, and it is reused unchanged when the
		// server replies.
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		// Only the contact's id and the token identify the deletion to the server.
		params.put("id", patientlist.get(pos).getId());
		params.put("token", token);

		GetDataFromServer getData = new GetDataFromServer();
		getData.postData(params, UrlManager.DELETE_PATIENTKINSFOLK, new ObjectCallBack<PatientKinsfolk>() {

					@Override
					public void onSuccess(PatientKinsfolk mPatientKinsfolk) {
						// The local entry is removed only after the server confirms; adapter is
						// set here because a row could only be long-pressed once the list had an
						// adapter.
						patientlist.remove(pos);
						ischange = true;
						adapter.notifyDataSetChanged();
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("\u4e0a\u4f20\u6210\u529f\u4fe1\u606f\uff1a", msg);
					}

					@Override
					public void onError(int error, String errMsg) {
						Log.d("\u5220\u9664\u9519\u8bef\u4fe1\u606f\uff1a", errMsg);
						ToastUtil.show(HealthRecordContactWayActivity.this, errMsg);
						progress.dismiss();
					}

					@Override
					public void onSuccess(List<PatientKinsfolk> t) {
					}
				});
	}
	
	/**
	 * Receives token results from findToken and starts the matching request: code 0 uploads the
	 * email, 1 uploads phone and postcode, 2 deletes the contact at "position". Created with no
	 * Looper argument, it runs on the Looper of the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: 
				postEmils(msg.getData().getString("token"));
				break;
			case 1:
				postContactData(msg.getData().getString("token"));
				break;
			case 2:
				deleteFamilyContact(msg.getData().getInt("position"),msg.getData().getString("token"));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fetches a token asynchronously and forwards it with optType as the message code and position
	 * in the bundle; position matters only for code 2. Both error callbacks are empty, so a failed
	 * lookup starts no request and, on back, leaves the page open.
	 */
	private void findToken(final int optType, final int position) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", tokenInfo.getToken());
				msg.getData().putInt("position", position);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(String error) {
			}

			@Override
			public void onError(int error, String errMsg) {
			}
		});
	}
}
