/*
 * Shows the patient's appointments for flag value 1 in a pull-to-refresh list, reading pages from
 * the local database first and from the server when the database has no more rows. A shared page
 * counter is raised before each database or server read and lowered again when that read yields
 * nothing, so it names the last page actually shown. Server reads are chained through the handler:
 * message 4 asks findToken for a token, whose success posts message 3 carrying it, which starts
 * the page request, while message 2 ends load-more and message 1 ends refresh. Tapping a row opens
 * the appointment confirmation screen for that row.
 */
package com.seldeto.medicalcare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactNetHealthInquiryConfirmAppointmentActivity;
import com.seldeto.medicalcare.adapter.Me_AppointmentListAdapter;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Me_MyBefore_AppointmentListFra extends BaseFragment implements
		AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {
	private RelativeLayout tips;
	private RefreshListView listView;
	/**
	 * Rows currently shown; getAppointment and the first server page replace this list, and later
	 * pages append to it.
	 */
	private List<DocAppointmentCustom> list = new ArrayList<DocAppointmentCustom>();
	private Me_AppointmentListAdapter adapter;
	private ProgressDialogUtils progress;
	/**
	 * Captured once when the fragment is built, so every database query uses that day, formatted
	 * by format as yyyy-MM-dd.
	 */
	Date date = new Date();
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Last page loaded, where 0 means nothing has been loaded yet.
	 */
	int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fra_me_mybefore_appointmentlist, container, false);
		// Resets paging when the view is recreated so the first read asks for page 1.
		list.clear();
		page = 0;
		progress = new ProgressDialogUtils(getActivity());
		// The dialog stays up until a read succeeds, comes back empty or fails; each of those
		// paths dismisses it.
		progress.show(getString(R.string.comm_loading));
		tips = (RelativeLayout) view.findViewById(R.id.me_appointment_tips);
		listView = (RefreshListView) view
				.findViewById(R.id.me_appointment_listview);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		getAppointment();
		return view;
	}

	/**
	 * Example: page goes from 0 to 1; if the database has rows they are shown at once; if not,
	 * page drops back to 0, and when online a token is fetched and findPatientPassedDocAppointList
	 * raises page to 1 again for the server request.
	 */
	private void getAppointment() {
		page++;
		list = DBManager.getInstance().getPatientVisitPushList(
				format.format(date), 1, page);
		if (0 != list.size()) {
			tips.setVisibility(View.GONE);
			adapter = new Me_AppointmentListAdapter(getActivity(),
					list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			progress.dismiss();
		} else {
			// Undoes the increment because the server request increments again and must ask for
			// the same page.
			page--;
			if (!NetUtils.hasNetwork(getActivity())) {
				progress.dismiss();
				ToastUtil.show(getActivity(),getString(R.string.comm_no_netconnect));
			} else {
				Message message = new Message();
				message.what = 4;
				message.getData().putInt("optType", 3);
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 
	 * @Title: findPatientPassedDocAppointList
	 * @return:void
	 * @Describe: 获取以往患者预约列表
	 */
	private void findPatientPassedDocAppointList(String token) {
		// After this increment, page 1 means the result replaces the list and any higher page
		// appends to it.
		page++;
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance()
				.getCurrentUsernID());
		params.put("page", page);
		params.put("token", token);

		new GetDataFromServer().getList(params,
				UrlManager.FIND_PATIENT_PASSEDDOCAPPOINT_LIST,
				new ObjectCallBack<DocAppointmentCustom>() {

					@Override
					public void onSuccess(List<DocAppointmentCustom> DocAppointmentCustom) {
						// An empty page ends paging: on the first page the tips view replaces the
						// list, and page is rolled back so the next load-more asks for the same
						// page.
						if (DocAppointmentCustom.size() == 0) {
							if (page == 1) {
								tips.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							progress.dismiss();
							page--;
						} else {
							listView.setVisibility(View.VISIBLE);
							tips.setVisibility(View.GONE);
							if (page == 1) {
								list = DocAppointmentCustom;
								adapter = new Me_AppointmentListAdapter(
										getActivity(), list);
								listView.setAdapter(adapter);
							} else {
								for (int i = 0; i < DocAppointmentCustom.size(); i++) {
									list.add(DocAppointmentCustom.get(i));
								}
							}
							adapter.notifyDataSetChanged();
							progress.dismiss();
							// Stores each non-empty server page so later database reads find these
							// rows.
							DBManager.getInstance().saveAppointmentList(
									DocAppointmentCustom);
						}
						// Sent on every success so the list view leaves its load-more state.
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						Log.d("获取以往患者预约列表错误信息：", errorMessage);
						progress.dismiss();
						ToastUtil.show(getActivity(),errorMessage);
						// When the first page fails, the tips view is shown instead of an empty
						// list, and page is rolled back as for an empty result.
						if (page == 1) {
							tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						page--;
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onSuccess(DocAppointmentCustom DocAppointmentCustom) {}
					@Override
					public void onSuccessMsg(String successMsg) {}
				});
	}

	/**
	 * Messages 3 and 4 carry their argument in the message data under the keys token and optType.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				listView.setOnRefreshComplete();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}

			if (msg.what == 2) {
				listView.setOnLoadMoreComplete();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
			if(msg.what==3){
				findPatientPassedDocAppointList(msg.getData().getString("token"));
			}
			if(msg.what==4){
				findToken(msg.getData().getInt("optType"));
			}
		};
	};

	@Override
	protected void initView() {}

	@Override
	protected void setUpView() {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position p shows list item p - 1, so position 1 opens the first item; position 0 and
		// positions past list.size() open nothing.
		if (position == 0) {
			return;
		}
		if (position <= list.size()) {
			Bundle bundle = new Bundle();
			bundle.putString("userid", list.get(position - 1).getDoctorid());
			// The confirmation screen receives type 2 with the row's doctor, patient, time range
			// and visit date, the date reformatted by DateUtils with a null second argument.
			bundle.putInt("type", 2);
			bundle.putString("starttime", list.get(position - 1).getStarttime());
			bundle.putString("endtime", list.get(position - 1).getEndtime());
			bundle.putString("date", DateUtils.stringToDateString(list.get(position - 1).getVisitdate(), null));
			bundle.putString("patientid", list.get(position - 1).getPatientid());
			startActivity(new Intent(getActivity(),
					ContactNetHealthInquiryConfirmAppointmentActivity.class).putExtras(bundle));
		}
	}

	@Override
	public void onLoadMore() {
		// Runs getDataInDb on the UI thread, since it changes the adapter's list. Any exception is only printed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					getDataInDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh reloads nothing: a background thread waits 3000 ms and then posts message 1,
		// which only ends the refresh state and redraws the current rows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 
	 * @Title: getDataInDb
	 * @return:void
	 * @Describe: 加载更多从数据库里去取数据
	 */
	public void getDataInDb() {
		// Example: with page 1 shown, load-more asks the database for page 2; rows found are
		// appended and message 2 ends load-more, otherwise page returns to 1 and the server is
		// asked for page 2.
		page++;
		//直接从数据库里去取数据
		DBManager dbManager = DBManager.getInstance();
		String currentdata = format.format(date);
		// Must match the flag used in getAppointment so database pages continue the same list.
		int appointflag = 1;
		List<DocAppointmentCustom> appointmentList = dbManager
				.getPatientVisitPushList(currentdata, appointflag, page);
		if (appointmentList.size() != 0) {
			for (int i = 0; i < appointmentList.size(); i++) {
				list.add(appointmentList.get(i));
			}
			adapter.notifyDataSetChanged();// 为listview添加数据
			handler.sendEmptyMessage(2);
		} else {
			page--;
			// fetch a token first, then load the next page from the server
			final Message message = new Message();
			message.what = 4;
			message.getData().putInt("optType", 3);
			handler.sendMessage(message);
		}
	}
	/**
	 * optType is the handler code posted together with the token; every caller in this class
	 * passes 3.
	 */
	private void findToken(final int optType) {
		// Success posts optType. On either error the loading state is ended and the error shown.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onError(String result) {
				progress.dismiss();
				ToastUtil.show(getActivity(), result);
				// Ending load-more here also covers the initial load, so the list view leaves its
				// loading state on token failure.
				handler.sendEmptyMessage(2);
			}
			@Override
			public void onError(int errcode, String result) {
				progress.dismiss();
				ToastUtil.show(getActivity(), result);
				handler.sendEmptyMessage(2);
			}
			@Override
			public void onSuccess(TokenInfo dataResult) {
				final Message message = new Message();
				message.what = optType;
				message.getData().putString("token", dataResult.getToken());
				handler.sendMessage(message);
			}
		});
	}
}
