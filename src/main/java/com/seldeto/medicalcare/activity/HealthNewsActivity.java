/*
 * Shows a paged list of health articles, merging pages from the server with pages cached in a
 * local database. Articles are matched by id and kept sorted newest first. Every server call first
 * gets a token through findToken, whose callback posts a message to the handler. Message 4 then
 * loads the next page through findArticleList, and message 5 reloads page 1 through
 * findFirstPageArticleList. Messages 0, 2 and 3 close the waiting overlay, the load-more footer
 * and the refresh header. The list, the page counter getFy and the loadMore flag are shared by all
 * these paths.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthNews_InfoAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.MyHealthyNewsDao;
import com.seldeto.medicalcare.domain.ResArticle;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ListviewCallBack;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.DraggableGridView.DraggableGridViewSampleActivity;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// 健康资讯列表页
public class HealthNewsActivity extends BaseActivity implements ListviewCallBack,
		RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener,
		AdapterView.OnItemClickListener {

	/**
	 * Backing list shared with every adapter this screen creates; merges change it in place, then
	 * the adapter is notified or replaced.
	 */
	private List<ResArticle> list = new ArrayList<ResArticle>();
	private NormalTopBar normalTopBar;
	private RefreshListView mlist; // 数据列表
	/**
	 * Last page number loaded. Loaders increment it before reading and roll it back on failure;
	 * after the first database page it drops back to 0, so the next server request asks for page
	 * 1.
	 */
	int getFy = 0; // 当前页数
	/**
	 * Category code sent to the server, chosen from the user's role before each request; when no
	 * role rule matches, the previous value is kept.
	 */
	String newsType = "ac00001";
	/**
	 * dialog_timer is the waiting overlay hidden by message 0; appointment_tips is the notice
	 * shown when there are no articles.
	 */
	private RelativeLayout dialog_timer, appointment_tips;
	private HealthNews_InfoAdapter adapter;
	private TextView tv_tips;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The adapter is built here if no loader has built one yet, so the notify calls below
			// always have a target.
			if (adapter == null) {
				adapter = new HealthNews_InfoAdapter(HealthNewsActivity.this,
						list, HealthNewsActivity.this);
				mlist.setAdapter(adapter);
			}
			if (msg.what == 0) {
				dialog_timer.startAnimation(AnimationUtils.loadAnimation(
						HealthNewsActivity.this, R.anim.progressanim));
				dialog_timer.setVisibility(View.GONE);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			if (msg.what == 2) {
				mlist.setOnLoadMoreComplete();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			if (msg.what == 3) {
				mlist.setOnRefreshComplete();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			if (msg.what == 4) {
				// The token travels in the message's data bundle, where findToken put it.
				findArticleList(msg.getData().getString("token"));
			}
			if (msg.what == 5) {
				findFirstPageArticleList(msg.getData().getString("token"));
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_health_info);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_healthynews);
		dialog_timer = (RelativeLayout) findViewById(R.id.rl_wait);
		appointment_tips = (RelativeLayout) findViewById(R.id.appointment_tips);

		// 列表
		mlist = (RefreshListView) findViewById(R.id.xlist);
		mlist.setOnRefreshListener(this);
		mlist.setOnLoadMoreListener(this);
		mlist.setOnItemClickListener(this);

		// 已登录时先显示本地数据库文章, 有网络再从网络获取; 未登录时只从网络获取
		if (HtkHelper.getInstance().isLoggedIn()) {
			if (NetUtils.hasNetwork(this)) {
				// Logged in with a network: the cached page shows at once, and getNewsInDB leaves
				// getFy at 0, so the token request then fetches page 1 and merges it into the same
				// list.
				getNewsInDB();
				findToken(4);
			}else{
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
				getNewsInDB();
			}
		} else {
			if(NetUtils.hasNetwork(this)){
				findToken(4);
			}else{
				// Guest and offline: the overlay is hidden and the no-data layout replaces the
				// list. normalTopBar is rebound to that layout's bar, so the title and initEvent
				// below set up the visible bar.
				handler.sendEmptyMessage(0);
				setContentView(R.layout.comm_nodata);
				tv_tips=(TextView)findViewById(R.id.tv_tips);
				tv_tips.setText(R.string.comm_no_netconnect);
				normalTopBar = (NormalTopBar) findViewById(R.id.topbar_nodata);
				normalTopBar.setVisibility(View.VISIBLE);
			}
		}

		// 设置title
		if (HtkHelper.getInstance().isDoctor())
			normalTopBar.setTile(R.string.health_medical_news);
		else if (HtkHelper.getInstance().isPatient()
				|| !HtkHelper.getInstance().isLoggedIn()) {
			normalTopBar.setTile(R.string.health_news);
		} else {
			normalTopBar.setTile(R.string.health_medical_drugs_news);
		}
		
		// 绑定按钮事件
		initEvent();
	}

	/**
	 * 获取本地数据库文章列表
	 * */
	private void getNewsInDB() {
		getFy++;
		List<ResArticle> articleList = new MyHealthyNewsDao()
				.getResArticleList(getFy);

		// 如果数据为空 提示已加载更多
		if (articleList.size() == 0 && getFy != 1) {
			handler.sendEmptyMessage(6);
		}

		// 去重并添加到原来列表
		for (int i = 0; i < articleList.size(); i++) {
			boolean uniq = false;
			for (int j = 0; j < list.size(); j++) {
				// 如果本地数据与已有数据重复, 去掉原来的条目再添加新的
				if (articleList.get(i).getId().equals(list.get(j).getId())) {
					// A cached article whose id is already listed replaces the old entry; the new
					// one goes at the end, and sortList puts it back in place.
					list.remove(j);
					list.add(articleList.get(i));
					uniq = true;
					break;
				}
			}
			if (uniq == false)
				list.add(articleList.get(i));
		}

		// 根据发布时间大小从大到小排列
		sortList();

		// First page: a fresh adapter is bound and getFy is stepped back to 0 in both branches.
		// With a network and data the overlay stays until the server page arrives; otherwise it is
		// hidden now and either the notice or the list is shown.
		if (getFy == 1) {
			adapter = new HealthNews_InfoAdapter(HealthNewsActivity.this, list,
					HealthNewsActivity.this);
			mlist.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// 停止加载动画
			if (NetUtils.hasNetwork(this) && list.size() != 0) {
				getFy--;
			} else {
				getFy--;
				handler.sendEmptyMessage(0);
				// 首次没有数据显示无资讯提示信息
				appointment_tips.setVisibility(list.size() == 0 ? View.VISIBLE
						: View.GONE);
				mlist.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
			}

		} else
			// 刷新更多数据
			if (adapter != null)
				if (NetUtils.hasNetwork(this))
					adapter.notifyDataSetChanged();
				else
					handler.sendEmptyMessage(2);
	}

	/**
	 * 根据发布时间进行排序
	 * */
	private void sortList() {
		// Sorts the list in place by publish date, newest first, by comparing rhs against lhs.
		Collections.sort(list, new Comparator<ResArticle>() {

			@Override
			public int compare(ResArticle lhs, ResArticle rhs) {
				return rhs.getPublishdate().compareTo(lhs.getPublishdate());
			}
		});
	}

	/**
	 * 事件
	 */
	private void initEvent() {

		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The send button becomes a subscribe action: guests are sent to log in; logged-in users
		// open the subscription screen with request code 1, whose OK result reloads the list in
		// onActivityResult.
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.subinfo);
		// 进行订阅
		normalTopBar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!HtkHelper.getInstance().isLoggedIn()) {
					ToastUtil.show(HealthNewsActivity.this,
							getString(R.string.no_loadin));
					Intent intent = new Intent(HealthNewsActivity.this,
							Me_LogInActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(HealthNewsActivity.this,
							DraggableGridViewSampleActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	/**
	 * 网络请求文章列表数据
	 * */
	private void findArticleList(String token) {

		if (!HtkHelper.getInstance().isLoggedIn()) {
			newsType = "ac00001";
		} else {
			if (HtkHelper.getInstance().isDoctor()) {
				newsType = "ac00002";
			}
			if (HtkHelper.getInstance().isDocAgent()) {
				newsType = "ac00004";
			}
		}

		// 访问页数
		getFy++;

		// Post请求
		RequestParams params = new RequestParams();
		params.put("page", getFy);
		params.put("rows", 10);
		params.put("token", token);
		// Only logged-in users send code and userid; guests send just page, rows and token.
		if (HtkHelper.getInstance().isLoggedIn()) {

			params.put("code", newsType);
			params.put("userid", HtkHelper.getInstance().getCurrentUsernID());

		}
		new GetDataFromServer().getList(params, UrlManager.FIND_ARTICLE_LIST,
				new ObjectCallBack<ResArticle>() {

					@Override
					public void onSuccess(ResArticle t) {
						Log.d("MeFra", "测试获取文章列表成功");

					}

					@Override
					public void onError(int arg, String errMsg) {
						Log.d("MeFra", errMsg);
						// Error texts containing "Index" are logged but not shown to the user.
						if (errMsg.indexOf("Index") < 0) {
							ToastUtil.show(HealthNewsActivity.this, errMsg);
						}
						// The page counter is rolled back so the next load-more asks for the same
						// page again. Offline, a page after the first is read from the database
						// instead.
						getFy--;
						/* 在没有网络情况下, 获取更多 */
						if (!NetUtils.hasNetwork(HealthNewsActivity.this)
								&& (getFy != 0)) {
							// Offline, getFy + 1 is the page whose request just failed, read from
							// the database instead; it is appended without the id merge.
							List<ResArticle> articleList = new MyHealthyNewsDao()
									.getResArticleList(getFy + 1);
							list.addAll(articleList);
							sortList();
						}

						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(2);
						loadMore = false;
					}

					@Override
					public void onSuccess(List<ResArticle> arr) {
						// A null result closes the overlay and the footer. An empty page after the
						// first means there is no more data. An empty first page means the server
						// has no articles.
						if (arr != null) {
							// 如果数据为空
							if (arr.size() == 0 && getFy != 1) {
								// 无资讯信息
								handler.sendEmptyMessage(2);
							} else if (arr.size() == 0) {
								/* 网络数据为空，判断是否有本地信息 */
								getFy = 0;
								// 删除数据库中的健康文章
								new MyHealthyNewsDao().deleteResArticle();
								// With the cache already deleted and the list cleared, getNewsInDB
								// reads an empty first page, hides the overlay and shows the empty
								// notice.
								list.clear();
								getNewsInDB();
							} else {
								for (int i = 0; i < arr.size(); i++) {
									boolean uniq = false;
									for (int j = 0; j < list.size(); j++) {
										if (arr.get(i).getId()
												.equals(list.get(j).getId())) {
											list.remove(j);
											list.add(arr.get(i));
											uniq = true;
											break;
										}
									}
									if (uniq == false)
										list.add(arr.get(i));
								}

								sortList();

								// First page: a new adapter is bound and the overlay hidden; arr
								// is never empty here, so the notice is hidden and the list shown.
								if (getFy == 1) {
									// 向列表设置数据
									adapter = new HealthNews_InfoAdapter(
											HealthNewsActivity.this, list,
											HealthNewsActivity.this);
									mlist.setAdapter(adapter);
									handler.sendEmptyMessage(0);
									appointment_tips
											.setVisibility(arr.size() == 0 ? View.VISIBLE
													: View.GONE);
									mlist.setVisibility(arr.size() == 0 ? View.GONE
											: View.VISIBLE);
								}

								// 保存到数据库
								if (HtkHelper.getInstance().isLoggedIn()) {
									// Only the server page arr is cached, not the merged list.
									MyHealthyNewsDao myHealth = new MyHealthyNewsDao();
									myHealth.saveResArticle(arr);
								}

								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(0);
							handler.sendEmptyMessage(2);
						}
						// loadMore is cleared on every success path, so the next scroll to the
						// bottom can request again.
						loadMore = false;
					}

					@Override
					public void onSuccessMsg(String msg) {

					}
				});
	}

	/**
	 * 网络请求第一页文章列表数据
	 * */
	private void findFirstPageArticleList(String token) {

		if (!HtkHelper.getInstance().isLoggedIn()) {
			newsType = "ac00001";
		} else {
			// Here the role comes from the stored account's usertype: "1" gives ac00002 and "2"
			// gives ac00004.
			if(new AccountDao(this).getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getUsertype().equals("1")){
				newsType = "ac00002";
			}
			if(new AccountDao(this).getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getUsertype().equals("2")){
				newsType = "ac00004";
			}
		}

		// 如果有网络
		if (NetUtils.hasNetwork(this)) {
			// Post请求
			RequestParams params = new RequestParams();
			// Always page 1, and getFy is left alone, so a pull-to-refresh does not disturb
			// load-more paging.
			params.put("page", 1);
			params.put("rows", 10);
			params.put("code", newsType);
			params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
			params.put("token", token);
			new GetDataFromServer().getList(params,
					UrlManager.FIND_ARTICLE_LIST,
					new ObjectCallBack<ResArticle>() {

						@Override
						public void onSuccessMsg(String msg) {

						}

						@Override
						public void onSuccess(ResArticle t) { // 是一个单条的例子
							Log.d("MeFra", "测试获取文章列表成功");

						}

						@Override
						public void onError(int arg, String errMsg) {
							Log.d("MeFra", errMsg);
							ToastUtil.show(HealthNewsActivity.this, errMsg);
							handler.sendEmptyMessage(3);
						}

						@Override
						public void onSuccess(List<ResArticle> arr) {
							if (arr != null) {
								for (int i = 0; i < arr.size(); i++) {
									boolean uniq = false;
									for (int j = 0; j < list.size(); j++) {
										if (arr.get(i).getId()
												.equals(list.get(j).getId())) {
											list.remove(j);
											list.add(arr.get(i));
											uniq = true;
											break;
										}
									}
									// New articles are inserted at the front and duplicates
									// replaced; the sort below restores date order either way.
									if (uniq == false)
										list.add(0, arr.get(i));
								}

								sortList();

								// 保存到数据库
								if (HtkHelper.getInstance().isLoggedIn()) {
									MyHealthyNewsDao myHealth = new MyHealthyNewsDao();
									myHealth.saveResArticle(arr);
								}
							}
							// Message 3 ends the pull-to-refresh whether or not any data arrived.
							handler.sendEmptyMessage(3);
						}
					});
		} else {
			// 没有网络
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 获取token
	 */
	private void findToken(final int optType) {
		// optType is the handler message posted once the token is known: 4 loads the next page, 5
		// refreshes page 1.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo v) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", v.getToken());
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int err, String errMsg) {
				ToastUtil.show(HealthNewsActivity.this, errMsg);
				// After a failed token request, a refresh only closes its header. A load-more
				// hides the overlay, closes the footer and clears loadMore.
				if (optType == 5) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(2);
					loadMore = false;
				}
			}

			@Override
			public void onError(String errMsg) {
				onError(0, errMsg);
			}
		});
	}

	@Override
	public void click(View v) {
		// The clicked view's tag holds the row's list index as an Integer.
		openWebView((Integer) v.getTag());
	}

	/**
	 * 打开列表其中项的 webview
	 * */
	private void openWebView(int position) {
		Intent intent = new Intent();
		// 文章id
		intent.putExtra("id", list.get(position).getId());
		// 文章缩略图
		if (list.get(position).getImgUrlList() == null
				|| list.get(position).getImgUrlList().size() == 0) {
			// "noimg" marks an article without thumbnails; otherwise the first image URL is
			// passed.
			intent.putExtra("img", "noimg");
		} else
			intent.putExtra("img", list.get(position).getImgUrlList().get(0));

		intent.setClass(this, HealthNews_WebContentActivity.class);
		// Request code 1 is shared with the subscription screen, so an OK result from either
		// reloads the list.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 有网络才刷新
			if (NetUtils.hasNetwork(this)) {
				// The reload clears the list and resets getFy to 0, then shows the overlay and
				// fetches page 1, which rebuilds the adapter.
				list.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				getFy = 0;
				dialog_timer.setVisibility(View.VISIBLE);
				findToken(4);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Refresh goes through the token and message 5, so it always reloads page 1.
		findToken(5);
	}

	// 防止在网络请求期多次触发
	private boolean loadMore = false;

	@Override
	public void onLoadMore() {
		if (HtkHelper.getInstance().isLoggedIn()) {
			// 有网络时从服务器获取更多, 否则延迟后从本地数据库获取
			if (NetUtils.hasNetwork(this)) {
				// 网络正常, 并且没有处于网络请求期间
				if (!loadMore) {
					// Set before the token request and cleared only when the request ends, so
					// repeated scrolls while waiting send nothing.
					loadMore = true;
					findToken(4);
				}
			} else {
				// 没有网络
				new Thread() {
					@Override
					public void run() {
						try {
							// Offline, the next local page is read after a 3000 ms delay, on the UI
							// thread that owns the list and the adapter.
							sleep(3000);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getNewsInDB();
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} else {
			// 网络正常, 并且没有处于网络请求期间
			if (!loadMore) {
				// Guests always go to the server, online or not; a failed token request then
				// closes the footer and clears the flag.
				loadMore = true;
				findToken(4);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// 不响应头部和底部条目点击
		if (position != 0 && position != list.size() + 1) {
			// Position 0 is the header and list.size() + 1 the footer; for example, position 1
			// opens list index 0.
			openWebView(position - 1);
		}

	}
}
