/*
 * Shows the health topics that arrived as unread notifications, and lets the user play a topic's
 * video, share it, praise or un-praise it, comment on it and delete it, while keeping the
 * on-screen list, the local database and the topic owner in step. Topics and their praise and
 * comment lists are read from DBManager, comments are put in update-date order by sortComment, and
 * the same topicList object backs the adapter, so changes made on that list are followed by
 * notifyDataSetChanged. Each server action first fetches a token through findToken, whose callback
 * posts a Message to handler, which then runs cancelpraise, insertTopicCommentList, postPraise or
 * delTopic by message code. Successful actions update topicList, save to or delete from DBManager
 * and, when the topic belongs to someone else, send a command message to its owner. A broadcast
 * receiver merges topics that arrive while the screen is open.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthyTopicAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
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
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PlayVideoActivity;
import com.seldeto.medicalcare.widget.PopMenu;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the adapter's TopicListViewCallBack, so taps on row buttons come back to click with the
 * row index in the view's tag, and as the list's refresh and load-more listener.
 */
public class HealthTopicInfoTipsActivity extends BaseActivity implements
		TopicListViewCallBack, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

	private NormalTopBar normalTopBar;
	private RefreshListView mListView;
	private HealthyTopicAdapter adapter;
	/**
	 * Same list object handed to the adapter; initView replaces this empty list with the database
	 * list before the adapter is built, and later changes mutate it in place so the adapter sees
	 * them.
	 */
	private List<TopicCustom> topicList = new ArrayList<TopicCustom>();
	/**
	 * True when the current user already has a praise on the topic at position; set on each tap of
	 * the comment-and-praise button and read by the popup's left item to choose un-praise (code 4)
	 * or praise (code 6).
	 */
	private boolean praiseclick = false;
	private PopMenu popMenu;
	private Button sendComment;
	private EditText edText;
	private HealthyTopicBroadcastReceiver broadcastReceiver;
	private RelativeLayout dialog_timer;
	private RelativeLayout tips;
	/**
	 * Row index of the topic that a pending praise, un-praise or comment applies to; cancelpraise,
	 * insertTopicCommentList and postPraise read it when the token arrives, and the receiver
	 * shifts it when rows are inserted above it.
	 */
	private int position;
	/**
	 * Counter label of the current comment dialog; null until postComment has run, which the text
	 * watcher checks before writing to it.
	 */
	private TextView text_number;
	private ProgressDialogUtils progress;

	/**
	 * Created on the thread that builds the activity, so background threads and the token callback
	 * hand work back to it by message code: 1 hides the waiting view, 2 and 3 end refresh and
	 * load-more, and 4 to 7 start un-praise, comment, praise and delete with the token from the
	 * message bundle.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				dialog_timer.startAnimation(AnimationUtils.loadAnimation(
						HealthTopicInfoTipsActivity.this, R.anim.progressanim));
				dialog_timer.setVisibility(View.GONE);
			}
			if (msg.what == 2) {
				mListView.setOnRefreshComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 3) {
				mListView.setOnLoadMoreComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 4) {
				cancelpraise(msg.getData().getString("token"));
			}
			if (msg.what == 5) {
				insertTopicCommentList(msg.getData().getString("token"));
			}
			if (msg.what == 6) {
				postPraise(msg.getData().getString("token"));
			}
			if (msg.what == 7) {
				// Deletion uses the row index carried in the bundle, not the position field.
				delTopic(msg.getData().getInt("position"), msg.getData().getString("token"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthycircle);
		progress = new ProgressDialogUtils(HealthTopicInfoTipsActivity.this);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_healthytopic);
		normalTopBar.setTile(R.string.health_newsinfotips_title);
		// initEvent needs only normalTopBar, which is set just above.
		initEvent();
		initView();
	}

	private void initView() {
		tips = (RelativeLayout) findViewById(R.id.appointment_tips);
		mListView = (RefreshListView) findViewById(R.id.xListView);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
		dialog_timer = (RelativeLayout) findViewById(R.id.rl_wait);
		// Topic rows come back without their praise and comment lists, so the loop fills both from
		// the database by topic id before the adapter sees them.
		topicList = DBManager.getInstance().getUnReadHealthyTopicList();
		for (int i = 0; i < topicList.size(); i++) {
			List<TopicpraiseCustom> healthyTopicPraiseList = DBManager
					.getInstance().getHealthyTopicPraiseList(
							topicList.get(i).getId());
			List<VCommentCommentreplyCustom> healthyTopicCommectList = DBManager
					.getInstance().getHealthyTopicCommectList(
							topicList.get(i).getId());
			topicList.get(i)
					.setTopicpraiseCustomList(healthyTopicPraiseList);
			topicList.get(i).setCommentCommentreplyCustom(
					healthyTopicCommectList);
		}
		topicList = sortComment(topicList);
		adapter = new HealthyTopicAdapter(HealthTopicInfoTipsActivity.this,
				HealthTopicInfoTipsActivity.this, topicList,
				mListView);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Message 1 plays the animation and hides the waiting view once the list is filled.
		handler.sendEmptyMessage(1);
		// Runs only after the unread topics are loaded and shown; the receiver makes the same call
		// after each merge.
		DBManager.getInstance().deleteUnReadTopic("1");
		broadcastReceiver = new HealthyTopicBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_topicmsg");
		// Registered here and unregistered in onDestroy; topics announced with action_topicmsg are
		// merged into the open list.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView, which onCreate always runs, so the receiver is
		// registered by the time this runs.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 对话题列表中的回复进行排序
	 * 
	 * @param topicList
	 * @return
	 */
	protected List<TopicCustom> sortComment(List<TopicCustom> topicList) {
		// Works in place on each topic: collects the update-date strings, sorts them and rebuilds
		// the comment list by walking the sorted dates. For example, dates c, a, c give the a
		// comment first, then both c comments in their old order. Topics with a null or empty
		// comment list are left as they are, and the same list object is returned.
		for (int i = 0; i < topicList.size(); i++) {
			if (topicList.get(i).getCommentCommentreplyCustom() != null
					&& topicList.get(i).getCommentCommentreplyCustom().size() > 0) {
				List<String> updateList = new ArrayList<String>();
				for (int j = 0; j < topicList.get(i)
						.getCommentCommentreplyCustom().size(); j++) {
					updateList.add(topicList.get(i)
							.getCommentCommentreplyCustom().get(j)
							.getUpdatedate());
				}
				// Dates are compared as plain strings, so the order is lexicographic String order.
				Collections.sort(updateList);
				List<VCommentCommentreplyCustom> commentList = new ArrayList<VCommentCommentreplyCustom>();
				for (int j = 0; j < updateList.size(); j++) {
					for (int k = 0; k < topicList.get(i)
							.getCommentCommentreplyCustom().size(); k++) {
						// Comments sharing a date are all added for its first copy, and once only.
						if (updateList
								.get(j)
								.equals(topicList.get(i)
										.getCommentCommentreplyCustom().get(k)
										.getUpdatedate())
								&& !commentList.contains(topicList.get(i)
										.getCommentCommentreplyCustom().get(k))) {
							commentList.add(topicList.get(i)
									.getCommentCommentreplyCustom().get(k));
						}
					}
				}
				topicList.get(i).setCommentCommentreplyCustom(commentList);
			}
		}
		return topicList;
	}

	/**
	 * Dispatches on the tapped view's id, and every button's tag holds the row index in topicList;
	 * ids are distinct, so at most one branch runs per tap.
	 */
	@Override
	public void click(final View v) {
		// 播放视频
		if (v.getId() == R.id.btn_play) {
			// Playback starts only when the topic has a file list and its first entry has a
			// non-empty URL; that URL goes to PlayVideoActivity as path, with type 2.
			if (topicList.get((Integer)v.getTag()).getTopicFileList() != null && !topicList.get((Integer)v.getTag()).getTopicFileList().get(0).getUrl().equals("")) {
				Intent intent = new Intent();
				intent.putExtra("path", topicList.get((Integer)v.getTag()).getTopicFileList().get(0).getUrl());
				intent.putExtra("type", 2);
				intent.setClass(HealthTopicInfoTipsActivity.this, PlayVideoActivity.class);
				startActivity(intent);
			}
		}
		//评论点赞
		if (v.getId() == R.id.iv_comment_and_praise) {
			// Stored so the token callback later knows which topic to act on.
			position =  (Integer) v.getTag();
			praiseclick = false;
			// Scans the topic's praises for the current user id; a match sets praiseclick and
			// builds menu item variant 1, otherwise variant 0 is built.
			for (int i = 0; i < topicList.get((Integer)v.getTag()).getTopicpraiseCustomList().size(); i++) {
				if (topicList.get((Integer)v.getTag()).getTopicpraiseCustomList().get(i).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
					praiseclick = true;
					break;
				}
			}
			if (praiseclick) {
				popMenu = new PopMenu(HealthTopicInfoTipsActivity.this, 2);
				popMenu.addTopicItem(1);
				popMenu.setOnItemClickCallBack(new TopicListViewCallBack() {
					
					@Override
					public void click(View v) {
						switch (v.getId()) {
						case R.id.rl_popview_left:
							// praiseclick is read when the item is tapped, not when the menu was
							// built.
							if (praiseclick) {
								findToken(4, 0);
							}else {
								findToken(6, 0);
							}
							break;
						case R.id.rl_popview_right:
							// Opens the comment dialog; the comment itself is sent later for the
							// topic at position.
							postComment();
							break;
						default:
							break;
						}
						popMenu.dismiss();
					}
				});
				popMenu.showAtLeft(v);
			}else {
				popMenu = new PopMenu(HealthTopicInfoTipsActivity.this, 2);
				popMenu.addTopicItem(0);
				popMenu.setOnItemClickCallBack(new TopicListViewCallBack() {
					
					@Override
					public void click(View v) {
						switch (v.getId()) {
						case R.id.rl_popview_left:
							if (praiseclick) {
								findToken(4, 0);
							}else {
								findToken(6, 0);
							}
							break;
						case R.id.rl_popview_right:
							postComment();
							break;
						default:
							break;
						}
						popMenu.dismiss();
					}
				});
				popMenu.showAtLeft(v);
			}
		}
		//分享
		if (v.getId() == R.id.hea_news_share){
			Intent intent = new Intent();
			// Passes the topic's share id and its image URLs, or the literal noimg when there are
			// none, to the web content screen.
			intent.putExtra("id", topicList.get((Integer)v.getTag()).getShareid());
			if (topicList.get((Integer)v.getTag()).getArticleImgUrls() != null && !topicList.get((Integer)v.getTag()).getArticleImgUrls().equals("")) {
				intent.putExtra("img",topicList.get((Integer)v.getTag()).getArticleImgUrls());
			}else {
				intent.putExtra("img", "noimg");
			}
			intent.setClass(HealthTopicInfoTipsActivity.this, HealthNews_WebContentActivity.class);
			startActivity(intent);
		}
		//删除
		if (v.getId() == R.id.topic_del) {
			// Asks for confirmation first; OK shows the progress dialog and requests a token with
			// code 7 and the row index, and the progress dialog is dismissed by delTopic's
			// callbacks or by findToken's error paths.
			final Dialog d = new Dialog(HealthTopicInfoTipsActivity.this, R.style.MyDialogStyle);
			View view = LayoutInflater.from(HealthTopicInfoTipsActivity.this).inflate(R.layout.act_contact_userset_setmsg, null);
			d.setCanceledOnTouchOutside(true);
			TextView text = (TextView)view.findViewById(R.id.chat_msg_context);
			text.setText(getString(R.string.health_del_topic));
			Button ok = (Button)view.findViewById(R.id.chat_msg_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v1) {
					progress.show(getString(R.string.comm_loading));
					// v here is the outer tapped view, captured as final; the click's own view is
					// named v1 so it does not hide it.
					findToken(7, (Integer)v.getTag());
					d.dismiss();
				}
			});
			Button cancel = (Button)view.findViewById(R.id.chat_msg_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.setCanceledOnTouchOutside(true);
			d.setContentView(view);
			d.show();
		}
	}
	/**
	 * 取消点赞
	 * @param token
	 */
	protected void cancelpraise(String token) {
		// Sends user id, topic id and token; the local list is changed only when the server
		// reports success.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("topicid", topicList.get(position).getId());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.DELETE_TOPIC_PRAISE, new ObjectCallBack<TopicpraiseCustom>() {
			
			@Override
			public void onSuccessMsg(String msg) {
				
			}
			
			@Override
			public void onSuccess(List<TopicpraiseCustom> list) {
				
			}
			
			@Override
			public void onSuccess(TopicpraiseCustom object) {
				// Rebuilds the praise list without the current user's entries and keeps the id of
				// the removed one for the owner's message. For example, praises by u1, me, u2
				// become u1, u2, and id holds my praise's id; if none matches, id stays empty.
				List<TopicpraiseCustom> list = new ArrayList<TopicpraiseCustom>();
				List<TopicpraiseCustom> topicpraiseCustomList = topicList.get(position).getTopicpraiseCustomList();
				String id = "";
				for (int i = 0; i < topicpraiseCustomList.size(); i++) {
					if (!topicpraiseCustomList.get(i).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
						list.add(topicpraiseCustomList.get(i));
					}else {
						id = topicpraiseCustomList.get(i).getId();
					}
				}
				topicList.get(position).setTopicpraiseCustomList(list);
				adapter.notifyDataSetChanged();
				DBManager.getInstance().deleteHealthyTopicPraise(topicList.get(position).getId(), HtkHelper.getInstance().getCurrentUsernID());
				// The owner is told only when someone else owns the topic; the same check guards
				// the messages after a comment or a praise.
				if (!topicList.get(position).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
					SendCMDMessage.sendCMDMessageDeleteTopicPraise(id, topicList.get(position).getUserid());
				}
			}
			
			@Override
			public void onError(int errorNo, String strMsg) {
				// With a network the server's message is shown, otherwise a generic no-connection
				// text; the list and database are left unchanged, as in the other error callbacks.
				Log.d("删除话题点赞错误信息：", strMsg);
				if (NetUtils.hasNetwork(HealthTopicInfoTipsActivity.this)) {
					ToastUtil.show(HealthTopicInfoTipsActivity.this, strMsg);
				} else {
					ToastUtil.show(HealthTopicInfoTipsActivity.this, getString(R.string.comm_no_netconnect));
				}
			}
		});
	}
	/**
	 * 提交话题点评论
	 */
	protected void postComment() {
		// Builds a fresh dialog each time and points edText and text_number at its views;
		// insertTopicCommentList later reads edText, so the typed text is still read after the
		// dialog is dismissed.
		final Dialog d = new Dialog(HealthTopicInfoTipsActivity.this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(HealthTopicInfoTipsActivity.this).inflate(R.layout.act_me_details_info_dialog, null);
		edText = (EditText) view.findViewById(R.id.health_editor);
		edText.addTextChangedListener(mTextWatcher);
		sendComment = (Button) view.findViewById(R.id.comment_send);
		text_number = (TextView) view.findViewById(R.id.text_number);
		d.setCanceledOnTouchOutside(true);
		d.setContentView(view);
		d.show();
		
		Window dialogWindow = d.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Posted to run 100 ms later, after d.show(), so the keyboard is asked for once the editor
		// is in the shown dialog.
		edText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(edText, 0);
			}
		}, 100);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		lp.gravity = Gravity.BOTTOM;// 设置提示框的位置
		dialogWindow.setAttributes(lp);
		sendComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty comment only shows a hint and keeps the dialog open; otherwise the
				// dialog closes and code 5 starts the upload.
				if (edText.getText().toString().equals("")) {
					ToastUtil.show(HealthTopicInfoTipsActivity.this,
							getString(R.string.hea_comment_tips));
					return;
				}
				d.dismiss();
				findToken(5, 0);
				hideSoftKeyboard();
			}
		});
	}
	/**
	 * 提交话题点评论
	 * 
	 * @param token
	 */
	private void insertTopicCommentList(String token) {
		// Posts the current text of edText as context for the topic at position.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("topicid", topicList.get(position).getId());
		params.put("context", edText.getText().toString());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.INSERT_TOPICCOMMENTLIST,
				new ObjectCallBack<TopiccommentCustom>() {

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<TopiccommentCustom> list) {

					}

					@Override
					public void onSuccess(TopiccommentCustom object) {
						// Converts the server's comment into the list's comment-or-reply type:
						// type 0, both id and topiccommentid set to the new comment's id, and the
						// nickname taken from the local account record.
						VCommentCommentreplyCustom customs = new VCommentCommentreplyCustom();
						customs.setContext(object.getContext());
						customs.setCommentnickname(DBManager.getInstance()
								.getAccountById(
										HtkHelper.getInstance()
												.getCurrentUsernID())
								.getNickname());
						customs.setType(0);
						customs.setCommentuserid(HtkHelper.getInstance()
								.getCurrentUsernID());
						customs.setTopicid(object.getTopicid());
						customs.setUpdatedate(object.getUpdatedate());
						customs.setId(object.getId());
						customs.setTopiccommentid(object.getId());
						// Appended at the end without re-sorting; sortComment runs only on load
						// and on broadcasts.
						topicList.get(position)
								.getCommentCommentreplyCustom().add(customs);
						topicList.get(position).setUsericon(HtkHelper.getInstance().getCurrentUsernID());
						adapter.notifyDataSetChanged();
						if (position + 1 == topicList.size()) {
							mListView.setSelection(mListView.getBottom());
						} else {
							mListView.setSelectionFromTop(
									position + 2,
									mListView.getAdapter().getCount() * 10);
						}
						// Saved locally only after the server has accepted the comment.
						DBManager.getInstance().saveHealthyTopicCommect(customs);
						if (!topicList.get(position).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
							SendCMDMessage.sendCMDMessageUpdateTopicInfo(topicList.get(position), topicList.get(position).getUserid());
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("提交评论错误信息：", strMsg);
						if (NetUtils.hasNetwork(HealthTopicInfoTipsActivity.this)) {
							ToastUtil.show(HealthTopicInfoTipsActivity.this,
									strMsg);
						} else {
							ToastUtil
									.show(HealthTopicInfoTipsActivity.this,
											getString(R.string.comm_no_netconnect));
						}
					}
				});
	}

	/**
	 * 话题点赞
	 * 
	 * @param token
	 */
	protected void postPraise(String token) {
		// Same request shape as cancelpraise; success appends a local praise built from the server
		// record with the current user's nickname, then saves it and tells the topic's owner.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("topicid", topicList.get(position).getId());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.INSERT_TOPICPRAISE,
				new ObjectCallBack<TopicpraiseCustom>() {

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<TopicpraiseCustom> list) {

					}

					@Override
					public void onSuccess(TopicpraiseCustom object) {
						TopicpraiseCustom topicpraiseCustom = new TopicpraiseCustom();
						topicpraiseCustom.setNickname(DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getNickname());
						topicpraiseCustom.setTopicid(object.getTopicid());
						topicpraiseCustom.setId(object.getId());
						topicpraiseCustom.setUserid(object.getUserid());
						topicpraiseCustom.setCreatedate(object.getCreatedate());
						topicList.get(position).getTopicpraiseCustomList().add(topicpraiseCustom);
						topicList.get(position).setUsericon(HtkHelper.getInstance().getCurrentUsernID());
						adapter.notifyDataSetChanged();
						DBManager.getInstance().saveHealthyTopicPraise(topicpraiseCustom);
						if (!topicList.get(position).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
							SendCMDMessage.sendCMDMessageUpdateTopicInfo(topicList.get(position), topicList.get(position).getUserid());
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("提交话题点赞错误信息：", strMsg);
						if (NetUtils.hasNetwork(HealthTopicInfoTipsActivity.this)) {
							ToastUtil.show(HealthTopicInfoTipsActivity.this,
									strMsg);
						} else {
							ToastUtil
									.show(HealthTopicInfoTipsActivity.this,
											getString(R.string.comm_no_netconnect));
						}
					}
				});
	}
	/**
	 * 删除话题列表
	 * @param position
	 * @param string
	 */
	protected void delTopic(final int position, String string) {
		// Sends the topic's own user id, not the current user's, with the topic id; position here
		// is the parameter from the message, not the field.
		RequestParams params = new RequestParams();
		params.put("userid", topicList.get(position).getUserid());
		params.put("id", topicList.get(position).getId());
		params.put("token", string);
		new GetDataFromServer().postData(params, UrlManager.DELETE_MYTOPIC, new ObjectCallBack<TopicCustom>() {
			
			@Override
			public void onSuccessMsg(String msg) {
				
			}
			
			@Override
			public void onSuccess(List<TopicCustom> list) {
				
			}
			
			@Override
			public void onSuccess(TopicCustom object) {
				// Removes the topic, its praises and its comments from the database and announces
				// the deletion by command message before dropping the row; when the list empties
				// the tips view is shown.
				TopicCustom topicCustom = topicList.get(position);
				SendCMDMessage.sendCMDMessageDeleteTopic(topicCustom);
				DBManager.getInstance().deleteHealthyTopic(topicCustom.getId());
				DBManager.getInstance().deleteHealthyAllTopicPraise(topicCustom.getId());
				DBManager.getInstance().deleteHealthyTopicCommectByTopicid(topicCustom.getId());
				topicList.remove(position);
				adapter.notifyDataSetChanged();
				progress.dismiss();
				if (topicList.size() == 0) {
					tips.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError(int errorNo, String strMsg) {
				Log.d("删除話題错误：", strMsg);
				progress.dismiss();
				if (NetUtils.hasNetwork(HealthTopicInfoTipsActivity.this)) {
					ToastUtil.show(HealthTopicInfoTipsActivity.this, strMsg);
				}else {
					ToastUtil.show(HealthTopicInfoTipsActivity.this, getString(R.string.comm_no_netconnect));
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Waits 3 seconds on a new thread, then message 3 ends the load-more state on the
		// handler's thread; no data is fetched. If the sleep is interrupted no message is sent, so
		// setOnLoadMoreComplete is not called.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onRefresh() {
		// Same as onLoadMore, with message 2 ending the pull-to-refresh state.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * 广播接收
	 * 
	 */
	public class HealthyTopicBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the unread topics and their praise and comment lists the same way as
			// initView before merging.
			if (intent.getAction().equals("action_topicmsg")) {
				List<TopicCustom> unReadHealthyTopicList = DBManager
						.getInstance().getUnReadHealthyTopicList();
				for (int i = 0; i < unReadHealthyTopicList.size(); i++) {
					List<TopicpraiseCustom> healthyTopicPraiseList = DBManager
							.getInstance().getHealthyTopicPraiseList(
									unReadHealthyTopicList.get(i).getId());
					List<VCommentCommentreplyCustom> healthyTopicCommectList = DBManager
							.getInstance().getHealthyTopicCommectList(
									unReadHealthyTopicList.get(i).getId());
					unReadHealthyTopicList.get(i)
							.setTopicpraiseCustomList(healthyTopicPraiseList);
					unReadHealthyTopicList.get(i)
							.setCommentCommentreplyCustom(
									healthyTopicCommectList);
				}
				// Rows that are already shown are replaced in place, so they keep their list
				// position. New rows are inserted at index 0 one after another, so their order
				// flips. For example, new topics A then B appear as B, A above the old rows. The
				// stored row of a pending praise or comment moves down with its topic.
				List<TopicCustom> sortComment = sortComment(unReadHealthyTopicList);
				for (int i = 0; i < sortComment.size(); i++) {
					boolean in = false;
					for (int j = 0; j < topicList.size(); j++) {
						if (topicList.get(j).getId().equals(sortComment.get(i).getId())) {
							topicList.remove(j);
							topicList.add(j, sortComment.get(i));
							in = true;
							break;
						}
					}
					if (!in) {
						topicList.add(0, sortComment.get(i));
						position++;
					}
				}
				adapter.notifyDataSetChanged();
				// Runs after the merge, once the new topics are in the list, as in initView.
				DBManager.getInstance().deleteUnReadTopic("1");
			}
		}
	}
	
	/**
	 * 获取token
	 * @param type 操作类型
	 * 
	 */
	private void findToken(final int type, final int position){
		// Fetches a token asynchronously; on success type becomes the message code and the token
		// and position go into the bundle, so the action runs on the handler's thread. Only code 7
		// reads position; the other callers pass 0. Both error paths dismiss the progress dialog
		// and show the error text.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				Message msg = new Message();
				msg.what = type;
				msg.getData().putString("token", tokenInfo.getToken());
				msg.getData().putInt("position", position);
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(HealthTopicInfoTipsActivity.this, msg);
			}
			
			@Override
			public void onError(int errorNo, String strMsg) {
				progress.dismiss();
				ToastUtil.show(HealthTopicInfoTipsActivity.this, strMsg);
			}
		});
	}
	
	/**
	 * Keeps the comment to 100 characters and updates the counter label as the user types.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// temp is the whole text after the change, which afterTextChanged measures.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			editStart = edText.getSelectionStart();
			editEnd = edText.getSelectionEnd();
			// Below 100 the counter shows the live length, so 37 characters give (37/100); at
			// exactly 100 it shows (100/100).
			if (temp.length() < 100) {
				if (text_number != null) {
					text_number.setText("("
							+ String.valueOf(edText.getText().toString()
									.length()) + "/100)");
				}
			}
			if (temp.length() == 100) {
				if (text_number != null) {
					text_number.setText("(100/100)");
				}
			}
			// Past 100 a toast is shown and the character before the cursor is removed; these
			// edits run the watcher again with the shorter text, which updates the counter.
			if (temp.length() > 100) {
				ToastUtil.show(HealthTopicInfoTipsActivity.this,
						R.string.fra_me_textlong_more);
				editable.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edText.setText(editable);
				edText.setSelection(tempSelection);
			}
		}
	};

}
