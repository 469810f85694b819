/*
 * Shows one of the signed-in user's own articles in a WebView, together with its comments, and
 * lets the user comment, like, favorite, share or submit the article for review. Every server
 * request first gets a token through findToken. findToken packs the token and its arguments into a
 * Message, and mHandler routes it by operation code to the method that makes the request. onCreate
 * starts two of these chains, code 1 for the article and code 0 for the comments. Most actions
 * need resArticle, which is only set once the article response arrives. The comment list field is
 * shared by loading, adding, deleting and tapping comments.
 */
package com.seldeto.medicalcare.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthNews_SetCommentAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ResArticle;
import com.seldeto.medicalcare.domain.ResArticlecomment;
import com.seldeto.medicalcare.domain.ResUserarticleCustom;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ResolutionMatchUtils;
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
import java.util.List;

public class Me_MyCorpusDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Article id read from the "id" extra; every request in this class sends it as articleid or
     * objectid.
     */
    String Newid;
    /**
     * Image URL from the "img" extra; it is only passed on to the share screen.
     */
    String imageurl;
    private ResUserarticleCustom resArticle;
    private WebView webView;
    private TextView webDiv;
    private TextView webSource;
    private TextView webTitle;
    private TextView webTime;
    private RelativeLayout btn_comment;
    private RelativeLayout btn_collect;
    private RelativeLayout btn_good;
    private LinearLayout AllView;
    private RelativeLayout btn_share;
    private RelativeLayout btn_read;
    private EditText editor;
    private ImageView collect_icon;
    private ImageView nice;
    private HealthNews_SetCommentAdapter adapter;
    private ListView webcomment_ListView;
    private RelativeLayout webcomment_tips;
    private LinearLayout comment_view;
    private LinearLayout downbar;
    private CircleImageView web_icon;
    private NormalTopBar normalTopBar;
    private ProgressDialogUtils progress;

    Date date = new Date();
    /**
     * Formats the creation time of the favorite record built in onActivityResult.
     */
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Current comments in display order; the list adapter, sendComment, deleteArticleComment and
     * the item-click handlers all index into it.
     */
    private List<ResArticlecomment> list = new ArrayList<ResArticlecomment>();
    /**
     * Read from the "getfrom" extra; only the value 0 makes showExamineStatus show the submit
     * button in the top bar.
     */
    private int getfrom = 1;
    /**
     * Kept as a field so a successful delete callback can close the dialog that onItemClick
     * opened.
     */
    private Dialog dialog;
    private View v_healthcomment_delbutton;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        // Chooses the top-bar title by role: doctor, then patient or logged-out user, then any
        // other logged-in role.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_healthycircle_webcontent);
        progress = new ProgressDialogUtils(this);
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_web_healthynews);
        if (HtkHelper.getInstance().isDoctor()) {
            normalTopBar.setTile(R.string.health_medical_news);
        } else if (HtkHelper.getInstance().isPatient() || !HtkHelper.getInstance().isLoggedIn()) {
            normalTopBar.setTile(R.string.health_news);
        } else {
            normalTopBar.setTile(R.string.health_medical_drugs_news);
        }
        Intent intent = getIntent();
        Newid = intent.getStringExtra("id");
        imageurl = intent.getStringExtra("img");
        // Bundle.getInt returns 0 when the key is missing, so a caller that omits "getfrom" gets
        // the submit-button mode.
        getfrom = intent.getExtras().getInt("getfrom");
        // init must run before the listeners below are attached, because it is where the views are
        // looked up.
        init();
        // Code 1 loads the article itself. The buttons that need resArticle ignore taps until this
        // response arrives.
        findToken(1, null, null, 0, null);
        initEvent();

        // onClick has no case for the WebView or the outer layout, so these two registrations fall
        // through to default.
        webView.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        AllView.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        btn_good.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        webcomment_ListView.setOnItemClickListener(this);
        /**
         * 获取最新文章的评论
         */
        findToken(0, null, null, 0, null);
    }

    /**
     * 获取评论列表
     */
    private void getNewsComment(String token) {
        // Handler code 0. On success it replaces the whole comment list with the server result and
        // builds a new adapter; on error it only logs.
        RequestParams params = new RequestParams();
        params.put("articleid", Newid);
        params.put("token", token);
        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.getList(params, UrlManager.FIND_ARTICLECOMMENT_LIST, new ObjectCallBack<ResArticlecomment>() {

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onSuccess(ResArticlecomment o) {
                Log.d("MeFra", "测试获取评论列表成功");
            }

            @Override
            public void onSuccess(List<ResArticlecomment> result) {
                if (result != null) {
                    // The "no comments" tip is only hidden here, never shown, so its visibility
                    // from init stays when the list is empty.
                    if (result.size() != 0) {
                        webcomment_tips.setVisibility(View.GONE);
                    }
                    list = result;
                    adapter = new HealthNews_SetCommentAdapter(Me_MyCorpusDetailsActivity.this, list);
                    webcomment_ListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Sets the list height from its children, measured against the screen width,
                    // so every comment shows.
                    ScrollListView.setListViewHeightBasedOnChildren(webcomment_ListView, getwidth());
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.d("MeFra", msg);
            }
        });
    }

    /**
     * Screen width in pixels, used when the comment list height is computed.
     */
    public int getwidth() {
        WindowManager wm = getWindowManager();
        return wm.getDefaultDisplay().getWidth();
    }

    private void addImageClickListner() {
        // Injects script that gives every img element an onclick calling openImage with its src.
        // The name imagelistner must match the one passed to addJavascriptInterface in showView.
        // It is run from onPageFinished so the images already exist.
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()  " + "    {  "
                + "        window.imagelistner.openImage(this.src);  " + // 通过js代码找到标签为img的代码块，设置点击的监听事件与调用show方法传入参数this.src即被点击图片的url;
                "    }  " + "}" + "})()");
    }

    @SuppressLint("JavascriptInterface")
    private void showView() {
        // Fills the header and body from resArticle, so it may only be called after getArticleById
        // has stored a non-null article.
        webView.getSettings().setJavaScriptEnabled(true);
        ImageLoader.getInstance().displayImage(resArticle.getCategoryIconUrl(), web_icon);
        webDiv.setText(resArticle.getCategorynames());
        webTitle.setText(resArticle.getTitle());
        webSource.setVisibility(View.GONE);
        if (resArticle.getUpdatedate() != null) {
            webTime.setText(getString(R.string.fra_me_outquiry_time) + "： "
                    + DateUtils.SwitchDate(resArticle.getUpdatedate()));
        } else {
            webTime.setText(getString(R.string.fra_me_outquiry_time) + "： ");
        }
        Display display = Me_MyCorpusDetailsActivity.this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The initial WebView zoom is derived from the screen width and height.
        int size = ResolutionMatchUtils.getWebviewSize(width, height);
        webView.setInitialScale(size);
        // The HTML body is loaded with a null base URL, so relative links in it have no base to
        // resolve against.
        webView.loadDataWithBaseURL(null, resArticle.getContext(), "text/html", "utf-8", null);
        // 获取webview图片列表
        webView.addJavascriptInterface(new JavascriptInterface(Me_MyCorpusDetailsActivity.this), "imagelistner");
        // This client re-injects the image click script each time a page finishes loading.
        webView.setWebViewClient(new MyWebViewClient());
        // A count above zero switches the icon to the filled image; otherwise the icon from the
        // layout stays.
        if (resArticle.getFavoritecount() > 0) {
            Glide.with(Me_MyCorpusDetailsActivity.this)
                    .load(R.drawable.news_collect)
                    .placeholder(R.drawable.no_news_collect)
                    .error(R.drawable.no_news_collect)
                    .into(collect_icon);
        }
        if (resArticle.getPraisecount() > 0) {
            Glide.with(Me_MyCorpusDetailsActivity.this)
                    .load(R.drawable.dianzan)
                    .placeholder(R.drawable.nodianzan)
                    .error(R.drawable.nodianzan)
                    .into(nice);
        }
    }

    /**
     * 根据id获取文章
     */
    private void getArticleById(String token) {
        // The progress dialog is dismissed in both callbacks, and in findToken's error path if
        // getting the token fails.
        progress.show(getString(R.string.comm_loading));
        RequestParams params = new RequestParams();
        params.put("articleid", Newid);
        params.put("token", token);
        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.getSingle(params, UrlManager.FIND_RESUSERARTICLECUSTOM_BY_ID,
                new ObjectCallBack<ResUserarticleCustom>() {
                    @Override
                    public void onSuccessMsg(String msg) {

                    }

                    @Override
                    public void onSuccess(ResUserarticleCustom resArticle) {
                        progress.dismiss();
                        // A null article closes the progress dialog without showing anything, and
                        // the action buttons stay inactive.
                        if (resArticle != null) {
                            Me_MyCorpusDetailsActivity.this.resArticle = resArticle;
                            showView();
                            showExamineStatus();
                        }

                    }

                    @Override
                    public void onSuccess(List<ResUserarticleCustom> result) {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        Log.d("获取收藏条目错误信息：", msg);
                        progress.dismiss();
                        ToastUtil.show(Me_MyCorpusDetailsActivity.this, msg);
                    }
                });
    }

    /**
     * 根据审核状态显示提交按钮
     */
    protected void showExamineStatus() {
        // Status codes: 0 draft (label "submit"), 1 submitted, 2 passed, 3 rejected. Any other
        // code keeps the bar's current label.
        if (getfrom == 0) {
            normalTopBar.setSendVisibility(true);
            switch (resArticle.getStatus()) {
                case 0:
                    normalTopBar.setSendName(R.string.submit);
                    break;
                case 1:
                    normalTopBar.setSendName(R.string.is_submit);
                    break;
                case 2:
                    normalTopBar.setSendName(R.string.pass_submit);
                    break;
                case 3:
                    normalTopBar.setSendName(R.string.error_submit);
                    break;

                default:
                    break;
            }
            normalTopBar.setOnSendListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a draft can be submitted, and only a rejected article opens the edit
                    // screen. Taps in status 1 or 2 do nothing.
                    if (resArticle.getStatus() == 0) {
                        commitCorpus();

                    } else if (resArticle.getStatus() == 3) {
                        // Sends type 10, the reviewer's check result and the article id. Request
                        // code 3 is handled in onActivityResult.
                        startActivityForResult(
                                new Intent(Me_MyCorpusDetailsActivity.this, Me_details_SetActivity.class)
                                        .putExtra("type", 10).putExtra("msg", resArticle.getCheckresult()).putExtra("id", Newid),
                                3);
                    }

                }
            });
        }
    }

    /**
     * 发布到平台
     */
    protected void commitCorpus() {
        // Confirmation dialog before publishing. Only "yes" starts token request code 2, which
        // leads to postCommit.
        final Dialog d = new Dialog(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.act_contact_userset_setmsg, null);
        d.setCanceledOnTouchOutside(true);
        TextView chat_msg_context = (TextView) view.findViewById(R.id.chat_msg_context);
        chat_msg_context.setText(getString(R.string.me_mycorpus_tips));
        Button yes = (Button) view.findViewById(R.id.chat_msg_ok);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown here and dismissed in postCommit's callbacks or findToken's error
                // callbacks.
                progress.show(getString(R.string.comm_loading));
                findToken(2, null, null, 0, null);
                d.dismiss();
            }
        });
        Button no = (Button) view.findViewById(R.id.chat_msg_cancel);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.setContentView(view);
        d.show();
    }

    /**
     * Handler code 2 publishes the article. On success it replaces resArticle with the returned
     * object and relabels the button as submitted.
     */
    protected void postCommit(String token) {
        RequestParams params = new RequestParams();
        params.put("articleid", Newid);
        params.add("token", token);
        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.postData(params, UrlManager.PUBLISH_RESUSERARTICLE, new ObjectCallBack<ResUserarticleCustom>() {

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onSuccess(ResUserarticleCustom result) {
                Me_MyCorpusDetailsActivity.this.resArticle = result;
                normalTopBar.setSendName(R.string.is_submit);
                progress.dismiss();
                ToastUtil.show(Me_MyCorpusDetailsActivity.this, getString(R.string.submit_to_service_success));
            }

            @Override
            public void onSuccess(List<ResUserarticleCustom> result) {

            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.show(Me_MyCorpusDetailsActivity.this, msg);
                progress.dismiss();
            }
        });
    }

    private void initEvent() {
        // The back arrow just finishes the activity; no state is saved.
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Looks up every view that the other methods use, so it must run before any of them.
        webView = (WebView) findViewById(R.id.webView);
        webDiv = (TextView) findViewById(R.id.info_office);
        webTitle = (TextView) findViewById(R.id.web_title);
        webSource = (TextView) findViewById(R.id.web_source);
        webTime = (TextView) findViewById(R.id.web_time);
        btn_comment = (RelativeLayout) findViewById(R.id.info_comment);
        AllView = (LinearLayout) findViewById(R.id.webview_all);
        btn_collect = (RelativeLayout) findViewById(R.id.web_collect);
        btn_read = (RelativeLayout) findViewById(R.id.web_read);
        btn_share = (RelativeLayout) findViewById(R.id.web_share);
        btn_good = (RelativeLayout) findViewById(R.id.web_good);
        nice = (ImageView) findViewById(R.id.iv_newspraise_icon);
        collect_icon = (ImageView) findViewById(R.id.iv_newcollect_icon);
        webcomment_ListView = (ListView) findViewById(R.id.comment_listview);
        webcomment_tips = (RelativeLayout) findViewById(R.id.webcomment_tips);
        webcomment_tips.setOnClickListener(this);
        comment_view = (LinearLayout) findViewById(R.id.comment_view);
        downbar = (LinearLayout) findViewById(R.id.downbar);
        web_icon = (CircleImageView) findViewById(R.id.web_icon);
        // Only status 2 from the extras shows the comment area and the bottom action bar. Any
        // other value, including a missing key (read as 0), hides them.
        int status = getIntent().getExtras().getInt("status");
        if (status == 2) {
            webcomment_tips.setVisibility(View.VISIBLE);
            comment_view.setVisibility(View.VISIBLE);
            downbar.setVisibility(View.VISIBLE);
        } else {
            webcomment_ListView.setVisibility(View.GONE);
            webcomment_tips.setVisibility(View.GONE);
            comment_view.setVisibility(View.GONE);
            downbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Collect, like and share do nothing until resArticle is loaded, and send logged-out users
        // to the login screen.
        switch (v.getId()) {

            // Tapping the empty-comments tip and the comment button both open the same comment
            // dialog.
            case R.id.webcomment_tips:    //添加评论
                writeComment();
                break;
            case R.id.info_comment:       //评论
                writeComment();
                break;
            case R.id.web_collect:        //收藏
                if (resArticle == null) {
                    break;
                }
                if (!HtkHelper.getInstance().isLoggedIn()) {
                    ToastUtil.show(this, getString(R.string.no_loadin));
                    startActivity(new Intent(this, Me_LogInActivity.class));
                } else {
                    // Collecting is done in PowerSetActivity. Request code 2 updates the local
                    // count and icon when it returns RESULT_OK.
                    startActivityForResult(new Intent(this, PowerSetActivity.class)
                            .putExtra("objectid", Newid)
                            .putExtra("type", 1), 2);

                }
                break;
            case R.id.web_good:          //赞
                if (resArticle == null) {
                    break;
                }
                if (!HtkHelper.getInstance().isLoggedIn()) {
                    ToastUtil.show(this, getString(R.string.no_loadin));
                    startActivity(new Intent(this, Me_LogInActivity.class));
                } else {
                    // Code 3 leads to insertUserOperate.
                    findToken(3, null, null, 0, null);
                }
                break;
            case R.id.web_share:         //分享
                if (resArticle == null) {
                    break;
                }
                if (!HtkHelper.getInstance().isLoggedIn()) {
                    ToastUtil.show(this, getString(R.string.no_loadin));
                    startActivity(new Intent(this, Me_LogInActivity.class));
                } else {
                    // Sharing goes through WXEntryActivity with the article's title and HTML body.
                    // Request code 1 records the share on RESULT_OK.
                    startActivityForResult(new Intent(this, WXEntryActivity.class)
                            .putExtra("objectid", Newid)
                            .putExtra("imageurl", imageurl)
                            .putExtra("title", resArticle.getTitle())
                            .putExtra("context", resArticle.getContext())
                            .putExtra("type", 1), 1);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 赞
     */
    private void insertUserOperate(String token) {
        // Handler code 3 records a like as user operation type 1.
        RequestParams params = new RequestParams();
        params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("objectid", Newid);
        params.put("operatetype", 1);
        params.put("token", token);
        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.postData(params, UrlManager.INSERT_USEROPERATE, new ObjectCallBack<ResArticle>() {

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onSuccess(ResArticle sessions) {
                // Only the local database row gets the new count, for example a loaded praisecount
                // of 4 writes 5. resArticle keeps its loaded value.
                Integer pCount = resArticle.getPraisecount() + 1;
                ContentValues values = new ContentValues();
                values.put("praisecount", pCount);
                DBManager.getInstance().updateResArticle(Newid, values);
                Glide.with(Me_MyCorpusDetailsActivity.this)
                        .load(R.drawable.dianzan)
                        .placeholder(R.drawable.nodianzan)
                        .error(R.drawable.nodianzan)
                        .into(nice);
            }

            @Override
            public void onSuccess(List<ResArticle> sessions) {
                System.out.println(sessions + "2");
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.d("点赞错误信息：", msg);
                ToastUtil.show(Me_MyCorpusDetailsActivity.this, msg);
            }
        });
    }

    // 写评论
    private void writeComment() {
        if (!HtkHelper.getInstance().isLoggedIn()) {
            ToastUtil.show(this, getString(R.string.no_loadin));
            startActivity(new Intent(this, Me_LogInActivity.class));
        } else {
            // Bottom-anchored, full-width dialog with the comment editor. The editor field points
            // at this dialog's EditText until the next dialog opens.
            final Dialog d = new Dialog(this, R.style.MyDialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.act_me_details_info_dialog, null);
            editor = (EditText) view.findViewById(R.id.health_editor);
            editor.addTextChangedListener(mTextWatcher);
            Button button = (Button) view.findViewById(R.id.comment_send);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 4 carries the typed text to sendComment. The dialog closes at once,
                    // without waiting for the server.
                    findToken(4, editor.getText().toString(), null, 0, null);
                    d.dismiss();

                }
            });
            d.setCanceledOnTouchOutside(true);
            d.setContentView(view);
            d.show();
            // The window attributes are changed after show() and applied with setAttributes.
            Window window = d.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 share, 2 favorite, 3 edit of a rejected article. Each one acts only on
        // RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    // Writes the loaded share count plus one to the local article row, for example
                    // 2 becomes 3.
                    Integer sCount = Integer.valueOf(resArticle.getSharecount()) + 1;
                    ContentValues values = new ContentValues();
                    values.put("sharecount", sCount);
                    DBManager.getInstance().updateResArticle(Newid, values);
                    ToastUtil.show(this, R.string.comm_share_success);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Same pattern for favorites. It then fills a favorite record for the current
                    // user with a new UUID id and the current time.
                    int fCount = Integer.valueOf(resArticle.getFavoritecount()) + 1;
                    ContentValues values = new ContentValues();
                    values.put("favoritecount", fCount);
                    DBManager.getInstance().updateResArticle(Newid, values);
                    ResUserfavoriteCustom resUserfavoriteCustom = new ResUserfavoriteCustom();
                    resUserfavoriteCustom.setUserid(HtkHelper.getInstance().getCurrentUsernID());
                    resUserfavoriteCustom.setTitle(resArticle.getTitle());
                    resUserfavoriteCustom.setId(UUIDBuild.getUUID());
                    resUserfavoriteCustom.setObjectid(resArticle.getId());
                    resUserfavoriteCustom.setCategorynames(resArticle.getCategorynames());
                    resUserfavoriteCustom.setCreatedate(format.format(new Date()));
                    // pushurl may list several images separated by ";". Only the first is used, so
                    // "a.jpg;b.jpg" gives "a.jpg".
                    if (!TextUtils.isEmpty(resArticle.getPushurl())) {
                        resUserfavoriteCustom.setImgurls(resArticle.getPushurl().split(";")[0]);
                    }
                    Glide.with(Me_MyCorpusDetailsActivity.this)
                            .load(R.drawable.news_collect)
                            .placeholder(R.drawable.no_news_collect)
                            .error(R.drawable.no_news_collect)
                            .into(collect_icon);
                }
                break;
            case 3:
                // Returning from the edit screen means the article was resubmitted, so the label
                // becomes "submitted".
                if (resultCode == RESULT_OK) {
                    normalTopBar.setSendName(R.string.is_submit);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Caps the comment text at 100 characters. temp holds the text from onTextChanged, which runs
     * before afterTextChanged.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            editStart = editor.getSelectionStart();
            editEnd = editor.getSelectionEnd();
            // When the text goes over 100 characters, a toast is shown and the character just
            // before the cursor is removed.
            if (temp.length() > 100) {
                ToastUtil.show(Me_MyCorpusDetailsActivity.this, R.string.fra_me_textlong_more);
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                // setText fires this watcher again, but the shortened text is no longer over the
                // limit, so it does not repeat.
                editor.setText(s);
                editor.setSelection(tempSelection);
            }
        }
    };

    /**
     * Receives the Messages built in findToken. It is created with no Looper argument, so it runs
     * on the thread that constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 0 to 6 map to the request methods below. Code 4 reads "context", code 5 reads
            // the comment from obj, and code 6 reads "position" and "num".
            switch (msg.what) {
                case 0:
                    getNewsComment(msg.getData().getString("token"));
                    break;
                case 1:
                    getArticleById(msg.getData().getString("token"));
                    break;
                case 2:
                    postCommit(msg.getData().getString("token"));
                    break;
                case 3:
                    insertUserOperate(msg.getData().getString("token"));
                    break;
                case 4:
                    sendComment(msg.getData().getString("context"), msg.getData().getString("token"));
                    break;
                case 5:
                    deleteArticleComment(msg.getData().getString("token"), (ResArticlecomment) msg.obj);
                    break;
                case 6:
                    findAccount(msg.getData().getInt("position"), msg.getData().getString("num"), msg.getData().getString("token"));
                    break;
                default:
                    break;
            }
        }

    };

    // 发表评论
    protected void sendComment(String context, String token) {
        // Handler code 4. The nickname comes from the locally stored account of the current user.
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = sdf.format(d);
        final ResArticlecomment rc = new ResArticlecomment();
        Account account = DBManager.getInstance()
                .getAccountById(
                        HtkHelper.getInstance().getCurrentUsernID());
        String nickname = account.getNickname();
        rc.setArticleid(Newid);
        rc.setContext(context);
        rc.setUserid(HtkHelper.getInstance().getCurrentUsernID());
        rc.setUpdatedate(now);
        rc.setUsername(nickname);

        RequestParams params = new RequestParams();
        params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("context", context);
        params.put("articleid", Newid);
        params.put("token", token);

        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.postData(params, UrlManager.INSERT_ARTICLECOMMENT,
                new ObjectCallBack<ResArticlecomment>() {
                    @Override
                    public void onSuccessMsg(String msg) {

                    }

                    @Override
                    public void onSuccess(ResArticlecomment arg0) {
                        // The server's copy of the new comment goes to the top of the list, and
                        // the editor is cleared.
                        if (arg0 != null) {
                            webcomment_tips.setVisibility(View.GONE);
                            list.add(0, arg0);
                            editor.setText("");
                            // A size of 1 means the list was empty before. A new adapter is set in
                            // that case, covering a list that never got one from getNewsComment.
                            if (list.size() == 1) {
                                adapter = new HealthNews_SetCommentAdapter(
                                        Me_MyCorpusDetailsActivity.this, list);
                                webcomment_ListView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                            ScrollListView.setListViewHeightBasedOnChildren(webcomment_ListView, getwidth());
                        }
                    }

                    @Override
                    public void onSuccess(List<ResArticlecomment> sessions) {
                        System.out.println(sessions);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // On error only a toast is shown; the typed text stays in the editor.
                        ToastUtil.show(Me_MyCorpusDetailsActivity.this, msg);
                    }
                });

        // 隐藏软键盘
        hideSoftKeyboard();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A tap on the user's own comment offers deletion. A tap on anyone else's opens that
        // user's profile.
        if (list.get(position).getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
            dialog = new Dialog(this, R.style.MyDialogStyle);
            v_healthcomment_delbutton = LayoutInflater.from(this)
                    .inflate(R.layout.act_healthcomment_delbutton, null);
            TextView delButton = (TextView) v_healthcomment_delbutton
                    .findViewById(R.id.hea_comment_delbutton);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(v_healthcomment_delbutton);
            dialog.show();

            delButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 5 passes the tapped comment object in msg.obj to deleteArticleComment.
                    findToken(5,
                            null, list.get(position), 0, null);

                }
            });
        } else {
            // The author is looked up among local contacts first.
            Account account = DBManager
                    .getInstance()
                    .getContactById(
                            list.get(position).getUserid());
            if (account == null) {
                // No local contact, so the account is fetched from the server (code 6) with "1" as
                // the type passed on. A local contact gets "0".
                findToken(6, null, null, position, "1");
            } else {
                // The doctor or patient details screen is chosen by comparing usertype with the
                // doctor registration string.
                Intent intent = new Intent(Me_MyCorpusDetailsActivity.this,
                        account.getUsertype().equals(
                                getString(R.string.regist_doctor)) ? ContactDoctorDetailsActivity.class
                                : ContactPatientDetailsActivity.class)
                        .putExtra("userId",
                                list.get(position).getUserid()).putExtra("type", "0").putExtra("date", account);
                startActivity(intent);
            }
        }
    }

    /*
     * 删除评论列表的列表项
     */
    private void deleteArticleComment(String token, final ResArticlecomment rc) {
        // Handler code 5. It deletes the comment by id on the server.
        RequestParams params = new RequestParams();
        params.put("id", rc.getId());
        params.put("token", token);
        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.postData(
                params,
                UrlManager.DELETE_ARTICLECOMMENT,
                new ObjectCallBack<ResArticlecomment>() {

                    @Override
                    public void onSuccessMsg(String msg) {

                    }

                    @Override
                    public void onSuccess(ResArticlecomment result) {
                        // The item is removed by object equality with the tapped comment. The
                        // delete dialog only closes on success.
                        list.remove(rc);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                        // Deleting the last comment shows the empty-comments tip again.
                        if (list.size() == 0) {
                            webcomment_tips.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(List<ResArticlecomment> result) {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        ToastUtil.show(Me_MyCorpusDetailsActivity.this, msg);
                    }
                });
    }

    /**
     * Handler code 6. It looks up the author of the comment at position and opens the matching
     * details screen, passing num as the "type" extra.
     */
    private void findAccount(final int position, final String num, String token) {
        RequestParams params = new RequestParams();
        params.put("frienduserid", list.get(position).getUserid());
        params.put("currentuserid",
                HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.getSingle(params, UrlManager.FIND_ACCOUNTBYID,
                new ObjectCallBack<Account>() {

                    @Override
                    public void onSuccessMsg(String msg) {

                    }

                    @Override
                    public void onSuccess(Account data) {
                        startActivity(new Intent(
                                Me_MyCorpusDetailsActivity.this, data
                                .getUsertype().equals(
                                        getString(R.string.regist_doctor)) ? ContactDoctorDetailsActivity.class
                                : ContactPatientDetailsActivity.class)
                                .putExtra("userId", data.getId()).putExtra("type", num).putExtra("date", data));
                    }

                    @Override
                    public void onSuccess(List<Account> result) {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        ToastUtil.show(Me_MyCorpusDetailsActivity.this, msg);
                    }
                });
    }

    /**
     * Every request starts here. A new token is fetched, then the operation code and its arguments
     * are posted to mHandler. Unused arguments are null or 0.
     */
    private void findToken(final int optType, final String context, final Object object, final int position, final String num) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo data) {
                // A new Message per call, so calls made close together never share data.
                Message m = new Message();
                m.what = optType;
                m.getData().putString("token", data.getToken());
                m.getData().putString("context", context);
                m.obj = object;
                m.getData().putInt("position", position);
                m.getData().putString("num", num);
                mHandler.sendMessage(m);
            }

            @Override
            public void onError(String msg) {
                // Both error overloads close the progress dialog, so the loading shown before a
                // code 1 or 2 request does not stay on screen.
                progress.dismiss();
                ToastUtil.show(Me_MyCorpusDetailsActivity.this, msg);
            }

            @Override
            public void onError(int erroCode, String msg) {
                progress.dismiss();
                ToastUtil.show(Me_MyCorpusDetailsActivity.this, msg);
            }
        });
    }

    // 根据条将js代码添加到html中
    private class MyWebViewClient extends WebViewClient {
        /**
         * Defers to the default handling for links tapped in the article.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again before the image click script is injected.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            addImageClickListner();
        }
    }

    /**
     * Exposed to page script as "imagelistner". The injected image click handler calls openImage.
     */
    private class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The annotation makes openImage callable from page script.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            // Opens the tapped image alone in ImagePagerActivity, as a one-item list starting at
            // position "0", passed as a string.
            ArrayList<String> list = new ArrayList<String>();
            list.add(img);
            Intent intent = new Intent();
            intent.putStringArrayListExtra("list", list);
            intent.putExtra("position", String.valueOf(0));
            intent.putExtra("type", 1);
            intent.setClass(context, ImagePagerActivity.class);
            context.startActivity(intent);
        }
    }
}
