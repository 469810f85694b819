/*
 * Runs the app's five-tab home screen and ties it to messaging, push and app-update events.
 * onCreate first checks for a saved conflict or removed-account state; if found, it logs out and
 * goes to login. Otherwise it shows the privacy agreement, builds the tab indicators, adds the
 * tabs, and registers broadcast receivers and SDK observers, which onDestroy later unregisters
 * using the same instances. Contact, conversation and topic events all lead to updateUnreadLabel,
 * which sets the tab and app-icon badges. A login conflict clears the user ids and fetches a
 * token, and a handler message then sends that token in the server logout call.
 */
package com.seldeto.medicalcare.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.fragment.ContactFra;
import com.seldeto.medicalcare.fragment.ConversationFra;
import com.seldeto.medicalcare.fragment.HealthCircleFra;
import com.seldeto.medicalcare.fragment.HealthRecordFra;
import com.seldeto.medicalcare.fragment.MeFra;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.service.ApkDownLoadService;
import com.seldeto.medicalcare.utils.Badgers;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.seldeto.medicalcare.utils.ReceiveCMDMessage;
import com.seldeto.medicalcare.utils.RefreshUtils;
import com.seldeto.medicalcare.utils.SessionUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.VersionUpdate;
import com.seldeto.medicalcare.widget.TabIndicator;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.Map;

