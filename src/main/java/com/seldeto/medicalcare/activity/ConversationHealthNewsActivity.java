/*
 * Shows a category's pushed health articles in a pull-to-refresh list that merges pages from the
 * local database with pages from the server. A single page counter, getFy, is shared by both
 * sources: database reads and server fetches each advance it by one. When the device is online,
 * the counter is stepped back after the first database page, so the server is then asked for page
 * 1 too. Every UI change goes through the handler's message codes: 0 animates the wait overlay, 1
 * ends a load, 2 ends a refresh, and 4 carries a token that starts a server fetch.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.ArticlePushAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.ResPushdateCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationHealthNewsActivity extends BaseActivity implements
		RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {
	private RefreshListView listView;
	private ArticlePushAdapter adapter;
	private List<ResPushdateCustom> list = new ArrayList<ResPushdateCustom>();
	private RelativeLayout dialog_timer;
	private String categoryid;
	private NormalTopBar topbar_conversation_healthnews;
	/**
	 * Holds the page last requested. Starts at 0 so the first increment asks for page 1, and is
	 * shared between the database and server paths.
	 */
	int getFy = 0;
	/**
	 * The handler is built without a Looper, so it runs on the thread that creates the activity,
	 * the main thread. Callbacks from other threads can therefore post here to touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialog_timer.startAnimation(AnimationUtils.loadAnimation(
						ConversationHealthNewsActivity.this,
						R.anim.progressanim));
			}
			if (msg.what == 1) {
				dialog_timer.setVisibility(View.GONE);
				listView.setOnLoadMoreComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 2) {
				listView.setOnRefreshComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			// Code 4 is the only code findToken is ever called with, so each token that arrives
			// starts one server page fetch.
			if (msg.what == 4) {
				// 获取授权码
				String token = msg.getData().getString("token");
				getPushList(token);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_conversation_healthnews);
		handler.sendEmptyMessage(0);
		initView();
		initEvent();
	}

	private void initView() {
		listView = (RefreshListView) findViewById(R.id.pushArticle_listview);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		dialog_timer = (RelativeLayout) findViewById(R.id.rl_wait);
		// The launching intent must carry extras that include categoryid, because getExtras() is
		// dereferenced directly.
		categoryid = this.getIntent().getExtras().getString("categoryid");
		// 首先从数据库获取数据，解析处理后进行更新。
		topbar_conversation_healthnews = (NormalTopBar) findViewById(R.id.topbar_conversation_healthnews);
		if (HtkHelper.getInstance().isDoctor()) {
			topbar_conversation_healthnews
					.setTitle(getString(R.string.health_medical_news));
		} else if (HtkHelper.getInstance().isPatient()) {
			topbar_conversation_healthnews
					.setTitle(getString(R.string.health_news));
		} else if (HtkHelper.getInstance().isDocAgent()) {
			topbar_conversation_healthnews
					.setTitle(getString(R.string.health_medical_drugs_news));
		}

		// Cached rows are shown at once in both branches; online, a token request then follows to
		// fetch fresh data.
		if (NetUtils.hasNetwork(ConversationHealthNewsActivity.this)) {
			getPushNewsInDB();
			findToken(4);
		} else {
			getPushNewsInDB();
		}
	}

	private void getPushNewsInDB() {
		getFy = getFy + 1;
		final List<ResPushdateCustom> allpush = DBManager.getInstance()
				.getPushList(categoryid, getFy);
		// An empty result is only signalled past page 1; an empty first page just leaves the list
		// empty.
		if (allpush.size() == 0 && getFy != 1) {
			handler.sendEmptyMessage(3);
		}
		for (int i = 0; i < allpush.size(); i++) {
			list.add(allpush.get(i));
		}
		// Only the first page builds the adapter over the shared list and scrolls to the last row;
		// later pages mutate that same list.
		if (getFy == 1) {
			adapter = new ArticlePushAdapter(
					ConversationHealthNewsActivity.this, list);
			listView.setAdapter(adapter);
			listView.setSelection(list.size() - 1);
			adapter.notifyDataSetChanged();
			if (NetUtils.hasNetwork(ConversationHealthNewsActivity.this)) {
				// Online, this undoes the increment so getPushList's own increment asks the server
				// for page 1. Offline the counter stays at 1 and the next load reads database page
				// 2.
				getFy = getFy - 1;
			}
		} else {
			sortList();
			if (adapter != null) {
				if (NetUtils.hasNetwork(ConversationHealthNewsActivity.this)) {
					adapter.notifyDataSetChanged();
				} else {
					// Offline loads come from onLoadMore, so message 1 is needed to close the
					// load-more footer and hide the overlay.
					handler.sendEmptyMessage(1);
				}

			}

		}

	}

	// 使用日期排序
	private void sortList() {
		Collections.sort(list, new Comparator<ResPushdateCustom>() {
			@Override
			public int compare(ResPushdateCustom arg0, ResPushdateCustom arg1) {
				// Sorts ascending by the pushdate value's natural order, so every item needs a
				// non-null pushdate.
				return arg0.getPushdate().compareTo(arg1.getPushdate());
			}
		});
	}

	private void getPushList(String token) {

		getFy = getFy + 1;
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("page", getFy);
		// 授权码
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_RESPUSHDATE_BY_USERID,
				new ObjectCallBack<ResPushdateCustom>() {

					@Override
					public void onSuccessMsg(String mesg) {
					}

					@Override
					public void onSuccess(ResPushdateCustom object) {
					}

					@Override
					public void onSuccess(List<ResPushdateCustom> list) {
						// A null or empty server page skips merging; message 1 below still ends
						// the load.
						if (list != null && list.size() != 0) {
							if (list.size() == 0 && getFy != 1) {
								handler.sendEmptyMessage(3);
							} else {
								// Merges by id: a matching local item is removed and the server
								// copy appended, otherwise the server item is appended. For
								// example, local [a,b] plus server [b,c] gives [a,b,c], and
								// sortList then restores date order.
								for (int i = 0; i < list.size(); i++) {
									boolean bool = false;
									for (int m = 0; m < ConversationHealthNewsActivity.this.list
											.size(); m++) {
										if (list.get(i).getId()
												.equals(ConversationHealthNewsActivity.this.list
														.get(m).getId())
												|| list.get(i).getId() == ConversationHealthNewsActivity.this.list
														.get(m).getId()) {

											ConversationHealthNewsActivity.this.list
													.remove(m);
											ConversationHealthNewsActivity.this.list
													.add(list.get(i));

											bool = true;
											break;
										} else {
											bool = false;
										}
									}
									if (!bool) {
										ConversationHealthNewsActivity.this.list
												.add(list.get(i));
									}
								}
								sortList();
								// The first server page rebinds a new adapter over the same list
								// and restarts the overlay animation; message 1 then hides it.
								if (getFy == 1) {
									adapter = new ArticlePushAdapter(
											ConversationHealthNewsActivity.this,
											ConversationHealthNewsActivity.this.list);
									listView.setAdapter(adapter);
									handler.sendEmptyMessage(0);
								}
							}
						}
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onError(int errorCode, String msg) {
						Log.d("错误：", msg);
						// Rolls the page back so the next load asks for the same page again, and
						// ends the wait as a success does.
						getFy = getFy - 1;
						handler.sendEmptyMessage(1);
					}
				});
	}

	private void initEvent() {
		topbar_conversation_healthnews
				.setOnBackListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onLoadMore() {
		// Online, load-more asks for a fresh token and then the next server page.
		if (NetUtils.hasNetwork(ConversationHealthNewsActivity.this)) {
			findToken(4);
		} else {
			// Offline, the next database page is read on the UI thread that owns the list and the
			// adapter, and message 1 ends the load.
			new Thread() {
				@Override
				public void run() {
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								getPushNewsInDB();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	@Override
	public void onRefresh() {
		// A pull to refresh fetches nothing; it only closes the header and redraws the current
		// list.
		handler.sendEmptyMessage(2);
	}

	// 获取授权码方法
	private void findToken(final int optType) {
		// A failed token lookup leaves the page counter unchanged and nothing is fetched; the wait
		// overlay is cleared and the error shown.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo token) {
				// getData() creates the bundle when the message has none; optType becomes the
				// handler's message code.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", token.getToken());
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String msg) {
				handler.sendEmptyMessage(1);
				ToastUtil.show(ConversationHealthNewsActivity.this, msg);
			}

			@Override
			public void onError(String msg) {
				handler.sendEmptyMessage(1);
				ToastUtil.show(ConversationHealthNewsActivity.this, msg);
			}
		});
	}

}
