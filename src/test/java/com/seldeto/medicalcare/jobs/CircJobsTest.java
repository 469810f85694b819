/*
 * Drives the health topic circle end to end under Robolectric: it opens screens, taps their views,
 * and then checks what the screens show and what the stub server stored. The private helpers form
 * a shared path that each test reuses. signIn comes first so that me() and the local database hold
 * the current account. topicBy seeds topics straight on the server, while circleWith or timeline
 * opens a screen and polls until the seeded rows are bound. popMenu and writeInDialog then act on
 * those rows, and myTopics reads the server's JSON back so waits and assertions can match
 * substrings in it.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.HealthTopicCircleActivity;
import com.seldeto.medicalcare.activity.HealthTopic_SendmsgActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.TopicPagerActivity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import com.seldeto.medicalcare.activity.Me_MyTopicItemActivity;
import com.seldeto.medicalcare.activity.Me_MytopicListViewActivity;
import com.seldeto.medicalcare.db.DBManager;

import android.app.Dialog;
import android.widget.PopupWindow;


import com.seldeto.medicalcare.server.StubServer;
import com.seldeto.medicalcare.utils.ReceiveCMDMessage;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;


/** CIRC: the health topic circle. */
public class CircJobsTest extends JobsTestBase {

    /** From the app's start (the circle tab), into the topic circle. */
    private static HealthTopicCircleActivity openCircle() {
        MainActivity main = startApp();
        // The circle is entered from the main screen's tab button, and follow returns the activity
        // that this click started.
        main.findViewById(R.id.btn_healthcli).performClick();
        return follow(main, HealthTopicCircleActivity.class);
    }

