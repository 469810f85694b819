/*
 * Shows one topic handed over as JSON, either as a swipeable image gallery or, when its first file
 * URL contains ".mp4", as a looping video, with buttons to praise, comment or open details.
 * Praising and un-praising first fetch a token asynchronously; the token then arrives at the
 * handler under code 3 (add) or 2 (cancel), which picks the server call. The video download
 * callback also goes through the handler, under code 1, to start playback. The parsed topic is the
 * shared state: praise and comment results change it, and both back paths send it back to the
 * caller with the original position.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopicpraiseCustom;
import com.seldeto.medicalcare.domain.VCommentCommentreplyCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.TopicImgDownloadTask;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RoundProgressBar;
import com.seldeto.medicalcare.widget.VideoTextureView;
import com.seldeto.medicalcare.widget.viewpager.HackyViewPager;
import com.seldeto.medicalcare.widget.viewpager.ImageDetailFragment;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TopicPagerActivity extends FragmentActivity implements
		View.OnClickListener,MediaPlayer.OnCompletionListener {
	/**
	 * Bundle key from which onCreate restores the gallery page index when the activity is
	 * recreated.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager mPager;
	/**
	 * Page the gallery opens on; it stays 0 unless a saved state supplies STATE_POSITION.
	 */
	int pos = 0;
	private TextView count;
	private NormalTopBar normalTopBar;
	private TextView context;// 话题内容
	private VideoView video;
	private ProgressBar pb;
	private LinearLayout btn_good, btn_comment, ll_topic_details; // 点赞、评论
	private RelativeLayout rel_root;
	/**
	 * Whether the current user has praised this topic. It is set from the praise list in onCreate
	 * and flipped by server success or the details result, and it decides whether btn_good cancels
	 * (2) or adds (3).
	 */
	private boolean praiseclick = false;// 标识用户是否点赞
	private TopicCustom topic; // 话题内容
	private String userid;
	private TopicImgDownloadTask task;
	/**
	 * Image URLs for the gallery; filled only when the topic is not a video.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Top bar visibility, toggled by tapping rel_root; it starts false, so the bar starts hidden.
	 */
	private boolean isVisi = false; // 控件是否显示
	private ImageView iv_praise;// 赞
	/**
	 * Index received from the caller and forwarded to the details page; both back paths re-read it
	 * from the intent instead.
	 */
	private int position; // 位置
	/**
	 * Created on the main thread with the activity, so each branch runs there. Code 1 comes from
	 * the video download callback, with the VideoView in obj and a local path under "url". Codes 2
	 * and 3 come from findToken with the token under "token".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String localfilepath = msg.getData().getString("url");
				final VideoView view = (VideoView) msg.obj;

				pb.setVisibility(View.GONE);
				view.setVideoURI(Uri.parse(localfilepath));

				view.start();
				// Restarting on completion makes the downloaded video loop forever.
				view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						view.start();
					}
				});
			}
			if (msg.what == 2) {
				String token = msg.getData().getString("token");
				cancelpraise(token);// 取消点赞
			}

			if (msg.what == 3) {
				String token = msg.getData().getString("token");
				postPraise(token);// 点赞
				
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mytopic_details);
		task = new TopicImgDownloadTask(this);
		userid = getIntent().getStringExtra("userid");
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_mytopic_details);
		// Gson needs the TypeToken's Type to parse the "list" extra; if that extra is missing,
		// topic is null and the next calls throw.
		Type ty = new TypeToken<TopicCustom>() {
		}.getType();
		topic = new Gson().fromJson(
				getIntent().getStringExtra("list"), ty);
		position = getIntent().getExtras().getInt("position");
		normalTopBar.setTitle(DateUtils.SwitchDate(topic.getUpdatedate()));
		if (isVisi) {
			normalTopBar.setVisibility(View.VISIBLE);
		} else {
			normalTopBar.setVisibility(View.GONE);
		}
		context = (TextView) findViewById(R.id.context);
		if (!TextUtils.isEmpty(topic.getContext())) {
                context.setText(CommonUtils.SubStr(topic.getContext(), 20, 0, 19, "..."));
            } else {
                context.setVisibility(View.GONE);
            }
            btn_good = (LinearLayout) findViewById(R.id.btn_good);
            btn_good.setOnClickListener(this);
            btn_comment = (LinearLayout) findViewById(R.id.btn_comment);
            btn_comment.setOnClickListener(this);
            video = (VideoView) findViewById(R.id.topic_video);
            pb = (ProgressBar) findViewById(R.id.loading);
            ll_topic_details = (LinearLayout) findViewById(R.id.ll_topic_details);
            ll_topic_details.setOnClickListener(this);
            rel_root = (RelativeLayout) findViewById(R.id.rel_root);
            iv_praise = (ImageView) findViewById(R.id.iv_praise);

            praiseclick = false;
            // Linear scan: the topic counts as praised if any praise entry's userid equals the
            // current user id. Only the praised icon is set here; otherwise the layout's default
            // icon stays.
            for (int i = 0; i < topic.getTopicpraiseCustomList().size(); i++) {
                if (topic.getTopicpraiseCustomList().get(i).getUserid()
                        .equals(HtkHelper.getInstance().getCurrentUsernID())) {// 已点赞
                    praiseclick = true;
                    break;
                }
            }
            if (praiseclick) {
                iv_praise.setBackgroundResource(R.drawable.dianzan);
            }

            // Picks the media mode from the first file only, so an empty file list throws here.
            // For example, "a/b.jpg" gives -1 and builds the gallery, while "x.mp4" skips this
            // block and onResume plays the video.
            if (topic.getTopicFileList().get(0).getUrl().indexOf(".mp4") < 0)

            {
                video.setVisibility(View.GONE);
                for (int i = 0; i < topic.getTopicFileList().size(); i++) {
                    list.add(topic.getTopicFileList().get(i).getUrl());
                }

                mPager = (HackyViewPager) findViewById(R.id.image);
                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(
                        getSupportFragmentManager(), list);
                mPager.setAdapter(pagerAdapter);
                count = (TextView) findViewById(R.id.imgnum);
                // Indicator text from the viewpager_indicator format, using a 1-based page and the
                // total: with 3 images it starts as page 1 of 3.
                CharSequence text = getString(
                        R.string.viewpager_indicator, 1, mPager.getAdapter()
                        .getCount());
                count.setText(text);
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // arg0 is zero-based, so selecting the third of 3 pages shows 3 of 3.
                        CharSequence text = getString(
                                R.string.viewpager_indicator, arg0 + 1,
                                mPager.getAdapter().getCount());
                        count.setText(text);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });

                if (savedInstanceState != null) {
                    pos = savedInstanceState.getInt(STATE_POSITION);
                }
                mPager.setCurrentItem(pos);
            }
            // Runs in both modes; it relies on video having been looked up above even when the
            // gallery is used.
            initEvent();
        }

		@Override
		protected void onResume() 
		{
			// Uses the same ".mp4" test as onCreate. Because it runs on every resume, returning
			// from the comment or details screen reloads and restarts the video.
			if (topic.getTopicFileList().get(0).getUrl().indexOf(".mp4") >= 0)
			{
				showVideo();
			}

			super.onResume();
		}

		private void showVideo() 
		{
			// The root tap that toggles the top bar is wired only in video mode.
			rel_root.setOnClickListener(this);
			video = (VideoView) findViewById(R.id.topic_video);
			pb = (ProgressBar) findViewById(R.id.loading);
			pb.setVisibility(View.VISIBLE);
			video.setVisibility(View.VISIBLE);
			// If loadVideo returns a view, playback starts right away below. Otherwise the
			// callback later delivers the view and local path through handler message 1.
			video = task.loadVideo(video, null, topic.getTopicFileList()
					.get(0).getUrl(),
					new TopicImgDownloadTask.VideoDownloadedCallBack() {

						@Override
						public void onImageDownloaded(VideoView obj, String url) {
							// Passing the result to the handler keeps the VideoView calls on the
							// main thread.
							Message message = new Message();
							message.what = 1;
							message.obj = obj;
							message.getData().putString("url", url);
							handler.sendMessage(message);
						}

						@Override
						public void onOnRefreshProgressBar(
								RoundProgressBar showRoundProgressBar,
								float progress) {

						}

						@Override
						public void onDownloaded(String tag, VideoTextureView obj) {
							
						}

					});

			if (video != null) {
				video.start();
				// This activity's onCompletion restarts the video, so this path loops too.
				video.setOnCompletionListener(this);
				pb.setVisibility(View.GONE);
			}
		}

		private void initEvent() 
		{
			// Same result as the back key: RESULT_OK, the topic as JSON and the original position.
			normalTopBar.setOnBackListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) 
				{
					Type type = new TypeToken<TopicCustom>(){}.getType();
					String result=new Gson().toJson(topic,type);
					setResult(RESULT_OK,new Intent().
							putExtra("topic", result).
							putExtra("position", getIntent().getExtras().getInt("position")));
					finish();
				}});
			// what 1 is MediaPlayer's unknown error, whose extra tells I/O failure
			// (MEDIA_ERROR_IO) from timeout (-110, MEDIA_ERROR_TIMED_OUT); what 100 is server
			// died. Returning true marks every error as handled, so the default error dialog is
			// not shown.
			video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{

					if (what == 1) 
					{
						if (extra == MediaPlayer.MEDIA_ERROR_IO) {
							ToastUtil.show(TopicPagerActivity.this,
									R.string.file_to_startLive);

						} else if (extra == -110) 
						{

							ToastUtil.show(TopicPagerActivity.this,
									R.string.Connection_timeout);
						}
					} else if (what == 100) {

						ToastUtil.show(TopicPagerActivity.this,
								R.string.Connection_timeout);
					}
					return true;
				}
			});
			// VideoView.setOnInfoListener exists from API 17, hence the check for versions above
			// 16.
			if (Build.VERSION.SDK_INT > 16) 
			{
				video.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int arg2) 
					{
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) 
						{
							ToastUtil.show(TopicPagerActivity.this,
									R.string.loading_live);
						}
						// Returning false leaves the info event unhandled, so other processing
						// still sees it.
						return false;
					}
				});
			}
		}

		// 取消点赞
		protected void cancelpraise(String token) {
                    // Runs only from handler code 2, once a token is available. It posts the user
                    // id, topic id and token, and only after server success does it update local
                    // state and the icon.
                    String url = UrlManager.DELETE_TOPIC_PRAISE;

            RequestParams params = new RequestParams();
            params.put("userid",
                    HtkHelper.getInstance().getCurrentUsernID());
            params.put("topicid", topic.getId());
            params.put("token", token);

            GetDataFromServer server = new GetDataFromServer();

            server.postData(params, url, new ObjectCallBack<TopicpraiseCustom>() {

                @Override
                public void onSuccessMsg(String msg) {
                }

                @Override
                public void onSuccess(List<TopicpraiseCustom> list) {
                }

                @Override
                public void onSuccess(TopicpraiseCustom obj) 
                {
                	List<TopicpraiseCustom> list=new ArrayList<TopicpraiseCustom>();
                	String praiseId="";
                	for (int i = 0; i < topic.getTopicpraiseCustomList().size(); i++) 
            	{

            		// Keeps every praise entry not owned by the current user. If the user appears
            		// more than once, all of their entries are dropped and praiseId keeps the last
            		// one's id; if none match, praiseId stays empty.
            		if (!topic.getTopicpraiseCustomList().get(i).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID()))
					{
            			list.add(topic.getTopicpraiseCustomList().get(i));
					}
                		else
                		{
                		 praiseId=topic.getTopicpraiseCustomList().get(i).getId();
                		}
                	}

            		topic.setTopicpraiseCustomList(list);
            		DBManager.getInstance().deleteHealthyTopicPraise(topic.getId(),HtkHelper.getInstance().getCurrentUsernID());
            		praiseclick = false;
            		iv_praise.setBackgroundResource(R.drawable.weidianzan);
					// The topic owner is notified only when someone else owns the topic.
					if (!topic.getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) 
					{
						SendCMDMessage.sendCMDMessageDeleteTopicPraise(praiseId, topic.getUserid());
					}
                }

                @Override
                public void onError(int code, String msg) {
                    Log.d("话题点赞错误信息：", msg);
                    ToastUtil.show(TopicPagerActivity.this, msg);
                }
            });
	}
		/**
		 * Request codes 1 (comment) and 2 (details) match the cases in onActivityResult.
		 */
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			// 评论
			case R.id.btn_comment:
				Intent commentIntent = new Intent(TopicPagerActivity.this,
						Me_MyTopicCommentActivity.class).putExtra("id",
						topic.getId());
				startActivityForResult(commentIntent, 1);
				break;

			// 详情
			case R.id.ll_topic_details:
				Type type = new TypeToken<TopicCustom>() {
				}.getType();
				String result = new Gson().toJson(topic, type);
				Intent detailsIntent = new Intent(TopicPagerActivity.this,
						Me_MyTopicItemActivity.class)
						.putExtra("list", result)
						.putExtra("position", position)
						.putExtra("userid", userid);
				startActivityForResult(detailsIntent, 2);
				break;
			// 控制顶部栏是否显示
			case R.id.rel_root:
				if (isVisi) {
					normalTopBar.setVisibility(View.GONE);
					isVisi = false;
				} else {
					normalTopBar.setVisibility(View.VISIBLE);
					isVisi = true;
				}
				break;

			// 点赞或取消点赞
			case R.id.btn_good:
				if (praiseclick) {// 已点赞

					// The server request happens only once the token lookup succeeds; token errors
					// are silently ignored, so the tap then has no effect.
					findToken(2); // 取消点赞 模式为2

				} else {// 未点赞
					findToken(3);

				}

			}

		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) 
	{
        switch (requestCode) 
        {
        // 评论
        case 1:
            if (resultCode == RESULT_OK) 
            {
            	//从评论页面传过来评论对象
                Type ty = new TypeToken<VCommentCommentreplyCustom>() {
                }.getType();
                // The new comment returned as JSON is appended to the topic's comment list, so it
                // is sent back to this screen's caller on exit.
                VCommentCommentreplyCustom commentCommentreplyCustom = new Gson()
                        .fromJson(intent.getStringExtra("comment"), ty);

                topic.getCommentCommentreplyCustom().add(
                        commentCommentreplyCustom);
                topic.setUsericon(HtkHelper.getInstance().getCurrentUsernID());
                // Pushes the updated topic to its owner only when the owner is another user.
                if(!topic.getUserid().equals(HtkHelper.getInstance().getCurrentUsernID()))
				{
					SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic, topic.getUserid());
				}
            }
            break;
        // 详情页面返回
        case 2:
            if (resultCode == RESULT_OK) 
            {
            	Type ty = new TypeToken<TopicCustom>() {
                }.getType();
                TopicCustom topicCustom = new Gson().fromJson(
                                intent.getStringExtra("topic"), ty);
                // The details page's version replaces the whole topic. ispraise "1" means praised
                // and any other value means not; a missing extra throws here.
                topic = topicCustom;
                String ispraise = intent.getStringExtra("ispraise");
                 praiseclick =ispraise.equals("1")? true:false;
                
				if (praiseclick) 
				{
						iv_praise.setBackgroundResource(R.drawable.dianzan);
				} 
				else 
				{
						iv_praise.setBackgroundResource(R.drawable.weidianzan);
				}
				}
            break;
	}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeat count 0 makes a held key finish only once; the edited topic goes back as
		// JSON with RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Type type = new TypeToken<TopicCustom>() {
			}.getType();
			String result = new Gson().toJson(topic, type);
			setResult(
					RESULT_OK,
					new Intent().putExtra("topic", result).putExtra(
							"position",
							getIntent().getExtras().getInt("position")));
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 点赞
	private void postPraise(String token) {
		// Runs only from handler code 3. On success it builds a local praise record with the
		// nickname from the local account database and the other fields from the server's reply.
		// It appends that record to the topic, saves it locally and notifies the owner if the
		// owner is someone else.
		String url = UrlManager.INSERT_TOPICPRAISE;
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("topicid", topic.getId());
		params.put("token", token);
		GetDataFromServer requestServer = new GetDataFromServer();
		requestServer.postData(params, url,
				new ObjectCallBack<TopicpraiseCustom>() {

					@Override
					public void onSuccess(TopicpraiseCustom obj) {
						ToastUtil.show(TopicPagerActivity.this, "点赞成功");
						TopicpraiseCustom custom = new TopicpraiseCustom();
						custom.setNickname(DBManager.getInstance()
								.getAccountById(
										HtkHelper.getInstance()
												.getCurrentUsernID())
								.getNickname());
						custom.setTopicid(obj.getTopicid());
						custom.setId(obj.getId());
						custom.setUserid(obj.getUserid());
						custom.setCreatedate(obj.getCreatedate());
						TopicPagerActivity.this.topic.getTopicpraiseCustomList().add(custom);
						topic.setUsericon(HtkHelper.getInstance()
								.getCurrentUsernID());
						DBManager.getInstance().saveHealthyTopicPraise(custom);
                                            if (!topic.getUserid().equals(
								HtkHelper.getInstance().getCurrentUsernID())) {
							SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic, topic.getUserid());
						}
						
						  praiseclick = true;
						  iv_praise.setBackgroundResource(R.drawable.dianzan);
					}

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onSuccess(List<TopicpraiseCustom> list) {
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("提交话题点赞错误信息：", msg);
						if (NetUtils
								.hasNetwork(TopicPagerActivity.this))
							ToastUtil.show(
									TopicPagerActivity.this,
									msg);
						else
							ToastUtil
									.show(TopicPagerActivity.this,
											getString(R.string.comm_no_netconnect));
					}
				});
	}

	/**
	 * optType becomes the message code, so only 2 (cancel) and 3 (add) cause an action in the
	 * handler.
	 */
	private void findToken(final int optType) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo info) {
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", info.getToken());
					handler.sendMessage(message);
				
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onError(int code, String msg) {
			}

		});
	}

	/**
	 * Supplies one ImageDetailFragment per URL; the state adapter lets off-screen pages be
	 * destroyed and rebuilt while swiping.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages instead of throwing.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return ImageDetailFragment.newInstance(url, 1);
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// Restarts playback after each completion, so a video started in showVideo loops.
		video.start();
		
	}

}
