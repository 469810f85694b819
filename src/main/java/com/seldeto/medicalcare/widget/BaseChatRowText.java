/*
 * Draws one text chat row and picks its layout by comparing the message content with string
 * resources, using the push content as the payload: a business card (user id), a shared article or
 * shared Fss item (article id), a live share (semicolon-separated fields), or otherwise plain text
 * with emoticons. When the data is not available locally, findToken fetches a token asynchronously
 * and posts a Message to mHandler. Its what code (0 to 3) picks the server request, and that
 * request's callback fills the row's views or starts a detail activity. onBubbleClick opens the
 * screen that matches the row's kind. handleTextMessage finishes setup with the send status or a
 * read receipt.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.FlvPlayActivity;
import com.seldeto.medicalcare.activity.HealthNews_WebContentActivity;
import com.seldeto.medicalcare.activity.Me_MyCorpusDetailsActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.MyHealthyNewsDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ResArticle;
import com.seldeto.medicalcare.domain.ResUserarticleCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.SmileUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A text row that can also show a business card, an article card or a live card, depending on the
 * message content.
 */
public class BaseChatRowText extends BaseChatRow
{

    private TextView contentView;
    private RelativeLayout bubble;
    private LinearLayout lin_business_card, lin_article;
    private TextView tx_title, tx_id_num, tx_nickname, tx_article_title, tx_article_text;
    private ImageView img_business_avchat, img_avchat, img_article;
    private View view;
    /**
     * liveId is set only by the share_Live branch of onSetUpView and read by onBubbleClick; null
     * means no id was parsed, and a click then shows an error toast.
     */
    private String putContent, liveId;
    private Context context;
    /**
     * Set by getFssFromServer when the fetched list holds the shared id; while it is null, a click
     * on an Fss row refetches instead of opening the item.
     */
    private ResUserarticleCustom custom;

    public BaseChatRowText(Context context, IMMessage message, int position, BaseAdapter adapter)
    {
        super(context, message, position, adapter);
        this.context = context;
    }

    @Override
    protected void onInflatView()
    {
        // Received and sent messages use different layouts, and both must supply every id looked
        // up in onFindViewById.
        inflater.inflate(
                message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_message : R.layout.chat_row_sent_message,
                this);
    }

    @Override
    protected void onFindViewById()
    {
        lin_business_card = (LinearLayout) findViewById(R.id.lin_business_card);
        // 头像
        img_business_avchat = (ImageView) findViewById(R.id.img_business_avchat);
        // 昵称
        tx_nickname = (TextView) findViewById(R.id.tx_nickname);
        // 账号编号
        tx_id_num = (TextView) findViewById(R.id.tx_id_num);
        bubble = (RelativeLayout) findViewById(R.id.bubble);
        // 显示的文字（名片）
        tx_title = (TextView) findViewById(R.id.tx_title);
        // 文章
        lin_article = (LinearLayout) findViewById(R.id.lin_article);
        // 标题
        tx_article_title = (TextView) findViewById(R.id.tx_article_title);
        // 具体内容
        tx_article_text = (TextView) findViewById(R.id.tx_article_text);
        // 左边的小图片
        img_article = (ImageView) findViewById(R.id.img_article);
        // 虚线
        view = (View) findViewById(R.id.view);

        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        img_avchat = (ImageView) findViewById(R.id.img_avchat);
    }

