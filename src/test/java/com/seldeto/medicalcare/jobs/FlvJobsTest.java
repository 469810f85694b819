/*
 * Runs end-to-end Robolectric tests of the seminar screens: listing, search, category
 * subscription, the password, payment and audience gates, comments, sharing, creating,
 * broadcasting and deleting. Each test first writes server records through post and signUp, then
 * drives the screens by clicks and waits with waitUntil for asynchronous replies. It then checks
 * both what the screen shows and what the server has stored. next and watch carry control from one
 * screen to the one it started, and receiveResult hands a finished screen's result back by hand.
 * FLV_3_subscribeToCategory changes a static UrlManager field and restores it in a finally block,
 * and FLV_10 sets a system property.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.FlvSearchActivity;
import com.seldeto.medicalcare.activity.FlvSearchMainActivity;
import com.seldeto.medicalcare.activity.FlvAnchorActivity;
import com.seldeto.medicalcare.activity.FlvCategoryActivity;
import com.seldeto.medicalcare.activity.FlvCreateActivity;
import com.seldeto.medicalcare.activity.FlvEditActivity;
import com.seldeto.medicalcare.activity.FlvMyListActivity;
import com.seldeto.medicalcare.activity.FlvPlayActivity;
import com.seldeto.medicalcare.activity.FlvSpreadListActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.wxapi.PayActivity;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test names carry an FLV number, and FLV_3 and FLV_4 each have two tests; the helpers used
 * without a definition here (post, signUp, logIn, open, waitUntil, settle, startApp, newPhone,
 * tokenFails, inGallery, click, screenText) come from JobsTestBase.
 */
public class FlvJobsTest extends JobsTestBase {

    /** Signs a doctor up on the server (another device); returns the account id. */
    private static String doctor() {
        // Account type 1 is the one this test uses for doctors (FLV_6 signs a patient up with 0);
        // each call takes a fresh phone from newPhone, so two calls make two distinct accounts.
        return data(signUp(1, newPhone(), "123456")).get("id").getAsString();
    }

    /**
     * Unwraps the data member of a server reply; callers then read fields such as id, status or
     * objecttype from it.
     */
    private static JsonObject data(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }

    /** A seminar the author made on another device; extra fields as key, value pairs. */
    private static String seminar(String author, String title, String isplay, String... extra) {
        // The defaults give a free seminar (feetype 0) in category p101 whose intro is "简介" plus
        // the title; FLV_5 and FLV_6 look for that intro text, and FLV_3 looks for p101 in the
        // subscription list.
        String[] kv = {"title", title, "curuserid", author, "isplay", isplay, "objecttype", "3", "feetype", "0",
                "playdate", "2030-01-01 10:00:00", "isrecommend", "0", "flvcategoryid", "p101", "intro", "简介" + title};
        // Extras are copied after the defaults, so a key such as objecttype is sent twice; FLV_7
        // reads back objecttype 4 and feetype 1 for a seminar made with those extras, so the later
        // value is the one kept.
        String[] all = new String[kv.length + extra.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(extra, 0, all, kv.length, extra.length);
        return data(post("insertFlvSpread", all)).get("id").getAsString();
    }

    /** Follows the intent the screen just started, as the user sees it (left queued for a result). */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // peek leaves the intent queued, so a later getNextStartedActivity can still pop it and
        // hand it to receiveResult, as title and FLV_7 do.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The target screen is opened with the very intent that was started, so its extras reach
        // it unchanged.
        return open(screen, intent);
    }

