/*
 * Binds a list of health-circle topics to rows, and lets the user delete or answer the comments
 * and replies nested under each topic. Each row shows the author, text, time, the names of people
 * who praised it and its comment thread, plus either an image grid, a video thumbnail or a shared
 * article or video card. Most row clicks go to the TopicListViewCallBack, which reads the view
 * tag. A tap on a nested comment saves the scroll position, fetches a token, and goes through
 * mHandler to getCommentAndReply. That opens a delete dialog or a reply dialog, and on server
 * success the code changes topicList in place, updates the local database, sends command messages
 * and refreshes.
 */
package com.seldeto.medicalcare.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopicFile;
import com.seldeto.medicalcare.domain.TopiccommentCustom;
import com.seldeto.medicalcare.domain.TopiccommentreplyCustom;
import com.seldeto.medicalcare.domain.TopicpraiseCustom;
import com.seldeto.medicalcare.domain.VCommentCommentreplyCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.TopicListViewCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.TopicImgDownloadTask;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.MyRoundImageView;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.seldeto.medicalcare.widget.ScrollTopicListView;
import com.seldeto.medicalcare.widget.viewpager.ImagePagerActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for most row widgets and as a MediaPlayer prepared listener.
 */
public class HealthyTopicAdapter extends BaseAdapter implements View.OnClickListener, MediaPlayer.OnPreparedListener {
	private Context context;
	/**
	 * Holds the caller's list by reference, so changes made by addAll and by the delete and reply
	 * callbacks are seen by the caller too.
	 */
	private List<TopicCustom> topicList = null;
	/**
	 * Holds the most recently built comment adapter; each bind of a row with comments, and each
	 * comment deletion, replaces it.
	 */
	private HealthTopicCommentAdapter commentAdapter;
	/**
	 * Gets one entry for each row view inflated in getView; recycled rows are not added again.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Scratch reference to the topic being bound in the current getView call.
	 */
	private TopicCustom topicCustom;
	/**
	 * Reply box of the most recently opened reply dialog; insertTopicCommentReply and the text
	 * watcher both read it.
	 */
	private EditText edText;
	private TopicListViewCallBack callBack;
	private RefreshListView mListView;
	/**
	 * top and index are set by getPosAndTop just before a reply dialog opens, and are used after a
	 * successful reply to restore the list's scroll position.
	 */
	private int top;
	private int index;
	private TopicImgDownloadTask task;

	public HealthyTopicAdapter(Context context, TopicListViewCallBack callBack, List<TopicCustom> topicList, RefreshListView mListView) {
		this.context = context;
		this.callBack = callBack;
		this.topicList = topicList;
		this.mListView = mListView;
		task = new TopicImgDownloadTask(context);
	}

	/**
	 * Returns the live list of inflated rows, not a copy.
	 */
	public List<View> getView() {
		return views;
	}

