/*
 * Robolectric tests that drive the app's startup and its handling of IM traffic: the privacy
 * agreement on first launch, the five main tabs, the update prompt and APK download, a kick-out,
 * and custom notifications that must reach the local database and unread badges. Every test except
 * the first writes "yes" under "status" in the privateProtocol preferences, so no privacy dialog
 * gets in the way. The multi-user tests send notifications as one user, then call logInAs to
 * switch to the recipient, and check the recipient's local store only after that login.
 * statusObservers reaches into the IM auth service to fire a kick-out by hand.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.fragment.HealthCircleFra;
import com.seldeto.medicalcare.fragment.MeFra;
import com.seldeto.medicalcare.service.ApkDownLoadService;
import com.seldeto.medicalcare.utils.ReceiveCMDMessage;
import com.seldeto.medicalcare.utils.RefreshUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartJobsTest extends JobsTestBase {

    @Test
    public void START_1_acceptPrivacyAgreementOnFirstStartOnly() {
        startApp();
        // With no stored status, the first startApp must show the agreement as the latest dialog.
        // Clicking its positive button has to persist "yes".
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私权限协议", shadowOf(privacy).getTitle().toString());
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("yes", prefs().getString("status", null));

        // Without the reset, getLatestDialog would still return the first dialog, and the
        // assertion would fail even if the second start showed nothing.
        ShadowDialog.reset();
        startApp();
        assertNull("the agreement is asked once", ShadowDialog.getLatestDialog());
    }

    @Test
    public void START_2_mainTabs() {
        prefs().edit().putString("status", "yes").commit();
        MainActivity main = startApp();
        String text = screenText(main);
        for (String tab : new String[]{"消息", "通讯录", "健康圈", "病历本", "我"}) {
            assertTrue(tab, text.contains(tab));
        }
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("healthycircle") instanceof HealthCircleFra);

        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        // settle lets the tab switch's fragment transaction run. Index 4 is the fifth tab in the
        // order checked above, so the container should then hold MeFra.
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.act_home_container) instanceof MeFra);
    }

    @Test
    public void START_2_doctorHasNoHealthRecordTab() {
        prefs().edit().putString("status", "yes").commit();
        // Signs in with type 1, the type this test name and the later doctor sign-ups treat as a
        // doctor. Tab index 3 is the fourth tab in the order above.
        logIn(1);
        MainActivity main = startApp();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertEquals(View.GONE, tabs.getChildTabViewAt(3).getVisibility());
    }

    @Test
    public void START_3_newVersionPromptDownloadsTheApk() throws Exception {
        prefs().edit().putString("status", "yes").commit();
        Application app = RuntimeEnvironment.getApplication();
        // Lowers the installed versionName so the startup version check sees an older app and
        // offers an update. START_3_sameVersionNoPrompt leaves it alone and expects no prompt.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        startApp();
        // The check runs asynchronously, so the test polls until the latest dialog carries the
        // update prompt's dialog_ok button.
        waitUntil("update prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The dialog's context is a wrapper whose base must be the MainActivity, meaning the
        // dialog was built on the activity rather than the application.
        assertTrue("shown on the screen, not on the application", ((android.content.ContextWrapper) prompt.getContext()).getBaseContext() instanceof MainActivity);
        prompt.findViewById(R.id.dialog_ok).performClick();

        // Consumes the service intent fired by the OK button. Its "url" extra is kept to compare
        // against the served bytes and the second prompt.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownLoadService.class.getName(), download.getComponent().getClassName());
        String url = download.getStringExtra("url");
        // Robolectric does not run started services itself, so the IntentService is built from the
        // captured intent and started by hand.
        Robolectric.buildIntentService(ApkDownLoadService.class, download).create().startCommand(0, 1);
        waitUntil("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served;
        // Fetches the same URL directly and compares it with the file the install intent points
        // at. The length check keeps two empty bodies from passing as equal.
        try (java.io.InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(served.length > 0);
        assertEquals(new String(served), new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        // a version push: MainActivity's own prompt downloads from the address set for this machine
        CustomNotification push = new CustomNotification();
        push.setContent("{\"vsersion_upgrade\":\"vsersion_upgrade\",\"content\":{\"version\":\"1.1\",\"content\":\"新版本\"}}");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));   // the prompt waits for wifi
        // Dispatches straight into the receiver with the action key, bypassing the IM. The wifi
        // network set above lets the prompt appear. Clicking chat_msg_ok must start the download
        // with the url captured from the startup prompt.
        ReceiveCMDMessage.getAction("vsersion_upgrade", push);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        assertEquals(url, shadowOf(app).getNextStartedService().getStringExtra("url"));
    }

    @Test
    public void START_3_sameVersionNoPrompt() {
        prefs().edit().putString("status", "yes").commit();
        startApp();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        // Besides showing no dialog, the helper must record that the running version is the
        // newest.
        assertTrue(HtkHelper.getInstance().getAppVersionIsNews());
    }

    @Test
    public void START_4_kickedOutReturnsToLogin() throws Exception {
        prefs().edit().putString("status", "yes").commit();
        logIn(0);
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started-activity queue so the intent read after the kick-out is the one the
        // kick-out caused.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own screens
        }
        // Each registered observer receives KICKOUT, as the IM would deliver it.
        for (Observer<StatusCode> observer : statusObservers()) {
            observer.onEvent(StatusCode.KICKOUT);
        }
        // The kick-out intent must carry conflict=true. Opening MainActivity with it shows the
        // connect_conflict text, and the user is already logged out.
        Intent kicked = shadowOf(app).getNextStartedActivity();
        assertTrue(kicked.getBooleanExtra("conflict", false));
        MainActivity main = open(MainActivity.class, kicked);
        Dialog conflict = ShadowDialog.getLatestDialog();
        assertTrue(screenTextOf(conflict).contains(main.getString(R.string.connect_conflict)));
        assertFalse(HtkHelper.getInstance().isLoggedIn());

        // The dialog's single button must finish MainActivity and open the login screen.
        conflict.findViewById(R.id.dialog_ok_one).performClick();
        assertTrue(main.isFinishing());
        assertEquals(Me_LogInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void START_5_cmdFromAnotherUserUpdatesLocalData() {
        prefs().edit().putString("status", "yes").commit();
        String phoneB = newPhone();
        // B is signed up first; logIn(0) then creates and signs in A, whose id is read back from
        // the helper.
        String idB = id(signUp(0, phoneB, "123456"));
        logIn(0);
        String idA = HtkHelper.getInstance().getCurrentUsernID();
        TopicCustom topic = new TopicCustom();
        topic.setId("t" + idA);
        topic.setUserid(idA);
        topic.setUpdatedate("2024-01-01 10:00:00");
        SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic, idB);

        logInAs(phoneB, idB);
        // Once B is logged in, the topic A sent is stored under its id and yields A's id, and it
        // counts as one unread topic.
        assertEquals(idA, DBManager.getInstance().getHealthyTopic("t" + idA));
        assertEquals(1, new RefreshUtils().getUnreadTopicCount());
    }

    /** The operator's pushes that MainActivity used to drop: a new medical contact, a removed user, a friend's new topic. */
    @Test
    public void START_5_pushedContactsAndTopicsReachTheLocalStore() {
        prefs().edit().putString("status", "yes").commit();
        String phoneB = newPhone();
        String idB = id(signUp(0, phoneB, "123456"));
        String idC = id(signUp(1, newPhone(), "123456"));
        String idD = id(signUp(1, newPhone(), "123456"));
        logIn(0);
        String idA = HtkHelper.getInstance().getCurrentUsernID();
        push(idB, "{\"action_medical\":\"action_medical\",\"content\":{\"id\":\"" + idC + "\",\"type\":1,\"nickname\":\"医生C\",\"relationtype\":0}}");
        push(idB, "{\"action_medical\":\"action_medical\",\"content\":{\"id\":\"" + idD + "\",\"type\":1,\"nickname\":\"医生D\",\"relationtype\":0}}");
        // The delete for D follows D's add, so D must end up absent while C stays. Reversing the
        // pushes would leave D in the store.
        push(idB, "{\"action_deleteuser\":{\"id\":\"" + idD + "\",\"type\":0}}");
        push(idB, "{\"action_topicmsg\":\"action_topicmsg\",\"content\":{\"id\":\"m" + idA + "\",\"userid\":\"" + idA + "\"}}");

        logInAs(phoneB, idB);
        assertNotNull(DBManager.getInstance().getContactById(idC));
        assertNull(DBManager.getInstance().getContactById(idD));
        assertEquals(idA, DBManager.getInstance().getHealthyTopic("m" + idA));
    }

    /**
     * Builds a P2P custom notification addressed to the given user id. Its content is the JSON
     * action the receiving side dispatches on.
     */
    private static void push(String to, String content) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(to);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(content);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    private static android.content.SharedPreferences prefs() {
        // Holds the agreement flag under key "status"; "yes" means accepted.
        return RuntimeEnvironment.getApplication().getSharedPreferences("privateProtocol", Context.MODE_PRIVATE);
    }

    private static String id(String reply) {
        // Takes the first "id" value, quoted or not, up to a quote, comma or brace. For example
        // {"id":42} gives "42" and {"id":"a7"} gives "a7". The leading quote keeps keys like
        // "userid" from matching. When nothing is found, the assertion fails with the whole reply.
        Matcher m = Pattern.compile("\"id\":\"?([^\",}]+)").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    /** Logs an existing patient in through the login screen, as logIn does for a new one. */
    private static void logInAs(String phone, String id) {
        // The current user is logged out before the login screen is filled in.
        HtkHelper.getInstance().logout(); // the other user leaves first
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously, so the test waits until the helper reports the expected
        // id. settle then lets the messages delivered on login be processed.
        waitUntil("login", () -> id.equals(HtkHelper.getInstance().getCurrentUsernID()));
        settle();
    }

    private static String screenTextOf(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        // Walks the dialog's whole view tree depth-first, so nested labels and button texts are
        // all included.
        collectText(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) {
            // Each TextView, including buttons and edit fields, contributes its text followed by a
            // newline.
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectText(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The IM's sign-in observers: a kick-out comes from the IM cloud, which the one-device stand-in has no way to send. */
    @SuppressWarnings("unchecked")
    private static List<Observer<StatusCode>> statusObservers() throws Exception {
        Object core = NIMClient.getService(AuthServiceObserver.class);
        // Reads the private field by name from whatever class the service object has. It throws if
        // that class has no such field.
        Field field = core.getClass().getDeclaredField("statusObservers");
        field.setAccessible(true);
        return (List<Observer<StatusCode>>) field.get(core);
    }

    /** The tab's red count (chat) or dot (contacts), and the circle's topic dot. */
    private static View badge(MainActivity main, int tab, int which) {
        // The tab view is treated as a ViewGroup, and the child index selects the badge view, so
        // the indexes depend on the tab layout.
        return ((android.view.ViewGroup) ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(tab)).getChildAt(which);
    }

    @Test
    public void START_2_unreadBadges() {
        prefs().edit().putString("status", "yes").commit();
        String phoneA = newPhone();
        // A is signed up first and B is created by logIn. B then sends two chat messages, a friend
        // request and a topic update, all addressed to A.
        String idA = id(signUp(0, phoneA, "123456"));
        logIn(0);
        String idB = HtkHelper.getInstance().getCurrentUsernID();
        // B writes to A twice, asks to be A's friend (the server tells A) and praises A's topic
        NIMClient.getService(MsgService.class).sendMessage(com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(idA, SessionTypeEnum.P2P, "在吗"), false);
        NIMClient.getService(MsgService.class).sendMessage(com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(idA, SessionTypeEnum.P2P, "有空聊聊"), false);
        String grq = post("insertChatGrqAboutFriend", "requestuserid", idB, "receiveuserid", idA, "reason", "加个好友");
        // The server's reply to the friend request is parsed, and its "data" object is embedded
        // verbatim as the notification content.
        push(idA, "{\"action_add_grq\":\"action_add_grq\",\"content\":" + com.alibaba.fastjson.JSON.parseObject(grq).getString("data") + "}");
        TopicCustom topic = new TopicCustom();
        topic.setId("t" + idA);
        topic.setUserid(idA);
        topic.setUpdatedate("2024-01-01 10:00:00");
        SendCMDMessage.sendCMDMessageUpdateTopicInfo(topic, idA);

        logInAs(phoneA, idA);
        MainActivity main = startApp();
        // After switching to A, the chat badge must show "2" for the two messages. The contacts
        // dot and the health-circle topic dot must be visible, and the fifth tab's badge hidden.
        assertEquals(View.VISIBLE, badge(main, 0, 1).getVisibility());
        assertEquals("2", ((android.widget.TextView) badge(main, 0, 1)).getText().toString());
        assertEquals(View.VISIBLE, badge(main, 1, 1).getVisibility());
        assertEquals(View.VISIBLE, badge(main, 2, 2).getVisibility());
        assertEquals(View.GONE, badge(main, 4, 1).getVisibility());
    }
}