    @Override
    protected void onUpdateView()
    {
        // Refreshes every row of the list, not just this one.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSetUpView()
    {

        // Special card types need a non-empty push content; without one, the message falls through
        // to plain text at the end.
        if (message.getPushContent() != null && !TextUtils.isEmpty(message.getPushContent()))
        {
            // A push content that contains "@" is always shown as plain text, whatever the content
            // says.
            if (!message.getPushContent().contains("@"))
            {
                // 判断类型（文字，名片，转发文章）
                if (message.getDirect() == MsgDirectionEnum.Out)
                {
                    // Outgoing card rows keep this background; the plain-text branch below
                    // overrides it with chat_row_chatto_bg.
                    bubble.setBackgroundResource(R.drawable.chat_row_send_bg);
                }
                // The content matching the business-card string marks a card, and the push content
                // carries the card owner's user id.
                if (message.getContent().equals(context.getString(R.string.business_card_content)))
                {
                    lin_business_card.setVisibility(View.VISIBLE);
                    img_avchat.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    lin_article.setVisibility(View.GONE);
                    tx_title.setText(context.getString(R.string.business_card));
                    String createUserId = message.getPushContent();
                    Account ac = HtkHelper.getInstance().getContactMsg(createUserId);
                    if (ac == null)
                    {
                        // Type is null here, so getFromServer (code 2) fills the card views rather
                        // than opening a detail screen.
                        findToken(2, null, createUserId, null, null, null);
                    } else
                    {
                        AccountUtils.setAccountAvatar(context, ac.getId(), img_business_avchat);
                        tx_nickname.setText(ac.getNickname());
                        tx_id_num.setText(ac.getCode());
                    }
                } else if (message.getContent().equals(context.getString(R.string.share_article_toFri)))
                {
                    lin_business_card.setVisibility(View.GONE);
                    lin_article.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    img_avchat.setVisibility(View.GONE);
                    String articleId = message.getPushContent();

                    MyHealthyNewsDao dao = new MyHealthyNewsDao();
                    ResArticle ra = dao.getResArticle(articleId);
                    // A cached article counts as usable only when both category names and title
                    // are set; otherwise a placeholder is shown and the article is fetched with
                    // code 1, which also saves it for later binds.
                    if (ra.getCategorynames() != null && ra.getTitle() != null)
                    {
                        tx_article_title.setText(ra.getTitle());
                        tx_article_text.setText(ra.getAbstracts());
                        // The article's first image URL is preferred; the category icon is the
                        // fallback.
                        if (ra.getImgUrlList() != null && !ra.getImgUrlList().isEmpty())
                            ImageLoader.getInstance().displayImage(ra.getImgUrlList().get(0), img_article);
                        else
                            ImageLoader.getInstance().displayImage(ra.getCategoryIconUrl(), img_article);
                    } else
                    {
                        img_article.setVisibility(View.VISIBLE);
                        img_article.setImageResource(R.drawable.default_error);
                        findToken(1, articleId, null, null, null, null);
                    }

                } else if (message.getContent().equals(context.getString(R.string.share_Fss_toFri)))
                {
                    lin_business_card.setVisibility(View.GONE);
                    lin_article.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    img_avchat.setVisibility(View.GONE);
                    img_article.setImageResource(R.drawable.default_error);
                    String articleId = message.getPushContent();
                    // Fss items are not cached, so each bind requests them (code 0) with the
                    // placeholder showing until the callback sets the image.
                    findToken(0, articleId, null, null, null, null);
                } else if (message.getContent().equals(context.getString(R.string.share_Live)))
                {
                    lin_business_card.setVisibility(View.GONE);
                    lin_article.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    img_avchat.setVisibility(View.GONE);
                    img_article.setVisibility(View.VISIBLE);
                    // Live push content has the form id;title;text;imageUrl. For example
                    // "L1;Talk;Intro" gives liveId "L1", title "Talk" and text "Intro", and with
                    // only 3 parts the error image is shown.
                    String str = message.getPushContent();
                    String[] substring = str.split(";");
                    liveId = substring.length > 0 ? substring[0] : null;
                    tx_article_title.setText(substring.length > 1 ? substring[1] : "");
                    tx_article_text.setText(substring.length > 2 ? substring[2] : "");
                    if (substring.length > 3)
                        ImageLoader.getInstance().displayImage(substring[3], img_article);
                    else
                        img_article.setImageResource(R.drawable.default_error);
                } else
                {
                    // Content that matches no card string is shown as ordinary text.
                    if (message.getDirect() == MsgDirectionEnum.Out)
                    {
                        bubble.setBackgroundResource(R.drawable.chat_row_chatto_bg);
                    }
                    lin_business_card.setVisibility(View.GONE);
                    lin_article.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    img_avchat.setVisibility(View.VISIBLE);
                    // 文字表情
                    if (message == null || message.getContent() == null)
                    {
                        // Returning here also skips handleTextMessage, so no status or receipt is
                        // handled for this row.
                        return;
                    }
                    // SmileUtils turns the raw content into a Spannable, which is set with
                    // BufferType.SPANNABLE so its spans are kept.
                    Spannable span = SmileUtils.getSmiledText(context, message.getContent());
                    // 设置内容
                    contentView.setText(span, TextView.BufferType.SPANNABLE);
                }
            } else
            {
                // A push content containing "@" is rendered exactly like plain text.
                if (message.getDirect() == MsgDirectionEnum.Out)
                {
                    bubble.setBackgroundResource(R.drawable.chat_row_chatto_bg);
                }
                lin_business_card.setVisibility(View.GONE);
                lin_article.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                img_avchat.setVisibility(View.VISIBLE);
                // 文字表情
                if (message == null || message.getContent() == null)
                {
                    return;
                }
                Spannable span = SmileUtils.getSmiledText(context, message.getContent());
                // 设置内容
                contentView.setText(span, TextView.BufferType.SPANNABLE);
            }
        } else
        {
            // With no push content, the message is plain text.
            if (message.getDirect() == MsgDirectionEnum.Out)
            {
                bubble.setBackgroundResource(R.drawable.chat_row_chatto_bg);
            }
            lin_business_card.setVisibility(View.GONE);
            lin_article.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            img_avchat.setVisibility(View.VISIBLE);
            // 文字表情
            if (message == null || message.getContent() == null)
            {
                return;
            }
            Spannable span = SmileUtils.getSmiledText(context, message.getContent());
            // 设置内容
            contentView.setText(span, TextView.BufferType.SPANNABLE);
        }
        // Reached by every branch except the early returns on null content.
        handleTextMessage();
    }

    @SuppressWarnings({"serial", "unchecked"})
    private void getFssFromServer(String articleId, String token)
    {
        RequestParams params = new RequestParams();
        params.put("type", 1);
        params.put("page", 0);
        params.put("rows", 20);
        params.put("userid", message.getFromAccount());
        params.put("token", token);
        GetDataFromServer get = new GetDataFromServer();
        get.getList(params, UrlManager.FIND_RESUSERARTICLECUSTOM_LIST_BY_USERID, new ObjectCallBack<ResUserarticleCustom>()
        {

            @Override
            public void onError(int errorCode, String errorMsg)
            {
            }

            @Override
            public void onSuccess(List<ResUserarticleCustom> object)
            {
                if (object != null)
                {
                    for (ResUserarticleCustom ac : object)
                    {
                        // If several entries share the id, the last one wins for both custom and
                        // the views.
                        if (ac.getId().equals(articleId))
                        {
                            custom = ac;
                            // Category names go in the title slot and the title in the text slot,
                            // unlike the article card.
                            tx_article_title.setText(ac.getCategorynames());
                            tx_article_text.setText(ac.getTitle());
                            if (!TextUtils.isEmpty(ac.getPushurl()))
                            {
                                // pushurl can hold several image URLs separated by ";", and only
                                // the first is displayed.
                                String[] str = ac.getPushurl().split(";");
                                ImageLoader.getInstance().displayImage(str[0], img_article);
                            } else
                                ImageLoader.getInstance().displayImage(ac.getCategoryIconUrl(), img_article);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(ResUserarticleCustom ta)
            {
            }

            @Override
            public void onSuccessMsg(String object)
            {
            }
        });
    }

    private void getArticleFromServer(String articleId, String token)
    {
        RequestParams params = new RequestParams();
        params.put("id", articleId);
        if (HtkHelper.getInstance().isLoggedIn())
        {
            params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
        }
        params.put("token", token);
        new GetDataFromServer().getSingle(params, UrlManager.FIND_ARTICLEBYIDORUSERID, new ObjectCallBack<ResArticle>()
        {

            @Override
            public void onError(int errorCode, String errorMsg)
            {

            }

            @Override
            public void onSuccess(ResArticle object)
            {
                if (object != null)
                {
                    MyHealthyNewsDao dao = new MyHealthyNewsDao();
                    // Saving before display lets the next bind of this row take the cached path in
                    // onSetUpView.
                    dao.saveArticle(object);
                    tx_article_title.setText(object.getTitle());
                    tx_article_text.setText(object.getAbstracts());
                    if (object.getImgUrlList() != null && !object.getImgUrlList().isEmpty())
                        ImageLoader.getInstance().displayImage(object.getImgUrlList().get(0), img_article);
                    else
                        ImageLoader.getInstance().displayImage(object.getCategoryIconUrl(), img_article);
                }
            }

            @Override
            public void onSuccess(List<ResArticle> list)
            {

            }

            @Override
            public void onSuccessMsg(String object)
            {

            }
        });
    }

    @SuppressWarnings("serial")
    private void getFromServer(final String friendId, final String type, String token)
    {
        if (!NetUtils.hasNetwork(context))
        {
            ToastUtil.show(context, R.string.comm_no_netconnect);
        } else
        {
            RequestParams params = new RequestParams();
            params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
            params.put("frienduserid", friendId);
            params.put("token", token);
            new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>()
            {

                @Override
                public void onError(int errorCode, String errorMsg)
                {
                }

                @Override
                public void onSuccess(Account object)
                {
                    if (object != null)
                    {
                        if (type == null)
                        {
                            AccountUtils.setAccountAvatar(context, object.getId(), img_business_avchat);
                            tx_nickname.setText(object.getNickname());
                            tx_id_num.setText(object.getCode());
                        } else
                        {
                            startToDital(object, type);
                        }

                    }
                }

                @Override
                public void onSuccess(List<Account> ta)
                {
                }

                @Override
                public void onSuccessMsg(String object)
                {
                }
            });
        }

    }

    @Override
    protected void onBubbleClick()
    {
        if (message.getPushContent() != null && !TextUtils.isEmpty(message.getPushContent()))
        {
            if (message.getContent().equals(context.getString(R.string.business_card_content)))
            {
                String createUserId = message.getPushContent();
                Account ac = HtkHelper.getInstance().getContactMsg(createUserId);
                if (ac == null)
                {
                    // An unknown contact is looked up with code 3; findAccount then opens the
                    // detail screen with type "1".
                    findToken(3, null, null, null, message.getPushContent(), "1");
                } else
                {
                    context.startActivity(
                            new Intent(context, ac.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
                                    .putExtra("userId", message.getPushContent()).putExtra("type", "0").putExtra("date", ac));
                }
            } else if (message.getContent().equals(context.getString(R.string.share_article_toFri)))
            {
                openWebView(message.getPushContent());
            } else if (message.getContent().equals(context.getString(R.string.share_Fss_toFri)))
            {
                if (custom == null)
                {
                    if (NetUtils.hasNetwork(context))
                    {
                        // This fetch only fills custom and the card views, so the user must click
                        // again to open the item.
                        findToken(0, message.getPushContent(), null, null, null, null);
                    } else
                    {
                        ToastUtil.show(context, R.string.comm_no_netconnect);
                    }
                } else
                {
                    openFssView(message.getPushContent(), custom);
                }
            } else if (message.getContent().equals(context.getString(R.string.share_Live)))
            {
                if (liveId == null)
                {
                    ToastUtil.show(context, R.string.me_Live_error);
                } else
                {
                    context.startActivity(new Intent(context, FlvPlayActivity.class).putExtra("id", liveId));
                }
            }
        }
    }

    /**
     * 打开推送精选爱问答
     *
     * @param id
     */
    private void openFssView(String id, ResUserarticleCustom rs)
    {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        if (!TextUtils.isEmpty(rs.getPushurl()))
            intent.putExtra("img", rs.getPushurl().split(";")[0]);
        else
            intent.putExtra("img", "noimg");
        intent.putExtra("getfrom", message.getDirect() == MsgDirectionEnum.Out ? 0 : 1);
        intent.putExtra("status", rs.getStatus());
        intent.setClass(context, Me_MyCorpusDetailsActivity.class);
        context.startActivity(intent);
    }


    private void startToDital(Account object, String type)
    {
        // Same doctor/patient split as onBubbleClick, passing the caller's type and a savedata of
        // 0.
        context.startActivity(new Intent(context, object.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
                .putExtra("userId", message.getPushContent()).putExtra("type", type).putExtra("date", object).putExtra("savedata", 0)
                .putExtra("add", object == null ? "1" : ""));
    }

    private String isFriend()
    {
        List<String> users = new ArrayList<>();
        Map<String, Account> contactList = HtkHelper.getInstance().getContactList();
        for (Map.Entry<String, Account> entry : contactList.entrySet())
        {
            String id = entry.getValue().getId();
            users.add(id);
        }
        if (users.contains(message.getPushContent()))
        {
            return "0";
        } else
        {
            return "1";
        }
    }

    protected void handleTextMessage()
    {
        if (message.getDirect() == MsgDirectionEnum.Out)
        {
            // 设置消息状态回调
            setMsgCalback();
            switch (message.getStatus())
            {
                case success:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case fail:
                    progressBar.setVisibility(View.GONE);
                    // Only the fail status shows the status view; success and sending both hide
                    // the progress bar and the status view.
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case sending:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else
        {
            if (!message.isRemoteRead())
            {
                // 内置回执
                if (message.getSessionType() == SessionTypeEnum.P2P)
                {
                    NIMClient.getService(MsgService.class).sendMessageReceipt(message.getSessionId(), message);
                }
            }
        }
    }

    /**
     * 打开webView
     *
     * @param articleId
     */
    private void openWebView(String articleId)
    {
        Intent intent = new Intent();
        intent.putExtra("id", articleId);
        intent.setClass(context, HealthNews_WebContentActivity.class);
        context.startActivity(intent);
    }

    private void findAccount(String userId, final String type, String token)
    {
        RequestParams params = new RequestParams();
        params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("frienduserid", userId);
        params.put("token", token);
        new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>()
        {

            @Override
            public void onError(int errorCode, String errorMsg)
            {
                ToastUtil.show(context, errorMsg);
            }

            @Override
            public void onSuccess(Account ta)
            {
                context.startActivity(
                        new Intent(context, ta.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
                                .putExtra("userId", ta.getId()).putExtra("type", type).putExtra("date", ta));
            }

            @Override
            public void onSuccess(List<Account> ta)
            {
            }

            @Override
            public void onSuccessMsg(String object)
            {
            }

        });
    }

    /**
     * Built with the no-argument Handler, so it runs on the thread that created the row and server
     * calls start from there. The what codes are: 0 Fss item, 1 article, 2 card info, 3 account
     * for a click; other codes are ignored.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    getFssFromServer(msg.getData().getString("articleId"), msg.getData().getString("token"));// 用户自定义栏目（精选爱问答）
                    break;
                case 1:
                    getArticleFromServer(msg.getData().getString("articleId"), msg.getData().getString("token"));// 文章
                    break;
                case 2:
                    getFromServer(msg.getData().getString("id"), msg.getData().getString("type"), msg.getData().getString("token"));// 名片
                    break;
                case 3:
                    findAccount(msg.getData().getString("createUserId"), msg.getData().getString("num"), msg.getData().getString("token"));
                    break;
            }
        }

    };

    private void findToken(final int optType, final String articleId, final String id, final String type, final String createUserId,
                           final String num)
    {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>()
        {

            @Override
            public void onError(int errorCode, String errorMsg)
            {

            }

            @Override
            public void onError(String error)
            {

            }

            @Override
            public void onSuccess(TokenInfo ta)
            {
                Message msg = new Message();
                msg.what = optType;
                msg.getData().putString("token", ta.getToken());
                msg.getData().putString("articleId", articleId);
                msg.getData().putString("id", id);
                msg.getData().putString("type", type);
                msg.getData().putString("createUserId", createUserId);
                msg.getData().putString("num", num);
                mHandler.sendMessage(msg);
            }
        });
    }
}
