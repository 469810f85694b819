/*
 * Shows the patient's appointments for flag value 0, reading cached pages from the local database
 * and falling back to the server when a database page comes back empty. Every read shares one page
 * counter, raising it first and lowering it again when nothing came back. Server reads are chained
 * through the handler: message 4 fetches a token, the token returns as message 3 and starts the
 * page request, and message 2 ends the list's load-more state. Opening a row starts the
 * confirmation screen for a result, and when it returns the list is cleared and reloaded from page
 * 1.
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

public class Me_MyCurrent_AppointmentListFra extends BaseFragment implements
		AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {
	private RelativeLayout tips;
	private RefreshListView listView;
	/**
	 * Rows currently shown; replaced by getAppointment and by the first server page, appended to
	 * by later pages.
	 */
	private List<DocAppointmentCustom> list = new ArrayList<>();
	private Me_AppointmentListAdapter adapter;
	private ProgressDialogUtils progress;

	/**
	 * Fixed when the fragment is created, so every database query is made for that day's
	 * yyyy-MM-dd string.
	 */
	Date date = new Date();
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Last page loaded, 0 before any read; shared by the database and server paths.
	 */
	int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fra_me_mycurrent_appointmentlist, container, false);
		// Clears any rows and page left from an earlier view so loading restarts at page 1.
		list.clear();
		page = 0;
		progress = new ProgressDialogUtils(getActivity());
		// Dismissed by whichever path ends the load: rows shown, no network, server result or an
		// error.
		progress.show(getString(R.string.comm_loading));
		tips = (RelativeLayout) view.findViewById(R.id.me_appointment_tips);
		listView = (RefreshListView) view.findViewById(R.id.me_appointment_listview);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		getAppointment();
		return view;
	}

	/**
	 * Example: page 0 becomes 1; cached rows are shown directly; with none, page goes back to 0,
	 * and when online message 4 with optType 3 fetches a token before the server request raises
	 * page to 1 again.
	 */
	private void getAppointment() {
		page++;
		list = DBManager.getInstance().getPatientVisitPushList(
				format.format(date), 0, page);
		if (0 != list.size()) {
			tips.setVisibility(View.GONE);
			adapter = new Me_AppointmentListAdapter(getActivity(), list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			progress.dismiss();
		} else {
			// Rolls back so the server request, which increments on its own, asks for this same
			// page.
			page--;
			if (!NetUtils.hasNetwork(getActivity())) {
				progress.dismiss();
				ToastUtil.show(getActivity(),getString(R.string.comm_no_netconnect));
			} else {
				// optType 3 makes findToken's success post message 3, which starts
				// findPatientCurrentAppointList.
				Message message = new Message();
				message.what = 4;
				message.getData().putInt("optType", 3);
				handler.sendMessage(message);
			}
		}
	}
	/**
	 * 
	 * @Title: findPatientCurrentAppointList
	 * @return:void
	 * @Describe: 获取当前患者预约列表
	 */
	private void findPatientCurrentAppointList(String token) {
		// Page 1 after this increment means the response replaces the list; later pages are
		// appended.
		page++;
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance()
				.getCurrentUsernID());
		params.put("page", page);
		params.put("token", token);

		new GetDataFromServer().getList(params,
				UrlManager.FIND_PATIENT_CURRENTAPPOINT_LIST,
				new ObjectCallBack<DocAppointmentCustom>() {

					@Override
					public void onSuccess(List<DocAppointmentCustom> DocAppointmentCustom) {
						// Nothing came back: on the first page the tips view is shown in place of
						// the list.
						if (DocAppointmentCustom.size() == 0) {
							if (page == 1) {
								tips.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							progress.dismiss();
							// Rolls back the increment so the next load-more requests the same page.
							page--;
						} else {
							listView.setVisibility(View.VISIBLE);
							tips.setVisibility(View.GONE);
							if (page == 1) {
								list = DocAppointmentCustom;
								adapter = new Me_AppointmentListAdapter(getActivity(), list);
								listView.setAdapter(adapter);
							} else {
								for (int i = 0; i < DocAppointmentCustom.size(); i++) {
									list.add(DocAppointmentCustom.get(i));
								}
							}
							adapter.notifyDataSetChanged();
							progress.dismiss();
							// Each non-empty server page is stored so later database reads return
							// these rows.
							DBManager.getInstance().saveAppointmentList(
									DocAppointmentCustom);
						}
						// Posted after both empty and non-empty results so load-more always ends.
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						Log.d("获 取当前患者预约列表错误信息：", errorMessage);
						progress.dismiss();
						ToastUtil.show(getActivity(),errorMessage);
						// A failed first page shows the tips view; page is rolled back as for an
						// empty result.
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
	 * Message data keys are token for message 3 and optType for message 4; messages 1 and 2 carry
	 * no data.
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
				findPatientCurrentAppointList(msg.getData().getString("token"));
			}
			if(msg.what==4){
				findToken(msg.getData().getInt("optType"));
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position p maps to list item p - 1, so position 1 opens the first item; position 0 and
		// positions past list.size() do nothing.
		if (position == 0) {
			return;
		}
		if (position <= list.size()) {
			Bundle bundle = new Bundle();
			bundle.putString("userid", list.get(position - 1).getDoctorid());
			// Passes type 2 with the row's doctor, patient, time range and visit date, the date
			// reformatted by DateUtils with a null second argument.
			bundle.putInt("type", 2);
			bundle.putString("starttime", list.get(position - 1).getStarttime());
			bundle.putString("endtime", list.get(position - 1).getEndtime());
			bundle.putString("date", DateUtils.stringToDateString(list.get(position - 1).getVisitdate(), null));
			bundle.putString("patientid", list.get(position - 1).getPatientid());
			// Request code 1 is what onActivityResult checks before reloading.
			startActivityForResult(new Intent(getActivity(), ContactNetHealthInquiryConfirmAppointmentActivity.class).putExtras(bundle),1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {//返回
		// The result code is not checked, so leaving the confirmation screen in any way reloads
		// the list.
		if(requestCode==1){
			// page and list are reset first because getAppointment raises page to 1 and replaces
			// list with the first database page.
			page=0;
			list.clear();
			getAppointment();
		}
	}

	@Override
	protected void initView() {}

	@Override
	protected void setUpView() {}

	@Override
	public void onLoadMore() {
		// getDataInDb runs on the UI thread, since it changes the adapter's list. Exceptions are only printed.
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
		// Refresh fetches no data: a background thread sleeps 3000 ms, then message 1 ends the
		// refresh state and redraws the rows already held.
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
		// Example: with page 1 shown, load-more reads database page 2; found rows are appended and
		// message 2 sent, otherwise page returns to 1 and the server is asked for page 2.
		page++;
		//直接从数据库里去取数据
		DBManager dbManager = DBManager.getInstance();
		String currentdata = format.format(date);
		// Must equal the flag used in getAppointment so database pages extend the same list.
		int appointflag = 0;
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
			// A token is fetched first, and its success then starts the server request for the
			// next page.
			final Message message = new Message();
			message.what = 4;
			message.getData().putInt("optType", 3);
			handler.sendMessage(message);
		}
	}
	/**
	 * optType is the handler code posted with the token; callers here pass 3.
	 */
	private void findToken(final int optType) {
		// onSuccess posts optType. Errors dismiss the progress dialog and end load-more.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onError(String result) {
				// Token errors show no message to the user; the rows already shown stay as they
				// are.
				progress.dismiss();
				handler.sendEmptyMessage(2);
			}
			@Override
			public void onError(int errcode, String result) {
				progress.dismiss();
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
