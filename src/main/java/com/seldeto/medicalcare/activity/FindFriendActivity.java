/*
 * Shows the current user's schoolmates, alumni or colleagues, chosen by the int "type" extra (1, 2
 * or 3), and opens a contact detail screen when a row is tapped. Every server request first
 * fetches a token through AsyncAccount.findToken. Its success callback packs the token, a list
 * option and an optional user id into a Message whose what code (3, 4 or 5) tells the handler
 * which request to send. List callbacks rebuild the adapter and switch between the list and the
 * appointment_tips empty view. Refresh and load-more only wait three seconds and then end their
 * spinners through handler codes 1 and 2.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.FindFriendAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.UserEducationExperienceCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类名称：FindFriendActivity
 * 类描述：查找朋友
 *
 */
public class FindFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener,RefreshListView.OnRefreshListener,RefreshListView.OnLoadMoreListener{

	/**
	 * Built again on each non-empty list result and null before the first one, which is why the
	 * handler checks it before notifying.
	 */
	private FindFriendAdapter adapter;
	// 界面显示标题栏
	private NormalTopBar normalTopBar;
	private RefreshListView listview;
	private RelativeLayout appointment_tips;
	/**
	 * Copied from the intent in onCreate: 1 schoolmates, 2 alumni, 3 colleagues. It picks the
	 * title, the request and which list onItemClick reads from.
	 */
	private int type = 0;
	//同学列表信息
	private List<UserEducationExperienceCustom> educationlist = new ArrayList<UserEducationExperienceCustom>();
	//同事列表
	private List<DoctorCustom> dCustomslist = new ArrayList<DoctorCustom>();
	/**
	 * Created while the activity is constructed on the main thread, so every message and posted
	 * Runnable here runs on the UI thread. Codes 1 and 2 finish the list spinners; codes 3 to 5
	 * start a request using the bundle filled in findToken.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			//LOAD_MORE 获取更多
			if (msg.what == 1) {
				listview.setOnLoadMoreComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			//REFRESH 刷新
			if (msg.what == 2) {
				listview.setOnRefreshComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			//获取同事列表
			if (msg.what == 3) {
				// Code 3 reads only the token; the "type" and "id" entries sent by findToken are
				// ignored.
				getWorkFriendList(msg.getData().getString("token"));
			}
			//获取同学列表
			if (msg.what == 4) {
				// The bundled "type" is the option findToken was given: 0 for schoolmates and 1
				// for alumni.
				getSchoolFriendList(msg.getData().getInt("type"),msg.getData().getString("token"));
			}
			//根据账户ID搜索用户
			if (msg.what == 5) {
				// Sent only from onItemClick, when the tapped user is not among the locally stored
				// contacts.
				findAccount(msg.getData().getString("id"),msg.getData().getString("token"));
			}
		};
	};

	
	/* (non Javadoc) 
	 * @Title: onCreate
	 * @param savedInstanceState 
	 * @see com.seldeto.medicalcare.base.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findfriend_listview);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_findfriend);
		// The intent must carry extras. A missing "type" key reads as 0, which matches no case
		// below, so nothing is loaded.
		type = this.getIntent().getExtras().getInt("type");
		listview = (RefreshListView) findViewById(R.id.findfriend_listview);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
		listview.setOnLoadMoreListener(this);
		appointment_tips = (RelativeLayout)findViewById(R.id.appointment_tips);
		// The back button is wired before any request starts.
		initEvent();
		switch (type) {
		case 1://同学
			normalTopBar.setTile(R.string.contact_schoolfriend);
			
			
			// Without a network only a toast appears, and the list keeps its layout state.
			if (NetUtils.hasNetwork(this)) {

				//获取token
				findToken(4, 0,null);
			}else {
				ToastUtil.show(this,
						getString(R.string.comm_content_empty));
			}
			break;
		case 2://校友
			normalTopBar.setTile(R.string.contact_schoolfriend);
			
			
			if (NetUtils.hasNetwork(this)) {

				//获取token
				findToken(4, 1,null);
			}else {
				ToastUtil.show(this,
						getString(R.string.comm_content_empty));
			}
			break;
		case 3://同事
			normalTopBar.setTile(R.string.contact_workfriend);
			
			
			if (NetUtils.hasNetwork(this)) {

				//获取token
				findToken(3, 0,null);
			}else {
				ToastUtil.show(this,
						getString(R.string.comm_content_empty));
			}
			break;
		}
		
	}
	
	/**
	 * 获取同事列表
	 * @Title: getWorkFriendList
	 * @return void
	 */
	private void getWorkFriendList(String token){
		//请求参数
		RequestParams requestParams = new RequestParams();
		//用户ID
		requestParams.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		//第一页
		requestParams.put("page", 1);
		//校验令牌
		requestParams.put("token", token);
		new GetDataFromServer().getList(requestParams,
				UrlManager.FIND_DOC_COLLEAGUE_LIST,
				new ObjectCallBack<DoctorCustom>() {
					
					/**
					 * (非 Javadoc) 重写父类调用成功方法
					 * @Title: onSuccess
					 * @param list
					 * @see com.seldeto.medicalcare.lib.callback.ObjectCallBack#onSuccess(java.util.List)
					 */
					@Override
					public void onSuccess(List<DoctorCustom> list) {
						// A non-empty result replaces dCustomslist and builds the adapter in
						// colleague mode (mode 0, no education list). A null or empty result shows
						// the empty view instead.
						if (list != null && list.size() > 0) {
							dCustomslist = list;
							adapter = new FindFriendAdapter(FindFriendActivity.this,null,0,dCustomslist);
							listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							appointment_tips.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}else {
							appointment_tips.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					}

					/**
					 * (非 Javadoc)重写父类调用错误方法
					 * @Title: onError
					 * @param errCode
					 * @param errMsg
					 * @see com.seldeto.medicalcare.lib.callback.ObjectCallBack#onError(int, java.lang.String)
					 */
					@Override
					public void onError(int errCode, String errMsg) {
						// A failed request shows the same empty view as an empty result.
						Log.d("获取错误：", errMsg);
						appointment_tips.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}

					/**
					 * (非 Javadoc)重写父类调用成功消息方法
					 * @Title: onSuccessMsg
					 * @param message
					 * @see com.seldeto.medicalcare.lib.callback.ObjectCallBack#onSuccessMsg(java.lang.String)
					 */
					@Override
					public void onSuccessMsg(String message) {

					}

					/**
					 * (非 Javadoc)重写父类调用成功方法
					 * @Title: onSuccess
					 * @param t
					 * @see com.seldeto.medicalcare.lib.callback.ObjectCallBack#onSuccess(java.lang.Object)
					 */
					@Override
					public void onSuccess(DoctorCustom t) {

					}
				});
	}
	
	/**
	 * 获取同学列表
	 * @Title: getSchoolFriendList
	 * @return void
	 */
	private void getSchoolFriendList(int type,String token){
		//请求参数
		RequestParams requestParams = new RequestParams();
		//用户ID
		requestParams.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		//类型
		requestParams.put("optType", type);
		//第一页
		requestParams.put("page", 1);
		//校验令牌
		requestParams.put("token", token);
		// Same flow as getWorkFriendList, but it adds the optType option and sends the request to
		// the schoolmates URL.
		new GetDataFromServer().getList(requestParams,
				UrlManager.FIND_SCHOOLMATES_LIST,
				new ObjectCallBack<UserEducationExperienceCustom>() {
					
					/**
					 * (非 Javadoc) 重写父类调用成功方法
					 * @Title: onSuccess
					 * @param list
					 * @see com.seldeto.medicalcare.lib.callback.ObjectCallBack#onSuccess(java.util.List)
					 */
					@Override
					public void onSuccess(List<UserEducationExperienceCustom> list) {
						if (list != null && list.size() > 0) {
							educationlist = list;
							// Mode 1 with the education list and no doctor list, the reverse of
							// the colleague adapter.
							adapter = new FindFriendAdapter(FindFriendActivity.this,educationlist,1,null);
							listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							appointment_tips.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}else {
							appointment_tips.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					}

					/**
					 * (非 Javadoc)重写父类调用错误方法
					 * @Title: onError
					 * @param errCode
					 * @param errMsg
					 * @see com.seldeto.medicalcare.lib.callback.ObjectCallBack#onError(int, java.lang.String)
					 */
					@Override
					public void onError(int errCode, String errMsg) {
						Log.d("获取错误：", errMsg);
						appointment_tips.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}

					/**
					 * (非 Javadoc)重写父类调用成功消息方法
					 * @Title: onSuccessMsg
					 * @param message
					 * @see com.seldeto.medicalcare.lib.callback.ObjectCallBack#onSuccessMsg(java.lang.String)
					 */
					@Override
					public void onSuccessMsg(String message) {

					}

					/**
					 * (非 Javadoc)重写父类调用成功方法
					 * @Title: onSuccess
					 * @param t
					 * @see com.seldeto.medicalcare.lib.callback.ObjectCallBack#onSuccess(java.lang.Object)
					 */
					@Override
					public void onSuccess(UserEducationExperienceCustom t) {

					}
				});
	}
	
	
	/**
	 * 初始化界面
	 * @Title: initEvent
	 * @return void
	 */
	private void initEvent() {
		// 初始化按钮点击事件监听
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}

	/**
	 * (非 Javadoc)重写父类查看详情方法
	 * @Title: onItemClick
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//如果点击的位置是个数0或者不存在，就返回
		if (position == 0 || position > educationlist.size() && position > dCustomslist.size()) {
			return;
		}
		switch (type) {
		case 1:
		case 2:
			// A stored contact opens at once with type "0" and the local Account. Otherwise the
			// account is fetched through a new token under handler code 5.
			UserDao userDao = new UserDao(FindFriendActivity.this);
			Account account = userDao.getContactById(educationlist.get(position-1).getUserid());
			if (account!=null) {
				startActivity(new Intent(FindFriendActivity.this, ContactDoctorDetailsActivity.class)
				.putExtra("userId", educationlist.get(position-1).getUserid())
				.putExtra("type", "0").putExtra("date", account));
			}else {
				// 获取token每次用时都必须获取
				findToken(5, 0,educationlist.get(position-1).getUserid());
			}
			
			break;
		case 3:
			UserDao doctorDao = new UserDao(FindFriendActivity.this);
			// Colleagues are looked up by getId, while schoolmates use getUserid.
			account = doctorDao.getContactById(dCustomslist.get(position-1).getId());
			if (account!=null) {
				startActivity(new Intent(FindFriendActivity.this, ContactDoctorDetailsActivity.class)
				.putExtra("userId", dCustomslist.get(position-1).getId())
				.putExtra("type", "0").putExtra("date", account));
			}else {
				// 获取token每次用时都必须获取
				findToken(5, 0,dCustomslist.get(position-1).getId());
			}
			break;

		}
	}


	/**
	 * 查找用户
	 * @Title: findAccount
	 * @param id
	 * @return void
	 */
	private void findAccount(final String id,final String token) {
		// 请求参数
		RequestParams requestParams = new RequestParams();
		// The tapped user's id goes out as frienduserid, next to the current user's id.
		requestParams.put("frienduserid", id);
		requestParams.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		// 校验令牌
		requestParams.put("token", token);
		// 网络请求查询用户
		new GetDataFromServer().getSingle(requestParams,
				UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
					@Override
					public void onError(int errCode, String errMsg) {
						// On failure only a toast appears; the list stays as it was.
						ToastUtil.show(FindFriendActivity.this, errMsg);
					}

					@Override
					public void onSuccessMsg(String message) {

					}

					@Override
					public void onSuccess(List<Account> t) {
						
					}

					@Override
					public void onSuccess(Account t) {
						// Type "1" marks an account fetched from the server, while a locally found
						// contact is opened with "0".
						startActivity(new Intent(FindFriendActivity.this, ContactDoctorDetailsActivity.class)
						.putExtra("userId", id)
						.putExtra("type", "1").putExtra("date", t));
					}

				});
	}

	/**
	 * 加载更多
	 * @see com.seldeto.medicalcare.widget.RefreshListView.OnLoadMoreListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// Nothing is fetched here. A background thread sleeps three seconds, then sends code 1 so
		// the spinner stops on the UI thread.
		new Thread(new Runnable() {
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
	 * 刷新
	 * @see com.seldeto.medicalcare.widget.RefreshListView.OnRefreshListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Same as onLoadMore but sends code 2, so the list only re-notifies its current data.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
/**
 * optType becomes the handler's what code (3, 4 or 5). type is the schoolmate option read by code
 * 4. id is the user to look up for code 5 and is null for list loads.
 */
private void findToken(final int optType,final int type,final String id){
		
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onSuccess(TokenInfo t) {
				Message message = new Message();
				message.what = optType;
				// getData creates the Message's bundle on first use, so the three puts share one
				// bundle.
				message.getData().putString("token", t.getToken());
				message.getData().putInt("type", type);
				message.getData().putString("id", id);
				// 用handler发送消息更新UI
				handler.sendMessage(message);
				
			}
			
			
			// On either failure no message is sent, so the request never happens; the error is
			// shown instead.
			@Override
			public void onError(String errorMsg) {
				showTokenError(optType, errorMsg);
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				showTokenError(optType, errorMsg);
			}
		});
	}

	/**
	 * The Runnable is posted to the handler so the toast and view changes run on the UI thread.
	 * For code 5, which comes from a tap on an already shown list, the list stays visible. Any
	 * list load shows the empty view instead.
	 */
	private void showTokenError(final int optType, final String errorMsg) {
		handler.post(new Runnable() {
			public void run() {
				ToastUtil.show(FindFriendActivity.this, errorMsg);
				if (optType != 5) {
					appointment_tips.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
			}
		});
	}
}