	/**
	 * 添加所有数据
	 * 
	 * @param topicList
	 */
	public void addAll(List<TopicCustom> topicList) {
		// Appends to the shared list without refreshing; the caller must call notifyDataSetChanged
		// afterwards.
		this.topicList.addAll(topicList);
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the topic at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder_putmsg holder = null;
		// Inflates a row and caches its child views only when there is no recycled view; otherwise
		// it reuses the holder stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.act_healthycircle_list_putmsg, parent, false);
			holder = new viewHolder_putmsg();
			holder.topic_icon = (MyRoundImageView) convertView.findViewById(R.id.topic_icon);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.btn_play = (RelativeLayout) convertView.findViewById(R.id.btn_play);
			holder.shareContext = (TextView) convertView.findViewById(R.id.hea_share_newscontext);
			holder.shareimg = (ImageView) convertView.findViewById(R.id.shareimg);
			holder.NewsView = (LinearLayout) convertView.findViewById(R.id.hea_news_share);
			holder.topicPri = (TextView) convertView.findViewById(R.id.hea_topicprise);
			holder.commentView = (LinearLayout) convertView.findViewById(R.id.listp);
			holder.gridview = (ExpandGridView) convertView.findViewById(R.id.vgv);
			holder.delButton = (TextView) convertView.findViewById(R.id.topic_del);
			holder.shareitem = (LinearLayout) convertView.findViewById(R.id.hea_news_share);
			holder.iv_comment_and_praise = (LinearLayout) convertView.findViewById(R.id.iv_comment_and_praise);
			holder.commentlListView = (ScrollTopicListView) convertView.findViewById(R.id.topiccomment_listview);
			holder.rl_praise_view = (RelativeLayout) convertView.findViewById(R.id.rl_praise_view);
			holder.video_image = (ImageView) convertView.findViewById(R.id.video_image);
			holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
			convertView.setTag(holder);
			views.add(convertView);
		} else {
			holder = (viewHolder_putmsg) convertView.getTag();
		}
		if (topicList.size() == 0) {

		} else {
			topicCustom = new TopicCustom();
			topicCustom = topicList.get(position);
			// The avatar's tag is the author's user id rather than a position, so the click
			// callback can tell which user was tapped.
			holder.topic_icon.setTag(topicCustom.getUserid());
			holder.topic_icon.setOnClickListener(this);
			// Shows the remark name when there is one, otherwise the nickname.
			holder.name.setText(TextUtils.isEmpty(topicCustom.getRemarkName()) ? topicCustom.getNickname() : topicCustom.getRemarkName());

			if (!TextUtils.isEmpty(topicCustom.getAvatar())) {
				if (holder.topic_icon.getTag().toString().equals(topicCustom.getUserid())) {
					ImageLoader.getInstance().displayImage(topicCustom.getAvatar(), holder.topic_icon);
				}
			} else {
				if (!TextUtils.isEmpty(topicCustom.getAvatar())) {
					ImageLoader.getInstance().displayImage(topicCustom.getAvatar(), holder.topic_icon);
				} else {
					// With no avatar URL, the user type chooses a placeholder: null gives the
					// default avatar, and "0", "1" and "2" each give their own drawable. Any other
					// value leaves whatever image the recycled view already had.
					if (topicCustom.getUserType() == null) {
						holder.topic_icon.setImageResource(R.drawable.default_avatar);
					} else {
						if (topicCustom.getUserType().equals("0")) {
							holder.topic_icon.setImageResource(R.drawable.dazong);
						} else if (topicCustom.getUserType().equals("1")) {
							holder.topic_icon.setImageResource(R.drawable.doctor);
						} else if (topicCustom.getUserType().equals("2")) {
							holder.topic_icon.setImageResource(R.drawable.jingjiren);
						}
					}
				}
			}

			// The text view is hidden for a null or empty text, so an empty topic takes no space.
			if (topicCustom.getContext() != null && !topicCustom.getContext().equals("")) {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(topicCustom.getContext());
			} else {
				holder.content.setVisibility(View.GONE);
			}

			holder.time.setText(DateUtils.SwitchDate(topicCustom.getUpdatedate()));
			// Only the current user's own topics show the delete button; its tag is the row
			// position, for the callback.
			if (topicCustom.getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
				holder.delButton.setVisibility(View.VISIBLE);
				holder.delButton.setOnClickListener(this);
				holder.delButton.setTag(position);
			} else {
				holder.delButton.setVisibility(View.GONE);
			}
			// getTopicpraiseCustomList must not be null here, because size() is called on it
			// directly.
			if (topicCustom.getTopicpraiseCustomList().size() > 0) {
				holder.rl_praise_view.setVisibility(View.VISIBLE);
				holder.rl_praise_view.setFocusable(true);
				holder.rl_praise_view.setFocusableInTouchMode(true);
				holder.rl_praise_view.requestFocus();
				List<TopicpraiseCustom> topicpraiseCustomList = topicCustom.getTopicpraiseCustomList();
				holder.topicPri.setTag(topicCustom.getId());
				String noteStr = "";
				// Each name is the praise remark name, then the nickname, then a contact lookup by
				// user id, followed by a comma. For example, "Ann" and "Bo" build "Ann,Bo,", and
				// the step below trims this to "Ann,Bo".
				for (int i = 0; i < topicpraiseCustomList.size(); i++) {
					String name = topicpraiseCustomList.get(i).getPraiseRemarkName();
					if (TextUtils.isEmpty(name)) {
						name = topicpraiseCustomList.get(i).getNickname();
					}
					if (!TextUtils.isEmpty(name)) {
						noteStr += name + ",";
					} else {
						String uname = AccountUtils.getContactNickName(false, null, topicpraiseCustomList.get(i).getUserid());
						noteStr += uname + ",";
					}

				}
				if (!TextUtils.isEmpty(noteStr)) {
					noteStr = noteStr.substring(0, noteStr.length() - 1);
				}
				// Text is set only when the first praise belongs to this topic; otherwise the text
				// of the recycled view stays.
				if (holder.topicPri.getTag().toString().equals(topicpraiseCustomList.get(0).getTopicid())) {
					holder.topicPri.setText(noteStr);
				}
			} else {
				holder.rl_praise_view.setVisibility(View.GONE);
			}

			// Hides the whole comment section when the thread is null or empty.
			if (topicCustom.getCommentCommentreplyCustom() == null || topicCustom.getCommentCommentreplyCustom().size() == 0) {
				View comView = convertView.findViewById(R.id.hea_topic_comment_listp);
				comView.setVisibility(View.GONE);
			} else {
				// The list view is tagged with the topic id, and the check that follows compares
				// against that tag.
				holder.commentlListView.setTag(topicCustom.getId());
				if (holder.commentlListView != null && holder.commentlListView.getTag().toString().equals(topicCustom.getId())) {
					// Builds a new comment adapter on every bind of this row.
					commentAdapter = new HealthTopicCommentAdapter(context, topicCustom.getCommentCommentreplyCustom());
					holder.commentlListView.setAdapter(commentAdapter);
					commentAdapter.notifyDataSetChanged();
					final ScrollTopicListView list = holder.commentlListView;
					holder.commentlListView.setOnItemClickListener(new ScrollTopicListView.MyOnItemClickListener() {

						@Override
						public void onItemLongClick(ViewGroup arg0, View arg1, int arg2, Object arg3) {
						}

						@Override
						public void onItemClick(ViewGroup parent, View view, final int pos, Object viewtag) {
							list.setFocusable(true);
							list.setFocusableInTouchMode(true);
							list.requestFocus();

							// Saves the scroll position before the asynchronous token fetch, so
							// that a successful reply can return the list to the same place.
							getPosAndTop();
							// Operation type 0 is routed by mHandler to getCommentAndReply. The
							// row position is captured from getView, and pos is the tapped entry
							// in the thread.
							findToken(0, position, pos, list);
						}
					});
				}
				View comView = convertView.findViewById(R.id.hea_topic_comment_listp);
				comView.setVisibility(View.VISIBLE);

			}

			// With no share id the topic shows its own media. If the first file has a video
			// thumbnail the play button shows; otherwise the image grid shows.
			if (topicCustom.getShareid() == null || topicCustom.getShareid().equals("")) {
				holder.shareitem.setVisibility(View.GONE);
				if (topicCustom.getTopicFileList() == null || topicCustom.getTopicFileList().size() <= 0) {
					holder.gridview.setVisibility(View.GONE);
					holder.btn_play.setVisibility(View.GONE);
				} else {
					String videoUrl = topicCustom.getTopicFileList().get(0).getUrl();
					TopicFile file = new TopicFile();
					String vidofirstimg = topicCustom.getTopicFileList().get(0).getVideothimbimgurl();
					if (!TextUtils.isEmpty(vidofirstimg)) {
						holder.btn_play.setVisibility(View.VISIBLE);
						holder.gridview.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(vidofirstimg, holder.video_image);
					} else {
						holder.btn_play.setVisibility(View.GONE);
						holder.gridview.setVisibility(View.VISIBLE);
						holder.gridview.setAdapter(new HealthTopicImageGridAdapter(topicCustom.getTopicFileList(), context));
						holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								List<String> urls = new ArrayList<String>();
								// Reads the file list again at click time through the captured
								// position, so the URLs match the list as it is when tapped.
								List<TopicFile> topicFileList = topicList.get(position).getTopicFileList();
								for (int i = 0; i < topicFileList.size(); i++) {
									urls.add(topicFileList.get(i).getUrl());
								}

								Intent intent = new Intent();
								// The viewer receives every URL, the tapped index as a String, and
								// type 1.
								intent.putStringArrayListExtra("list",(ArrayList<String>) urls);
								intent.putExtra("position", String.valueOf(arg2));
								intent.putExtra("type", 1);
								intent.setClass(context, ImagePagerActivity.class);
								context.startActivity(intent);
							}

						});
					}
				}

			} else {
				holder.shareitem.setVisibility(View.VISIBLE);
				holder.gridview.setVisibility(View.GONE);
				holder.btn_play.setVisibility(View.GONE);
				// Share source 1, whether as a number or as the string "1", shows a video card
				// with a title prefix and cover image; any other source shows an article card.
				if (topicCustom.getSharesource() != null && (topicCustom.getSharesource().intValue() == 1 || topicCustom.getSharesource().toString().equals("1"))) {
					if (topicCustom.getFlvSpreadTitle() != null) {
						holder.shareContext.setText(context.getString(R.string.radio_title) + " " + topicCustom.getFlvSpreadTitle());
					}
					if (topicCustom.getFlvCoverUrl() != null && !topicCustom.getFlvCoverUrl().equals("")) {
						holder.shareimg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(topicCustom.getFlvCoverUrl(), holder.shareimg);
					} else {
						holder.shareimg.setVisibility(View.GONE);
					}
				} else {
					if (topicCustom.getArticleTitle() != null) {
						holder.shareContext.setText(topicCustom.getArticleTitle());
					}

					if (topicCustom.getArticleImgUrls() != null && !topicCustom.getArticleImgUrls().equals("")) {
						// Article image URLs are separated by semicolons and only the first one is
						// shown, so "a.jpg;b.jpg" shows a.jpg.
						String[] shareUrl = topicCustom.getArticleImgUrls().split(";");
						holder.shareimg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(shareUrl[0], holder.shareimg);
					} else {
						holder.shareimg.setVisibility(View.GONE);
					}
				}
			}
		}
		// These listeners and position tags are reset on every bind, because a recycled view may
		// still carry the position of another topic.
		holder.shareitem.setOnClickListener(this);
		holder.shareitem.setTag(position);
		holder.btn_play.setOnClickListener(this);
		holder.btn_play.setTag(position);
		holder.NewsView.setOnClickListener(this);
		holder.NewsView.setTag(position);
		holder.iv_comment_and_praise.setOnClickListener(this);
		holder.iv_comment_and_praise.setTag(position);
		return convertView;
	}

	/**
	 * Runs on the handler's thread once a token is available. If the current user wrote the tapped
	 * entry, or is the user it addresses, a delete dialog opens; otherwise a reply dialog opens.
	 */
	protected void getCommentAndReply(final int position, final int pos, final String token,final ScrollTopicListView listView) {
		final VCommentCommentreplyCustom tcc = topicList.get(position).getCommentCommentreplyCustom().get(pos);
		boolean isComment = false;
		boolean isReply = false;
		if (tcc.getCommentuserid() != null) {
			isComment = tcc.getCommentuserid().equals(HtkHelper.getInstance().getCurrentUsernID());
		}
		if (tcc.getByuserid() != null) {
			isReply = tcc.getByuserid().equals(HtkHelper.getInstance().getCurrentUsernID());
		}

		if (isComment || isReply) {
			final Dialog delTCCDialog = new Dialog(context, R.style.MyDialogStyle);
			View delTCCView = LayoutInflater.from(context).inflate(R.layout.act_healthcomment_delbutton, null);
			final TextView deleteView = (TextView) delTCCView.findViewById(R.id.hea_comment_delbutton);
			delTCCDialog.setCanceledOnTouchOutside(true);
			delTCCDialog.setContentView(delTCCView); // 自定义布局应该在这里添加，要在dialog.show()的前面
			delTCCDialog.show();
			deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 1 marks a reply, which deletes only that entry; any other type is a
					// comment, whose deletion also removes the replies under it.
					if (tcc.getType().intValue() == 1) {
						deleteTopicCommentReply(tcc,position,pos,token);
					} else {
						deleteTopicComment(tcc,position,pos,listView,token);
					}
					delTCCDialog.dismiss();
				}
			});
		} else {
			final Dialog editorDialog = new Dialog(context, R.style.MyDialogStyle);
			View editorView = LayoutInflater.from(context).inflate(R.layout.act_me_details_info_dialog, null); // 得到加载的view
			edText = (EditText) editorView.findViewById(R.id.health_editor);
			// A new box and watcher are made for each dialog, and the edText field is replaced, so
			// the watcher and the send handler act on the newest box.
			edText.addTextChangedListener(mTextWatcher);
			VCommentCommentreplyCustom comments = topicList.get(position).getCommentCommentreplyCustom().get(pos);
			if (comments.getType().intValue() == 0) {
				// For a comment (type 0) the hint names the comment author, and for a reply it
				// names the reply author. The contact nickname is preferred, and the stored
				// nickname is the fallback.
				String nickName = AccountUtils.getContactNickName(false, null, comments.getCommentuserid());
				if (TextUtils.isEmpty(nickName)) {
					nickName = comments.getCommentnickname();
				}
				edText.setHint(context.getString(R.string.hea_reply) + nickName + ":");
			} else {
				String nickName = AccountUtils.getContactNickName(false, null, comments.getUserid());
				if (TextUtils.isEmpty(nickName)) {
					nickName = comments.getReplynickname();
				}
				edText.setHint(context.getString(R.string.hea_reply) + nickName + ":");
			}
			Button myclick = (Button) editorView.findViewById(R.id.comment_send);
			editorDialog.setCanceledOnTouchOutside(true);
			editorDialog.setContentView(editorView); // 自定义布局应该在这里添加，要在dialog.show()的前面
			editorDialog.show();
			// Delayed 100 ms after show() so the keyboard request runs once the dialog is on
			// screen.
			edText.postDelayed(new Runnable() {

				public void run() {
					InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edText, 0);
				}

			}, 100L);
			// Stretches the dialog to the full width and pins it to the bottom, so it sits like an
			// input bar.
			Window dialogWindow = editorDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
			dialogWindow.setAttributes(lp);
			myclick.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Rejects only an exactly empty string; text made only of whitespace is sent.
					if (edText.getText().toString().equals("")) {
						ToastUtil.show(context, context.getString(R.string.hea_comment_tips));
					} else {
						editorDialog.dismiss();
						// The insert reads edText's text at once, so it runs before the focus is
						// cleared.
						insertTopicCommentReply(position,pos,token);
						edText.clearFocus();
					}
				}
			});
		}

	}

	/**
	 * 删除话题话题回复信息
	 * 
	 * @param tcc
	 * @param position
	 * @param pos
	 * @param token
	 */
	private void deleteTopicCommentReply(final VCommentCommentreplyCustom tcc, final int position,final int pos, final String token) {
		// Removes one reply on the server and, on success, tells both the topic owner and the
		// addressed user, deletes the local copy, and drops the entry at index pos.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("id", tcc.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.DELETE_TOPICCOMMENTREPLY, new ObjectCallBack<TopiccommentreplyCustom>() {
			@Override
			public void onSuccess(TopiccommentreplyCustom data) {
				SendCMDMessage.sendCMDMessageDeleteTopicComment(tcc.getId(), topicList.get(position).getUserid());
				SendCMDMessage.sendCMDMessageDeleteTopicComment(tcc.getId(), tcc.getByuserid());
				// 删除数据表此条回复信息
				DBManager.getInstance().deleteHealthyTopicCommect(tcc.getId());
				// Removes by the index captured at tap time, so the thread must not have changed
				// between the tap and the response.
				topicList.get(position).getCommentCommentreplyCustom().remove(pos);
				notifyDataSetChanged();
			}

			@Override
			public void onSuccess(List<TopiccommentreplyCustom> data) {
			}

			@Override
			public void onError(int error, String msg) {
				Log.d("删除话题回复信息：",msg);
				// Shows the server message when a network is present, and a generic no-connection
				// message otherwise.
				if (NetUtils.hasNetwork(context)) {
					ToastUtil.show(context, msg);
				} else {
					ToastUtil.show(context, context.getString(R.string.comm_no_netconnect));
				}
			}

			@Override
			public void onSuccessMsg(String msg) {
			}
		});
	}

	/**
	 * 删除话题评论信息
	 * 
	 * @param tcc
	 * @param position
	 * @param pos
	 * @param listView
	 * @param token
	 */
	private void deleteTopicComment(final VCommentCommentreplyCustom tcc, final int position,final int pos, final ScrollTopicListView listView, final String token) {
		// Deletes a comment on the server. On success it removes the comment and its replies from
		// the local database and from the in-memory thread, then rebinds that row's list view
		// directly.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("id", tcc.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.DELETE_TOPICCOMMENT, new ObjectCallBack<TopiccommentCustom>() {
			@Override
			public void onSuccess(TopiccommentCustom data) {
				final String topicCommentId = tcc.getId();
				SendCMDMessage.sendCMDMessageDeleteTopicComment(topicCommentId, topicList.get(position).getUserid());
				DBManager.getInstance().deleteTopicCommectAndReply(topicCommentId);
				final List<VCommentCommentreplyCustom> comments = topicList.get(position).getCommentCommentreplyCustom();
				comments.remove(pos);
				// Goes backwards so that each removal does not shift entries not yet checked. For
				// example, [R(tc=7), R(tc=9)] left after removing comment 7 at pos 0 becomes
				// [R(tc=9)].
				for (int i = comments.size() - 1; i >= 0; i--) {
					if (topicCommentId.equals(comments.get(i).getTopiccommentid())) {
						comments.remove(i);
					}
				}
				// Replaces the adapter on the tapped row's list view instead of refreshing the
				// whole list.
				commentAdapter = new HealthTopicCommentAdapter(context, comments);
				listView.setAdapter(commentAdapter);
			}

			@Override
			public void onSuccess(List<TopiccommentCustom> data) {
			}

			@Override
			public void onError(int error, String msg) {
				Log.d("删除话题评论信息：",msg);
				if (NetUtils.hasNetwork(context)) {
					ToastUtil.show(context, msg);
				} else {
					ToastUtil.show(context, context.getString(R.string.comm_no_netconnect));
				}
			}

			@Override
			public void onSuccessMsg(String msg) {
			}
		});
	}

	/**
	 * 回复内容录入
	 * 
	 * @param position
	 * @param pos
	 *            评论位置
	 * @param token
	 */
	private void insertTopicCommentReply(final int position,final int pos, String token) {
		// Sends a reply addressed to the author of the tapped entry: the reply author (userid) for
		// type 1, the comment author otherwise. Both cases attach to the same parent comment id.
		final VCommentCommentreplyCustom comment = topicList.get(position).getCommentCommentreplyCustom().get(pos);
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		if (comment.getType().intValue() == 1) {
			params.put("byuserid", comment.getUserid());
			params.put("topicCommentid", comment.getTopiccommentid());
		} else {
			params.put("byuserid", comment.getCommentuserid());
			params.put("topicCommentid", comment.getTopiccommentid());
		}
		// Sends the text of the current reply box, so edText must still be the box of this dialog.
		params.put("context", edText.getText().toString());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.INSERT_TOPICCOMMENTREPLY, new ObjectCallBack<TopiccommentreplyCustom>() {
			@Override
			public void onSuccess(TopiccommentreplyCustom data) {
				// Builds a local copy of the new reply so the thread updates without reloading. It
				// inherits the parent comment id, and its addressee follows the same type rule as
				// the request.
				VCommentCommentreplyCustom parent = topicList.get(position).getCommentCommentreplyCustom().get(pos);
				VCommentCommentreplyCustom myComment = new VCommentCommentreplyCustom();
				myComment.setContext(data.getContext());
				if (parent.getType().intValue() == 0) {
					myComment.setCommentnickname(parent.getCommentnickname()); // 评论用户名称
				} else {
					myComment.setCommentnickname(parent.getReplynickname()); // 评论用户名称
				}
				myComment.setType(1); // 回复评论：0；回复人回复评论：1
				myComment.setUserid(HtkHelper.getInstance().getCurrentUsernID());
				if (parent.getType().intValue() == 1) {
					myComment.setByuserid(parent.getUserid());
					myComment.setByusernickname(parent.getReplynickname());
				} else {
					myComment.setByusernickname(parent.getCommentnickname());
					myComment.setByuserid(parent.getCommentuserid());
				}
				myComment.setCommentuserid(parent.getCommentuserid());
				myComment.setTopicid(topicList.get(position).getId());
				// Timestamps the local copy with the device clock in the format declared by the
				// format field.
				myComment.setUpdatedate(format.format(new Date()));
				myComment.setId(data.getId());
				myComment.setTopiccommentid(parent.getTopiccommentid());
				myComment.setReplynickname(DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getNickname());
				// Assigning this again means the parent's commentnickname is the value kept,
				// whatever type the parent has.
				myComment.setCommentnickname(parent.getCommentnickname());
				// Appends the new reply at the end of the thread before the refresh and the save
				// to the local database.
				topicList.get(position).getCommentCommentreplyCustom().add(myComment);
				topicList.get(position).setUsericon(HtkHelper.getInstance().getCurrentUsernID());
				notifyDataSetChanged();
				DBManager.getInstance().saveHealthyTopicCommect(myComment);
				// Sends the topic update to the user the reply addresses, chosen by the same type
				// rule.
				if (parent.getType().intValue() == 1) {
					SendCMDMessage.sendCMDMessageUpdateTopicInfo(topicList.get(position), parent.getUserid());
				} else {
					SendCMDMessage.sendCMDMessageUpdateTopicInfo(topicList.get(position), parent.getCommentuserid());
				}
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edText.getWindowToken(), 0);
				// Restores the scroll position saved by getPosAndTop when the entry was tapped.
				mListView.setSelectionFromTop(index, top);
			}

			@Override
			public void onSuccess(List<TopiccommentreplyCustom> data) {
			}

			@Override
			public void onError(int error, String msg) {
				Log.d("提交回复错误信息：",msg);
				if (NetUtils.hasNetwork(context)) {
					ToastUtil.show(context, msg);
				} else {
					ToastUtil.show(context, context.getString(R.string.comm_no_netconnect));
				}
			}

			@Override
			public void onSuccessMsg(String msg) {
			}
		});
	}

	/**
	 * Caches the child views of one row so that binding skips repeated findViewById calls.
	 */
	class viewHolder_putmsg {
		public MyRoundImageView topic_icon;
		public TextView content;
		ExpandGridView gridview;
		private ScrollTopicListView commentlListView;
		public TextView time;
		public TextView name;
		private TextView topicPri;
		private TextView shareContext;
		private LinearLayout shareitem;
		private ImageView shareimg;
		private LinearLayout NewsView;
		public RelativeLayout btn_play;
		private LinearLayout commentView;
		private TextView delButton;
		private LinearLayout iv_comment_and_praise;
		private RelativeLayout rl_praise_view;
		ImageView video_image;
		ImageView video_icon;
	}

	/**
	 * Every registered click goes to the callback; the view's tag holds the row position, or the
	 * user id for the avatar.
	 */
	@Override
	public void onClick(View v) {
		callBack.click(v);
	}

	/**
	 * Starts playback muted as soon as the player is prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer arg0) {
		arg0.setVolume(0, 0);
		arg0.start();
	}

	/**
	 * Records the first visible position and one child's top offset, for setSelectionFromTop. At
	 * position 0 the offset comes from child 1 rather than child 0, and a missing child gives an
	 * offset of 0.
	 */
	public void getPosAndTop() {
		int index = mListView.getFirstVisiblePosition();
		View cellView;
		if (index == 0) {
			cellView = mListView.getChildAt(1);
		} else {
			cellView = mListView.getChildAt(0);
		}
		this.top = (cellView == null) ? 0 : cellView.getTop();
		this.index = index;
	}

	
	Date date = new Date();
	/**
	 * Formats the timestamp of locally built replies as "yyyy-MM-dd HH:mm:ss".
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * temp holds the latest text reported by onTextChanged; editStart and editEnd hold the
	 * selection read in afterTextChanged.
	 */
	private CharSequence temp;
	private int editStart;
	private int editEnd;

	/**
	 * Caps the reply box at 100 characters. When the text grows past that, it shows a toast,
	 * deletes the range from one character before the selection start to the selection end, and
	 * resets the text and cursor.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = edText.getSelectionStart();
			editEnd = edText.getSelectionEnd();
			if (temp.length() > 100) {
				ToastUtil.show(context, R.string.fra_me_textlong_more);
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edText.setText(s);
				edText.setSelection(tempSelection);
			}

		}
	};

	/**
	 * Binds a comment thread to a row's list view in onPostExecute; doInBackground does no work.
	 * setCustoms, setId, setPosition and setListView must be called before execute.
	 */
	class MyAsyncTaskGetComment extends AsyncTask<String, String, String> {
		List<VCommentCommentreplyCustom> customs;
		public void setCustoms(List<VCommentCommentreplyCustom> customs) {
			this.customs = customs;
		}

		String id;
		int position;

		public void setId(String id) {
			this.id = id;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		ScrollTopicListView listView;

		public void setListView(ScrollTopicListView listView) {
			this.listView = listView;
		}

		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Binds only if the list view's tag still equals the id, which guards against a
			// recycled row that now shows another topic.
			if (listView != null && listView.getTag().toString().equals(id)) {
				commentAdapter = new HealthTopicCommentAdapter(context, customs);
				listView.setAdapter(commentAdapter);
				commentAdapter.notifyDataSetChanged();
				listView.setOnItemClickListener(new ScrollTopicListView.MyOnItemClickListener() {

					@Override
					public void onItemLongClick(ViewGroup arg0, View arg1, int arg2, Object arg3) {
					}

					@Override
					public void onItemClick(ViewGroup parent, View view, final int pos, Object viewtag) {
						listView.setFocusable(true);
						listView.setFocusableInTouchMode(true);
						listView.requestFocus();

						getPosAndTop();
						findToken(0, position, pos, listView);

					}
				});
			}
		}
	}

	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that builds
	 * the adapter, and the token callback's messages run there. What 0 opens the comment dialog;
	 * other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getCommentAndReply(msg.getData().getInt("position"),msg.getData().getInt("pos"),msg.getData().getString("token"),(ScrollTopicListView)msg.obj);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fetches a token asynchronously and, on success, puts it with position and pos into the
	 * message data and the list view into obj. Both error callbacks are empty, so a failed fetch
	 * opens no dialog and shows no message.
	 */
	private void findToken(final int optType, final int position, final int pos, final Object object) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo data) {
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", data.getToken());
				message.obj = object;
				message.getData().putInt("position", position);
				message.getData().putInt("pos", pos);
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(int error, String msg) {

			}

			@Override
			public void onError(String msg) {

			}
		});
	}
}
