/*
 * Runs the topic feed screen. Cached topics from DBManager are shown first, then pages of 20 are
 * fetched from the server, added on load-more, and each server page is written back to the cache.
 * Each list, praise, comment, delete and account request runs in two steps: findToken gets a token
 * and posts a message whose what is an operation code, and the handler calls the matching request
 * method with that token. The rows share topicList, the paging counter topicpage and the selected
 * row index position, which the praise and comment requests read when they run. Broadcasts and the
 * unread-tips screen restart the feed from page 1.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthyTopicAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopiccommentCustom;
import com.seldeto.medicalcare.domain.TopicpraiseCustom;
import com.seldeto.medicalcare.domain.VCommentCommentreplyCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.TopicListViewCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ReceiveCMDMessage;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PlayVideoActivity;
import com.seldeto.medicalcare.widget.PopMenu;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 功能：医疗药品圈
 */
public class HealthTopicCircleActivity extends BaseActivity implements
		TopicListViewCallBack, RefreshListView.OnRefreshListener,
		RefreshListView.OnLoadMoreListener, View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Backing list of the feed, handed to each new HealthyTopicAdapter. getTopicList replaces this
	 * reference on a first-page load, so the adapter is rebuilt there rather than just notified.
	 */
	private List<TopicCustom> topicList = new ArrayList<TopicCustom>();

	private RefreshListView mListView;
	private NormalTopBar normalTopBar;
	private ProgressDialogUtils progress;
	private RelativeLayout tips;
	/**
	 * Created during onCreate's cache read, and rebuilt whenever topicList is replaced or a newly
	 * sent topic is inserted at the top.
	 */
	private HealthyTopicAdapter adapter;
	private RelativeLayout dialog_timer;
	private Account account;
	private PopMenu popMenu;
	private EditText edText;
	private Button sendComment;
	/**
	 * Index into topicList of the row whose praise-and-comment button was last tapped.
	 * cancelpraise, postPraise, insertTopicCommentList and postComment read this field, not the
	 * message bundle, so it must still name that row when the token arrives.
	 */
	private int position;
	private RelativeLayout rl_newsinfo_view, rl_newsinfo_tips;
	private ImageView iv_newsinfo_tips;
	private TextView tv_newsinfo_tips;
	private MyHealthyTopicBroadcastReceiver broadcastReceiver;
	/**
	 * index and top hold the first visible row and its pixel offset. getPosAndTop saves them
	 * before a comment, and message 14 restores them after the comment is added.
	 */
	private int index;
	private int top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthycircle);
		// Account of the signed-in user. Its type is sent with every list request, so getTopicList
		// relies on this lookup having found a row.
		account = new AccountDao(this).getAccountById(HtkHelper.getInstance()
				.getCurrentUsernID());
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		registerBoradcastReceiver();
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_healthytopic);
		// 设置标题
		if (HtkHelper.getInstance().isDoctor()) {
			normalTopBar.setTile(R.string.health_medical_circle);
		} else if (HtkHelper.getInstance().isPatient()) {
			normalTopBar.setTile(R.string.health_circle);
		} else {
			normalTopBar.setTile(R.string.health_medical_drugs_circle);
		}
		initEvent();
		//初始化
		progress = new ProgressDialogUtils(this);
		// 网络异常提示
		tips = (RelativeLayout) findViewById(R.id.appointment_tips);

		mListView = (RefreshListView) findViewById(R.id.xListView);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
		mListView.setOnItemClickListener(this);
		// 加载进度
		dialog_timer = (RelativeLayout) findViewById(R.id.rl_wait);

		rl_newsinfo_view = (RelativeLayout) findViewById(R.id.rl_newsinfo_view);
		rl_newsinfo_tips = (RelativeLayout) findViewById(R.id.rl_newsinfo_tips);
		rl_newsinfo_tips.setOnClickListener(this);
		iv_newsinfo_tips = (ImageView) findViewById(R.id.iv_newsinfo_tips);
		tv_newsinfo_tips = (TextView) findViewById(R.id.tv_newsinfo_tips);

		// 先显示本地缓存，有网络时再从服务端获取
		if (NetUtils.hasNetwork(this)) {
			getTopicInDB();
			// Operation 6 with type 1 fetches the first server page. getTopicInDB has just rolled
			// topicpage back to 0, so getTopicList raises it to 1 and asks for page 1, which then
			// replaces the cached rows.
			this.findToken(6, 0, null, 1);
		} else {
			getTopicInDB();
			ToastUtil.show(this, getString(R.string.comm_no_netconnect));
		}
		// The unread-message banner is filled from local records, so it appears even before any
		// network reply.
		showTopicTips();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	// 注册广播
	private void registerBoradcastReceiver() {
		broadcastReceiver = new MyHealthyTopicBroadcastReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action_topicinfo");
		myIntentFilter.addAction("action_topicmsg");
		myIntentFilter.addAction("action_deletecp");
		// 注册广播
		this.registerReceiver(broadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(broadcastReceiver);
		super.onDestroy();

	}

	/**
	 * Number of the last page loaded into topicList, counting cache pages and server pages alike;
	 * 0 means none yet. The receivers reset it to 0 before a reload so that the type 1 request
	 * lands on page 1.
	 */
	private int topicpage = 0;
	/**
	 * Last non-empty server page, kept for message 7, which writes it and its praise and comment
	 * rows to the local database.
	 */
	private List<TopicCustom> topic = new ArrayList<TopicCustom>();

	/**
	 * Reads the cached page after topicpage, attaches each topic's cached praises and comments,
	 * and appends the topics to topicList. On page 1 it builds the adapter; on later pages it
	 * re-sorts the whole list by date.
	 */
	private void getTopicInDB() {
		topicpage++;
		List<TopicCustom> toplist = DBManager.getInstance()
				.getHealthyTopicList(
						HtkHelper.getInstance().getCurrentUsernID(), topicpage);
		for (int i = 0; i < toplist.size(); i++) {
			List<TopicpraiseCustom> topicpraiseCustomList = DBManager
					.getInstance().getHealthyTopicPraiseList(
							toplist.get(i).getId());
			List<VCommentCommentreplyCustom> commentCommentreplyCustom = DBManager
					.getInstance().getHealthyTopicCommectList(
							toplist.get(i).getId());
			toplist.get(i).setTopicpraiseCustomList(topicpraiseCustomList);
			toplist.get(i).setCommentCommentreplyCustom(
					commentCommentreplyCustom);
		}
		// An empty cache page after the first means the bottom was reached, and message 5 shows
		// that toast.
		if (toplist.size() == 0 && topicpage != 1) {
			handler.sendEmptyMessage(5);
		}
		for (int i = 0; i < toplist.size(); i++) {
			topicList.add(toplist.get(i));
		}
		// On the first cache page the adapter is built over topicList, so later appends only need
		// a notify.
		if (topicpage == 1) {

			adapter = new HealthyTopicAdapter(this, this, topicList, mListView);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Offline, message 1 hides the waiting view because no server reply will come. Online,
			// topicpage drops back to 0 so the server's type 1 request starts at page 1. For
			// example, it becomes 1 above, returns to 0 here, and getTopicList raises it to 1
			// again.
			if (!NetUtils.hasNetwork(this)) {
				handler.sendEmptyMessage(1);
			} else {
				topicpage--;
			}
		} else {
			// Later cache pages are merged in by date. Offline, message 4 also ends the load-more
			// spinner before the rows are redrawn.
			sortList();
			if (adapter != null) {
				if (!NetUtils.hasNetwork(this)) {
					handler.sendEmptyMessage(4);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 对话题列表进行重新排序
	private void sortList() {
		// Sorts newest first: b is compared with a, so a later updatedate moves toward the top.
		// The sort works in place on the adapter's list, so the new order shows on the next
		// notify.
		Collections.sort(topicList, new Comparator<TopicCustom>() {
			@Override
			public int compare(TopicCustom a, TopicCustom b) {
				return b.getUpdatedate().compareTo(a.getUpdatedate());
			}
		});
	}

	// 监听事件
	private void initEvent() {
		// 返回
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 跳转到发表话题界面
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.healthy_send);
		normalTopBar.setOnSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HealthTopicCircleActivity.this,
						HealthTopic_SendmsgActivity.class);
				// Request code 1 brings the result back to onActivityResult, which inserts the
				// published topic at the top.
				startActivityForResult(intent.putExtra("type", 1), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// The sender returns the new topic as a Gson JSON string under list. It goes to index
			// 0 under a fresh adapter, and the empty-state tip is hidden because at least one row
			// now exists.
			if (resultCode == RESULT_OK) {
				tips.setVisibility(View.GONE);
				Type type = new TypeToken<TopicCustom>() {
				}.getType();
				TopicCustom newlist = new Gson().fromJson(data.getStringExtra("list"), type);
				topicList.add(0, newlist);
				adapter = new HealthyTopicAdapter(this, this, topicList,
						mListView);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				tips.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

			}
			break;
		// Coming back from the unread list reloads page 1 with type 2, which sets topicpage back
		// to 1 only when the reply is not empty.
		case 2:// 未读消息的跳转返回
			findToken(6, 0, null, 2);
			rl_newsinfo_view.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the activity's thread, so every branch may touch views. Each what value is one
	 * step: 1 hides the waiting view, 3 and 4 finish refresh and load-more, 5 shows the bottom
	 * toast, 6 to 13 run operations that carry a token, and 14 redraws after a comment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog_timer.startAnimation(AnimationUtils.loadAnimation(
						HealthTopicCircleActivity.this, R.anim.progressanim));
				dialog_timer.setVisibility(View.GONE);
			}
			if (msg.what == 3) {
				mListView.setOnRefreshComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 4) {
				mListView.setOnLoadMoreComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 5) {
				ToastUtil.show(HealthTopicCircleActivity.this,
						getString(R.string.isbottom));
			}
			if (msg.what == 6) {
				getTopicList(msg.getData().getInt("type"), msg.getData()
						.getString("token"));
			}
			// Writes the last server page to the cache on the UI thread: first the topics, then
			// each non-empty praise list and comment list, one row at a time.
			if (msg.what == 7) {
				DBManager.getInstance().saveHealthyTopicList(topic);
				for (int i = 0; i < topic.size(); i++) {
					if (topic.get(i).getTopicpraiseCustomList() != null
							&& topic.get(i).getTopicpraiseCustomList().size() != 0) {
						for (int j = 0; j < topic.get(i)
								.getTopicpraiseCustomList().size(); j++) {
							DBManager.getInstance()
									.saveHealthyTopicPraise(
											topic.get(i)
													.getTopicpraiseCustomList()
													.get(j));
						}
					}
					if (topic.get(i).getCommentCommentreplyCustom() != null
							&& topic.get(i).getCommentCommentreplyCustom()
									.size() != 0) {
						for (int k = 0; k < topic.get(i)
								.getCommentCommentreplyCustom().size(); k++) {
							DBManager.getInstance().saveHealthyTopicCommect(
									topic.get(i).getCommentCommentreplyCustom()
											.get(k));
						}
					}
				}
			}
			// Message 8 re-enters findToken with the operation stored in the bundle. onLoadMore
			// uses it to request operation 6 with type 1.
			if (msg.what == 8) {
				findToken(msg.getData().getInt("optType"), msg.getData()
						.getInt("position"), msg.getData().getString("id"), msg
						.getData().getInt("type"));
			}
			if (msg.what == 9) {
				cancelpraise(msg.getData().getString("token"));
			}
			if (msg.what == 10) {
				insertTopicCommentList(msg.getData().getString("token"));

			}
			if (msg.what == 11) {
				postPraise(msg.getData().getString("token"));

			}
			if (msg.what == 12) {
				delTopic(msg.getData().getInt("position"), msg.getData()
						.getString("token"));
			}
			if (msg.what == 13) {
				findAccount(msg.getData().getString("id"), msg.getData()
						.getInt("type"), msg.getData().getString("token"));
			}
			// Restores the scroll captured by getPosAndTop. Below SDK 21 only the row index is
			// restored, not its pixel offset.
			if (msg.what == 14) {
				adapter.notifyDataSetChanged();
				if (Build.VERSION.SDK_INT >= 21) {
					mListView.setSelectionFromTop(index, top);
				} else {
					mListView.setSelection(index);
				}
			}
		};
	};

	/**
	 * 获取话题列表
	 * 
	 * @param type
	 *            1上拉加载更多，其他值重新获取第一页
	 */
	private void getTopicList(final int type, String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("currentuserid", HtkHelper.getInstance()
				.getCurrentUsernID());
		if (type == 1) {
			// Type 1 advances topicpage and requests that page. Any other type always requests
			// page 1 and sets topicpage to 1 only when that page arrives non-empty. For example,
			// topicpage 2 with type 1 requests page 3.
			topicpage++;
			requestParams.put("page", topicpage);
		} else {
			requestParams.put("page", 1);
		}
		// Each page holds up to 20 topics; the account type and operatetype 0 are sent with every
		// request.
		requestParams.put("rows", 20);
		requestParams.put("type", account.getType());
		requestParams.put("operatetype", "0");
		requestParams.put("token", token);
		new GetDataFromServer().getList(requestParams,
				UrlManager.FIND_TOPICLIST_BY_MY_AND_FREINDID,
				new ObjectCallBack<TopicCustom>() {
					@Override
					public void onSuccess(List<TopicCustom> list) {
						if (list != null) {
							// Empty page: on page 1 with nothing shown at all, the empty-state tip
							// replaces the list; on a later page the bottom toast appears. In both
							// cases messages 4 and 1 end the spinners.
							if (list.size() == 0) {
								if (topicpage == 1
										&& topicList.size() == 0) {
									tips.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								} else if (topicpage != 1) {
									ToastUtil.show(
											HealthTopicCircleActivity.this,
											getString(R.string.isbottom));
								}
								handler.sendEmptyMessage(4);
								handler.sendEmptyMessage(1);
							} else {
								// A non-empty first page or page 1 reload resets topicpage to 1, replaces topicList with the server list
								// and builds a fresh adapter. Later pages are appended through the
								// adapter. Either way the same list is cached by message 7.
								if (topicpage == 1 || type != 1) {
									topicpage = 1;
									topicList = list;
									adapter = new HealthyTopicAdapter(
											HealthTopicCircleActivity.this,
											HealthTopicCircleActivity.this,
											topicList, mListView);
									mListView.setAdapter(adapter);
									handler.sendEmptyMessage(1);
								} else {
									adapter.addAll(list);
									handler.sendEmptyMessage(4);
								}
								topic = list;
								handler.sendEmptyMessage(7);
							}
							// After any non-null reply, the local unread records of kind 0 are
							// deleted.
							DBManager.getInstance().deleteUnReadTopic("0");
						} else {
							// A null list gets the same handling as an empty one, except that no
							// tip or toast is shown: only the spinners are ended.
							handler.sendEmptyMessage(4);
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onSuccess(TopicCustom t) {
					}

					@Override
					public void onSuccessMsg(String successMsg) {

					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("获取Topic列表错误信息：", strMsg);
						// Which spinner stops depends on topicpage: the load-more footer past page
						// 1, the waiting view on page 1.
						if (topicpage != 1) {
							handler.sendEmptyMessage(4);
						}
						if (topicpage == 1) {
							handler.sendEmptyMessage(1);
						}
						// An error text containing Index is taken as running past the data: the
						// empty-state tip on page 1 and the bottom toast later. Any other text is
						// shown as it is.
						if (topicpage == 1 && strMsg.indexOf("Index")>=0) {
							tips.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else if (topicpage != 1 && strMsg.indexOf("Index")>=0) {
							ToastUtil.show(HealthTopicCircleActivity.this,
									getString(R.string.isbottom));
						} else {
							ToastUtil.show(HealthTopicCircleActivity.this,
									strMsg);
						}
						// Undoes the increment made by a type 1 request, so the next load-more asks
						// for the same page again. When offline after a later-page load-more, the
						// cached rows for the failed page are appended and resorted, and topicpage
						// moves to that page if any rows were found.
						if (type == 1) {
							topicpage--;
						}
						if (!NetUtils.hasNetwork(HealthTopicCircleActivity.this)) {
							if (type == 1 && topicpage > 1) {
								// Cache page topicpage + 1 is the page that just failed, because
								// topicpage was decremented above. For example, from page 2 a
								// load-more asks for 3, fails, drops back to 2, and reads cached
								// page 3.
								List<TopicCustom> toplist = DBManager
										.getInstance().getHealthyTopicList(
												HtkHelper.getInstance()
														.getCurrentUsernID(),
												topicpage + 1);
								for (int i = 0; i < toplist.size(); i++) {
									List<TopicpraiseCustom> topicpraiseCustomList = DBManager
											.getInstance()
											.getHealthyTopicPraiseList(
													toplist.get(i).getId());
									List<VCommentCommentreplyCustom> commentCommentreplyCustom = DBManager
											.getInstance()
											.getHealthyTopicCommectList(
													toplist.get(i).getId());
									toplist.get(i).setTopicpraiseCustomList(
											topicpraiseCustomList);
									toplist.get(i)
											.setCommentCommentreplyCustom(
													commentCommentreplyCustom);
								}
								topicList.addAll(toplist);
								sortList();
								if (toplist.size() > 0) {
									topicpage++;
								}
							}
						}
					}
				});

	}

	/**
	 *  获取当前索引与item的top
	 */
	public void getPosAndTop() {
		// When the first visible position is 0, the offset comes from child 1 instead of child 0;
		// with no such child, the offset is 0. For example, first visible row 4 with its top at
		// -30 px saves index 4 and top -30.
		int pos = mListView.getFirstVisiblePosition();
		View firstView;
		if (pos == 0) {
			firstView = mListView.getChildAt(1);
		} else {
			firstView = mListView.getChildAt(0);
		}
		int top = (firstView == null) ? 0 : firstView.getTop();
		index = pos;
		this.top = top;
	}

	@Override
	public void click(View view) {
		// Adapter rows send their button taps here. Each view's tag is the row's index in
		// topicList, except topic_icon, whose tag is a user id string.
		switch (view.getId()) {
		// 预览
		case R.id.btn_play:
			// Only the first attached file is played, and only when its url is not empty; type 2
			// is passed to the player.
			if (topicList.get((Integer) view.getTag()).getTopicFileList() != null) {
				if (!topicList.get((Integer) view.getTag()).getTopicFileList()
						.get(0).getUrl().equals("")) {
					Intent intent = new Intent();
					intent.putExtra("path", topicList
							.get(((Integer) view.getTag())).getTopicFileList()
							.get(0).getUrl());
					intent.putExtra("type", 2);
					intent.setClass(this, PlayVideoActivity.class);
					startActivity(intent);
				}
			}
			break;
		// 点赞评论杠
		case R.id.iv_comment_and_praise:
			// The tapped row is kept in position for the praise and comment requests. praiseclick
			// records whether the current user already praised it, which picks the menu variant (1
			// or 0) and whether the left item cancels (9) or adds (11) a praise.
			position = (Integer) view.getTag();
			praiseclick = false;
			for (int i = 0; i < topicList.get((Integer) view.getTag())
					.getTopicpraiseCustomList().size(); i++) {
				if (topicList.get((Integer) view.getTag())
						.getTopicpraiseCustomList().get(i).getUserid()
						.equals(HtkHelper.getInstance().getCurrentUsernID())) {
					praiseclick = true;
					break;
				}
			}
			if (praiseclick) {
				popMenu = new PopMenu(HealthTopicCircleActivity.this, 2);
				popMenu.addTopicItem(1);
				popMenu.setOnItemClickCallBack(new TopicListViewCallBack() {
					@Override
					public void click(View pwView) {
						switch (pwView.getId()) {
						case R.id.rl_popview_left:
							if (praiseclick) {
								findToken(9,0, null, 0);
							} else {
								findToken(11,0, null, 0);
							}
							break;
						case R.id.rl_popview_right:
							// The scroll position is saved before the dialog opens, so message 14
							// can restore it after the comment is added.
							getPosAndTop();
							postComment();
							break;
						default:
							break;
						}
						popMenu.dismiss();
					}
				});
				popMenu.showAtLeft(view);
			} else {
				popMenu = new PopMenu(HealthTopicCircleActivity.this, 2);
				popMenu.addTopicItem(0);
				popMenu.setOnItemClickCallBack(new TopicListViewCallBack() {

					@Override
					public void click(View pwView) {
						switch (pwView.getId()) {
						case R.id.rl_popview_left:
							if (praiseclick) {
								findToken(9, 0,null, 0);
							} else {
								findToken(11,0, null, 0);
							}
							break;
						case R.id.rl_popview_right:
							getPosAndTop();
							postComment();
							break;
						default:
							break;
						}
						popMenu.dismiss();
					}
				});
				popMenu.showAtLeft(view);
			}

			break;
		// 分享
		case R.id.hea_news_share:
			Intent intent = new Intent();
			// Shares go by the row's shareid. Source 1 opens FlvPlayActivity with isToptic set;
			// anything else, null included, opens the web article page with the row's image urls
			// or the literal noimg.
			intent.putExtra("id", topicList.get((Integer) view.getTag())
					.getShareid());
			if (topicList.get(((Integer) view.getTag())).getSharesource() != null
					&& topicList.get(((Integer) view.getTag())).getSharesource() == 1) {
				intent.putExtra("isToptic", true);
				intent.setClass(this, FlvPlayActivity.class);
			} else {
				if (topicList.get(((Integer) view.getTag()))
						.getArticleImgUrls() != null
						&& !topicList.get(((Integer) view.getTag()))
								.getArticleImgUrls().equals("")) {
					intent.putExtra("img", topicList.get(
							((Integer) view.getTag())).getArticleImgUrls());
				} else {
					intent.putExtra("img", "noimg");
				}
				intent.setClass(this, HealthNews_WebContentActivity.class);
			}
			startActivity(intent);
			break;
		// 删除
		case R.id.topic_del:
			final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.act_contact_userset_setmsg, null);
			dialog.setCanceledOnTouchOutside(true);
			TextView msg = (TextView) dialogView
					.findViewById(R.id.chat_msg_context);
			msg.setText(getString(R.string.health_del_topic));
			Button confirm = (Button) dialogView.findViewById(R.id.chat_msg_ok);
			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The progress dialog stays up until delTopic's callbacks or onTokenError
					// dismiss it. Unlike praise and comment, delete carries the row index in the
					// message bundle.
					progress.show(getString(R.string.comm_loading));
					findToken(12,(Integer) view.getTag(), null, 0);
					dialog.dismiss();
				}

			});
			Button cancel = (Button) dialogView
					.findViewById(R.id.chat_msg_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(dialogView);
			dialog.show();
			break;
		// 跳转到联系人
		case R.id.topic_icon:
			String userId = (String) view.getTag();
			if (!TextUtils.isEmpty(userId)) {
				Account d = null;
				// The user's own account comes from the account table and other users from
				// contacts. Type 1 opens the doctor details screen and any other type the patient
				// details screen, with the Account passed under date.
				if (userId.equals(HtkHelper.getInstance().getCurrentUsernID())) {
					d = DBManager.getInstance().getAccountById(userId);
				} else {
					d = DBManager.getInstance().getContactById(userId);
				}
				// 类型1为医生
				if (d != null) {
					startActivity(new Intent(HealthTopicCircleActivity.this, d
							.getType() == 1 ? ContactDoctorDetailsActivity.class
							: ContactPatientDetailsActivity.class).putExtra(
							"userId", d.getId()).putExtra("type", "0").putExtra("date", d));
				} else {
					
				// A user not stored locally is fetched through operation 13.
				findToken(13,0, userId, 1);
				}
			} else {
				ToastUtil.show(this, "id为空");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True when the current user's id is in the selected row's praise list. It is set each time
	 * the menu opens and read when a menu item is tapped.
	 */
	private boolean praiseclick = false;

	/**
	 * 删除点赞
	 */
	protected void cancelpraise(String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid",
				HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("topicid", topicList.get(position).getId());
		requestParams.put("token", token);
		new GetDataFromServer().postData(requestParams,
				UrlManager.DELETE_TOPIC_PRAISE,
				new ObjectCallBack<TopicpraiseCustom>() {

					@Override
					public void onSuccess(TopicpraiseCustom t) {
						// On success the row's praise list is rebuilt without the current user's
						// entries. pid keeps the id of the removed praise so the owner can be told
						// which one was withdrawn; if there are several matches, it holds the last
						// one.
						List<TopicpraiseCustom> toplist = new ArrayList<TopicpraiseCustom>();
						String pid = "";
						for (int i = 0; i < topicList.get(position)
								.getTopicpraiseCustomList().size(); i++) {
							if (!topicList.get(position)
									.getTopicpraiseCustomList().get(i)
									.getUserid()
									.equals(HtkHelper.getInstance().getCurrentUsernID())) {
								toplist.add(topicList.get(position)
										.getTopicpraiseCustomList().get(i));
							} else {
								pid = topicList.get(position)
										.getTopicpraiseCustomList().get(i)
										.getId();
							}
						}
						topicList.get(position).setTopicpraiseCustomList(
								toplist);
						adapter.notifyDataSetChanged();
						// The cached praise is removed by topic and user, matching the entries
						// dropped from the list.
						DBManager.getInstance().deleteHealthyTopicPraise(
								topicList.get(position).getId(),
								HtkHelper.getInstance().getCurrentUsernID());
						// Owners are not sent a message about their own topics.
						if (!topicList.get(position).getUserid()
								.equals(HtkHelper.getInstance().getCurrentUsernID())) {
							// 删除话题点赞给话题所有者
							SendCMDMessage.sendCMDMessageDeleteTopicPraise(pid,
									topicList.get(position).getUserid());
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("话题点赞错误信息：", strMsg);
						if (NetUtils.hasNetwork(HealthTopicCircleActivity.this)) {
							ToastUtil.show(HealthTopicCircleActivity.this,
									strMsg);
						} else {
							ToastUtil.show(HealthTopicCircleActivity.this,
									getString(R.string.comm_no_netconnect));
						}
					}

					@Override
					public void onSuccess(List<TopicpraiseCustom> t) {

					}

					@Override
					public void onSuccessMsg(String successMsg) {

					}
				});
	}

	/**
	 * 评论对话题
	 * 
	 */
	protected void postComment() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(
				R.layout.act_me_details_info_dialog, null);
		edText = (EditText) view.findViewById(R.id.health_editor);
		edText.addTextChangedListener(mTextWatcher);
		sendComment = (Button) view.findViewById(R.id.comment_send);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
		// The list moves to index position + 1 while the comment dialog is open.
		mListView.setSelection(position + 1);
		edText.setOnClickListener(this);
		// The keyboard is requested 100 ms later, after dialog.show has attached the edit field to
		// a window.
		edText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edText, 0);
			}
		}, 100);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen
		// width at its content's height, anchored to the bottom.
		wl.width = -1;
		wl.height = -2;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		sendComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text only shows a toast and keeps the dialog open. Otherwise the dialog
				// closes and operation 10 posts the comment, which reads edText again when the
				// token arrives.
				if (edText.getText().toString().equals("")) {
					ToastUtil.show(HealthTopicCircleActivity.this,
							getString(R.string.hea_comment_tips));
				} else {
					dialog.dismiss();
					findToken(10,0, null, 0);
				}
			}
		});
	}

	/**
	 * 提交话题评论到服务端
	 */
	private void insertTopicCommentList(String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid",
				HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("topicid", topicList.get(position).getId());
		requestParams.put("context", edText.getText().toString());
		requestParams.put("token", token);
		new GetDataFromServer().postData(requestParams,
				UrlManager.INSERT_TOPICCOMMENTLIST,
				new ObjectCallBack<TopiccommentCustom>() {

					@Override
					public void onSuccess(TopiccommentCustom custom) {
						hideSoftKeyboard();
						// The server's comment is converted into the combined comment-and-reply
						// type the rows use: type 0, with both id and topiccommentid set to the
						// new comment's id.
						VCommentCommentreplyCustom comment = new VCommentCommentreplyCustom();
						comment.setContext(custom.getContext());
						comment.setCommentnickname(custom.getNickname());
						comment.setType(0);
						comment.setCommentuserid(HtkHelper.getInstance()
								.getCurrentUsernID());
						comment.setTopicid(custom.getTopicid());
						comment.setUpdatedate(custom.getUpdatedate());
						comment.setId(custom.getId());
						comment.setTopiccommentid(custom.getId());
						topicList
								.get(position)
								.getCommentCommentreplyCustom()
								.add(comment);
						topicList.get(position).setUsericon(HtkHelper.getInstance().getCurrentUsernID());
						// Message 14 redraws the rows and restores the scroll saved by
						// getPosAndTop before the dialog opened.
						handler.sendEmptyMessage(14);
						DBManager.getInstance().saveHealthyTopicCommect(comment);
						if (!topicList.get(position).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
							TopicCustom topic = topicList.get(position);
							topic.setCommentCommentreplyCustom(topicList.get(position).getCommentCommentreplyCustom());
							topic.setTopicFileList(topicList.get(position).getTopicFileList());
							topic.setTopicpraiseCustomList(topicList.get(position).getTopicpraiseCustomList());
							// Recipients are the owner, then each praiser, then each commenter,
							// each id once, with empty ids skipped. For example, owner u1,
							// praisers u2 and u1, and commenter u3 give u1, u2, u3.
							List<String> userIdsList=new ArrayList<String>();
							userIdsList.add(topic.getUserid());
							//去除评论列表、点赞列表中重复的用户
							for (TopicpraiseCustom p:topicList.get(position).getTopicpraiseCustomList()) {
								if (!userIdsList.contains(p.getUserid())) {
									userIdsList.add(p.getUserid());
								}
							}
							for (VCommentCommentreplyCustom  c:topicList.get(position).getCommentCommentreplyCustom()) {
								if (!userIdsList.contains(c.getUserid())) {
									userIdsList.add(c.getUserid());
								}
							}
							for (String userId:userIdsList) {
								if (!TextUtils.isEmpty(userId)) {
									SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic, userId);
								}
							}
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("提交评论错误信息：", strMsg);
						if (NetUtils.hasNetwork(HealthTopicCircleActivity.this)) {
							ToastUtil.show(HealthTopicCircleActivity.this,
									strMsg);
						} else {
							ToastUtil.show(HealthTopicCircleActivity.this,
									getString(R.string.comm_no_netconnect));
						}
					}

					@Override
					public void onSuccess(List<TopiccommentCustom> t) {

					}

					@Override
					public void onSuccessMsg(String successMsg) {

					}
				});
	}

	protected void postPraise(String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid",
				HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("topicid", topicList.get(position).getId());
		requestParams.put("token", token);
		new GetDataFromServer().postData(requestParams,
				UrlManager.INSERT_TOPICPRAISE,
				new ObjectCallBack<TopicpraiseCustom>() {

					@Override
					public void onSuccess(TopicpraiseCustom custom) {
						// The praise returned by the server is added to the row's list and cached.
						// Other users are notified as after a comment, except that commenters are
						// collected before praisers.
						topicList.get(position).getTopicpraiseCustomList()
								.add(custom);
						topicList.get(position).setUsericon(HtkHelper.getInstance().getCurrentUsernID());
						adapter.notifyDataSetChanged();
						DBManager.getInstance().saveHealthyTopicPraise(custom);
						if (!topicList.get(position).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
							List<String> userIdsList=new ArrayList<String>();
							userIdsList.add(topicList.get(position).getUserid());
							//去除评论列表、点赞列表中重复的用户
							for (VCommentCommentreplyCustom c : topicList.get(position).getCommentCommentreplyCustom()) {
								if (!userIdsList.contains(c.getUserid())) {
									userIdsList.add(c.getUserid());
								}
							}
							for (TopicpraiseCustom p:topicList.get(position).getTopicpraiseCustomList()) {
								if (!userIdsList.contains(p.getUserid())) {
									userIdsList.add(p.getUserid());
								}
							}
							for (String userId:userIdsList) {
								if (!TextUtils.isEmpty(userId)) {
									SendCMDMessage.sendCMDMessageUpdateTopicInfo(topicList.get(position), userId);
								}
							}
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("提交话题点赞错误信息：", strMsg);
						if (NetUtils.hasNetwork(HealthTopicCircleActivity.this)) {
							ToastUtil.show(HealthTopicCircleActivity.this,
									strMsg);
						} else {
							ToastUtil.show(HealthTopicCircleActivity.this,
									getString(R.string.comm_no_netconnect));
						}
					}

					@Override
					public void onSuccess(List<TopicpraiseCustom> t) {

					}

					@Override
					public void onSuccessMsg(String successMsg) {

					}
				});
	}

	/**
	 * 删除Topic
	 * 
	 * @param position
	 */
	protected void delTopic(final int position, String token) {
		RequestParams params = new RequestParams();
		// The request carries the topic owner's id from the row, not the current user's id.
		params.put("userid", topicList.get(position).getUserid());
		params.put("id", topicList.get(position).getId());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.DELETE_MYTOPIC, new ObjectCallBack<TopicCustom>() {

					@Override
					public void onSuccess(TopicCustom t) {
						// On success the command message goes out first, then the topic, all its
						// praises and its comments are removed from the cache, and finally the row
						// leaves topicList. Every read of position comes before that removal.
						SendCMDMessage.sendCMDMessageDeleteTopic(topicList
								.get(position));
						DBManager.getInstance().deleteHealthyTopic(
								topicList.get(position).getId());
						DBManager.getInstance().deleteHealthyAllTopicPraise(
								topicList.get(position).getId());
						DBManager
								.getInstance()
								.deleteHealthyTopicCommectByTopicid(
										topicList.get(position).getId());
						topicList.remove(position);
						adapter.notifyDataSetChanged();
						progress.dismiss();
						if (topicList.size() == 0) {// 没数据的话，显示提示
							tips.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}

					}

					@Override
					public void onSuccess(List<TopicCustom> t) {

					}

					@Override
					public void onSuccessMsg(String successMsg) {
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("删除話題错误：", strMsg);
						progress.dismiss();
						if (NetUtils.hasNetwork(HealthTopicCircleActivity.this)) {
							ToastUtil.show(HealthTopicCircleActivity.this,
									strMsg);
						} else {
							ToastUtil.show(HealthTopicCircleActivity.this,
									getString(R.string.comm_no_netconnect));
						}
					}
				});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh does not request data. A background thread waits 3 seconds, then message
		// 3 closes the refresh header and redraws the current rows.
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

	/**
	 * 上拉刷新
	 */
	@Override
	public void onLoadMore() {

		// Online, load-more goes through message 8 to a type 1 list request. Offline, after 3
		// seconds the next cached page is read on the UI thread.
		if (NetUtils.hasNetwork(HealthTopicCircleActivity.this)) {
			Message msg = new Message();
			msg.what = 8;
			msg.getData().putInt("optType", 6);
			msg.getData().putInt("type", 1);
			handler.sendMessage(msg);
		} else {
			new Thread() {
				public void run() {
					try {
						sleep(3000);
						// getTopicInDB touches views, so after the wait it is posted to the
						// handler's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								getTopicInDB();
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_newsinfo_tips:// 未读消息提示
			// Request code 2 brings control back to onActivityResult, which reloads page 1.
			startActivityForResult(new Intent(this,
					HealthTopicInfoTipsActivity.class), 2);
			rl_newsinfo_view.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示话题有新消息的提示
	 */
	public void showTopicTips() {
		// Unread records of kind 1 drive the banner, and its avatar belongs to the sender of the
		// most recent unread record.
		int msgCount = DBManager.getInstance().getUnReadTopicCount("1");
		if (msgCount > 0) {
			rl_newsinfo_view.setVisibility(View.VISIBLE);
			String userId = DBManager.getInstance().getNewsUnReadTopic("1");
			Account doctor = new UserDao(this).getContactById(userId);
			// A sender missing from contacts is fetched with operation 13 and type 1, which sets
			// the banner avatar when the reply arrives.
			if (doctor == null) {
				findToken(13, 0, userId, 1);
			} else {
				if (!TextUtils.isEmpty(doctor.getShrinkavatar())) {
					ImageLoader.getInstance().displayImage(
							doctor.getShrinkavatar(), iv_newsinfo_tips);
				} else {
					// Without an avatar url, the image is chosen by account type 0, 1 or 2; any
					// other type keeps the previous image.
					if (doctor.getType() == 0) {
						iv_newsinfo_tips.setImageResource(R.drawable.dazong);
					} else if (doctor.getType() == 1) {
						iv_newsinfo_tips.setImageResource(R.drawable.doctor);
					} else if (doctor.getType() == 2) {
						iv_newsinfo_tips.setImageResource(R.drawable.jingjiren);
					}
				}
			}
			// The count goes in front of the tip text. For example, 3 gives 3 followed by the
			// health_topic_msgtips string.
			String msgText=msgCount+getString(R.string.health_topic_msgtips);
			tv_newsinfo_tips.setText(msgText);
		} else {
			rl_newsinfo_view.setVisibility(View.GONE);
		}
	}
	/**
	 * With type 1, only the unread banner avatar is updated; any other type opens the contact
	 * details screen, as a topic_icon tap does. A null account and errors are ignored.
	 */
	private void findAccount(final String userId,final int type,String token) {
			RequestParams params = new RequestParams();
			params.put("frienduserid", userId);
			params.put("currentuserid", HtkHelper.getInstance()
					.getCurrentUsernID());
			params.put("token",token);
			new GetDataFromServer().getSingle(params,
					UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {

						@Override
						public void onSuccess(Account account) {
								if (account != null) {
									if (type == 1) {//消息提示头像
										if (!TextUtils.isEmpty(account
												.getShrinkavatar())) {
											ImageLoader
													.getInstance()
													.displayImage(
															account.getShrinkavatar(),
															iv_newsinfo_tips);
										} else {
											if (account.getType() == 0) {
												iv_newsinfo_tips
														.setImageResource(R.drawable.dazong);
											} else if (account.getType() == 1) {
												iv_newsinfo_tips
														.setImageResource(R.drawable.doctor);
											} else if (account.getType() == 2) {
												iv_newsinfo_tips
														.setImageResource(R.drawable.jingjiren);
											}
										}
									}else{//跳转到联系人界面
										startActivity(new Intent(HealthTopicCircleActivity.this, account
												.getType() == 1 ? ContactDoctorDetailsActivity.class
												: ContactPatientDetailsActivity.class).putExtra(
												"userId", account.getId()).putExtra("type", "0").putExtra("date", account));
									}
								}

						}

						@Override
						public void onSuccess(List<Account> t) {

						}

						@Override
						public void onSuccessMsg(String successMsg) {

						}

						@Override
						public void onError(int errorNo, String strMsg) {

						}
					});
		}

	/**
	 * 获取令牌后把操作类型作为消息交给handler处理
	 */
	private void findToken(final int optType, final int position,final String id,final int type) {
		// Fetches a token, then posts a message whose what equals optType, so the handler routes
		// it: 6 lists topics, 9 cancels a praise, 10 posts a comment, 11 praises, 12 deletes a
		// topic, 13 looks up an account. The bundle always carries token, position, id and type.
		// If the token request fails, a list or delete request closes its progress views and
		// shows the error; other operations are dropped.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			// Both outcomes end on the handler's thread, success through the message and failure
			// through onTokenError's post, so the callback's own thread does not matter.
			@Override
			public void onSuccess(TokenInfo t) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", t.getToken());
				msg.getData().putInt("position", position);
				msg.getData().putString("id", id);
				msg.getData().putInt("type", type);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				onTokenError(optType, errorMsg);
			}

			@Override
			public void onError(String errorMsg) {
				onTokenError(optType, errorMsg);
			}
		});

	}

	/**
	 * Only operations 12 and 6 get feedback when the token fails: 12 closes the delete progress
	 * dialog and 6 ends both spinners. The error text, or the no-network text when offline, is
	 * then shown.
	 */
	private void onTokenError(final int optType, final String errorMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (optType == 12) {
					progress.dismiss();
				} else if (optType == 6) {
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(1);
				} else {
					return;
				}
				if (NetUtils.hasNetwork(HealthTopicCircleActivity.this)) {
					ToastUtil.show(HealthTopicCircleActivity.this, errorMsg);
				} else {
					ToastUtil.show(HealthTopicCircleActivity.this,
							getString(R.string.comm_no_netconnect));
				}
			}
		});
	}

	/**
	 * Caps a comment at 100 characters. When the text grows past 100, the character before the
	 * cursor is cut and the cursor is put back. For example, typing a 101st character at the end
	 * gives start and end 101, and delete(100, 101) removes it.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = edText.getSelectionStart();
			editEnd = edText.getSelectionEnd();
			if (temp.length() > 100) {
				ToastUtil.show(HealthTopicCircleActivity.this,
						R.string.fra_me_textlong_more);
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edText.setText(s);
				edText.setSelection(tempSelection);
			}
		}
	};
	/**
	 * Parses a notification's content as a JSON object and passes each top-level key, with the
	 * whole notification, to ReceiveCMDMessage.getAction. Notifications without content are
	 * ignored.
	 */
	Observer<CustomNotification> incomingMessageObserver = new Observer<CustomNotification>() {
		@Override
		public void onEvent(CustomNotification message) {
			if (message.getContent() != null) {
				JSONObject jsonObject = JSON.parseObject(message.getContent());
				for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
					ReceiveCMDMessage.getAction(entry.getKey(), message);
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/**
	 * action_topicinfo reloads page 1, and action_topicmsg refreshes the unread banner before
	 * doing the same. Setting topicpage to 0 lets the type 1 request raise it to 1 and replace the
	 * list.
	 */
	public class MyHealthyTopicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_topicinfo")){
				topicpage = 0;
				findToken(6, 0, null, 1);
			}
			
			if (action.equals("action_topicmsg")){
				showTopicTips();
				topicpage = 0;
				findToken(6, 0, null, 1);
			}
		}
	}

}
