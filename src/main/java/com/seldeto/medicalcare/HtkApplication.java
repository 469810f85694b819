/*
 * Application entry that sets up multidex, preferences, the image loader, the IM client and the
 * push agent, and holds app-wide notification flags. onCreate sets the static references first,
 * then preferences, which loginInfo, iniList and iniNotifity read, then the IM client with stored
 * login credentials, the incoming-call receiver, main-process-only message hooks, the stored flags
 * and finally push registration. Ring and vibrate flags start from preferences and, when
 * do-not-disturb is on, are recomputed each minute by mIntentReceiver against the stored quiet
 * window. Other code reaches this state through getInstance and the static fields.
 */
package com.seldeto.medicalcare;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.seldeto.medicalcare.CustomMessage.CustomAttachParser;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.receiver.CallReceiver;
import com.seldeto.medicalcare.utils.FileUtils;
import com.seldeto.medicalcare.utils.List2String;
import com.seldeto.medicalcare.utils.Lrucache;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.seldeto.medicalcare.utils.SystemUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HtkApplication extends MultiDexApplication {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    /**
     * Set in onCreate; null until the application is created.
     */
    public static Context applicationContext;

    /**
     * nickname for current user
     */
    public static String currentUserNick = "";

    private static HtkApplication instance;

    /**
     * Message list restored by iniList; never null after onCreate, and empty when nothing valid is
     * stored.
     */
    public static List<String> list;

    private Account account;

    private CallReceiver callReceiver;

    public long loginTime;

    public PushAgent mPushAgent;

    /**
     * Filled only when push registration succeeds; null until then or after a failure.
     */
    public static String deviceToken;

    private int pid;

    private List<Activity> activities = new LinkedList<>();

    private List<Service> services = new LinkedList<>();

    public String paths = null;

    /**
     * Ring and vibrate switches: loaded by iniNotifity, then cleared or restored by
     * mIntentReceiver while do-not-disturb is on.
     */
    public boolean isRinging = true;

    public boolean isShake = true;

    public boolean select_model = false;

    public boolean audio_model = select_model;

    public boolean set_distrub = false;

    public boolean img_contureAll = true;

    public boolean isNotity = true;



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed here, before onCreate loads classes from them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pid = android.os.Process.myPid();

        Log.d("initApplication", "init");


        // Static references are set first so getInstance and applicationContext are valid for
        // every init call that follows.
        applicationContext = this;
        instance = this;


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        PreferenceManager.init(applicationContext);
        Lrucache.initialiseImageLoader(applicationContext);


        // loginInfo returns null when no account or token is stored.
        NIMClient.init(this, loginInfo(), options());
        HtkHelper.getInstance().init(applicationContext);

        // 注册来电广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("incomecall");
        // Creates the receiver once per application object; it listens for the custom incomecall
        // action.
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
        }
        instance.registerReceiver(callReceiver, filter);

        // Other processes run this onCreate too but skip the parser and filter registration; the
        // check compares the package name with the process name.
        if (inMainProcess()) {
            // 注册自定义消息附件解析器
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

            // 注册通知消息过滤器
            registerIMMessageFilter();

        }


        iniList();

        // iniNotifity must run before the check below, since it loads set_distrub from
        // preferences; before that the field is false.
        iniNotifity();
        if (set_distrub) {
            setTimeBrocast();
        }


        // 获取推送实例
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificaitonOnForeground(false);
        // 设置免打扰模式
        mPushAgent.setNoDisturbMode(0, 0, 0, 0);
        // 设置静音时间
        mPushAgent.setMuteDurationSeconds(0);
        // 设置通知栏显示的通知条数
        mPushAgent.setDisplayNotificationNumber(1);

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                HtkApplication.deviceToken = deviceToken;
                PreferenceManager.getInstance().setDeviceToken(deviceToken);
                Log.d("deviceToken", deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.d("fail", s + s1);
            }
        });


    }

    /**
     * Registers mIntentReceiver for the system minute tick and time zone change broadcasts, which
     * re-evaluate the quiet window.
     */
    private void setTimeBrocast() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        registerReceiver(new mIntentReceiver(), filter);
    }

    private class mIntentReceiver extends BroadcastReceiver {

        /**
         * Parsing HH:mm yields times on the same base day, so comparing the parsed values compares
         * only time of day.
         */
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                String startT = PreferenceManager.getInstance().getStartT();
                String endT = PreferenceManager.getInstance().getEndT();

                try {
                    long startTime = format.parse(startT).getTime();
                    long endTime = format.parse(endT).getTime();
                    // 当前时刻按同一格式解析，便于与起止时间比较
                    long nowTime = format.parse(format.format(new Date())).getTime();
                    // Both comparisons are strict: with a stored window of 22:00 to 23:00, 22:30
                    // mutes ring and vibrate, while 22:00 and 23:00 restore the stored
                    // preferences.
                    if (nowTime > startTime && nowTime < endTime) {
                        isRinging = false;
                        isShake = false;

                    } else {
                        isRinging = PreferenceManager.getInstance().getIsNotifity();
                        isShake = PreferenceManager.getInstance().getIsShake();
                    }
                } catch (ParseException e) {
                    // A stored start or end that does not parse leaves both flags unchanged.
                    e.printStackTrace();
                }
            }

        }
    }

    private void iniNotifity() {
        // Copies the stored switches into the fields; select_model, set_distrub and img_contureAll
        // are set only here in this class.
        boolean isNotifity = PreferenceManager.getInstance().getIsNotifity();
        boolean isShake = PreferenceManager.getInstance().getIsShake();
        boolean select_model = PreferenceManager.getInstance().getSelect_model();
        boolean isDistrub = PreferenceManager.getInstance().getIsDistrub();
        boolean contureAll = PreferenceManager.getInstance().getContureAll();
        this.isRinging = isNotifity;
        this.isShake = isShake;
        this.select_model = select_model;
        this.set_distrub = isDistrub;
        this.img_contureAll = contureAll;
    }

    /**
     * 从偏好设置中加载消息列表
     */
    private void iniList() {
        // Starts with an empty list so it stays non-null when nothing is stored or parsing fails.
        list = new ArrayList<>();

        String msgList = PreferenceManager.getInstance().getMsgList();

        try {
            // A null stored string throws here and is caught below, leaving the empty list.
            if (!msgList.isEmpty()) {
                list = List2String.String2SceneList(msgList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean inMainProcess() {
        String packageName = getPackageName();
        String processName = SystemUtil.getProcessName(this);
        // True only in the process named exactly after the package; a process with a suffixed name
        // returns false.
        return packageName.equals(processName);
    }

    public static HtkApplication getInstance() {
        return instance;
    }

    private SDKOptions options() {
        // Builds the IM client options: vendor push config, a status bar notification with LED and
        // sound, a storage directory under the app file path, thumbnail preloading at size 240,
        // read receipts and a user-info provider.
        SDKOptions options = new SDKOptions();

        options.mixPushConfig = new MixPushConfig();

        // 小米推送的ID和key，以及证书名称
        options.mixPushConfig.xmAppId = "YOUR_XM_APP_ID";
        options.mixPushConfig.xmAppKey = "YOUR_XM_APP_KEY";
        options.mixPushConfig.xmCertificateName = "KYHMI";

        // 华为推送的证书名称
        options.mixPushConfig.hwCertificateName = "KYHHW";
        // 魅族推送的id，key，证书名称
        options.mixPushConfig.mzAppId = "YOUR_MZ_APP_ID";
        options.mixPushConfig.mzAppKey = "YOUR_MZ_APP_KEY";
        options.mixPushConfig.mzCertificateName = "KYHMZ";

        // 配置通知栏小图标
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MainActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.drawable.logo;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.notificationSound = "android.resource://" + "com.netease.nim.demo" + "/raw/msg";

        options.statusBarNotificationConfig = config;

        // 配置保存图片，文件，log等数据的目录
        options.sdkStorageRootPath = FileUtils.getStorageFilePath() + "/ims";

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        // 配置附件缩略图的尺寸大小
        options.thumbnailSize = 240;

        // 开启会话已读回执
        options.sessionReadAck = true;

        // 通知栏显示用户昵称和头像
        options.userInfoProvider = new UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String account) {
                // Every callback of this provider returns null; only getDefaultIconResId gives a
                // value, the logo resource.
                return null;
            }

            public int getDefaultIconResId() {
                return R.drawable.logo;
            }

            public Bitmap getTeamIcon(String teamId) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                           SessionTypeEnum sessionType) {
                return null;
            }
        };

        options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";

        return options;
    }

    private LoginInfo loginInfo() {
        String account = PreferenceManager.getInstance().getCurrentUserID();
        String token = PreferenceManager.getInstance().getToken();

        // Both account and token must be non-empty; if either is missing, the result is null.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    private void registerIMMessageFilter() {
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // Hides notification-type messages in team sessions only; notifications in other
                // session types and all other messages pass.
                if (message.getAttachment() instanceof NotificationAttachment) {
                    if (message.getSessionType() == SessionTypeEnum.Team) {
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * 判断app通知权限是否打开
     */
    public boolean isNotificationEnabled(Context context) {

        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        // Reads the post-notification app op through reflection, looking up checkOpNoThrow and
        // OP_POST_NOTIFICATION on AppOpsManager by name.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored and the op
            // code is read directly.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // True only when the op mode equals MODE_ALLOWED; any reflection failure below falls
            // through to false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 初始化uikit
     */
    private void initUIKit() {

    }

}