    @Test
    public void FLV_1_browseLiveAndReplays() {
        // isplay 1 and 2 mark a live seminar and a replay; both belong to the same new doctor.
        String author = doctor();
        String live = seminar(author, "直播甲", "1");
        String replay = seminar(author, "回放乙", "2");
        MainActivity main = startApp();
        main.findViewById(R.id.btn_healtynews_live).performClick();
        FlvSpreadListActivity list = next(main, FlvSpreadListActivity.class);
        GridView grid = list.findViewById(R.id.head_grid_view);
        // The grid fills from an asynchronous reply, so the test waits for the replay's row before
        // reading the adapter.
        waitUntil("replays", () -> position(grid, replay) >= 0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Header rows are rendered as well, so the live seminar's title is found even though
            // it sits in a header rather than in a grid item.
            collectText(grid.getAdapter().getView(i, null, grid), shown);
        }
        assertTrue(shown.toString(), shown.indexOf("直播甲") >= 0 && shown.indexOf("回放乙") >= 0);
        int pos = position(grid, replay);
        // position is passed as both position and id; the listener reads the item from the adapter
        // and starts the play screen.
        grid.performItemClick(null, pos, pos);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(replay, play.getStringExtra("id"));
        // A seminar created with feetype 0 and no fee is started with an empty fee extra, not a
        // missing one.
        assertEquals("", play.getStringExtra("fee"));                            // a free seminar has no fee
        // the live seminar's header opens it too
        for (int i = 0; grid.getAdapter().getItem(i) == null; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            StringBuilder text = new StringBuilder();
            collectText(row, text);
            // Only the header whose text holds the live title is tapped, through its first child
            // view.
            if (text.indexOf("直播甲") >= 0) {
                ((ViewGroup) row).getChildAt(0).performClick();
            }
        }
        // Popping the queue here returns the intent from the header tap, since the earlier intent
        // was already popped.
        play = shadowOf(list).getNextStartedActivity();
        assertEquals(live, play.getStringExtra("id"));
        assertEquals("", play.getStringExtra("fee"));
    }

