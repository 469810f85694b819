/*
 * Shows one health news article. A WebView renders the article body loaded from the server by id.
 * Native views around it show the category, title, source, date, author and comment list, plus
 * buttons to comment, collect, praise, share and subscribe to the category. Every network action
 * goes through findToken, which gets a token asynchronously and posts a Message; the handler maps
 * its what code to the matching request method. Those methods' callbacks update the views, the
 * shared comment list, the DBManager copy and the flags iscollect, ispraise, isSubscibe and
 * isCancel. Sub-screens for sharing, collecting and power settings report back through
 * onActivityResult with request codes 1, 2 and 3.
 */
package com.seldeto.medicalcare.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthNews_SetCommentAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.MyHealthyNewsDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ResArticle;
import com.seldeto.medicalcare.domain.ResArticleCategory;
import com.seldeto.medicalcare.domain.ResArticlecomment;
import com.seldeto.medicalcare.domain.ResArticleuserrssCustom;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ResolutionMatchUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UUIDBuild;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.ScrollListView;
import com.seldeto.medicalcare.widget.viewpager.ImagePagerActivity;
import com.seldeto.medicalcare.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own click listener, so onClick switches on the view id, and its own item
 * listener, so onItemClick handles taps on comments.
 */
@SuppressWarnings("deprecation")
public class HealthNews_WebContentActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private WebView webView;
	private NormalTopBar normalTopBar;
	private TextView webDiv, webTitle, webSource, webTime,tv_subscribe;
	private RelativeLayout btn_comment, btn_collect, btn_share, btn_read,
			btn_good,webcomment_tips;
	private LinearLayout ll_subscribe;
	private LinearLayout AllView,lin_the_name;
	// 新闻ID
	String Newid;
	// 图片地址
	String imageurl;
	/**
	 * updatePower comes from the intent extra "power" and updateid from "updateid". Both are
	 * forwarded to PowerSetActivity, and a power returned under request code 3 replaces
	 * updatePower.
	 */
	private String updatePower, updateid;
	private ProgressDialogUtils progress;
	private ListView webcomment_ListView;
	/**
	 * Inflated delete-button view for the dialog shown when the user taps their own comment; it is
	 * rebuilt on each such tap.
	 */
	View vv;
	/**
	 * Kept in a field so deleteArticleComment's success callback can dismiss the delete dialog.
	 */
	private Dialog dialog;
	TextView del;
	Date date = new Date();
	/**
	 * Local-time pattern with 24-hour hours, used for the collecting time written into a favorite
	 * in onActivityResult.
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Comment list shared by the adapter and several methods. getNewsComment replaces it with the
	 * server list, sendComment prepends to it, deleteArticleComment removes entries by id, and
	 * onItemClick and findAccount read entries by position.
	 */
	private List<ResArticlecomment> list = new ArrayList<ResArticlecomment>();
	private HealthNews_SetCommentAdapter adapter;
	private CircleImageView web_icon;
	private EditText editor;
	private ImageView collecticon, praiseicon;
	/**
	 * Mirror the article's collected and praised state. They are set from resArticle in showView
	 * when online, and again after a successful collect or praise, and they block a second collect
	 * or praise.
	 */
	private boolean iscollect = false, ispraise = false;
	private TextView author;
	/**
	 * Current article; it is null until loaded from the server or the local DAO. The subscribe and
	 * share clicks, and request codes 1 and 2, skip their work while it is null.
	 */
	private ResArticle resArticle;
	private List<ResArticleCategory> Categorylist = new ArrayList<ResArticleCategory>();
	/**
	 * isSubscibe picks subscribe or cancel on the next tap. isCancel becomes true after a
	 * successful cancel, and leaving the screen then sets RESULT_OK for the caller.
	 */
	boolean isSubscibe = false, isCancel = false;
	private TextView tv_tips;
	/**
	 * Category id followed by a comma, sent when subscribing; for example, category 12 is sent as
	 * "12,".
	 */
	String articleCategoryIDs = "";

	/**
	 * The order matters: the top bar is found and bound, then the intent is read, then views are
	 * found, all before any request is made, because request callbacks use those views.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthycircle_webcontent);
		progress = new ProgressDialogUtils(this);
		// The top bar must be found before bindTitel, which sets its title and listeners.
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_web_healthynews);
		// 判断权限
		bindTitel();

		// 获取传过来的新闻ID
		Intent intent = getIntent();
		// Article id from the caller; every request in this class is keyed on it.
		Newid = intent.getStringExtra("id");
		imageurl = intent.getStringExtra("img");
		// updateid stays null unless the caller passed a non-empty value.
		if (!TextUtils.isEmpty(intent.getStringExtra("updateid"))) {
			updateid = intent.getStringExtra("updateid");
		}
		// Views must exist before showView or any request callback runs.
		initView();
		// Online, the progress dialog stays up until getArticleById's callbacks dismiss it.
		// Offline, the cached article from MyHealthyNewsDao is shown directly, or a no-connection
		// toast appears if none is stored.
		if (NetUtils.hasNetwork(this)) {
			progress.show(getString(R.string.comm_loading));
			findToken(3, null, 0, null, null, 0, null, 0);
		} else {
			resArticle = new MyHealthyNewsDao().getResArticle(Newid);
			if (resArticle == null) {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			} else {
				showView();
			}
		}
		// 初始化控件事件
		webView.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		AllView.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		btn_good.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		webcomment_ListView.setOnItemClickListener(this);
		// The comment list and the read record are requested whatever the network state. Each
		// waits for its own token, so the order of their replies against the article load is not
		// fixed here.
		findToken(2, null, 0, null, null, 0, null, 0);
		findToken(0, null, 0, null, null, 0, null, 0);
	}

	/**
	 * Records a read of this article as operatetype 0 with an empty userid; every callback ignores
	 * the outcome.
	 */
	private void postRead(String token) {
		RequestParams params = new RequestParams();
		params.put("userid", "");
		params.put("objectid", Newid);
		params.put("operatetype", 0);
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.INSERT_USEROPERATE,
				new ObjectCallBack<ResArticle>() {

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<ResArticle> list) {

					}

					@Override
					public void onSuccess(ResArticle article) {

					}

					@Override
					public void onError(int code, String msg) {

					}

				});
	}

	// 将结果添加到comment_ListView中
	private void getNewsComment(String token) {
		RequestParams params = new RequestParams();
		params.put("articleid", Newid);
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_ARTICLECOMMENT_LIST,
				new ObjectCallBack<ResArticlecomment>() {

					@Override
					public void onSuccessMsg(String message) {

					}

					@Override
					public void onSuccess(List<ResArticlecomment> list) {
						// A null list leaves the view untouched. Otherwise the adapter is rebuilt,
						// because the field is replaced rather than filled, and the tip stays
						// visible when the list is empty.
						if (list != null) {
							if (list.size() != 0) {
								webcomment_tips.setVisibility(View.GONE);
							}
							HealthNews_WebContentActivity.this.list = list;
							adapter = new HealthNews_SetCommentAdapter(
									HealthNews_WebContentActivity.this,
									HealthNews_WebContentActivity.this.list);
							webcomment_ListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// The list height is recomputed from its children against the screen
							// width after each list change: here, in sendComment and in
							// deleteArticleComment.
							ScrollListView.setListViewHeightBasedOnChildren(
									webcomment_ListView, getwidth());
						}

					}

					@Override
					public void onSuccess(ResArticlecomment t) {
						Log.d("MeFra", "测试获取评论列表成功");
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("MeFra", msg);
					}

				});
	}

	/**
	 * Display width in pixels, from the deprecated Display.getWidth, passed to the list-height
	 * helper.
	 */
	public int getwidth() {
		WindowManager wm = getWindowManager();
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Must run after a page load, because the script only sees img elements present at that
	 * moment. It relies on the interface being registered as imagelistner in showView and on
	 * JavaScript having been enabled in onPageFinished.
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  " + "    }  "
				+ "}" + "})()");
	}

	/**
	 * Needs a non-null resArticle. It is called from the offline cache path in onCreate or from
	 * getArticleById's success callback, fills the header views and starts loading the body.
	 */
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void showView() {
		webView.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUseWideViewPort(true);
		// On API 21 and later the WebView also loads http resources inside an https page.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.getSettings().setBlockNetworkImage(false);

		// The category icon loads asynchronously through the shared ImageLoader instance.
		ImageLoader.getInstance().displayImage(resArticle.getCategoryIconUrl(),
				web_icon);
		webDiv.setText(resArticle.getCategorynames());
		webTitle.setText(resArticle.getTitle());
		// The source line falls back to the app name when the article's source is empty.
		if (!TextUtils.isEmpty(resArticle.getSource())) {
			webSource.setText(getString(R.string.healthy_sound) + "： "
					+ resArticle.getSource());
		} else {
			webSource.setText(getString(R.string.healthy_sound) + "： "
					+ getString(R.string.app_name));
		}
		if (resArticle.getPublishdate() != null) {
			webTime.setText(getString(R.string.fra_me_outquiry_time) + "： "
					+ DateUtils.SwitchDate(resArticle.getPublishdate()));
		} else {
			webTime.setText(getString(R.string.fra_me_outquiry_time) + "： ");
		}
		
		// 获取当前屏幕参数
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		int set = ResolutionMatchUtils.getWebviewSize(screenWidth, screenHeight);
		
		webView.setInitialScale(set);
		// The body is fetched by a URL built from the article id; the JavaScript interface and
		// both clients are attached right after this call, before the page finishes.
		webView.loadUrl(UrlManager.FIND_ARTICLECONTEXTBROWSE_BYID
				+ resArticle.getId());
		// 接口
		webView.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");
		webView.setWebViewClient(new MyWebViewClient());
		// Below API 23, a page whose title contains 404, 500, Error or the localized not-found or
		// cannot-open texts is treated as failed: the WebView is blanked and the screen is swapped
		// to the no-data layout. From API 23, main-frame failures reach onReceivedError in
		// MyWebViewClient instead.
		webView.setWebChromeClient(new WebChromeClient() {
			// 获取加载的网页的title
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (android.os.Build.VERSION.SDK_INT < 23) {
					if (title.contains("404")
							|| title.contains("500")
							|| title.contains("Error")
							|| title.contains(getResources().getText(R.string.comm_notfind)
									.toString())
							|| title.contains(getResources()
									.getText(R.string.comm_notopen).toString())) {
						view.loadUrl("about:blank");
						bindNoData();
					}
				}
			}
		});
		// Collected, praised and author state are applied only when online; offline, the icons
		// keep their defaults and the flags stay as they were.
		if (NetUtils.hasNetwork(this)) {
			if (resArticle.getIsCollected() == 1) {
				collecticon.setBackgroundResource(R.drawable.news_collect);
				iscollect = true;
			}
			if (resArticle.getIsPraise() == 1) {
				praiseicon.setBackgroundResource(R.drawable.dianzan);
				ispraise = true;
			}

			// Objtype "1" shows the author row, with the real name preferred over the nickname; if
			// both are empty, the row keeps the layout's text.
			if (resArticle.getObjtype().equals("1")) {
				lin_the_name.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(resArticle.getTruename())) {
					author.setText(resArticle.getTruename());
				} else if (!TextUtils.isEmpty(resArticle.getNickname())) {
					author.setText(resArticle.getNickname());
				}
			}

		}
		// 是否订阅
		this.isSubscibe = (resArticle.getIsRess() == 1);
		// IsRess 1 gives the subscribed text, colors and backgrounds, and any other value gives
		// the subscribe style, matching what postSubscibe sets after a change.
		this.tv_subscribe.setText(resArticle.getIsRess() == 1 ? this
				.getString(R.string.health_mydived) : this
				.getString(R.string.subinfo_add));
		tv_subscribe
				.setBackgroundResource(resArticle.getIsRess() == 1 ? R.drawable.radio_dy_sel_w
						: R.drawable.radio_dy);
		tv_subscribe
				.setTextColor(resArticle.getIsRess() == 1 ? getResources()
						.getColor(R.color.del_gray) : getResources().getColor(
						R.color.white));
		ll_subscribe
				.setBackgroundResource(resArticle.getIsRess() == 1 ? R.drawable.radio_dy_sel
						: R.drawable.radio_dy);

	}

	/**
	 * Loads the article, sending userid only when logged in. The progress dialog is dismissed on
	 * success, on a null article and on error.
	 */
	private void getArticleById(String token) {
		RequestParams params = new RequestParams();
		params.put("id", Newid);
		if (HtkHelper.getInstance().isLoggedIn()) {
			params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		}
		params.put("token", token);
		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_ARTICLEBYIDORUSERID,
				new ObjectCallBack<ResArticle>() {

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<ResArticle> list) {

					}

					@Override
					public void onSuccess(ResArticle article) {
						if (article != null) {
							resArticle = article;
							// The fresh copy is stored before it is shown; this is what the
							// offline path in onCreate reads later.
							new MyHealthyNewsDao().saveArticle(article);
							showView();
						}
						progress.dismiss();
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("获取收藏条目错误信息：", msg);
						progress.dismiss();
					}

				});
	}

	/**
	 * Back returns RESULT_OK only after a cancelled subscription. The settings button appears only
	 * when the caller passed a non-empty power extra, and opens PowerSetActivity with type 2 under
	 * request code 3.
	 */
	private void initEvent() {
		normalTopBar.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isCancel) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		if (!TextUtils.isEmpty(getIntent().getStringExtra("power"))) {
			updatePower = getIntent().getStringExtra("power");
			normalTopBar.setSendVisibility(true);
			normalTopBar.setSendName(R.string.hea_set);
			normalTopBar.setOnSendListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivityForResult(
							new Intent(HealthNews_WebContentActivity.this,
									PowerSetActivity.class).putExtra("type", 2)
									.putExtra("power", updatePower)
									.putExtra("objectid", updateid), 3);
				}

			});
		}

	}

	/**
	 * The hardware back key repeats the top bar's back behavior; key repeats and other keys fall
	 * through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isCancel) {
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The title is chosen by role: doctors first, then patients or guests, then any other
	 * logged-in user. It also wires the top bar events, so it is rerun whenever the top bar
	 * instance is replaced, as in bindNoData.
	 */
	private void bindTitel() {
		if (HtkHelper.getInstance().isDoctor()) {
			normalTopBar.setTile(R.string.health_medical_news);
		} else if (HtkHelper.getInstance().isPatient()
				|| !HtkHelper.getInstance().isLoggedIn()) {
			normalTopBar.setTile(R.string.health_news);
		} else {
			normalTopBar.setTile(R.string.health_medical_drugs_news);
		}
		initEvent();
	}

	// 初始化控件
	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		webDiv = (TextView) findViewById(R.id.info_office);
		webTitle = (TextView) findViewById(R.id.web_title);
		webSource = (TextView) findViewById(R.id.web_source);
		webTime = (TextView) findViewById(R.id.web_time);
		// 评论
		btn_comment = (RelativeLayout) findViewById(R.id.info_comment);
		// webview布局
		AllView = (LinearLayout) findViewById(R.id.webview_all);
		// 收藏
		btn_collect = (RelativeLayout) findViewById(R.id.web_collect);
		// 阅读量
		btn_read = (RelativeLayout) findViewById(R.id.web_read);
		// 分享
		btn_share = (RelativeLayout) findViewById(R.id.web_share);
		// 点赞
		btn_good = (RelativeLayout) findViewById(R.id.web_good);
		// 评论
		webcomment_ListView = (ListView) findViewById(R.id.comment_listview);
		// The empty-comments tip is also clickable and opens the comment dialog.
		webcomment_tips = (RelativeLayout) findViewById(R.id.webcomment_tips);
		webcomment_tips.setOnClickListener(this);
		// 图标
		web_icon = (CircleImageView) findViewById(R.id.web_icon);
		// 收藏按钮图标
		collecticon = (ImageView) findViewById(R.id.iv_newcollect_icon);
		// 点赞按钮图标
		praiseicon = (ImageView) findViewById(R.id.iv_newspraise_icon);
		// 作者名称
		author = (TextView) findViewById(R.id.btn_follow);
		lin_the_name = (LinearLayout) findViewById(R.id.lin_the_name);
		lin_the_name.setOnClickListener(this);
		// 订阅
		ll_subscribe = (LinearLayout) findViewById(R.id.ll_subscribe);
		ll_subscribe.setOnClickListener(this);
		tv_subscribe = (TextView) findViewById(R.id.tv_subscribe);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Guests are sent to login. Otherwise a cached contact opens the doctor or patient details
		// screen by account type with "type" "0". A missing contact is fetched through route 10
		// with num "1" and gettype 0, so findAccount uses the article author's id.
		case R.id.lin_the_name:
			if (!HtkHelper.getInstance().isLoggedIn()) {
				ToastUtil.show(HealthNews_WebContentActivity.this,
						getString(R.string.no_loadin));
				startActivity(new Intent(this, Me_LogInActivity.class));
			} else {
				Account account = DBManager.getInstance().getContactById(resArticle.getUserid());
				if (account == null) {
					findToken(10,
							null, 0, null, null,
							0, "1", 0);
				} else {
					startActivity(new Intent(
							this,
							account.getType() == 1 ? ContactDoctorDetailsActivity.class
									: ContactPatientDetailsActivity.class)
							.putExtra("userId", resArticle.getUserid())
							.putExtra("type", "0").putExtra(
									"date", account));
				}
			}
			break;
		// The subscribe toggle needs a loaded article, a network and a login. Cancel sends the
		// plain category id with type 2, and subscribe sends the id plus a comma with type 1. The
		// progress dialog is closed by postSubscibe's callbacks or by a token error.
		case R.id.ll_subscribe:
			if (resArticle == null) {
				break;
			}
			if (!NetUtils.hasNetwork(this)) {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			} else if (!HtkHelper.getInstance().isLoggedIn()) {
				Toast.makeText(HealthNews_WebContentActivity.this,
						getString(R.string.no_loadin), Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(this, Me_LogInActivity.class));
			} else {
				progress.show(getString(R.string.comm_loading));
				if (isSubscibe) {
					findToken(7,
							resArticle.getCategoryid(), 2, null, null,
							0, null, 0);
				} else {
					articleCategoryIDs = resArticle.getCategoryid()
							+ ",";
					findToken(7,
							articleCategoryIDs, 1, null,
							null, 0, null, 0);
				}
			}
			break;
		case R.id.webcomment_tips:
			writeComment();
			break;
		case R.id.info_comment:
			writeComment();
			break;
		// 收藏
		case R.id.web_collect:
			if (!HtkHelper.getInstance().isLoggedIn()) {
				ToastUtil.show(HealthNews_WebContentActivity.this,
						getString(R.string.no_loadin));
				startActivity(new Intent(HealthNews_WebContentActivity.this,
						Me_LogInActivity.class));
			} else {
				if (!iscollect) {
					startActivityForResult(
							new Intent(HealthNews_WebContentActivity.this,
									PowerSetActivity.class).putExtra(
									"objectid", Newid).putExtra("type", 1), 2);
				} else {
					ToastUtil.show(this,getString(R.string.cant_collect));
				}
			}
			break;
		// A praise is sent through route 6 only while ispraise is false; after a success the flag
		// blocks repeats.
		case R.id.web_good:
			if (!HtkHelper.getInstance().isLoggedIn()) {
				ToastUtil.show(HealthNews_WebContentActivity.this,
						getString(R.string.no_loadin));
				startActivity(new Intent(HealthNews_WebContentActivity.this,
						Me_LogInActivity.class));
			} else {
				if (ispraise) {
					ToastUtil.show(HealthNews_WebContentActivity.this,
							getString(R.string.hea_topic_isparise));
				} else {
					findToken(6, null, 0, null, null, 0, null, 0);
				}
			}
			break;
		// Share passes the title, the body text and the image URL received in the intent to
		// WXEntryActivity under request code 1.
		case R.id.web_share:
			if (resArticle == null) {
				break;
			}
			startActivityForResult(new Intent(HealthNews_WebContentActivity.this,
					WXEntryActivity.class)
					.putExtra("objectid", Newid)
					.putExtra("imageurl", imageurl)
					.putExtra("title",
							resArticle.getTitle())
					.putExtra("context",
							resArticle.getContext())
					.putExtra("type", 1), 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Records a praise as operatetype 1 for the current user.
	 */
	private void insertUserOperate(String token) {
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("objectid", Newid);
		params.put("operatetype", 1);
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.INSERT_USEROPERATE,
				new ObjectCallBack<ResArticle>() {

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<ResArticle> list) {

					}

					@Override
					public void onSuccess(ResArticle article) {
						// On success, the stored praise count becomes resArticle's count plus one;
						// for example, 7 is stored as 8. The in-memory resArticle is not changed.
						ContentValues values = new ContentValues();
						int newvalue = Integer.valueOf(
								resArticle.getPraisecount()).intValue() + 1;
						values.put("praisecount", newvalue);
						DBManager.getInstance().updateResArticle(Newid, values);
						praiseicon.setBackgroundResource(R.drawable.dianzan);
						ispraise = true;
						ToastUtil.show(HealthNews_WebContentActivity.this,
								getString(R.string.praise_success));
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("点赞错误信息：", msg);
						// With no network a fixed no-connection message is shown; otherwise the
						// server's message is shown.
						if (!NetUtils.hasNetwork(HealthNews_WebContentActivity.this)) {
							ToastUtil
									.show(HealthNews_WebContentActivity.this,
											getString(R.string.comm_no_netconnect));
						} else {
							ToastUtil.show(HealthNews_WebContentActivity.this,
									msg);
						}
					}

				});
	}

	/**
	 * Type 1 subscribes and is sent as operatetype 0; any other type cancels and is sent as
	 * operatetype 1.
	 */
	private void postSubscibe(String cid, final int type, String token) {
		RequestParams params = new RequestParams();
		params.put("articlecategoryid", cid);
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("operatetype", type == 1 ? 0 : 1);
		params.put("token", token);
		new GetDataFromServer().postListData(params,
				UrlManager.INSERT_RESARTICLE_USERRSS,
				new ObjectCallBack<ResArticleuserrssCustom>() {

					@Override
					public void onSuccess(List<ResArticleuserrssCustom> t) {
						// On success the local category check mark and the button style are set to
						// match. A cancel also deletes that category's cached articles and sets
						// isCancel, so leaving returns RESULT_OK.
						if (type == 1) {
							ToastUtil.show(HealthNews_WebContentActivity.this,
									getString(R.string.category_success));
							DBManager.getInstance().SaveArticleCategoryIsCheck(
									resArticle.getCategoryid());
							tv_subscribe.setText(HealthNews_WebContentActivity.this
									.getString(R.string.health_mydived));
							tv_subscribe
									.setBackgroundResource(R.drawable.radio_dy_sel_w);
							tv_subscribe
									.setTextColor(getResources().getColor(
											R.color.del_gray));
							ll_subscribe
									.setBackgroundResource(R.drawable.radio_dy_sel);
							isSubscibe = true;
							isCancel = false;
						} else {
							isSubscibe = false;
							isCancel = true;
							ToastUtil.show(HealthNews_WebContentActivity.this,
									getString(R.string.category_candel));
							DBManager.getInstance()
									.DeleteArticleCategoryIsCheck(
											resArticle.getCategoryid());
							tv_subscribe.setText(HealthNews_WebContentActivity.this
									.getString(R.string.subinfo_add));
							tv_subscribe.setBackgroundResource(R.drawable.radio_dy);
							tv_subscribe.setTextColor(getResources().getColor(
									R.color.white));
							ll_subscribe.setBackgroundResource(R.drawable.radio_dy);
							DBManager.getInstance().deleteCategoryArticle(
									resArticle.getCategoryid());
						}
						progress.dismiss();
					}

					@Override
					public void onSuccess(ResArticleuserrssCustom t) {

					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onError(int code, String msg) {
						progress.dismiss();
						// A cancel whose error message contains "Index" goes to handler message 1,
						// which repeats the cancel branch of onSuccess. Any other error only
						// closes the progress dialog.
						if (type != 1 && msg.contains("Index")) {
							handler.sendEmptyMessage(1);
						}
					}

				});
	}

	// 写评论
	private void writeComment() {
		// Guests go to login. Otherwise a bottom dialog holding the editor is shown.
		if (!HtkHelper.getInstance().isLoggedIn()) {
			ToastUtil.show(HealthNews_WebContentActivity.this,
					getString(R.string.no_loadin));
			startActivity(new Intent(HealthNews_WebContentActivity.this,
					Me_LogInActivity.class));
		} else {
			final Dialog d = new Dialog(HealthNews_WebContentActivity.this,
					R.style.MyDialogStyle);
			View views = LayoutInflater.from(
					HealthNews_WebContentActivity.this).inflate(
					R.layout.act_me_details_info_dialog, null);
			// The editor is a field so the TextWatcher and sendComment's success callback can
			// reach the current dialog's EditText.
			editor = (EditText) views.findViewById(R.id.health_editor);
			editor.addTextChangedListener(mTextWatcher);
			Button save = (Button) views.findViewById(R.id.comment_send);
			save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The text is sent through route 8, and focus moves to the comment list before
					// the dialog closes.
					findToken(8, null, 0, editor
							.getText().toString(), null, 0, null,
							0);
					webcomment_ListView.setFocusable(true);
					webcomment_ListView.setFocusableInTouchMode(true);
					webcomment_ListView.requestFocus();
					d.dismiss();
				}
			});
			d.setCanceledOnTouchOutside(true);
			d.setContentView(views);
			d.show();
			// The keyboard is requested 100 ms after show, so the dialog window is up before input
			// is asked for.
			editor.postDelayed(new Runnable() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editor, 0);
				}
			}, 100);
			// Window attributes are set after show so the dialog spans the full width at the
			// bottom of the screen.
			Window dialogWindow = d.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
			dialogWindow.setAttributes(lp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is share, 2 is collect and 3 is power settings. Each reacts only to
		// RESULT_OK, and codes 1 and 2 also need a loaded article.
		switch (requestCode) {
		case 1:
			if (resArticle == null) {
				break;
			}
			if (resultCode == Activity.RESULT_OK) {
				// The stored share count is raised by one, so a count of 4 is saved as 5.
				int newvalue = Integer.valueOf(resArticle.getSharecount())
						.intValue() + 1;
				ContentValues values = new ContentValues();
				values.put("sharecount", newvalue);
				DBManager.getInstance().updateResArticle(Newid, values);
				ToastUtil.show(HealthNews_WebContentActivity.this,
						getString(R.string.comm_share_success));
			}
			break;
		case 2:
			if (resArticle == null) {
				break;
			}
			if (resultCode == Activity.RESULT_OK) {
				// The stored favorite count is raised by one in the same way, and a favorite
				// record is built for the broadcast below.
				int newvalue = Integer.valueOf(resArticle.getFavoritecount())
						.intValue() + 1;
				ContentValues values = new ContentValues();
				values.put("favoritecount", newvalue);
				DBManager.getInstance().updateResArticle(Newid, values);
				ResUserfavoriteCustom favorite = new ResUserfavoriteCustom();
				favorite.setUserid(HtkHelper.getInstance().getCurrentUsernID());
				favorite.setTitle(resArticle.getTitle());
				favorite.setId(UUIDBuild.getUUID());
				favorite.setObjectid(resArticle.getId());
				favorite.setCategorynames(resArticle.getCategorynames());
				// createdate is the time of collecting.
				favorite.setCreatedate(format.format(new Date()));
				// Only the first image of the semicolon-separated list is kept, so "a.jpg;b.jpg"
				// gives "a.jpg".
				if (!TextUtils.isEmpty(resArticle.getImgurls())) {
					favorite.setImgurls(resArticle.getImgurls().split(";")[0]);
				}
				// 根据返回的参数封装消息
				String isSecrecy = data.getStringExtra("isSecrecy");
				String isCommonage = data.getStringExtra("isCommonage");
				String isDomain = data.getStringExtra("isDomain");
				// With secrecy 0, domain 1 and common 1 send kind 1; domain 0 and common 1 send 2;
				// domain 1 and common 0 send 3. Other mixes send nothing, but the icon still turns
				// to collected. The returned data must carry all three extras.
				if (!isDomain.equals("0") || !isCommonage.equals("0")
						|| !isSecrecy.equals("1")) {
					if (isDomain.equals("1") && isCommonage.equals("1")
							&& isSecrecy.equals("0")) {
						SendCMDMessage.sendCMDMessageUpdateMyCollect(favorite,
								1);
					} else if (isDomain.equals("0") && isCommonage.equals("1")
							&& isSecrecy.equals("0")) {
						SendCMDMessage.sendCMDMessageUpdateMyCollect(favorite,
								2);
					} else if (isDomain.equals("1") && isCommonage.equals("0")
							&& isSecrecy.equals("0")) {
						SendCMDMessage.sendCMDMessageUpdateMyCollect(favorite,
								3);
					}
				}
				collecticon.setBackgroundResource(R.drawable.news_collect);
				iscollect = true;

			}
			break;
		case 3:
			// A returned non-empty power replaces updatePower for the next visit to settings.
			if (resultCode == RESULT_OK) {
				if (!TextUtils.isEmpty(data.getStringExtra("power"))) {
					updatePower = data.getStringExtra("power");
				}

			}
			break;
		}

	}

	/**
	 * Posts the comment for the current user; the keyboard is hidden at once, without waiting for
	 * the reply.
	 */
	protected void sendComment(String commentContext, String token) {
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("context", commentContext);
		params.put("articleid", Newid);
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.INSERT_ARTICLECOMMENT, new ObjectCallBack<ResArticlecomment>() {

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(ResArticlecomment articlecomment) {
						webcomment_tips.setVisibility(View.GONE);
						// The new comment goes first. As the only entry, a new adapter is bound
						// over this same list, since no adapter may exist yet; otherwise the
						// existing adapter is notified.
						list.add(0, articlecomment);
						editor.setText("");
						if (list.size() == 1) {
							adapter = new HealthNews_SetCommentAdapter(
									HealthNews_WebContentActivity.this, list);
							webcomment_ListView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						ScrollListView.setListViewHeightBasedOnChildren(
								webcomment_ListView, getwidth());
					}

					@Override
					public void onSuccess(List<ResArticlecomment> list) {
						System.out.println(list);
					}

					@Override
					public void onError(int code, String msg) {
						if (NetUtils.hasNetwork(HealthNews_WebContentActivity.this)) {
							ToastUtil
									.show(HealthNews_WebContentActivity.this,
											msg);
						} else {
							ToastUtil
							.show(HealthNews_WebContentActivity.this,
									getString(R.string.comm_no_netconnect));
						}
					}

				});
		hideSoftKeyboard();
	}

	// 限制editor的字数
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void afterTextChanged(Editable s) {
			editStart = editor.getSelectionStart();
			editEnd = editor.getSelectionEnd();
			if (temp.length() > 100) {
				ToastUtil.show(HealthNews_WebContentActivity.this,
						R.string.fra_me_textlong_more);
				s.delete(editStart - 1, editEnd);
				// SetText fires the watcher again, but the shortened text no longer exceeds the
				// cap in the single-character case above.
				editor.setText(s);
				editor.setSelection(editor.getText().toString().length());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		// Guests get no response on tap. For one's own comment, a dialog offers its delete
		// button. For another user's comment, the cached
		// contact is used, or otherwise fetched by position with gettype 1.
		if (HtkHelper.getInstance().isLoggedIn()) {
			if (list.get(position).getUserid()
					.equals(HtkHelper.getInstance().getCurrentUsernID())) {
				vv = LayoutInflater.from(HealthNews_WebContentActivity.this)
						.inflate(R.layout.act_healthcomment_delbutton, null);
				del = (TextView) vv.findViewById(R.id.hea_comment_delbutton);
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion uses route 9 with the tapped comment's id; the dialog stays
						// open until the delete succeeds.
						findToken(9, null, 0, null, list.get(position).getId(), 0,
								null, 0);
					}
				});
				dialog = new Dialog(HealthNews_WebContentActivity.this,
						R.style.MyDialogStyle);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(vv);
				dialog.show();
			} else {
				Account account = DBManager.getInstance().getContactById(list.get(position).getUserid());
				if (account == null) {
					// Gettype 1 makes findAccount read the user id from the comment at this
					// position.
					findToken(10,
							null, 0, null, null,
							position, "1", 1);
				} else {
					startActivity(new Intent(
							this,
							account.getType() == 1 ? ContactDoctorDetailsActivity.class
									: ContactPatientDetailsActivity.class)
							.putExtra("userId", list.get(position).getUserid())
							.putExtra("type", "0").putExtra(
									"date", account));
				}
			}
		}
	}

	/**
	 * Errors show the server message and leave the dialog open.
	 */
	private void deleteArticleComment(final String id, String token) {
		// 删除评论
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.DELETE_ARTICLECOMMENT,
				new ObjectCallBack<ResArticlecomment>() {

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<ResArticlecomment> list) {

					}

					@Override
					public void onSuccess(ResArticlecomment articlecomment) {
						// Every entry with the matching id is removed before the adapter and list
						// height are refreshed; the empty tip returns when no comments remain.
						Iterator<ResArticlecomment> iterator = list.iterator();
						while (iterator.hasNext()) {
							if (iterator.next().getId().equals(id)) {
								iterator.remove();
							}
						}
						adapter.notifyDataSetChanged();
						ScrollListView.setListViewHeightBasedOnChildren(
								webcomment_ListView, getwidth());
						dialog.dismiss();
						if (list.size() == 0) {
							webcomment_tips.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(int code, String msg) {
						ToastUtil.show(HealthNews_WebContentActivity.this, msg);
					}

				});
	}

	/**
	 * Bridge exposed to page scripts as imagelistner; openImage shows the tapped image alone in
	 * ImagePagerActivity at position "0".
	 */
	private class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Only methods with this annotation can be called from JavaScript on API 17 and later.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			ArrayList<String> pictures = new ArrayList<String>();
			pictures.add(img);
			Intent intent = new Intent();
			intent.putStringArrayListExtra("list", pictures);
			intent.putExtra("position", String.valueOf(0));
			intent.putExtra("type", 1);
			intent.setClass(context, ImagePagerActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Enables JavaScript after each page finishes and then injects the image click script.
	 * Certificate errors cancel the load, and main-frame errors swap in the no-data screen.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The default result keeps link navigation inside this WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// JavaScript is enabled here, just before the injected click script needs it.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels that load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Failures of images or other sub-resources are ignored; only the main page triggers
			// the no-data screen.
			if (request.isForMainFrame()) {
				bindNoData();
			}
		}

	}

	/**
	 * Type 1 takes the friend id from the comment at this position, and any other value takes it
	 * from the article author. On success it opens the doctor or patient details screen by account
	 * type, passing num as the "type" extra.
	 */
	private void findAccount(final int position,final String num, final int type, String token){
		RequestParams params = new RequestParams();
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		if (type == 1) {
			params.put("frienduserid", list.get(position).getUserid());
		} else {
			params.put("frienduserid", resArticle.getUserid());
		}
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {

			@Override
			public void onSuccessMsg(String msg) {
				
			}

			@Override
			public void onSuccess(Account t) {
				startActivity(new Intent(HealthNews_WebContentActivity.this,
						t.getType() == 1 ? ContactDoctorDetailsActivity.class
								: ContactPatientDetailsActivity.class)
						.putExtra("userId", t.getId()).putExtra("type", num)
						.putExtra("date", t));
			}

			@Override
			public void onSuccess(List<Account> list) {
				
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtil.show(HealthNews_WebContentActivity.this, msg);
			}
			
		});
	}
	
	/**
	 * Replaces the whole content view with the no-data layout, so fields found in initView now
	 * refer to views that are no longer shown. The top bar is looked up again in the new layout,
	 * and bindTitel reapplies its title and listeners.
	 */
	private void bindNoData() {
		setContentView(R.layout.comm_nodata);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText(R.string.comm_no_netconnect);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_nodata);
		normalTopBar.setVisibility(View.VISIBLE);
		bindTitel();
	}
	
	/**
	 * Every server call here first fetches a token and then hands the work to the handler with
	 * msgid as the route: 0 read, 2 comments, 3 article, 6 praise, 7 subscribe, 8 comment, 9
	 * delete comment, 10 account. Unused arguments are passed as null or 0. If the token lookup
	 * fails, the progress dialog is closed and the error message is shown.
	 */
	private void findToken(final int msgid, final String categoryid, final int type, final String commentContext,
			final String id,final int position, final String num, final int gettype) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo info) {
				// Each argument goes into the message Bundle under a fixed key that the handler
				// reads back for its route.
				Message msg = new Message();
				msg.what = msgid;
				msg.getData().putString("token", info.getToken());
				msg.getData().putString("categoryid", categoryid);
				msg.getData().putInt("type", type);
				msg.getData().putString("context", commentContext);
				msg.getData().putString("id", id);
				msg.getData().putInt("position", position);
				msg.getData().putString("num", num);
				msg.getData().putInt("gettype", gettype);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int code, String msg) {
				progress.dismiss();
				ToastUtil.show(HealthNews_WebContentActivity.this, msg);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(HealthNews_WebContentActivity.this, msg);
			}

		});
	}

	/**
	 * A Handler built with the no-argument constructor binds to the looper of the thread that
	 * creates the activity, so the request methods and UI updates it calls run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				postRead(msg.getData().getString("token"));
				break;
			// Case 1 is posted directly by postSubscibe's error path, not through findToken. It
			// applies the cancel state and UI without a request.
			case 1:
				isSubscibe = false;
				isCancel = true;
				ToastUtil.show(HealthNews_WebContentActivity.this,
						getString(R.string.category_candel));
				DBManager.getInstance().DeleteArticleCategoryIsCheck(
						resArticle.getCategoryid());
				tv_subscribe.setText(HealthNews_WebContentActivity.this
						.getString(R.string.subinfo_add));
				tv_subscribe.setBackgroundResource(R.drawable.radio_dy);
				tv_subscribe.setTextColor(getResources().getColor(R.color.white));
				ll_subscribe.setBackgroundResource(R.drawable.radio_dy);
				DBManager.getInstance().deleteCategoryArticle(
						resArticle.getCategoryid());
				break;
			case 2:
				getNewsComment(msg.getData().getString("token"));
				break;
			case 3:
				getArticleById(msg.getData().getString("token"));
				break;
			case 6:
				insertUserOperate(msg.getData().getString("token"));
				break;
			case 7:
				postSubscibe(msg.getData().getString("categoryid"),
						msg.getData().getInt("type"), msg.getData().getString(
								"token"));
				break;
			case 8:
				sendComment(msg.getData().getString("context"), msg.getData()
						.getString("token"));
				break;
			case 9:
				deleteArticleComment(msg.getData().getString("id"), msg.getData()
						.getString("token"));
				break;
			// Route 10 unpacks position, num and gettype, which findAccount uses to pick whose
			// account to load and which "type" extra to send.
			case 10:
				findAccount(msg.getData().getInt("position"), msg.getData()
						.getString("num"), msg.getData()
						.getInt("gettype"), msg.getData()
						.getString("token"));
				break;


			default:
				break;
			}
		}
	};

}
