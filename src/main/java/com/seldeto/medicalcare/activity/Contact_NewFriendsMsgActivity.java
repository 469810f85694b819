/*
 * Lists friend/chat requests page by page in a pull-to-refresh list. On startup the first page is
 * read from the local Chat_GRQDao. If that page is empty, the user is a patient and the device is
 * online, a token is fetched, and the handler's message 3 passes it to getChat for the server
 * request. Server results replace or append rows, are cached through DBManager, and end the
 * spinner through message 1 or 2. The shared page counter decides whether results replace or
 * append, and it is rolled back when a later page fails. Tapping a row opens
 * ShenQingNotionActivity for a result, and the status it returns updates that row.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.NewFriendsMsgAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.Chat_GRQDao;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.TopicListViewCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Contact_NewFriendsMsgActivity extends BaseActivity implements
		View.OnClickListener, TopicListViewCallBack, AdapterView.OnItemClickListener,
		RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

	private NormalTopBar mTopBar;
	private List<Chat_GRQ> msgList = new ArrayList<Chat_GRQ>();
	private NewFriendsMsgAdapter adapter;
	private RelativeLayout appointment_tips;
	private RefreshListView listView;
	/**
	 * A 1-based page. onLoadMore advances it and onRefresh resets it before fetching, so the
	 * callbacks see the page that was requested.
	 */
	private int page = 1;
	private ProgressDialogUtils progress;

	/**
	 * Message 1 ends pull-to-refresh and message 2 ends load-more, and both redraw the adapter.
	 * Message 3 carries the token from findToken into getChat, which then runs on this handler's
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.setOnRefreshComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				listView.setOnLoadMoreComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				String token = msg.getData().getString("token");
				getChat(token);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_new_friends_msg);
		progress = new ProgressDialogUtils(this);
		listView = (RefreshListView) findViewById(R.id.list);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		appointment_tips = (RelativeLayout) findViewById(R.id.appointment_tips);
		mTopBar = (NormalTopBar) findViewById(R.id.newsmsg_top_bar);
		mTopBar.setTile(R.string.contact_application);
		mTopBar.setOnBackListener(this);

		// Cached rows show first, so the list appears even offline.
		msgList = new Chat_GRQDao(this).getGRQList(page);
		if (msgList.size() == 0) {
			if (NetUtils.hasNetwork(this)
					&& HtkHelper.getInstance().isPatient()) {
				progress.show(getString(R.string.comm_loading));
				findToken();
			}
		}
		// If a fetch was started, getChat builds the adapter later, when page 1 arrives.
		if (msgList.size() > 0) {
			adapter = new NewFriendsMsgAdapter(this, 1, msgList, this);
			listView.setAdapter(adapter);
		} else {
			appointment_tips.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(this);
	}

	// 获取聊天请求列表
	private void getChat(String token) {
		RequestParams params = new RequestParams();
		params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("page", page);
		params.put("token", token);
		GetDataFromServer gd = new GetDataFromServer();
		gd.getList(params, UrlManager.FIND_CHATGRQLIST,
				new ObjectCallBack<Chat_GRQ>() {

					@Override
					public void onSuccess(List<Chat_GRQ> list) {
						// On a null or empty response the current rows are kept and the tips view
						// appears only if nothing is listed. The spinner for the current page
						// still ends.
						if (null != list && list.size() != 0) {

							if (page == 1) {
								msgList.clear();
							}
							for (int i = 0; i < list.size(); i++) {
								// A request missing either the receiver id or the requester id is
								// not shown. The full response is still saved to DBManager below.
								if (!TextUtils.isEmpty(list.get(i)
										.getReceiveuserid())
										&& !TextUtils.isEmpty(list.get(i)
												.getRequestuserid())) {
									msgList.add(list.get(i));
								}
							}
							// Page 1 gets a fresh adapter because startup may not have created
							// one.
							if (page == 1) {
								adapter = new NewFriendsMsgAdapter(

								Contact_NewFriendsMsgActivity.this, 1, msgList,
										Contact_NewFriendsMsgActivity.this);
								listView.setAdapter(adapter);
								handler.sendEmptyMessage(1);
							} else {
								adapter.notifyDataSetChanged();
								handler.sendEmptyMessage(2);
							}
							appointment_tips.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							DBManager.getInstance().saveMessageList(list);

						} else {
							if (msgList.size() == 0) {
								appointment_tips.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							handler.sendEmptyMessage(page == 1 ? 1 : 2);
						}
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onError(int errorNo, String msg) {
						progress.dismiss();
						// For a later page the counter is rolled back, so a failed page 3 returns
						// to 2 and the next load-more asks for page 3 again.
						if (page == 1) {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							handler.sendEmptyMessage(1);
						} else {
							page--;
							handler.sendEmptyMessage(2);
						}
					}

					@Override
					public void onSuccess(Chat_GRQ grq) {
					}

				});
	}

	@Override
	public void click(View v) {
	}

	@Override
	public void onClick(View v) {
		if (v == mTopBar.getBackView()) {
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Writes the status returned by the detail screen into the entry at the index it was
		// launched with, so the row updates without a reload.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int position = data.getExtras().getInt("position");
			msgList.get(position).setStatus(
					data.getExtras().getInt("status"));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 holds no request, so msgList entry i sits at position i+1. Positions past the
		// list are ignored.
		if ((position != 0) && (position <= msgList.size())) {
			// Status 0 opens the detail screen as type 1 and any other status as type 2. Both use
			// request code 1, which onActivityResult matches.
			if (msgList.get(position - 1).getStatus() == 0) {
				Type type = new TypeToken<Chat_GRQ>() {
				}.getType();
				String grqInfo = new Gson().toJson(msgList.get(position - 1),
						type);
				startActivityForResult(new Intent(this,
						ShenQingNotionActivity.class)
						.putExtra("list", grqInfo)
						.putExtra("position", position - 1).
								putExtra("type", 1), 1);
			} else {
				Type type = new TypeToken<Chat_GRQ>() {
				}.getType();
				String grqInfo = new Gson().toJson(msgList.get(position - 1),
						type);
				startActivityForResult(new Intent(this,
						ShenQingNotionActivity.class)
						.putExtra("list", grqInfo)
						.putExtra("position", position - 1).putExtra("type", 2),
						1);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// The page advances first. When online but not a patient, it is rolled back at once
		// because there is nothing to fetch.
		page++;
		if (NetUtils.hasNetwork(this)) {
			if (HtkHelper.getInstance().isPatient()) {
				findToken();
			} else {
				page--;
				handler.sendEmptyMessage(2);
			}
		} else {
			// Offline, the next page comes from the local database and is appended to the current
			// rows.
			List<Chat_GRQ> localList = DBManager.getInstance().getGRQList(page);
			if (localList.size() > 0) {
				msgList.addAll(localList);
				adapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(2);
		}

	}

	@Override
	public void onRefresh() {
		page = 1;
		if (NetUtils.hasNetwork(this)) {
			if (HtkHelper.getInstance().isPatient()) {
				findToken();
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {
			msgList.clear();
			// An offline refresh swaps in a new list object, so a new adapter is built around it
			// rather than notifying the old one.
			msgList = DBManager.getInstance().getGRQList(page);
			if (msgList.size() > 0) {
				adapter = new NewFriendsMsgAdapter(
						Contact_NewFriendsMsgActivity.this, 1, msgList, 
						Contact_NewFriendsMsgActivity.this);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				appointment_tips.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			handler.sendEmptyMessage(1);
		}
	}

	private void findToken() {
		// Token errors dismiss the progress dialog and end the pending refresh or load-more; the
		// list is left as it is.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onError(int errorNo, String msg) {
				progress.dismiss();
				// The completion message is chosen before the rollback, so it still matches the
				// page that failed.
				handler.sendEmptyMessage(page == 1 ? 1 : 2);
				if (page > 1) {
					page--;
				}
			}

			@Override
			public void onSuccess(TokenInfo t) {
				// The token goes through the handler rather than calling getChat here.
				Message message = new Message();
				message.what = 3;
				message.getData().putString("token", t.getToken());
				handler.sendMessage(message);
			}

			@Override
			public void onError(String errorMsg) {
				progress.dismiss();
				handler.sendEmptyMessage(page == 1 ? 1 : 2);
				if (page > 1) {
					page--;
				}
			}

		});

	}
}
