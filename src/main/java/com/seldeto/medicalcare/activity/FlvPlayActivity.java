/*
 * Loads one video record from the server and plays it, live or recorded, above a pager of intro,
 * comment and document tabs. onCreate reads the id and access gates from the launching intent and
 * builds the views. findToken then fetches a token and posts it through mHandler to getData, which
 * stores the record, chooses the stream url, sets the status badges and builds the tabs. Playback
 * begins from the centre button: the creator plays at once, other logged-in users pass the
 * membership, password and fee gates in that order, and logged-out users play only when no gate is
 * set. init_video_view configures the player and starts it, and a payment result returns through
 * onActivityResult with request code 1. Broadcasts with the actions "orientation" and
 * "orientationL" switch between full-screen landscape and portrait.
 */
package com.seldeto.medicalcare.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.FlvSpreadCommentCustom;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.fragment.FlvCommentFra;
import com.seldeto.medicalcare.fragment.FlvDocFra;
import com.seldeto.medicalcare.fragment.FlvIntroFra;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NEMediaController;
import com.seldeto.medicalcare.widget.NEVideoView;
import com.seldeto.medicalcare.wxapi.PayActivity;
import com.loopj.android.http.RequestParams;
import com.netease.neliveplayer.sdk.NELivePlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlvPlayActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ProgressDialogUtils progress;
	/**
	 * id, pwd and fee come from intent extras, and getData may replace pwd and fee with the
	 * server's values. url is written only in getData and is the path init_video_view plays, so it
	 * stays null until a record arrives.
	 */
	private String id, pwd, fee, title, url;
	/**
	 * isPeople turns on the membership gate; when taken from the server it is true only for
	 * objecttype "4". isToptic makes getData take the gates from the server even when the intent
	 * supplied a password.
	 */
	private boolean isPeople, isToptic;
	private RelativeLayout rel_tip;
	private RelativeLayout rel_fra;
	private MyBrocast myBrocast;
	private ImageView img_back, img_select;
	private ImageButton img_bt;
	private TextView tx_pople, tx_pwd, tx_money;
	private TextView tx_isPlay;
	private TextView mFileName;
	private TextView tx_isPlay_tj;
	private RelativeLayout mPlayToolbar;
	private ImageButton mPlayBack;

	private ViewPager view_page;
	private int currIndex = 0; // 当前页卡编号
	/**
	 * Distance the tab indicator travels per tab, computed by iniImage.
	 */
	private int moveX;
	
	/**
	 * The server record; it stays null until getData receives a non-null one, and onClick checks
	 * it before any gate is applied.
	 */
	private FlvSpreadCustom flvSpreadCustom;

	private FlvSpreadCustom getFlvSpreadCustom = new FlvSpreadCustom();
	/**
	 * True while full screen was entered through the "orientation" broadcast; LiveBack uses it to
	 * leave full screen instead of finishing.
	 */
	private boolean isLandscape = false;

	
	/**
	 * Set by getData from isplay; it only chooses which toast the player error listener shows.
	 */
	private boolean isLiving = false ;//默认不是直播

	/**
	 * Fixes portrait, hides the status bar and keeps the screen on during playback; landscape is
	 * requested later only by the broadcast receiver.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.act_flv_play);
		progress = new ProgressDialogUtils(this);
		id = getIntent().getStringExtra("id");//获取视频id  创建评论使用 评论id
		pwd = getIntent().getStringExtra("pwd");
		fee = getIntent().getStringExtra("fee");
		isPeople = getIntent().getBooleanExtra("isPeople", false);
		isToptic = getIntent().getBooleanExtra("isToptic", false);
		// initView must run before the fetch because getData's callback writes into these views.
		// Without an id nothing is fetched, flvSpreadCustom stays null and the centre button only
		// shows an error toast.
		initView();
		//跳转过来没有id
		if (id != null) {
			// Without a connection only a toast is shown and the record is not requested by this
			// screen instance.
			if (NetUtils.hasNetwork(this)) {
				findToken(0, id);
			} else {
				ToastUtil.show(this, R.string.net_connect_error);
			}
		}

		// 注册广播
		myBrocast = new MyBrocast();
		// "orientation" switches to landscape full screen and "orientationL" back to portrait; the
		// receiver is removed again in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("orientation");
		intentFilter.addAction("orientationL");
		registerReceiver(myBrocast, intentFilter);
	}

	/**
	 * Requests the record by id with the token from findToken and fills the screen from it. When
	 * no user is logged in, currentuserid is still added but with a null value.
	 */
	private void getData(String flvid, String token) {
		RequestParams params = new RequestParams();
		params.add("id", flvid);
		params.add("token", token);
		if (HtkHelper.getInstance().isLoggedIn()) {
			params.add("currentuserid",
					HtkHelper.getInstance().getCurrentUsernID());
		}else {
			params.add("currentuserid",null);
		}
		new GetDataFromServer().getSingle(params, UrlManager.FIND_FLVSPREADCUSTOM,
				new ObjectCallBack<FlvSpreadCustom>() {
					@Override
					public void onSuccess(FlvSpreadCustom flvSpreadCustom) {
						if (flvSpreadCustom != null) {
							FlvPlayActivity.this.flvSpreadCustom = flvSpreadCustom;
							List<FlvSpreadCommentCustom> flvSpreadCustomList = flvSpreadCustom.getFlvSpreadCommentCustomList();
							List<FlvSpreadCommentCustom> list = new ArrayList<FlvSpreadCommentCustom>();
							// Only the first ten comments go to the comment tab: with 25 the loop
							// copies indexes 0 to 9, with 7 all seven are copied.
							if (flvSpreadCustomList.size()>10) {
								for (int i = 0; i <= 9; i++) {
									list.add(flvSpreadCustomList.get(i));
								}
							}else {
								list.addAll(flvSpreadCustomList);
							}
							// isplay 1 means live, so the RTMP pull url is played. Otherwise the
							// recorded file's origurl is used, falling back to the record's own
							// origurl when there is no file info.
							if (flvSpreadCustom.getIsplay().toString().equals("1")){
								url = flvSpreadCustom.getRtmppullurl();
								isLiving = true;
							}else {
								isLiving = false;
								if (flvSpreadCustom.getFlvSpreadfileinfo() != null)
									url = flvSpreadCustom.getFlvSpreadfileinfo().getOrigurl();
								else
									url = flvSpreadCustom.getOrigurl();
							}
							// Status badge: 3 shows the scheduled-time text, 1 the live text, any
							// other value hides it.
							Integer isplay = flvSpreadCustom.getIsplay();
							if (isplay == 3|| isplay.toString().equals("3")) {
								tx_isPlay.setVisibility(View.VISIBLE);
								tx_isPlay.setText(R.string.live_time_to);
								
							}else if (isplay == 1|| isplay.toString().equals("1")) {
								tx_isPlay.setVisibility(View.VISIBLE);
								tx_isPlay.setText(R.string.my_all_living);
							}else {
								tx_isPlay.setVisibility(View.GONE);
							}
							// setAlpha(100) out of 255 makes the badge background partly
							// transparent; iniDate uses the same value for the gate badges.
							if (flvSpreadCustom.getIsrecommend() == 1 || flvSpreadCustom.getIsrecommend().toString().equals("1")) {
								tx_isPlay_tj.setVisibility(View.VISIBLE);
								tx_isPlay_tj.getBackground().setAlpha(100);
							}else {
								tx_isPlay_tj.setVisibility(View.GONE);
							}
							// The record is passed twice: its fields go to the comment and
							// document tabs, and the whole object to the intro tab.
							initFragment(flvSpreadCustom,list,flvSpreadCustom);
							iniImage();
							// Callers that pass only the id (chat share, edit screen) get the gates from the server too.
							if (isToptic || pwd == null) {
								pwd = flvSpreadCustom.getPwd();
								// The fee is kept as text so the same empty and "0" checks apply
								// as for intent values; a null fee stays null.
								fee = flvSpreadCustom.getFee() == null ? null : flvSpreadCustom.getFee().toString();
								// Only objecttype "4" turns on the membership gate.
								if (flvSpreadCustom.getObjecttype().toString().equals("4"))
									isPeople = true;
								else
									isPeople = false;
								
								// Redraws the password, fee and audience badges, which initView
								// first drew from the intent values.
								iniDate();
							}
							// Closes the loading dialog opened by findToken.
							progress.dismiss();
						} else {
							// An empty body still gets a pager, with tabs built without arguments,
							// so the tab buttons keep working.
							initFragment();
							iniImage();
							progress.dismiss();
						}
					}

					@Override
					public void onSuccess(List<FlvSpreadCustom> t) {
					}

					@Override
					public void onSuccessMsg(String success) {
						progress.dismiss();
					}

					// On failure the screen also gets the empty tabs and the indicator, and the
					// server's message is shown.
					@Override
					public void onError(int errCode, String msg) {
						initFragment();
						iniImage();
						progress.dismiss();
						ToastUtil.show(FlvPlayActivity.this, msg);
					}
				});
	}

	/**
	 * Configures video_view for the given path and starts it; called from the creator path, the
	 * no-gate path, setFee and onActivityResult. Each call makes a new media controller and
	 * registers the show and hide listeners on it.
	 */
	private void init_video_view(String from, FlvSpreadCustom flvSpreadCustom) {
		// 创建MediaController对象
		mMediaController = new NEMediaController(this);

		// 设置点击监听函数,暂停播放/继续播放
		video_view.setOnClickListener(this);
		
		// Only isplay 1 counts as live here, matching how getData chose the url.
		if (flvSpreadCustom.getIsplay().toString().equals("1")) {//0.未直播  1.直播中 2.回放
			// 自适应和缓存策略,直播选用自适应，点播选用直接缓存到本地。
			video_view.setBufferStrategy(1);
			video_view.setMediaType("livestream");
		}else {
			video_view.setBufferStrategy(3);
			video_view.setMediaType("");
		}

		
		// 为播放器设置MediaController
		video_view.setMediaController(mMediaController);
		// 设置加载缓冲指示器
		video_view.setBufferingIndicator(mLoadingView);

		// 设置硬解/软解 true=>硬解 false=>软解
		video_view.setHardwareDecoder(false);
		// 设置退后台是否暂停 true=>退后台暂停 false=>退后台继续播放。
		video_view.setPauseInBackground(pauseInBackgroud);
		
		// 设置视频网络路径或本地文件
		if (from != null && !TextUtils.isEmpty(from)) {
			// A non-empty path hides the centre button, the tip area and both status badges and
			// shows the buffering view; start() below is called whether or not a path was set.
			video_view.setVideoPath(from);
			img_bt.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			rel_tip.setVisibility(View.GONE);
			tx_isPlay.setVisibility(View.GONE);//开始播放就不显示
			tx_isPlay_tj.setVisibility(View.GONE);//开始播放就不显示
		} else {
			ToastUtil.show(this,R.string.me_Live_error);
			// With no path the centre button comes back so the user can try again.
			img_bt.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
		}

		// 获得焦点
		video_view.requestFocus();
		// 开始播放
		video_view.start();

		// 设置显示监听函数
		mMediaController.setOnShownListener(mOnShowListener);
		// 设置隐藏监听函数
		mMediaController.setOnHiddenListener(mOnHiddenListener);
	}

	/**
	 * Switches full screen on broadcast: landscape hides the tab area and uses scaling mode 4,
	 * portrait restores it with mode 0. Each branch acts only from the opposite orientation, so a
	 * repeated broadcast does nothing.
	 */
	private class MyBrocast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("orientation")) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					rel_fra.setVisibility(View.GONE);
					video_view.setVideoScalingMode(4);
					video_view.toggleMediaControlsVisiblity();
					isLandscape = true;
				}
			} else if (action.equals("orientationL")) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					rel_fra.setVisibility(View.VISIBLE);
					video_view.setVideoScalingMode(0);
					video_view.toggleMediaControlsVisiblity();
					isLandscape = false;
				}
			}
		}

	}

	/**
	 * Binds each view and listener; the player listeners are set once here, before any path is
	 * given. It ends with iniDate so the gate badges show the intent's values straight away.
	 */
	private void initView() {
		tx_isPlay_tj = (TextView) findViewById(R.id.tx_isPlay_tj);
		mPlayBack = (ImageButton) findViewById(R.id.player_exit);
		mPlayBack.setOnClickListener(this);
		// Alpha 0 makes the button's background fully transparent.
		mPlayBack.getBackground().setAlpha(0);
		mFileName = (TextView)findViewById(R.id.file_name);
		// 左右适应小窗口左上角返回按钮
		img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);  
		img_bt = (ImageButton) findViewById(R.id.img_bt);
		img_bt.setOnClickListener(this);
		rel_fra=(RelativeLayout) findViewById(R.id.rel_fra);//上下主体
		mPlayToolbar = (RelativeLayout) findViewById(R.id.play_toolbar);
		// The top toolbar starts hidden; the media controller's show and hide listeners toggle it.
		mPlayToolbar.setVisibility(View.INVISIBLE);
		mLoadingView = (LinearLayout) findViewById(R.id.buffering_prompt);
		video_view = (NEVideoView) findViewById(R.id.video_view);
		// The small back button stays until the first successful prepare.
		video_view.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
			@Override
			public void onPrepared(NELivePlayer neLivePlayer) {
				//视频播放成功时，隐藏返回按钮
				img_back.setVisibility(View.GONE);
			}
		});
		// On a playback error the buffering view goes and the centre button comes back so playback
		// can be retried; the toast differs for live and recorded videos.
		video_view.setOnErrorListener(new NELivePlayer.OnErrorListener() {
			@Override
			public boolean onError(NELivePlayer neLivePlayer, int i, int i1) {
				mLoadingView.setVisibility(View.GONE);
				img_bt.setVisibility(View.VISIBLE);
				if(isLiving){
					ToastUtil.show(FlvPlayActivity.this, R.string.end_to_startLive);
				}else{
					ToastUtil.show(FlvPlayActivity.this, R.string.file_to_startLive);
				}
				return false;
			}
		});
		view_page = (ViewPager) findViewById(R.id.view_page);
		img_select = (ImageView) findViewById(R.id.img_select);
		tx_commin = (TextView) findViewById(R.id.tx_commin);
		tx_commin.setOnClickListener(this);
		tx_about = (TextView) findViewById(R.id.tx_about);
		tx_about.setOnClickListener(this);
		tx_doc = (TextView) findViewById(R.id.tx_doc);
		tx_doc.setOnClickListener(this);
		tx_isPlay = (TextView) findViewById(R.id.tx_isPlay);
		rel_tip = (RelativeLayout) findViewById(R.id.rel_tip);
		tx_pople = (TextView) findViewById(R.id.tx_pople);
		tx_pwd = (TextView) findViewById(R.id.tx_pwd);
		tx_money = (TextView) findViewById(R.id.tx_money);
		iniDate();
	}

	/**
	 * Shows each gate badge only when its gate is set: a non-empty password, a fee other than
	 * empty or "0", and a restricted audience. For fee "12" the text reads "¥ 12".
	 */
	private void iniDate() {
		if (pwd != null && !TextUtils.isEmpty(pwd) && pwd != "") {
			tx_pwd.setVisibility(View.VISIBLE);
			tx_pwd.getBackground().setAlpha(100);
		}else {
			tx_pwd.setVisibility(View.GONE);
		}
		if (fee != null && !TextUtils.isEmpty(fee) && !fee.equals("0")) {
			tx_money.setVisibility(View.VISIBLE);
			tx_money.getBackground().setAlpha(100);
			tx_money.setText("¥ " + fee);
		}else {
			tx_money.setVisibility(View.GONE);
		}
		if (isPeople) {
			tx_pople.setVisibility(View.VISIBLE);
			tx_pople.getBackground().setAlpha(100);
		}else {
			tx_pople.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the tabs in pager order intro, comments, documents, matching positions 0, 1 and 2
	 * that onClick uses for tx_about, tx_commin and tx_doc.
	 */
	private void initFragment(FlvSpreadCustom flvSpreadCustom, List<FlvSpreadCommentCustom> flvComment, FlvSpreadCustom getFlvSpreadCustom) {
		title = flvSpreadCustom.getTitle();
		if (title != null) {
			if (mFileName != null) {
				mFileName.setText(title);
			}
			mFileName.setGravity(Gravity.CENTER);
		}
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		// 创建各个绑定页面
		FlvCommentFra fraComm = new FlvCommentFra();
		Bundle data1 = new Bundle();
		data1.putString("id", flvSpreadCustom.getId());
		data1.putString("title", flvSpreadCustom.getTitle());
		data1.putString("into", flvSpreadCustom.getIntro());
		data1.putString("avatar", flvSpreadCustom.getCoverurl());
		// The cast holds because getData passes an ArrayList, which is Serializable.
		data1.putSerializable("commentList", (Serializable) flvComment);
		fraComm.setArguments(data1);
		
		FlvIntroFra fra = new FlvIntroFra();
		Bundle data = new Bundle();
		data.putSerializable("flvSpreadCustom", getFlvSpreadCustom);
		fra.setArguments(data);

		FlvDocFra docFra = new FlvDocFra();
		Bundle data3 = new Bundle();
		data3.putString("id", flvSpreadCustom.getId());
		docFra.setArguments(data3);

		fragmentList.add(fra);
		fragmentList.add(fraComm);
		fragmentList.add(docFra);

		// 设置Adapter
		FrameAdapt adapter = new FrameAdapt(getSupportFragmentManager(),
				fragmentList);
		view_page.setAdapter(adapter);
		// With three tabs, a limit of 3 keeps every tab in memory while switching.
		view_page.setOffscreenPageLimit(3);
		view_page.setOnPageChangeListener(this); // 设置状态监听

		view_page.setCurrentItem(0);
	}
	/**
	 * Fallback when no record is available: the same three tabs without arguments and with the
	 * pager's default offscreen limit.
	 */
	private void initFragment() {
		view_page = (ViewPager) findViewById(R.id.view_page);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		// 创建各个绑定页面
		FlvCommentFra fraComm = new FlvCommentFra();
		FlvIntroFra fra = new FlvIntroFra();
		FlvDocFra docFra = new FlvDocFra();
		fragmentList.add(fra);
		fragmentList.add(fraComm);
		fragmentList.add(docFra);
		// 设置Adapter
		FrameAdapt adapter = new FrameAdapt(getSupportFragmentManager(),
				fragmentList);
		view_page.setAdapter(adapter);
		view_page.setCurrentItem(0);
		view_page.setOnPageChangeListener(this); // 设置状态监听

	}

	/**
	 * Exit button handler: in portrait it frees the player and closes the screen; in full screen
	 * it only returns to portrait, undoing what the receiver did.
	 */
	public void LiveBack() {
		if (!isLandscape) { //无论是否全屏 全屏首先取消（屏幕旋转 竖屏）
			video_view.release_resource();
			finish();
			return;
		}else{
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				rel_fra.setVisibility(View.VISIBLE);//显示下面的功能键盘
				video_view.setVideoScalingMode(0);
				video_view.toggleMediaControlsVisiblity();
				isLandscape = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The centre button runs the access checks before playing: isplay 3 only shows a toast,
		// the creator skips every gate, and other logged-in users go to startLiveVideo.
		case R.id.img_bt://中间黑块
			if (flvSpreadCustom != null){
				//0.未直播  1.直播中 2.回放 3.未直播且现设置直播时间回放
				if (flvSpreadCustom.getIsplay().toString().equals("3")){
					ToastUtil.show(this, R.string.file_to_look);
				}else{
					if (HtkHelper.getInstance().isLoggedIn()) {
						if (HtkHelper.getInstance().getCurrentUsernID().equals(flvSpreadCustom.getCreateuserid())) {
							init_video_view(url, flvSpreadCustom);//页面加载播放  当前用户是本人
						}else{
							startLiveVideo();
						}
					}else {
						//设置查看有权限 直接播放
						if (!isPeople && (TextUtils.isEmpty(pwd) || pwd == "" || pwd.equals("")) && (TextUtils.isEmpty(fee) || fee == "0"|| fee.equals("0"))) {
							// A logged-out user plays only when there is no audience limit, no
							// password and no fee (empty or "0"); otherwise a dialog offers the
							// login screen.
							init_video_view(url, flvSpreadCustom);
						} else {
							DialogUtils.showDialog(FlvPlayActivity.this, R.string.text_live_title_login, R.string.text_live_about_login, null, false, new ValueCallBack<Boolean>() {
								
								@Override
								public void onSuccess(Boolean object) {
									if (object) {
										startActivity(new Intent(FlvPlayActivity.this,Me_LogInActivity.class));
									}
								}
								
								@Override
								public void onError(String msg) {
								}
								
								@Override
								public void onError(int errorCode, String msg) {
									
								}
							});
						}
					}
				}
			}else{
				// No record is loaded, so there is nothing to play.
				ToastUtil.show(this,R.string.me_Live_error);
			}
			break;
		case R.id.img_back:
			// This closes without calling release_resource here; onDestroy releases the player.
			finish();
			break;
		case R.id.player_exit:
			LiveBack();
			break;
		case R.id.tx_about:
			view_page.setCurrentItem(0);
			break;
		case R.id.tx_commin:
			view_page.setCurrentItem(1);
			break;
		case R.id.tx_doc:
			view_page.setCurrentItem(2);
			break;
		}
	}

	/**
	 * Gates for a logged-in user who is not the creator, in order: membership when isPeople is
	 * set, then password, then fee. A non-member of a restricted video only sees an information
	 * dialog.
	 */
	public void startLiveVideo() {
		if (isPeople) {
			if (flvSpreadCustom.getIsMember().toString().equals("1")) {
				if (pwd != "" && !TextUtils.isEmpty(pwd)) {
					showEditDialog();
				} else {
					setFee(fee);
				}
			} else {
				//提示无权限观看
				DialogUtils.showDialog(this, R.string.text_live_people, R.string.text_live_people_set, null, true, new ValueCallBack<Boolean>() {
					
					@Override
					public void onSuccess(Boolean object) {
					}
					
					@Override
					public void onError(String msg) {
					}
					
					@Override
					public void onError(int errorCode, String msg) {
						
					}
				});
			}
		}else {//是开放人群
			if (pwd != "" && !TextUtils.isEmpty(pwd)) {
				showEditDialog();
			} else {
				setFee(fee);
			}
		}
	}

	// 显示对话框，要求输入密码
	private void showEditDialog() {
		// The expected pwd is handed to the dialog; a true result moves on to the fee step, a
		// false one shows the wrong-password toast and nothing plays.
		DialogUtils.showEditDialog(this, R.string.flv_pwd,pwd, new ValueCallBack<Boolean>() {
			@Override
			public void onSuccess(Boolean object) {
				if (object) {
					setFee(fee);
				} else {
					ToastUtil.show(FlvPlayActivity.this,R.string.live_Password_err);
				}
			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onError(int errorCode, String msg) {
				
			}
		});
	}

	/**
	 * Last gate: with no fee (empty or "0") or a record already paid (isPay 1) it plays.
	 * Otherwise, once the user confirms, PayActivity starts with request code 1 and the amount as
	 * a Double, so "9.9" becomes 9.9.
	 */
	public void setFee(final String fee) {
		if (fee != "" && !TextUtils.isEmpty(fee) && !fee.equals("0")) {
			if (flvSpreadCustom.getIsPay() == 1) {//付费
				init_video_view(url, flvSpreadCustom);//付费后调用
			}else {
				//去支付
				DialogUtils.showDialog(this, R.string.text_live_title,R.string.text_live_about, null, false,new ValueCallBack<Boolean>() {

					@Override
					public void onSuccess(Boolean object) {
						if (object) {
							Double free = Double.valueOf(fee);//传金额
							startActivityForResult(new Intent(FlvPlayActivity.this,
									PayActivity.class).putExtra("objectid", id)
									.putExtra("free", free).putExtra("isLive", true),
									1);
						}
					}

					@Override
					public void onError(String msg) {
						
					}
					
					@Override
					public void onError(int errorCode, String msg) {
						
					}

				});
			}
		} else {
			init_video_view(url, flvSpreadCustom);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Pauses only when background pausing is enabled, the same flag handed to the player in
		// init_video_view.
		if (this.pauseInBackgroud) {
			video_view.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (video_view != null) {
			video_view.release_resource();
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(myBrocast);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Restarts only when background pausing is on and the player does not report itself as
		// paused.
		if (this.pauseInBackgroud && !video_view.isPaused()) {
			video_view.start();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * Shows the top toolbar with the media controller and forces a relayout and redraw so it
	 * appears over the video.
	 */
	NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
		public void onShown() {
			mPlayToolbar.setVisibility(View.VISIBLE);
			mPlayToolbar.requestLayout();
			video_view.invalidate();
			mPlayToolbar.postInvalidate();
		}
	};

	// 隐藏监听函数
	NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
		// Hides the toolbar again together with the media controller.
		public void onHidden() {
			mPlayToolbar.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Serves a fixed fragment list by position, so the list order is the tab order.
	 */
	public static class FrameAdapt extends FragmentPagerAdapter {

		public List<Fragment> fragmentList;

		public FrameAdapt(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Slides the indicator from the old tab to the new one: with moveX 360, going from tab 0 to
	 * tab 2 animates from x 0 to 720 over 200 ms. setFillAfter keeps it at the end, and currIndex
	 * records where it rests for the next move.
	 */
	@Override
	public void onPageSelected(int page) {

		Animation animation = new TranslateAnimation(moveX * currIndex, moveX
				* page, 0, 0);
		currIndex = page;
		animation.setFillAfter(true);
		animation.setDuration(200);
		img_select.startAnimation(animation);

	}

	/**
	 * Centres the indicator image in the first third of the screen and sets the per-tab step. For
	 * a 1080-pixel screen and a 120-pixel image, offset = (360 - 120) / 2 = 120 and moveX = 2 *
	 * 120 + 120 = 360, one third of the screen.
	 */
	private void iniImage() {

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.media_type_selected);
		int imgWidth = bitmap.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int sreenWidth = dm.widthPixels;

		int offset = (sreenWidth / 3 - imgWidth) / 2;

		Matrix matrix = new Matrix();

		matrix.postTranslate(offset, 0);

		img_select.setImageMatrix(matrix);
		moveX = offset * 2 + imgWidth;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the PayActivity launch in setFee. On RESULT_OK the record is marked
		// paid so a later tap skips payment, and playback starts; any other result does nothing.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				flvSpreadCustom.setIsPay(1);
				init_video_view(url, flvSpreadCustom);//付费后调用
			}
		}

	}

	/**
	 * Opens the loading dialog and requests a token. On success the token and video id go into a
	 * message whose what is optType and is sent to mHandler; on error only the dialog is closed
	 * and nothing loads.
	 */
	private void findToken(final int optType, final String flvid) {
		progress.show(R.string.comm_loading);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo result) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", result.getToken());
				msg.getData().putString("flvid",
						flvid);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(String errorMsg) {
				progress.dismiss();
			}

			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so getData and its view updates start there;
	 * only what 0 is handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				getData(msg.getData().getString("flvid"), msg.getData()
						.getString("token"));
			}
		}
	};
	
	public static final int NELP_LOG_UNKNOWN = 0;
	public static final int NELP_LOG_DEFAULT = 1;
	public static final int NELP_LOG_VERBOSE = 2;
	public static final int NELP_LOG_DEBUG = 3;
	public static final int NELP_LOG_INFO = 4;
	public static final int NELP_LOG_WARN = 5;
	public static final int NELP_LOG_ERROR = 6;
	public static final int NELP_LOG_FATAL = 7;
	public static final int NELP_LOG_SILENT = 8;
	
	private int screenWidth;
	private int screenHeight;
	private NEVideoView video_view;//播放器变量填写
	private LinearLayout mLoadingView;
	/**
	 * Read by init_video_view, onPause and onResume; it is false and not reassigned in this class.
	 */
	private boolean pauseInBackgroud = false;
	
	/**
	 * Replaced by a new controller on each init_video_view call.
	 */
	private NEMediaController mMediaController;
	private TextView tx_commin;
	private TextView tx_about;
	private TextView tx_doc;
	private Uri mUri;
	
}
