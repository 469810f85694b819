/*
 * Drives the Me tab's jobs end to end through real app screens under Robolectric. Each test starts
 * with logIn or startApp from JobsTestBase, walks from the Me tab to a settings or profile screen
 * with follow, and acts on views. It then checks the outcome in PreferenceManager, the local
 * DBManager, the IM SDK, or a direct POST to StubServer. Screens started for a result are answered
 * by hand, by feeding the finished screen's result intent back with receiveResult. HTTP replies
 * run on the main looper, so clicks go through settle and server round trips are awaited with
 * waitUntil.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.activity.Agreement_DitalActivity;
import com.seldeto.medicalcare.activity.Me_AboutAppActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.Me_details;
import com.seldeto.medicalcare.activity.All_ListViewActivity;
import com.seldeto.medicalcare.activity.Me_Details_SchoolActivity;
import com.seldeto.medicalcare.activity.Me_details_addressSetActivity;
import com.seldeto.medicalcare.activity.Image_SelectorActivity;
import com.seldeto.medicalcare.activity.Me_HeadiconActivity;
import com.seldeto.medicalcare.activity.Me_details_SetActivity;
import com.seldeto.medicalcare.activity.Me_details_InfoSetActivity;
import com.seldeto.medicalcare.activity.Me_details_moreActivity;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.activity.Secret_DitalActivity;
import com.seldeto.medicalcare.activity.WebContextActivity;
import com.seldeto.medicalcare.server.StubServer;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.activity.Me_AppSetActivity;
import com.seldeto.medicalcare.activity.NewsDistrubActivity;
import com.seldeto.medicalcare.activity.NewsNotifyActivity;
import com.seldeto.medicalcare.activity.RequestActivity;
import com.seldeto.medicalcare.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MeJobsTest extends JobsTestBase {

    /**
     * Overload for views not looked up by id on an activity, such as a dialog's button. It settles
     * afterwards so posted work and replies run before the next assertion.
     */
    private static void click(View v) {
        v.performClick();
        settle();
    }

    /** Me tab → settings, as a logged-in patient. */
    private static Me_AppSetActivity settings() {
        // A new patient account for every settings test, since logIn signs up a fresh phone
        // number.
        logIn(0);
        // The Me tab view's context is cast to the hosting Activity so follow can read the intent
        // the me_set tap started.
        View me = AccJobsTest.meTab();
        me.findViewById(R.id.me_set).performClick();
        return follow((Activity) me.getContext(), Me_AppSetActivity.class);
    }

    /**
     * Presses OK on the most recent dialog, which is the confirmation the clear-messages and
     * clear-cache rows show. settle lets the clearing and its toast run.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
    }

    @Test
    public void ME_5_wifiOnlySwitchAndClearMessagesAndCache() throws Exception {
        Me_AppSetActivity set = settings();
        // The current value is read first so the check holds whichever way the preference starts:
        // one tap must flip it.
        boolean wifi = PreferenceManager.getInstance().getUpdateSet();
        click(set, R.id.img_selset);
        assertEquals(!wifi, PreferenceManager.getInstance().getUpdateSet());

        MsgService msgs = NIMClient.getService(MsgService.class);
        // Seeds one local P2P text message without notifying, so the recent-contacts list is
        // non-empty before clearing; the next assertion proves the seed took.
        msgs.saveMessageToLocal(MessageBuilder.createTextMessage("someone", SessionTypeEnum.P2P, "你好"), false);
        assertFalse(msgs.queryRecentContactsBlock().isEmpty());
        click(set, R.id.rl_me_deleter_all_msg);
        confirm();
        assertTrue(msgs.queryRecentContactsBlock().isEmpty());
        assertEquals("已清空所有聊天记录", ShadowToast.getTextOfLatestToast());

        // Puts a file of 2 << 20 = 2,097,152 bytes under the SDK storage's image folder so the
        // cache size becomes nonzero.
        File cached = new File(NIMClient.getSdkStorageDirPath(), "image/cached.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2 << 20]);
        }
        // The settings screen is opened again so its size label is worked out with the new file
        // present. The test expects 2,097,152 bytes to read as "2MB".
        set = open(Me_AppSetActivity.class, new Intent());
        assertEquals("2MB", ((TextView) set.findViewById(R.id.tx_cache_mb)).getText().toString());
        click(set, R.id.rl_me_deleter_all_cache);
        confirm();
        // After confirming, the file must be gone and the same screen's label must read 0MB, so
        // clearing also refreshes the label.
        assertFalse(cached.exists());
        assertEquals("0MB", ((TextView) set.findViewById(R.id.tx_cache_mb)).getText().toString());
    }

    @Test
    public void ME_6_aboutShowsVersionAndQrCode() {
        Me_AppSetActivity set = settings();
        click(set, R.id.rl_me_appset_about);
        Me_AboutAppActivity about = follow(set, Me_AboutAppActivity.class);
        // Only the prefix is checked, so the test does not depend on the build's version string.
        assertTrue(((TextView) about.findViewById(R.id.tx_version)).getText().toString().startsWith("版本号："));
        assertNotNull(((ImageView) about.findViewById(R.id.qr_image)).getDrawable());
    }

    @Test
    public void ME_7_notificationSwitches() {
        Me_AppSetActivity set = settings();
        click(set, R.id.rl_me_news_notify);
        NewsNotifyActivity notify = follow(set, NewsNotifyActivity.class);
        // The system AudioManager is read after the master switch goes off, to see that the app
        // set the ringer to silent.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        click(notify, R.id.img_ring);                       // ring off, vibrate stays
        assertFalse(PreferenceManager.getInstance().getIsNotifity());
        assertEquals("已关闭声音", ((TextView) notify.findViewById(R.id.tx_ring_text)).getText().toString());
        click(notify, R.id.img_select_molde);               // earpiece on
        // The earpiece choice is kept on the HtkApplication instance, not in PreferenceManager.
        assertTrue(HtkApplication.getInstance().audio_model);
        click(notify, R.id.img_contureAll);                 // master off silences
        assertFalse(PreferenceManager.getInstance().getContureAll());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // A second tap on the master switch turns notifications back on; the label and the
        // isRinging flag show the restored state.
        click(notify, R.id.img_contureAll);                 // master on restores the saved choices
        assertFalse(HtkApplication.getInstance().isRinging);
        assertEquals("已开启通知", ((TextView) notify.findViewById(R.id.tx_news_all)).getText().toString());
    }

    /** Taps a time row and picks a time in the picker it shows. */
    private static void pick(NewsDistrubActivity d, int row, int h, int m) {
        // The row tap shows the time picker fragment tagged "timepicker".
        click(d, row);
        // Calls the activity's listener directly with a null picker, as a pick would; only the
        // hour and minute are passed.
        d.onTimeSet(null, h, m);
        ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("timepicker")).dismiss();
        // The fragment is dismissed so the next row's picker is the only one found under that tag.
        settle();
    }

    /** Opens do-not-disturb from the notification screen and picks a period as the time picker would. */
    private static NewsDistrubActivity distrub(NewsNotifyActivity notify, int fromH, int fromM, int toH, int toM) {
        click(notify, R.id.rel_dis_trub);
        NewsDistrubActivity d = follow(notify, NewsDistrubActivity.class);
        // The time rows only show while do-not-disturb is on. The switch is tapped only when they
        // are hidden, because tapping it on a second visit would turn do-not-disturb off.
        if (d.findViewById(R.id.rel_time_start).getVisibility() != View.VISIBLE) {
            click(d, R.id.img_distrub);
        }
        pick(d, R.id.rel_time_start, fromH, fromM);
        pick(d, R.id.rel_time_end, toH, toM);
        // No settle after saving: callers check isFinishing and the toast straight away.
        d.findViewById(R.id.btn_send).performClick();
        return d;
    }

    @Test
    public void ME_8_doNotDisturbPeriodKept() {
        Me_AppSetActivity set = settings();
        click(set, R.id.rl_me_news_notify);
        NewsNotifyActivity notify = follow(set, NewsNotifyActivity.class);
        NewsDistrubActivity d = distrub(notify, 12, 30, 14, 0);
        assertTrue(d.isFinishing());
        assertTrue(PreferenceManager.getInstance().getIsDistrub());
        assertEquals("12:30", PreferenceManager.getInstance().getStartT());
        assertEquals("14:00", PreferenceManager.getInstance().getEndT());
        // The notification screen started do-not-disturb for a result; handing d's result back
        // lets it update its period label.
        shadowOf(notify).receiveResult(shadowOf(notify).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("12:30至14:00", ((TextView) notify.findViewById(R.id.tx_distrub)).getText().toString());
        // reopened, the screen shows the saved period the right way round
        notify = open(NewsNotifyActivity.class, new Intent());
        // A freshly created screen must read the period from PreferenceManager, not from a passed
        // result.
        assertEquals("12:30至14:00", ((TextView) notify.findViewById(R.id.tx_distrub)).getText().toString());
        // an end not after the start is refused and nothing is saved
        d = distrub(notify, 15, 0, 9, 0);
        // 15:00 to 9:00 is refused: the screen stays open, a toast explains, and the saved start
        // stays 12:30.
        assertFalse(d.isFinishing());
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals("12:30", PreferenceManager.getInstance().getStartT());
    }

    @Test
    public void ME_9_sendFeedback() {
        Me_AppSetActivity set = settings();
        click(set, R.id.me_request);
        RequestActivity req = follow(set, RequestActivity.class);
        click(req, R.id.btn_request);
        // Sending with empty text is refused and the screen stays open.
        assertFalse(req.isFinishing());                      // empty feedback refused
        ((EditText) req.findViewById(R.id.edt_request)).setText("希望增加夜间问诊");
        ((EditText) req.findViewById(R.id.contact_way)).setText("13800000000");
        // The counter shows typed characters against a limit of 100: the feedback text has 8
        // characters, giving "(8/100)". The contact field does not count.
        assertEquals("(8/100)", ((TextView) req.findViewById(R.id.tv_request)).getText().toString());
        click(req, R.id.btn_request);
        // Sending goes over HTTP, so the test waits for the screen to close on the server's reply.
        waitUntil("feedback sent", req::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ME_1_meTabShowsDoctorSections() {
        String phone = logIn(1);
        View me = AccJobsTest.meTab();
        String text = screenText((Activity) me.getContext());
        // A fresh applogin reply gives the doctor's invitation code: the regex keeps the digits of
        // its "code" field. The tab must show it after the label.
        String code = post("applogin", "mobile", phone, "pwd", "123456", "type", "1").replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
        assertTrue(text, text.contains("我的邀请码: " + code));
        // A new doctor has no practice number, so the row reads 未设置.
        assertTrue(text, text.contains("执业证号:未设置"));
        assertTrue(text, text.contains("待处理预约"));
    }

    @Test
    public void ME_2_editNickname() {
        String phone = logIn(0);
        View me = AccJobsTest.meTab();
        me.findViewById(R.id.fra_me_item_account).performClick();
        Me_details details = follow((Activity) me.getContext(), Me_details.class);
        click(details, R.id.me_details_nick_set);
        // The edit screen is opened with the exact intent details started, so its extras match.
        // That same intent is passed to receiveResult later.
        Intent edit = shadowOf(details).getNextStartedActivity();
        Me_details_InfoSetActivity set = open(Me_details_InfoSetActivity.class, edit);
        ((EditText) set.findViewById(R.id.me_details_infoset_edit)).setText("小王" + phone.substring(9));
        click(set, R.id.btn_send);
        waitUntil("saved", set::isFinishing);
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        assertEquals("小王" + phone.substring(9), ((TextView) details.findViewById(R.id.me_details_nick)).getText().toString());
        // The test expects applogin, queried by the new nickname and the password, to answer with
        // this user's phone, which shows the server stored it.
        assertTrue(post("applogin", "nickname", "小王" + phone.substring(9), "pwd", "123456", "type", "0").contains(phone));
    }

    @Test
    public void ME_10_billPageAndWeChatPayHandoff() throws Exception {
        logIn(0);
        View me = AccJobsTest.meTab();
        me.findViewById(R.id.ll_me_bill).performClick();
        WebContextActivity web = follow((Activity) me.getContext(), WebContextActivity.class);
        WebView view = (WebView) web.findViewById(R.id.progresswebview);
        String url = shadowOf(view).getLastLoadedUrl();
        // The bill page is the order-list URL with the current user's id as the userid query
        // parameter.
        assertEquals(UrlManager.FIND_MY_ORDERLIST + "?userid=" + HtkHelper.getInstance().getCurrentUsernID(), url);
        // The page is also fetched from the server to check it is the order page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("我的订单"));
        }
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1");
        Intent pay = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());
    }

    @Test
    public void ME_11_agreementAndPrivacyFromRegister() throws Exception {
        // No login: the agreement links are reached from the register view of the login screen.
        startApp();
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        // btn_send brings up the part holding tx_agreement; its clickable spans are then tapped in
        // order.
        click(login, R.id.btn_send);
        TextView links = (TextView) login.findViewById(R.id.tx_agreement);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
        // Parallel arrays indexed by span order. Span 0 goes with article code app008, title 用户协议,
        // Agreement_DitalActivity and tx_agree; span 1 goes with the privacy page's values.
        String[] codes = {"app008", "app009"};
        String[] titles = {"用户协议", "隐私政策"};
        Class<?>[] screens = {Agreement_DitalActivity.class, Secret_DitalActivity.class};
        int[] views = {R.id.tx_agree, R.id.tx_secret};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            @SuppressWarnings("unchecked")
            Activity page = follow(login, (Class<Activity>) screens[i]);
            String url = shadowOf((WebView) page.findViewById(views[i])).getLastLoadedUrl();
            // Each page loads INTRODUCE_ARTICLE followed by its code, and the served page must
            // contain its title.
            assertEquals(UrlManager.INTRODUCE_ARTICLE + codes[i], url);
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(titles[i]));
            }
        }
    }

    @Test
    public void ME_4_changeMobileWithSmsCode() {
        String phone = logIn(0);
        // as the health record's contact screen opens it (type 13, the current number)
        Me_details_InfoSetActivity set = open(Me_details_InfoSetActivity.class, new Intent().putExtra("type", 13).putExtra("msg", phone));
        String fresh = newPhone();
        ((EditText) set.findViewById(R.id.me_details_infoset_edit)).setText(fresh);
        click(set, R.id.tv_getcode_button);
        // The code request goes over HTTP, so the test waits until StubServer has recorded a code
        // for the new number before typing it.
        waitUntil("SMS code", () -> StubServer.smsCode(fresh) != null);
        ((EditText) set.findViewById(R.id.txt_phonecode)).setText(StubServer.smsCode(fresh));
        click(set, R.id.btn_send);
        waitUntil("saved", set::isFinishing);
        // The new number comes back in the result intent under "dataForInput".
        assertEquals(fresh, shadowOf(set).getResultIntent().getStringExtra("dataForInput"));
        // Logging in with the new number and the old password must succeed, so the server moved
        // the account to it.
        assertTrue(post("applogin", "mobile", fresh, "pwd", "123456", "type", "0").contains("\"flag\":true"));
    }

    @Test
    public void ME_3_editSex() {
        String phone = logIn(0);
        View me = AccJobsTest.meTab();
        me.findViewById(R.id.fra_me_item_account).performClick();
        Me_details details = follow((Activity) me.getContext(), Me_details.class);
        click(details, R.id.me_details_more_set);
        Me_details_moreActivity more = follow(details, Me_details_moreActivity.class);
        click(more, R.id.me_details_sex_set);
        // The sex dialog's "girl" option saves straight away; there is no separate confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.me_details_sex_girl).performClick();
        waitUntil("saved", () -> "女".equals(((TextView) more.findViewById(R.id.me_details_sex)).getText().toString()));
        // The choice must reach the local account row and, below, the server's applogin reply.
        assertEquals("女", DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getSex());
        assertTrue(post("applogin", "mobile", phone, "pwd", "123456", "type", "0").contains("\"sex\":\"女\""));
    }

    @Test
    public void ME_1_meTabShowsPatientAndBrokerSections() {
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // A favourite and a topic are posted straight to the server before the tab opens, so its
        // previews have content. The test expects object a002 to show as the article 高血压的预防与管理.
        post("insertUserfavorite", "userid", me, "objectid", "a002", "isCommonage", "1", "isDomain", "1", "isSecrecy", "0");
        post("insertTopic", "userid", me, "context", "今天走了一万步");
        View tab = AccJobsTest.meTab();
        Activity main = (Activity) tab.getContext();
        // Previews load over HTTP, so the test waits until all three texts are on screen together.
        waitUntil("previews", () -> screenText(main).contains("高血压的预防与管理") && screenText(main).contains("今天走了一万步")
                && screenText(main).contains("暂无预约"));
        String text = screenText(main);
        assertTrue(text, text.contains("姓名:未设置") && text.contains("昵称: 用户") && text.contains("暂无预约"));
        // A patient's tab shows no practice-number row.
        assertFalse(text, text.contains("执业证号"));

        // Logging out first so that logIn(2) switches HtkHelper's current user to the broker.
        HtkHelper.getInstance().logout();
        String broker = logIn(2);
        String doctor = newPhone();
        signUp(1, doctor, "123456");
        // The lazy regex takes the first "id" field of the doctor's applogin reply.
        String docId = post("applogin", "mobile", doctor, "pwd", "123456", "type", "1").replaceAll(".*?\"id\":\"([^\"]+)\".*", "$1");
        // Ties the new doctor to this broker as agent, with a practice number and name. The
        // broker's tab must then count one doctor certification.
        post("insertOrUpdateDocSqc", "doctorid", docId, "agentid", HtkHelper.getInstance().getCurrentUsernID(), "practiceNum", "110", "docName", "李医生");
        tab = AccJobsTest.meTab();
        Activity main2 = (Activity) tab.getContext();
        waitUntil("doctors", () -> screenText(main2).contains("医生认证(1)"));
        text = screenText(main2);
        assertTrue(text, text.contains("昵称: 用户" + broker.substring(7)));
        assertTrue(tab.findViewById(R.id.rl_me_workroom).getVisibility() == View.VISIBLE);
        // A broker's tab has no appointment preview, unlike the patient's.
        assertFalse(text, text.contains("暂无预约"));
    }

    /** Me tab → the account row → my profile. */
    private static Me_details profile() {
        // The Me tab shown by whatever user is logged in at the time.
        View me = AccJobsTest.meTab();
        me.findViewById(R.id.fra_me_item_account).performClick();
        return follow((Activity) me.getContext(), Me_details.class);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    private static void back(Activity to, Activity done) {
        // The screen must already be finishing, or its result intent is not final.
        assertTrue(done.isFinishing());
        // The result is delivered against the next intent that `to` started for a result, so calls
        // must follow the order the screens were opened. settle lets onActivityResult's work run.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(done).getResultIntent());
        settle();
    }

    @Test
    public void ME_2_avatarPickedCroppedAndUploaded() throws Exception {
        logIn(0);
        Me_details details = profile();
        click(details, R.id.me_details_avatar_set);
        Me_HeadiconActivity head = follow(details, Me_HeadiconActivity.class);
        // Storage and camera permissions are granted before choosing, so picking is not stopped by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(head, R.id.btn_send);
        // "Choose" in the dialog starts Image_SelectorActivity for a result; the test answers it
        // instead of opening the picker.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose));
        Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Image_SelectorActivity.class.getName(), pick.getComponent().getClassName());
        // A 600×800 PNG in the cache directory plays the picked photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        // The selector's result carries the chosen paths under "list".
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", chosen));
        settle();
        assertEquals(View.VISIBLE, head.findViewById(R.id.id_clipImageLayout).getVisibility());   // the crop frame
        // After a pick, the same button turns into "保存" and now saves the crop.
        assertEquals("保存", ((TextView) head.findViewById(R.id.btn_send)).getText().toString());
        click(head, R.id.btn_send);
        waitUntil("uploaded", head::isFinishing);
        String url = shadowOf(head).getResultIntent().getStringExtra("url");
        // The uploaded image's URL is returned and also stored locally as the account's shrink
        // avatar.
        assertEquals(url, DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getShrinkavatar());
        try (InputStream in = new URL(url).openStream()) {
            Bitmap got = BitmapFactory.decodeStream(in);
            // The served image is square and narrower than the 600-pixel source, so it was cut to
            // the crop frame.
            assertEquals(got.getWidth(), got.getHeight());             // cut to the square frame
            assertTrue(got.getWidth() < 600);
        }
    }

    @Test
    public void ME_2_doctorEmailSpecialtyAndIntro() {
        String phone = logIn(1);
        Me_details details = profile();
        click(details, R.id.me_details_email_set);
        Me_details_InfoSetActivity mail = follow(details, Me_details_InfoSetActivity.class);
        ((EditText) mail.findViewById(R.id.emil_edittext)).setText("@example.com");
        click(mail, R.id.bar_img_back);                        // saved on the way back, if it is an address
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(mail.isFinishing());
        click(details, R.id.me_details_email_set);
        mail = follow(details, Me_details_InfoSetActivity.class);
        ((EditText) mail.findViewById(R.id.emil_edittext)).setText("wang@example.com");
        click(mail, R.id.bar_img_back);
        // A valid address is saved on the way back, which takes a server round trip before the
        // screen finishes.
        waitUntil("saved", mail::isFinishing);
        back(details, mail);
        assertEquals("wang@example.com", ((TextView) details.findViewById(R.id.me_details_email)).getText().toString());
        assertTrue(post("applogin", "mobile", phone, "pwd", "123456", "type", "1").contains("wang@example.com"));

        // Parallel arrays: index 0 is the specialty row, its label and text; index 1 is the
        // introduction.
        int[] rows = {R.id.me_details_goodat_set, R.id.me_details_intro_set};
        int[] shown = {R.id.me_details_goodat, R.id.me_details_intro};
        String[] texts = {"冠心病介入治疗", "从医二十年"};
        for (int i = 0; i < 2; i++) {
            click(details, rows[i]);
            Me_details_SetActivity set = follow(details, Me_details_SetActivity.class);
            click(set, R.id.btn_send);
            // Sending with nothing typed is refused with a toast, and the screen stays open.
            assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());  // nothing typed
            ((EditText) set.findViewById(R.id.context)).setText(texts[i]);
            click(set, R.id.btn_send);
            waitUntil("saved", set::isFinishing);
            back(details, set);
            assertEquals(texts[i], ((TextView) details.findViewById(shown[i])).getText().toString());
        }
        // Both texts must have reached the server, checked in one applogin reply.
        String reply = post("applogin", "mobile", phone, "pwd", "123456", "type", "1");
        assertTrue(reply, reply.contains("冠心病介入治疗") && reply.contains("从医二十年"));
    }

    /** Taps the list row whose text holds the given words, once the rows are in. */
    private static void tapRow(Activity a, int list, String words) {
        ListView l = a.findViewById(list);
        waitUntil(words, () -> {
            // The adapter can be null until the list has loaded, so the condition re-checks it on
            // each turn of waitUntil.
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                // Each row is built with getView to read its text. Rows are either a group whose
                // first child is a TextView or a plain TextView.
                View row = l.getAdapter().getView(i, null, l);
                if (row instanceof ViewGroup && ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString().contains(words)
                        || row instanceof TextView && ((TextView) row).getText().toString().contains(words)) {
                    // Clicks the matching row with its position also passed as its id.
                    l.performItemClick(row, i, i);
                    return true;
                }
            }
            return false;
        });
        settle();
    }

    @Test
    public void ME_3_birthdayAndAddressRegion() {
        String phone = logIn(0);
        Me_details details = profile();
        click(details, R.id.me_details_more_set);
        Me_details_moreActivity more = follow(details, Me_details_moreActivity.class);
        click(more, R.id.me_details_birth_set);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2999, 0, 1) is 1 January 2999. A birthday in the
        // future is refused.
        picker.updateDate(2999, 0, 1);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("时间有误", ShadowToast.getTextOfLatestToast());       // no birthday in the future
        click(more, R.id.me_details_birth_set);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // (1990, 4, 20) is 20 May 1990; the label shows the month unpadded as "1990-5-20".
        picker.updateDate(1990, 4, 20);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("birthday", () -> "1990-5-20".equals(((TextView) more.findViewById(R.id.me_details_birth)).getText().toString()));

        click(more, R.id.me_details_address_set);
        Me_details_addressSetActivity set = follow(more, Me_details_addressSetActivity.class);
        ((EditText) set.findViewById(R.id.me_details_addressEditor)).setText("中关村大街 1号");
        click(set, R.id.btn_send);
        // Saving a street without a region is refused.
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        click(set, R.id.me_address_item);
        All_ListViewActivity provinces = follow(set, All_ListViewActivity.class);
        // The region is chosen in three levels, each started from the last: province list, city
        // list, area list.
        tapRow(provinces, R.id.me_info_set_listview, "北京市");
        Me_Details_SchoolActivity cities = follow(provinces, Me_Details_SchoolActivity.class);
        tapRow(cities, R.id.me_info_set_listview, "北京市");
        All_ListViewActivity areas = follow(cities, All_ListViewActivity.class);
        tapRow(areas, R.id.me_info_set_listview, "海淀区");
        // Results are handed back innermost first, so each level returns its pick to the screen
        // that started it.
        back(cities, areas);
        back(provinces, cities);
        back(set, provinces);
        // The region label joins the province, city and area names with no separator.
        assertEquals("北京市北京市海淀区", ((TextView) set.findViewById(R.id.me_details_addressShow)).getText().toString());
        click(set, R.id.btn_send);
        waitUntil("saved", set::isFinishing);
        back(more, set);
        // The details row joins region and street with one space.
        assertEquals("北京市北京市海淀区 中关村大街 1号", ((TextView) more.findViewById(R.id.me_details_address)).getText().toString());
        String reply = post("applogin", "mobile", phone, "pwd", "123456", "type", "0");
        // The server reply must carry the birthday and the region ids the three picks stand for.
        assertTrue(reply, reply.contains("\"birthday\":\"1990-5-20\"") && reply.contains("\"provinceid\":\"110000\"")
                && reply.contains("\"cityid\":\"110100\"") && reply.contains("\"areaid\":\"110108\""));
        // reopened, the saved address is split back into region and street
        click(more, R.id.me_details_address_set);
        set = follow(more, Me_details_addressSetActivity.class);
        assertEquals("中关村大街 1号", ((EditText) set.findViewById(R.id.me_details_addressEditor)).getText().toString());
    }
}
