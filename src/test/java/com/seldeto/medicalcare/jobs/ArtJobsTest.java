/*
 * Robolectric tests that drive the health-news, favourites, corpus and sharing screens with real
 * clicks, then check both the screen text and the server state read back through post. The helpers
 * build on each other: openNews logs in and opens the news list from the main screen, openArticle
 * taps the newest row, and corpusArticle opens an article from openCorpus. started captures the
 * screen an action launches, and forResult runs such a screen and hands its result back, nesting
 * for chains of screens. Several tests rewrite a static UrlManager endpoint to force a failure and
 * restore it in a finally block, because that field is shared with every later test.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.ConversationHealthNewsActivity;
import com.seldeto.medicalcare.activity.HealthNewsActivity;
import com.seldeto.medicalcare.activity.HealthNews_ShareActivity;
import com.seldeto.medicalcare.activity.HealthNews_WebContentActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_CollectListViewActivity;
import com.seldeto.medicalcare.activity.Me_MyCorpusActivity;
import com.seldeto.medicalcare.activity.Me_MyCorpusDetailsActivity;
import com.seldeto.medicalcare.activity.Me_MyCorpusEditorActivity;
import com.seldeto.medicalcare.activity.PowerSetActivity;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.seldeto.medicalcare.wxapi.WXEntryActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.seldeto.medicalcare.widget.viewpager.ImagePagerActivity;
import com.seldeto.medicalcare.widget.DraggableGridView.DraggableGridViewSampleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArtJobsTest extends JobsTestBase {

    /** Logged in as the given role, opens the news list from the health-circle tab as the user does. */
    private static HealthNewsActivity openNews(int type) {
        logIn(type);
        MainActivity main = startApp();
        HealthNewsActivity news = open(HealthNewsActivity.class, started(main, () -> main.findViewById(R.id.btn_healtynews).performClick()));
        // Waiting for a known title means later reads of the list do not race the first load.
        waitUntil("articles", () -> screenText(news).contains("春季养生小常识"));
        return news;
    }

    @Test
    public void ART_1_browseNewsList() {
        HealthNewsActivity news = openNews(1);
        String text = screenText(news);
        // The indexOf comparison checks order as well as presence: the hypertension article must
        // appear above the spring one, which matches openArticle taking the newest row.
        assertTrue(text, text.contains("医疗资讯") && text.indexOf("高血压的预防与管理") < text.indexOf("春季养生小常识"));
        // The refresh callback is called directly instead of through a pull gesture, and settle
        // lets its reply land before the list is read again.
        news.onRefresh();
        settle();
        assertTrue(screenText(news).contains("高血压的预防与管理"));
        // Finishing this instance makes each reopen below build a fresh screen from a copy of the
        // same intent.
        news.finish();
        // reopened over the saved articles while the first page fails: the wait ends
        String articles = UrlManager.FIND_ARTICLE_LIST;
        try {
            // Renaming the action makes the first-page request fail while everything else still
            // works.
            UrlManager.FIND_ARTICLE_LIST = articles.replace("findArticleList", "articlesDown");
            // Without the reset, an earlier toast would satisfy the wait on the next line at once.
            ShadowToast.reset();
            HealthNewsActivity failed = open(HealthNewsActivity.class, new Intent(news.getIntent()));
            waitUntil("error", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(View.GONE, failed.findViewById(R.id.rl_wait).getVisibility());
            // The articles loaded before stay on screen when the fresh request fails.
            assertTrue(screenText(failed).contains("春季养生小常识"));
            // the server answers an empty first page: the saved articles go
            UrlManager.FIND_ARTICLE_LIST = articles.replace("findArticleList", "findUserfavoriteListByUserId");
            HealthNewsActivity empty = open(HealthNewsActivity.class, new Intent(news.getIntent()));
            waitUntil("no articles", () -> empty.findViewById(R.id.xlist).getVisibility() == View.GONE);
            assertEquals(View.GONE, empty.findViewById(R.id.rl_wait).getVisibility());
            // An empty page hides the list and the wait view and shows the tips view instead.
            assertEquals(View.VISIBLE, empty.findViewById(R.id.appointment_tips).getVisibility());
            assertFalse(screenText(empty).contains("春季养生小常识"));
        } finally {
            UrlManager.FIND_ARTICLE_LIST = articles;
        }
    }

    @Test
    public void ART_2_chooseCategories() {
        HealthNewsActivity news = openNews(0);
        DraggableGridViewSampleActivity grid = open(DraggableGridViewSampleActivity.class, started(news, () -> news.findViewById(R.id.btn_send).performClick()));
        GridView mine = grid.findViewById(R.id.vgv), others = grid.findViewById(R.id.vgv1);
        // The other-categories grid must hold all three categories before any are tapped.
        waitUntil("categories", () -> others.getCount() == 3);
        // The button is clicked once before the taps and once after them; the second click is the
        // one that saves, as the wait on the server shows.
        grid.findViewById(R.id.btn_send).performClick();
        // Position 1 is tapped before position 0, so the later checks expect c001 and c002 to be
        // chosen and c003 to stay unchosen.
        others.performItemClick(null, 1, 0);
        others.performItemClick(null, 0, 0);
        assertEquals(2, mine.getCount());
        grid.findViewById(R.id.btn_send).performClick();
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // Saving is asynchronous, so the subscription list is polled until c002 appears.
        waitUntil("saved", () -> post("findResArticleuserrssListByUserid", "userid", me).contains("c002"));
        String rss = post("findResArticleuserrssListByUserid", "userid", me);
        assertTrue(rss, rss.contains("c001") && !rss.contains("c003"));
    }

    /** Opens the first article of the list (the newest) as the user taps it. */
    private static HealthNews_WebContentActivity openArticle(HealthNewsActivity news) {
        RefreshListView list = news.findViewById(R.id.xlist);
        // Position 1 is the first article row, because row 0 of this list is not an article.
        HealthNews_WebContentActivity page = open(HealthNews_WebContentActivity.class, started(news, () -> list.performItemClick(null, 1, 0)));
        waitUntil("article", () -> screenText(page).contains("疾病预防"));
        return page;
    }

    /** The screen the action starts (waiting for the replies it needs first). */
    private static Intent started(Activity from, Runnable action) {
        // Queued launch intents from earlier actions are drained first, so the intent returned
        // belongs to this action only. The loop body is empty on purpose.
        while (shadowOf(from).getNextStartedActivity() != null) {
        }
        action.run();
        // peek does not consume the intent, so the get on the next line still returns it.
        waitUntil("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static long count(String reply, String key) {
        // Reads the first numeric JSON field with this key. For example, a reply holding
        // "readcount":7 gives 7, and a missing field fails the test with the reply as its message.
        Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(reply);
        assertTrue(reply, m.find());
        return Long.parseLong(m.group(1));
    }

    /** The id in a stand-in reply such as appregist's. */
    private static String idOf(String reply) {
        // Takes the first string-valued "id" field in the reply.
        Matcher m = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    @Test
    public void ART_3_readArticle() throws Exception {
        // A second user is registered so that the article's only comment belongs to someone other
        // than the reader.
        String other = idOf(signUp(0, newPhone(), "123456"));
        post("insertArticlecomment", "userid", other, "articleid", "a002", "context", "写得好");
        // The read count is taken before the article is opened, so the later rise shows that
        // opening it was counted.
        long reads = count(post("queryarticlebyid", "id", "a002"), "readcount");
        HealthNews_WebContentActivity page = openArticle(openNews(0));
        String text = screenText(page);
        assertTrue(text, text.contains("高血压的预防与管理") && text.contains("来源： 健康资讯"));
        WebView web = page.findViewById(R.id.webView);
        // The page body comes from the server's browse action for article a002, not from text
        // built into the app.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("findArticleContextBrowseById.action?id=a002"));
        waitUntil("read counted", () -> count(post("queryarticlebyid", "id", "a002"), "readcount") > reads);
        // a tap on an image in the page: the bridge the page's script calls
        Object bridge = shadowOf(web).getJavascriptInterface("imagelistner");
        Method openImage = bridge.getClass().getMethod("openImage", String.class);
        assertTrue(openImage.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // setAccessible lets reflection call the method even when the bridge class is not public.
        openImage.setAccessible(true);
        openImage.invoke(bridge, "http://127.0.0.1/a.png");
        // A tap on an image opens the image pager.
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // the commenter's profile
        ListView comments = page.findViewById(R.id.comment_listview);
        // The one comment is the one inserted by the other user above.
        waitUntil("comments", () -> comments.getCount() == 1);
        Intent profile = started(page, () -> comments.performItemClick(null, 0, 0));
        // The profile screen is opened for the commenter, not for the reader.
        assertEquals(other, profile.getStringExtra("userId"));
        assertEquals(ContactPatientDetailsActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void ART_4_commentAndDelete() {
        HealthNews_WebContentActivity page = openArticle(openNews(0));
        page.findViewById(R.id.info_comment).performClick();
        // The comment box is a dialog, so it is reached through the latest dialog rather than the
        // activity.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.health_editor)).setText("很实用");
        box.findViewById(R.id.comment_send).performClick();
        waitUntil("comment shown", () -> screenText(page).contains("很实用"));
        // The server's comment list confirms that the comment was stored, not only shown.
        assertTrue(post("findArticlecommentListByArticleId", "articleid", "a002").contains("很实用"));
        ListView comments = page.findViewById(R.id.comment_listview);
        // Comment rows start at position 0, because this list has no leading row.
        comments.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.hea_comment_delbutton).performClick();
        waitUntil("comment gone", () -> !screenText(page).contains("很实用"));
        // Deleting must remove the comment on the server as well as from the screen.
        assertFalse(post("findArticlecommentListByArticleId", "articleid", "a002").contains("很实用"));
    }

    @Test
    public void ART_5_praise() {
        HealthNews_WebContentActivity page = openArticle(openNews(0));
        String me = HtkHelper.getInstance().getCurrentUsernID();
        page.findViewById(R.id.web_good).performClick();
        waitUntil("praised", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // Passing userid makes the reply report whether this user has praised the article.
        assertTrue(post("queryarticlebyid", "id", "a002", "userid", me).contains("\"isPraise\":1"));
        page.findViewById(R.id.web_good).performClick();
        // A second praise is refused at once: the toast is checked with no wait, so no request is
        // awaited.
        assertEquals(page.getString(R.string.hea_topic_isparise), ShadowToast.getTextOfLatestToast());
        // corpusArticle logs in again as another role, which changes the current user.
        Me_MyCorpusDetailsActivity corpus = corpusArticle();                      // a user's (corpus) article
        corpus.findViewById(R.id.web_good).performClick();
        // The current user is looked up again here because me no longer matches the account after
        // corpusArticle logs in.
        waitUntil("corpus praised", () -> post("findResUserarticleCustomListByUserid", "userid", HtkHelper.getInstance().getCurrentUsernID()).contains("\"praisecount\":1"));
    }

    /** Runs a screen opened for a result and hands its result back to the caller. */
    private static <T extends Activity> T forResult(Activity caller, Intent sent, Class<T> screen, Consumer<T> use) {
        // The screen gets a copy of the intent, while the original stays the key that
        // receiveResult matches on.
        T shown = open(screen, new Intent(sent));
        use.accept(shown);
        // The screen finishes itself once it has set its result, so the result code and data are
        // final only after this.
        waitUntil("result", shown::isFinishing);
        // The result is delivered to the caller as the system would, and settle lets the caller
        // finish handling it.
        shadowOf(caller).receiveResult(sent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        settle();
        return shown;
    }

    @Test
    public void ART_6_collectWithScope() {
        HealthNews_WebContentActivity page = openArticle(openNews(1));
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // Collecting does not save at once: it opens the scope screen, whose choice decides the
        // stored flags.
        Intent collect = started(page, () -> page.findViewById(R.id.web_collect).performClick());
        forResult(page, collect, PowerSetActivity.class, p -> {
            p.findViewById(R.id.rb_power_of_doctor).performClick();
            // Choosing the doctor scope is expected to store isdomain 1 and issecrecy 0.
            p.findViewById(R.id.tv_powerset).performClick();
        });
        String mine = post("findUserfavoriteListByUserId", "userid", me, "page", "1", "rows", "10");
        assertTrue(mine, mine.contains("\"objectid\":\"a002\"") && mine.contains("\"isdomain\":\"1\"") && mine.contains("\"issecrecy\":\"0\""));
        page.findViewById(R.id.web_collect).performClick();
        // Collecting the same article again is refused with a toast.
        assertEquals(page.getString(R.string.cant_collect), ShadowToast.getTextOfLatestToast());
        // change the favourite's scope from my favourites list
        Me_CollectListViewActivity favourites = open(Me_CollectListViewActivity.class, new Intent().putExtra("userId", me).putExtra("from", 1));
        ListView rows = favourites.findViewById(R.id.me_collect_listview);
        waitUntil("favourites", () -> rows.getCount() == 3);
        HealthNews_WebContentActivity again = open(HealthNews_WebContentActivity.class, started(favourites, () -> rows.performItemClick(null, 1, 0)));
        // On an article opened from the favourites list, the same button opens the scope screen
        // again to change the stored scope.
        forResult(again, started(again, () -> again.findViewById(R.id.btn_send).performClick()), PowerSetActivity.class, p -> {
            // Choosing the own-only scope flips the flags to issecrecy 1 and isdomain 0.
            p.findViewById(R.id.rb_power_of_me).performClick();
            p.findViewById(R.id.tv_powerset).performClick();
        });
        mine = post("findUserfavoriteListByUserId", "userid", me, "page", "1", "rows", "10");
        assertTrue(mine, mine.contains("\"issecrecy\":\"1\"") && mine.contains("\"isdomain\":\"0\""));
    }

    @Test
    public void ART_8_myFavourites() {
        // a guest on a user's favourites (what a profile's favourites row sends): the loading dialog closes
        startApp();
        String other = idOf(signUp(1, newPhone(), "123456"));
        // As a guest with from 0 and an empty list extra, opening the screen must leave no loading
        // dialog showing.
        open(Me_CollectListViewActivity.class, new Intent().putExtra("userId", other).putExtra("from", 0).putExtra("list", "[]"));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // the user's account can't be fetched: the loading dialog closes with the error
        String accounts = UrlManager.FIND_ACCOUNTBYID;
        try {
            // The account lookup fails, and the screen must close its loading dialog when it shows
            // the error.
            UrlManager.FIND_ACCOUNTBYID = accounts.replace("findAccountInfoById", "accountDown");
            ShadowToast.reset();
            open(Me_CollectListViewActivity.class, new Intent().putExtra("userId", other).putExtra("from", 0).putExtra("list", "[]"));
            waitUntil("error", () -> ShadowToast.getTextOfLatestToast() != null);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            UrlManager.FIND_ACCOUNTBYID = accounts;
        }
        // The favourite is inserted straight through the server so that the list has a known row
        // to delete.
        post("insertUserfavorite", "objectid", "a001", "userid", me, "objecttype", "0", "isCommonage", "1", "isDomain", "1", "isSecrecy", "0");
        // what MeFra's "my favourites" row sends
        Me_CollectListViewActivity favourites = open(Me_CollectListViewActivity.class, new Intent().putExtra("userId", me).putExtra("from", 1));
        waitUntil("favourites", () -> screenText(favourites).contains("春季养生小常识"));
        ListView rows = favourites.findViewById(R.id.me_collect_listview);
        // The long-press listener is called directly on row 1, the first favourite, which opens
        // the delete dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.me_collect_del).performClick();
        waitUntil("deleted", () -> !screenText(favourites).contains("春季养生小常识"));
        // The server no longer lists a001 after the delete.
        assertFalse(post("findUserfavoriteListByUserId", "userid", me, "page", "1", "rows", "10").contains("a001"));
    }

    @Test
    public void ART_13_pushedNews() {
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // The user subscribes to category c002 so that the pushed list holds its articles.
        post("insertResArticleuserrss", "articlecategoryid", "c002,", "userid", me);
        // what ConversationFra sends for the news conversation
        ConversationHealthNewsActivity feed = open(ConversationHealthNewsActivity.class,
                new Intent().putExtra("categoryid", "29d7c43fc22a4c749658b7642c23c880"));
        waitUntil("pushed news", () -> screenText(feed).contains("高血压的预防与管理"));
        ListView articles = feed.findViewById(R.id.push_listview);
        // Pushed rows start at position 0, and tapping one opens the article with its id.
        Intent read = started(feed, () -> articles.performItemClick(null, 0, 0));
        assertEquals("a002", read.getStringExtra("id"));
        assertEquals(HealthNews_WebContentActivity.class.getName(), read.getComponent().getClassName());
        // the list request fails: the wait ends
        String pushed = UrlManager.FIND_RESPUSHDATE_BY_USERID;
        try {
            // The pushed-list request fails, and the screen must still hide its wait view.
            UrlManager.FIND_RESPUSHDATE_BY_USERID = pushed.replace("findResPushdateByUserId", "pushDown");
            ConversationHealthNewsActivity failed = open(ConversationHealthNewsActivity.class, new Intent(feed.getIntent()));
            waitUntil("wait over", () -> failed.findViewById(R.id.rl_wait).getVisibility() == View.GONE);
        } finally {
            UrlManager.FIND_RESPUSHDATE_BY_USERID = pushed;
        }
    }

    /** Signed in as a doctor with one article written on the web editor; opens "my corpus" as MeFra does. */
    private static Me_MyCorpusActivity openCorpus() {
        logIn(1);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // The article is written straight to the server with status "0", so it is listed but not
        // yet submitted.
        post("insertResUserarticle", "userid", me, "title", "冬季心血管保健", "context", "<p>注意保暖，按时服药。</p>", "status", "0");
        // getfrom 0 with the user's own id opens the corpus as its owner.
        Me_MyCorpusActivity corpus = open(Me_MyCorpusActivity.class, new Intent().putExtra("getfrom", 0).putExtra("id", me));
        waitUntil("corpus", () -> screenText(corpus).contains("冬季心血管保健"));
        return corpus;
    }

    @Test
    public void ART_9_browseAndDeleteCorpus() {
        Me_MyCorpusActivity corpus = openCorpus();
        String me = HtkHelper.getInstance().getCurrentUsernID();
        RefreshListView rows = corpus.findViewById(R.id.xlist);
        // a load-more whose token lookup fails ends its wait
        tokenFails(() -> rows.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
        // The last adapter view is the list footer; its first child is the loading view, which
        // must be hidden once the failed load ends.
        android.view.ViewGroup footer = (android.view.ViewGroup) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals(android.view.View.GONE, footer.getChildAt(0).getVisibility());
        // Row 1 is the article, and confirming the dialog deletes it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        // Deletion is checked on the server, polled until the title is gone.
        waitUntil("deleted", () -> !post("findResUserarticleCustomListByUserid", "userid", me).contains("冬季心血管保健"));
    }

    @Test
    public void ART_12_webEditor() {
        Me_MyCorpusActivity corpus = openCorpus();
        Me_MyCorpusEditorActivity editor = open(Me_MyCorpusEditorActivity.class, started(corpus, () -> corpus.findViewById(R.id.btn_send).performClick()));
        WebView web = editor.findViewById(R.id.wv_mycorpus);
        // The editor screen is a web page loaded from the server rather than a native form.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("app005"));
    }

    /** Opens the first article of a new doctor's corpus, as its list does. */
    private static Me_MyCorpusDetailsActivity corpusArticle() {
        Me_MyCorpusActivity corpus = openCorpus();
        ListView rows = corpus.findViewById(R.id.xlist);
        Me_MyCorpusDetailsActivity article = open(Me_MyCorpusDetailsActivity.class, started(corpus, () -> rows.performItemClick(null, 1, 0)));
        waitUntil("article", () -> screenText(article).contains("冬季心血管保健"));
        return article;
    }

    @Test
    public void ART_10_11_readAndSubmitCorpusArticle() {
        Me_MyCorpusDetailsActivity article = corpusArticle();
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // an article the server no longer holds: share waits for an article
        Me_MyCorpusDetailsActivity gone = open(Me_MyCorpusDetailsActivity.class, new Intent(article.getIntent()).putExtra("id", "gone").putExtra("status", 2));
        gone.findViewById(R.id.web_share).performClick();
        // With no article loaded, share starts no screen.
        assertNull(shadowOf(gone).getNextStartedActivity());
        // Submitting asks for confirmation. The stored status is expected to move from "0" to "1".
        article.findViewById(R.id.btn_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        waitUntil("submitted", () -> post("findResUserarticleCustomListByUserid", "userid", me).contains("\"status\":\"1\""));
    }

    @Test
    public void ART_7_shareToHealthCircle() {
        HealthNews_WebContentActivity page = openArticle(openNews(0));
        String me = HtkHelper.getInstance().getCurrentUsernID();
        Intent sheet = started(page, () -> page.findViewById(R.id.web_share).performClick());
        // forResult calls nest here: the share screen's result goes back to the sheet, and the
        // sheet's result goes back to the article page.
        forResult(page, sheet, WXEntryActivity.class, wx -> {
            // no WeChat app here: nothing is sent and the sheet stays
            wx.findViewById(R.id.rl_shareto_wxfriend).performClick();
            waitUntil("no WeChat", () -> wx.getString(R.string.healthy_sharetoWXtips).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(wx.isFinishing());
            Intent circle = started(wx, () -> wx.findViewById(R.id.rl_shareto_healthycirle).performClick());
            forResult(wx, circle, HealthNews_ShareActivity.class, share -> {
                ((EditText) share.findViewById(R.id.healthnews_share_Editor)).setText("推荐大家看看");
                share.findViewById(R.id.btn_send).performClick();
            });
        });
        // The success toast appears on the article page once both results are delivered.
        assertEquals(page.getString(R.string.comm_share_success), ShadowToast.getTextOfLatestToast());
        // Passing the user as both the current user and the friend lists the user's own topics,
        // which must hold the share text and the article id.
        String topics = post("findTopicListByMyAndFreindid", "currentuserid", me, "frienduserid", me, "operatetype", "0", "page", "1", "rows", "10");
        assertTrue(topics, topics.contains("推荐大家看看") && topics.contains("a002"));
        // the circle share messages nobody
        assertTrue(NIMClient.getService(MsgService.class).queryRecentContactsBlock().isEmpty());
    }
}