    @Test
    public void FLV_2_searchByTitle() {
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        String author = doctor();
        // Only this seminar contains "心脏"; it is limited to chosen members (objecttype 4) and
        // lists the logged-in user, with the trailing comma the member list uses.
        String mine = seminar(author, "搜索心脏讲座", "2", "objecttype", "4", "memberids", me + ",");
        seminar(author, "搜索肺部讲座", "2");
        FlvSpreadListActivity list = open(FlvSpreadListActivity.class, new Intent());
        list.findViewById(R.id.img_search).performClick();
        FlvSearchMainActivity main = next(list, FlvSearchMainActivity.class);
        main.findViewById(R.id.bar_et_search).performClick();
        FlvSearchActivity search = next(main, FlvSearchActivity.class);
        ((EditText) search.findViewById(R.id.bar_et_search)).setText("心脏");
        // The first search runs while the token fails; the assertion after it checks that the
        // failure also dismisses the waiting dialog.
        tokenFails(() -> search.findViewById(R.id.search_item).performClick());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());                 // the failed search ends its wait
        search.findViewById(R.id.search_item).performClick();
        ListView results = search.findViewById(R.id.live_list);
        waitUntil("results", () -> results.getAdapter() != null);
        // The lung seminar does not match "心脏", so exactly one result is expected.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(mine, play.getStringExtra("id"));
        // The user is in memberids, so the play intent carries isPeople set to true.
        assertTrue("chosen audience is checked", play.getBooleanExtra("isPeople", false));
    }

    /** Opens the seminar list as the health-circle tab does and taps the seminar with the given id. */
    private static FlvPlayActivity watch(String id) {
        // An empty intent matches how the health-circle tab starts the list.
        FlvSpreadListActivity list = open(FlvSpreadListActivity.class, new Intent());
        GridView grid = list.findViewById(R.id.head_grid_view);
        waitUntil("seminar in the list", () -> position(grid, id) >= 0);
        int pos = position(grid, id);
        grid.performItemClick(null, pos, pos);
        FlvPlayActivity play = next(list, FlvPlayActivity.class);
        // file_name is filled only once the seminar's details arrive, so a non-empty name marks
        // the screen as loaded.
        waitUntil("seminar loaded", () -> ((TextView) play.findViewById(R.id.file_name)).length() > 0);
        return play;
    }

    private static int position(GridView grid, String id) {
        // The adapter is null until the list's first reply arrives; the null check keeps waitUntil
        // polling instead of throwing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Header items are null or not FlvSpreadCustom and are skipped, so only real seminars
            // match the id.
            if (item instanceof FlvSpreadCustom && id.equals(((FlvSpreadCustom) item).getId())) {
                return i;
            }
        }
        // -1 means not listed yet, which the waitUntil conditions test for.
        return -1;
    }

    private static boolean playing(FlvPlayActivity play) {
        // The play button disappearing is what these tests take as playback having started.
        return play.findViewById(R.id.img_bt).getVisibility() == View.GONE;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // settle lets the work posted by the click run before the caller asserts.
        settle();
    }

    @Test
    public void FLV_3_subscribeToCategory() {
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        String id = seminar(doctor(), "分类讲座", "2");
        FlvPlayActivity play = watch(id);
        // lin_ding subscribes to the seminar's category, which is p101 by the seminar helper's
        // default.
        play.findViewById(R.id.lin_ding).performClick();
        waitUntil("subscribed", () -> post("findFlvUserRssList", "userid", me).contains("p101"));
        // subscribed to two other categories; the saved list fails to load on opening
        post("insertOrUpdateFlvUserrss", "userid", me, "flvcategoryid", "p102,p103,");
        String rss = com.seldeto.medicalcare.utils.UrlManager.FIND_FLVUSERRSSLIST;
        // Renaming the action in the static URL makes the list request fail on the next opening;
        // the failure toast then contains "rssDown".
        com.seldeto.medicalcare.utils.UrlManager.FIND_FLVUSERRSSLIST = rss.replace("findFlvUserRssList", "rssDown");
        try {
            play = watch(id);
            waitUntil("list failed", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("rssDown"));
        } finally {
            // The static field is shared by every test, so it is restored even when the wait
            // fails.
            com.seldeto.medicalcare.utils.UrlManager.FIND_FLVUSERRSSLIST = rss;
        }
        play.findViewById(R.id.lin_ding).performClick();
        // This tap comes after the failed load; the test waits only for its dialog to close.
        waitUntil("tap handled", () -> !ShadowDialog.getLatestDialog().isShowing());
        String saved = post("findFlvUserRssList", "userid", me);
        // The server list still holds p102 and p103, so the tap after the failed load did not
        // overwrite them.
        assertTrue(saved, saved.contains("p102") && saved.contains("p103"));
        play.findViewById(R.id.lin_ding).performClick();
        // A second tap adds p101 while keeping the two categories saved earlier.
        waitUntil("subscribed", () -> post("findFlvUserRssList", "userid", me).contains("p101"));
        saved = post("findFlvUserRssList", "userid", me);
        assertTrue(saved, saved.contains("p102") && saved.contains("p103"));
    }

    @Test
    public void FLV_4_watchPastPasswordGate() {
        logIn(0);
        // The replay has password abc and an origurl on the local machine, so playback has a
        // source to start.
        String id = seminar(doctor(), "加密回放", "2", "pwd", "abc", "origurl", "http://127.0.0.1:9/replay.mp4");
        FlvPlayActivity play = watch(id);
        assertTrue(screenText(play), screenText(play).contains("加密回放"));
        // Tapping play on a password seminar opens the password dialog instead of playing.
        play.findViewById(R.id.img_bt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.health_editor)).setText("abc");
        tap(ask, R.id.edit_dialog_ok);
        // With the right password the play button is hidden.
        assertTrue(playing(play));
    }

    private static String dialogTitle() {
        // Reads the message text of the dialog shown most recently, which the gate tests compare
        // with a string resource.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void FLV_4_gatesKeepSeminarLocked() {
        String author = doctor();
        // Three replays by the same author, each gated one way: a password, a fee of 10, and an
        // audience of one other doctor.
        String locked = seminar(author, "加密", "2", "pwd", "abc", "origurl", "http://127.0.0.1:9/a.mp4");
        String paid = seminar(author, "付费", "2", "feetype", "1", "fee", "10", "origurl", "http://127.0.0.1:9/b.mp4");
        String chosen = seminar(author, "指定", "2", "objecttype", "4", "memberids", doctor() + ",", "origurl", "http://127.0.0.1:9/c.mp4");
        // a guest is asked to log in
        startApp();
        FlvPlayActivity play = watch(locked);
        play.findViewById(R.id.img_bt).performClick();
        assertEquals(text(R.string.text_live_title_login), dialogTitle());
        // Confirming the login prompt starts the login screen from the play screen.
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        assertEquals(Me_LogInActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        // follow asks a guest to log in too, and works on the same screen once logged in
        play.findViewById(R.id.lin_focus).performClick();
        // Follow takes the same route as play for a guest.
        assertEquals(Me_LogInActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        logIn(0);
        play.findViewById(R.id.lin_focus).performClick();
        TextView follow = play.findViewById(R.id.tx_focus);
        // After logging in on the same screen, the follow label changes to the del_focus text once
        // the server answers.
        waitUntil("followed", () -> text(R.string.del_focus).equals(follow.getText().toString()));
        // a wrong password is refused
        play = watch(locked);
        play.findViewById(R.id.img_bt).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.health_editor)).setText("abd");
        tap(ShadowDialog.getLatestDialog(), R.id.edit_dialog_ok);
        assertEquals(text(R.string.live_Password_err), ShadowToast.getTextOfLatestToast());
        assertFalse(playing(play));
        // a paid seminar shared in chat (id only) asks for payment, and billing never pays
        play = open(FlvPlayActivity.class, new Intent().putExtra("id", paid));
        play.findViewById(R.id.img_bt).performClick();
        assertEquals(text(R.string.text_live_title), dialogTitle());
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        PayActivity pay = next(play, PayActivity.class);
        pay.findViewById(R.id.btn_pay_wechat).performClick();
        // There is no WeChat app here, so the pay screen shows pay_no_wechat and does not pay.
        assertEquals(text(R.string.pay_no_wechat), ShadowToast.getTextOfLatestToast());
        pay.finish();
        // Robolectric does not deliver the pay screen's result by itself, so its result code is
        // handed back to the play screen, which still must not play.
        shadowOf(play).receiveResult(new Intent(play, PayActivity.class), shadowOf(pay).getResultCode(), null);
        assertFalse(playing(play));
        // a seminar for chosen members refuses others
        play = open(FlvPlayActivity.class, new Intent().putExtra("id", chosen));
        play.findViewById(R.id.img_bt).performClick();
        // The logged-in user is not in memberids, so the audience dialog appears and playback
        // stays off.
        assertEquals(text(R.string.text_live_people), dialogTitle());
        assertFalse(playing(play));
    }

    @Test
    public void FLV_5_introDocumentsAndComments() {
        logIn(0);
        String id = seminar(doctor(), "糖尿病讲座", "2");
        // This comment is stored before the screen opens, so the comments tab starts with one row.
        post("insertFlvSpreadComment", "flvspreadid", id, "content", "早前评论", "userid", doctor());
        FlvPlayActivity play = watch(id);
        assertTrue(screenText(play), screenText(play).contains("简介糖尿病讲座"));
        play.findViewById(R.id.tx_doc).performClick();
        WebView docs = play.findViewById(R.id.wv_mycorpus);
        // The documents tab loads an attachment page whose URL ends with this seminar's id.
        assertTrue(shadowOf(docs).getLastLoadedUrl().endsWith("findAttachmentList.action?id=" + id));
        play.findViewById(R.id.tx_commin).performClick();
        ListView comments = play.findViewById(R.id.comminListView);
        assertEquals(1, comments.getAdapter().getCount());
        play.findViewById(R.id.edit_tx).performClick();
        Dialog say = ShadowDialog.getLatestDialog();
        ((EditText) say.findViewById(R.id.health_editor)).setText("很有帮助");
        say.findViewById(R.id.comment_send).performClick();
        // Sending adds the new comment to the same list, bringing it to two rows.
        waitUntil("comment listed", () -> comments.getAdapter().getCount() == 2);
        // The server's seminar record contains the new comment text.
        assertTrue(post("findFlvSpreadCustom", "id", id).contains("很有帮助"));
    }

    @Test
    public void FLV_9_listAndDeleteMySeminars() {
        logIn(1);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // MeFra's entry (me_mycollect_vidoe) starts this screen with no extras
        FlvMyListActivity mine = open(FlvMyListActivity.class, new Intent());
        ListView list = mine.findViewById(R.id.list_view);
        // The list is hidden while the user has no seminars.
        waitUntil("empty list", () -> list.getVisibility() == View.GONE);
        seminar(me, "我的一", "2");
        String two = seminar(me, "我的二", "2");
        seminar(doctor(), "别人的", "2");
        // The screen reloads on the "fresh" broadcast; the other doctor's seminar is not shown, so
        // the count is two.
        mine.sendBroadcast(new Intent("fresh"));
        waitUntil("my seminars", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        // The order of the two rows is not assumed; the row holding "我的二" is found and
        // long-pressed.
        int pos = ((FlvSpreadCustom) list.getAdapter().getItem(0)).getId().equals(two) ? 0 : 1;
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        waitUntil("deleted", () -> list.getAdapter().getCount() == 1);
        // After the delete, looking the id up on the server returns the "未找到记录" reply.
        assertTrue(post("findFlvSpreadCustom", "id", two).contains("未找到记录"));
        // a closed list stops listening for refreshes
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("fresh")).size();
        org.robolectric.Robolectric.buildActivity(FlvMyListActivity.class).setup().destroy();
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("fresh")).size());
    }

    /** A doctor whose certification the operator has passed, logged in; returns the id. */
    private static String certifiedDoctor() {
        // Logs in as account type 1, stores a certification record and marks it passed with ispass
        // 1.
        logIn(1);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        post("insertOrUpdateDocSqc", "doctorid", me, "practiceNum", "P1", "docName", "医生");
        post("updateDocSqc", "doctorid", me, "ispass", "1");
        // Grants camera, storage and audio permissions, so the create and broadcast screens'
        // permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return me;
    }

    /** Sets the seminar's title through the field editor. */
    private static void title(FlvCreateActivity create, String title) {
        create.findViewById(R.id.rel_title).performClick();
        // next leaves the editor's intent queued, and the last line pops it to pair it with the
        // editor's result.
        FlvEditActivity edit = next(create, FlvEditActivity.class);
        ((EditText) edit.findViewById(R.id.edit_title)).setText(title);
        edit.findViewById(R.id.btn_send).performClick();
        // The editor's result code and intent are delivered to create by hand through
        // receiveResult.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void FLV_7_createSeminar() throws Exception {
        String me = certifiedDoctor();
        FlvMyListActivity mine = open(FlvMyListActivity.class, new Intent());
        mine.findViewById(R.id.btn_send).performClick();
        FlvCreateActivity create = next(mine, FlvCreateActivity.class);
        // title through the field editor
        title(create, "新建研讨会");
        // start time from the picker
        create.findViewById(R.id.rel_time).performClick();
        // settle lets the picker fragment be added, so it can be found by its tag "all".
        settle();
        Dialog picker = ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("all")).getDialog();
        // The picker's button labelled 确定 is found by its text anywhere in the dialog's views.
        clickText(picker.getWindow().getDecorView(), "确定");
        String time = ((TextView) create.findViewById(R.id.tx_time)).getText().toString();
        // The chosen time is shown as yyyy-MM-dd HH:mm:ss, which FLV_7 later compares with the
        // stored playdate.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // cover picked from the gallery
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // Writes a 40 by 30 JPEG to the cache directory so the gallery has a real image to
            // return.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        inGallery(cover.getPath());
        // Drops one queued intent from create, so the intent popped after btn_choose is the
        // gallery pick.
        shadowOf(create).getNextStartedActivity();
        create.findViewById(R.id.rel_sur).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose).performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        // The result points at item 1 under the pick's content URI, such as the pick's data with
        // "/1" appended.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));
        // audience from the five-choice menu, which keeps the chat menu's own rows hidden
        create.findViewById(R.id.rel_open_all).performClick();
        Dialog audience = ShadowDialog.getLatestDialog();
        // The forward row belongs to the chat menu that shares this layout and is hidden here.
        assertEquals(View.GONE, audience.findViewById(R.id.forward).getVisibility());
        // The send row sets the audience that is stored as objecttype 2, as checked below.
        audience.findViewById(R.id.send).performClick();
        // category from the category screen
        create.findViewById(R.id.rel_live_kind).performClick();
        FlvCategoryActivity kinds = next(create, FlvCategoryActivity.class);
        ListView kindList = kinds.findViewById(R.id.list_live_fra);
        waitUntil("categories", () -> kindList.getAdapter() != null && kindList.getAdapter().getCount() > 0);
        kindList.performItemClick(null, 0, 0);
        // The category screen's result is handed back with the intent still queued on create from
        // next.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), shadowOf(kinds).getResultCode(), shadowOf(kinds).getResultIntent());
        create.findViewById(R.id.btn_send).performClick();
        // The new seminar is saved asynchronously, so the test polls the creator's list until the
        // title appears.
        waitUntil("created", () -> post("findFlvSpreadCustomList", "createuserid", me, "currentuserid", me).contains("新建研讨会"));
        JsonObject made = JsonParser.parseString(post("findFlvSpreadCustomList", "createuserid", me, "currentuserid", me))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("新建研讨会", made.get("title").getAsString());
        assertEquals(time, made.get("playdate").getAsString());
        assertEquals("2", made.get("objecttype").getAsString());
        // A cover and a category were chosen, so the record carries coverurl and flvCategoryName.
        assertTrue(made.has("coverurl") && made.has("flvCategoryName"));
        // editing only the title keeps a paid, chosen-audience seminar's audience, fee and home-page choice
        String paid = seminar(me, "收费研讨会", "2", "objecttype", "4", "memberids", doctor() + ",", "feetype", "1", "fee", "9");
        FlvCreateActivity change = open(FlvCreateActivity.class, new Intent().putExtra("isEdit", true).putExtra("id", paid));
        // Waits until the edit screen shows the loaded title, so the change is made to loaded
        // values.
        waitUntil("loaded", () -> text(change, R.id.tx_title).equals("收费研讨会"));
        title(change, "改名研讨会");
        change.findViewById(R.id.btn_send).performClick();
        waitUntil("saved", () -> post("findFlvSpreadCustom", "id", paid).contains("改名研讨会"));
        JsonObject saved = data(post("findFlvSpreadCustom", "id", paid));
        // Joins objecttype, feetype and isrecommend, so "4 1 0" means audience, fee type and
        // home-page choice survived a title-only edit.
        assertEquals("4 1 0", saved.get("objecttype").getAsString() + " " + saved.get("feetype").getAsString() + " " + saved.get("isrecommend").getAsString());
    }

    @Test
    public void FLV_8_broadcastAndStop() {
        String me = certifiedDoctor();
        // The live seminar is made directly on the server; recordtype 1 and isrecommend 1 are set
        // here, and the reply supplies pushurl and id.
        JsonObject made = data(post("insertFlvSpread", "title", "现场直播", "curuserid", me, "isplay", "1", "objecttype", "3",
                "feetype", "0", "playdate", "2030-01-01 10:00:00", "isrecommend", "1", "flvcategoryid", "p101", "recordtype", "1"));
        // what FlvCreateActivity hands on after the seminar is created
        Bundle live = new Bundle();
        // Server values fill seven keys; the four keys below are empty strings, so every key the
        // anchor screen reads is present.
        for (String k : new String[]{"title", "playdate", "objecttype", "feetype", "id", "isrecommend", "flvcategoryid"}) {
            live.putString(k, made.get(k).getAsString());
        }
        for (String k : new String[]{"memberids", "free", "pwd", "intro"}) {
            live.putString(k, "");
        }
        FlvMyListActivity mine = open(FlvMyListActivity.class, new Intent());
        // startLive starts the anchor screen from the list with the push URL and the bundle; the
        // next line opens it with that intent.
        FlvAnchorActivity.startLive(mine, made.get("pushurl").getAsString(), live);
        FlvAnchorActivity anchor = open(FlvAnchorActivity.class, shadowOf(mine).getNextStartedActivity());
        anchor.findViewById(R.id.tx_start).performClick();
        // Streaming has begun once the "开始直播" toast appears.
        waitUntil("streaming", () -> "开始直播".equals(ShadowToast.getTextOfLatestToast()));
        anchor.findViewById(R.id.img_screen).performClick();                    // this machine has no /sdcard to save it in
        settle();
        // The screenshot cannot be saved, so the anchor screen shows comm_fail.
        assertEquals(anchor.getString(R.string.comm_fail), ShadowToast.getTextOfLatestToast());
        anchor.findViewById(R.id.lin_stop).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        // Confirming stop finishes the anchor screen once the server reply arrives.
        waitUntil("stopped", anchor::isFinishing);
        assertEquals(FlvMyListActivity.class.getName(), shadowOf(anchor).getNextStartedActivity().getComponent().getClassName());
        // The server marks the stopped seminar with status 0.
        assertEquals("0", data(post("findFlvSpreadCustom", "id", made.get("id").getAsString())).get("status").getAsString());
    }

    private static void clickText(View view, String text) {
        // Clicks every TextView whose text matches, not just the first, walking the views depth
        // first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
        // settle runs after every view visited, so each click's posted work has run before the
        // walk goes on.
        settle();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // An EditText or Button is also a TextView, so its text is collected; each text ends
            // with a newline.
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void FLV_3_categoryPage() {
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // The user starts subscribed to p102 only, which the rss screen lists as "健康讲座".
        post("insertOrUpdateFlvUserrss", "userid", me, "flvcategoryid", "p102,");
        FlvSpreadListActivity list = open(FlvSpreadListActivity.class, new Intent());
        list.findViewById(R.id.img_search).performClick();
        FlvSearchMainActivity main = next(list, FlvSearchMainActivity.class);
        main.findViewById(R.id.img_subscribe).performClick();
        com.seldeto.medicalcare.activity.FlvRssActivity rss = next(main, com.seldeto.medicalcare.activity.FlvRssActivity.class);
        GridView mine = rss.findViewById(R.id.vgv);
        ListView kinds = rss.findViewById(R.id.list_live_fra);
        // The page is ready when the user's grid has one category and the category list has two
        // rows.
        waitUntil("categories", () -> mine.getCount() == 1 && kinds.getAdapter() != null && kinds.getAdapter().getCount() == 2);
        assertEquals("健康讲座", mine.getAdapter().getItem(0));
        // edit: add both categories of the first group, drop the old one and the first new one
        rss.findViewById(R.id.btn_send).performClick();
        kinds.performItemClick(null, 1, 1);
        kinds.performItemClick(null, 0, 0);
        kinds.performItemClick(null, 0, 0);
        // After the taps the grid holds the old category and the two added from the first group.
        assertEquals(3, mine.getCount());
        // Position 2 is removed before position 0 so the first removal does not shift the second.
        mine.performItemClick(null, 2, 2);
        mine.performItemClick(null, 0, 0);
        rss.findViewById(R.id.btn_send).performClick();
        waitUntil("saved", () -> text(R.string.update_category_success).equals(ShadowToast.getTextOfLatestToast()));
        String saved = post("findFlvUserRssList", "userid", me);
        // Only p103 remains, so removing the old p102 and the first added p101 was saved.
        assertTrue(saved, saved.contains("p103") && !saved.contains("p101") && !saved.contains("p102"));
    }

    @Test
    public void FLV_6_shareSeminar() {
        String seminar = seminar(doctor(), "高血压讲座", "2");
        String friendPhone = newPhone(), phone = newPhone();
        String friend = data(signUp(1, friendPhone, "123456")).get("id").getAsString();
        // The friend is a doctor (type 1) and the sharer a patient (type 0), each with a fresh
        // phone.
        String me = data(signUp(0, phone, "123456")).get("id").getAsString();
        // the patient follows this doctor: the doctor is among the contacts a patient may share to
        post("insertChatContactMedical", "currentuserid", me, "memberuserid", friend);
        signIn(phone, me, false);
        // Waits until the contact list has synced, so the friend picker can list the doctor.
        waitUntil("contacts", () -> HtkHelper.getInstance().getContactMsg(friend) != null);
        FlvPlayActivity play = watch(seminar);
        play.findViewById(R.id.tx_commin).performClick();
        play.findViewById(R.id.img_share).performClick();
        // The share sheet intent is kept and copied for each opening of WXEntryActivity below.
        Intent sheet = shadowOf(play).getNextStartedActivity();
        // no WeChat app on this phone: nothing is sent and the sheet stays
        com.seldeto.medicalcare.wxapi.WXEntryActivity wx = open(com.seldeto.medicalcare.wxapi.WXEntryActivity.class, new Intent(sheet));
        wx.findViewById(R.id.rl_shareto_wxfriend).performClick();
        waitUntil("no WeChat", () -> text(R.string.healthy_sharetoWXtips).equals(ShadowToast.getTextOfLatestToast()));
        // With WeChat missing, the sheet shows healthy_sharetoWXtips and stays open.
        assertFalse(wx.isFinishing());
        // to a friend in chat
        wx.findViewById(R.id.rl_shareto_myFriend).performClick();
        Intent pick = shadowOf(wx).getNextStartedActivity();
        com.seldeto.medicalcare.activity.ContactFeirndSelectActivity friends = open(com.seldeto.medicalcare.activity.ContactFeirndSelectActivity.class, new Intent(pick));
        ((ListView) friends.findViewById(R.id.li_business_card)).performItemClick(null, 0, 0);
        shadowOf(wx).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        // Returning the picker's result to the sheet sends the share and finishes the sheet.
        assertTrue(wx.isFinishing());
        // to the health circle
        wx = open(com.seldeto.medicalcare.wxapi.WXEntryActivity.class, new Intent(sheet));
        wx.findViewById(R.id.rl_shareto_healthycirle).performClick();
        Intent circle = shadowOf(wx).getNextStartedActivity();
        com.seldeto.medicalcare.activity.HealthNews_ShareActivity share = open(com.seldeto.medicalcare.activity.HealthNews_ShareActivity.class, new Intent(circle));
        ((EditText) share.findViewById(R.id.healthnews_share_Editor)).setText("值得一看");
        share.findViewById(R.id.btn_send).performClick();
        // The health-circle screen finishes once the post is saved.
        waitUntil("shared to the circle", share::isFinishing);
        String topics = post("findTopicListByMyAndFreindid", "currentuserid", me, "operatetype", "1", "page", "1", "rows", "10");
        // The topic list holds the typed text and the seminar id.
        assertTrue(topics, topics.contains("值得一看") && topics.contains(seminar));
        // the circle share messages nobody: the only chat is the doctor's
        assertEquals(1, com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).queryRecentContactsBlock().size());
        // the friend taps the shared seminar in the chat
        HtkHelper.getInstance().logout();
        signIn(friendPhone, friend, true);
        // chatType 1 with userId set to the patient opens the doctor's chat with that patient.
        com.seldeto.medicalcare.activity.ChatActivity chat = open(com.seldeto.medicalcare.activity.ChatActivity.class, new Intent().putExtra("userId", me).putExtra("chatType", 1));
        ListView rows = ((com.seldeto.medicalcare.widget.ChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        StringBuilder shown = new StringBuilder();
        collectText(row, shown);
        assertTrue(shown.toString(), shown.indexOf("高血压讲座") >= 0);
        // The message row shows both the seminar title and its intro.
        assertTrue(shown.toString(), shown.indexOf("简介高血压讲座") >= 0);
        row.findViewById(R.id.bubble).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        // Tapping the message bubble opens the play screen for the shared seminar.
        assertEquals(FlvPlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(seminar, opened.getStringExtra("id"));
    }

    @Test
    public void FLV_10_createLiveRoom() {
        String base = com.seldeto.medicalcare.utils.UrlManager.BASE_HTTP;
        System.setProperty("medicalcare.vcloud", base.substring(0, base.length() - "/app/".length()) + "/appdemo");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        // A fixed device id is set so the stored room can be checked against it.
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000010");
        // Rooms stored earlier are counted, so the one this test makes is at index before.
        int before = com.seldeto.medicalcare.server.StubServer.stored("liveRoom").size();
        com.seldeto.medicalcare.activity.Me_liveRadioActivity radio = open(com.seldeto.medicalcare.activity.Me_liveRadioActivity.class, new Intent());
        click(radio, R.id.radioHD);
        click(radio, R.id.constact_sendmsg);
        waitUntil("room", () -> com.seldeto.medicalcare.server.StubServer.stored("liveRoom").size() > before);
        settle();
        assertEquals("860000000000010", com.seldeto.medicalcare.server.StubServer.stored("liveRoom").get(before).get("deviceid"));
        // No toast was shown, so the reply was treated as a created room.
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // the reply was read as a created room, not an error
        Intent live = shadowOf(radio).getNextStartedActivity();
        assertEquals(FlvAnchorActivity.class.getName(), live.getComponent().getClassName());
        // The push URL ends with "/live/" and the id of the stored room.
        assertTrue(live.getStringExtra("pushUrl"), live.getStringExtra("pushUrl").endsWith("/live/" + com.seldeto.medicalcare.server.StubServer.stored("liveRoom").get(before).get("id")));
    }

    /** Logs an existing user in through the login screen. */
    private static void signIn(String phone, String id, boolean doctor) {
        startApp();
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        // Doctors log in on the doctor tab; patients use the default tab.
        if (doctor) {
            login.findViewById(R.id.tv_login_doctor).performClick();
        }
        ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The password is always "123456", the one every signUp here uses; the wait ends once the
        // app's current user id is the expected account.
        waitUntil("login", () -> id.equals(HtkHelper.getInstance().getCurrentUsernID()));
        settle();
    }
}
