/*
 * Robolectric tests for chatting: text, pictures, places, files, voice, video, stickers, business
 * cards, articles, the message context menu, conversation list and chat settings. Accounts come
 * from the server through otherUser or logInWithFriend, and the app is logged in before a
 * ChatActivity is opened with chatWith. Messages from the other side are simulated by arrives()
 * and earlier(). These build a message addressed to the logged-in user, set its sender to the
 * other account and hand it to the IM MsgService. Screens started for a result are answered by
 * hand: the test takes the started intent, sometimes opens that screen, and passes its result back
 * with receiveResult. Rows are read through the list adapter's getView, and outcomes are checked
 * through history, last and the IM services.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatActivity;
import com.seldeto.medicalcare.activity.ChatShowBigImageActivity;
import com.seldeto.medicalcare.activity.ContextMenuActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.widget.BaseChatExtendMenu;
import com.seldeto.medicalcare.widget.BaseChatRow;
import com.seldeto.medicalcare.widget.ChatMessageList;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatJobsTest extends JobsTestBase {

    /** Signs a patient up on the server and returns the id (the IM account). */
    private static void grant() {
        // Grants storage, camera, microphone and both location permissions to the test
        // application, so the screens that use them open without prompts; otherUser calls it, so
        // every test that signs someone up gets them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Signs me and another patient up, makes us friends on the server, then logs me in; returns the friend's id. */
    private static String logInWithFriend() {
        return logInWithFriend(0);
    }

    /** The same, signed up and logged in as the given type (0 patient, 1 doctor). */
    private static String logInWithFriend(int type) {
        // otherUser runs before the current user is signed up, so b already exists when the
        // friendship row naming both ids is posted.
        String b = otherUser(), phone = newPhone();
        try {
            String me = new JSONObject(signUp(type, phone, "123456")).getJSONObject("data").getString("id");
            post("insertChatContactFriends", "currentuserid", me, "friendid", b);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        startApp();
        com.seldeto.medicalcare.activity.Me_LogInActivity login = open(com.seldeto.medicalcare.activity.Me_LogInActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        // Type 1 switches the login screen to its doctor tab before submitting; type 0 uses the
        // default.
        if (type == 1) {
            login.findViewById(R.id.tv_login_doctor).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        // Waiting until the helper holds contact data for b shows that login finished and the
        // friendship created above has been synced locally.
        waitUntil("contacts", () -> HtkHelper.getInstance().getContactMsg(b) != null);
        settle();
        return b;
    }

    /**
     * Holds the intent the last settings() call captured; it is static, so each call overwrites
     * it.
     */
    private static Intent settingsIntent;

    /** The chat settings screen, opened from the chat's top bar as the user does. */
    private static com.seldeto.medicalcare.activity.ContactPeopleDetailsActivity settings(ChatActivity chat) {
        // The top bar's right button starts the settings screen for a result; taking that exact
        // intent and opening it keeps every extra the chat put on it.
        chat.findViewById(R.id.imgRight).performClick();
        settingsIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        return open(com.seldeto.medicalcare.activity.ContactPeopleDetailsActivity.class, settingsIntent);
    }

    private static String otherUser() {
        grant();
        try {
            // A fresh phone number each time keeps accounts from clashing between tests; the
            // reply's data.id is returned.
            return new JSONObject(signUp(0, newPhone(), "123456")).getJSONObject("data").getString("id");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static ChatActivity chatWith(String id) {
        // chatType 1 is the one-to-one chat; CHAT_21 opens a group chat with 2 and a team id.
        return open(ChatActivity.class, new Intent().putExtra("userId", id).putExtra("chatType", 1));
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        // The send button is looked up inside input_menu, so the one in the input bar is tapped.
        chat.findViewById(R.id.input_menu).findViewById(R.id.btn_send).performClick();
        // later() lets the list refresh after sending, so rows and history reflect the new
        // message.
        later();
    }

    /** Lets the app's delayed work (list refreshes, 100-600 ms) run: Robolectric's clock moves only when told. */
    private static void later() {
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    /** What another device signed in as {@code from} sends to the account signed in here. */
    private static void arrives(String from, IMMessage message) {
        ((IMMessageImpl) message).setFromAccount(from);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // The chat list refreshes on a delay, so the clock is advanced before the test reads rows.
        later();
    }

    /** Texts from {@code from} that came in before the chat is opened. */
    private static void earlier(String from, String... texts) {
        // No later() here: the messages pile up and are already stored when the chat is opened,
        // which is what history-loading and search tests need.
        for (String text : texts) {
            IMMessage m = MessageBuilder.createTextMessage(HtkHelper.getInstance().getCurrentUsernID(), SessionTypeEnum.P2P, text);
            ((IMMessageImpl) m).setFromAccount(from);
            NIMClient.getService(MsgService.class).sendMessage(m, false);
        }
    }

    /**
     * The newest entry, taken as the end of history's list; an empty history would throw, so
     * callers use it only after something was sent or arrived.
     */
    private static IMMessage last(String session) {
        List<IMMessage> list = history(session);
        return list.get(list.size() - 1);
    }

    /** Taps the extension-menu item with the given label, as the "more" panel shows it. */
    private static void menu(ChatActivity chat, int label) {
        chat.findViewById(R.id.btn_more).performClick();
        String text = chat.getString(label);
        List<View> found = new ArrayList<>();
        // Unlike a first-match search, every extension-menu grid is collected, so an item on any
        // page of the "more" panel can be found.
        findGrids(chat.findViewById(R.id.scroll_view), found);
        for (View grid : found) {
            GridView g = (GridView) grid;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                View item = g.getAdapter().getView(i, null, g);
                // Matching is by containment on all text in an item, so extra text around the
                // label does not stop the match.
                if (screenTextOf(item).contains(text)) {
                    item.performClick();
                    settle();
                    return;
                }
            }
        }
        // The failure message names the label text that was looked for.
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Does not descend into a matched BaseChatExtendMenu; other ViewGroups are searched through
     * all children.
     */
    private static void findGrids(View v, List<View> out) {
        if (v instanceof BaseChatExtendMenu) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findGrids(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * A TextView yields its own text; a ViewGroup yields its children's text joined in child
     * order; any other view yields "". For example, a row with TextViews "report.txt" and "12 B"
     * gives "report.txt12 B", which contains("report.txt") accepts.
     */
    private static String screenTextOf(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(screenTextOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The row the chat list shows for its position-th message. */
    private static BaseChatRow row(ChatActivity chat, int position) {
        ListView list = ((ChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        // getView with a null convertView inflates a new row each call, so a row read again after
        // a change shows the new state, and changes made to one row (such as measuring it) are not
        // seen through another call.
        return (BaseChatRow) list.getAdapter().getView(position, null, list);
    }

    /** Where the user taps a message: its bubble, or the whole row where the row has none. */
    private static View bubble(ChatActivity chat, int position) {
        BaseChatRow row = row(chat, position);
        // Rows without a bubble view take the tap on the row itself.
        return row.findViewById(R.id.bubble) != null ? row.findViewById(R.id.bubble) : row;
    }

    /** The text of every row the chat list holds. */
    private static String shown(ChatActivity chat) {
        ListView list = ((ChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's text is followed by a newline, so a text that is split across two rows
            // cannot match by accident.
            b.append(screenTextOf(row(chat, i))).append('\n');
        }
        return b.toString();
    }

    /** Long-presses a message and picks the menu entry with the given label; returns the menu screen. */
    private static ContextMenuActivity pick(ChatActivity chat, int position, String label) {
        // A long press starts the context menu for a result; the menu is opened with that same
        // intent so it sees the message passed to it.
        bubble(chat, position).performLongClick();
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        ContextMenuActivity menu = open(ContextMenuActivity.class, intent);
        // The entry is found by its exact label; if no view has that text, entry is null and the
        // click fails.
        View entry = findText(menu.getWindow().getDecorView(), label);
        entry.performClick();
        // Robolectric does not route the menu's result back on its own, so its result code and
        // data are handed to the chat by hand.
        shadowOf(chat).receiveResult(intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        later();
        return menu;
    }

    private static View findText(View v, String text) {
        // Exact, whole-text equality; the first match found depth-first is returned, or null.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the screen the chat started last with the given result. */
    private static Intent answer(Activity from, int result, Intent data) {
        // The screen is never opened: its intent is taken off the queue and the given result is
        // passed back as if it had answered.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, result, data);
        later();
        return started;
    }

    private static String picture() {
        try {
            // The nanoTime suffix gives each call its own file, so several pictures in one test do
            // not overwrite each other.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + System.nanoTime() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An 8 by 8 ARGB bitmap, compressed as PNG at quality 100, is enough for an image
                // to be sent; CHAT_14 reuses such a file as a voice message's file.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void CHAT_1_openConversationFromList() {
        String b = otherUser();
        ListView list = conversationsAfterMessageFrom(b);
        group(b);
        // The group message is addressed to team 100001, which group() has just registered as the
        // group named 心内科病友群.
        IMMessage inGroup = MessageBuilder.createTextMessage("100001", SessionTypeEnum.Team, "大家好");
        ((IMMessageImpl) inGroup).setFromAccount(b);
        NIMClient.getService(MsgService.class).saveMessageToLocal(inGroup, true);
        later();
        // Position 0 is the group; position 1 is b's one-to-one conversation with one unread
        // message.
        assertEquals("心内科病友群", shownIn(list, 0, R.id.name));
        assertEquals("在吗", shownIn(list, 1, R.id.message));
        assertEquals("1", shownIn(list, 1, R.id.unread_msg_number));
        assertEquals(b, ((RecentContact) list.getItemAtPosition(1)).getContactId());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // The list lives in the main activity, so the chat screen is followed from
        // MainActivity.getInstance.
        ChatActivity chat = follow(MainActivity.getInstance, ChatActivity.class);
        later();
        assertTrue(shown(chat).contains("在吗"));
        // Opening b's chat clears its unread count; the group message stays unread, so the total
        // is 1.
        assertEquals(1, NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    private static String shownIn(ListView list, int position, int id) {
        // Reads one TextView by id from a freshly inflated row at that position.
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** B's "在吗" has come in; the logged-in user opens the chat tab; returns its conversation list. */
    private static ListView conversationsAfterMessageFrom(String b) {
        logIn(0);
        // The message from b arrives before the main screen is started, so the conversation list
        // has it as soon as it loads.
        arrives(b, MessageBuilder.createTextMessage(HtkHelper.getInstance().getCurrentUsernID(), SessionTypeEnum.P2P, "在吗"));
        MainActivity main = startApp();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
        settle();
        return findList(main.getWindow().getDecorView());
    }

    private static ListView findList(View v) {
        // The list is found by its type, ConversationList, anywhere in the window's view tree.
        if (v instanceof com.seldeto.medicalcare.base.BaseConversationListFra.ConversationList) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void CHAT_2_deleteConversationWithMessages() {
        String b = otherUser();
        ListView list = conversationsAfterMessageFrom(b);
        // The long-click listener is called directly on position 0, which opens the delete dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_conversation_messages).performClick();
        later();
        // Deleting with messages clears the recent contact, the stored history and the list's
        // adapter.
        assertTrue(NIMClient.getService(MsgService.class).queryRecentContactsBlock().isEmpty());
        assertTrue(history(b).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void CHAT_3_chatWithTextAndReceiveLive() {
        String b = otherUser();
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        ChatActivity chat = chatWith(b);
        type(chat, "你好医生");
        // Sending makes b the newest recent contact.
        assertEquals(b, NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0).getContactId());
        arrives(b, MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "请讲"));
        String shown = shown(chat);
        assertTrue(shown, shown.contains("你好医生") && shown.contains("请讲"));
        // A message arriving while its chat is open is marked read at once, so the unread total
        // stays 0.
        assertEquals(0, NIMClient.getService(MsgService.class).getTotalUnreadCount());
        // a call record, then a text whose extension holds neither call key: that one is a plain text row
        IMMessage call = MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "语音通话");
        call.setRemoteExtension(java.util.Collections.singletonMap("is_voice_call", (Object) true));
        arrives(b, call);
        IMMessage tagged = MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "收到");
        tagged.setRemoteExtension(java.util.Collections.singletonMap("is_big_expression", (Object) false));
        arrives(b, tagged);
        ListView list = ((ChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        // Rows: 0 my text, 1 b's text, 2 the call record, 3 b's tagged text; the call record gets
        // its own view type, while row 3 matches row 1's.
        assertTrue(list.getAdapter().getItemViewType(2) != list.getAdapter().getItemViewType(1));   // the call record's own row
        assertEquals(list.getAdapter().getItemViewType(1), list.getAdapter().getItemViewType(3));
    }

    @Test
    public void CHAT_4_sendGalleryImageAndViewIt() {
        String b = otherUser();
        logIn(0);
        ChatActivity chat = chatWith(b);
        menu(chat, R.string.attach_picture);
        // The picker's reply carries the chosen file paths as a string list under "list".
        answer(chat, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(picture()))));
        assertEquals(MsgTypeEnum.image, last(b).getMsgType());
        // Tapping the image bubble must start the full-size viewer; opening it checks that it
        // starts with that intent.
        bubble(chat, 0).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatShowBigImageActivity.class.getName(), viewer.getComponent().getClassName());
        open(ChatShowBigImageActivity.class, viewer);
    }

    @Test
    public void CHAT_5_sendChosenPlace() {
        String b = otherUser();
        logIn(0);
        ChatActivity chat = chatWith(b);
        menu(chat, R.string.attach_location);
        // The place picker's reply gives latitude, longitude and address extras, which become the
        // location message's attachment.
        answer(chat, Activity.RESULT_OK, new Intent().putExtra("latitude", 31.2).putExtra("longitude", 121.5).putExtra("address", "上海市人民广场"));
        IMMessage sent = last(b);
        assertEquals(MsgTypeEnum.location, sent.getMsgType());
        assertEquals("上海市人民广场", ((com.netease.nimlib.sdk.msg.attachment.LocationAttachment) sent.getAttachment()).getAddress());
        arrives(b, MessageBuilder.createLocationMessage(HtkHelper.getInstance().getCurrentUsernID(), SessionTypeEnum.P2P, 39.9, 116.4, "天安门"));
        // Row 1 is b's location; tapping it starts the map screen with that message's address.
        bubble(chat, 1).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals("天安门", map.getStringExtra("address"));
        open(com.seldeto.medicalcare.activity.ChatGaodeMapActivity.class, map);
    }

    @Test
    public void CHAT_7_sendFile() throws Exception {
        String b = otherUser();
        logIn(0);
        ChatActivity chat = chatWith(b);
        menu(chat, R.string.attach_file);
        File doc = new File(chat.getCacheDir(), "report.txt");
        // The file's content is written as UTF-8 so it is non-empty; only its name is checked
        // later.
        java.nio.file.Files.write(doc.toPath(), "化验单".getBytes("UTF-8"));
        answer(chat, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(doc.getPath()))));
        assertEquals(MsgTypeEnum.file, last(b).getMsgType());
        // The incoming file message carries the same file, so its row shows the name report.txt.
        arrives(b, MessageBuilder.createFileMessage(HtkHelper.getInstance().getCurrentUsernID(), SessionTypeEnum.P2P, doc, null));
        assertTrue(screenTextOf(row(chat, 1)).contains("report.txt"));
        bubble(chat, 1).performClick();
        Activity viewer = follow(chat, com.seldeto.medicalcare.activity.ChatShowNormalFileActivity.class);
        // The file screen hands the file to the system with ACTION_VIEW and then finishes itself.
        assertEquals(Intent.ACTION_VIEW, shadowOf(viewer).getNextStartedActivity().getAction());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void CHAT_12_copyDeleteRevoke() {
        String b = otherUser();
        logIn(0);
        ChatActivity chat = chatWith(b);
        type(chat, "第一条");
        type(chat, "第二条");
        type(chat, "第三条");
        // Position 0 is the first message each time; after it is deleted, position 0 holds the
        // second one.
        pick(chat, 0, "复制");
        assertEquals("第一条", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        pick(chat, 0, "删除");
        assertFalse(shown(chat).contains("第一条"));
        // Deleting removes the message from stored history as well, leaving 2 of the 3.
        assertEquals(2, history(b).size());
        pick(chat, 0, "撤回");
        assertFalse(shown(chat).contains("第二条"));
        String kept = "";
        for (IMMessage m : history(b)) {
            kept += m.getContent() + ";";
        }
        // Revoking replaces the message with a notice, so history keeps the third text followed by
        // the revoke notice.
        assertEquals("第三条;你撤回了一条消息;", kept);
    }

    @Test
    public void CHAT_14_switchVoicePlaybackToEarpiece() {
        String b = otherUser();
        logIn(0);
        boolean before = HtkApplication.getInstance().audio_model;
        // Any existing file will do as the voice message's file; 2000 is the duration passed to
        // the builder.
        IMMessage voice = MessageBuilder.createAudioMessage(b, SessionTypeEnum.P2P, new File(picture()), 2000);
        // The context menu is opened directly with the voice message as its "message" extra.
        ContextMenuActivity menu = open(ContextMenuActivity.class, new Intent().putExtra("message", voice));
        menu.findViewById(R.id.tx_audio).performClick();
        // The earpiece entry flips the app-wide audio_model flag and then closes the menu.
        assertEquals(!before, HtkApplication.getInstance().audio_model);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void CHAT_8_sendBigSticker() {
        String b = otherUser();
        logIn(0);
        ChatActivity chat = chatWith(b);
        chat.findViewById(R.id.btn_face).performClick();
        ViewGroup tabs = chat.findViewById(R.id.emoticon_tab_container);
        // The tab at index 1 is the sticker set; its first item is sent as a custom message.
        tabs.getChildAt(1).performClick();
        GridView grid = chat.findViewById(R.id.emoticon_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        later();
        IMMessage sent = last(b);
        assertEquals(MsgTypeEnum.custom, sent.getMsgType());
        assertTrue(sent.getAttachment() instanceof com.seldeto.medicalcare.CustomMessage.StickerAttachment);
        android.widget.ImageView image = row(chat, 0).findViewById(R.id.image);
        // The sent row draws the sticker from the drawable ajmd001.
        assertEquals(R.drawable.ajmd001, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performLongClick();
        // Long-pressing the sticker opens the same context menu used for other messages.
        assertEquals(ContextMenuActivity.class.getName(), shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void CHAT_9_sendReadAndBurnPicture() {
        String b = otherUser();
        logIn(0);
        ChatActivity chat = chatWith(b);
        menu(chat, R.string.attach_deleter_read);
        // The dialog shown after picking read-and-burn is closed with its cancel button before a
        // picture is picked.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_cancel).performClick();
        answer(chat, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(picture()))));
        IMMessage sent = last(b);
        assertTrue(sent.getAttachment() instanceof com.seldeto.medicalcare.CustomMessage.SnapChatAttachment);
        // A read-and-burn picture is sent as a custom attachment and drawn by the custom row type.
        assertTrue(row(chat, 0) instanceof com.seldeto.medicalcare.widget.BaseChatCustom);
        // a closed chat stops listening for the chat's id
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("String")).size();
        // setup() runs the new chat through creation and resume, and destroy() then tears it down,
        // so any receiver it registered for the "String" action must be gone for the counts to
        // match.
        org.robolectric.Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", b).putExtra("chatType", 1)).setup().destroy();
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("String")).size());
    }

    @Test
    public void CHAT_13_forwardText() {
        // b is a friend and c is not, so the forward target is picked from a list that holds b.
        String b = logInWithFriend();
        String c = otherUser();
        ChatActivity chat = chatWith(c);
        type(chat, "转给你看");
        pick(chat, 0, "转发");
        Intent forward = shadowOf(chat).getNextStartedActivity();
        com.seldeto.medicalcare.activity.ForwardMessageActivity picker = open(com.seldeto.medicalcare.activity.ForwardMessageActivity.class, forward);
        ListView list = picker.findViewById(R.id.list);
        int at = 0;
        // Walks the picker's Account items until b's id is found; if b were missing the index
        // would run past the end.
        while (!b.equals(((com.seldeto.medicalcare.domain.Account) list.getAdapter().getItem(at)).getId())) {
            at++;
        }
        list.performItemClick(null, at, 0);
        // The confirm dialog's OK sends the forward and starts the chat with b, which is opened
        // next.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        open(ChatActivity.class, shadowOf(picker).getNextStartedActivity());
        later();
        assertEquals("转给你看", last(b).getContent());
    }

    @Test
    public void CHAT_15_clearHistoryFromSettings() {
        String b = logInWithFriend();
        ChatActivity chat = chatWith(b);
        type(chat, "要清掉的");
        com.seldeto.medicalcare.activity.ContactPeopleDetailsActivity set = settings(chat);
        set.findViewById(R.id.clean_chat_history).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Clearing history ends the settings screen with result code 16.
        assertEquals(16, shadowOf(set).getResultCode());
        assertTrue(history(b).isEmpty());
    }

    @Test
    public void CHAT_16_turnNotificationsOff() {
        String b = logInWithFriend();
        com.seldeto.medicalcare.activity.ContactPeopleDetailsActivity set = settings(chatWith(b));
        boolean before = NIMClient.getService(com.netease.nimlib.sdk.friend.FriendService.class).isNeedMessageNotify(b);
        set.findViewById(R.id.img_not_find).performClick();
        // The notify icon flips whether b's messages raise notifications; the state is read before
        // so the test works from either.
        assertEquals(!before, NIMClient.getService(com.netease.nimlib.sdk.friend.FriendService.class).isNeedMessageNotify(b));
    }

    @Test
    public void CHAT_17_chatShortcutOnHomeScreen() {
        String b = logInWithFriend();
        com.seldeto.medicalcare.activity.ContactPeopleDetailsActivity set = settings(chatWith(b));
        set.findViewById(R.id.add_top).performClick();
        Intent shortcut = null;
        // The last INSTALL_SHORTCUT broadcast is kept; if none were sent, shortcut stays null and
        // the next line fails.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                shortcut = i;
            }
        }
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's target intent opens the chat with b, and opening it checks that it
        // launches.
        assertEquals(b, target.getStringExtra("userId"));
        open(ChatActivity.class, target);
    }

    @Test
    public void CHAT_3_sendVoiceAndPlayIt() throws Exception {
        String b = otherUser();
        logIn(0);
        ChatActivity chat = chatWith(b);
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        // Pressing the talk button, holding three simulated seconds and releasing records a voice
        // message that is sent on release.
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        later();
        IMMessage sent = last(b);
        assertEquals(MsgTypeEnum.audio, sent.getMsgType());
        assertTrue(row(chat, 0) instanceof com.seldeto.medicalcare.widget.BaseChatRowVoice);
        bubble(chat, 0).performClick();
        // isPlaying is a static flag: true right after the tap, false once the delayed work has
        // run.
        assertTrue(com.seldeto.medicalcare.service.ChatRowVoicePlayClickListener.isPlaying);
        later();
        assertFalse(com.seldeto.medicalcare.service.ChatRowVoicePlayClickListener.isPlaying);

        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.aac");
        // A one-byte file is enough for the incoming voice message to be built.
        java.nio.file.Files.write(voice.toPath(), new byte[]{1});
        arrives(b, MessageBuilder.createAudioMessage(HtkHelper.getInstance().getCurrentUsernID(), SessionTypeEnum.P2P, voice, 2000));
        // An unplayed incoming voice row shows its unread dot; playing it hides the dot.
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.iv_unread_voice).getVisibility());
        bubble(chat, 1).performClick();
        later();
        assertEquals(View.INVISIBLE, row(chat, 1).findViewById(R.id.iv_unread_voice).getVisibility());
    }

    @Test
    public void CHAT_3_loadOlderHistory() {
        String b = otherUser();
        logIn(0);
        for (int i = 1; i <= 20; i++) {
            earlier(b, "第" + i + "条");
        }
        ChatActivity chat = chatWith(b);
        later();
        ChatMessageList list = chat.findViewById(R.id.message_list);
        // With 20 stored messages the chat first shows the 15 newest, so item 0 is 第6条.
        assertEquals(15, list.getListView().getAdapter().getCount());
        assertEquals("第6条", list.getItem(0).getContent());
        list.getListView().setSelection(0);
        later();
        try {
            // The refresh listener is read from SwipeRefreshLayout's private field and called
            // directly, so the older-history load runs without a pull gesture.
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(list.getSwipeRefreshLayout())).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        later();
        // The remaining 5 older messages are added at the top, 15 + 5 = 20, in order from 第1条.
        assertEquals(20, list.getListView().getAdapter().getCount());
        String order = "";
        for (int i = 0; i < 6; i++) {
            order += list.getItem(i).getContent();
        }
        assertEquals("第1条第2条第3条第4条第5条第6条", order);
    }

    @Test
    public void CHAT_3_resendFailedMessage() {
        String b = otherUser();
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        ChatActivity chat = chatWith(b);
        // Logging out makes the picture fail to send, so nothing reaches history.
        NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).logout();
        menu(chat, R.string.attach_picture);
        answer(chat, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(picture()))));
        assertTrue(history(b).isEmpty());
        BaseChatRow failed = row(chat, 0);
        // Measuring the row at 480 px wide with free height lays out the status icon, so its
        // measured height can be checked.
        failed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        android.widget.ImageView status = failed.findViewById(R.id.msg_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertTrue(status.getDrawable() != null && status.getMeasuredHeight() > 0);
        // Logging back in lets the resend tapped on the status icon succeed.
        NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).login(new com.netease.nimlib.sdk.auth.LoginInfo(me, "t"));
        status.performClick();
        // The resend dialog is confirmed by its "确定" text.
        findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        later();
        assertEquals(MsgTypeEnum.image, last(b).getMsgType());
        // A freshly inflated row shows the status icon hidden once the message is sent.
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.msg_status).getVisibility());
    }

    @Test
    public void CHAT_6_sendVideoAndPlayReceivedOne() throws Exception {
        String b = otherUser();
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Eight bytes shaped like the start of an MP4 header give the gallery a video file to
        // list.
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        inGallery(clip.getPath());
        ChatActivity chat = chatWith(b);
        menu(chat, R.string.attach_video);
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.seldeto.medicalcare.activity.ImageGridActivity grid = open(com.seldeto.medicalcare.activity.ImageGridActivity.class, started);
        GridView videos = grid.findViewById(R.id.gv_image_grid);
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        // The grid screen's own result is passed back to the chat, as in pick().
        shadowOf(chat).receiveResult(started, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        later();
        IMMessage sent = last(b);
        assertEquals(MsgTypeEnum.video, sent.getMsgType());
        // The sent video's duration is compared with 9000.
        assertEquals(9000, ((com.netease.nimlib.sdk.msg.attachment.VideoAttachment) sent.getAttachment()).getDuration());
        arrives(b, MessageBuilder.createVideoMessage(me, SessionTypeEnum.P2P, clip, 75000, 0, 0, null));
        // 75000 ms is 75 s, shown as 1 minute 15 seconds: 1'15".
        assertEquals("1'15\"", ((android.widget.TextView) row(chat, 1).findViewById(R.id.chatting_length_iv)).getText().toString());
        bubble(chat, 1).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        // The player is opened with the intent the video row started, and its VideoView must point
        // to an existing file.
        com.seldeto.medicalcare.widget.PlayVideoActivity player = open(com.seldeto.medicalcare.widget.PlayVideoActivity.class, play);
        String uri = shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
        assertTrue(uri, new File(uri).exists());
    }

    @Test
    public void CHAT_10_sendBusinessCardAndOpenOne() {
        // Logged in as a doctor (type 1), with b as a friend; the card picked below is b's.
        String b = logInWithFriend(1);
        String c = otherUser();
        ChatActivity chat = chatWith(c);
        menu(chat, R.string.attach_business_card);
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.seldeto.medicalcare.activity.ContactFeirndSelectActivity picker = open(com.seldeto.medicalcare.activity.ContactFeirndSelectActivity.class, started);
        ListView cards = picker.findViewById(R.id.li_business_card);
        cards.performItemClick(null, 0, 0);
        shadowOf(chat).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        later();
        assertEquals("[名片]", last(c).getContent());
        // A business card is sent as the text [名片] with the card owner's id in the push content.
        assertEquals(b, last(c).getPushContent());
        IMMessage card = MessageBuilder.createTextMessage(HtkHelper.getInstance().getCurrentUsernID(), SessionTypeEnum.P2P, "[名片]");
        card.setPushContent(c);
        arrives(c, card);
        assertTrue(shown(chat).contains("个人名片"));
        // Clearing the started screens leaves only the one the card tap starts for peek to find.
        shadowOf(chat).clearNextStartedActivities();
        bubble(chat, 1).performClick();
        // The profile screen is started after data is loaded, so the test waits for it.
        waitUntil("profile", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.seldeto.medicalcare.activity.ContactPatientDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(c, profile.getStringExtra("userId"));
    }

    @Test
    public void CHAT_11_sendFavouriteArticle() {
        String b = otherUser();
        logIn(0);
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // A favourite for article a002 is stored on the server before the favourites list is
        // opened.
        post("insertUserfavorite", "objectid", "a002", "userid", me, "objecttype", "0", "isCommonage", "1", "isDomain", "0", "isSecrecy", "0");
        ChatActivity chat = chatWith(b);
        menu(chat, R.string.attach_collect_arcitle);
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.seldeto.medicalcare.activity.Me_CollectListViewActivity favourites = open(com.seldeto.medicalcare.activity.Me_CollectListViewActivity.class, started);
        ListView list = favourites.findViewById(R.id.me_collect_listview);
        waitUntil("favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 0, 0);                                 // the list's header picks nothing
        assertFalse(favourites.isFinishing());
        // Position 1 is the first real article; picking it ends the screen with a result.
        list.performItemClick(null, 1, 1);
        shadowOf(chat).receiveResult(started, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        later();
        // The sent message carries the article id in its push content, and tapping it opens the
        // article page with that id.
        assertEquals("a002", last(b).getPushContent());
        shadowOf(chat).clearNextStartedActivities();
        bubble(chat, 0).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.seldeto.medicalcare.activity.HealthNews_WebContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("a002", page.getStringExtra("id"));
    }

    @Test
    public void CHAT_11_receivedCorpusArticleOpensReadOnly() throws Exception {
        String b = otherUser();
        // The article is created on the server for b, and its id is what the incoming message
        // carries.
        String article = new JSONObject(post("insertResUserarticle", "userid", b, "title", "高血压饮食", "categorynames", "心内科", "status", "0"))
                .getJSONObject("data").getString("id");
        logIn(0);
        ChatActivity chat = chatWith(b);
        IMMessage shared = MessageBuilder.createTextMessage(HtkHelper.getInstance().getCurrentUsernID(), SessionTypeEnum.P2P, "分享资料给好友");
        shared.setPushContent(article);
        arrives(b, shared);
        BaseChatRow row = row(chat, 0);
        // The row fetches the article title itself, so the test waits until it is shown.
        waitUntil("loaded", () -> screenTextOf(row).contains("高血压饮食"));
        row.findViewById(R.id.bubble).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        // An article opened from a chat is opened with getfrom set to 1.
        assertEquals(1, details.getIntExtra("getfrom", 0));
    }

    @Test
    public void CHAT_18_searchHistoryAndJumpToMessage() {
        String b = logInWithFriend();
        for (int i = 0; i < 20; i++) {
            // Message index 2 is the only one with the search term.
            earlier(b, i == 2 ? "血压偏高怎么办" : "第" + i + "条");
        }
        com.seldeto.medicalcare.activity.ContactPeopleDetailsActivity set = settings(chatWith(b));
        set.findViewById(R.id.find_chat_history).performClick();
        com.seldeto.medicalcare.activity.SearchContactActivity search = open(com.seldeto.medicalcare.activity.SearchContactActivity.class,
                shadowOf(set).getNextStartedActivity());
        // The search screen is checked to have no visible dialog before searching.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((EditText) search.findViewById(R.id.bar_et_search)).setText("血压");
        search.findViewById(R.id.search_item).performClick();
        ListView found = search.findViewById(R.id.list);
        // The match appears at list position 1.
        assertEquals("血压偏高怎么办", found.getItemAtPosition(1));
        found.performItemClick(null, 1, 1);
        ChatActivity chat = open(ChatActivity.class, shadowOf(search).getNextStartedActivity());
        later();
        // The chat opened from a search result hides the input bar and scrolls to the matched
        // message, at position 2.
        assertEquals(View.GONE, chat.findViewById(R.id.input_menu).getVisibility());
        assertEquals(2, ((ChatMessageList) chat.findViewById(R.id.message_list)).getListView().getFirstVisiblePosition());
    }

    @Test
    public void CHAT_21_pickGroupMemberToMention() {
        String b = otherUser();
        logIn(0);
        group(b);
        // chatType 2 opens the group chat, using the team id 100001 as its id.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", "100001").putExtra("chatType", 2));
        EditText input = chat.findViewById(R.id.et_sendmessage);
        // Typing "@" starts the member picker.
        input.append("@");
        com.seldeto.medicalcare.activity.Contact_Select_from_GroupActivity pick = follow(chat, com.seldeto.medicalcare.activity.Contact_Select_from_GroupActivity.class);
        ListView list = pick.findViewById(R.id.list_Group);
        // Of the two members group() stores, the picker lists one.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        later();
        // Picking the member puts that member's nickname after the @ in the input.
        assertEquals("@张医生", input.getText().toString());
        assertTrue(pick.isFinishing());
    }

    /** The app keeps the group 心内科病友群 (IM team 100001) of me and b (张医生). */
    private static void group(String b) {
        // The local group g1 is tied to IM team 100001 through setThrgroupid, so messages and
        // chats for that team resolve to this group.
        com.seldeto.medicalcare.domain.ChatGroupCustom group = new com.seldeto.medicalcare.domain.ChatGroupCustom();
        group.setId("g1");
        group.setThrgroupid("100001");
        group.setGroupname("心内科病友群");
        new com.seldeto.medicalcare.db.Chat_GroupDao(RuntimeEnvironment.getApplication()).saveGroup(group);
        List<com.seldeto.medicalcare.domain.ChatGroupMemberCustom> members = new ArrayList<>();
        // Each pair is a user id and a nickname; the member id is "m" plus the user id.
        for (String[] m : new String[][]{{HtkHelper.getInstance().getCurrentUsernID(), "我"}, {b, "张医生"}}) {
            com.seldeto.medicalcare.domain.ChatGroupMemberCustom member = new com.seldeto.medicalcare.domain.ChatGroupMemberCustom();
            member.setId("m" + m[0]);
            member.setGroupid("g1");
            member.setUserid(m[0]);
            member.setMembernickname(m[1]);
            members.add(member);
        }
        // Members are saved as the list for group g1.
        new com.seldeto.medicalcare.db.Chat_GroupMemberDao(RuntimeEnvironment.getApplication()).saveChatGroupMemberListByGroupId("g1", members);
    }
}
