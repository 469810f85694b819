/*
 * Shows one health topic passed in as JSON and lets the current user praise it, comment on it,
 * reply to comments and delete their own comments and replies. onCreate parses the topic into the
 * topic field and initView renders the author, text, time, images or video thumbnail, shared
 * article, praises and comments from it. Each user action calls findToken with an operation code;
 * the token arrives asynchronously and mHandler starts the matching request. Success callbacks
 * change the in-memory topic, redraw the affected section, update DBManager and send a CMD message
 * to the users concerned. Leaving the screen hands the changed topic back to the caller as JSON.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthTopicCommentAdapter;
import com.seldeto.medicalcare.adapter.HealthTopicImageGridAdapter;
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
import com.seldeto.medicalcare.domain.TopiccommentreplyCustom;
import com.seldeto.medicalcare.domain.TopicpraiseCustom;
import com.seldeto.medicalcare.domain.VCommentCommentreplyCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.TopicListViewCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.MyAsyncTaskGetPrise;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.TopicImgDownloadTask;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PopMenu;
import com.seldeto.medicalcare.widget.viewpager.ImagePagerActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener for the praise/comment button and the shared article
 * card, and its own item listener for the comment list.
 */
public class Me_MyTopicItemActivity extends BaseActivity implements OnItemClickListener,
		OnClickListener, OnPreparedListener {

	private Button sendComment;
	private ProgressDialogUtils progress;
	private TopicImgDownloadTask task;
	private ImageView me_icon, video_image, shareimg;
	private TextView name, text_number, content, time, shareContext,
			topicprise, tv_fause;
	private LinearLayout iv_comment_and_praise, shareitem, topicpraiseitem;
	private RelativeLayout rl_praise_view;
	private ListView topicCommentList;
	private EditText edText;
	private ExpandGridView gridView;
	private RelativeLayout rl_play;
	/**
	 * Single in-memory model for the screen: every success callback edits it in place and the
	 * show* methods redraw from it, and it is what the back handlers serialize into the result.
	 */
	private TopicCustom topic;
	private NormalTopBar normalTopBar;
	private ScrollView sv_topicview;
	/** 话题评论区回复列表 **/
	private HealthTopicCommentAdapter commentAdapter;
	/**
	 * Rebuilt on every tap of the praise/comment button; its callback dismisses it after each
	 * choice.
	 */
	private PopMenu popMenu;
	/** 是否点赞 **/
	private boolean praiseclick = false;
	/**
	 * Read from the "userid" extra and sent as frienduserid by findAccount, so the avatar fallback
	 * looks up this id rather than topic.getUserid().
	 */
	private String userid;
	Date date = new Date();
	/**
	 * Gives local reply rows a 24-hour "yyyy-MM-dd HH:mm:ss" timestamp taken from the device
	 * clock, because the reply response's own date is not copied.
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	OnItemClickListener popmenuItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				if (praiseclick) {
					findToken(4, null);
				} else {
					findToken(6, null);
				}
				break;
			case 1:
				postComment();
				break;
			default:
				break;
			}
			popMenu.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mytopic_details_item);
		progress = new ProgressDialogUtils(Me_MyTopicItemActivity.this);
		task = new TopicImgDownloadTask(Me_MyTopicItemActivity.this);
		userid = getIntent().getStringExtra("userid");
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_item);
		normalTopBar.setTile(R.string.fra_me_mytopic_info);
		// The "list" extra holds one topic, not a list, and the caller must supply it: the loop
		// below reads topic and its praise list without a null check.
		Type type = new TypeToken<TopicCustom>() {
		}.getType();
		topic = new Gson().fromJson(getIntent().getStringExtra("list"), type);
		// Sets praiseclick when any praise belongs to the current user, e.g. with three praises
		// and the second one by this user the loop sets it and stops; the flag drives the
		// praise/cancel choice and the "ispraise" result.
		for (int i = 0; i < topic.getTopicpraiseCustomList().size(); i++) {
			if (topic.getTopicpraiseCustomList().get(i).getUserid()
					.equals(HtkHelper.getInstance().getCurrentUsernID())) {
				praiseclick = true;
				break;
			}
		}
		// initEvent only needs normalTopBar, which is bound above; initView must run after topic
		// has been parsed because every show* method reads it.
		initEvent();
		initView();
	}

	private void initView() {
		tv_fause = (TextView) findViewById(R.id.tv_fause);
		sv_topicview = (ScrollView) findViewById(R.id.sv_topicview);
		name = (TextView) findViewById(R.id.name);
		video_image = (ImageView) findViewById(R.id.video_image);
		// The author's own account comes from AccountDao and anyone else from the contacts in
		// UserDao; the true name is preferred over the nickname, and the topic's nickname is used
		// when neither store has the author.
		Account account = null;
		if (HtkHelper.getInstance().getCurrentUsernID().equals(topic.getUserid())) {
			AccountDao accountDao = new AccountDao(this);
			account = accountDao.getAccountById(topic.getUserid());
		} else {
			UserDao userDao = new UserDao(this);
			account = userDao.getContactById(topic.getUserid());
		}
		if (account != null) {
			name.setText(!TextUtils.isEmpty(account.getTruename()) ? account
					.getTruename() : account.getNickname());
		} else {
			name.setText(topic.getNickname());
		}
		me_icon = (ImageView) findViewById(R.id.topic_icon);
		//优先加载话题所带的头像
		if(!TextUtils.isEmpty(topic.getAvatar())){
			ImageLoader.getInstance().displayImage(topic.getAvatar(), me_icon);
		}else{//若话题本身没带头像，则到帐号表中去寻找
			// Avatar order: the topic's own avatar, then the stored account's small avatar, then a
			// fixed drawable for account types 0, 1 and 2; any other type keeps the layout's
			// default image.
			Account userAccount = null;
			if (topic.getUserid().equals(
					HtkHelper.getInstance().getCurrentUsernID())) {
				AccountDao accountDao = new AccountDao(this);
				userAccount = accountDao.getAccountById(topic.getUserid());
			} else {
				UserDao userDao = new UserDao(this);
				userAccount = userDao.getContactById(topic.getUserid());
			}
			if(userAccount!=null){
				if (!TextUtils.isEmpty(userAccount.getShrinkavatar())) {//加载话题发布人的小图像地址
					ImageLoader.getInstance().displayImage(userAccount.getShrinkavatar(), me_icon);
				} else if (userAccount.getType() == 0) //无图像则加载固定图像
					me_icon.setImageResource(R.drawable.dazong);
				else if (userAccount.getType() == 1) {
					me_icon.setImageResource(R.drawable.doctor);

				} else if (userAccount.getType() == 2)
					me_icon.setImageResource(R.drawable.jingjiren);
			}else{//若帐号表中没有该帐号，则去网络上寻找
				// No local record, so the avatar is fetched from the server: code 0 makes mHandler
				// call findAccount once a token is available.
				findToken(0, null);
			}
			
		}

		// Empty topic text hides the view so that it takes no space; an empty update date leaves
		// the time view as the layout sets it.
		content = (TextView) findViewById(R.id.content);
		if (!TextUtils.isEmpty(topic.getContext())) {
			content.setVisibility(View.VISIBLE);
			content.setText(topic.getContext());
		} else {
			content.setVisibility(View.GONE);
		}
		time = (TextView) findViewById(R.id.time);
		if (!TextUtils.isEmpty(topic.getUpdatedate())) {
			String s = DateUtils.SwitchDate(topic.getUpdatedate());
			time.setText(s);
		}
		// Clicks on this button and on the shared article card both arrive in onClick, which
		// switches on the view id.
		iv_comment_and_praise = (LinearLayout) findViewById(R.id.iv_comment_and_praise);
		iv_comment_and_praise.setOnClickListener(this);
		gridView = (ExpandGridView) findViewById(R.id.vgv);
		rl_play = (RelativeLayout) findViewById(R.id.rl_play);
		rl_praise_view = (RelativeLayout) findViewById(R.id.rl_praise_view);
		topicprise = (TextView) findViewById(R.id.hea_topicprise);
		topicpraiseitem = (LinearLayout) findViewById(R.id.hea_topic_comment_listp);
		topicCommentList = (ListView) findViewById(R.id.topiccomment_listview);
		// Each comment row opens either the delete dialog or the reply dialog, depending on who
		// wrote it.
		topicCommentList.setOnItemClickListener(this);
		shareitem = (LinearLayout) findViewById(R.id.hea_news_share);
		shareitem.setOnClickListener(this);
		shareimg = (ImageView) findViewById(R.id.shareimg);
		shareContext = (TextView) findViewById(R.id.hea_share_newscontext);
		// These run last because they use the views bound above; showPraise, showComment and
		// showImageOfVideoFile are called again after changes or read topic state each time.
		showPraise();
		showComment();
		showTopicFile();
		showImageOfVideoFile();
	}

	/** 对帐号不存在的进行网络寻找，并加载其头像 **/
	private void findAccount(final String token) {
		// Asks the server for one account by id and applies the same avatar fallback as initView;
		// a failed request changes nothing, so the default image stays.
		RequestParams params = new RequestParams();
		params.put("frienduserid", userid);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {

					// Runs only when the server returns a single account; the list and message
					// callbacks are not used by this request.
					@Override
					public void onSuccess(Account account) {
						//加载头像
						if (!TextUtils.isEmpty(account.getShrinkavatar())) {
							ImageLoader.getInstance().displayImage(
									account.getShrinkavatar(), me_icon);
						} else if (account.getType() == 0)
							me_icon.setImageResource(R.drawable.dazong);
						else if (account.getType() == 1) {
							me_icon.setImageResource(R.drawable.doctor);

						} else if (account.getType() == 2)
							me_icon.setImageResource(R.drawable.jingjiren);
					}

					@Override
					public void onSuccess(List<Account> list) {

					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onError(int code, String msg) {

					}
				});
	}

	/**
	 * Only the first file decides the mode: a video thumbnail URL there shows the play area with
	 * that thumbnail and hides the grid, otherwise every file goes into the image grid; a null or
	 * empty file list hides both.
	 */
	private void showImageOfVideoFile() {
		if (topic.getTopicFileList() != null
				&& topic.getTopicFileList().size() > 0) {
			if (!TextUtils.isEmpty(topic.getTopicFileList().get(0)
					.getVideothimbimgurl())) {
				rl_play.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						topic.getTopicFileList().get(0).getVideothimbimgurl(),
						video_image);

			} else {
				rl_play.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new HealthTopicImageGridAdapter(topic
						.getTopicFileList(), this));
				gridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The URL list is rebuilt from the topic's files on each tap, so the pager
						// always gets the full set and starts at the tapped image.
						List<String> listViews = new ArrayList<String>();
						for (int i = 0; i < topic.getTopicFileList().size(); i++) {
							listViews.add(topic.getTopicFileList().get(i)
									.getUrl());
						}
						Intent intent = new Intent();
						intent.putStringArrayListExtra("list",
								(ArrayList<String>) listViews);
						// The pager receives the position as a String together with type 1, e.g.
						// tapping the third image sends "2".
						intent.putExtra("position", String.valueOf(position));
						intent.putExtra("type", 1);
						intent.setClass(Me_MyTopicItemActivity.this,
								ImagePagerActivity.class);
						startActivity(intent);

					}
				});
			}

		} else {
			gridView.setVisibility(View.GONE);
			rl_play.setVisibility(View.GONE);

		}

	}

	/**
	 * Only the first press of a held Back key is handled. It returns RESULT_OK with the
	 * edited topic as JSON, the caller's "position" (0 if it was not passed) and "ispraise" as "1"
	 * or "0". The top bar back button in initEvent builds the same result, so the two must stay in
	 * step.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Type type = new TypeToken<TopicCustom>() {
			}.getType();
			String s = new Gson().toJson(topic, type);
			setResult(
					RESULT_OK,
					new Intent().putExtra("topic", s)
							.putExtra("position",
									getIntent().getExtras().getInt("position"))
							.putExtra("ispraise", praiseclick ? "1" : "0"));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showTopicFile() {
		// The shared article card is shown only when shareid is non-empty; the title is set only
		// when present and the thumbnail only when the image string is non-empty.
		if (topic.getShareid() != null && !topic.getShareid().equals("")) {
			shareitem.setVisibility(View.VISIBLE);
			if (topic.getArticleTitle() != null)
				shareContext.setText(topic.getArticleTitle());
			if (topic.getArticleImgUrls() != null
					&& !topic.getArticleImgUrls().equals("")) {
				// The image string holds ';'-separated URLs and only the first is displayed, e.g.
				// "a.jpg;b.jpg" shows a.jpg.
				String[] img = topic.getArticleImgUrls().split(";");
				shareimg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						img[0], shareimg);
			} else {
				shareimg.setVisibility(View.GONE);
			}
		} else {
			shareitem.setVisibility(View.GONE);

		}
	}

	private void showPraise() {
		// Assumes the praise list is never null; it hides the praise area when the list is empty,
		// which happens after the last praise is cancelled.
		if (topic.getTopicpraiseCustomList().size() > 0) {
			rl_praise_view.setVisibility(View.VISIBLE);
			List<TopicpraiseCustom> pr = topic.getTopicpraiseCustomList();
			// The text view is tagged with the topic id and filled by MyAsyncTaskGetPrise from the
			// praise list; a new task is started on every redraw.
			topicprise.setTag(topic.getId());
			MyAsyncTaskGetPrise priseTask = new MyAsyncTaskGetPrise();
			priseTask.setTopicPri(topicprise);
			priseTask.setTpc(pr);
			priseTask.execute("");
		} else {
			rl_praise_view.setVisibility(View.GONE);
		}
	}

	private void showComment() {
		if (topic.getCommentCommentreplyCustom() != null
				&& topic.getCommentCommentreplyCustom().size() != 0) {
			topicpraiseitem.setVisibility(View.VISIBLE);
			// A new adapter is built over the topic's own list each time, so callers change that
			// list first and then call this to redraw.
			commentAdapter = new HealthTopicCommentAdapter(this, topic.getCommentCommentreplyCustom());
			topicCommentList.setAdapter(commentAdapter);
			commentAdapter.notifyDataSetChanged();
		} else {
			topicpraiseitem.setVisibility(View.GONE);

		}
	}

	private void initEvent() {
		// Same result as onKeyDown: the serialized topic, the caller's "position" and the praise
		// flag as "1" or "0".
		normalTopBar.setOnBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Type type = new TypeToken<TopicCustom>() {
				}.getType();
				String s = new Gson().toJson(topic, type);
				setResult(
						RESULT_OK,
						new Intent().putExtra("topic", s)
								.putExtra(
										"position",
										getIntent().getExtras().getInt(
												"position"))
								.putExtra("ispraise", praiseclick ? "1" : "0"));
				finish();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions index the topic's comment list directly because the adapter in showComment
		// is built over that same list.
		getCommentAndReply(position);
	}

	protected void getCommentAndReply(final int position) {
		// && binds tighter than ||, so a row counts as the user's own when it is a comment (type
		// 0) whose commentnickname matches the current account's nickname, or a reply (type 1)
		// whose replynickname matches it; the match is on nicknames, not ids.
		if ((topic.getCommentCommentreplyCustom().get(position)
				.getCommentnickname() != null && topic
				.getCommentCommentreplyCustom()
				.get(position)
				.getCommentnickname()
				.equals(DBManager
						.getInstance()
						.getAccountById(
								HtkHelper.getInstance().getCurrentUsernID())
						.getNickname()))
				&& topic.getCommentCommentreplyCustom().get(position).getType() == 0
				|| (topic.getCommentCommentreplyCustom().get(position)
						.getReplynickname() != null
						&& topic.getCommentCommentreplyCustom().get(position)
								.getReplynickname()
								.equals(DBManager
										.getInstance()
										.getAccountById(
												HtkHelper.getInstance()
														.getCurrentUsernID())
										.getNickname()) && topic
						.getCommentCommentreplyCustom().get(position).getType() == 1)) {
			// For the user's own row, a dialog offers deletion; e.g. a type 1 row with the user's
			// nickname as replynickname leads to findToken(3, row).
			final Dialog d = new Dialog(this, R.style.MyDialogStyle);
			View v = LayoutInflater.from(Me_MyTopicItemActivity.this).inflate(
					R.layout.act_healthcomment_delbutton, null);
			TextView tvdel = (TextView) v
					.findViewById(R.id.hea_comment_delbutton);
			d.setCanceledOnTouchOutside(true);
			d.setContentView(v);
			d.show();
			tvdel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replies (type 1) are removed through deleteTopicCommentReply and comments
					// through deleteTopicComment, which also drops their replies.
					if (topic.getCommentCommentreplyCustom().get(position)
							.getType() == 1) {
						findToken(3, topic.getCommentCommentreplyCustom().get(
								position));
					} else {
						findToken(2, topic.getCommentCommentreplyCustom().get(
								position));

					}
					d.dismiss();
				}
			});
		} else {
			// For someone else's row, a bottom dialog opens for a reply; its editor replaces the
			// shared edText and text_number fields, which the watcher and insertTopicCommentReply
			// read.
			final Dialog d = new Dialog(this, R.style.MyDialogStyle);
			View view = LayoutInflater.from(Me_MyTopicItemActivity.this)
					.inflate(R.layout.act_me_details_info_dialog, null);
			edText = (EditText) view.findViewById(R.id.health_editor);
			edText.addTextChangedListener(mTextWatcher);
			text_number = (TextView) view.findViewById(R.id.text_number);
			// The hint names the person being answered: for a comment, its author from
			// commentuserid or commentnickname; for a reply, the reply's author from userid or
			// replynickname. A non-empty contact nickname wins over the name stored on the row.
			if (topic.getCommentCommentreplyCustom().get(position).getType() == 0) {
				String contactNickName = AccountUtils.getContactNickName(false,
						null, topic.getCommentCommentreplyCustom().get(position)
								.getCommentuserid());
				String name = TextUtils.isEmpty(contactNickName) ? 
						topic.getCommentCommentreplyCustom().get(position)
						.getCommentnickname() : contactNickName;
				edText.setHint(getString(R.string.hea_reply)
						+ name + ":");
			} else {
				String contactNickName = AccountUtils.getContactNickName(false, null, 
						topic.getCommentCommentreplyCustom().get(position).getUserid());
				String name = TextUtils.isEmpty(contactNickName) ?
						topic.getCommentCommentreplyCustom().get(position).getReplynickname() : contactNickName;
				edText.setHint(getString(R.string.hea_reply)
						+ name + ":");
			}
			Button button = (Button) view.findViewById(R.id.comment_send);
			d.setCanceledOnTouchOutside(true);
			d.setContentView(view);
			d.show();
			// Deferred by 100 ms so that the editor is on screen when the keyboard is requested.
			edText.postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) Me_MyTopicItemActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edText, 0);

				}
			}, 100);
			// The window is made full width, content height and pinned to the bottom; this is done
			// after show() and before the first reply is sent.
			Window dialogWindow = d.getWindow();
			WindowManager.LayoutParams layoutParams = dialogWindow
					.getAttributes();
			layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.BOTTOM;
			dialogWindow.setAttributes(layoutParams);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a completely empty editor is refused; text of spaces is sent.
					if (edText.getText().toString().equals("")) {
						ToastUtil.show(Me_MyTopicItemActivity.this, getString(R.string.hea_comment_tips));
					} else {
						d.dismiss();
						// The row goes through the token lookup to insertTopicCommentReply, which
						// reads the text from edText at that point, so the editor must keep its
						// text after the dialog closes.
						findToken(1, topic.getCommentCommentreplyCustom().get(position));
						edText.clearFocus();

					}
				}

			});

		}
	}

	private void insertTopicCommentReply(final VCommentCommentreplyCustom custom, // 提交自己的评论回复
			final String token) {
		// The replied-to user is byuserid: a reply's author (userid) when answering a reply, or
		// the comment's author (commentuserid) when answering a comment; both cases send the row's
		// topiccommentid.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		if (custom.getType() == 1) {
			params.put("byuserid", custom.getUserid());
			params.put("topicCommentid", custom.getTopiccommentid());
		} else {
			params.put("byuserid", custom.getCommentuserid());
			params.put("topicCommentid", custom.getTopiccommentid());
		}
		params.put("context", edText.getText().toString());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.INSERT_TOPICCOMMENTREPLY,
				new ObjectCallBack<TopiccommentreplyCustom>() {

					@Override
					public void onSuccess(TopiccommentreplyCustom list) {
						// On success a local reply row of type 1 is built, so the list shows the
						// reply without reloading the topic.
						VCommentCommentreplyCustom replycustom = new VCommentCommentreplyCustom();
						replycustom.setContext(list.getContext());
						if (custom.getType() == 0) {
							replycustom.setCommentnickname(custom
									.getCommentnickname());
						}else{
							replycustom.setCommentnickname(custom
									.getReplynickname());
						}
						replycustom.setType(1);
						replycustom.setUserid(HtkHelper.getInstance()
								.getCurrentUsernID());
						if (custom.getType() == 1) {
							replycustom.setByuserid(custom.getUserid());
							replycustom.setByusernickname(custom
									.getReplynickname());
						} else {
							replycustom.setByusernickname(custom
									.getCommentnickname());
							replycustom.setByuserid(custom
									.getCommentuserid());
						}
						replycustom.setCommentuserid(custom.getCommentuserid());
						replycustom.setTopicid(topic.getId());
						replycustom.setUpdatedate(format.format(new Date()));
						replycustom.setId(list.getId());
						// Keeps every reply grouped under its top-level comment: replying to
						// comment C1 stores C1's id, replying to a reply under C1 stores that
						// reply's topiccommentid, which is C1 again.
						replycustom.setTopiccommentid(custom.getType() == 1 ? custom.getTopiccommentid() : custom.getId());
						replycustom
								.setReplynickname(DBManager
										.getInstance()
										.getAccountById(
												HtkHelper.getInstance()
														.getCurrentUsernID())
										.getNickname());
						// This later call overwrites the nickname set in the branch above, so the
						// stored commentnickname is always the source row's commentnickname.
						replycustom.setCommentnickname(custom
								.getCommentnickname());
						// Order matters: the list is changed before showComment redraws it, and
						// the same row object is then written to the local database.
						topic.getCommentCommentreplyCustom().add(replycustom);
						topic.setUsericon(HtkHelper.getInstance()
								.getCurrentUsernID());
						showComment();
						DBManager.getInstance().saveHealthyTopicCommect(
								replycustom);
						// The CMD message goes to the user who was answered, the same id sent as
						// byuserid.
						if (custom.getType() == 1) {
							SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic,
									custom.getUserid());
						} else {
							SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic,
									custom.getCommentuserid());
						}
						InputMethodManager imm = (InputMethodManager) Me_MyTopicItemActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								edText.getWindowToken(), 0);
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("提交回复错误信息：", msg);
						if (NetUtils.hasNetwork(Me_MyTopicItemActivity.this))
							ToastUtil.show(Me_MyTopicItemActivity.this, msg);
						else
							ToastUtil.show(Me_MyTopicItemActivity.this,
									getString(R.string.comm_no_netconnect));
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<TopiccommentreplyCustom> list) {
						
					}
				});

	}

	private void deleteTopicComment(final VCommentCommentreplyCustom custom,
			final String token) {
		// Deletes by the row's id; on success the topic owner is told, the comment and its replies
		// are removed from the database and then from the list.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("id", custom.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.DELETE_TOPICCOMMENT,
				new ObjectCallBack<TopiccommentCustom>() {

					@Override
					public void onSuccess(TopiccommentCustom list) {
						String id = custom.getId();
						SendCMDMessage.sendCMDMessageDeleteTopicComment(id,
								topic.getUserid());
						DBManager.getInstance()
								.deleteTopicCommectAndReply(id);
						topic.getCommentCommentreplyCustom().remove(custom);
						// Drops every row whose topiccommentid equals the deleted id, which
						// removes the comment's replies and also the comment itself, since new
						// comments store their own id there. E.g. rows C1, R1 (under C1), C2
						// become just C2. Every remaining row needs a non-null topiccommentid.
						List<VCommentCommentreplyCustom> vcm = new ArrayList<VCommentCommentreplyCustom>();
						for (int i = 0; i < topic.getCommentCommentreplyCustom()
								.size(); i++) {
							if (!topic.getCommentCommentreplyCustom().get(i)
									.getTopiccommentid().equals(id)) {
								vcm.add(topic.getCommentCommentreplyCustom().get(
										i));
							}
						}
						// The filtered list replaces the topic's list before the redraw, because
						// showComment builds its adapter from the topic.
						topic.setCommentCommentreplyCustom(vcm);
						showComment();
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("删除话题评论信息：", msg);
						if (NetUtils.hasNetwork(Me_MyTopicItemActivity.this))
							ToastUtil.show(Me_MyTopicItemActivity.this, msg);
						else
							ToastUtil.show(Me_MyTopicItemActivity.this,
									getString(R.string.comm_no_netconnect));
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<TopiccommentCustom> list) {
						
					}
				});
	}

	private void deleteTopicCommentReply(
			final VCommentCommentreplyCustom custom, String token) {
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("id", custom.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.DELETE_TOPICCOMMENTREPLY,
				new ObjectCallBack<TopiccommentreplyCustom>() {

					@Override
					public void onSuccess(TopiccommentreplyCustom list) {
						// Both the topic owner and the user who was answered (byuserid) are
						// notified of the removed reply.
						SendCMDMessage.sendCMDMessageDeleteTopicComment(
								custom.getId(), topic.getUserid());
						SendCMDMessage.sendCMDMessageDeleteTopicComment(
								custom.getId(), custom.getByuserid());
						DBManager.getInstance().deleteHealthyTopicCommect(
								custom.getId());
						// Only this one row goes; other replies under the same comment are kept.
						topic.getCommentCommentreplyCustom().remove(custom);
						showComment();
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("删除话题回复信息：", msg);
						if (NetUtils.hasNetwork(Me_MyTopicItemActivity.this))
							ToastUtil.show(Me_MyTopicItemActivity.this, msg);
						else
							ToastUtil.show(Me_MyTopicItemActivity.this,
									getString(R.string.comm_no_netconnect));

					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<TopiccommentreplyCustom> list) {
						
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_comment_and_praise:
			// Both branches build the same two-item menu and differ only in the addTopicItem
			// argument: 1 when the topic is already praised, 0 otherwise.
			if (praiseclick) {
				popMenu = new PopMenu(Me_MyTopicItemActivity.this, 2);
				popMenu.addTopicItem(1);
				popMenu.setOnItemClickCallBack(new TopicListViewCallBack() {

					@Override
					public void click(View v) {
						switch (v.getId()) {
						// praiseclick is read again at tap time: a praised topic goes to
						// cancelpraise (code 4), otherwise to postPraise (code 6).
						case R.id.rl_popview_left:
							if (praiseclick) {
								findToken(4, null);
							} else {
								findToken(6, null);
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
			} else {
				popMenu = new PopMenu(Me_MyTopicItemActivity.this, 2);
				popMenu.addTopicItem(0);
				popMenu.setOnItemClickCallBack(new TopicListViewCallBack() {

					@Override
					public void click(View v) {
						switch (v.getId()) {
						case R.id.rl_popview_left:
							if (praiseclick) {
								findToken(4, null);
							} else {
								findToken(6, null);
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
			break;
		case R.id.hea_news_share:
			// The article screen gets the share id and the raw ';'-separated image string, or
			// "noimg" when there is none.
			Intent intent = new Intent();
			intent.putExtra("id", topic.getShareid());
			if (topic.getArticleImgUrls() != null
					&& !topic.getArticleImgUrls().equals("")) {
				intent.putExtra("img", topic.getArticleImgUrls());
			} else {
				intent.putExtra("img", "noimg");
			}
			intent.setClass(Me_MyTopicItemActivity.this, HealthNews_WebContentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	protected void postComment() {
		final Dialog d = new Dialog(Me_MyTopicItemActivity.this,
				R.style.MyDialogStyle);
		// Uses the same layout as the reply dialog without a hint, and replaces the shared edText,
		// text_number and sendComment fields with this dialog's views.
		View view = LayoutInflater.from(Me_MyTopicItemActivity.this).inflate(
				R.layout.act_me_details_info_dialog, null);
		edText = (EditText) view.findViewById(R.id.health_editor);
		edText.addTextChangedListener(mTextWatcher);
		text_number = (TextView) view.findViewById(R.id.text_number);
		sendComment = (Button) view.findViewById(R.id.comment_send);
		d.setCanceledOnTouchOutside(true);
		d.setContentView(view);
		d.show();
		edText.setOnClickListener(this);
		edText.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) Me_MyTopicItemActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edText, 0);

			}
		}, 100);
		Window dialogWindow = d.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(layoutParams);
		sendComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a tip; otherwise the dialog closes and code 5 leads to
				// insertTopicCommentList, which reads the text from edText.
				if (edText.getText().toString().equals("")) {
					ToastUtil.show(Me_MyTopicItemActivity.this,
							getString(R.string.hea_comment_tips));
				} else {
					d.dismiss();
					findToken(5, null);
					InputMethodManager imm = (InputMethodManager) Me_MyTopicItemActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							edText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					edText.clearFocus();
				}
			}
		});
	}

	protected void cancelpraise(final String token) {
		// Cancels the current user's praise on this topic; on success the local list, the database
		// and the topic owner are updated.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("topicid", topic.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.DELETE_TOPIC_PRAISE,
				new ObjectCallBack<TopicpraiseCustom>() {

					@Override
					public void onSuccess(TopicpraiseCustom list) {
						// Cleared before the list is rebuilt, so the menu offers praise again and
						// the back result reports "0".
						praiseclick = false;
						String praiseid = "";
						List<TopicpraiseCustom> vcm = new ArrayList<TopicpraiseCustom>();
						// Keeps every praise not by the current user and records the id of the
						// matching one, e.g. praises by A, the user and B leave A and B and
						// praiseid holds the user's praise id.
						for (int i = 0; i < topic.getTopicpraiseCustomList().size(); i++) {
							if (!topic.getTopicpraiseCustomList().get(i)
									.getUserid()
									.equals(HtkHelper.getInstance()
											.getCurrentUsernID())) {
								vcm.add(topic.getTopicpraiseCustomList().get(i));
							} else {
								praiseid = topic.getTopicpraiseCustomList()
										.get(i).getId();
							}
						}
						topic.setTopicpraiseCustomList(vcm);
						showPraise();
						// The local record is deleted by topic id and user id, not by the praise
						// id found above.
						DBManager
								.getInstance()
								.deleteHealthyTopicPraise(
										topic.getId(),
										HtkHelper.getInstance()
												.getCurrentUsernID());
						// No CMD message is sent when users cancel the praise on their own topic.
						if (!topic.getUserid()
								.equals(HtkHelper.getInstance().getCurrentUsernID())) {
							SendCMDMessage.sendCMDMessageDeleteTopicPraise(
									praiseid, topic.getUserid());
						}
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("话题取消点赞错误信息：", msg);
						if (NetUtils.hasNetwork(Me_MyTopicItemActivity.this))
							ToastUtil.show(Me_MyTopicItemActivity.this, msg);
						else
							ToastUtil.show(Me_MyTopicItemActivity.this,
									getString(R.string.comm_no_netconnect));
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<TopicpraiseCustom> list) {
						
					}
				});

	}

	private void insertTopicCommentList(final String token) {
		// Posts a top-level comment with the editor text; on success a type 0 row is added
		// locally, saved and announced to the topic owner.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("topicid", topic.getId());
		params.put("context", edText.getText().toString());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.INSERT_TOPICCOMMENTLIST,
				new ObjectCallBack<TopiccommentCustom>() {

					@Override
					public void onSuccess(TopiccommentCustom list) {
						// The nickname comes from the current account in DBManager, and the ids
						// and date come from the server response.
						VCommentCommentreplyCustom replycustom = new VCommentCommentreplyCustom();
						replycustom.setContext(list.getContext());
						replycustom.setCommentnickname(DBManager.getInstance()
								.getAccountById(
										HtkHelper.getInstance()
												.getCurrentUsernID())
								.getNickname());
						replycustom.setType(0);
						replycustom.setCommentuserid(HtkHelper.getInstance()
								.getCurrentUsernID());
						replycustom.setTopicid(list.getTopicid());
						replycustom.setUpdatedate(list.getUpdatedate());
						replycustom.setId(list.getId());
						// A comment uses its own id as topiccommentid, which deleteTopicComment
						// relies on when it filters a comment and its replies.
						replycustom.setTopiccommentid(list.getId());
						topic.getCommentCommentreplyCustom().add(replycustom);
						topic.setUsericon(HtkHelper.getInstance()
								.getCurrentUsernID());
						showComment();
						DBManager.getInstance().saveHealthyTopicCommect(
								replycustom);
						// No CMD message is sent when users comment on their own topic.
						if (!topic.getUserid()
								.equals(HtkHelper.getInstance().getCurrentUsernID())) {
							SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic,
									topic.getUserid());
						}
						// The comment list is made focusable and asked to take focus, moving focus
						// from the editor to the list.
						topicCommentList.setFocusable(true);
						topicCommentList.setFocusableInTouchMode(true);
						topicCommentList.requestFocus();
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("提交评论错误信息：", msg);
						if (NetUtils.hasNetwork(Me_MyTopicItemActivity.this))
							ToastUtil.show(Me_MyTopicItemActivity.this, msg);
						else
							ToastUtil.show(Me_MyTopicItemActivity.this,
									getString(R.string.comm_no_netconnect));

					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<TopiccommentCustom> list) {
						
					}
				});

	}

	private void postPraise(final String token) {
		// Adds the current user's praise; on success a local praise built from the response is
		// added, shown, saved and announced.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("topicid", topic.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.INSERT_TOPICPRAISE,
				new ObjectCallBack<TopicpraiseCustom>() {

					@Override
					public void onSuccess(TopicpraiseCustom list) {
						praiseclick = true;
						ToastUtil.show(Me_MyTopicItemActivity.this, "点赞成功");
						// Only the nickname is taken from the local account; ids, user and date
						// come from the server response.
						TopicpraiseCustom tpc = new TopicpraiseCustom();
						tpc
								.setNickname(DBManager
										.getInstance()
										.getAccountById(
												HtkHelper.getInstance()
														.getCurrentUsernID())
										.getNickname());
						tpc.setTopicid(list.getTopicid());
						tpc.setId(list.getId());
						tpc.setUserid(list.getUserid());
						tpc.setCreatedate(list.getCreatedate());
						// Appended without checking for an existing praise by this user; the menu
						// only offers praise while praiseclick is false.
						topic.getTopicpraiseCustomList().add(tpc);
						topic.setUsericon(HtkHelper.getInstance()
								.getCurrentUsernID());
						showPraise();
						rl_praise_view.setFocusable(true);
						rl_praise_view.setFocusableInTouchMode(true);
						rl_praise_view.requestFocus();
						// Scrolls the page to the top of tv_fause after the praise area has been
						// redrawn.
						sv_topicview.scrollTo(0, tv_fause.getTop());
						DBManager.getInstance().saveHealthyTopicPraise(tpc);
						if (!topic.getUserid()
								.equals(HtkHelper.getInstance().getCurrentUsernID())) {
							SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic,
									topic.getUserid());
						}
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("提交话题点赞错误信息：", msg);
						if (NetUtils.hasNetwork(Me_MyTopicItemActivity.this))
							ToastUtil.show(Me_MyTopicItemActivity.this, msg);
						else
							ToastUtil.show(Me_MyTopicItemActivity.this,
									getString(R.string.comm_no_netconnect));

					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<TopicpraiseCustom> list) {
						
					}
				});
	}

	/**
	 * Every server action goes through here. The token is fetched asynchronously, then optType and
	 * the target object are posted to mHandler, which picks the request: 0 find account, 1 reply,
	 * 2 delete comment, 3 delete reply, 4 cancel praise, 5 new comment, 6 praise. If the token
	 * lookup fails nothing is posted, so the action does not run, and the error is shown.
	 */
	private void findToken(final int optType, final Object object) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo tinfo) {
				// Hands the operation to mHandler instead of calling the request here, so every
				// request starts from the handler's thread and the token travels in the message
				// bundle.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", tinfo.getToken());
				msg.obj = object;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtil.show(Me_MyTopicItemActivity.this, msg);
			}

			@Override
			public void onError(String msg) {
				ToastUtil.show(Me_MyTopicItemActivity.this, msg);
			}
		});
	}

	/**
	 * Shared by both input dialogs: it keeps the editor at 100 characters at most and updates the
	 * "(n/100)" counter.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Remembers the text after each change for the length checks in afterTextChanged.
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
			// text_number exists only after a dialog has been opened, hence the null checks; e.g.
			// 37 characters shows "(37/100)".
			if (temp.length() < 100) {
				if (text_number != null)
					text_number.setText("("
							+ String.valueOf(edText.getText().toString()
									.length()) + "/" + 100 + ")");
			}
			if (temp.length() == 100) {
				if (text_number != null)
					text_number.setText("(100/100)");
			}
			// 删除多余输入的字（不会显示出来）
			if (temp.length() > 100) {
				// Above the limit the user is warned, the text from just before the cursor to the
				// selection end is deleted, and the text is set again with the cursor moved back.
				ToastUtil.show(Me_MyTopicItemActivity.this,
						R.string.fra_me_textlong_more);
				// E.g. typing a 101st character at the end deletes the range 100 to 101, which
				// removes that character.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edText.setText(s);
				edText.setSelection(tempSelection);
			}
		}

	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts the prepared media with both channels at zero volume, so it plays muted.
		mp.setVolume(0, 0);
		mp.start();
	}

	/**
	 * Built without a looper argument while the activity is being created, so messages are handled
	 * on that thread; codes 1 to 3 expect msg.obj to be a comment or reply row.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes outside 0 to 6 match no case and are ignored.
			switch (msg.what) {
			case 0:
				findAccount(msg.getData().getString("token"));
				break;
			case 1:
				insertTopicCommentReply((VCommentCommentreplyCustom) msg.obj,
						msg.getData().getString("token"));
				break;
			case 2:
				deleteTopicComment((VCommentCommentreplyCustom) msg.obj, msg
						.getData().getString("token"));
				break;
			case 3:
				deleteTopicCommentReply((VCommentCommentreplyCustom) msg.obj,
						msg.getData().getString("token"));
				break;
			case 4:
				cancelpraise(msg.getData().getString("token"));
				break;
			case 5:
				insertTopicCommentList(msg.getData().getString("token"));
				break;
			case 6:
				postPraise(msg.getData().getString("token"));
				break;
			}
		};
	};
}
