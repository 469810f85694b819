/*
 * Lets the patient choose start and end dates for a health-record authorization for a doctor. It
 * then either returns the dates to the caller (type 3) or sends them to the server and stores the
 * reply locally. onCreate reads the type and doctor id from the intent and works out objectid plus
 * any dates cached in DBManager. initView then shows dates from the intent extras or the cache, or
 * asks the server for them. Every server call needs a token: findToken fetches it asynchronously
 * and posts a Message whose what code mHandler turns into getDoctorEmPower (0) or postEmpower (1).
 */
package com.seldeto.medicalcare.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.domain.PatientHealthrecordAuthorityCustom;
import com.seldeto.medicalcare.domain.PatientRecordauthorityuserCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppointmentEmpowerSet extends BaseActivity implements View.OnClickListener{
	private NormalTopBar normalTopBar;
	private TextView starttime;
	private TextView endtime;
	//格式化当前的时间
    Date date = new Date();
    /**
     * Today's date as yyyy-MM-dd, fixed when the activity is created; format also parses the
     * picked dates when saving, and time sets the picker's earliest selectable day.
     */
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    String time = format.format(date);
    private ProgressDialogUtils progress;
	/**
	 * Dates found for this doctor in the local database during onCreate; initView shows them only
	 * when both are present for an appointment authorization.
	 */
	private String startdate;
    private String enddate;
    int type = 0;//0 代表添加总授权，1代表为授权给医生添加预约授权，2代表为医生添加预约授权
    /**
     * Set in onCreate: the current user id for type 0, a comma-terminated id list or a single id
     * for type 2, and left null for the other types.
     */
    private String objectid;//type不要0的时候使用
    private String userid;//医生ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_appointment_empower);
		normalTopBar=(NormalTopBar) findViewById(R.id.bar_empower_set);
		normalTopBar.setTile(R.string.bar_file_power);
		progress = new ProgressDialogUtils(AppointmentEmpowerSet.this);
		//type==0时修改总授权，type==1时是非授权某个用户授权使用同一个选项--不需要添加日期，type==2时是批量添加授权,type==3时未部分授权配置
		type=getIntent().getExtras().getInt("type");
		// Doctor id, used for the local lookups below and as doctorid or userid in both server
		// requests; getExtras() above requires the launching intent to carry extras.
		userid = getIntent().getStringExtra("userid");
		switch (type) {
		case 0:
			objectid  =HtkHelper.getInstance().getCurrentUsernID();//用户的id 作为总授权的id
			// Only the first record of the list fetched with argument 0 is used; its id keys the
			// doctor's stored dates.
			List<PatientHealthrecordAuthorityCustom> list = DBManager.getInstance().getEmPowerDetailsList(0);
			if(list != null && list.size() != 0){
				PatientRecordauthorityuserCustom custom = DBManager.getInstance().getDoctorEmPower(userid, list.get(0).getId());
				if(custom != null){
					if(!TextUtils.isEmpty(custom.getStartdate())){
						startdate = custom.getStartdate();
					}
					if(!TextUtils.isEmpty(custom.getEnddate())){
						enddate = custom.getEnddate();
					}
				}
			}
			break;
		case 2:
			// The caller passes the selected records as a JSON array in the list extra.
			Type typeList = new TypeToken<List<PatientHealthlogCustom>>() {}.getType();
			Gson gson = new Gson();
			List<PatientHealthlogCustom> plist= gson.fromJson(getIntent().getStringExtra("list"), typeList);
			if(plist != null){
				for (int i = 0; i < plist.size(); i++) {
					// Builds a comma-terminated id list; the null check makes the first pass start
					// from an empty string, so ids a and b give "a,b,".
					objectid=(objectid == null ? "" : objectid)+plist.get(i).getId()+",";
				}
				// With exactly one record, the cached dates for that record and doctor are looked
				// up, and objectid becomes the bare id without the trailing comma.
				if(plist.size() == 1){
					PatientHealthrecordAuthorityCustom custom = DBManager.getInstance().getEmPowerDetails(1, plist.get(0).getId());
					if(custom != null && !TextUtils.isEmpty(custom.getId())){
						PatientRecordauthorityuserCustom ucustom = DBManager.getInstance().getDoctorEmPower(userid, custom.getId());
						if(ucustom != null){
							if(!TextUtils.isEmpty(ucustom.getStartdate())){
								startdate = ucustom.getStartdate();
							}
							if(!TextUtils.isEmpty(ucustom.getEnddate())){
								enddate = ucustom.getEnddate();
							}
						}
					}
					objectid=plist.get(0).getId();//表示只有一个数据的时候直接传id值就行了
				}
			}
			break;
		}
		// initEvent runs before initView but only reads starttime and endtime when Save is tapped,
		// by which time initView has bound them.
		initEvent();
		initView();
	}
	private void initView() {
		starttime = (TextView) findViewById(R.id.starttime);
		endtime = (TextView) findViewById(R.id.endtime);
		starttime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		// Dates handed in by the caller are shown first; for an appointment authorization they may
		// be overwritten just below.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("starttime"))){
			starttime.setText(DateUtils.stringToDateString(getIntent().getStringExtra("starttime"), null));
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("endtime"))){
			endtime.setText(DateUtils.stringToDateString(getIntent().getStringExtra("endtime"), null));
		}
		// 是否为预约授权
		if (!TextUtils.isEmpty(getIntent().getStringExtra("appointment"))) {
			// Both cached dates are needed. Otherwise the dates are requested from the server,
			// which needs a token first (flag 0).
			if(!TextUtils.isEmpty(startdate) && !TextUtils.isEmpty(enddate)){
				starttime.setText(DateUtils.stringToDateString(startdate, null));
				endtime.setText(DateUtils.stringToDateString(enddate, null));
			}else {
				findToken(0);
			}
		}
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.comm_save);
		normalTopBar.setOnSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Checks run in order: both dates filled, start strictly before end (the same
					// day for both is rejected), then a network connection available.
					if (starttime.getText().toString().equals("") || endtime.getText().toString().equals("")) {
						ToastUtil.show(AppointmentEmpowerSet.this, getString(R.string.empower_time_set));
					} else if(format.parse(starttime.getText().toString()).getTime()>=format.parse(endtime.getText().toString()).getTime()){
						ToastUtil.show(AppointmentEmpowerSet.this, getString(R.string.time_error_tips));
					}else {
						if(NetUtils.hasNetwork(AppointmentEmpowerSet.this)){
							// Type 3 skips the server and hands the dates back through the result
							// intent, but only after the network check above has passed.
							if (type == 3) {//部分授权配置使用本地之
								setResult(RESULT_OK, new Intent().putExtra("starttime", starttime.getText().toString())
										.putExtra("endtime", endtime.getText().toString()));
								finish();
							}else {
								// Flag 1 makes the handler call postEmpower once the token
								// arrives.
								findToken(1);
							}
						}else {
							ToastUtil.show(AppointmentEmpowerSet.this, getString(R.string.comm_no_netconnect));
						}
					}
				} catch (Exception e) {}
			}
		});
	}

	protected void postEmpower(String token) {
		// The dialog is closed in each callback below except the single-object onSuccess, which
		// this activity leaves empty.
		progress.show(getString(R.string.comm_loading));
		//网络访问
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("doctorid", userid);
		// Type 1 sends an all-doctors flag instead of objectid; every other type sends objectid as
		// built in onCreate.
		if (type == 1) {//授权给所有医生
			params.put("isAllAuthority", "notnull");
		} else {
			params.put("objectid", objectid);
		}
		params.put("enddate", endtime.getText().toString());
		params.put("startdate", starttime.getText().toString());
		// Only type 0 is sent as record type 0; any other type sends 1.
		params.put("recordtype", type == 0 ? 0 : 1);// 0 表示为健康管理的授权的总授权，1表示为医生级别的授权
		params.put("token", token);
		new GetDataFromServer().postListData(params, UrlManager.INSERT_OR_UPDATE_HEALTHRECORD_AUTHORITY_APPOINTMENT, new ObjectCallBack<PatientHealthrecordAuthorityCustom>() {
					@Override
					public void onSuccess(List<PatientHealthrecordAuthorityCustom> result) {
					 System.out.println(result);
						// Local storage is updated only when the reply's first record has an id;
						// the success toast, the result and finish below happen either way.
						if (result != null && result.size()>0 && !TextUtils.isEmpty(result.get(0).getId())) {
							// Type 0 stores only the first record, and other types store the whole
							// list. A record's doctor list is saved when either of its
							// doctor-authorization flags equals 1.
							if (type == 0) {
								DBManager.getInstance().saveEmPowerDetails(result.get(0));
								if(result.get(0).getIsauthorityalldoctor() == 1 || result.get(0).getIspartauthoritydoctor() == 1){//如果包含医生授权信息在保存到数据库中
									DBManager.getInstance().saveDoctorEmPower(result.get(0).getDoctorList());
								}
							}else {
								DBManager.getInstance().saveEmPowerDetailsList(result);
								for (int i = 0; i < result.size(); i++) {
									if(result.get(i).getIsauthorityalldoctor() == 1 || result.get(i).getIspartauthoritydoctor() == 1){//如果包含医生授权信息在保存到数据库中
										DBManager.getInstance().saveDoctorEmPower(result.get(i).getDoctorList());
									}
								}
							}
						}
						if(type == 1){//全选修改了我们需要将所有授权信息表里授权信息删除。重新展示
							// Type 1 then clears all locally stored health records, after the
							// saves above.
							DBManager.getInstance().deleteAllHealthyRecord();
						}
						ToastUtil.show(AppointmentEmpowerSet.this, getString(R.string.empower_success));
						progress.dismiss();
						setResult(RESULT_OK);
						finish();
					}
					@Override
					public void onError(int error, String msg) {
						Log.d("添加授权用户错误：", msg);
						progress.dismiss();
						if(NetUtils.hasNetwork(AppointmentEmpowerSet.this)){
							ToastUtil.show(AppointmentEmpowerSet.this, msg);
						}else {
							ToastUtil.show(AppointmentEmpowerSet.this, getString(R.string.comm_no_netconnect));
						}
						
					}
					@Override
					public void onSuccessMsg(String msg) {
						// A message-only reply just closes the progress dialog and keeps the
						// screen open.
						progress.dismiss();
					}

					@Override
					public void onSuccess(PatientHealthrecordAuthorityCustom result) {
						
					}
				});

	}
	/*
	 * 根据医生的ID查询所有授权记录
	 */
	private void getDoctorEmPower(String token) {
		//网络访问
		RequestParams params = new RequestParams();
		// Asks for the stored dates for this doctor and objectid, where objectid is whatever
		// onCreate set for the current type.
		params.put("userid", userid);
		params.put("objectid", objectid);
		params.put("token", token);
		new GetDataFromServer().postListData(params, UrlManager.FIND_AUTHORYTIED_USER_BY_OBJECTID_AND_USERID, new ObjectCallBack<PatientRecordauthorityuserCustom>() {
					@Override
					public void onSuccess(PatientRecordauthorityuserCustom result) {
						// This activity acts only on this single-object reply; the shown dates are
						// replaced only when both are present.
						if (result != null) {
							if(!TextUtils.isEmpty(result.getStartdate()) && !TextUtils.isEmpty(result.getEnddate())){
								starttime.setText(DateUtils.stringToDateString(result.getStartdate(), null));
								endtime.setText(DateUtils.stringToDateString(result.getEnddate(), null));
							}
						}
					}
					@Override
					public void onError(int error, String msg) {
						Log.d("错误：", msg);
						progress.dismiss();
						if(NetUtils.hasNetwork(AppointmentEmpowerSet.this)){
							ToastUtil.show(AppointmentEmpowerSet.this, msg);
						}else {
							ToastUtil.show(AppointmentEmpowerSet.this, getString(R.string.comm_no_netconnect));
						}
					}
					@Override
					public void onSuccessMsg(String msg) {
						progress.dismiss();
					}

					@Override
					public void onSuccess(List<PatientRecordauthorityuserCustom> result) {
						
					}
				});
	}
	@Override
	public void onClick(View v) {
		int _id = v.getId();
		switch (_id) {
		case R.id.starttime:
			// The codes 1 and 2 tell TimeDialog which text view receives the picked date.
			TimeDialog(1);

			break;
		case R.id.endtime:
			TimeDialog(2);

			break;
		}

	}

	/**
	 * 弹出时间对话框
	 */
	private void TimeDialog(final int type) {
		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		try {
			// This type parameter shadows the field: 1 writes the start date and 2 the end date.
			// monthOfYear is zero-based, hence the +1.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, 3,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					switch (type) {
					case 1:
						starttime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						break;
					case 2:
						endtime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						break;
					}
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			// 不能选择当前时间之前的日期
			datePickerDialog.getDatePicker().setMinDate(format.parse(time).getTime());
			// The minimum set above is midnight of today, because time holds only the day, so
			// today itself stays selectable.
			datePickerDialog.show();
		} catch (Exception e) {
		}
	}
	public void findToken(final int flg) {
		// On success the token is delivered in a Message whose what is flg, so mHandler picks the
		// follow-up call; on either error only the progress dialog is dismissed.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo info) {
				Message message = new Message();
				message.what = flg;
				message.getData().putString("token", info.getToken());
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
			}

			@Override
			public void onError(String errMsg) {
				progress.dismiss();
			}
		});
	}
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * messages are handled there, where the views may be updated. Codes other than 0 and 1 are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				getDoctorEmPower(bundle.getString("token"));
				break;
			case 1:
				postEmpower(bundle.getString("token"));
				break;
			}
		}
	};
}