/**
 * 主入口
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    private static final String TAG = "MainActivity";

    /**
     * Set up in initTabHost to place each tab's fragment into act_home_container; each tab is
     * keyed by one of the TAG_ strings below.
     */
    private FragmentTabHost tabHost;

    /**
     * Created in initIndicator before initTab attaches them; setCurrentTabByTag and
     * updateUnreadLabel dereference them, so both init methods must run first.
     */
    private TabIndicator tabChat;
    private TabIndicator tabContact;
    private TabIndicator tabHealthCircle;
    private TabIndicator tabMe;
    private TabIndicator tabRecord;

    /**
     * The same strings are passed to newTabSpec, delivered back to onTabChanged and compared in
     * setCurrentTabByTag.
     */
    private final static String TAG_CHAT = "chat";
    private final static String TAG_CONTACT = "contact";

    private final static String TAG_HEALTHCIRCLE = "healthycircle";
    private final static String TAG_HEALTHRECORD = "healthrecord";
    private final static String TAG_ME = "me";

    /**
     * Set to true by the two show methods so that a repeated conflict or account-removed intent
     * does not open a second dialog; the shown code never resets them.
     */
    private boolean isConflictDialogShow;
    private boolean isAccountRemovedDialogShow;

    /**
     * Registered through LocalBroadcastManager, so it only receives broadcasts sent within this
     * process through that manager.
     */
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver internalDebugReceiver;
    private LocalBroadcastManager broadcastManager;

    private android.app.AlertDialog.Builder conflictBuilder;
    /**
     * Reused across calls and set back to null when the OK button is pressed.
     */
    private android.app.AlertDialog.Builder accountRemovedBuilder;
    /**
     * Saved in onSaveInstanceState; when true, onResume skips the badge refresh and a recreated
     * activity goes straight to login.
     */
    public boolean isConflict = false;

    // 账号被移除
    private boolean isCurrentAccountRemoved = false;

    /**
     * Static handle to the live activity, assigned in onCreate only after the receivers and
     * observers are registered.
     */
    public static MainActivity getInstance = null;

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    private DoctorContactBroadcastReceiver doctorContactReceiver;

    /**
     * Supplies the friend-request and unread-topic counts shown on the contact and health-circle
     * tabs.
     */
    private RefreshUtils refreshUtils;

    /**
     * Kept so that checkUpdate can tell whether an update dialog is already showing and avoid
     * opening a second one.
     */
    private Dialog updateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // X5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(),  cb);

        refreshUtils = new RefreshUtils();
        // If the activity was recreated after the account was removed, it logs out and jumps to
        // login before inflating any layout; the return skips all registration, and onDestroy's
        // try block absorbs failures from unregistering those receivers.
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            HtkHelper.getInstance().logout();
            finish();
            startActivity(new Intent(this, Me_LogInActivity.class));
            return;
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            HtkHelper.getInstance().setCurrentUserID(null);
            HtkHelper.getInstance().setCurrentUserIds(null);
            getInstance.RefreshUI();
            finish();
            startActivity(new Intent(this, Me_LogInActivity.class));
            return;
        }
        // Must come before initTabHost, which looks up android.R.id.tabhost in this layout.
        setContentView(R.layout.act_home);

        //隐私协议
        initialPermission();

        // The order matters: the host must exist before tabs are added, and the indicators must
        // exist before initTab attaches them and selects the health-circle tab.
        initTabHost();
        initIndicator();
        initTab();
        // Checks the launch extras; conflict takes priority, so an intent carrying both flags only
        // shows the conflict dialog.
        if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        } else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
            showAccountRemovedDialog();
        }

        registerBroadcastReceiver();
        getInstance = this;
        // Registered globally for seven actions that DoctorContactBroadcastReceiver dispatches on;
        // it is unregistered inside onDestroy's try block.
        doctorContactReceiver = new DoctorContactBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_identification");
        filter.addAction("action_deletegroup");
        filter.addAction("delete");
        filter.addAction("remarks");
        filter.addAction("action_topicicon");
        filter.addAction("action_topicinfo");
        filter.addAction("action_topicmsg");
        registerReceiver(doctorContactReceiver, filter);
        //监听音视频通话
        registerAVChatIncomingCallObserver(true);
        //网易云通讯注册监听
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        // The system message observer acts only on team invites, which it accepts automatically.
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(system, true);
        //自定义推送
        iniCustomNotification(true);
        // 监听最近会话
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserve, true);
        // 监听删除会话
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(contentDel, true);

        // 开启友盟推送
        PushAgent mPushAgent = HtkApplication.getInstance().mPushAgent;
        // Passes false so that push notifications are not shown while the app is in the
        // foreground.
        mPushAgent.setNotificaitonOnForeground(false);
        // 免打扰模式: starttimeHour:开始小时, starttimeMin:开始分钟, endtimeHour:结束小时, endtimeMin:结束分钟
        mPushAgent.setNoDisturbMode(0, 0, 0, 0);
        // 延迟通知: acceptTimeSeconds 单位是秒
        mPushAgent.setMuteDurationSeconds(0);
        // 通知栏显示编号设置
        mPushAgent.setDisplayNotificationNumber(1);
        // The result of enabling push is not acted on; both callbacks are empty.
        mPushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        PushAgent.getInstance(this).onAppStart();

    }

    /**
     * Shows the privacy agreement until a value is stored under "status". Only null counts as not
     * accepted, so any stored string skips the dialog. The dialog does not block: onCreate keeps
     * building the tabs while it is visible. Declining ends the process with System.exit(0).
     * Closing the dialog without pressing a button stores nothing, so it appears again on the next
     * onCreate.
     */
    private void initialPermission() {
        SharedPreferences preferences = getSharedPreferences("privateProtocol", MODE_PRIVATE);
        String key = preferences.getString("status", null);
        if(key==null) {
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("隐私权限协议")
                    .setMessage("在您使用康医汇App服务的过程中，我们访问您的各项权限是为了向您提供服务、优化我们的服务以及保障您的帐号安全，具体使用规则如下：\n" +
                            "\n" +
                            "1. 为了提供包括但不限于如下功能，我们需要访问您的*相机*权限：\n" +
                            "   - 扫一扫\n" +
                            "   - 聊天时拍摄照片或视频\n" +
                            "   - 音视频通话\n" +
                            "   - 拍摄图片发布为用户头像\n" +
                            "\n" +
                            "2. 为了提供包括但不限于如下功能，我们需要访问您的*通讯录*权限：\n" +
                            "   - 通过通讯录加好友\n" +
                            "\n" +
                            "3. 为了提供包括但不限于如下功能，我们需要访问您的*地理位置*权限：\n" +
                            "   - 发送地理位置\n" +
                            "   - 收藏地理位置\n" +
                            "   - 为拍摄、发送、发表的图片等信息标识地理位置\n" +
                            "\n" +
                            "4. 为了提供包括但不限于如下功能，我们需要访问您的*录音（麦克风）*权限：\n" +
                            "   - 聊天时发送语音\n" +
                            "   - 音视频通话\n" +
                            "\n" +
                            "5. 为保障您正常使用服务，维护我们服务的正常运行以及保障您的帐号安全，我们需要访问您的*通话（电话）*权限，以获得唯一设备标识符等信息。\n" +
                            "\n" +
                            "6. 为保障您正常使用服务，维护我们服务的正常运行，我们需要访问您的*内存卡*权限，实现客户端日志的存储，以及为用户提供访问相册及其他本地文件、缓存或下载数据到本地等服务。\n" +
                            "\n" +
                            "7. 为了提供如下功能，我们需要访问您的*短信*权限：\n" +
                            "\n" +
                            "8. - 注册帐号或者绑定手机号码时读取短信内容，帮助您自动输入验证码" +
                            "\n"+
                            "\n"+
                            "我们会采用符合业界标准的安全防护措施来保护您的个人信息安全，避免遭到未经授权的访问、公开披露、使用、修改、损坏或丢失。我们努力使用各种合理的制度、技术、程序以及物理层面的措施来保护您的个人信息，包括但不限于防火墙、加密（例如SSL）、去标识化或匿名化处理、访问控制措施等。\n" +
                            "\n" +
                            "您可以通过系统设置内关于康医汇的应用权限设置，逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能。您关闭权限的决定不会影响此前基于您的授权所进行的个人信息的处理。")
                    .setNegativeButton("暂时退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    })
            .setPositiveButton("接受协议", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences preferences = getSharedPreferences("privateProtocol", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("status","yes");
                    editor.apply();
                    editor.commit();
                }
            }).show();
            //修改message的字体大小和颜色
            TextView msgText = (TextView)dialog.findViewById(android.R.id.message);
            msgText.setTextSize(20);
            msgText.setTextColor(Color.parseColor("#ffffff"));

            //修改按钮文字大小和颜色
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_gray));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#1DA6DD"));

        }

    }

    //X5监听
    private QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            Log.i("mofantasy", "initial core finished.");
        }

        @Override
        public void onViewInitFinished(boolean b) {
            Log.i("mofantasy", "initial view finished.");
        }
    };

    /**
     * 监听有用户找我拉音视频通话
     *
     * @param register
     */
    private void registerAVChatIncomingCallObserver(boolean register) {
        // onCreate calls this with true and onDestroy with false, passing the same observer
        // instance, so that unregistering matches the earlier registration.
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, register);
    }

    /**
     * Does not show any call screen itself. It forwards each incoming call as a global
     * "incomecall" broadcast carrying the chat id, caller account and chat type, so that receivers
     * elsewhere can handle it.
     */
    private Observer<AVChatData> incomingCallObserver = new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                String account = data.getAccount();
                AVChatType chatType = data.getChatType();
                Intent inent = new Intent();
                inent.setAction("incomecall");
                inent.putExtra("chatId",data.getChatId());
                inent.putExtra("from",account);
                inent.putExtra("type",chatType);
                sendBroadcast(inent);
            }
        };

    @Override
    public void onTabChanged(String tabId) {
        // Sends tab taps through setCurrentTabByTag so that indicator focus stays in step. That
        // method's own call to tabHost.setCurrentTabByTag does not fire this listener again,
        // because TabHost ignores a switch to the tab that is already current.
        setCurrentTabByTag(tabId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed only while the session is valid; the friend-request count is read
        // again through a new RefreshUtils instance.
        if (!isConflict && !isCurrentAccountRemoved) {
            updateUnreadLabel();
            // 刷新好友请求小红点
            tabContact.setUnread(new RefreshUtils().getGRQUnHandleCount(this));
        }
        // Paired with popActivity in onStop.
        HtkHelper.getInstance().pushActivity(this);

        RefreshUI();

        // 健康圈和病历本的显示
        boolean ishealthycircle = HtkHelper.getInstance().isPatient() || !HtkHelper.getInstance().isLoggedIn() ? true : false;
        if (ishealthycircle) {
            tabHealthCircle.setTabHint(R.string.main_healthcircle);
        } else { // 显示病历本
            tabHealthCircle.setTabHint(HtkHelper.getInstance().isDocAgent() ? R.string.main_medicaldrugs :R.string.main_medical);
        }

        // One-shot switch: a value of 1 selects the health-circle tab once, then is reset to 0 so
        // later resumes leave the current tab alone.
        if (HtkHelper.getInstance().getIsNotPatient() == 1) {
            setCurrentTabByTag(TAG_HEALTHCIRCLE);
            HtkHelper.getInstance().setIsNotPatient(0);
        }
        // 版本更新操作
        if (HtkHelper.getInstance().getAppVersionIsNews()) {
            VersionUpdate versionUpdate = new VersionUpdate(this);
            versionUpdate.checkUpdate(false);
        }
    }

    @Override
    public void back(View view) {
        super.back(view);
    }

    @Override
    protected void onDestroy() {
        // Unregistering the receivers is wrapped in a try block that swallows any exception; the
        // SDK observers are then removed with false, mirroring their registration in onCreate.
        super.onDestroy();
        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }
        try {
            unregisterBroadcastReceiver();
            if (internalDebugReceiver != null) {
                unregisterReceiver(internalDebugReceiver);
            }
            unregisterReceiver(doctorContactReceiver);
        } catch (Exception e) {
        }

        // 网易云通讯取消注册消息接收
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(system, false);
        //自定义推送关闭
        iniCustomNotification(false);
        // 取消音视频通话监听
        registerAVChatIncomingCallObserver(false);
        // 监听最近会话去除
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserve, false);
        // 监听删除会话去除
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(contentDel, false);
    }

    @Override
    protected void onStop() {
        // Removes this activity from the helper's activity stack before the superclass stop runs.
        HtkHelper.getInstance().popActivity(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreate to decide whether a recreated activity should log
        // out and go to login.
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its observers stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Same conflict and account-removed checks as onCreate, applied to intents delivered to an
        // existing instance.
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        } else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
            showAccountRemovedDialog();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * 刷新主页面
     */
    public void RefreshUI() {
        // Posts to the UI thread so callers on any thread can use it. result becomes 1 for a
        // patient or when there is no current user id, and stays 0 for a logged-in non-patient.
        // For a patient, the hint is main_healthcircle and the record tab is visible. For a
        // non-patient whose user info has type 2, the hint is main_medicaldrugs and the record tab
        // is hidden. The null checks cover calls made before initIndicator has run.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                int result = 0;//显示图标

                // 健康圈和病历本的显示
                if (HtkHelper.getInstance().isPatient() || TextUtils.isEmpty(HtkHelper.getInstance().getCurrentUsernID())) {
                    result = 1;
                }
                if (tabHealthCircle != null) {
                    // 标题Title
                    int title = R.string.main_healthcircle;
                    if (result == 0) { // 显示病历本
                        Account doctor = HtkHelper.getInstance().getCurrentUserInfo();
                        if (doctor != null) {
                            boolean isAgent = doctor.getType() == 2 ? true : false;
                            tabHealthCircle.setTabHint(isAgent ? R.string.main_medicaldrugs : R.string.main_medical);
                        } else {
                            tabHealthCircle.setTabHint(R.string.main_healthcircle);
                        }
                    } else {
                        // In this branch result is always 1, so the expression always picks title,
                        // which is main_healthcircle.
                        tabHealthCircle.setTabHint(result == 0 ? R.string.main_medical : title);
                    }
                }

                if (tabRecord != null) {
                    tabRecord.setVisibility(result == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * 监听自定义推送
     *
     * @param register
     */
    private void iniCustomNotification(boolean register) {
        //监听自定义推送
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
    }

    /**
     * Parses non-null content as a JSON object and passes each non-null top-level key, together
     * with the whole notification, to ReceiveCMDMessage.getAction. For example, content
     * {"a":1,"b":2} leads to two calls, one with "a" and one with "b". The values themselves are
     * not used here.
     */
    private Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification customNotification) {
                if (customNotification.getContent() != null) {
                    for (Map.Entry<String, Object> e : JSON.parseObject(customNotification.getContent()).entrySet()) {
                        String key = e.getKey();
                        if (key != null){
                            ReceiveCMDMessage.getAction(key,customNotification);
                        }
                    }
                }
            }
        };

    // 网易云通讯消息接收
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage message : messages) {
                String content = message.getContent();// 文本消息内容，同标准短信
                if (message.getAttachment() != null) {// 语音文件、图片缩略图、文件的下载地址（url）
                    // 语音文件、图片缩略图、文件下载状态,语音和图片未下载时为false,下载成功后为true
                    AttachStatusEnum status = message.getAttachStatus();
                    if (status != AttachStatusEnum.transferred){// 下载语音
                        NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                    }
                }
            }
        }
    };

    /**
     * Friend-request events are matched but none of their branches does anything; only a
     * TeamInvite leads to a call, which accepts the invite using the target id as the team and the
     * sender's account as the inviter.
     */
    Observer<SystemMessage> system = new Observer<SystemMessage>() {
        @Override
        public void onEvent(SystemMessage message) {
            if (message.getType() == SystemMessageType.AddFriend) { // 好友处理(直接添加直接通过)
                AddFriendNotify attachData = (AddFriendNotify) message.getAttachObject();
                if (attachData != null) {
                    if (attachData.getEvent() == AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT
                            || attachData.getEvent() == AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND) {

                    } else if (attachData.getEvent() == AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND) {

                    }
                }
            } else if (message.getType() == SystemMessageType.TeamInvite) { // 收到群组邀请
                NIMClient.getService(TeamService.class).acceptInvite(message.getTargetId(), message.getFromAccount());
            }
        }
    };

    /**
     * 更新未读消息数量和好友请求数量
     */
    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                // 未读消息
                updateUnreadLabel();
            }
        });
    }

    /**
     * Runs on every change to recent contacts: the conversation list is refreshed first, then the
     * badges.
     */
    Observer<List<RecentContact>> messageObserve = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recents) {
            SessionUtils.refreshConversation();
            updateUnreadLabel();
        }
    };

    /**
     * Sent as a global broadcast, so it reaches receivers registered with registerReceiver, not
     * the LocalBroadcastManager receiver below that lists the same action.
     */
    Observer<RecentContact> contentDel = new Observer<RecentContact>() {

        @Override
        public void onEvent(RecentContact content) {
            Intent intent = new Intent();
            intent.setAction("action.refreshconversation");
            sendBroadcast(intent);

        }
    };

    /**
     * Opens the update dialog only when all three conditions hold: Wi-Fi is connected, the update
     * setting is on, and VersionComparison on the server version parses to 1. For example, a
     * comparison result of "0" returns early. It also returns early if an update dialog is already
     * showing.
     */
    public void checkUpdate() {
        // 检测是否设置仅wifi下更新版本和是否有新版本
        if (!NetUtils.isWifiConnection(this)
                || !PreferenceManager.getInstance().getUpdateSet()
                || !(Integer.valueOf(VersionUpdate.VersionComparison(HtkHelper.getInstance().getAppUpdateVersion())) == 1)) {
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        showDialog();
    }

    /**
     * 更新未读消息UI
     */
    public void updateUnreadLabel() {
        tabContact.setUnread(refreshUtils.getGRQUnHandleCount(this));
        tabChat.setUnread(NIMClient.getService(MsgService.class).getTotalUnreadCount());
        tabHealthCircle.setTopicUnread(refreshUtils.getUnreadTopicCount());
        Badgers.updateBadgerCount(NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    /**
     * 注销广播接收者
     */
    private void unregisterBroadcastReceiver() {
        // Depends on broadcastManager and broadcastReceiver having been set by
        // registerBroadcastReceiver.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Every one of the five local actions triggers the same work: send global broadcasts for
     * refreshing the friends list and the conversation list, refresh the badges, and run
     * checkUpdate. This receiver is how a "vsersion_upgrade" broadcast reaches the update dialog.
     */
    public void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction("action_friend_grq_changed");
        intentFilter.addAction("action.refreshconversation");
        intentFilter.addAction("vsersion_upgrade");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                tabChat.getIsCurrentFocus();

                // One Intent object is sent twice; its action is changed between the two sends.
                Intent intent0 = new Intent();
                intent0.setAction("action.refreshfriendsapply");
                sendBroadcast(intent0);
                intent0.setAction("action.refreshconversation");
                sendBroadcast(intent0);
                refreshUIWithMessage();
                checkUpdate();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 显示帐号在其他设备登陆
     */
    private void showConflictDialog() {
        HtkHelper.getInstance().setCurrentUserIds(null);
        HtkHelper.getInstance().setCurrentUserID(null);
        isConflictDialogShow = true;
        findToken(0);
        if (!this.isFinishing()) {
            DialogUtils.showDialog(this, R.string.Logoff_notification, R.string.connect_conflict, null, true, new ValueCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean value) {
                    finish();
                    Intent loginIntent = new Intent(MainActivity.this, Me_LogInActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }

    }

    /**
     * 退出登录
     *
     * @param token
     */
    private void logoutFromServer(String token) {
        RequestParams params = new RequestParams();
        params.add("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
        params.add("token", token);
        new GetDataFromServer().getSingle(params, UrlManager.LOGOUT, new ObjectCallBack<String>() {
            @Override
            public void onSuccess(String value) {

            }

            @Override
            public void onSuccess(List<String> values) {

            }

            @Override
            public void onSuccessMsg(String successMessageInfo) {
                HtkHelper.getInstance().logout();
                unregisUMMessage();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.show(MainActivity.this, message);
            }
        });
    }

    /**
     * 友盟注销后取消注册消息接收
     */
    private void unregisUMMessage() {
        // Turns push off after a server logout; the outcome is ignored.
        PushAgent mPushAgent = HtkApplication.getInstance().mPushAgent;
        mPushAgent.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    /**
     * Created on the thread that builds the activity, so logoutFromServer runs on that thread's
     * looper. Only what == 0, which findToken(0) posts, is handled; the token is read from the
     * message's data bundle.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                String token = bundle.getString("token");

                logoutFromServer(token);
            }
        }
    };

    /**
     * 帐号被移除的dialog
     */
    private void showAccountRemovedDialog() {
        // Logs out immediately, before the dialog appears. The builder is non-cancelable, so only
        // OK leaves the dialog, and OK finishes this activity and opens login.
        // isCurrentAccountRemoved is set only after create().show() succeeds; if showing throws,
        // the exception is only logged and the flag stays false.
        isAccountRemovedDialogShow = true;
        HtkHelper.getInstance().logout();
        String st5 = getResources().getString(R.string.remove_the_notification_title);
        if (!MainActivity.this.isFinishing()) {
            try {
                if (accountRemovedBuilder == null)
                    accountRemovedBuilder = new android.app.AlertDialog.Builder(MainActivity.this);
                accountRemovedBuilder.setTitle(st5);
                accountRemovedBuilder.setMessage(R.string.remove_the_notification);
                accountRemovedBuilder.setPositiveButton(R.string.ok,
                        new android.app.AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                accountRemovedBuilder = null;
                                finish();
                                startActivity(new Intent(MainActivity.this, Me_LogInActivity.class));
                            }
                        });
                accountRemovedBuilder.setCancelable(false);
                accountRemovedBuilder.create().show();
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
                Log.d(TAG, "帐号被移除的dialog " + e.getMessage());
            }

        }

    }

    /**
     * Builds the custom update dialog from the stored update version and upgrade notes. OK starts
     * ApkDownLoadService with the app name and a URL read from the system property
     * medicalcare.apk, falling back to a built-in default. Cancel only dismisses the dialog.
     */
    protected void showDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        updateDialog = dialog;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.act_checkupdate, null);
        dialog.setCanceledOnTouchOutside(true);
        TextView version = (TextView) view.findViewById(R.id.tx_new_version);
        TextView updatecontext = (TextView) view.findViewById(R.id.tx_new_version_updatecontext);

        version.setText(HtkHelper.getInstance().getAppUpdateVersion());
        updatecontext.setText(HtkHelper.getInstance().getAppUpgradeContent());

        view.findViewById(R.id.chat_msg_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ApkDownLoadService.class)
                        .putExtra("url", System.getProperty("medicalcare.apk", "https://downloads.example/files/apk/medicalcare.apk"))
                        .putExtra("name", getString(R.string.app_name));
                startService(intent);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.chat_msg_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }


    private void initTabHost() {
        // Requires act_home to be set; fragments are placed into act_home_container and tab
        // changes come back to onTabChanged.
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.act_home_container);
        tabHost.setOnTabChangedListener(this);
    }

    private void initIndicator() {
        // 健康圈和病历本的显示
        boolean ishealthycircle = HtkHelper.getInstance().isPatient() || !HtkHelper.getInstance().isLoggedIn() ? true : false;

        tabChat = new TabIndicator(this);
        tabChat.setTabHint(R.string.main_chat);
        tabChat.setTabIcon(R.drawable.tab_icon_chat_normal, R.drawable.tab_icon_chat_focus);

        tabContact = new TabIndicator(this);
        tabContact.setTabHint(R.string.main_contacts);
        tabContact.setTabIcon(R.drawable.tab_icon_contact_normal, R.drawable.tab_icon_contact_focus);

        tabHealthCircle = new TabIndicator(this);
        if (ishealthycircle) { // 显示健康圈
            tabHealthCircle.setTabHint(R.string.main_healthcircle);
        } else { // 显示病历本
            Account doctor = HtkHelper.getInstance().getCurrentUserInfo();
            if (doctor != null) {
                boolean isAgent = doctor.getType() == 2 ? true : false;
                tabHealthCircle.setTabHint(isAgent ? R.string.main_medicaldrugs : R.string.main_medical);
            }
        }

        tabHealthCircle.setTabIcon(R.drawable.tab_icon_discover_normal, R.drawable.tab_icon_discover_focus);

        tabRecord = new TabIndicator(this);
        tabRecord.setTabHint(R.string.main_helthrecord);
        tabRecord.setTabIcon(R.drawable.find, R.drawable.findl);
        // The record tab is visible only to users who see the health circle.
        tabRecord.setVisibility(ishealthycircle ? View.VISIBLE : View.GONE);

        tabMe = new TabIndicator(this);
        tabMe.setTabHint(R.string.main_me);
        tabMe.setTabIcon(R.drawable.tab_icon_me_normal, R.drawable.tab_icon_me_focus);

    }

    /**
     * The order of addTab calls sets the tab order: chat, contacts, health circle, record, me.
     * Health circle is selected by default.
     */
    private void initTab() {
        TabHost.TabSpec chatSpec = tabHost.newTabSpec(TAG_CHAT);
        chatSpec.setIndicator(tabChat);
        tabHost.addTab(chatSpec, ConversationFra.class, null);
        TabHost.TabSpec contactSpec = tabHost.newTabSpec(TAG_CONTACT);
        contactSpec.setIndicator(tabContact);
        tabHost.addTab(contactSpec, ContactFra.class, null);

        TabHost.TabSpec healthyCircleSpec = tabHost.newTabSpec(TAG_HEALTHCIRCLE);
        healthyCircleSpec.setIndicator(tabHealthCircle);
        tabHost.addTab(healthyCircleSpec, HealthCircleFra.class, null);

        TabHost.TabSpec healthyRecordSpec = tabHost.newTabSpec(TAG_HEALTHRECORD);
        healthyRecordSpec.setIndicator(tabRecord);
        tabHost.addTab(healthyRecordSpec, HealthRecordFra.class, null);

        TabHost.TabSpec meSpec = tabHost.newTabSpec(TAG_ME);
        meSpec.setIndicator(tabMe);
        tabHost.addTab(meSpec, MeFra.class, null);
        setCurrentTabByTag(TAG_HEALTHCIRCLE);
    }

    /**
     * 设置当前显示的Tab
     *
     * @param tag
     */
    private void setCurrentTabByTag(String tag) {
        // Clears focus on all five indicators, switches the host, then focuses only the one whose
        // tag matches. The chat indicator alone gets true as its second argument. An unmatched tag
        // leaves every indicator unfocused.
        tabChat.setCurrentFocus(false, true);
        tabContact.setCurrentFocus(false, false);
        tabHealthCircle.setCurrentFocus(false, false);
        tabMe.setCurrentFocus(false, false);
        tabRecord.setCurrentFocus(false, false);
        tabHost.setCurrentTabByTag(tag);
        if (TAG_CHAT.equals(tag)) {
            tabChat.setCurrentFocus(true, true);
        }
        if (TAG_CONTACT.equals(tag)) {
            tabContact.setCurrentFocus(true, false);
        }
        if (TAG_HEALTHCIRCLE.equals(tag)) {
            tabHealthCircle.setCurrentFocus(true, false);
        }
        if (TAG_ME.equals(tag)) {
            tabMe.setCurrentFocus(true, false);
        }
        if (TAG_HEALTHRECORD.equals(tag)) {
            tabRecord.setCurrentFocus(true, false);
        }
    }

    /**
     * The actions are checked in separate if statements, not else-if. "delete" forwards its id
     * extra as action "id", "remarks" forwards as action "remark", and the three topic actions
     * refresh the badges. "action_identification" reads the userid extra and does nothing more
     * with it.
     */
    public class DoctorContactBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("action_identification")) {
                String name = intent.getStringExtra("userid");

            }
            if (action.equals("delete")) {
                String id = intent.getStringExtra("delete");
                Intent intent1 = new Intent();
                intent1.setAction("id");
                intent1.putExtra("id", id);
                sendBroadcast(intent1);
            }
            if (action.equals("action_topicinfo") || action.equals("action_topicicon") || action.equals("action_topicmsg")) {
                updateUnreadLabel();
            }
            if (intent.getAction().equals("remarks")) {
                Intent intent1 = new Intent();
                intent1.setAction("remark");
                sendBroadcast(intent1);
            }
        }

    }

    /**
     * 获取token
     */
    private void findToken(int msgType) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo value) {
                Message msg = new Message();
                msg.what = msgType;
                msg.getData().putString("token", value.getToken());
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }
}
