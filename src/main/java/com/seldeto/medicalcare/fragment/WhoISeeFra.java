/*
 * Shows the signed-in user's visit records of type 1 in a pull-to-refresh, load-more list, read
 * from the local database first and fetched from the server only when the cached page is empty. A
 * server fetch first obtains a token through AsyncAccount, whose callback posts a message to the
 * handler; the handler then runs the list request or the account lookup. Server results are merged
 * into the shared list by id and saved back to the database. The page field counts pages already
 * shown and is stepped back whenever a fetch yields nothing or fails. Tapping a row opens a doctor
 * or patient detail screen for the record's patient, found locally or, failing that, on the
 * server.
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
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.adapter.VisitRecordAdapter;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.PatientHealrecordVisitrecordCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WhoISeeFra extends BaseFragment implements
		AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {
	
	/**
	 * Backs the adapter; records are kept unique by id through the merge loops below.
	 */
	private List<PatientHealrecordVisitrecordCustom> list = new ArrayList<PatientHealrecordVisitrecordCustom>();

	private RefreshListView listView;
	private VisitRecordAdapter adapter;
	/**
	 * Number of pages currently shown; 0 before any page has loaded.
	 */
	private int page = 0;
	private ProgressDialogUtils progress;// loading
	private RelativeLayout tips;

	/**
	 * Message codes: 1 and 2 end the list's load-more and refresh indicators, while 3 and 4
	 * receive a token from findToken and start the list request or account lookup with it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				listView.setOnLoadMoreComplete();// 加载完毕
				break;
			case 2:
				listView.setOnRefreshComplete();// 刷新完毕
				break;
			case 3:
				getVisitPeople(msg.getData().getString("token"));// 从服务器获取数据
				break;
			case 4:
				findAccount(msg.getData().getString("id"),msg.getData().getString("token"));// 从服务器获取数据
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void setUpView() {

	}

	@Override
	protected void initView() {

	}
	/** 刷新数据 */
	private void initData(){
		// Page trace: with network, page goes 0 to 1 for the cache read. If the cache is empty it
		// drops back to 0, and getVisitPeople raises it to 1 again before requesting.
		page = 0;
		list.clear();
		// 下载方式 1:我去看的人
		if (!NetUtils.hasNetwork(getActivity())) {// 如果无网络
			progress.dismiss();
			ToastUtil.show(getActivity(), getString(R.string.comm_no_netconnect));
			handler.sendEmptyMessage(1);
		} else {
			page++;// page=1
			// Replaces the list object rather than filling it, so later merges work on this
			// returned list.
			list = DBManager.getInstance().getRecordVisitList(page, 1);
			if (list.size() != 0) {
				progress.dismiss();
				adapter = new VisitRecordAdapter(getActivity(), list, 1);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				page--;
				findToken(3, null);// 获取token
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_me_appointment, container,
				false);
		NormalTopBar nt = (NormalTopBar) view
				.findViewById(R.id.topbar_me_details_appointment);
		nt.setVisibility(View.GONE);

		progress = new ProgressDialogUtils(getActivity());// 创建加载的对象
		progress.show(getString(R.string.comm_loading));// 显示加载

		tips = (RelativeLayout) view.findViewById(R.id.appointment_tips);

		listView = (RefreshListView) view
				.findViewById(R.id.me_appointment_listview);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		initData();
		return view;
	}
	

	/**
	 * page is raised before the request so it names the page being asked for; both the
	 * empty-result path and onError undo the raise.
	 */
	private void getVisitPeople(final String token) {
		page++;
		RequestParams pa=new RequestParams();
		pa.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		pa.put("type", 1);
		pa.put("page", page);
		pa.put("token", token);
		new GetDataFromServer().getList(pa, UrlManager.FIND_PATIENTHEAL_RECORD_VISITRECORD_LIST, new ObjectCallBack<PatientHealrecordVisitrecordCustom>() {

			public void onSuccess(List<PatientHealrecordVisitrecordCustom> listRecordVisit) {
				if (listRecordVisit.size() == 0) {
					// Only an empty first page hides the list and shows the tips. An empty later
					// page just ends loading and steps page back.
					if (page == 1) {
						tips.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					progress.dismiss();
					page--;
				} else {
					tips.setVisibility(View.GONE);
					if (page == 1) {// 刷新数据
						list.addAll(listRecordVisit);
						adapter = new VisitRecordAdapter(getActivity(), list, 1);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {// 加载数据
						// Merge by id: a record already shown is removed and appended at the end,
						// and a new one is appended. For example, shown [A,B,C] plus incoming
						// [B,D] gives [A,C,B,D].
						for (int i = 0; i < listRecordVisit.size(); i++) {
							boolean result = false;
							for (int j = 0; j < list.size(); j++) {
								if (listRecordVisit.get(i).getId()
										.equals(list.get(j).getId())) {// 判断id号是不是一样
									list.remove(j);
									list.add(listRecordVisit.get(i));
									result = true;
									break;
								}
							}
							if (!result) {
								list.add(listRecordVisit.get(i));
							}
						}
						adapter.notifyDataSetChanged();
					}

					progress.dismiss();
					// 保存到数据库  type 1：我去看的人
					DBManager.getInstance().SaveRecordVisitList(listRecordVisit, 1);
				}
				// Sent on every success path, including an empty result, so the load-more
				// indicator always stops.
				handler.sendEmptyMessage(1);// 加载完毕
			}

			@Override
			public void onSuccess(PatientHealrecordVisitrecordCustom account) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				
			}

			@Override
			public void onError(int error, String msg) {
				Log.d("错误信息：", msg);
				page--;
				progress.dismiss();
				ToastUtil.show(getActivity(), msg);
				handler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		Account user;
		// Position 0 is the list header, so data rows start at position 1 and map to list index
		// position-1.
		if(position == 0) {// 说明点击的是头部
			return;
		}
		// Guards against positions past the data, such as a footer row.
		if (position <= list.size()) {
			// The user's own account lives in the AccountDao store, while other people are looked
			// up as contacts in UserDao.
			if(HtkHelper.getInstance().getCurrentUsernID().equals(list.get(position-1).getPatientid())){//数据库查找自己
				user=new AccountDao(getActivity()).getAccountById(list.get(position-1).getPatientid()) ;				
			}else{
				user=new UserDao(getActivity()).getContactById(list.get(position-1).getPatientid()) ;				
			}
			if (user != null) {// 该用户在数据库里 ContactDoctorDetailsActivity 医生  ContactPatientDetailsActivity  患者
				// User type 1 opens the doctor screen and any other type the patient screen; the
				// "type" extra is "0" for a locally found user and "1" for one fetched in
				// findAccount.
				startActivity(new Intent(getActivity(),
						user.getType()==1?ContactDoctorDetailsActivity.class:ContactPatientDetailsActivity.class)
						.putExtra("userId", user.getId()).putExtra("type", "0")
						.putExtra("date",user));
			} else {
				// The patient id travels through findToken as the message's "id" string and
				// reaches findAccount with the token.
				findToken(4, list.get(position-1).getPatientid());// 从服务器获取数据
			}
		}
	}
	private void findAccount(final String frienduserid,String token) {
		RequestParams pa=new RequestParams();// 网络上查找数据
		pa.put("frienduserid", frienduserid);
		pa.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		pa.put("token", token);
		new GetDataFromServer().getSingle(pa, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
			
			@Override
			public void onSuccess(Account account) {
				//type：1医生，其他为患者     ContactDoctorDetailsActivity 医生  ContactPatientDetailsActivity  患者
				startActivity(new Intent(getActivity(),
						account.getType()==1?ContactDoctorDetailsActivity.class:ContactPatientDetailsActivity.class)
						.putExtra("userId", account.getId()).putExtra("type", "1")
						.putExtra("date",account));
				
			}
			@Override
			public void onSuccess(List<Account> list) {
				
			}
			@Override
			public void onSuccessMsg(String msg) {
				
			}
			@Override
			public void onError(int error, String msg) {
				ToastUtil.show(getActivity(), msg);
			}
		});
	}

	// 加载更多 刷新后的分页
	@Override
	public void onLoadMore() {
		if (!NetUtils.hasNetwork(getActivity())) {
			progress.dismiss();
			ToastUtil.show(getActivity(), getString(R.string.comm_no_netconnect));
			handler.sendEmptyMessage(1);
		} else {
			// Tries the next page from the cache first; if it is empty, the page is stepped back
			// because getVisitPeople raises it itself.
			page++;
			List<PatientHealrecordVisitrecordCustom> cachedPage = DBManager.getInstance()
					.getRecordVisitList(page, 1);
			if (cachedPage.size() != 0) {
				// Same id merge as getVisitPeople, appending new or repeated records at the end.
				for (int i = 0; i < cachedPage.size(); i++) {
					boolean result = false;
					for (int j = 0; j < list.size(); j++) {
						if (cachedPage.get(i).getId()
								.equals(list.get(j).getId())) {
							list.remove(j);
							list.add(cachedPage.get(i));
							result = true;
							break;
						}
					}
					if (!result) {
						list.add(cachedPage.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessage(1);
			} else {
				page--;
				findToken(3, null);// 获取token
			}
		}
	}

	// 刷新
	@Override
	public void onRefresh() {

		// Waits two seconds off the UI thread, then reads page 0 of type 1 records from the
		// database.
		new Thread() {
			public void run() {
				try {
					sleep(2000);
					final List<PatientHealrecordVisitrecordCustom> list1 = DBManager.getInstance().getRecordVisitList(0, 1);
					// views and the shown list are touched on the UI thread only
					listView.post(new Runnable() {
						public void run() {
							if (list1.size() != 0) {
								// Unlike the load-more merge, records not yet shown are inserted
								// at the front, while ones already shown are still moved to the
								// end. For example, shown [A,B] plus refreshed [C,A] gives
								// [C,B,A].
								for (int i = 0; i < list1.size(); i++) {
									boolean result = false;
									for (int j = 0; j < list.size(); j++) {
										if (list1.get(i).getId()
												.equals(list.get(j).getId())) {
											list.remove(j);
											list.add(list1.get(i));
											result = true;
											break;
										}
									}
									if (!result) {
										list.add(0, list1.get(i));
									}
								}
								// A new adapter is built over the same list, and only when the
								// refreshed data is non-empty.
								adapter = new VisitRecordAdapter(getActivity(), list, 1);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					});
					// Sent from the worker thread; the handler delivers it on the thread it was
					// created on.
					handler.sendEmptyMessage(2);// 刷新完毕
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	// 获取访问token的方法
	private void findToken(final int optType, final String id){
		// On success the token, plus the optional id, is packed into a message whose what is
		// optType, so 3 continues with the list request and 4 with the account lookup.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				// getData() creates the message's bundle when none exists, so the puts below need
				// no setData call.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", tokenInfo.getToken());
				msg.getData().putString("id", id);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int error,String msg) {
				onTokenError(msg);
			}
			@Override
			public void onError(String msg) {
				onTokenError(msg);
			}

		});
	}

	/**
	 * Both error callbacks end here; posting through the handler moves the dialog, toast and list
	 * updates onto the handler's thread.
	 */
	private void onTokenError(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				progress.dismiss();
				ToastUtil.show(getActivity(), msg);
				// Only the load-more indicator is stopped; a token failure during pull-to-refresh
				// does not arise because onRefresh reads only the database.
				listView.setOnLoadMoreComplete();
			}
		});
	}
	

}
