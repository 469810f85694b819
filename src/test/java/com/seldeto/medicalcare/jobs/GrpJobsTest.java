/*
 * Robolectric tests that drive the group-chat screens as a user would: they sign fresh patients up
 * on the server, log in through the login screen, build a group from the group list or from a
 * one-to-one chat's settings, then rename, add to, remove from, leave or dissolve it. Each test
 * checks up to three places: the local database (Chat_GroupDao, DBManager), the server (post
 * queries) and the NIM team list. Helpers run in a fixed order: users, then logInAs, then
 * createGroup or groupOf, then details. Each screen is reached from the intent its caller started,
 * and later() runs after clicks so queued main-looper work is done before views are read.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatActivity;
import com.seldeto.medicalcare.activity.ContactGroupDetailsActivity;
import com.seldeto.medicalcare.activity.ContactGroupPickUserActivity;
import com.seldeto.medicalcare.activity.ContactGroupsActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.Me_details_InfoSetActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPeopleDetailsActivity;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;
import com.seldeto.medicalcare.db.Chat_GroupDao;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.db.DBManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GrpJobsTest extends JobsTestBase {

    /** Signs n patients up, the first a friend of each other one; returns their [phone, id] pairs. */
    private static String[][] users(int n) {
        // One slot per user; each slot is filled with a {phone, id} pair.
        String[][] users = new String[n][];
        try {
            for (int i = 0; i < n; i++) {
                String phone = newPhone();
                // signUp returns JSON whose data.id is the new account's server id. Every user
                // gets the password "123456", which logInAs types.
                users[i] = new String[]{phone, new JSONObject(signUp(0, phone, "123456")).getJSONObject("data").getString("id")};
                // users[0] is skipped because it is the side every friendship is made from. That
                // makes each later user a friend of the user who logs in to build groups in these
                // tests.
                if (i > 0) {
                    post("insertChatContactFriends", "currentuserid", users[0][1], "friendid", users[i][1]);
                }
            }
        } catch (Exception e) {
            // Wraps the checked JSON and sign-up exceptions so a setup failure fails the test with
            // its cause.
            throw new RuntimeException(e);
        }
        return users;
    }

    /** Logs the user in through the login screen (after the app's own logout of whoever was in). */
    private static void logInAs(String[] user) {
        // Logs out any current user first, so the login screen always starts from a logged-out
        // app.
        if (HtkHelper.getInstance().isLoggedIn()) {
            HtkHelper.getInstance().logout();
        }
        startApp();
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(user[0]);
        ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login has finished once the helper's current user id equals the signed-up id. The
        // next wait holds off until contact sync is done, so friend lists are filled before a
        // picker opens.
        waitUntil("login", () -> user[1].equals(HtkHelper.getInstance().getCurrentUsernID()));
        waitUntil("contacts", () -> !HtkHelper.getInstance().isSyncingContactsWithServer());
        later();
        // getNextStartedActivity both returns and removes each queued intent, so the empty loop
        // drains everything login started. Later peek and getNext calls then see only intents
        // started after this point.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the screens login opened are behind the user now
        }
    }

    /** The owner made a group with the others (from the group list) and greeted them; returns its NIM id. */
    private static String groupOf(String[][] users) {
        logInAs(users[0]);
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < users.length; i++) {
            ids.add(users[i][1]);
        }
        ChatActivity chat = createGroup(ids);
        type(chat, "欢迎");
        // For a group chat, the chat's "userId" extra holds the NIM team id; group() and team()
        // look groups up by it.
        return chat.getIntent().getStringExtra("userId");
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        // The send button is looked up inside input_menu, so the search stays within the chat's
        // input bar.
        chat.findViewById(R.id.input_menu).findViewById(R.id.btn_send).performClick();
        // Lets the send finish, so the message history and the screen text include the new
        // message.
        later();
    }

    /** The group settings screen, opened from the chat's top bar. */
    private static ContactGroupDetailsActivity details(ChatActivity chat) {
        chat.findViewById(R.id.imgRight).performClick();
        return follow(chat, ContactGroupDetailsActivity.class);
    }

    /** Taps the position-th cell of the member grid (members, then the add and minus tiles). */
    private static void cell(ContactGroupDetailsActivity details, int position) {
        GridView grid = details.findViewById(R.id.gridview);
        // Builds a fresh cell through the adapter (null convertView) and clicks its avatar button.
        // Members fill positions 0..n-1, then come the tiles: with 3 members as owner, 3 is add
        // and 4 is minus.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.button_avatar).performClick();
        later();
    }

    private static int cells(ContactGroupDetailsActivity details) {
        // As owner the count is members plus two tiles (3 members give 5). As a plain member only
        // one tile shows (GRP_2: 3 members give 4).
        return ((GridView) details.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    /** Edits a name from the settings screen through the shared text-entry screen. */
    private static void rename(ContactGroupDetailsActivity details, int row, String name) {
        details.findViewById(row).performClick();
        // The row click started the text-entry screen; its intent is taken here and opened.
        Intent started = shadowOf(details).getNextStartedActivity();
        Me_details_InfoSetActivity set = open(Me_details_InfoSetActivity.class, started);
        ((EditText) set.findViewById(R.id.me_details_infoset_edit)).setText(name);
        set.findViewById(R.id.btn_send).performClick();
        // Hands the entry screen's result back to the settings screen as onActivityResult.
        // Robolectric does not pass results between activities by itself.
        shadowOf(details).receiveResult(started, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        later();
    }

    /**
     * Runs the main-looper tasks due within one second, with a settle call before and after. Work
     * that a click posts with a delay then runs, and whatever that work starts is settled too.
     */
    private static void later() {
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    /** Ticks the picker rows of the given users and confirms; returns the picker's result. */
    private static Intent pick(Activity from, List<String> ids) {
        // The caller must have just started the picker; this takes that pending intent.
        Intent started = shadowOf(from).getNextStartedActivity();
        ContactGroupPickUserActivity picker = open(ContactGroupPickUserActivity.class, started);
        ListView list = picker.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by Account id, and all other rows stay unticked. An empty ids list
            // confirms with nothing ticked, which the refusal and one-to-one tests rely on.
            if (ids.contains(((com.seldeto.medicalcare.domain.Account) list.getAdapter().getItem(i)).getId())) {
                ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
            }
        }
        picker.findViewById(R.id.btn_send).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // Delivers the picker's result to the screen that opened it, as the system would.
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), result);
        return result;
    }

    /** Creates a group with the given friends from the group list, as the user does; returns the opened chat. */
    private static ChatActivity createGroup(List<String> ids) {
        ContactGroupsActivity groups = open(ContactGroupsActivity.class, new Intent());
        ListView list = groups.findViewById(R.id.list);
        // Row 0 of the group list is the create-group entry, not a group.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pick(groups, ids);
        // The chat opens only after group creation finishes asynchronously, so this waits for the
        // started intent.
        waitUntil("group chat", () -> shadowOf(groups).peekNextStartedActivity() != null);
        return follow(groups, ChatActivity.class);
    }

    private static ChatGroupCustom group(String thrId) {
        // Looks a group up by its NIM id with no local id. Tests expect null once the group has
        // been left or dissolved.
        return new Chat_GroupDao(RuntimeEnvironment.getApplication()).getGroupByThrGroupIdOrGroupId(thrId, null);
    }

    @Test
    public void GRP_1_createGroupAndChat() {
        // The owner plus two invited friends.
        String[][] u = users(3);
        logInAs(u[0]);
        ChatActivity chat = createGroup(Arrays.asList(u[1][1], u[2][1]));
        String thr = chat.getIntent().getStringExtra("userId");
        assertTrue(team(thr) != null);
        ChatGroupCustom g = group(thr);
        // Three local member rows: the owner and both friends.
        assertEquals(3, DBManager.getInstance().getChatGroupMemberCustomList(g.getId()).size());
        // The server's record for the NIM id carries the same id as the local row.
        assertTrue(post("findChatGroupByThrgroupid", "thrgroupid", thr).contains(g.getId()));
        type(chat, "大家好");
        List<IMMessage> sent = history(thr, SessionTypeEnum.Team);
        // The newest message in the NIM team history is the one just typed.
        assertEquals("大家好", sent.get(sent.size() - 1).getContent());
        assertTrue(screenText(chat).contains("大家好"));
    }

    private static Team team(String thr) {
        // Scans the logged-in user's NIM teams and returns null when none has this id.
        for (Team t : NIMClient.getService(TeamService.class).queryTeamList()) {
            if (t.getId().equals(thr)) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void GRP_2_listOpenAndViewMembers() {
        String[][] u = users(3);
        String thr = groupOf(u);
        logInAs(u[1]);
        waitUntil("groups", () -> group(thr) != null);
        ContactGroupsActivity groups = open(ContactGroupsActivity.class, new Intent());
        ListView list = groups.findViewById(R.id.list);
        // Two rows: the create-group entry and the one group u[1] was added to.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        ChatActivity chat = follow(groups, ChatActivity.class);
        later();
        assertTrue(screenText(chat).contains("欢迎"));
        ContactGroupDetailsActivity details = details(chat);
        // 4 cells: 3 members plus a single tile, because u[1] is not the owner.
        assertEquals(4, cells(details));
        assertEquals("3", text(details, R.id.tv_group_num_value));
        int owner = 0;
        GridView grid = details.findViewById(R.id.gridview);
        // Finds the owner's grid position, because the grid's member order is not fixed.
        while (!((ChatGroupMemberCustom) grid.getAdapter().getItem(owner)).getUserid().equals(u[0][1])) {
            owner++;
        }
        cell(details, owner);
        // Tapping a member starts their profile screen with the member's id in "userId".
        Intent profile = shadowOf(details).getNextStartedActivity();
        assertEquals(u[0][1], profile.getStringExtra("userId"));
        open(ContactPatientDetailsActivity.class, profile);
    }

    /** Logged in as the owner of a new group with the other users, its settings screen open. */
    private static ContactGroupDetailsActivity ownGroup(String[][] u, int members) {
        logInAs(u[0]);
        List<String> ids = new ArrayList<>();
        // Invites users 1..members, so members must be less than u.length.
        for (int i = 1; i <= members; i++) {
            ids.add(u[i][1]);
        }
        return details(createGroup(ids));
    }

    private static String serverMembers(ContactGroupDetailsActivity details) {
        // The server member list is queried by the local group id, reached through the NIM id.
        return post("findChatGroupMemberListBygroupid", "groupid", group(thr(details)).getId());
    }

    private static String thr(ContactGroupDetailsActivity details) {
        return details.getIntent().getStringExtra("groupId");
    }

    /** The accounts the IM keeps in the team. */
    private static java.util.Set<?> inTeam(String thr) {
        try {
            Team team = team(thr);
            // Reads the private "members" map of the team object's concrete class through
            // reflection. Its key set is taken as the accounts in the team.
            java.lang.reflect.Field members = team.getClass().getDeclaredField("members");
            members.setAccessible(true);
            return ((java.util.Map<?, ?>) members.get(team)).keySet();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void GRP_3_addThenRemoveMember() {
        String[][] u = users(4);
        // 3 members plus add and minus tiles.
        ContactGroupDetailsActivity details = ownGroup(u, 2);
        assertEquals(5, cells(details));
        // Position 3 is the add tile, right after members 0-2.
        cell(details, 3);
        pick(details, Arrays.asList(u[3][1]));
        // After the add there are 4 members plus 2 tiles, so 6 cells.
        waitUntil("added", () -> cells(details) == 6);
        assertEquals("4", text(details, R.id.tv_group_num_value));
        assertTrue(serverMembers(details).contains(u[3][1]));
        assertTrue(inTeam(thr(details)).contains(u[3][1]));
        // Position 5 is the minus tile (members 0-3, add at 4). Tapping it puts the grid into
        // removal mode, so the next member tap removes that member.
        cell(details, 5);
        GridView grid = details.findViewById(R.id.gridview);
        int at = 0;
        while (!((ChatGroupMemberCustom) grid.getAdapter().getItem(at)).getUserid().equals(u[3][1])) {
            at++;
        }
        cell(details, at);
        // Back to 3 members plus 2 tiles.
        waitUntil("removed", () -> cells(details) == 5);
        assertFalse(serverMembers(details).contains(u[3][1]));
        assertFalse(inTeam(thr(details)).contains(u[3][1]));
    }

    @Test
    public void GRP_4_renameGroup() {
        String[][] u = users(3);
        ContactGroupDetailsActivity details = ownGroup(u, 2);
        rename(details, R.id.ll_groupname_view, "家庭群");
        waitUntil("renamed", () -> "家庭群".equals(text(details, R.id.tv_group_name_value)));
        assertEquals("家庭群", group(thr(details)).getGroupname());
        assertTrue(post("findChatGroupByThrgroupid", "thrgroupid", thr(details)).contains("家庭群"));
    }

    @Test
    public void GRP_5_setMyNickname() {
        String[][] u = users(3);
        String thr = groupOf(u);
        // groupOf leaves the owner logged in. chatType 2 opens a group chat, whose "userId" is the
        // NIM id.
        ContactGroupDetailsActivity details = details(open(ChatActivity.class, new Intent().putExtra("chatType", 2).putExtra("userId", thr)));
        rename(details, R.id.ll_myname_atgroup, "老大");
        waitUntil("nickname", () -> "老大".equals(text(details, R.id.tv_group_myname)));
        // The nickname is stored on the owner's local member row.
        assertEquals("老大", DBManager.getInstance().getChatGroupMemberCustomByGroupIdAndUserId(group(thr).getId(), u[0][1]).getGroupusername());
        assertTrue(serverMembers(details).contains("老大"));
        // Switches to a member and reads the last message row, which is the owner's greeting.
        logInAs(u[1]);
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("chatType", 2).putExtra("userId", thr));
        later();
        ListView list = ((com.seldeto.medicalcare.widget.ChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The sender label is "用户" followed by the owner's phone from its eighth character on. It
        // is not the nickname just set.
        assertEquals("用户" + u[0][0].substring(7), ((TextView) row.findViewById(R.id.tv_userid)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_userid).getVisibility());
    }

    @Test
    public void GRP_6_leaveGroup() {
        String[][] u = users(3);
        String thr = groupOf(u);
        logInAs(u[1]);
        waitUntil("groups", () -> group(thr) != null);
        // The local id is captured now, because group(thr) returns null after leaving.
        String groupId = group(thr).getId();
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("chatType", 2).putExtra("userId", thr));
        ContactGroupDetailsActivity details = details(chat);
        details.findViewById(R.id.btn_exit_grp).performClick();
        // Leaving finishes the settings screen, and the chat screen under it also finishes.
        waitUntil("left", details::isFinishing);
        assertTrue(chat.isFinishing());
        assertNull(group(thr));
        assertNull(team(thr));
        // The server's member list of the group no longer holds the leaver.
        assertFalse(post("findChatGroupMemberListBygroupid", "groupid", groupId).contains(u[1][1]));
    }

    @Test
    public void GRP_7_dissolveGroup() {
        String[][] u = users(3);
        logInAs(u[0]);
        // The one-to-one chat stays open, to check that dissolving the group does not finish an
        // unrelated chat.
        ChatActivity oneToOne = open(ChatActivity.class, new Intent().putExtra("userId", u[1][1]).putExtra("chatType", 1));
        ContactGroupDetailsActivity details = details(createGroup(Arrays.asList(u[1][1], u[2][1])));
        // Both ids are read before dissolving, since the local row is gone afterwards.
        String thr = thr(details), groupId = group(thr).getId();
        details.findViewById(R.id.btn_exitdel_grp).performClick();
        waitUntil("dissolved", details::isFinishing);
        assertFalse(oneToOne.isFinishing());
        assertNull(group(thr));
        assertNull(team(thr));
        // A server lookup by the old local id no longer mentions the NIM id.
        assertFalse(post("findChatGroupByid", "id", groupId).contains(thr));
    }

    @Test
    public void GRP_1_createFromOneToOneChatSettings() {
        String[][] u = users(2);
        logInAs(u[0]);
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", u[1][1]).putExtra("chatType", 1));
        chat.findViewById(R.id.imgRight).performClick();
        ContactPeopleDetailsActivity set = follow(chat, ContactPeopleDetailsActivity.class);
        set.findViewById(R.id.imd_fra_add_group).performClick();
        // Picks nobody, yet the group still holds the owner and the chat partner (2 members).
        pick(set, new ArrayList<>());
        waitUntil("group chat", () -> shadowOf(set).peekNextStartedActivity() != null);
        String thr = follow(set, ChatActivity.class).getIntent().getStringExtra("userId");
        assertTrue(inTeam(thr).contains(u[1][1]));
        assertEquals(2, DBManager.getInstance().getChatGroupMemberCustomList(group(thr).getId()).size());
    }

    @Test
    public void GRP_rules_pickNobodyOrRemoveMyselfRefused() {
        String[][] u = users(3);
        logInAs(u[0]);
        ContactGroupsActivity groups = open(ContactGroupsActivity.class, new Intent());
        ListView list = groups.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Confirming the picker from the group list with nobody ticked is refused with a toast,
        // and no NIM team is made.
        pick(groups, new ArrayList<>());
        assertEquals(groups.getString(R.string.contact_group_nopeople), ShadowToast.getTextOfLatestToast());
        assertTrue(NIMClient.getService(TeamService.class).queryTeamList().isEmpty());
        ContactGroupDetailsActivity details = details(createGroup(Arrays.asList(u[1][1], u[2][1])));
        // With 3 members, position 4 is the minus tile.
        cell(details, 4);
        GridView grid = details.findViewById(R.id.gridview);
        int me = 0;
        while (!((ChatGroupMemberCustom) grid.getAdapter().getItem(me)).getUserid().equals(u[0][1])) {
            me++;
        }
        cell(details, me);
        // Trying to remove oneself shows a dialog instead. The grid keeps 5 cells and the owner
        // stays in the team.
        assertEquals(details.getString(R.string.not_delete_myself),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_context)).getText().toString());
        assertEquals(5, cells(details));
        assertTrue(inTeam(thr(details)).contains(u[0][1]));
    }
}
