package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.seldeto.medicalcare.activity.FlvMyListActivity;
import com.seldeto.medicalcare.activity.FlvPlayActivity;
import com.seldeto.medicalcare.activity.FlvSpreadListActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.wxapi.PayActivity;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FlvJobsTest extends JobsTestBase {

    /** Signs a doctor up on the server (another device); returns the account id. */
    private static String doctor() {
        return data(signUp(1, newPhone(), "123456")).get("id").getAsString();
    }

    private static JsonObject data(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }

    /** A seminar the author made on another device; extra fields as key, value pairs. */
    private static String seminar(String author, String title, String isplay, String... extra) {
        String[] kv = {"title", title, "curuserid", author, "isplay", isplay, "objecttype", "3", "feetype", "0",
                "playdate", "2030-01-01 10:00:00", "isrecommend", "0", "flvcategoryid", "p101", "intro", "简介" + title};
        String[] all = new String[kv.length + extra.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(extra, 0, all, kv.length, extra.length);
        return data(post("insertFlvSpread", all)).get("id").getAsString();
    }

    /** Follows the intent the screen just started, as the user sees it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    @Test
    public void FLV_1_browseLiveAndReplays() {
        String author = doctor();
        seminar(author, "直播甲", "1");
        String replay = seminar(author, "回放乙", "2");
        MainActivity main = startApp();
        main.findViewById(R.id.btn_healtynews_live).performClick();
        FlvSpreadListActivity list = next(main, FlvSpreadListActivity.class);
        waitUntil("replays", () -> screenText(list).contains("回放乙"));
        String text = screenText(list);
        assertTrue(text, text.contains("直播甲"));
        GridView grid = list.findViewById(R.id.head_grid_view);
        int pos = position(grid, replay);
        grid.performItemClick(null, pos, pos);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(replay, play.getStringExtra("id"));
    }

    @Test
    public void FLV_2_searchByTitle() {
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        String author = doctor();
        String mine = seminar(author, "搜索心脏讲座", "2", "objecttype", "4", "memberids", me + ",");
        seminar(author, "搜索肺部讲座", "2");
        FlvSpreadListActivity list = open(FlvSpreadListActivity.class, new Intent());
        list.findViewById(R.id.img_search).performClick();
        FlvSearchMainActivity main = next(list, FlvSearchMainActivity.class);
        main.findViewById(R.id.bar_et_search).performClick();
        FlvSearchActivity search = next(main, FlvSearchActivity.class);
        ((EditText) search.findViewById(R.id.bar_et_search)).setText("心脏");
        search.findViewById(R.id.search_item).performClick();
        ListView results = search.findViewById(R.id.live_list);
        waitUntil("results", () -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(mine, play.getStringExtra("id"));
        assertTrue("chosen audience is checked", play.getBooleanExtra("isPeople", false));
    }

    /** Opens the seminar list as the health-circle tab does and taps the seminar with the given id. */
    private static FlvPlayActivity watch(String id) {
        FlvSpreadListActivity list = open(FlvSpreadListActivity.class, new Intent());
        GridView grid = list.findViewById(R.id.head_grid_view);
        waitUntil("seminar in the list", () -> position(grid, id) >= 0);
        int pos = position(grid, id);
        grid.performItemClick(null, pos, pos);
        FlvPlayActivity play = next(list, FlvPlayActivity.class);
        waitUntil("seminar loaded", () -> ((TextView) play.findViewById(R.id.file_name)).length() > 0);
        return play;
    }

    private static int position(GridView grid, String id) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof FlvSpreadCustom && id.equals(((FlvSpreadCustom) item).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean playing(FlvPlayActivity play) {
        return play.findViewById(R.id.img_bt).getVisibility() == View.GONE;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    @Test
    public void FLV_4_watchPastPasswordGate() {
        logIn(0);
        String id = seminar(doctor(), "加密回放", "2", "pwd", "abc", "origurl", "http://127.0.0.1:9/replay.mp4");
        FlvPlayActivity play = watch(id);
        assertTrue(screenText(play), screenText(play).contains("加密回放"));
        play.findViewById(R.id.img_bt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.health_editor)).setText("abc");
        tap(ask, R.id.edit_dialog_ok);
        assertTrue(playing(play));
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void FLV_4_gatesKeepSeminarLocked() {
        String author = doctor();
        String locked = seminar(author, "加密", "2", "pwd", "abc", "origurl", "http://127.0.0.1:9/a.mp4");
        String paid = seminar(author, "付费", "2", "feetype", "1", "fee", "10", "origurl", "http://127.0.0.1:9/b.mp4");
        String chosen = seminar(author, "指定", "2", "objecttype", "4", "memberids", doctor() + ",", "origurl", "http://127.0.0.1:9/c.mp4");
        // a guest is asked to log in
        startApp();
        FlvPlayActivity play = watch(locked);
        play.findViewById(R.id.img_bt).performClick();
        assertEquals(text(R.string.text_live_title_login), dialogTitle());
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        assertEquals(Me_LogInActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        logIn(0);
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
        assertEquals(text(R.string.pay_no_wechat), ShadowToast.getTextOfLatestToast());
        pay.finish();
        shadowOf(play).receiveResult(new Intent(play, PayActivity.class), shadowOf(pay).getResultCode(), null);
        assertFalse(playing(play));
        // a seminar for chosen members refuses others
        play = open(FlvPlayActivity.class, new Intent().putExtra("id", chosen));
        play.findViewById(R.id.img_bt).performClick();
        assertEquals(text(R.string.text_live_people), dialogTitle());
        assertFalse(playing(play));
    }

    @Test
    public void FLV_5_introDocumentsAndComments() {
        logIn(0);
        String id = seminar(doctor(), "糖尿病讲座", "2");
        post("insertFlvSpreadComment", "flvspreadid", id, "content", "早前评论", "userid", doctor());
        FlvPlayActivity play = watch(id);
        assertTrue(screenText(play), screenText(play).contains("简介糖尿病讲座"));
        play.findViewById(R.id.tx_doc).performClick();
        WebView docs = play.findViewById(R.id.wv_mycorpus);
        assertTrue(shadowOf(docs).getLastLoadedUrl().endsWith("findAttachmentList.action?id=" + id));
        play.findViewById(R.id.tx_commin).performClick();
        ListView comments = play.findViewById(R.id.comminListView);
        assertEquals(1, comments.getAdapter().getCount());
        play.findViewById(R.id.edit_tx).performClick();
        Dialog say = ShadowDialog.getLatestDialog();
        ((EditText) say.findViewById(R.id.health_editor)).setText("很有帮助");
        say.findViewById(R.id.comment_send).performClick();
        waitUntil("comment listed", () -> comments.getAdapter().getCount() == 2);
        assertTrue(post("findFlvSpreadCustom", "id", id).contains("很有帮助"));
    }

    @Test
    public void FLV_9_listAndDeleteMySeminars() {
        logIn(1);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // MeFra's entry (me_mycollect_vidoe) starts this screen with no extras
        FlvMyListActivity mine = open(FlvMyListActivity.class, new Intent());
        ListView list = mine.findViewById(R.id.list_view);
        assertEquals(View.GONE, list.getVisibility());
        seminar(me, "我的一", "2");
        String two = seminar(me, "我的二", "2");
        seminar(doctor(), "别人的", "2");
        mine.sendBroadcast(new Intent("fresh"));
        waitUntil("my seminars", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        int pos = ((FlvSpreadCustom) list.getAdapter().getItem(0)).getId().equals(two) ? 0 : 1;
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        tap(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        waitUntil("deleted", () -> list.getAdapter().getCount() == 1);
        assertTrue(post("findFlvSpreadCustom", "id", two).contains("未找到记录"));
    }
}
