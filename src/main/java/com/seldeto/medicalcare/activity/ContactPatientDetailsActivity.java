/*
 * Shows a user's profile page, either another user's or the current user's own, and decides from
 * account types and contact relations what the single action button does. onCreate reads the
 * Intent extras ("type", "date", "userId" and several flags), then initView fills the header from
 * a local database record or from the passed Account and starts a series of findToken requests.
 * Each findToken call obtains a token and posts a Message whose what is the operation code to
 * handler, which runs the matching request: favorites, topics, follow, note, corpus or doctor
 * status. The request callbacks store one-row preview lists in fields and refresh the preview
 * panels. The type field, which isContactFriend and addFriend can change after setup, decides at
 * click time whether the button opens a chat or starts a follow request.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncAppointment;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.ResUserarticleCustom;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.SysArea;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopicFile;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.qrcode.Me_QrcodeImgActivity;
import com.seldeto.medicalcare.widget.MyRoundImageView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PopMenu;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者信息
 */
public class ContactPatientDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Avatar view; setIcon fills it, and a click opens Me_HeadiconActivity with iconUrl.
     */
    private MyRoundImageView icon;
    private TextView nickname;
    private TextView htkid;
    private TextView chat_jobname;
    private TextView me_describe;
    private RelativeLayout rl_note_item;
    private TextView tv_note;
    private RelativeLayout rl_recordlog_item;
    private ImageView btn_qr;
    /**
     * The one action button. Its text and visibility are set by many branches in initView and
     * isContactFriend and later by addFriend, so the last writer wins. What a click does depends
     * on the type field at click time, not on the visible text.
     */
    private Button btnSend;
    private RelativeLayout btn_collect;
    private RelativeLayout btn_corpus;
    private RelativeLayout btn_topic;
    /**
     * Remarks row; a click only opens the editor while isremarks is still true.
     */
    private RelativeLayout rl_remarks;
    private TextView txt_remarks;
    private PopMenu popMenu;
    private NormalTopBar normalTopBar;
    // ----------个人主页动态内容
    // -----收藏
    private ImageView collectImg;
    private ImageView collectImg1;
    private ImageView collectImg2;
    private TextView collectText;
    // -----话题
    private ImageView topicImg;
    private ImageView topicImgmid;
    private ImageView topicImgright;
    private TextView topicText;
    // -----文集
    private ImageView corpusImg;
    private TextView corpusText;
    private RelativeLayout collectItem;
    private RelativeLayout topicItem;
    private RelativeLayout corpusItem;
    /**
     * Logged-in user's info, captured in onCreate. At the very end of initView, a current user of
     * type 0 viewing an account of type 2 gets the action button hidden.
     */
    private Account currentAccount;

    /**
     * Id of the profile being viewed, from the "userId" extra. It keys every local lookup
     * (remarks, note, contact) and every server request, and it is compared with the current user
     * id to detect the user's own profile.
     */
    private String userId;
    /**
     * Profile shown on this page. It starts as the serialized "date" extra, and in the type "0"
     * path initView replaces it with the locally stored record.
     */
    private Account account;
    /**
     * Mode string from the "type" extra. "0" means the button opens a chat; isContactFriend sets
     * it to "1" when the button should follow instead, and addFriend sets it back to "0" after a
     * mutual relation is created.
     */
    private String type;
    /**
     * From the "docserver" extra; chooses the follow text over the send-message text before later
     * branches override it.
     */
    private boolean docserver = false;
    /**
     * Preview of the viewed user's favorites (one row is requested). getFavorites replaces the
     * whole list, and it is sent as JSON when the full favorites list is opened.
     */
    private List<ResUserfavoriteCustom> collectList = new ArrayList<ResUserfavoriteCustom>();
    private List<TopicCustom> topicList = new ArrayList<>();
    /**
     * Filled from the doctor record by bindData; it keeps 1 when that request fails.
     */
    private int isOpenBaseServer = 1;
    /**
     * Gate for the remarks editor. It starts true and is cleared in every branch where remarks
     * must not be edited: own profile, record not found, agent or patient roles, or no kind-3
     * relation.
     */
    private boolean isremarks = true;

    /**
     * Only calls super, so nothing is reloaded when the page returns to the foreground. Fresh data
     * comes only from onCreate and from onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shrink avatar URL of the shown account, passed to the full-size avatar screen.
     */
    private String iconUrl;
    /**
     * Preview of the viewed user's articles; getCorpus replaces it and updateCropusUI reads only
     * its first entry.
     */
    private List<ResUserarticleCustom> corpusList = new ArrayList<>();

    /**
     * The extras must be read before initView, because initView calls equals on type and reads
     * account. initEvent runs after initView because it uses normalTopBar and popMenu, which
     * initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_patient_details);
        type = getIntent().getStringExtra("type");
        // The Account under the "date" key is the profile when type is not "0"; in that path
        // initView calls methods on it directly.
        account = (Account) getIntent().getSerializableExtra("date");
        currentAccount = HtkHelper.getInstance().getCurrentUserInfo();
        initView();
        initEvent();
    }

    /**
     * Binds the views, then chooses one of two paths from type. The "0" path loads the profile
     * from local storage; the other path uses the passed account. Both paths set the button,
     * nickname, code line and corpus row. After that, common steps run: the describe text, the
     * menu, the token requests, the note, and a final button rule. Later steps override earlier
     * visibility and text, so their order matters.
     */
    private void initView() {
        me_describe = (TextView) findViewById(R.id.me_describe);
        me_describe.setVisibility(View.VISIBLE);

        rl_note_item = (RelativeLayout) findViewById(R.id.rl_note_item);
        rl_note_item.setOnClickListener(this);
        tv_note = (TextView) findViewById(R.id.tv_note);
        rl_recordlog_item = (RelativeLayout) findViewById(R.id.rl_recordlog_item);
        rl_recordlog_item.setOnClickListener(this);
        chat_jobname = (TextView) findViewById(R.id.chat_jobname);
        chat_jobname.setVisibility(View.GONE);
        rl_remarks = (RelativeLayout) findViewById(R.id.rl_remarks);
        rl_remarks.setOnClickListener(this);
        txt_remarks = (TextView) findViewById(R.id.txt_remarks);

        // userId is needed here already, before the remarks lookup and the role checks below.
        userId = getIntent().getStringExtra("userId");
        // Remarks come from the local cache; when none are stored, the text from the layout stays.
        String remarks = DBManager.getInstance().getRemarksById(userId);
        if (!TextUtils.isEmpty(remarks)) {
            txt_remarks.setText(remarks);
        }

        icon = (MyRoundImageView) findViewById(R.id.fra_me_img_icon);
        icon.setOnClickListener(this);
        htkid = (TextView) findViewById(R.id.chat_id);
        // ------话题
        topicItem = (RelativeLayout) findViewById(R.id.me_topic_item);
        topicImg = (ImageView) findViewById(R.id.me_topic_img);
        topicImgmid = (ImageView) findViewById(R.id.me_topic_img1);
        topicImgright = (ImageView) findViewById(R.id.me_topic_img2);
        topicText = (TextView) findViewById(R.id.me_topic_context);

        // ------收藏
        collectItem = (RelativeLayout) findViewById(R.id.me_collect_item);
        collectImg = (ImageView) findViewById(R.id.me_collect_img);
        collectImg1 = (ImageView) findViewById(R.id.me_collect_img1);
        collectImg2 = (ImageView) findViewById(R.id.me_collect_img2);
        collectText = (TextView) findViewById(R.id.me_collect_context);

        corpusItem = (RelativeLayout) findViewById(R.id.me_corups_item);
        corpusImg = (ImageView) findViewById(R.id.me_croups_img);
        corpusText = (TextView) findViewById(R.id.me_corups_context);

        btnSend = (Button) findViewById(R.id.constact_sendmsg);
        btnSend.setOnClickListener(this);

        btn_collect = (RelativeLayout) findViewById(R.id.chat_patient_collect);
        btn_collect.setOnClickListener(this);
        btn_topic = (RelativeLayout) findViewById(R.id.chat_patient_topic);
        btn_topic.setOnClickListener(this);
        btn_corpus = (RelativeLayout) findViewById(R.id.contact_doctor_corpus);
        btn_corpus.setOnClickListener(this);
        btn_qr = (ImageView) findViewById(R.id.chat_qr);
        btn_qr.setOnClickListener(this);

        nickname = (TextView) findViewById(R.id.chat_nickname);
        nickname.setVisibility(View.VISIBLE);

        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_contact_patient_detail);
        normalTopBar.setTile(R.string.contact_user_detail);
        docserver = getIntent().getBooleanExtra("docserver", false);
        // In this path the shown profile must exist locally: the user's own record in AccountDao,
        // or a saved contact in UserDao.
        if (type.equals("0")) {
            btnSend.setText(docserver ? R.string.follow
                    : R.string.chat_msg_sendmsg);

            Account user = null;
            // Own profile: the send button is hidden and remarks are disabled, since both point at
            // oneself.
            if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) {

                AccountDao dao = new AccountDao(this);
                user = dao.getAccountById(userId);
                if (user == null) {
                    isremarks = false;
                    // Leaving here skips everything after it, including the describe text, the
                    // menu, all token requests and the note, so the preview panels stay as the
                    // layout defines them.
                    return;
                }
                btnSend.setVisibility(View.GONE);
                isremarks = false;
            } else {
                // Another user is looked up among saved contacts; if the contact is found, the
                // remarks row is shown.
                UserDao dao = new UserDao(ContactPatientDetailsActivity.this);
                user = dao.getContactById(userId);
                if (user == null) {
                    isremarks = false;
                    return;
                }
                btnSend.setVisibility(View.VISIBLE);
                rl_remarks.setVisibility(View.VISIBLE);
            }
            // From here on the local record is used instead of the passed extra, so later lookups
            // see stored fields.
            account = user;

            setIcon(account);

            iconUrl = user.getShrinkavatar();
            // An empty code shows the "not set" string after the label, for example "label:not
            // set".
            if (TextUtils.isEmpty(user.getCode()))
                htkid.setText(getString(R.string.far_me_code) + ":"
                        + getString(R.string.fra_me_job_noset));
            else
                htkid.setText(getString(R.string.far_me_code) + ":"
                        + user.getCode());

            // The outcome depends on both sides. For a viewed type 0, an agent viewer loses the
            // button and remarks, and a doctor viewer gets the note row. For a viewed type 2, a
            // patient viewer loses the button and remarks. All other cases go to isContactFriend.
            if (user.getType() == 0) {
                if (HtkHelper.getInstance().isDocAgent()) {
                    isremarks = false;
                    btnSend.setVisibility(View.GONE);
                } else if (HtkHelper.getInstance().isDoctor()) {
                    rl_note_item.setVisibility(View.VISIBLE);
                    tv_note.setVisibility(View.VISIBLE);
                }
                nickname.setText(user.getNickname());

            } else if (user.getType() == 2) {
                if (HtkHelper.getInstance().isPatient()) {
                    isremarks = false;
                    btnSend.setVisibility(View.GONE);
                    nickname.setText(getString(R.string.fra_me_nick) + ":"
                            + user.getNickname());
                } else {
                    isContactFriend(user);
                }

            } else {
                isContactFriend(user);
            }
            // 如果是经纪人则不显示日志
            if (user.getType() == 2) {
                rl_recordlog_item.setVisibility(View.GONE);
                btn_corpus.setVisibility(View.VISIBLE);
                findToken(5);
            } else
                btn_corpus.setVisibility(View.GONE);

            // A non-empty "add" extra forces the follow text, overriding the choice made by
            // isContactFriend.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("add"))) {
                btnSend.setText(getString(R.string.follow));
            }

            // On the user's own profile the nickname is shown bare, replacing the prefixed form
            // that isContactFriend may have written.
            if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) {
                nickname.setText(user.getNickname());
            }

        } else {
            // Extra-driven path: the passed account is used as is, and local lookups only decide
            // the remarks and note rows.
            btnSend.setText(docserver ? R.string.follow
                    : R.string.chat_msg_sendmsg);
            // 1.获取nick名称与备注
            if (account.getType() == 0) {
                // A viewed type 0 gets the remarks row only if it is a saved contact; otherwise
                // the editor stays disabled.
                UserDao dao = new UserDao(this);
                Account contactById = dao.getContactById(userId);
                if (contactById == null) {
                    isremarks = false;
                } else {
                    rl_remarks.setVisibility(View.VISIBLE);
                }

                // A doctor viewer sees the button only when the "cantalk" extra is non-empty, and
                // sees the note row only for saved contacts.
                if (HtkHelper.getInstance().isDoctor()) {
                    btnSend.setVisibility(!TextUtils.isEmpty(getIntent()
                            .getStringExtra("cantalk")) ? View.VISIBLE
                            : View.GONE);
                    contactById = dao.getContactById(userId);
                    if (contactById != null) {
                        rl_note_item.setVisibility(View.VISIBLE);
                        tv_note.setVisibility(View.VISIBLE);
                    }
                } else if (HtkHelper.getInstance().isDocAgent()) {
                    isremarks = false;
                    btnSend.setVisibility(View.GONE);
                } else {
                    // Viewers who are neither doctor nor agent get the contact_addto_myuser text.
                    // The click still follows the type-based logic in onClick.
                    btnSend.setText(getString(R.string.contact_addto_myuser));
                }
                nickname.setText(getString(R.string.fra_me_nick) + ":"
                        + account.getNickname());
            } else if (account.getType() == 2) {
                if (HtkHelper.getInstance().isPatient()) {
                    isremarks = false;
                    btnSend.setVisibility(View.GONE);
                    nickname.setText(getString(R.string.fra_me_nick) + ":"
                            + account.getNickname());
                } else {
                    isContactFriend(account);

                }

            } else {
                isContactFriend(account);
            }
            setIcon(account);
            iconUrl = account.getShrinkavatar();
            if (TextUtils.isEmpty(account.getCode()))
                htkid.setText(getString(R.string.far_me_code) + ":"
                        + getString(R.string.fra_me_job_noset));
            else
                htkid.setText(getString(R.string.far_me_code) + ":"
                        + account.getCode());

            // 如果是经纪人则不显示日志
            if (account.getType() == 2) {
                rl_recordlog_item.setVisibility(View.GONE);
                btn_corpus.setVisibility(View.VISIBLE);
                findToken(5);
            } else
                btn_corpus.setVisibility(View.GONE);

            // Own profile in this path: the button is hidden and the nickname is shown without a
            // prefix.
            if (userId != null
                    && userId.equals(HtkHelper.getInstance().getCurrentUsernID())) {
                btnSend.setVisibility(View.GONE);
                nickname.setText(account.getNickname());
            }
        }

        // The "isvisit" extra runs after both paths, so its finish-visit text wins over any text
        // chosen earlier.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("isvisit"))) {
            btnSend.setText(getString(R.string.finish_visit));
        }
        // Type 0 gets one describe string; every other type, including 1, gets the broker string.
        if (account.getType() == 0)
            me_describe.setText(getString(R.string.regist_common_user));
        else
            me_describe.setText(getString(R.string.broker_objtype));

        // The menu is built here; the right-hand top bar image wired in initEvent opens it.
        popMenu = new PopMenu(this, 1);
        popMenu.setOnItemClickListener(popmenuItemClickListener);

        // 获取医生的消息服务状态
        findToken(6);
        findToken(1);

        findToken(2);

        // 获取备注
        String bianqian = DBManager.getInstance().getBianQian(userId);
        if (!TextUtils.isEmpty(bianqian)) {
            tv_note.setVisibility(View.VISIBLE);
            tv_note.setText(bianqian);
        } else {
            findToken(4);
        }

        // Runs last, so it overrides every earlier choice: a type 0 viewer never sees the button
        // on a type 2 profile.
        if (currentAccount.getType() == 0) {
            if (account.getType() == 2) {
                btnSend.setVisibility(View.GONE);
            }
        }

    }

    // 获取当前用户文章列表，通过用户ID获取自己的文章列表
    private void getCorpus(String token) {
        // type 0 asks for the user's own articles and 1 for another user's. page 1 with rows 1
        // asks for a single article, which is all the preview shows.
        RequestParams para = new RequestParams();
        if (userId.equals(HtkHelper.getInstance().getCurrentUsernID())) {
            para.put("type", 0);
        } else
            para.put("type", 1);
        para.put("page", 1);
        para.put("rows", 1);
        para.put("userid", userId);
        para.put("token", token);

        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.getList(para,
                UrlManager.FIND_RESUSERARTICLECUSTOM_LIST_BY_USERID,
                new ObjectCallBack<ResUserarticleCustom>() {
                    @Override
                    public void onSuccess(ResUserarticleCustom t) {
                        Log.d("MeFra", "测试获取文章列表成功");
                    }

                    @Override
                    public void onSuccess(List<ResUserarticleCustom> ts) {
                        // A null list keeps the previous corpusList, so the panel is not
                        // refreshed.
                        if (ts != null) {

                            corpusList = ts;
                            // Unlike the topic and favorites updates, this refresh is not wrapped
                            // in runOnUiThread. It relies on the callback running on the main
                            // thread.
                            updateCropusUI();
                        }
                    }

                    @Override
                    public void onSuccessMsg(String msg) {

                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                    }
                });
    }

    /**
     * Shows the first article's title, truncated by CommonUtils.SubStr. If the article has a push
     * URL string, the first ';'-separated entry is shown as an image and the title text is hidden;
     * for example "u1;u2" displays u1. An empty list hides the whole row.
     */
    protected void updateCropusUI() {
        if (corpusList.size() != 0) {
            corpusItem.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(corpusList.get(0).getTitle())) {
                corpusText.setText(CommonUtils.SubStr(corpusList.get(0)
                        .getTitle(), 10, 0, 10, "..."));
            }
            if (!TextUtils.isEmpty(corpusList.get(0).getPushurl())) {
                corpusImg.setVisibility(View.VISIBLE);
                String[] arrurls = corpusList.get(0).getPushurl().split(";");
                ImageLoader.getInstance().displayImage(arrurls[0], corpusImg);
                corpusText.setVisibility(View.GONE);
            } else {
                corpusImg.setVisibility(View.GONE);
            }
        } else {
            corpusItem.setVisibility(View.GONE);
        }
    }

    /**
     * The note arrives as the plain message string in onSuccessMsg, not as an object. A non-empty
     * note is saved through DBManager, so the next opening of this page uses the cache. An empty
     * message hides the note text.
     */
    private void getBianQian(String token) {
        RequestParams para = new RequestParams();
        para.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        para.put("memberuserid", userId);
        para.put("token", token);

        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.getSingle(para, UrlManager.FIND_MEMORANDUM,
                new ObjectCallBack<SysArea>() {
                    @Override
                    public void onSuccessMsg(String message) {
                        if (!TextUtils.isEmpty(message)) {
                            tv_note.setVisibility(View.VISIBLE);
                            DBManager.getInstance().saveBianQian(userId, message);
                            tv_note.setText(message);
                        } else {
                            tv_note.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(SysArea t) {

                    }

                    @Override
                    public void onSuccess(List<SysArea> ts) {

                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        Log.d("错误：", errorMsg);

                    }
                });
    }

    /**
     * A non-empty shrink avatar URL always wins. Otherwise a placeholder drawable is picked for
     * types 0, 1 and 2; any other type leaves the view as it was.
     */
    private void setIcon(Account user) {
        if (!TextUtils.isEmpty(user.getShrinkavatar())) {
            ImageLoader.getInstance().displayImage(user.getShrinkavatar(), icon);
        } else if (user.getType() == 0) {
            icon.setImageResource(R.drawable.dazong);
        } else if (user.getType() == 1) {
            icon.setImageResource(R.drawable.doctor);
        } else if (user.getType() == 2) {
            icon.setImageResource(R.drawable.jingjiren);
        }

    }

    /**
     * Posted with runOnUiThread because it touches views. Only the first topic is used. Its text
     * is truncated into topicText, and if it has files, the text is hidden and up to three images
     * are shown; for example 2 files fill the left and middle views and hide the right one. No
     * files hides all three images, and an empty list hides the row.
     */
    private void updateTopicUI() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (topicList.size() != 0) {
                    topicItem.setVisibility(View.VISIBLE);
                    // Appending "" turns the value into a String for the empty check; empty text
                    // leaves the previous topicText unchanged.
                    if ((topicList.get(0).getContext() != null)
                            && !(topicList.get(0).getContext() + "")
                            .equals("")) {
                        topicText.setText(CommonUtils.SubStr(topicList.get(0)
                                .getContext(), 10, 0, 9, "..."));
                    }
                    if ((topicList.get(0).getTopicFileList() != null)
                            && (!(topicList.get(0).getTopicFileList().size() == 0))) {
                        topicText.setVisibility(View.GONE);
                        topicImg.setVisibility(View.VISIBLE);
                        if (topicList.get(0).getTopicFileList().size() == 1) {

                            ImageLoader.getInstance().displayImage(
                                    topicList.get(0).getTopicFileList().get(0)
                                            .getUrl(), topicImg);
                            topicImgmid.setVisibility(View.GONE);
                            topicImgright.setVisibility(View.GONE);
                        }
                        if (topicList.get(0).getTopicFileList().size() == 2) {

                            ImageLoader.getInstance().displayImage(
                                    topicList.get(0).getTopicFileList().get(0)
                                            .getUrl(), topicImg);
                            ImageLoader.getInstance().displayImage(
                                    topicList.get(0).getTopicFileList().get(1)
                                            .getUrl(), topicImgmid);
                            topicImgright.setVisibility(View.GONE);
                        }
                        // Four or more files still show only the first three.
                        if (topicList.get(0).getTopicFileList().size() >= 3) {

                            ImageLoader.getInstance().displayImage(
                                    topicList.get(0).getTopicFileList().get(0)
                                            .getUrl(), topicImg);
                            ImageLoader.getInstance().displayImage(
                                    topicList.get(0).getTopicFileList().get(1)
                                            .getUrl(), topicImgmid);
                            ImageLoader.getInstance().displayImage(
                                    topicList.get(0).getTopicFileList().get(2)
                                            .getUrl(), topicImgright);
                        }

                    } else {
                        topicImg.setVisibility(View.GONE);
                        topicImgmid.setVisibility(View.GONE);
                        topicImgright.setVisibility(View.GONE);
                    }

                } else {
                    topicItem.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Mirrors updateTopicUI for favorites: it uses the first favorite's text, or its ';'-separated
     * image URLs when present, and an empty list hides the row.
     */
    private void updateCollectUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (collectList.size() != 0) {
                    collectItem.setVisibility(View.VISIBLE);
                    if ((collectList.get(0).getContext() != null)
                            && !(collectList.get(0).getContext() + "")
                            .equals("")) {
                        collectText.setText(CommonUtils.SubStr(collectList
                                .get(0).getContext(), 10, 0, 9, "..."));
                    }
                    // A non-empty imgurls string switches the row from text to images.
                    // String.split drops trailing empty entries, so "a;b;" yields two URLs.
                    if ((collectList.get(0).getImgurls() != null)
                            && !(collectList.get(0).getImgurls() + "")
                            .equals("")) {

                        collectText.setVisibility(View.GONE);
                        collectImg.setVisibility(View.VISIBLE);
                        String[] str = collectList.get(0).getImgurls()
                                .split(";");
                        // index of the last image to show, at most 2
                        int bigImgLineFlag = 0;
                        // The loop leaves bigImgLineFlag equal to min(str.length - 1, 2). For
                        // example "a" gives 0, "a;b" gives 1 and "a;b;c;d" gives 2, so the switch
                        // below shows one, two or three images.
                        for (int i = 0; i < str.length; i++) {
                            if (i == 2) {
                                bigImgLineFlag = i;
                                break;
                            }
                            bigImgLineFlag = i;
                        }
                        switch (bigImgLineFlag) {
                            case 0:
                                ImageLoader.getInstance().displayImage(str[0],
                                        collectImg);
                                collectImg1.setVisibility(View.GONE);
                                collectImg2.setVisibility(View.GONE);
                                break;
                            case 1:
                                ImageLoader.getInstance().displayImage(str[0],
                                        collectImg);
                                ImageLoader.getInstance().displayImage(str[1],
                                        collectImg1);
                                collectImg2.setVisibility(View.GONE);
                                break;
                            case 2:
                                ImageLoader.getInstance().displayImage(str[0],
                                        collectImg);
                                ImageLoader.getInstance().displayImage(str[1],
                                        collectImg1);
                                ImageLoader.getInstance().displayImage(str[2],
                                        collectImg2);
                                break;
                            default:
                                break;
                        }
                    } else {
                        collectImg.setVisibility(View.GONE);
                        collectImg1.setVisibility(View.GONE);
                        collectImg2.setVisibility(View.GONE);
                    }
                } else {
                    collectItem.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Back closes the page. In type "0" the right-hand image opens popMenu; this is only decided
     * once at creation, so later changes to type do not add or remove the menu.
     */
    private void initEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactPatientDetailsActivity.this.finish();
            }
        });
        if (type.equals("0")) {
            normalTopBar.setImgRightVisibility(false);
            normalTopBar.setImgRightResource(R.drawable.chat_set);
            normalTopBar.setOnClickRightImageListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popMenu.showAsDropDown(v);
                }
            });
        }
    }

    /**
     * Each row starts its own screen. The note and remarks rows use request codes 2 and 1, which
     * onActivityResult handles. The send button branches on type and on the contact relation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_patient_collect:
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.putExtra("from", 0);
                // The TypeToken keeps the element type of the generic list for Gson. The list
                // travels as a JSON string under "list", with "from" set to 0.
                Type listType = new TypeToken<List<ResUserfavoriteCustom>>() {
                }
                        .getType();
                Gson gson = new Gson();
                intent.putExtra("list", gson.toJson(collectList, listType));
                intent.setClass(ContactPatientDetailsActivity.this,
                        Me_CollectListViewActivity.class);
                startActivity(intent);
                break;
            case R.id.chat_patient_topic:
                Intent intent1 = new Intent();
                intent1.putExtra("userId", userId);
                intent1.setClass(ContactPatientDetailsActivity.this,
                        Me_MytopicListViewActivity.class);
                startActivity(intent1);

                break;
            case R.id.fra_me_img_icon:
                // Without an account there is no type to pass, so the click does nothing.
                if (account == null)
                    break;
                startActivity(new Intent(ContactPatientDetailsActivity.this,
                        Me_HeadiconActivity.class).putExtra("url", iconUrl)
                        .putExtra("type", 2).putExtra("userid", userId)
                        .putExtra("objtype", account.getType()));
                break;
            case R.id.rl_note_item:
                // Request code 2: after the editor returns OK, onActivityResult reloads the note
                // from DBManager.
                startActivityForResult(new Intent(
                        ContactPatientDetailsActivity.this,
                        Me_details_SetActivity.class).putExtra("type", 12)
                        .putExtra("userid", userId)
                        .putExtra("note", tv_note.getText().toString()), 2);

                break;
            case R.id.rl_recordlog_item:
                startActivity(new Intent(ContactPatientDetailsActivity.this,
                        FriendRecordActivity.class).putExtra("userid", userId));
                break;
            case R.id.constact_sendmsg:

                // In type "0" the button always opens a chat. Otherwise: if no contact info is
                // found, a current user of type 0 goes to SearchContactValidateActivity with the
                // shown account, and anyone else follows through findToken(3). A known contact of
                // type 2 is followed; any other known contact opens a chat.
                if (type.equals("0")) {
                    Intent chatIntent = new Intent(this, ChatActivity.class);
                    chatIntent.putExtra("userId", userId);
                    chatIntent.putExtra("isopenbaseserver", 1);
                    startActivity(chatIntent);
                } else {
                    Account contactMsg = HtkHelper.getInstance().getContactMsg(
                            userId);
                    if (contactMsg == null) {
                        AccountDao dao = new AccountDao(this);
                        // The current user is read from AccountDao, falling back to the in-memory
                        // user info when no stored record exists.
                        Account acc = dao.getAccountById(HtkHelper
                                .getInstance().getCurrentUsernID());
                        if (acc == null) {
                            acc = HtkHelper.getInstance().getCurrentUserInfo();
                        }
                        if (acc.getType() == 0) {
                            startActivity(new Intent(this,
                                    SearchContactValidateActivity.class)
                                    .putExtra("receiver", account));
                        } else {
                            findToken(3);
                        }
                    } else {
                        if (contactMsg.getType() == 2) {
                            findToken(3);
                        } else {
                            Intent chatIntent = new Intent(this, ChatActivity.class);
                            chatIntent.putExtra("userId", userId);
                            chatIntent.putExtra("isopenbaseserver", 1);
                            startActivity(chatIntent);
                        }

                    }
                }
                break;
            case R.id.chat_qr:
                Intent intent5 = new Intent();
                intent5.putExtra("string", userId);
                intent5.setClass(ContactPatientDetailsActivity.this,
                        Me_QrcodeImgActivity.class);
                startActivity(intent5);

                break;
            case R.id.contact_doctor_corpus:
                // "getfrom" is 1 for another user's articles and 0 for the user's own.
                startActivity(new Intent(this, Me_MyCorpusActivity.class)
                        .putExtra(
                                "getfrom",
                                !userId.equals(HtkHelper.getInstance()
                                        .getCurrentUsernID()) ? 1 : 0).putExtra(
                                "id", userId));
                break;

            case R.id.rl_remarks:
                // The editor opens only while isremarks is true and the user is a saved contact.
                // Type 0 contacts always qualify; other types need a kind-3 relation from
                // isMyAndYourContactMedicalFriend. The result returns under request code 1.
                if (isremarks) {
                    UserDao dao = new UserDao(ContactPatientDetailsActivity.this);
                    Account user = dao.getContactById(userId);
                    if (user != null) {

                        if (user.getType() == 0) {
                            startActivityForResult(new Intent(
                                    ContactPatientDetailsActivity.this,
                                    Me_details_InfoSetActivity.class).putExtra(
                                    "type", 16).putExtra("msg",
                                    txt_remarks.getText().toString()).putExtra(
                                    "id", userId), 1);

                        } else {
                            if (HtkHelper.getInstance()
                                    .isMyAndYourContactMedicalFriend(userId, 3))
                                startActivityForResult(
                                        new Intent(
                                                ContactPatientDetailsActivity.this,
                                                Me_details_InfoSetActivity.class)
                                                .putExtra("type", 16)
                                                .putExtra(
                                                        "msg",
                                                        txt_remarks.getText()
                                                                .toString())
                                                .putExtra("id", userId), 1);

                            else
                                break;
                        }

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Positions 0 and 1 open ContactUserSetInfoActivity with that page number. Positions 3 and 4
     * show a dialog with the matching message. Any other position, including 2, only closes the
     * menu.
     */
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // A new dialog is built on every item click but only shown for positions 3 and 4; here
            // only its message text is set.
            Dialog dialog = new Dialog(ContactPatientDetailsActivity.this,
                    R.style.MyDialogStyle);
            View myView = LayoutInflater.from(
                    ContactPatientDetailsActivity.this).inflate(
                    R.layout.act_contact_userset_setmsg, null);
            dialog.setCanceledOnTouchOutside(true);
            TextView tv_msg = (TextView) myView
                    .findViewById(R.id.chat_msg_context);
            switch (position) {
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("page", 0);
                    intent.setClass(ContactPatientDetailsActivity.this,
                            ContactUserSetInfoActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    Intent intent1 = new Intent();
                    intent1.putExtra("page", 1);
                    intent1.setClass(ContactPatientDetailsActivity.this,
                            ContactUserSetInfoActivity.class);
                    startActivity(intent1);
                    break;
                case 3:// 加入黑名单

                    tv_msg.setText(getString(R.string.chat_msg_remarks_inblack_msg));
                    dialog.setContentView(myView);
                    dialog.show();
                    break;
                case 4:// 删除好友

                    tv_msg.setText(getString(R.string.chat_msg_remarks_delete_user_msg));
                    dialog.setContentView(myView);
                    dialog.show();
                    break;
                default:
                    break;
            }

            // The menu is dismissed for every position, whatever the branch did.
            popMenu.dismiss();

        }
    };
    /**
     * Created with no Looper argument while the activity is being constructed, so it is bound to
     * the main thread's Looper and every request below starts there. Each what value equals the
     * code passed to findToken; for example findToken(4) leads to case 4 and getBianQian with the
     * token from the message data.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    findToken(msg.getData().getInt("optType"));
                    break;
                case 1:
                    getFavorites(msg.getData().getString("token"));
                    break;
                case 2:
                    getTopicList(msg.getData().getString("token"));
                    break;
                case 3:
                    addFriend(msg.getData().getString("token"));
                    break;
                case 4:
                    getBianQian(msg.getData().getString("token"));
                    break;
                case 5:
                    getCorpus(msg.getData().getString("token"));
                    break;
                case 6:
                    bindData(msg.getData().getString("token"));
                    break;
            }
        }
    };

    /**
     * Sends the follow request and reacts to the returned Account. The success toast is shown
     * first. For a returned type other than 0, relationtype 3 turns the button into send-message,
     * sends a tip message and sets type to "0". Any other relationtype hides the button and sends
     * a formatted tip with both nicknames. A returned type 0 only gets the toast.
     */
    private void addFriend(String token) {
        attentionDoctor(userId, token,
                new ValueCallBack<Account>() {
                    @Override
                    public void onSuccess(Account user) {
                        try {
                            ToastUtil
                                    .show(ContactPatientDetailsActivity.this
                                                    .getApplicationContext(),
                                            R.string.contact_attention_succeed);
                            if (user.getType() != 0) {

                                if (user.getRelationtype() == 3) {
                                    btnSend.setText(R.string.chat_msg_sendmsg);
                                    btnSend.setVisibility(View.VISIBLE);
                                    TipMessage.sentTipMessage(user.getId(),
                                            getString(R.string.send_msg_becom_attention), true, false);
                                    // From now on a click on the button opens a chat instead of
                                    // following again.
                                    type = "0";
                                } else {
                                    btnSend.setVisibility(View.GONE);
                                    TipMessage
                                            .sentTipMessage(
                                                    user.getId(),
                                                    String.format(
                                                            getString(R.string.send_tip_msg_attention),
                                                            HtkHelper.getInstance()
                                                                    .getCurrentUserInfo()
                                                                    .getNickname(), user
                                                                    .getNickname()), true, false);
                                }
                            }

                        } catch (Exception e) {
                            // Any exception while handling the result adds a failure toast, even
                            // though the success toast was already shown.
                            e.printStackTrace();
                            ToastUtil
                                    .show(ContactPatientDetailsActivity.this
                                                    .getApplicationContext(),
                                            R.string.contact_attention_fail);
                        }
                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        ToastUtil
                                .show(ContactPatientDetailsActivity.this
                                                .getApplicationContext(),
                                        R.string.contact_attention_fail);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        System.out.println(errorMsg);
                    }
                });
    }

    /**
     * When the user is not logged in, the login screen opens and the callback is never invoked, so
     * the caller shows no toast. Only a single-object success or an error is forwarded; list and
     * message results are ignored.
     */
    private void attentionDoctor(String userId, final String token, final ValueCallBack<Account> callback) {
        if (HtkHelper.getInstance().isLoggedIn()) {
            RequestParams params = new RequestParams();
            params.put("currentuserid", HtkHelper.getInstance()
                    .getCurrentUsernID());
            params.put("memberuserid", userId);
            params.put("token", token);
            GetDataFromServer postDataFromServer = new GetDataFromServer();
            postDataFromServer.postData(params,
                    UrlManager.INSERT_CHATCONTACTMEDICAL,
                    new ObjectCallBack<Account>() {

                        @Override
                        public void onSuccess(Account t) {
                            callback.onSuccess(t);
                        }

                        @Override
                        public void onSuccess(List<Account> ts) {

                        }

                        @Override
                        public void onSuccessMsg(String msg) {

                        }

                        @Override
                        public void onError(int errorNo, String errorMsg) {
                            callback.onError(errorNo, errorMsg);
                        }
                    });
        } else {
            startActivity(new Intent(ContactPatientDetailsActivity.this,
                    Me_LogInActivity.class));
        }
    }

    /**
     * Request 1 is the remarks editor: the "remarks" extra is shown, or the "not set" string when
     * it is empty. Request 2 is the note editor: the note is re-read from DBManager rather than
     * from the returned Intent, and an empty note hides the text. Results other than OK change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(intent.getStringExtra("remarks"))) {
                        txt_remarks.setText(intent.getStringExtra("remarks"));
                    } else {
                        txt_remarks.setText(getString(R.string.fra_me_job_noset));
                    }

                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    String bianqian = DBManager.getInstance().getBianQian(userId);
                    if (!TextUtils.isEmpty(bianqian)) {
                        tv_note.setVisibility(View.VISIBLE);
                        tv_note.setText(bianqian);
                    } else {
                        tv_note.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Only stores the doctor's isopenbaseserver value; both error callbacks do nothing, so the
     * field keeps its default of 1.
     */
    private void bindData(String token) {
        AsyncAppointment.getDoctorByID(userId, token,
                new ValueCallBack<DoctorCustom>() {

                    @Override
                    public void onSuccess(DoctorCustom t) {
                        isOpenBaseServer = t.getIsopenbaseserver();

                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
    }

    private void isContactFriend(Account user) {
        // Two relation checks decide the button. Without a kind-3 relation, the button is hidden
        // if a kind-1 relation exists; otherwise it shows the follow text with type "1", and
        // remarks are disabled in both cases. With a kind-3 relation, remarks are shown and the
        // button opens a chat with type "0".
        boolean isContactFriend = HtkHelper.getInstance()
                .isMyAndYourContactMedicalFriend(account.getId(), 1);
        if (!HtkHelper.getInstance().isMyAndYourContactMedicalFriend(userId, 3)) {
            if (isContactFriend) {
                btnSend.setVisibility(View.GONE);
            } else {
                btnSend.setVisibility(View.VISIBLE);
                btnSend.setText(R.string.follow);
                type = "1";
            }
            isremarks = false;
        } else {
            rl_remarks.setVisibility(View.VISIBLE);
            btnSend.setText(R.string.chat_msg_sendmsg);
            type = "0";
        }
        // The user's own profile never shows the button, whatever the relation checks set above.
        if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) {
            btnSend.setVisibility(View.GONE);
        }
        // Always writes the prefixed nickname, so callers that want the bare name set it again
        // afterwards.
        nickname.setText(getString(R.string.fra_me_nick) + ":"
                + user.getNickname());
    }

    private void getFavorites(String token) {
        // Asks for one favorite (page 1, rows 1) with operatetype 1. usertype is 0 for a viewed
        // type 0 account and 1 for any other type. A null list leaves the preview unchanged, and
        // errors are only logged.
        RequestParams paramsCollect = new RequestParams();
        paramsCollect.put("userid", userId);
        paramsCollect.put("page", 1);
        paramsCollect.put("rows", 1);
        paramsCollect.put("operatetype", 1);
        paramsCollect.put("usertype", account.getType() == 0 ? 0 : 1);
        paramsCollect.put("token", token);
        GetDataFromServer getData = new GetDataFromServer();
        getData.getList(paramsCollect, UrlManager.FIND_USERFAVORITEBYUSERID,
                new ObjectCallBack<ResUserfavoriteCustom>() {
                    @Override
                    public void onSuccess(ResUserfavoriteCustom t) {
                    }

                    @Override
                    public void onSuccess(List<ResUserfavoriteCustom> ts) {
                        if (ts != null) {
                            collectList = ts;
                            updateCollectUI();
                        }
                    }

                    @Override
                    public void onSuccessMsg(String msg) {
                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        Log.d("获取收藏列表错误信息：", errorMsg);
                    }
                });

    }

    private void getTopicList(String token) {
        RequestParams params = new RequestParams();
        String currentUsernID = HtkHelper.getInstance().getCurrentUsernID();
        String topictype = "";
        // For the user's own profile operatetype is "1" and no contactid is sent. For anyone else
        // it is "2" with contactid set to the viewed id. Either way only one topic is requested
        // for the preview.
        if (currentUsernID.equals(userId)) {
            topictype = "1";
        } else
            topictype = "2";
        params.put("currentuserid", currentUsernID);
        params.put("token", token);
        if (topictype.equals("2")) {
            params.put("contactid", userId);
        }
        params.put("page", 1);
        params.put("rows", 1);
        params.put("operatetype", topictype);
        GetDataFromServer getDataFromServer = new GetDataFromServer();
        getDataFromServer.getList(params,
                UrlManager.FIND_TOPICLIST_BY_MY_AND_FREINDID,
                new ObjectCallBack<TopicCustom>() {

                    @Override
                    public void onSuccess(TopicCustom t) {

                    }

                    @Override
                    public void onSuccess(List<TopicCustom> ts) {
                        // A null list keeps the previous topicList and skips the refresh.
                        if (ts != null) {
                            topicList = ts;
                            updateTopicUI();
                        }
                    }

                    @Override
                    public void onSuccessMsg(String msg) {

                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        Log.d("获取自己的Topic列表错误信息：", errorMsg);
                    }
                });

    }

    /**
     * Obtains a token and forwards it to handler as a Message whose what is optType, with the
     * token under "token" in the data bundle, which Message.getData creates when absent. Both
     * error callbacks are empty, so a failed token lookup silently skips the requested operation.
     */
    private void findToken(final int optType) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

            @Override
            public void onSuccess(TokenInfo t) {
                android.os.Message message = new android.os.Message();
                message.what = optType;
                message.getData().putString("token", t.getToken());
                handler.sendMessage(message);
            }

            @Override
            public void onError(int errorNo, String errorMsg) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

}
