/*
 * Shows a user's saved favorites, either the signed-in user's own or a friend's, in a
 * pull-to-refresh list. The list pages through local database rows and server results. Loading
 * starts from the local database in onCreate. Async work then runs through token requests whose
 * results come back as handler messages keyed by what: 4 fetches a favorites page, 6 fetches the
 * friend's account, 7 deletes a favorite, 8 asks for a new token, and 2 and 3 end the list's
 * load-more and refresh states. Every loader adds into the single collectList the adapter
 * displays, then notifies the adapter.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_CollectListAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的收藏列表
 *
 */
public class Me_CollectListViewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

	private NormalTopBar normalTopBar;

	private RefreshListView listView;

	private RelativeLayout tips;
	private Me_CollectListAdapter adapter;
	private ProgressDialogUtils progress;
	/**
	 * Backing list shared by every adapter built here, so changes followed by notifyDataSetChanged
	 * show without a new adapter; list row positions are offset by one from it.
	 */
	private List<ResUserfavoriteCustom> collectList = new ArrayList<ResUserfavoriteCustom>();
	/**收藏来源，为1时可以长按删除*/
	private int from;
	/**是否仅供选择文章**/
	private boolean isSendArticle; 
	/**
	 * Whose favorites are shown; it is compared with the current user id to pick own or friend
	 * behavior, so it must be non-null when logged in.
	 */
	private String userID;
	/**
	 * Read from the local database on create; for a friend list, a null account makes the first
	 * server load go through findAccount before the favorites request.
	 */
	private Account account;
	/**
	 * page counts local pages of the own list and server requests alike; fypage counts friend
	 * pages read from the local database. Both start at 0 and are incremented before each read.
	 */
	int page = 0,fypage = 0; // 分页加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_collect_listview);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_collect);
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Requires the launching intent to carry extras, since getExtras() is dereferenced
		// directly.
		from = getIntent().getExtras().getInt("from");
		progress = new ProgressDialogUtils(Me_CollectListViewActivity.this);
		progress.show( getString(R.string.comm_loading));
		this.isSendArticle = getIntent().getBooleanExtra(
				"isSendArticle", false);
		userID = getIntent().getStringExtra("userId");
		// Logged out, only the title is set and the loading dialog closes; the list and tips views
		// are never bound.
		if (!HtkHelper.getInstance().isLoggedIn()) {// 未登录情况
			normalTopBar.setTile(R.string.me_collect);
			progress.dismiss();
		}else {// 登录情况
			
			if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {// 自己的收藏列表
				normalTopBar.setTile(R.string.me_collect);
				account = new AccountDao(this).getAccountById(userID);
			} else {// 好友的收藏列表
				normalTopBar.setTile(R.string.collect_list);
				account = new UserDao(this).getContactById(userID);
			}
	
			tips = (RelativeLayout) findViewById(R.id.appointment_tips);
			listView = (RefreshListView) findViewById(R.id.me_collect_listview);
			listView.setOnRefreshListener(this);
			listView.setOnLoadMoreListener(this);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
	
			if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
				if (NetUtils.hasNetwork(this)) {
					getNewsInDB();
					// The first local page shows at once and a server fetch follows; getNewsInDB
					// has stepped page back to 0, so that fetch asks for page 1.
					findToken(4, null);
				} else {
					getNewsInDB();
				}
			} else {
				// A friend's list always starts from local rows; the server is asked only when
				// that first page is empty.
				getFriendNewsInDB();
			}
		}
		
	}
	
	private void findAccount(String token) {
		RequestParams params = new RequestParams();
		params.put("frienduserid", userID);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		// On success the account is stored and message 8 with optType 4 requests a fresh token,
		// which then starts the favorites request, giving the chain 6, 8, 4.
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
			@Override
			public void onSuccess(Account obj) {
				account = obj;
				Message message = new Message();
				message.what = 8;
				message.getData().putInt("optType", 4);
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(List<Account> obj) {

			}

			@Override
			public void onError(int failType, String msg) {
				progress.dismiss();
				ToastUtil.show(Me_CollectListViewActivity.this, msg);
			}

			@Override
			public void onSuccessMsg(String msg) {

			}
		});
	}

	/**
	 * 从数据库获取好友收藏信息
	 */
	private void getFriendNewsInDB() {
		// Advanced before the read, so the first call reads friend page 1.
		fypage++;
		List<ResUserfavoriteCustom> friendNewsList = DBManager
				.getInstance().getFriendCollectList(fypage, userID);
		// An empty page after the first posts message 5; the loop below then adds nothing.
		if(friendNewsList.size()==0 && fypage != 1){
			handler.sendEmptyMessage(5);
		}
		for (int j = 0; j < friendNewsList.size(); j++) {
			collectList.add(friendNewsList.get(j));
		}
		if (fypage == 1) {
			// 判断是否有数据，无数据且有网络去网上拿，无网络显示无数据
			if (collectList.size() == 0) {
				if (NetUtils.hasNetwork(this)) {
					// Without a cached account the chain starts with type 6 so findAccount runs
					// first; otherwise it goes straight to the favorites request.
					if (account != null) {
						findToken(4, null);
					} else {
						findToken(6, null);
					}
				} else {
					tips.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			} else {
				adapter = new Me_CollectListAdapter(this, collectList, from);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		} else {
			// Later pages are re-sorted into the merged list; offline, message 2 also ends the
			// load-more state.
			sortList();
			if (adapter != null) {
				if (NetUtils.hasNetwork(this)) {
					adapter.notifyDataSetChanged();
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * 从数据库获取自己收藏信息
	 */
	private void getNewsInDB() {
		// Advanced before the read, so the first call reads local page 1.
		page++;
		// 从本地数据库获取数据
		List<ResUserfavoriteCustom> newsList = DBManager.getInstance()
				.getMyCollectList(page);
		if(newsList.size()==0 && page != 1){
			handler.sendEmptyMessage(5);
		}

		for (int j = 0; j < newsList.size(); j++) {
			collectList.add(newsList.get(j));
		}
		if (page == 1) {
			// 显示数据
			adapter = new Me_CollectListAdapter(this, collectList, from);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// 判断是否有数据，无数据显示
			if (!NetUtils.hasNetwork(this)) { // 无网络下，无本地数据显示无数据tips
				if (newsList.size() == 0) {
					tips.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			} else {
				// Online, page is stepped back because the server request that follows increments
				// first. Example: 0 becomes 1 for the local read, back to 0 here, then 1 again for
				// the server request.
				page--;
			}

		} else {
			sortList();
			if (adapter != null) {
				if (NetUtils.hasNetwork(this)) {
					adapter.notifyDataSetChanged();
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * Rebuilds the adapter around collectList after the first server page, closes the loading
	 * dialog and ends the load-more state through message 2.
	 */
	private void updateListview() {
		adapter = new Me_CollectListAdapter(this, collectList, from);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		progress.dismiss();
		handler.sendEmptyMessage(2);
	}

	/**
	 * Sorts collectList in place by createdate descending (rhs compared with lhs), so the adapter
	 * shows the new order on its next notify.
	 */
	private void sortList() {
		Collections.sort(collectList, new Comparator<ResUserfavoriteCustom>() {
			@Override
			public int compare(ResUserfavoriteCustom lhs,
					ResUserfavoriteCustom rhs) {
				return rhs.getCreatedate().compareTo(lhs.getCreatedate());
			}
		});
	}

	/**
	 * Created during activity construction on the UI thread, so messages posted from background
	 * threads and network callbacks are handled where views and collectList are touched. Each what
	 * value is checked on its own.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				listView.setOnLoadMoreComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			if (msg.what == 3) {
				listView.setOnRefreshComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			if (msg.what == 4) {
				findUserFavoriteByUserId(msg.getData().getString("token"));
			}
			
			if (msg.what == 6) {
				findAccount(msg.getData().getString("token"));
			}

			if (msg.what == 7) {
				deleteUserFavorite(msg.getData().getString("id"),msg.getData().getString("token"));
			}
			if (msg.what == 8) {
				findToken(msg.getData().getInt("optType"), msg.getData().getString("id"));
			}
		}
	};

	/**
	 * Requests one server page of 10 rows; operatetype is 0 for the own list and 1 for a friend's,
	 * usertype 0 for patients and 1 otherwise.
	 */
	private void findUserFavoriteByUserId(String token) {
		// Advanced before the request and stepped back in onError, so a failed page is requested
		// again on the next load.
		page++;
		RequestParams params = new RequestParams();
		params.put("userid", userID);
		params.put("page", page);
		params.put("rows", 10);
		params.put("operatetype", userID.equals(HtkHelper.getInstance().getCurrentUsernID())?0:1);
		params.put("usertype", HtkHelper.getInstance().isPatient()?0:1);
		params.put("token", token);
		new GetDataFromServer().getList(
				params, UrlManager.FIND_USERFAVORITEBYUSERID,
				new ObjectCallBack<ResUserfavoriteCustom>() {

					@Override
					public void onSuccess(ResUserfavoriteCustom obj) {

					}

					@Override
					public void onSuccess(List<ResUserfavoriteCustom> resUserfavorites) {
						if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())){
							if (resUserfavorites != null && resUserfavorites.size() > 0) {
								// Merge by id: a server row whose id is already listed replaces
								// the old entry, which is removed and the new one appended;
								// unknown ids are appended. The sort that follows restores date
								// order.
								for (int i = 0; i < resUserfavorites.size(); i++) {
									boolean iscontinue = false;
									for (int j = 0; j < collectList.size(); j++) {
										if (resUserfavorites.get(i).getId()
												.equals(collectList.get(j).getId())) {
											collectList.remove(j);
											collectList.add(resUserfavorites.get(i));
											iscontinue = true;
											break;
										}
									}
									if (!iscontinue) {
										collectList.add(resUserfavorites.get(i));
									}
								}
							}
							sortList();
							// Only the first page builds a new adapter; later pages reuse the one
							// built earlier.
							if (page == 1) {
								updateListview();
							} else {
								adapter.notifyDataSetChanged();
								if (progress != null) {
									progress.dismiss();
								}
								handler.sendEmptyMessage(2);
							}
							// Only this response's rows are cached locally, not the merged list.
							DBManager.getInstance().saveMyCollectList(resUserfavorites);
						}else {
							// Same id merge as the own-list branch; on the first page the no-data
							// tips replace the list when the merged list is still empty.
							for (int i = 0; i < resUserfavorites.size(); i++) {
								boolean iscontinue = false;
								for (int j = 0; j < collectList.size(); j++) {
									if (resUserfavorites.get(i).getId().equals(collectList.get(j).getId())) {
										collectList.remove(j);
										collectList.add(resUserfavorites.get(i));
										iscontinue = true;
										break;
									}
								}
								if (!iscontinue) {
									collectList.add(resUserfavorites.get(i));
								}
							}
							sortList();
							if (page == 1) {
								adapter = new Me_CollectListAdapter(Me_CollectListViewActivity.this, collectList, from);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								if (progress != null) {
									progress.dismiss();
								}
								handler.sendEmptyMessage(2);
								if (collectList.size() == 0) {
									tips.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							} else {
								adapter.notifyDataSetChanged();
								if (progress != null) {
									progress.dismiss();
								}
								handler.sendEmptyMessage(2);
							}
							// 保存到数据库
							DBManager.getInstance().saveFriendCollectList(resUserfavorites);
						}
						
					}

					@Override
					public void onError(int failType, String msg) {
						Log.d("获取收藏列表错误信息：", msg);
						if (progress != null) {
							progress.dismiss();
						}
						// Messages containing "Index" count as an empty result: on page 1 they
						// show the no-data tips, on later pages they stay silent. Any other
						// message is shown as a toast.
						if(page == 1 && msg.indexOf("Index") >= 0){
							tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else {
							if(page!=1){
								if(msg.indexOf("Index")<0){
									ToastUtil.show(Me_CollectListViewActivity.this,msg);
								}
							}else {
								ToastUtil.show(Me_CollectListViewActivity.this,msg);
							}
						}
						handler.sendEmptyMessage(2);
						page--;
					}

					@Override
					public void onSuccessMsg(String obj) {

					}
				});

	}

	/**
	 * Reached through handler message 7. On success the favorite leaves collectList, the local
	 * database and is announced through SendCMDMessage.
	 */
	private void deleteUserFavorite(final String id,String token) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().postData(
				params, UrlManager.DELETE_USERFAVORITE,
				new ObjectCallBack<ResUserfavoriteCustom>() {

					@Override
					public void onSuccess(ResUserfavoriteCustom obj) {

						List<ResUserfavoriteCustom> datas = new ArrayList<ResUserfavoriteCustom>();
						datas.clear();
						// Iterates over a copy so removing from collectList inside the loop does
						// not throw ConcurrentModificationException; every entry with the matching
						// id is removed.
						datas.addAll(collectList);
						for (ResUserfavoriteCustom data : datas) {
							if (data.getId().equals(id)) {
								collectList.remove(data);
							}
						}
						adapter.notifyDataSetChanged();
						DBManager.getInstance().deleteMyCollect(id);
						SendCMDMessage.sendCMDMessageDeleteCollect(id);
					}

					@Override
					public void onSuccess(
							List<ResUserfavoriteCustom> resUserfavorites) {

					}

					@Override
					public void onError(int failType, String msg) {
						Log.d("删除收藏错误信息：", msg);
						// Offline failures show the generic no-connection text instead of the
						// server message.
						if(NetUtils.hasNetwork(Me_CollectListViewActivity.this)){
							ToastUtil.show(Me_CollectListViewActivity.this, msg);
						}else {
							ToastUtil.show(Me_CollectListViewActivity.this,getString(R.string.comm_no_netconnect));
						}
					}

					@Override
					public void onSuccessMsg(String obj) {

					}
				});
	}

	/**
	 * 获取令牌,optType:4为获取收藏列表,6为获取指定用户详细信息,7为删除收藏
	 * 
	 * @param optType
	 */
	private void findToken(final int optType, final String id) {
		// The token result is routed through the handler with what = optType. Token errors close
		// the loading dialog and load-more, and show the message.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", tokenInfo.getToken());
				// id is null for fetch requests; only the type 7 branch of the handler reads it.
				message.getData().putString("id", id);
				handler.sendMessage(message);
			}

			@Override
			public void onError(String toString) {
				progress.dismiss();
				ToastUtil.show(Me_CollectListViewActivity.this, toString);
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onError(int i, String msg) {
				progress.dismiss();
				ToastUtil.show(Me_CollectListViewActivity.this, msg);
				handler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions are offset by one from collectList: position 0 and positions past the list end
		// are ignored, and position n maps to index n - 1.
		if (position == 0 || position > collectList.size()) {
			return;
		}
		// In pick mode the chosen favorite's objectid goes back to the caller instead of opening
		// the content.
		if (isSendArticle) {
			setResult(RESULT_OK, new Intent().putExtra("articleId",
					collectList.get(position - 1).getObjectid()));
			finish();
		} else {
				if (NetUtils.hasNetwork(Me_CollectListViewActivity.this)) {
					Intent i = new Intent();
					if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
						i.putExtra("id", collectList.get(position - 1).getObjectid());
						i.putExtra("updateid", collectList.get(position - 1).getId());
						if (collectList.get(position - 1).getImgurls() != null) {
							// Only the first of the semicolon-separated image URLs is passed;
							// "noimg" marks an entry without images.
							i.putExtra("img", collectList.get(position - 1).getImgurls().split(";")[0]);
						} else {
							i.putExtra("img", "noimg");
						}
						// power follows flag priority. iscommonage 1 gives "commonage", or
						// "public" when isdomain is also 1. Otherwise isdomain 1 gives "domain",
						// then issecrecy 1 gives "secrecy". With none set, no power extra is
						// added. Example: iscommonage 1 and isdomain 0 give "commonage".
						if (collectList.get(position - 1).getIscommonage() != null
								&& collectList.get(position - 1).getIscommonage() == 1) {
							i.putExtra("power", "commonage");
							if (collectList.get(position - 1).getIsdomain() != null
									&& collectList.get(position - 1).getIsdomain() == 1) {
								i.putExtra("power", "public");
							}
						} else if (collectList.get(position - 1).getIsdomain() != null
								&& collectList.get(position - 1).getIsdomain() == 1) {
							i.putExtra("power", "domain");
						} else if (collectList.get(position - 1).getIssecrecy() != null
								&& collectList.get(position - 1).getIssecrecy() == 1) {
							i.putExtra("power", "secrecy");
						}
					} else {
						i.putExtra("id", collectList.get(position - 1).getObjectid());
						if (collectList.get(position - 1).getImgurls() != null) {
							i.putExtra("img", collectList.get(position - 1).getImgurls().split(";")[0]);
						} else {
							i.putExtra("img", "noimg");
						}
					}
					i.setClass(this, HealthNews_WebContentActivity.class);
					// Request code 1 makes onActivityResult refetch when the content screen
					// returns.
					startActivityForResult(i, 1);
				} else {
					ToastUtil.show(this, getString(R.string.comm_no_netconnect));
				}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Steps page back so the fetch re-requests the current last page, whose rows replace
			// their old entries by id. Example: page 2 becomes 1, then the request increments it
			// back to 2. Runs for any result code.
			page--;
			findToken(4, null);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (position == 0 || position > collectList.size()) {
			// Returning true consumes the long press, so no item click follows, even for ignored
			// rows.
			return true;
		}

		if (from != 1) { // 不为1时不能删除
			return true;
		}

		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		View collectView = null;
		collectView = LayoutInflater.from(Me_CollectListViewActivity.this)
				.inflate(R.layout.act_me_dialog_collect_listview, null);
		TextView del = (TextView) collectView.findViewById(R.id.me_collect_del);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(collectView);

		dialog.show();
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion also needs a token: type 7 reaches deleteUserFavorite through the
				// handler with this entry's id.
				findToken(7, collectList.get(position-1).getId());
				dialog.dismiss();
			}
		});

		return true;
	}

	@Override
	public void onLoadMore() {
		// With network, both the own and the friend list load the next server page; offline they
		// read the next local page.
		if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			if (NetUtils.hasNetwork(Me_CollectListViewActivity.this)) {
				findToken(4, null);
			} else {
				// Offline, the next local page is read after a 3-second delay, on the UI thread
				// that owns the list and the adapter.
				new Thread() {
					public void run() {
						try {
							sleep(3000);
							runOnUiThread(new Runnable() {
								public void run() {
									getNewsInDB();
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		} else {
			if (NetUtils.hasNetwork(Me_CollectListViewActivity.this)) {
				findToken(4, null);
			} else {
				// Friend pages are read from the local database at once, without the delay used
				// for the own list.
				getFriendNewsInDB();
			}
		}
	}

	/**
	 * Refresh reloads nothing: it waits 3 seconds on a background thread, then sends message 3 to
	 * end the refresh state.
	 */
	public void onRefresh() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
}
