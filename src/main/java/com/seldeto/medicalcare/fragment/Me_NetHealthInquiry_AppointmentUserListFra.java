/*
 * Lists a doctor's appointments for the day selected on a calendar strip, and marks that strip
 * with appointment figures for a range of dates. Every server call runs in two steps: findToken
 * obtains a token, then posts a message whose what code picks the request in mHandler (0
 * date-range summary, 1 list for the selected day, 2 account lookup, 3 a further token fetch).
 * Opening the fragment, a calendar callback with true, and the local broadcast
 * "action_netschedule_appointment" start these chains. Tapping a list row opens a detail screen
 * for the patient, taken from local storage or, failing that, from the server via codes 3 then 2.
 */
package com.seldeto.medicalcare.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.adapter.Me_NetHealthInquiry_AppointmentAdapter;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocNetscheduleCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CalendarSlide;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class Me_NetHealthInquiry_AppointmentUserListFra extends BaseFragment {
	private Me_NetHealthInquiry_AppointmentAdapter appointmentAdapter;
	private ListView listView;
	private CalendarSlide calendarSlide;
	private RelativeLayout llNoData;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Runs each request on the thread that created this fragment, reading its inputs from the
	 * message Bundle. Code 3 re-enters findToken with the optType stored in the bundle. A row
	 * click sends optType 2, so the fresh token arrives here as code 2 and calls findAccount with
	 * the patient id and handle status carried along.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				getAppointmentData(msg.getData().getString("token"));
				break;
			
			case 1:
				getData(msg.getData().getString("token"));
				break;
			case 2:
				findAccount(msg.getData().getString("id"),msg.getData().getInt("objtype"),msg.getData().getString("token"));
				break;
			case 3:
				findToken(msg.getData().getInt("optType"),msg.getData().getString("id"),msg.getData().getInt("objtype"));
				break;
			}
		}
	};
	private ProgressDialogUtils dialogUtils;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_me_nethealthinquiry_appointmentuserlist, container,false);
		// One dialog instance is shared: findToken shows it, and every callback of the three
		// request methods dismisses it, so with two requests in flight the first reply closes it.
		dialogUtils =new  ProgressDialogUtils(getActivity());
		listView = (ListView) view.findViewById(R.id.list);
		calendarSlide = (CalendarSlide) view.findViewById(R.id.calendarslide);
		calendarSlide.iconVisibility();
		llNoData = (RelativeLayout) view.findViewById(R.id.llnodata);
		calendarSlide.setActivity(1);
		calendarSlide.TouchListener(new CalendarSlide.OnTouchCallBack() {
			
			@Override
			public void onfild(boolean isfald) {
				// A true flag from the calendar reloads both the range summary and the
				// selected-day list, each with its own token.
				if(isfald){
					findToken(0,null,0);
					findToken(1,null,0);
				}
			}
		});
		// Without a network both loads are skipped and only a toast is shown.
		if (NetUtils.hasNetwork(getActivity())) {
			findToken(0,null,0);
			findToken(1,null,0);
		} else {
			ToastUtil.show(getActivity(), getString(R.string.comm_no_netconnect));
		}
		
		return view;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setUpView() {
		// Any component that sends this action through LocalBroadcastManager makes the fragment
		// reload only the selected-day list; the receiver is removed again in onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_netschedule_appointment");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {				
				findToken(1,null,0);
			}
			};
		broadcastManager.registerReceiver(broadcastReceiver, filter);
	}
	
	private void getAppointmentData(String token){
		RequestParams requestParams =new RequestParams();
		requestParams.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		// The range runs from calendarSlide.getDate(0) to getDate(6), the widget's first and
		// seventh offsets, and is sent together with the logged-in doctor id.
		requestParams.put("startDate", calendarSlide.getDate(0));
		requestParams.put("endDate", calendarSlide.getDate(6));
		requestParams.put("token", token);
		new GetDataFromServer().getList(requestParams, UrlManager.FIND_PEOPLESUM_AND_APPOINTSUM_OFDATES, new ObjectCallBack<DocNetscheduleCustom>() {

			@Override
			public void onSuccess(List<DocNetscheduleCustom> tList) {
				// Only the list form of the reply reaches the calendar; single-object and message
				// replies just close the dialog.
				calendarSlide.showAppointmentStatus(tList);
				dialogUtils.dismiss();
			}

			@Override
			public void onSuccess(DocNetscheduleCustom t) {
				dialogUtils.dismiss();
			}

			@Override
			public void onError(int resid, String msg) {
				dialogUtils.dismiss();
				Log.d("获取预约数据错误信息：", msg);
				System.out.println(msg);
			}

			@Override
			public void onSuccessMsg(String msg) {
				dialogUtils.dismiss();
			}

		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setUpView, so the receiver does not outlive the fragment.
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Fetches the slots for the date the calendar currently has selected, and rebuilds the list
	 * adapter from scratch on each success.
	 */
	public void getData(String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("visitdate", calendarSlide.getSelectDate());
		requestParams.put("token", token);
		new GetDataFromServer().getList(requestParams, UrlManager.FIND_VDOCNETSCHEDOCNETSCHETIMECUSTOM_LIST, new ObjectCallBack<VDocNetscheDocnetschetimeCustom>() {

						@Override
						public void onSuccess(List<VDocNetscheDocnetschetimeCustom> tList) {
							appointmentAdapter = new Me_NetHealthInquiry_AppointmentAdapter(getActivity(), R.layout.adp_appointment_userlist, tList);
							listView.setAdapter(appointmentAdapter);							
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Account person = null;
									// A row whose patient id equals the logged-in user's id is
									// looked up among the user's own accounts; any other id is
									// looked up among saved contacts.
									if (HtkHelper.getInstance().getCurrentUsernID().equals(tList.get(position).getPatientid())) {
										person = new AccountDao(getActivity()).getAccountById(tList.get(position).getPatientid());
									} else {
										// 联系人
										person = new UserDao(getActivity()).getContactById(tList.get(position).getPatientid());
									}
									if (person != null) {
										//找到病历用户
										Intent intent = new Intent(getActivity(),person.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class);
										// Type 1 accounts open the doctor screen and others the
										// patient screen. "type" is "0" for a locally found
										// person, while findAccount sends "1". "isvisit" is "1"
										// when the handle status is 0 or 2 and empty otherwise;
										// for example, status 1 yields "".
										intent.putExtra("userId", person.getId()).putExtra("type", "0").putExtra("date", person).putExtra("isvisit", tList.get(position).getHandleStatus() == 0 || tList.get(position).getHandleStatus() == 2 ? "1" : "");
										startActivity(intent);
									}else {
										//本地找不到就从服务器找
										Message msg = new Message();
										// optType 2 is carried to findToken through code 3, and
										// the row's handle status travels as objtype so
										// findAccount can compute the same isvisit flag.
										msg.what = 3;
										msg.getData().putInt("optType", 2);
										msg.getData().putString("id",tList.get(position).getPatientid());
										msg.getData().putInt("objtype", tList.get(position).getHandleStatus());
										mHandler.sendMessage(msg);
									}
								}
							});
							// An empty reply swaps the list for the no-data panel and any rows
							// bring the list back, so repeated reloads switch between the two
							// correctly.
							if (tList == null || tList.size() == 0) {
								llNoData.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								llNoData.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
							dialogUtils.dismiss();
						}

						@Override
						public void onSuccess(VDocNetscheDocnetschetimeCustom t) {
							dialogUtils.dismiss();
						}

						@Override
						public void onError(int resid, String msg) {
							dialogUtils.dismiss();
							// The reply can arrive after the fragment has left its activity, so
							// the toast needs a live context.
							if (getActivity() != null) {
								ToastUtil.show(getActivity(), msg);
							}
						}

						@Override
						public void onSuccessMsg(String msg) {
							dialogUtils.dismiss();
							
						}
					});
	}
	/**
	 * Loads the account of userId as seen by the current user and opens its detail screen; objtype
	 * is the row's handle status from getData.
	 */
	private void findAccount(String userId,final int objtype,String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("frienduserid", userId);
		requestParams.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("token",token);
		GetDataFromServer dataFromServer = new GetDataFromServer();
		dataFromServer.getSingle(requestParams, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {

			@Override
			public void onSuccess(Account t) {
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(),t.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class);
					intent.putExtra("userId", t.getId()).putExtra("type", "1").putExtra("date", t)
					.putExtra("isvisit", objtype == 0 || objtype == 2 ? "1" : "");
					startActivity(intent);
				}
				dialogUtils.dismiss();
			}

			@Override
			public void onSuccess(List<Account> tList) {
				dialogUtils.dismiss();
			}

			@Override
			public void onError(int resid, String msg) {
				dialogUtils.dismiss();
				if (getActivity() != null) {
					ToastUtil.show(getActivity(), msg);
				}
			}

			@Override
			public void onSuccessMsg(String msg) {
				dialogUtils.dismiss();
			}
			
		});
	}
	
	/**
	 * Shows the progress dialog, then asks for a token. On success it posts optType as the message
	 * code with id and objtype attached. On either form of error it only closes the dialog, so no
	 * request is sent.
	 */
	private void findToken(final int optType,final String id,final int objtype) {
		dialogUtils.show(R.string.comm_loading);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo info) {

				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", info.getToken());
				msg.getData().putInt("objtype", objtype);
				msg.getData().putString("id",id);
				mHandler.sendMessage(msg);
				
			}
			
			@Override
			public void onError(int errorCode, String error) {
				dialogUtils.dismiss();
			}

			@Override
			public void onError(String msg) {
				dialogUtils.dismiss();
			}
		});
		
	}

}
