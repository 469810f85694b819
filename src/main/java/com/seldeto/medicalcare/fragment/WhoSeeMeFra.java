/*
 * Shows the current user's visit records in a pull-to-refresh list, filling it first from the
 * local cache and then from the server. Each server request needs a token: findToken fetches one
 * asynchronously and posts a message whose what code picks the next step on the handler, 3 to load
 * a page of records and 4 to fetch the account behind a tapped row. The page counter and the
 * record list are shared by the cache reads, the server callbacks and the handler. Each merge of
 * new rows into the list matches on record id. Server pages are written back to the cache, and
 * every cache read, request and save here uses type 0.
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

public class WhoSeeMeFra extends BaseFragment implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener{
	/**
	 * The adapter wraps this list object, which onCreateView replaces with the cached list when
	 * the network is up. Merges change it in place, so notifyDataSetChanged shows the new rows.
	 */
	private List<PatientHealrecordVisitrecordCustom> list=new ArrayList<PatientHealrecordVisitrecordCustom>();//来访数据集
	private RefreshListView listView;//列表页面
	private VisitRecordAdapter adapter;//适配器
	/**
	 * Holds the last page loaded, where 0 means none yet; an empty first server page or a failed
	 * token or request lookup steps it back by one.
	 */
	private int page=0;//表明加载到第几页
	private RelativeLayout tips;//标记无内容布局
	private ProgressDialogUtils progress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_me_appointment, container, false);
		NormalTopBar itemTopLayout=(NormalTopBar)view.findViewById(R.id.topbar_me_details_appointment);
		itemTopLayout.setVisibility(View.GONE);
		//信息加载布局界面
		progress = new ProgressDialogUtils(getActivity());
		progress.show(getString(R.string.comm_loading));
		tips = (RelativeLayout) view.findViewById(R.id.appointment_tips);
		listView=(RefreshListView)view.findViewById(R.id.me_appointment_listview);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		// Page and list are reset on every view creation, so a recreated view starts loading again
		// from page 1.
		page=0;
		list.clear();
		if(!NetUtils.hasNetwork(getActivity())){
			progress.dismiss();
			ToastUtil.show(getActivity(), getString(R.string.comm_no_netconnect));
			// Message 1 only ends the list's load-more state; nothing is loaded without a network.
			handler.sendEmptyMessage(1);
		}else{
			// The cached list is read with page already at 1; message 3 steps back to it before the
			// server is asked.
			page++;
			// Trace of the counter: page goes from 0 to 1 here, message 3 sets it to 0, and
			// getVisitPeople sets it to 1 and requests server page 1.
			list=DBManager.getInstance().getRecordVisitList(page, 0);
			// Cached rows close the dialog at once; otherwise it stays up until the server
			// answers, and in both branches the server rows are merged into this same list.
			if (list.size()!=0) {
				progress.dismiss();
				adapter=new VisitRecordAdapter(getActivity(),list,0);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				findToken(3, null);
			}else{
				adapter=new VisitRecordAdapter(getActivity(),list,0);
				listView.setAdapter(adapter);
				findToken(3, null);
			}
		}
		return view;
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void setUpView() {
		
	}
	
	/***************************** 下拉刷新  ******************************/
	@Override
	public void onRefresh() {
		// The refresh reads cache page 0, whatever the page counter holds, on a worker thread
		// after a two-second pause; the server is not asked.
		new Thread(){
			public void run() {
				try {
					sleep(2000);
					final List<PatientHealrecordVisitrecordCustom> listnew=DBManager.getInstance().getRecordVisitList(0, 0);
					// views and the shown list are touched on the UI thread only
					listView.post(new Runnable() {
						public void run() {
							if (listnew.size()!=0) {
								// Example: list [A,B,C] with new rows [B',D,E] becomes [A,C,B'],
								// then D and E are each put at index 0, giving [E,D,A,C,B'];
								// matched rows move to the end and unmatched ones are prepended in
								// reverse order.
								for (int i = 0; i < listnew.size(); i++) {
									boolean isupdate=false;
									for (int j = 0; j < list.size(); j++) {
										if (listnew.get(i).getId().equals(list.get(j).getId())) {
											list.remove(j);
											list.add(listnew.get(i));
											isupdate=true;
											break;
										}
									}
									if (!isupdate) {
										list.add(0, listnew.get(i));
									}
								}
								adapter=new VisitRecordAdapter(getActivity(),list,0);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					});
					// Sent from the worker thread; the handler runs it on its own looper to end
					// the refresh state.
					handler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/***************************** 加载更多  ******************************/
	@Override
	public void onLoadMore() {
		if(!NetUtils.hasNetwork(getActivity())){
			progress.dismiss();
			ToastUtil.show(getActivity(), getString(R.string.comm_no_netconnect));
			handler.sendEmptyMessage(1);
		}else{
			page++;
			// Advances past the last loaded page; if the cache has nothing for it, the server is
			// asked for it instead (message 3 steps back before the request steps forward).
			List<PatientHealrecordVisitrecordCustom> listnew=DBManager.getInstance().getRecordVisitList(page, 0);
			if (listnew.size()!=0) {
				// Unlike the refresh merge, unmatched rows are appended: list [A,B] with new rows
				// [B',C] becomes [A,B',C].
				for (int i = 0; i < listnew.size(); i++) {
					boolean isupdate=false;
					for (int j = 0; j < list.size(); j++) {
						if (listnew.get(i).getId().equals(list.get(j).getId())) {
							list.remove(j);
							list.add(listnew.get(i));
							isupdate=true;
							break;
						}
					}
					if (!isupdate) {
						list.add(listnew.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessage(1);
			}else{
				// Example: with pages 1 and 2 loaded, page is 3 here; message 3 sets it back to 2
				// and getVisitPeople raises it to 3 again, so server page 3 is requested.
				findToken(3, null);
			}
		}
	}

	/***************************** 点击查询查看详情  ******************************/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
		// Position 0 is not a record row and positions past the list size are ignored, so a record
		// row at position i is list index i-1.
		if (i==0 || i>list.size()) {
			return;
		}
		Account account;
		// The user's own record is looked up through AccountDao, any other through UserDao's
		// contacts; a null result sends the lookup to the server through message 4.
		if(HtkHelper.getInstance().getCurrentUsernID().equals(list.get(i-1).getUserid())){
			AccountDao accountDao = new AccountDao(getActivity());
			account = accountDao.getAccountById(list.get(i-1).getUserid());
		}else{
			//  从数据库中获取联系人，拿一下联系人详情
			UserDao userDao = new UserDao(getActivity());
			account = userDao.getContactById(list.get(i-1).getUserid());
		}
		if(account!=null){
			Class<?> clazz;
			// Account type 1 opens the doctor details screen and any other type the patient one;
			// the "type" extra is "0" on this local path and "1" on the server path in
			// findAccount.
			if (account.getType()==1) {
				clazz=ContactDoctorDetailsActivity.class;
			}else{
				clazz=ContactPatientDetailsActivity.class;
			}
			Intent in=new Intent(getActivity(), clazz);
			in.putExtra("userId", account.getId());
			in.putExtra("type", "0");
			in.putExtra("date", account);
			startActivity(in);
		}else{
			findToken(4, list.get(i-1).getUserid());
		}
	}
	
	/**
	 * Runs from handler case 4 with the tapped row's user id and a fresh token, then opens the
	 * same details screens as onItemClick; the list, message and error callbacks do nothing.
	 */
	private void findAccount(String id, String token){
		// 传入用户ID ，用于向后台发送请求
		RequestParams params=new RequestParams();
		params.put("frienduserid", id);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
			@Override
			public void onSuccess(Account account) {
				Class<?> clazz;
				if (account.getType()==1) {
					clazz=ContactDoctorDetailsActivity.class;
				}else{
					clazz=ContactPatientDetailsActivity.class;
				}
				Intent in=new Intent(getActivity(), clazz);
				in.putExtra("userId", account.getId());
				in.putExtra("type", "1");
				in.putExtra("date", account);
				startActivity(in);
			}
			@Override
			public void onSuccess(List<Account> list) {
			}
			@Override
			public void onSuccessMsg(String msg) {
			}
			@Override
			public void onError(int error, String msg) {
			}
		});
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * messages sent from the worker thread and from callbacks run there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.setOnLoadMoreComplete();
				break;
			case 2:
				listView.setOnRefreshComplete();
				break;
			case 3:
				page--;
				String token=msg.getData().getString("token");
				getVisitPeople(token);
				break;
			case 4:
				String id=msg.getData().getString("id");
				findAccount(id, msg.getData().getString("token"));
				break;
			// Restarts the token lookup with the operation type and id carried in the message
			// data.
			case 5:
				findToken(msg.getData().getInt("optType"), msg.getData().getString("id"));
				break;
			}
		}
	};
	
	/**
	 * Only handler case 3 calls this, after stepping page back; the increment here makes the
	 * request ask for the page the caller had already advanced to.
	 */
	private void getVisitPeople(String token){
		page++;
		//	拉取来访记录
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("type", 0);
		params.put("page", page);
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_PATIENTHEAL_RECORD_VISITRECORD_LIST, new ObjectCallBack<PatientHealrecordVisitrecordCustom>() {
			@Override
			public void onSuccess(PatientHealrecordVisitrecordCustom phrvrc) {
			}
			@Override
			public void onSuccess(List<PatientHealrecordVisitrecordCustom> listnew) {
				if(listnew.size()==0){
					// Only an empty first page hides the list behind the tips layout; an empty
					// later page just steps page back, so the next load-more asks for it again.
					if(page==1){
						tips.setVisibility(View.VISIBLE);//无数据时显示tips
						listView.setVisibility(View.GONE);
					}
					progress.dismiss();
					page--;
				}else{
					tips.setVisibility(View.GONE);
					for (int i = 0; i < listnew.size(); i++) {
						boolean isupdate=false;
						for (int j = 0; j < list.size(); j++) {
							if (listnew.get(i).getId().equals(list.get(j).getId())) {
								list.remove(j);
								list.add(listnew.get(i));
								isupdate=true;
								break;
							}
						}
						if (!isupdate) {
							list.add(listnew.get(i));
						}
					}
					// Page 1 gets a fresh adapter over the list; later pages reuse the existing
					// adapter.
					if(page==1){
						adapter=new VisitRecordAdapter(getActivity(),list,0);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						adapter.notifyDataSetChanged();
					}
					progress.dismiss();
					//	将数据存入数据库缓存
					DBManager.getInstance().SaveRecordVisitList(listnew, 0);
				}
				// Sent after both empty and non-empty results so the list leaves its load-more
				// state.
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void onSuccessMsg(String msg) {
				
			}

			@Override
			public void onError(int code, String msg) {
				Log.d("错误信息：", msg);
				// Undoes this method's increment so page stays at the last page loaded.
				page--;
				progress.dismiss();
				ToastUtil.show(getActivity(), msg);
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	
	/**
	 * optType becomes msg.what, so only values the handler switches on (3, 4, 5) have any effect.
	 * When no token is found, the error is shown, loading ends and no request follows.
	 */
	private void findToken(final int optType, final String id){
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo token) {
				// The token and id travel in the message's data bundle; id is null for page loads,
				// which pass no id.
				Message msg=new Message();
				msg.what=optType;
				msg.getData().putString("token", token.getToken());
				msg.getData().putString("id", id);
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(int code, String msg) {
				onTokenError(optType, msg);
			}

			@Override
			public void onError(String msg) {
				onTokenError(optType, msg);
			}
		});
	}

	/**
	 * Posted to the handler so the page change and the view updates run on its looper.
	 */
	private void onTokenError(final int optType, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				// message 3 would have stepped page back; without a token it is undone here
				if (optType == 3) {
					page--;
				}
				progress.dismiss();
				ToastUtil.show(getActivity(), msg);
				listView.setOnLoadMoreComplete();
			}
		});
	}
}
