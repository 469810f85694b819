/*
 * Drives the app's contact screens end to end under Robolectric, against the server reached
 * through post and signUp. Each test seeds users and relations on the server first, logs one user
 * in through the real login screen, then clicks through screens and checks both what the views
 * show and what the server returns. user records each phone's server id in IDS, and logInAs and
 * several tests read those ids back, so a phone must pass through user before it is logged in or
 * looked up. Rows are found by their visible text: texts flattens a row, rows and tapRow build on
 * it, and nick gives the name a row shows. Results of picker screens are handed back by hand with
 * back.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.widget.MainTopBar;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.ContactFollowmeItemActivity;
import com.seldeto.medicalcare.activity.FindFriendActivity;
import com.seldeto.medicalcare.activity.FindClassManActivity;
import com.seldeto.medicalcare.activity.All_ListViewActivity;
import com.seldeto.medicalcare.activity.Me_Details_AddEducationActivity;
import com.seldeto.medicalcare.activity.Me_Details_SchoolActivity;
import com.seldeto.medicalcare.activity.InviteFriendActivity;
import com.seldeto.medicalcare.utils.qrcode.CaptureActivity;
import com.seldeto.medicalcare.utils.qrcode.Me_QrcodeImgActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.Me_details_InfoSetActivity;
import com.seldeto.medicalcare.activity.Me_details_SetActivity;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.activity.Contact_NewFriendsMsgActivity;
import com.seldeto.medicalcare.activity.MainAddActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.SearchContactActivity;
import com.seldeto.medicalcare.activity.SearchContactValidateActivity;
import com.seldeto.medicalcare.activity.ShenQingNotionActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ContJobsTest extends JobsTestBase {

    /**
     * Phone number to server user id, filled by user and shared by every test in the class;
     * logInAs compares against it to know the login finished.
     */
    private static final Map<String, String> IDS = new HashMap<>();

    /** Signs a user up; returns its id. */
    private static String user(int type, String phone) {
        String reply = signUp(type, phone, "123456");
        // Keeps only the first "id" value in the reply, e.g. {"data":{"id":"u42","x":1}} becomes
        // u42; (?s) lets the match span line breaks, and a reply with no "id" is stored whole,
        // unchanged.
        IDS.put(phone, reply.replaceAll("(?s).*?\"id\":\"([^\"]+)\".*", "$1"));
        return IDS.get(phone);
    }

    /** Signs a new user up and logs in; returns the phone. */
    private static String me(int type) {
        String phone = newPhone();
        // The account must exist on the server and in IDS before logInAs, whose wait reads
        // IDS.get(phone).
        user(type, phone);
        logInAs(type, phone);
        return phone;
    }

    /** Logs an existing user in through the login screen, as logIn does for a new one. */
    private static void logInAs(int type, String phone) {
        // A previous test or step may leave another user logged in; logging out first makes the
        // login screen take the new credentials.
        if (HtkHelper.getInstance().isLoggedIn()) {
            HtkHelper.getInstance().logout();   // the other user's turn: the app's own logout
        }
        startApp();
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        // Type 1 is the doctor account, so the doctor tab of the login screen is picked before
        // typing; any other type stays on the default tab.
        if (type == 1) {
            login.findViewById(R.id.tv_login_doctor).performClick();
        }
        ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        // The current user id only matches once the server has answered the login; a phone never
        // passed through user makes IDS.get return null and this check fails.
        waitUntil("login", () -> IDS.get(phone).equals(HtkHelper.getInstance().getCurrentUsernID()));
        settle();
        // Contacts sync in the background after login; tests that read contact lists right after
        // logging in rely on this wait having finished.
        waitUntil("contacts", () -> !HtkHelper.getInstance().isSyncingContactsWithServer());
        settle();
    }

    private static MainActivity contactTab() {
        MainActivity main = startApp();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        settle();
        return main;
    }

    /** The contact tab's right-hand list (friends for a patient, medical contacts for a doctor). */
    private static MainActivity rightList() {
        MainActivity main = contactTab();
        ((MainTopBar) main.findViewById(R.id.bar_comm_title)).getTitleRight().performClick();
        settle();
        return main;
    }

    /** The first ListView (with rows) under a view. */
    private static ListView list(View v) {
        // A ListView passed in directly is returned without checking its visibility.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Depth-first over the children in order; a ListView that is not VISIBLE is passed over
        // and the search goes on, so the first visible one wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null && l.getVisibility() == View.VISIBLE) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The text of the list's rows, one row a line. */
    private static String rows(ListView l) {
        StringBuilder out = new StringBuilder();
        // A null list or one without an adapter gives an empty string; each row is built fresh by
        // the adapter, so rows scrolled off screen are read too.
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            texts(l.getAdapter().getView(i, null, l), out);
            // Each TextView already ends in a newline, so a row of "A" and "B" reads "A\nB\n\n";
            // the edit check in CONT_13 compares against exactly this form.
            out.append('\n');
        }
        return out.toString();
    }

    /** Taps the list row whose text holds the given words. */
    private static void tapRow(ListView l, String words) {
        // The first row whose text contains the words is clicked; the row view is a fresh one from
        // the adapter, passed to the list's item click listener with the adapter's id.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            StringBuilder out = new StringBuilder();
            texts(row, out);
            if (out.toString().contains(words)) {
                l.performItemClick(row, i, l.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        // No matching row fails the test at once rather than timing out later.
        throw new AssertionError("no row with " + words);
    }

    /**
     * Appends the text of v and of every TextView beneath it, depth first, each followed by a
     * newline; EditText and Button count too, as TextView subclasses.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String nick(String phone) {
        // The name a new user shows: a fixed prefix and the phone from index 7 on, e.g.
        // 13800001234 becomes the prefix plus 1234.
        return "用户" + phone.substring(7);
    }

    /** A patient following a doctor, the patient logged in, the contact tab open. */
    private static MainActivity patientWithDoctor(String doc, String pat) {
        startApp();
        String docId = user(1, doc), patId = user(0, pat);
        // The doctor's profile and the follow are written on the server before the patient logs
        // in, so the contact sync that logInAs waits out already holds the doctor.
        post("updateAccountBaseInfo", "curUserid", docId, "intro", "擅长心血管", "truename", "王医生");
        post("insertChatContactMedical", "currentuserid", patId, "memberuserid", docId);
        logInAs(0, pat);
        return contactTab();
    }

    /** The user searches a keyword from the top bar's add screen and opens the result. */
    private static Activity search(String keyword) {
        MainAddActivity add = open(MainAddActivity.class, new Intent());
        add.findViewById(R.id.ll_add_friend).performClick();
        // The search screen is reached from the add screen's add-friend row.
        SearchContactActivity search = follow(add, SearchContactActivity.class);
        ((EditText) search.findViewById(R.id.bar_et_search)).setText(keyword);
        search.findViewById(R.id.search_item).performClick();
        // Waits for both the results list to show and a row with the searched user's name, since
        // results arrive after a server call.
        waitUntil("results", () -> search.findViewById(R.id.list).getVisibility() == View.VISIBLE
                && rows(search.findViewById(R.id.list)).contains(nick(keyword)));
        tapRow((ListView) search.findViewById(R.id.list), nick(keyword));
        Intent next = shadowOf(search).getNextStartedActivity();
        // The row opens a doctor's or a patient's details screen depending on the account; the
        // class is chosen from the started intent's component name and that intent is then opened.
        Class<? extends Activity> screen = next.getComponent().getClassName().endsWith("ContactDoctorDetailsActivity")
                ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class;
        return open(screen, next);
    }

    @Test
    public void CONT_1_browseContactsAndOpenOne() {
        String doc = newPhone(), pat = newPhone();
        MainActivity main = patientWithDoctor(doc, pat);
        // The contact list shows the followed doctor by name after login.
        assertTrue(screenText(main).contains(nick(doc)));
        tapRow(list(main.getWindow().getDecorView()), nick(doc));
        follow(main, ContactDoctorDetailsActivity.class);
    }

    @Test
    public void CONT_2_viewDoctorProfile() {
        String doc = newPhone(), pat = newPhone();
        MainActivity main = patientWithDoctor(doc, pat);
        tapRow(list(main.getWindow().getDecorView()), nick(doc));
        ContactDoctorDetailsActivity details = follow(main, ContactDoctorDetailsActivity.class);
        settle();
        String text = screenText(details);
        // Both the profile fields written in patientWithDoctor must appear on the details screen;
        // the message is the whole screen text, to show what was there on failure.
        assertTrue(text, text.contains("擅长心血管") && text.contains("王医生"));
    }

    @Test
    public void CONT_10_searchAndFollowDoctor() {
        startApp();
        String doc = newPhone();
        String docId = user(1, doc);
        me(0);
        ContactDoctorDetailsActivity details = (ContactDoctorDetailsActivity) search(doc);
        assertTrue(screenText(details).contains(nick(doc)));
        // The follow button on the doctor's page adds the doctor to the local contacts once the
        // server call returns.
        details.findViewById(R.id.btn_docserver).performClick();
        waitUntil("follow", () -> HtkHelper.getInstance().getContactMsg(docId) != null);
    }

    @Test
    public void CONT_6_7_friendRequestSentAndAccepted() {
        startApp();
        String other = newPhone();
        String otherId = user(0, other);
        String me = me(0);
        String meId = HtkHelper.getInstance().getCurrentUsernID();
        ContactPatientDetailsActivity details = (ContactPatientDetailsActivity) search(other);
        details.findViewById(R.id.constact_sendmsg).performClick();
        SearchContactValidateActivity validate = follow(details, SearchContactValidateActivity.class);
        ((EditText) validate.findViewById(R.id.txt_validate_content)).setText("我是老同学");
        validate.findViewById(R.id.btn_send).performClick();
        waitUntil("request sent", validate::isFinishing);
        // The request with its message is stored on the server for the receiving user before that
        // user logs in.
        assertTrue(post("findChatGrqByCurrentUserid", "currentUserid", otherId).contains("我是老同学"));

        // Switches to the receiver; logInAs logs the sender out first.
        logInAs(0, other);
        MainActivity main = rightList();
        main.findViewById(R.id.application_item).performClick();
        Contact_NewFriendsMsgActivity requests = follow(main, Contact_NewFriendsMsgActivity.class);
        ListView l = requests.findViewById(R.id.list);
        // Requests load from the server, so the wait re-reads the rows until the sender's name
        // shows.
        waitUntil("requests", () -> rows(l).contains(nick(me)));
        tapRow(l, nick(me));
        ShenQingNotionActivity notion = follow(requests, ShenQingNotionActivity.class);
        assertTrue(screenText(notion).contains("我是老同学"));
        notion.findViewById(R.id.btn_agree).performClick();
        waitUntil("accepted", notion::isFinishing);
        // Accepting makes the sender a local contact of the receiver and puts the receiver in the
        // sender's contact list on the server.
        assertNotNull(HtkHelper.getInstance().getContactMsg(meId));
        assertTrue(post("findAllChatContactListByCurrentUserId", "currentuserid", meId).contains(otherId));
    }

    /** Long-presses the row with the given words and confirms the delete dialog. */
    private static void deleteRow(ListView l, String words) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            StringBuilder out = new StringBuilder();
            texts(row, out);
            if (out.toString().contains(words)) {
                // Calls the list's long-click listener directly with the row's position as its id,
                // then presses delete in the dialog it shows; no settle follows, so callers wait
                // for the result themselves.
                l.getOnItemLongClickListener().onItemLongClick(l, row, i, i);
                ShadowDialog.getLatestDialog().findViewById(R.id.delete_user).performClick();
                return;
            }
        }
        throw new AssertionError("no row with " + words);
    }

    @Test
    public void CONT_4_whoFollowsMe() {
        startApp();
        String doc = newPhone(), pat = newPhone();
        String docId = user(1, doc);
        // The patient follows the doctor, so the patient is listed among the doctor's followers.
        post("insertChatContactMedical", "currentuserid", user(0, pat), "memberuserid", docId);
        logInAs(1, doc);
        MainActivity main = rightList();
        main.findViewById(R.id.followme_item).performClick();
        ContactFollowmeItemActivity fans = follow(main, ContactFollowmeItemActivity.class);
        // A doctor tapping a follower opens the patient details screen.
        tapRow(list(fans.getWindow().getDecorView()), nick(pat));
        follow(fans, ContactPatientDetailsActivity.class);
    }

    @Test
    public void CONT_3_unfollowFromMyFollows() {
        startApp();
        String doc = newPhone(), other = newPhone();
        String otherId = user(1, other);
        // The logged-in doctor follows another doctor, listed under the doctor's own follows.
        post("insertChatContactMedical", "currentuserid", user(1, doc), "memberuserid", otherId);
        logInAs(1, doc);
        MainActivity main = rightList();
        main.findViewById(R.id.mynotice_item).performClick();
        ContactFollowmeItemActivity follows = follow(main, ContactFollowmeItemActivity.class);
        deleteRow(list(follows.getWindow().getDecorView()), nick(other));
        // The delete goes through the server, so the wait re-reads the list until the row is gone.
        waitUntil("unfollowed", () -> !rows(list(follows.getWindow().getDecorView())).contains(nick(other)));
        assertFalse(post("findAllChatContactListByCurrentUserId", "currentuserid", HtkHelper.getInstance().getCurrentUsernID()).contains(otherId));
        // Unfollowing removes the doctor from the server list and from the local contacts.
        assertNull(HtkHelper.getInstance().getContactMsg(otherId));
    }

    @Test
    public void CONT_5_removeFriend() {
        startApp();
        String me = newPhone(), other = newPhone(), pat = newPhone();
        String meId = user(1, me), otherId = user(1, other), patId = user(0, pat);
        // me and other follow each other, so other is in me's right-hand list.
        post("insertChatContactMedical", "currentuserid", meId, "memberuserid", otherId);
        post("insertChatContactMedical", "currentuserid", otherId, "memberuserid", meId);
        // pat both follows me and is me's friend, the case for the contact tab's list.
        post("insertChatContactMedical", "currentuserid", patId, "memberuserid", meId);
        post("insertChatContactFriends", "currentuserid", meId, "friendid", patId);
        logInAs(1, me);
        // l is read once and re-read by the wait below, since rows asks the adapter again each
        // time.
        ListView l = list(rightList().getWindow().getDecorView());   // a doctor following me back
        deleteRow(l, nick(other));
        waitUntil("removed", () -> !rows(l).contains(nick(other)));
        // Opening the list again reloads it, so the row staying gone shows the removal was kept,
        // not only hidden.
        assertFalse(rows(list(rightList().getWindow().getDecorView())).contains(nick(other)));   // still gone on reopening
        deleteRow(list(contactTab().getWindow().getDecorView()), nick(pat));   // a patient, friend and follower
        waitUntil("removed", () -> HtkHelper.getInstance().getContactMsg(patId) == null);
        assertFalse(post("findAllChatContactListByCurrentUserId", "currentuserid", meId).contains(patId));
        // A new follow from the patient to the other doctor, set up for the third case after
        // logging in as the patient.
        post("insertChatContactMedical", "currentuserid", patId, "memberuserid", otherId);
        logInAs(0, pat);
        deleteRow(list(contactTab().getWindow().getDecorView()), nick(other));   // a patient removing a doctor
        waitUntil("removed", () -> !post("findAllChatContactListByCurrentUserId", "currentuserid", patId).contains(otherId));
        assertFalse(rows(list(contactTab().getWindow().getDecorView())).contains(nick(other)));
    }

    /** A patient following a doctor, the doctor logged in and on the patient's page from the contact tab. */
    private static ContactPatientDetailsActivity doctorOnPatient(String doc, String pat) {
        startApp();
        // The patient follows the doctor, so the patient shows in the doctor's contact tab when
        // the doctor logs in afterwards.
        post("insertChatContactMedical", "currentuserid", user(0, pat), "memberuserid", user(1, doc));
        logInAs(1, doc);
        MainActivity main = contactTab();
        tapRow(list(main.getWindow().getDecorView()), nick(pat));
        return follow(main, ContactPatientDetailsActivity.class);
    }

    @Test
    public void CONT_8_remarkName() {
        String doc = newPhone(), pat = newPhone();
        ContactPatientDetailsActivity details = doctorOnPatient(doc, pat);
        String docId = IDS.get(doc), patId = IDS.get(pat);
        details.findViewById(R.id.rl_remarks).performClick();
        Me_details_InfoSetActivity set = follow(details, Me_details_InfoSetActivity.class);
        ((EditText) set.findViewById(R.id.me_details_infoset_edit)).setText("老李");
        set.findViewById(R.id.btn_send).performClick();
        waitUntil("saved", set::isFinishing);
        // The remark is kept in the local database and on the server, where the account lookup by
        // the doctor returns it as remarkname.
        assertEquals("老李", DBManager.getInstance().getRemarksById(patId));
        assertTrue(post("findAccountInfoById", "frienduserid", patId, "currentuserid", docId).contains("\"remarkname\":\"老李\""));
    }

    @Test
    public void CONT_9_doctorMemo() {
        String doc = newPhone(), pat = newPhone();
        ContactPatientDetailsActivity details = doctorOnPatient(doc, pat);
        String docId = IDS.get(doc), patId = IDS.get(pat);
        details.findViewById(R.id.rl_note_item).performClick();
        Me_details_SetActivity set = follow(details, Me_details_SetActivity.class);
        ((EditText) set.findViewById(R.id.context)).setText("青霉素过敏");
        set.findViewById(R.id.btn_send).performClick();
        waitUntil("saved", set::isFinishing);
        // The memo is stored on the server under the doctor and patient pair.
        assertTrue(post("findMemorandum", "currentuserid", docId, "memberuserid", patId).contains("青霉素过敏"));
    }

    @Test
    public void CONT_11_showQrCode() throws Exception {
        String doc = newPhone(), pat = newPhone();
        MainActivity main = patientWithDoctor(doc, pat);
        tapRow(list(main.getWindow().getDecorView()), nick(doc));
        ContactDoctorDetailsActivity details = follow(main, ContactDoctorDetailsActivity.class);
        details.findViewById(R.id.chat_qr).performClick();
        Me_QrcodeImgActivity qr = follow(details, Me_QrcodeImgActivity.class);
        // Reads the QR image back as a bitmap and decodes it with ZXing; decode throws if no code
        // is found, which fails the test through the throws clause.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode_img)).getDrawable()).getBitmap();
        int[] px = new int[code.getWidth() * code.getHeight()];
        // Stride equals the width, so px holds the rows one after another as RGBLuminanceSource
        // expects.
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The code shown on the doctor's page holds the doctor's server id.
        assertEquals(IDS.get(doc), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText());
    }

    @Test
    public void CONT_12_scanCodeOpensProfile() {
        startApp();
        String doc = newPhone();
        String docId = user(1, doc);
        me(0);
        MainAddActivity add = open(MainAddActivity.class, new Intent());
        add.findViewById(R.id.friend_add_scan).performClick();
        CaptureActivity scan = follow(add, CaptureActivity.class);
        ((EditText) scan.findViewById(R.id.edt_capture_code)).setText(docId);
        scan.findViewById(R.id.btn_capture_ok).performClick();
        waitUntil("profile", scan::isFinishing);
        // The scanned id opens the matching doctor's page.
        assertTrue(screenText(follow(scan, ContactDoctorDetailsActivity.class)).contains(nick(doc)));
    }

    @Test
    public void CONT_15_findColleagues() {
        startApp();
        String doc = newPhone(), other = newPhone();
        String docId = user(1, doc), otherId = user(1, other);
        // Both doctors are entered at the same hospital id, which makes them colleagues.
        post("insertDocPracticeplace", "doctorid", docId, "hospitalid", "h-cont");
        post("insertDocPracticeplace", "doctorid", otherId, "hospitalid", "h-cont");
        logInAs(1, doc);
        MainAddActivity add = open(MainAddActivity.class, new Intent());
        add.findViewById(R.id.rl_find_colleague).performClick();
        FindFriendActivity colleagues = follow(add, FindFriendActivity.class);
        ListView l = colleagues.findViewById(R.id.findfriend_listview);
        waitUntil("colleagues", () -> rows(l).contains(nick(other)));
    }

    @Test
    public void CONT_16_inviteScreen() {
        me(1);
        MainAddActivity add = open(MainAddActivity.class, new Intent());
        add.findViewById(R.id.rl_invite_friend).performClick();
        InviteFriendActivity invite = follow(add, InviteFriendActivity.class);
        TextView doctors = invite.findViewById(R.id.invite_doctornum_tips);
        // A freshly signed-up doctor's invite count is waited for until its text contains a 0.
        waitUntil("invited counts", () -> doctors.getText().toString().contains("0"));
    }

    /** Picks a row of a picker list screen and hands its result back to the screen that opened it. */
    private static Intent pickRow(Activity from, Activity picker, String words) {
        ListView l = picker.findViewById(R.id.me_info_set_listview);
        waitUntil("rows", () -> rows(l).contains(words));
        tapRow(l, words);
        // Returns the intent the picker started, for the caller to open; the picker itself is not
        // finished here.
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    private static void back(Activity to, Activity done) {
        assertTrue(done.isFinishing());
        // Takes the latest intent that was started for a result and delivers done's result to it
        // as RESULT_OK; each call uses up that intent, so nested pickers must be handed back
        // innermost first.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(done).getResultIntent());
        settle();
    }

    /** Taps a date row and sets the date in the picker it shows. */
    private static void date(Activity a, int row, int y, int m, int d) {
        a.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (2010, 8, 1) is 1 September 2010, shown later as 2010-09-01.
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Doctor: Contacts' add screen → find classmates. */
    private static FindClassManActivity classmates() {
        // The classmate finder is only reached from a doctor's add screen.
        MainAddActivity add = open(MainAddActivity.class, new Intent());
        add.findViewById(R.id.rl_find_classman).performClick();
        return follow(add, FindClassManActivity.class);
    }

    /** Picks the major from the major list screen the editor opens. */
    private static void major(Me_Details_AddEducationActivity edu, String name) {
        edu.findViewById(R.id.me_zy).performClick();
        All_ListViewActivity majors = follow(edu, All_ListViewActivity.class);
        ListView l = majors.findViewById(R.id.me_info_set_listview);
        waitUntil("majors", () -> rows(l).contains(name));
        tapRow(l, name);
        // The major screen finishes when a row is picked; its result goes back to the editor.
        back(edu, majors);
    }

    private static void save(Activity edit, String refused) {
        edit.findViewById(R.id.btn_send).performClick();
        settle();
        // Asserts that the latest toast is the given refusal message, so the editor rejected the
        // save.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void CONT_13_addEditDeleteEducation() {
        me(1);
        String id = HtkHelper.getInstance().getCurrentUsernID();
        FindClassManActivity mine = classmates();
        mine.findViewById(R.id.rl_add_education).performClick();
        Me_Details_AddEducationActivity edu = follow(mine, Me_Details_AddEducationActivity.class);
        // Saving an empty form is refused first for lacking a school.
        save(edu, "请选择学校");
        edu.findViewById(R.id.me_school).performClick();
        All_ListViewActivity provinces = follow(edu, All_ListViewActivity.class);
        // The school picker is opened with the intent the province picker started for 北京市.
        Me_Details_SchoolActivity schools = open(Me_Details_SchoolActivity.class, pickRow(edu, provinces, "北京市"));
        ListView l = schools.findViewById(R.id.me_info_set_listview);
        assertFalse(l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0));   // no delete offered on a school
        tapRow(l, "首都医科大学");
        // Schools hand their result to provinces, then provinces to the editor, innermost first as
        // back requires.
        back(provinces, schools);
        back(edu, provinces);
        save(edu, "请选择专业");
        major(edu, "临床医学");
        edu.findViewById(R.id.me_xw).performClick();
        // The degree list is in a dialog, not a screen, so it is picked from the latest dialog.
        waitUntil("degrees", () -> ShadowDialog.getLatestDialog().findViewById(R.id.me_xw_list) != null);
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.me_xw_list), "本科");
        // 1 January 2999 lies in the future and is refused with a toast.
        date(edu, R.id.me_inschool, 2999, 0, 1);
        assertEquals("时间有误", ShadowToast.getTextOfLatestToast());             // no enrolment in the future
        date(edu, R.id.me_inschool, 2010, 8, 1);
        // Graduation on 1 July 2009 is before enrolment on 1 September 2010, which saving must
        // refuse.
        date(edu, R.id.me_outschool, 2009, 6, 1);
        save(edu, "毕业时间不能早于入学时间");
        date(edu, R.id.me_outschool, 2015, 6, 1);
        // After this failed attempt the editor stays open and no dialog is showing, so the next
        // click can save again.
        tokenFails(() -> edu.findViewById(R.id.btn_send).performClick());
        assertFalse(edu.isFinishing() || ShadowDialog.getLatestDialog().isShowing());   // a failed save ends its wait
        edu.findViewById(R.id.btn_send).performClick();
        waitUntil("saved", edu::isFinishing);
        back(mine, edu);
        ListView list = mine.findViewById(R.id.lv_find_classman);
        // A saved entry shows school then major as the row's first two lines.
        assertTrue(rows(list).contains("首都医科大学\n临床医学"));
        assertTrue(post("findEducationExperienceByUserid", "userid", id).contains("本科"));

        // Tapping a saved entry opens the editor on that entry.
        tapRow(list, "首都医科大学");                                              // edit the major
        Me_Details_AddEducationActivity edit = follow(mine, Me_Details_AddEducationActivity.class);
        major(edit, "药学");
        edit.findViewById(R.id.btn_send).performClick();
        waitUntil("saved", edit::isFinishing);
        back(mine, edit);
        // Exactly one row remains, with dates from 1 September 2010 to 1 July 2015, so the edit
        // replaced the entry instead of adding one.
        assertEquals("首都医科大学\n药学\n2010-09-01~2015-07-01\n\n", rows(list));          // replaced in place
        assertFalse(post("findEducationExperienceByUserid", "userid", id).contains("临床医学"));

        // After a failed delete no dialog is left showing and the row is still there for the next
        // attempt.
        tokenFails(() -> deleteEducation(list, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());                 // a failed delete ends its wait
        deleteEducation(list, 0);
        // With no entries left the list's tips view becomes visible, which marks the delete as
        // done.
        waitUntil("deleted", () -> mine.findViewById(R.id.appointment_tips).getVisibility() == View.VISIBLE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server's education list for the user comes back empty.
        assertTrue(post("findEducationExperienceByUserid", "userid", id).contains("\"data\":[]"));
    }

    private static void deleteEducation(ListView l, int row) {
        // The long-click listener is called with a null view; the position alone picks the entry,
        // and the latest dialog's confirm button deletes it.
        l.getOnItemLongClickListener().onItemLongClick(l, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
    }

    @Test
    public void CONT_14_schoolmatesAndClassmates() {
        startApp();
        String same = newPhone(), other = newPhone();
        // same shares the school and the 2010 to 2015 dates with me but has another major; its
        // dates lack zero padding.
        post("insertOrUpdateEducationExperience", "userid", user(1, same), "schoolid", "s002", "majorid", "m001", "enroldate", "2010-9-1", "graduatedate", "2015-7-1");
        post("updateAccountBaseInfo", "curUserid", user(1, other), "intro", "药理");
        // other is at the same school with 2012 to 2017 dates, and has an intro that makes its row
        // findable.
        post("insertOrUpdateEducationExperience", "userid", IDS.get(other), "schoolid", "s002", "majorid", "m004", "enroldate", "2012-9-1", "graduatedate", "2017-7-1");
        String me = me(1);
        // me is written with zero-padded dates, so the expected class count of 1 requires same's
        // unpadded record to match while other's does not.
        post("insertOrUpdateEducationExperience", "userid", IDS.get(me), "schoolid", "s002", "majorid", "m002", "enroldate", "2010-09-01", "graduatedate", "2015-07-01");   // as the edit form sends it
        FindClassManActivity mine = classmates();
        // Two schoolmates at s002 and one classmate are expected for me.
        waitUntil("counts", () -> "2".equals(((TextView) mine.findViewById(R.id.school_counts)).getText().toString()));
        assertEquals("1", ((TextView) mine.findViewById(R.id.class_counts)).getText().toString());
        mine.findViewById(R.id.rl_find_classfriend).performClick();
        FindFriendActivity mates = follow(mine, FindFriendActivity.class);
        // Classmates are same only; other's row must not show.
        waitUntil("classmates", () -> screenText(mates).contains(nick(same)));    // names come in per row
        assertFalse(screenText(mates).contains(nick(other)));
        mine.findViewById(R.id.rl_find_schoolfriend).performClick();
        FindFriendActivity school = follow(mine, FindFriendActivity.class);
        ListView all = school.findViewById(R.id.findfriend_listview);
        // Schoolmates cover both doctors.
        waitUntil("schoolmates", () -> screenText(school).contains(nick(same)) && screenText(school).contains(nick(other)));
        tapRow(all, "药理");
        // peek leaves the started intent in place for follow to pick up on the next line.
        waitUntil("profile", () -> shadowOf(school).peekNextStartedActivity() != null);
        assertTrue(screenText(follow(school, ContactDoctorDetailsActivity.class)).contains(nick(other)));
    }
}