    /** Writes a text topic visible to everyone from the circle; returns the composer's result. */
    private static Intent postTopic(HealthTopicCircleActivity circle, String text) {
        circle.findViewById(R.id.btn_send).performClick();
        HealthTopic_SendmsgActivity send = follow(circle, HealthTopic_SendmsgActivity.class);
        ((EditText) send.findViewById(R.id.appear_context)).setText(text);
        send.findViewById(R.id.btn_send).performClick();
        // Sending finishes the composer asynchronously, so the result intent is read only after
        // isFinishing turns true.
        waitUntil("topic sent", send::isFinishing);
        Intent result = shadowOf(send).getResultIntent();
        // Hands the composer's result back to the circle together with the request intent the
        // circle started it with, so the circle's onActivityResult runs and the new topic is put
        // in the feed.
        shadowOf(circle).receiveResult(shadowOf(circle).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        return result;
    }

    /** A topic visible to everyone that another user wrote on their phone; returns its id. */
    private static String topicBy(String user, String text) {
        // The second call publishes under the id returned by the first, so the two posts must stay
        // in this order.
        String id = id(post("insertTopic", "userid", user, "context", text), "id");
        post("insertTopicFile", "userid", user, "id", id, "context", text, "isCommonage", "1", "isDomain", "1", "isSecrecy", "0");
        return id;
    }

    /** A patient logs in; the account reaches the local database once the IM login completes. */
    private static String signIn() {
        String phone = logIn(0);
        // logIn returns before the account is saved locally, and later DBManager reads would find
        // nothing without this wait.
        waitUntil("account saved", () -> DBManager.getInstance().getAccountById(me()) != null);
        return phone;
    }

    private static String me() {
        return HtkHelper.getInstance().getCurrentUsernID();
    }

    /** The server's view of the user's own topics. */
    private static String myTopics(String user) {
        // Asks for page 1 with ten rows, so a substring check against this JSON sees only the
        // first ten topics the server returns.
        return post("findTopicListByMyAndFreindid", "currentuserid", user, "operatetype", "1", "page", "1", "rows", "10");
    }

    /** The circle's rows, as the adapter binds them. */
    private static View row(HealthTopicCircleActivity circle, int i) {
        ListView list = circle.findViewById(R.id.xListView);
        // getAdapter returns an adapter that counts header rows, so data row i sits at i plus the
        // header count. For example, with one header, row 0 is adapter position 1. Passing null as
        // the convertView makes each call build a fresh view.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static HealthTopicCircleActivity circleWith(String text) {
        HealthTopicCircleActivity circle = openCircle();
        ListView list = circle.findViewById(R.id.xListView);
        // The feed is ready only when an adapter exists, it holds at least one row beyond the
        // headers, and the first data row shows the expected text.
        waitUntil("feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                && ((TextView) row(circle, 0).findViewById(R.id.content)).getText().toString().equals(text));
        return circle;
    }

    /** Taps the praise/comment bar of a row and then an item of its pop-up menu. */
    private static void popMenu(View row, int item) {
        row.findViewById(R.id.iv_comment_and_praise).performClick();
        // The tap opens the menu as a PopupWindow, and the application shadow exposes the most
        // recent one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(item).performClick();
        // settle lets the work started by the menu tap run before the caller inspects the result.
        settle();
    }

    /** Types into the comment/reply dialog now showing and sends it. */
    private static void writeInDialog(String text) {
        // Acts on whichever dialog opened last, so a popMenu or item click that opens the comment
        // dialog must come just before this call.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.health_editor)).setText(text);
        d.findViewById(R.id.comment_send).performClick();
    }

    @Test
    public void CIRC_1_browseFriendsTopics() {
        String friendPhone = newPhone(), strangerPhone = newPhone();
        String friend = id(signUp(0, friendPhone, "123456"), "id");
        String stranger = id(signUp(0, strangerPhone, "123456"), "id");
        signIn();
        post("insertChatContactFriends", "currentuserid", me(), "friendid", friend);
        topicBy(stranger, "陌生人的话题");
        topicBy(friend, "朋友的话题");
        HealthTopicCircleActivity circle = circleWith("朋友的话题");
        ListView list = circle.findViewById(R.id.xListView);
        // Subtracting headers and footers leaves only data rows. Exactly one row means the
        // stranger's topic was left out and only the friend's topic is shown.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The expected name is the prefix followed by the phone from index 7 on; for an
        // 11-character phone that is its last four characters.
        assertEquals("用户" + friendPhone.substring(7), ((TextView) row(circle, 0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void CIRC_2_postTopic() {
        signIn();
        HealthTopicCircleActivity circle = openCircle();
        postTopic(circle, "今天血压正常");
        assertEquals("今天血压正常", ((TextView) row(circle, 0).findViewById(R.id.content)).getText().toString());
        // Checks the server as well as the screen, so the test proves the topic was stored and not
        // just added to the list locally.
        assertTrue(myTopics(me()).contains("今天血压正常"));
    }

    @Test
    public void CIRC_3_praiseAndUnpraise() {
        String name = "用户" + signIn().substring(7);
        topicBy(me(), "求赞");
        HealthTopicCircleActivity circle = circleWith("求赞");
        // The left menu item toggles the praise. The first tap adds it, and the wait below looks
        // for a non-empty praise list in the JSON.
        popMenu(row(circle, 0), R.id.rl_popview_left);
        waitUntil("praise stored", () -> myTopics(me()).contains("\"topicpraiseCustomList\":[{"));
        // Tapping the same item again removes the praise, and the list drops back to "[]".
        popMenu(row(circle, 0), R.id.rl_popview_left);
        waitUntil("praise removed", () -> myTopics(me()).contains("\"topicpraiseCustomList\":[]"));
        Me_MytopicListViewActivity mine = timeline(me(), 3);                      // the topic's detail page
        ((ListView) mine.findViewById(R.id.me_mytopic_listview)).performItemClick(null, 2, 0);
        Me_MyTopicItemActivity item = follow(mine, Me_MyTopicItemActivity.class);
        TextView names = item.findViewById(R.id.hea_topicprise);
        // Clearing the toasts ensures the wait below is satisfied only by a toast raised after the
        // failed praise.
        ShadowToast.reset();
        tokenFails(() -> popMenu(item.getWindow().getDecorView(), R.id.rl_popview_left));
        waitUntil("error shown", () -> ShadowToast.getTextOfLatestToast() != null);   // a praise that cannot be sent says so
        popMenu(item.getWindow().getDecorView(), R.id.rl_popview_left);
        // isShown is true only if the view and all its ancestors are visible, so this also proves
        // the praise area was revealed.
        waitUntil("my name shown", () -> names.isShown() && names.getText().toString().contains(name));
        popMenu(item.getWindow().getDecorView(), R.id.rl_popview_left);
        waitUntil("my name hidden", () -> !names.isShown());
    }

    @Test
    public void CIRC_4_comment() {
        signIn();
        topicBy(me(), "请评论");
        HealthTopicCircleActivity circle = circleWith("请评论");
        // The right menu item opens the comment dialog that writeInDialog fills in and sends.
        popMenu(row(circle, 0), R.id.rl_popview_right);
        writeInDialog("多喝水");
        waitUntil("comment stored", () -> myTopics(me()).contains("多喝水"));
    }

    @Test
    public void CIRC_6_deleteMyTopic() {
        signIn();
        topicBy(me(), "要删除的话题");
        HealthTopicCircleActivity circle = circleWith("要删除的话题");
        row(circle, 0).findViewById(R.id.topic_del).performClick();
        // Deletion asks for confirmation first; the topic is gone from the server only after its
        // OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        waitUntil("topic deleted", () -> !myTopics(me()).contains("要删除的话题"));
    }

    /** The timeline screen of a user, as MeFra or a contact's page opens it, once its topics are shown. */
    private static Me_MytopicListViewActivity timeline(String userId, int rows) {
        Me_MytopicListViewActivity t = open(Me_MytopicListViewActivity.class, new Intent().putExtra("userId", userId));
        ListView list = t.findViewById(R.id.me_mytopic_listview);
        // The wait needs a bound adapter with at least the requested number of rows, counting
        // every row the adapter returns.
        waitUntil("timeline", () -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        return t;
    }

    @Test
    public void CIRC_8_myAndContactsTimeline() {
        String friendPhone = newPhone();
        String friend = id(signUp(0, friendPhone, "123456"), "id");
        signIn();
        post("insertChatContactFriends", "currentuserid", me(), "friendid", friend);
        topicBy(me(), "我的第一条");
        topicBy(friend, "朋友的动态");
        Me_MytopicListViewActivity mine = timeline(me(), 3);
        // screenText reads the whole screen, so this finds the title string anywhere it is shown.
        assertTrue(screenText(mine).contains(mine.getString(R.string.me_mytalk)));
        // with fewer cached topics than a page, two loads bring the server's first and second pages
        for (int i = 1; i <= 29; i++) {
            // The two-digit seconds field gives each of the 29 topics its own second, from 1 to
            // 29. For example, i = 5 formats as seconds 05, so the topics have a strict time
            // order.
            post("insertTopic", "userid", me(), "context", "旧话题" + i, "createdate", String.format("2020-01-01 00:00:%02d", i));
        }
        Me_MytopicListViewActivity again = timeline(me(), 2);
        ListView rows = again.findViewById(R.id.me_mytopic_listview);
        again.onLoadMore();
        // The thresholds step by ten rows, matching a page of ten added to the rows already shown.
        waitUntil("server page 1", () -> rows.getAdapter().getCount() >= 11);
        again.onLoadMore();
        waitUntil("server page 2", () -> rows.getAdapter().getCount() >= 21);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows scrolled off screen are included
            // in the text.
            text(rows.getAdapter().getView(i, null, rows), shown);
        }
        // The whole rendered text is the failure message, so a failed check shows which rows
        // actually arrived.
        assertTrue(shown.toString(), shown.indexOf("旧话题15") >= 0);
        Me_MytopicListViewActivity theirs = timeline(friend, 2);
        ListView list = theirs.findViewById(R.id.me_mytopic_listview);
        // On another user's timeline, position 1 opens that user's topic detail.
        list.performItemClick(null, 1, 0);
        Me_MyTopicItemActivity item = follow(theirs, Me_MyTopicItemActivity.class);
        assertEquals("朋友的动态", ((TextView) item.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void CIRC_5_replyToCommentAndDeleteMyReply() {
        String friendPhone = newPhone();
        String friend = id(signUp(0, friendPhone, "123456"), "id");
        signIn();
        String topic = topicBy(me(), "看看我的体检");
        // The friend's comment is inserted directly on the server, so it exists before the detail
        // page loads its comments.
        post("insertTopicComment", "userid", friend, "topicid", topic, "context", "不错");
        Me_MytopicListViewActivity mine = timeline(me(), 3);
        ((ListView) mine.findViewById(R.id.me_mytopic_listview)).performItemClick(null, 2, 0);
        Me_MyTopicItemActivity item = follow(mine, Me_MyTopicItemActivity.class);
        ListView comments = item.findViewById(R.id.topiccomment_listview);
        // Clicking the friend's comment opens the reply dialog aimed at that comment.
        comments.performItemClick(null, 0, 0);
        writeInDialog("谢谢");
        waitUntil("reply stored", () -> myTopics(me()).contains("谢谢"));
        // Two rows means the original comment plus the new reply.
        waitUntil("reply shown", () -> comments.getAdapter().getCount() == 2);
        comments.performItemClick(null, 1, 0);
        // Clicking the user's own reply shows a dialog with a delete button. The wait below checks
        // that only the reply went away and the friend's comment stayed.
        ShadowDialog.getLatestDialog().findViewById(R.id.hea_comment_delbutton).performClick();
        waitUntil("reply deleted", () -> !myTopics(me()).contains("谢谢") && myTopics(me()).contains("不错"));
    }

    @Test
    public void CIRC_9_postPhotoAndOpenIt() throws Exception {
        signIn();
        topicBy(me(), "旧话题");
        Me_MytopicListViewActivity mine = timeline(me(), 3);
        ListView list = mine.findViewById(R.id.me_mytopic_listview);
        // On the user's own timeline, position 1 opens the composer and not a topic.
        list.performItemClick(null, 1, 0);
        HealthTopic_SendmsgActivity send = follow(mine, HealthTopic_SendmsgActivity.class);
        // the gallery hands back the picture the user picked
        File picture = new File(send.getCacheDir(), "xray.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the written file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The permissions are granted before the picker is tapped so the composer can go on to the
        // image chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ((GridView) send.findViewById(R.id.topic_gridview)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose).performClick();
        Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
        // The picker's result carries the chosen file paths as a string list under the key "list",
        // here holding one path.
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(picture.getPath()))));
        ((EditText) send.findViewById(R.id.appear_context)).setText("拍了片子");
        send.findViewById(R.id.btn_send).performClick();
        waitUntil("photo topic sent", send::isFinishing);
        // The composer was started for a result from the timeline, so its result is passed back
        // there to refresh the rows.
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());

        list.performItemClick(null, 2, 0);
        TopicPagerActivity pager = follow(mine, TopicPagerActivity.class);
        assertEquals("拍了片子", ((TextView) pager.findViewById(R.id.context)).getText().toString());
        // Reads the url of the uploaded media from the server's topic listing.
        String url = id(myTopics(me()), "url");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A real HTTP request against that url; status 200 shows the uploaded file is served.
        assertEquals(200, c.getResponseCode());
        assertTrue(url, url.endsWith(".jpg") || url.endsWith(".png"));
    }

    /** Logs an existing patient in through the login screen after the other user leaves. */
    private static void logInAs(String phone, String id) {
        // Logging out first clears the current user, so the wait below can succeed only once the
        // new login completes.
        HtkHelper.getInstance().logout();
        com.seldeto.medicalcare.activity.Me_LogInActivity login = open(com.seldeto.medicalcare.activity.Me_LogInActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login is done when the helper's current user id equals the expected id.
        waitUntil("login", () -> id.equals(me()));
        settle();
    }

    @Test
    public void CIRC_7_readNewPraisesAndComments() {
        String phoneA = newPhone();
        String a = id(signUp(0, phoneA, "123456"), "id");
        // User A's topic is written before B signs in, so it already exists when B's circle loads.
        String topicId = topicBy(a, "A的话题");
        String nameB = "用户" + signIn().substring(7);
        String b = me();
        post("insertChatContactFriends", "currentuserid", me(), "friendid", a);
        HealthTopicCircleActivity circle = circleWith("A的话题");
        popMenu(row(circle, 0), R.id.rl_popview_left);
        waitUntil("praise stored", () -> myTopics(a).contains("\"topicpraiseCustomList\":[{"));
        popMenu(row(circle, 0), R.id.rl_popview_right);
        writeInDialog("加油");
        waitUntil("comment stored", () -> myTopics(a).contains("加油"));
        // Reads the stored timestamp of B's first comment so the next comment can share it
        // exactly.
        Object date = StubServer.stored("topicComment").stream().filter(c -> "加油".equals(c.get("context"))).findFirst().get().get("updatedate");
        post("insertTopicComment", "topicid", topicId, "userid", me(), "context", "好样的", "updatedate", (String) date);   // a second comment in the same second

        logInAs(phoneA, a);
        HealthTopicCircleActivity mine = openCircle();
        // With B's praise and comments waiting, A's circle shows the news bar.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_newsinfo_view).getVisibility());
        mine.findViewById(R.id.rl_newsinfo_tips).performClick();
        com.seldeto.medicalcare.activity.HealthTopicInfoTipsActivity tips = follow(mine, com.seldeto.medicalcare.activity.HealthTopicInfoTipsActivity.class);
        ListView list = tips.findViewById(R.id.xListView);
        // All of B's actions concern one topic, so the news list must show exactly one topic row.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View topic = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("A的话题", ((TextView) topic.findViewById(R.id.content)).getText().toString());
        StringBuilder shown = new StringBuilder();
        text(topic, shown);
        assertTrue(shown.toString(), shown.indexOf("加油") >= 0 && shown.indexOf(nameB) >= 0);
        // Each comment must appear exactly once. Comparing the first and last index catches a
        // comment that is lost or repeated because two comments share a timestamp.
        assertTrue(shown.toString(), shown.indexOf("好样的") >= 0 && shown.indexOf("好样的") == shown.lastIndexOf("好样的"));
        assertEquals(shown.toString(), shown.indexOf("加油"), shown.lastIndexOf("加油"));
        // Opening the news list must leave no unread topic count under key "1" in the local
        // database.
        assertEquals(0, DBManager.getInstance().getUnReadTopicCount("1"));
        // A starts a comment; B's new topic arrives on top before it is sent: the comment stays on A's topic
        popMenu(topic, R.id.rl_popview_right);
        String newTopic = id(post("insertTopic", "userid", b, "context", "B的新话题"), "id");
        String sent = post("insertTopicFile", "userid", b, "id", newTopic, "context", "B的新话题", "isCommonage", "1", "isDomain", "1", "isSecrecy", "0");
        CustomNotification notice = new CustomNotification();
        // Builds the push message the app would get for a new topic: the server's data object is
        // placed under "content" beside the action key.
        notice.setContent("{\"action_topicmsg\":\"action_topicmsg\",\"content\":" + JsonParser.parseString(sent).getAsJsonObject().get("data") + "}");
        // Passing the notice to the message handler inserts B's topic at the top of the list while
        // the dialog is still open.
        ReceiveCMDMessage.getAction("action_topicmsg", notice);
        settle();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        writeInDialog("谢谢支持");
        waitUntil("comment stored", () -> myTopics(a).contains("谢谢支持"));
        // Checks that the comment did not move to B's topic when the rows shifted.
        assertFalse(myTopics(b).contains("谢谢支持"));
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a newline.
     * Buttons and EditTexts extend TextView, so their text is included too, while other leaf views
     * add nothing.
     */
    private static void text(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void CIRC_2_postVideoTopic() throws Exception {
        signIn();
        HealthTopicCircleActivity circle = openCircle();
        circle.findViewById(R.id.btn_send).performClick();
        HealthTopic_SendmsgActivity send = follow(circle, HealthTopic_SendmsgActivity.class);
        // Keeps the composer's request intent so its result can be delivered to the circle at the
        // end of the test.
        Intent composer = shadowOf(circle).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        ((GridView) send.findViewById(R.id.topic_gridview)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_srcvideo).performClick();
        // The recorder is started asynchronously after the video choice, so the test polls until
        // its intent appears.
        waitUntil("recorder", () -> shadowOf(send).peekNextStartedActivityForResult() != null);
        Intent recIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        // the phone's back camera and its low-quality recording profile
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera at index 0 so the recorder finds a camera when it opens.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_LOW,
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(10, 0, 2, 2, 192000, 15, 176, 144, 3, 12200, 8000, 1));
        com.seldeto.medicalcare.activity.HealthTopic_RecVideoActivity rec = open(com.seldeto.medicalcare.activity.HealthTopic_RecVideoActivity.class, recIntent);
        rec.findViewById(R.id.btn_rec_video).performClick();
        // The first tap starts recording and the second stops it, which finishes the recorder with
        // its result.
        rec.findViewById(R.id.btn_rec_video).performClick();
        assertTrue(rec.isFinishing());
        Intent recorded = shadowOf(rec).getResultIntent();
        // the emulated camera writes no frames: the test stands in for what it would have recorded
        try (FileOutputStream out = new FileOutputStream(recorded.getStringExtra("path"))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // Passes back the recorder's own result code, so the composer sees whatever code the
        // recorder set.
        shadowOf(send).receiveResult(recIntent, shadowOf(rec).getResultCode(), recorded);
        // The play button appears only after the composer has accepted the recorded video.
        assertEquals(View.VISIBLE, send.findViewById(R.id.play).getVisibility());
        ((EditText) send.findViewById(R.id.appear_context)).setText("运动视频");
        send.findViewById(R.id.btn_send).performClick();
        waitUntil("video topic sent", send::isFinishing);
        String url = id(myTopics(me()), "url");
        // The uploaded media url must be an mp4, showing the video was sent and not an image.
        assertTrue(url, url.endsWith(".mp4"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        shadowOf(circle).receiveResult(composer, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        View row = row(circle, 0);
        // A video topic shows a play button on its feed row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_play).getVisibility());
        row.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(circle).getNextStartedActivity();
        // The play button starts the player with the server url as its "path" extra.
        assertEquals(url, play.getStringExtra("path"));
        // opened for the first time: the player downloads the video and plays it
        android.widget.VideoView video = open(com.seldeto.medicalcare.widget.PlayVideoActivity.class, play).findViewById(R.id.video_view);
        // Playing is reached when the video view's URI equals the local save path for that url,
        // which shows the player points at the downloaded copy rather than the server url.
        waitUntil("playing", () -> com.seldeto.medicalcare.utils.FileUtils.getLocalSavePath(url).equals(shadowOf(video).getVideoURIString()));
        // Running the main looper for one second lets the queued start take effect before the
        // state is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
