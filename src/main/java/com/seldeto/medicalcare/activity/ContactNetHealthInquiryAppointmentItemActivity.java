/*
 * Shows a doctor contact's online consultation schedule to the patient and lets the patient
 * subscribe to or unsubscribe from that doctor. Every server call goes through findToken, which
 * shows the progress dialog, fetches a token asynchronously and posts a message whose what code (0
 * to 3) the handler maps to the calendar-status load, the day's time-slot list, unsubscribing or
 * subscribing. Resuming, a calendar swipe and a local schedule-changed broadcast all trigger
 * reloads, while the switch icon drives the subscription calls. On each successful subscription
 * change the isVisit flag, the switch image and the cached contact's subscription field are
 * updated together.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_NetHealthInquiry_VisitScheduleAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocNetscheduleCustom;
import com.seldeto.medicalcare.domain.PatientRssappointmentCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CalendarSlide;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ContactNetHealthInquiryAppointmentItemActivity extends BaseActivity implements View.OnClickListener{
	private ProgressDialogUtils progress;
	private RelativeLayout llnodata;
	/**
	 * Read from the "userId" intent extra; sent as doctorid in every request and used as the key
	 * for the cached contact.
	 */
	private String userId;//联系人（医生）的用户ID
	private ListView listView;
	private Me_NetHealthInquiry_VisitScheduleAdapter  visitScheduleAdapter;
	private NormalTopBar normalTopBar;
	private ImageView getVisitDate;
	private CalendarSlide calendarSlide;
	/**
	 * Decides what the switch does: true sends the unsubscribe request directly, false first asks
	 * for confirmation through subscribe(). It is set only in initView and the two success
	 * callbacks.
	 */
	private boolean isVisit = false;//是否订阅
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_nethealthinquiry_appointmentitem);
		userId = getIntent().getStringExtra("userId");
		progress = new ProgressDialogUtils(this);
		initView();
		initEvent();
	}
	@Override
	protected void onResume() {
		// Both the calendar's day statuses and the selected day's list are refetched whenever the
		// activity returns to the foreground; each call shows the progress dialog and fetches its
		// own token.
		findToken(0);
		findToken(1);
		super.onResume();		
	}	
	/**
	 * Built with the no-argument constructor, so messages run on the thread that creates the
	 * activity. findToken's callback posts here, the what code picks the request, and each case
	 * reads the token from the message's data bundle; codes outside 0 to 3 are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取日历预约状态
				getAppointmentData(msg.getData().getString("token"));
				break;	
			case 1://获取所选日期的出诊时间列表
				bindData(msg.getData().getString("token"));
				break;
			case 2://删除已订阅医生
				deletesubscribe(msg.getData().getString("token"));
				break;	
			case 3://订阅医生
				postVisit(msg.getData().getString("token"));
				break;			
			}
		}
	};

	/**
	 * Requests this doctor's schedule for the calendar dates at positions 0 through 6 of the slide
	 * and hands the result to the calendar to mark each day's appointment status.
	 */
	private void getAppointmentData(String token) {
		RequestParams params = new RequestParams();
		params.put("doctorid", userId);
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("startDate", calendarSlide.getDate(0));
		params.put("endDate", calendarSlide.getDate(6));
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_DOCNETSCHEDULE_CUSTOM_OF_DATES,
				new ObjectCallBack<DocNetscheduleCustom>() {
					@Override
					public void onSuccess(List<DocNetscheduleCustom> result) {
						calendarSlide.showPatientAppointmentStatus(result);
					}

					@Override
					public void onError(int error, String msg) {
						// The calendar is still given a list, empty here, so it redraws its
						// statuses with none marked.
						Log.d("获取预约数据错误信息：", msg);
						calendarSlide.showPatientAppointmentStatus(new ArrayList<DocNetscheduleCustom>());
					}

					@Override
					public void onSuccess(DocNetscheduleCustom obj) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initEvent, which onCreate always calls, so
		// broadcastManager is set by the time this runs.
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	private void initView() {
		getVisitDate = (ImageView) findViewById(R.id.getVisitDate);
		getVisitDate.setOnClickListener(this);
		// The subscription switch starts from the locally cached contact, not the server. "1"
		// counts as subscribed, as unsubscribing stores "0".
		Account account = HtkHelper.getInstance().getContactMsg(userId);
		String userdoc = account != null ? account.getRssNetworkConsulting() : null;
		if("1".equals(userdoc)) {//订阅了
			isVisit = true;
			getVisitDate.setBackgroundResource(R.drawable.switch_on);
		}		
		listView = (ListView) findViewById(R.id.list);
		llnodata = (RelativeLayout) findViewById(R.id.llnodata);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_appointment_item);
		normalTopBar.setTile(R.string.comm_appointment);
		calendarSlide = (CalendarSlide) findViewById(R.id.calendarslide);
		calendarSlide.setCalendarAddVisibility(false);
		calendarSlide.setActivity(0);
		calendarSlide.iconVisibility();//设置图标
		// A swipe that reports true reloads both requests, since both read their dates from the
		// calendar (getDate and getSelectDate).
		calendarSlide.TouchListener(new CalendarSlide.OnTouchCallBack() {			
			@Override
			public void onfild(boolean isFild) {
				if(isFild) {
					findToken(0);
					findToken(1);
				}
				
			}
		});
	}

	private void initEvent() {
		// 注册一个广播，用于接收出诊安排变化
		broadcastManager = LocalBroadcastManager.getInstance(ContactNetHealthInquiryAppointmentItemActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		// The receiver reloads only the selected day's slot list (code 1), not the calendar
		// statuses.
		intentFilter.addAction("action_netschedule_datachanged");
		
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//更新医生预约信息
				findToken(1);				

			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

		// 设置头部返回按钮
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Loads the slots with status 1 for the selected date, this doctor and the current patient,
	 * replacing the adapter and the item listener on each success.
	 */
	private void bindData(String token) {		
		RequestParams params = new RequestParams();
		params.put("doctorid", userId);
		params.put("visitdate", calendarSlide.getSelectDate());
		params.put("status", 1);
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);

		new GetDataFromServer().getList(params, UrlManager.FIND_VDOCNETSCHEDOCNETSCHETIME_LIST_PATIENT,
				new ObjectCallBack<VDocNetscheDocnetschetimeCustom>() {
					@Override
					public void onSuccess(List<VDocNetscheDocnetschetimeCustom> list) {
						// A new adapter is built for each response, so visitScheduleAdapter always
						// holds the latest list that the click listener reads from.
						visitScheduleAdapter = new Me_NetHealthInquiry_VisitScheduleAdapter(ContactNetHealthInquiryAppointmentItemActivity.this,
								R.layout.adp_visitschedule_list, 1, list);
						listView.setAdapter(visitScheduleAdapter);
						visitScheduleAdapter.notifyDataSetChanged();
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								VDocNetscheDocnetschetimeCustom vscheCustom = (VDocNetscheDocnetschetimeCustom) visitScheduleAdapter.getItem(position);								
								Bundle bundle = new Bundle();
								bundle.putString("userid", vscheCustom.getDoctorid());
								bundle.putInt("type", 2);
								bundle.putString("starttime", vscheCustom.getStarttime());
								bundle.putString("endtime", vscheCustom.getEndtime());
								bundle.putString("isappointment", "1");
								DateUtils dateUtils = new DateUtils();
								bundle.putString("date", dateUtils.stringToDateString(vscheCustom.getVisitdate(), null));
								// patientid is added only when the slot's isAppointment is 1, so
								// the confirmation screen gets the current patient only for slots
								// already booked.
								if(vscheCustom.getIsAppointment() == 1) {//已预约
									bundle.putString("patientid", HtkHelper.getInstance().getCurrentUsernID());
								}								
								startActivity(new Intent(ContactNetHealthInquiryAppointmentItemActivity.this,
										ContactNetHealthInquiryConfirmAppointmentActivity.class).putExtras(bundle));
							}
						});
						// A null or empty result shows the no-data layout instead of the list.
						if (list == null  || list.size() == 0) {
							llnodata.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							llnodata.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						// The list as received is handed to DBManager before the dialog is
						// dismissed.
						DBManager.getInstance().saveVisitPushList(list);
						progress.dismiss();
					}

					@Override
					public void onError(int error, String msg) {
						System.out.println(msg);
						progress.dismiss();
						// The server's message is shown only when a network exists; without one
						// the generic no-connection text is shown instead.
						if (NetUtils.hasNetwork(ContactNetHealthInquiryAppointmentItemActivity.this)) {
							ToastUtil.show(ContactNetHealthInquiryAppointmentItemActivity.this, msg);
						} else {
							ToastUtil.show(ContactNetHealthInquiryAppointmentItemActivity.this, getString(R.string.comm_no_netconnect));
						}
					}

					@Override
					public void onSuccess(VDocNetscheDocnetschetimeCustom obj) {
					}
					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getVisitDate://订阅
			// Unsubscribing needs no confirmation, while subscribing goes through the dialog
			// first.
			if(isVisit) {//执行删除
				findToken(2);
			} else {//订阅			
				subscribe();
			}
			break;
		}
		
	}
	/**
	 * Removes the subscription with type 0. On success it clears isVisit, switches the icon off
	 * and stores "0" in the cached contact, so initView shows the switch off next time.
	 */
	private void deletesubscribe(String token) {
		RequestParams params = new RequestParams();
		params.put("doctorid", userId);
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("type", 0);
		params.put("token", token);
		new GetDataFromServer().postData(params , UrlManager.DELETE_PATIENT_RSSAPPOINTMENT,
				new ObjectCallBack<PatientRssappointmentCustom>() {

					@Override
					public void onSuccess(PatientRssappointmentCustom obj) {
						progress.dismiss();
						isVisit = false;
						getVisitDate.setBackgroundResource(R.drawable.switch_off);
						// The contact cache is updated only if this doctor is present in it.
						Account account = HtkHelper.getInstance().getContactMsg(userId);
						if (account != null) {
							account.setRssNetworkConsulting("0");
							HtkHelper.getInstance().saveContact(account, 0);
						}
					}

					@Override
					public void onError(int error, String msg) {
						Log.d("信息：", msg);
						ToastUtil.show(ContactNetHealthInquiryAppointmentItemActivity.this, msg);							
						progress.dismiss();
					}

					@Override
					public void onSuccess(List<PatientRssappointmentCustom> result) {
					}

					// A message-only reply is just logged; isVisit and the icon stay unchanged.
					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
					}
				});
	}
	private void subscribe() {
		// Confirmation dialog for subscribing: only the OK button starts the request (code 3),
		// while cancel or a touch outside just closes it.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.act_contact_userset_setmsg, null);
		dialog.setCanceledOnTouchOutside(true);
		TextView textView = (TextView)view.findViewById(R.id.chat_msg_context);
		textView.setText(getString(R.string.patient_subscribe));
		Button confirm = (Button) view.findViewById(R.id.chat_msg_ok);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findToken(3);
				dialog.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.chat_msg_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * Same request shape as deletesubscribe but against the insert URL; success sets isVisit,
	 * turns the icon on and caches "1" for the contact.
	 */
	protected void postVisit(String token) {
		RequestParams params = new RequestParams();
		params.put("doctorid", userId);
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("type", 0);
		params.put("token", token);
		new GetDataFromServer().postData(params , UrlManager.INSERT_PATIENT_RSSAPPOINTMENT,
				new ObjectCallBack<PatientRssappointmentCustom>() {

					@Override
					public void onSuccess(PatientRssappointmentCustom obj) {
						progress.dismiss();
						isVisit = true;
						getVisitDate.setBackgroundResource(R.drawable.switch_on);
						Account account = HtkHelper.getInstance().getContactMsg(userId);
						if (account != null) {
							account.setRssNetworkConsulting("1");
							HtkHelper.getInstance().saveContact(account, 0);
						}
					}

					@Override
					public void onError(int error, String msg) {
						Log.d("信息：", msg);
						ToastUtil.show(ContactNetHealthInquiryAppointmentItemActivity.this, msg);							
						progress.dismiss();
					}

					@Override
					public void onSuccess(List<PatientRssappointmentCustom> result) {
					}

					// A message-only reply dismisses the dialog but does not change isVisit or the
					// icon.
					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
						progress.dismiss();
					}
				});
	}
	/**
	 * 获取token后按type分发对应的请求
	 */
	private void findToken(final int type) {
		// The dialog is dismissed here only on token errors; otherwise closing it is left to the
		// dispatched request's callbacks.
		progress.show(R.string.comm_loading);	
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo content) {					
				// The type becomes what and the token rides in the message bundle, so the handler,
				// not this callback, starts the request.
				Message msg = new Message();
				msg.what = type;
				msg.getData().putString("token", content.getToken());
				mHandler.sendMessage(msg);				
			}

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
			}
		});
	}

}
