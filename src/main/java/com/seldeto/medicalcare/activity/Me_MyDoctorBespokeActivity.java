/*
 * Shows one doctor's profile and that doctor's bookable schedule slots for the date selected on a
 * calendar strip. The doctor arrives as JSON in the "list" extra, and every server call first
 * fetches a token. findToken posts a what code to mHandler, which routes 0 to the account lookup,
 * 1 to the calendar's visit markers and 2 to the slot list. Resume, calendar touches and a local
 * "action_netschedule_datachanged" broadcast all trigger reloads. The message row opens the
 * doctor's contact details, from the local database when the contact is known and from the server
 * otherwise.
 */
package com.seldeto.medicalcare.activity;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_NetHealthInquiry_VisitScheduleAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocNetscheduleCustom;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CalendarSlide;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的医生 预约列表
 */
public class Me_MyDoctorBespokeActivity extends BaseActivity implements
		View.OnClickListener {
	private NormalTopBar normalTopBar;
	private TextView jobname, nickname, cname, code;
	private ImageView me_mydoctor_img;
	private RelativeLayout msgitem, llNoData;
	private ListView listView;
	private ProgressDialogUtils progress;
	private Me_NetHealthInquiry_VisitScheduleAdapter appointmentAdapter;
	private CalendarSlide calendarSlide;
	/**
	 * Despite its name this holds a single doctor; onCreate replaces it with the parsed extra, and
	 * its id keys every request below.
	 */
	private DoctorCustom list = new DoctorCustom();
	private LocalBroadcastManager broadcastManager;
	/**
	 * Registered in getBroad during onCreate and unregistered in onDestroy; the two must stay
	 * paired.
	 */
	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_mydoctor_bespokelist);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_mydoctor_bespoke);
		normalTopBar.setTile(R.string.fra_me_mydoctor_quirytitle);
		Type type = new TypeToken<DoctorCustom>() {
		}.getType();
		// Must run before initView, which reads this object's fields to fill the labels; the JSON
		// comes from Me_MyDoctorActivity.onItemClick.
		list = new Gson().fromJson(getIntent().getStringExtra("list"), type);
		initEvent();
		initView();
	}

	private void initView() {
		nickname = (TextView) findViewById(R.id.me_mydoctor_name);
		// Each of the four labels follows this pattern, "label:value", or "label:" plus the
		// not-set text when the field is empty.
		if (!TextUtils.isEmpty(list.getTruename())) {
			nickname.setText(getString(R.string.me_name) + ":"
					+ list.getTruename());
		} else {
			nickname.setText(getString(R.string.me_name) + ":"
					+ getString(R.string.fra_me_job_noset));
		}
		cname = (TextView) findViewById(R.id.me_mydoctor_nickname);
		if (!TextUtils.isEmpty(list.getNickname())) {
			cname.setText(getString(R.string.fra_me_nick) + ":"
					+ list.getNickname());
		} else {
			cname.setText(getString(R.string.fra_me_nick) + ":"
					+ getString(R.string.fra_me_job_noset));
		}
		jobname = (TextView) findViewById(R.id.me_mydoctor_jobname);
		if (!TextUtils.isEmpty(list.getJobtitlename())) {
			jobname.setText(getString(R.string.fra_me_job_jbname) + ":"
					+ list.getJobtitlename());
		} else {
			jobname.setText(getString(R.string.fra_me_job_jbname) + ":"
					+ getString(R.string.fra_me_job_noset));
		}
		code = (TextView) findViewById(R.id.me_mydoctor_code);
		if (!TextUtils.isEmpty(list.getCode())) {
			code.setText(getString(R.string.far_me_code) + ":"
					+ list.getCode());
		} else {
			code.setText(getString(R.string.far_me_code) + ":"
					+ getString(R.string.fra_me_job_noset));
		}
		me_mydoctor_img = (ImageView) findViewById(R.id.me_mydoctor_img);
		if (!TextUtils.isEmpty(list.getAvatar())) {
			ImageLoader.getInstance().displayImage(list.getAvatar(),
					me_mydoctor_img);
		} else {
			me_mydoctor_img.setBackgroundResource(R.drawable.doctor);
		}
		msgitem = (RelativeLayout) findViewById(R.id.me_mydoctor_msg_item);
		msgitem.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.me_mydoctor_listview);
		calendarSlide = (CalendarSlide) findViewById(R.id.calendarslide);
		calendarSlide.iconVisibility();
		calendarSlide.setActivity(0);
		// A callback with true reloads both the slot list (2) and the visit markers (1), so the
		// list follows the newly selected date.
		calendarSlide.TouchListener(new CalendarSlide.OnTouchCallBack() {
			@Override
			public void onfild(boolean isfild) {
				if (isfild) {
					findToken(2, null);
					findToken(1, null);
				}
			}
		});
		llNoData = (RelativeLayout) findViewById(R.id.llnodata);
		progress = new ProgressDialogUtils(this);
		// Shown once here and closed only by getData's callbacks or a token error; getVisitData
		// never closes it.
		progress.show(getString(R.string.comm_loading));
		getBroad();
	}

	/** 注册广播接收者 **/
	private void getBroad() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_netschedule_datachanged");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the slot list (2) is reloaded on this broadcast, not the calendar markers.
				findToken(2, null);
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		broadcastManager.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.me_mydoctor_msg_item:
			// When the contact is cached, details open with type "0" and the cached Account;
			// otherwise findToken(0, "1") fetches it and findAccount opens details with type "1".
			Account account = DBManager.getInstance().getContactById(
					list.getId());
			if (account == null) {
				findToken(0, "1");
			} else {
				startActivity(new Intent(Me_MyDoctorBespokeActivity.this,
						ContactDoctorDetailsActivity.class)
						.putExtra("userId",
								list.getId())
						.putExtra("type", "0")
						.putExtra("date", account));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询医生的账号信息并打开详情
	 */
	private void findAccount(final String type, String token) {
		RequestParams params = new RequestParams();
		params.put("frienduserid", list.getId());
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID,
				new ObjectCallBack<Account>() {
					@Override
					public void onSuccess(Account Data) {
						// type is the "1" passed from onClick, marking an Account that came from
						// the server.
						startActivity(new Intent(Me_MyDoctorBespokeActivity.this,
								ContactDoctorDetailsActivity.class)
								.putExtra("userId",
										list.getId())
								.putExtra("type", type)
								.putExtra("date",
										Data));
					}
					@Override
					public void onError(int error, String msg) {
						ToastUtil.show(Me_MyDoctorBespokeActivity.this, msg);
					}

					@Override
					public void onSuccess(List<Account> Data) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}

	@Override
	public void onResume() {
		// Two independent token lookups, one for the selected day's slots (2) and one for the
		// calendar markers (1).
		findToken(2, null);
		findToken(1, null);
		super.onResume();
	}

	/**
	 * Dispatches on the what code set by findToken; "num" is read only by case 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findAccount(msg.getData().getString("num"), msg.getData()
						.getString("token"));
				break;
			case 1:
				getVisitData(msg.getData().getString("token"));
				break;
			case 2:
				getData(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		};
	};

	private void getVisitData(String token) {
		RequestParams params = new RequestParams();
		params.put("doctorid", list.getId());
		// The range spans calendar offsets 0 through 6 of the strip.
		params.put("startDate", calendarSlide.getDate(0));
		params.put("endDate", calendarSlide.getDate(6));
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_DOCNETSCHEDULE_OF_DATES,
				new ObjectCallBack<DocNetscheduleCustom>() {
					@Override
					public void onSuccess(List<DocNetscheduleCustom> Data) {
						// The whole result goes to the calendar to mark visit days; on error it is
						// only logged and the markers keep their previous state.
						calendarSlide.showVisitStatus(Data);
					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取出诊数据错误信息：", msg);
						System.out.println(msg);
					}

					@Override
					public void onSuccess(DocNetscheduleCustom Data) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}

	private void getData(final String token) {
		RequestParams params = new RequestParams();
		params.put("doctorid", list.getId());
		// Slots are requested only for the date currently selected on the strip.
		params.put("visitdate", calendarSlide.getSelectDate());
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_VDOCNETSCHEDOCNETSCHETIME_LIST_DOCTOR,
				new ObjectCallBack<VDocNetscheDocnetschetimeCustom>() {
					@Override
					public void onSuccess(
							List<VDocNetscheDocnetschetimeCustom> Data) {
						// This local list shadows the doctor field, so inside this callback "list"
						// means the filtered slots. Only status 1 entries are kept: server slots
						// with statuses 1, 0 and 1 produce 2 rows.
						final List<VDocNetscheDocnetschetimeCustom> list = new ArrayList<VDocNetscheDocnetschetimeCustom>();
						for (int i = 0; i < Data.size(); i++) {
							if (Data.get(i).getStatus() == 1) {
								list.add(Data.get(i));
							}
						}
						appointmentAdapter = new Me_NetHealthInquiry_VisitScheduleAdapter(
								Me_MyDoctorBespokeActivity.this,
								R.layout.adp_visitschedule_list, 0, list);
						listView.setAdapter(appointmentAdapter);
						// The listener is reset on each load so it captures the newest filtered
						// list, keeping positions aligned with the adapter built from it.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								startActivity(new Intent(
										Me_MyDoctorBespokeActivity.this,
										Me_VisitScheduleEditActivity.class)
										.putExtra("doctorid", list.get(position).getDoctorid())
										.putExtra(
												"visitdatetimeid",
												list.get(position)
														.getNetscheduletimeid()));
							}
						});
						// An empty filtered result shows llNoData and hides the list, even when
						// the server returned slots with other statuses.
						if (null == list || list.size() == 0) {
							llNoData.setVisibility(View.VISIBLE);// 提示为空
							listView.setVisibility(View.GONE);
						} else {
							llNoData.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						progress.dismiss();
					}

					@Override
					public void onError(int error, String msg) {
						// A failed load keeps the previous adapter and shows the server message.
						ToastUtil.show(Me_MyDoctorBespokeActivity.this, msg);
						progress.dismiss();
					}

					@Override
					public void onSuccess(VDocNetscheDocnetschetimeCustom Data) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}

	/**
	 * type is only consumed by the what 0 branch. Token errors dismiss the dialog and show the
	 * message.
	 */
	private void findToken(final int optType, final String type) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(Me_MyDoctorBespokeActivity.this, msg);
			}

			@Override
			public void onSuccess(TokenInfo value) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", value.getToken());
				// For what codes 1 and 2 callers pass null, so "num" is stored as null and ignored
				// by the handler.
				msg.getData().putString("num", type);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
				ToastUtil.show(Me_MyDoctorBespokeActivity.this, msg);
			}
		});
	}
}
