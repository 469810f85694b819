/*
 * Shows a bottom-anchored share panel and also receives the WeChat SDK's callbacks. onCreate reads
 * the launch intent's extras into fields through initView, then passes the intent to the SDK so
 * that onReq or onResp can fire. Tapping a row does one of two things: it builds a webpage message
 * on a worker thread and sends it to a WeChat chat or to moments, or it opens an in-app screen
 * whose result onActivityResult turns into a session message. A successful WeChat login response
 * starts a chain of steps: getResult swaps the code for a token on one thread, the handler passes
 * the token to getUID, and the fetched profile comes back through the handler and is broadcast
 * locally as action_wx.
 */
package com.seldeto.medicalcare.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactFeirndSelectActivity;
import com.seldeto.medicalcare.activity.HealthNews_ShareActivity;
import com.seldeto.medicalcare.activity.HealthNews_WebContentActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.SessionUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler,
        View.OnClickListener {
    private RelativeLayout rl_shareto_wxfriend; // 微信好友
    private RelativeLayout rl_shareto_wxfriendcircle;// 微信朋友圈
    private RelativeLayout rl_shareto_healthycirle; // 健康圈
    private RelativeLayout rl_shareto_myFriend; // 我的好友
    private TextView tv_shareto_healthycirle; // 健康圈文字
    private LinearLayout wx_ShareView;
    private IWXAPI api;
    private String objectid;
    /**
     * Only the value 1 selects the article or live path in initView and share2weixin. Any other
     * value takes the app-invitation path and hides the two in-app share rows.
     */
    private int type;// 判断是来自文章分享还是推荐好友 1文章
    private String url;
    private String title;
    private String context;
    private String liveId;
    private String liveinto;
    private String livetitle;
    private String liveavatar;
    /**
     * When true, initView overwrites objectid, url, title and context with the live-stream extras.
     * The WeChat link, the friend-picker extras and the session message then switch to their live
     * variants.
     */
    private boolean shareLive;
    /**
     * Read only on the invitation path, and appended to the invitation link as its type and code
     * query parameters.
     */
    String usertype;
    String objtype;
    /**
     * Copy of context taken before initView shortens it, so the in-app share screen receives the
     * full text while WeChat gets the trimmed description.
     */
    private String web_context = "";

    /**
     * handler,用于接收消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 comes from getResult's thread with the openid and token, and starts the
            // profile request. What 2 comes from getUID with the profile fields.
            if (msg.what == 1) {
                // 获取到微信服务器返回的openid和access_token
                String openid = msg.getData().getString("openid");
                String access_token = msg.getData().getString("access_token");
                // 获取用户信息
                getUID(openid, access_token);
            }
            if (msg.what == 2) {
                String nickname = msg.getData().getString("nickname");
                String unionid = msg.getData().getString("unionid");
                String headicon = msg.getData().getString("headicon");
                // The intent is limited to this package and sent through LocalBroadcastManager, so
                // only receivers registered in this process for action_wx get the nickname,
                // unionid and head icon URL.
                Intent intent = new Intent("action_wx");
                intent.setPackage(getPackageName());
                Intent putExtra = intent.putExtra("nickname", nickname)
                        .putExtra("unionid", unionid)
                        .putExtra("headicon", headicon);
                LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(putExtra);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_weixin_share);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        // initView runs first, so type and the share fields are already set if handleIntent
        // dispatches a callback to onReq or onResp.
        api.handleIntent(getIntent(), this);
        // 改变窗口大小
        Window win = this.getWindow();
        // Full width, content height and bottom gravity make the activity sit like a bottom sheet
        // over the previous screen.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 设置高度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 对话框的位置和位置变化
        lp.gravity = Gravity.BOTTOM;

        win.setAttributes(lp);

    }

    /**
     * 分享功能
     *
     * @param scene scene=0==>微信好友,scene=1==>微信朋友圈
     */
    private void share2weixin(final int scene) {

        // The thumbnail may be downloaded, so the message is built off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                // The install check runs on the worker thread, so its toast has to be posted back
                // to the UI thread.
                if (!api.isWXAppInstalled()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.show(WXEntryActivity.this, getString(R.string.healthy_sharetoWXtips));
                        }
                    });
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                WXMediaMessage message;
                // Article or live path: the link points at the live page for liveId or at the
                // article page for objectid. The thumbnail comes from url unless url is null or
                // the marker noimg, in which case the bundled logo is used.
                if (type == 1) {
                    if (shareLive) {
                        webpage.webpageUrl = UrlManager.BROWSE_FLVSPREAD + liveId;
                    } else {
                        webpage.webpageUrl = UrlManager.FIND_WXBROWSERARTICLE + objectid;
                    }
                    message = new WXMediaMessage(webpage);
                    message.title = title;
                    message.description = context;
                    if (url != null && !url.equals("noimg")) {
                        // loadImageSync blocks until the image arrives, which is why this whole
                        // builder runs off the main thread. A null result leaves the message
                        // without a thumbnail.
                        Bitmap thumb = ImageLoader.getInstance().loadImageSync(url);
                        if (thumb != null) {
                            message.setThumbImage(createBitmapThumbnail(thumb));
                        }
                    } else {
                        Bitmap bmp = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.logo));
                        message.setThumbImage(createBitmapThumbnail(bmp));
                    }
                } else {
                    // Invitation path: the link carries the current user's id plus objtype and
                    // usertype, and the title and description use the same invitation string.
                    webpage.webpageUrl = UrlManager.RTK_HTTP + "introduceApp.action?id=" + HtkHelper.getInstance().getCurrentUsernID() + "&code=" + objtype + "&type=" + usertype;
                    message = new WXMediaMessage(webpage);
                    message.title = getString(R.string.hea_invite_htk);
                    message.description = getString(R.string.hea_invite_htk);
                    Bitmap bmp = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.logo));
                    message.setThumbImage(createBitmapThumbnail(bmp));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();

                // The current time in milliseconds serves as the request's transaction tag.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                // WXSceneSession是分享到好友会话 WXSceneTimeline是分享到朋友圈
                // WXSceneFavorite是分享到微信收藏
                req.scene = scene;
                api.sendReq(req);//调用微信发送接口完成对网页的分享
                // Called from the worker thread right after sendReq, without waiting for WeChat's
                // reply.
                finish();

            }
        }).start();


    }

    /**
     * 创建缩略图
     *
     * @param bmp 原图
     * @return Bitmap 新的缩略图
     */
    public Bitmap createBitmapThumbnail(Bitmap bmp) {
        // Each axis is scaled on its own to 99 pixels, so the aspect ratio is not kept. For
        // example, a 400x200 image gets factors 0.2475 and 0.495, so the result is 99x99 with the
        // height squeezed half as much as the width.
        int thumbSize = 99;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // 设置想要的大小
        int newWidth = thumbSize;
        int newHeight = thumbSize;
        // 计算压缩的比率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 获取想要缩放的matrix
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 获取新的bitmap
        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        return bmp;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // getInt yields 0 when the extra is absent, which sends the panel into the invitation
        // branch.
        type = getIntent().getExtras().getInt("type");
        rl_shareto_wxfriend = (RelativeLayout) findViewById(R.id.rl_shareto_wxfriend);
        rl_shareto_wxfriend.setOnClickListener(this);
        rl_shareto_wxfriendcircle = (RelativeLayout) findViewById(R.id.rl_shareto_wxfriendcircle);
        rl_shareto_wxfriendcircle.setOnClickListener(this);
        rl_shareto_healthycirle = (RelativeLayout) findViewById(R.id.rl_shareto_healthycirle);
        rl_shareto_healthycirle.setOnClickListener(this);
        tv_shareto_healthycirle = (TextView) findViewById(R.id.tv_shareto_healthycirle);
        rl_shareto_myFriend = (RelativeLayout) findViewById(R.id.rl_shareto_myFriend);
        rl_shareto_myFriend.setOnClickListener(this);
        if (type == 1) {
            objectid = getIntent().getStringExtra("objectid");
            url = getIntent().getStringExtra("imageurl");
            title = getIntent().getStringExtra("title");
            context = getIntent().getStringExtra("context");
            liveId = getIntent().getStringExtra("liveid");
            shareLive = getIntent().getBooleanExtra("shareLive", false);
            livetitle = getIntent().getStringExtra("titles");
            liveinto = getIntent().getStringExtra("into");
            liveavatar = getIntent().getStringExtra("avatar");
            // A live share reuses the article fields, so the title, description and thumbnail code
            // in share2weixin reads the same fields in both cases.
            if (shareLive) {
                objectid = liveId;
                url = liveavatar;
                title = livetitle;
                context = liveinto;
            }
            web_context = context;
        } else {
            rl_shareto_healthycirle.setVisibility(View.GONE);
            rl_shareto_myFriend.setVisibility(View.GONE);
            objtype = getIntent().getStringExtra("objtype");
            usertype = getIntent().getStringExtra("usertype");

        }
        // The label of the in-app circle row depends on the role HtkHelper reports: doctor,
        // patient, or anything else.
        if (HtkHelper.getInstance().isDoctor()) {
            tv_shareto_healthycirle.setText(R.string.health_medical_circle);
        } else if (HtkHelper.getInstance().isPatient()) {
            tv_shareto_healthycirle.setText(R.string.health_circle);
        } else {
            tv_shareto_healthycirle.setText(R.string.health_medical_drugs_circle);
        }
        // The length test looks at the raw text, tags included. Only text over 30 characters has
        // its tags stripped, goes through CommonUtils.SubStr with an ellipsis marker, and then
        // loses three HTML entities. Shorter text is kept as it is, markup and all.
        if (context != null) {
            if (context.length() > 30) {
                context = CommonUtils.SubStr(context.replaceAll("<[^>]*>", ""), 30, 0, 29, "...");
                context = context.replaceAll("&ldquo;", "");
                context = context.replaceAll("&rdquo;", "");
                context = context.replaceAll("&nbsp;", "");
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes closes the panel.
        finish();
        return true;
    }

    /**
     * 判断图片是否存在
     *
     * @param name 图片名
     * @return boolean 是否存在
     */
    public boolean isBitmapExists(String name) {
        // Checks only the app-specific external files directory, and only whether the name exists
        // there.
        boolean isExists = false;
        File file = null;
        file = new File(this.getExternalFilesDir(null), name);

        if (file.exists()) {
            isExists = true;
        }
        return isExists;
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that start in WeChat are only echoed as a toast of their string form.
        ToastUtil.show(getApplicationContext(), req.toString());

    }

    @Override
    public void onResp(BaseResp resp) {
        // 从微信返回后
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == 0) {//ConstantsAPI.COMMAND_SENDAUTH==1
            //创建对象
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            getResult(authResp.code);
        }

        String result;
        // Every response, login or share, ends in a toast and finish. ERR_AUTH_DENIED maps to the
        // generic failure text, and any unlisted code maps to the unknown-reason text. The token
        // threads keep running after finish and still post to handler.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = getString(R.string.comm_success);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = getString(R.string.wx_share_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = getString(R.string.comm_fail);
                break;
            default:
                result = getString(R.string.wx_share_notwhy);
                break;
        }
        ToastUtil.show(WXEntryActivity.this, result);
        finish();
    }

    private void getResult(String code) {
        //获取令牌  ,open id
        final String APP_ID = "YOUR_WECHAT_APP_ID";
        final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
        final String CODE = code;
        // Exchanges the authorization code at WeChat's OAuth access_token endpoint. The request
        // needs the app id, the app secret and grant_type authorization_code.
        Thread getTokenThread = new Thread() {
            public void run() {
                //使用微信提供的api完成获取
                //API 接口地址
                String GetTokenURL = "https" + "://" + "api" + "." + "weixin" + "." + "qq" + "." + "com" + "/" + "sns" + "/" + "oauth2" + "/" +
                        "access_token" + "?" + "appid" + "=" + APP_ID + "&" + "secret" + "=" + APP_SECRET + "&" + "code" + "=" + CODE + "&" + "grant_type" +
                        "=" + "authorization_code";
                try {

                    JSONObject infoStrTwo = JsonUtils.initSSLWithHttpClinet(GetTokenURL);
                    // If the result is null, the chain stops with no message. If a key is missing,
                    // getString throws JSONException, which is only logged, so again nothing
                    // reaches the handler.
                    if (infoStrTwo != null) {
                        //解析JSON结构
                        String Access_Token = infoStrTwo.getString("access_token").toString().trim();
                        String Openid = infoStrTwo.getString("openid").toString().trim();
                        //获取微信服务器返回的openid和access_token
                        Message msg = new Message();
                        //定义一个what
                        msg.what = 1;
                        //定义一个bundle来传递数据
                        msg.getData().putString("openid", Openid);
                        msg.getData().putString("access_token", Access_Token);
                        // Goes through the handler instead of calling getUID directly, so the
                        // profile request is started from the handler's thread.
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        };

        //启动获取token线程
        getTokenThread.start();

    }

    private void getUID(String openId, String access_token) {
        final String Access_Token = access_token;
        final String Openid = openId;
        Thread getUserInfo = new Thread() {
            public void run() {

                // Fetches the profile for this token and openid. nickname, unionid and headimgurl
                // are read with getString, so a profile missing any of them throws JSONException
                // and nothing is broadcast.
                String GetUserInfo = "https" + "://" + "api" + "." + "weixin" + "." + "qq" + "." + "com" + "/"
                        + "sns" + "/" + "userinfo" + "?" + "access_token" + "=" + Access_Token + "&" + "openid"
                        + "=" + Openid;
                JSONObject ClientInfo;
                try {
                    ClientInfo = JsonUtils.initSSLWithHttpClinet(GetUserInfo);
                    String nickname = ClientInfo.getString("nickname");
                    String unionid = ClientInfo.getString("unionid");
                    String headimgurl = ClientInfo.getString("headimgurl");
                    Message msg = new Message();
                    msg.what = 2;

                    msg.getData().putString("nickname", nickname);
                    msg.getData().putString("unionid", unionid);
                    // A null or empty head image URL is turned into the empty string before it is
                    // passed on.
                    if (TextUtils.isEmpty(headimgurl)) {
                        headimgurl = "";
                    }
                    msg.getData().putString("headicon", headimgurl);

                    handler.sendMessage(msg);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        getUserInfo.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_shareto_wxfriend:
                // WXSceneSession sends to a WeChat chat; WXSceneTimeline posts to moments.
                share2weixin(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.rl_shareto_wxfriendcircle:
                share2weixin(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.rl_shareto_healthycirle:
                // 分享到健康圈
                if (HtkHelper.getInstance().isLoggedIn()) {
                    // Passes web_context, the untrimmed text, instead of the shortened context.
                    // Request code 1 is handled in onActivityResult.
                    Intent intent = new Intent(WXEntryActivity.this, HealthNews_ShareActivity.class)
                            .putExtra("objectid", objectid).putExtra("imageurl", url).putExtra("title", title)
                            .putExtra("context", web_context).putExtra("shareLive", shareLive);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(WXEntryActivity.this, getString(R.string.no_loadin), Toast.LENGTH_SHORT)
                            .show();
                    startActivity(new Intent(WXEntryActivity.this, Me_LogInActivity.class));
                }
                break;
            case R.id.rl_shareto_myFriend:
                if (HtkHelper.getInstance().isLoggedIn()) {
                    // Live shares pass the raw live extras; article shares pass title, type and
                    // objectid. Request code 2 comes back with the chosen contact's id.
                    if (shareLive) {
                        startActivityForResult(new Intent(this, ContactFeirndSelectActivity.class).putExtra("liveId", liveId)
                                .putExtra("shareLive", shareLive).putExtra("title", livetitle)
                                .putExtra("liveinto", liveinto).putExtra("avatar", liveavatar), 2);
                    } else {
                        startActivityForResult(new Intent(this, ContactFeirndSelectActivity.class).putExtra("title", title)
                                .putExtra("type", type).putExtra("articleId", objectid), 2);
                    }
                } else {
                    Toast.makeText(WXEntryActivity.this, getString(R.string.no_loadin), Toast.LENGTH_SHORT)
                            .show();
                    startActivity(new Intent(WXEntryActivity.this, Me_LogInActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 1:
                // Request 1 only forwards success to the caller and closes. A cancel keeps the
                // panel open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The chosen id is looked up as a contact. A known account gets a one-to-one
                    // message; otherwise the id is treated as a team and gets objectid, with title
                    // as the label.
                    String uid = data.getStringExtra("id");
                    Account account = HtkHelper.getInstance().getContactMsg(uid);
                    Intent intent = new Intent(this, HealthNews_WebContentActivity.class);
                    if (account != null) {
                        if (shareLive) {
                            // The live payload joins liveId, title, liveinto and liveavatar with
                            // semicolons. After initView, title here equals livetitle.
                            SessionUtils.sendShareMsg(uid, SessionTypeEnum.P2P, liveId + ";" + title + ";" + liveinto + ";" + liveavatar, getResources().getText(R.string.share_Live).toString());
                        } else {
                            SessionUtils.sendShareMsg(uid, SessionTypeEnum.P2P, objectid, getResources().getText(R.string.share_article_toFri).toString());
                        }
                    } else {
                        SessionUtils.sendShareMsg(uid, SessionTypeEnum.Team, objectid, title);
                    }
                    // Success is reported to the caller only after sendShareMsg returns.
                    setResult(RESULT_OK);
                    ToastUtil.show(this, R.string.comm_share_success);
                    finish();
                }
                break;
        }
    }
}
