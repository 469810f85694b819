/*
 * Robolectric tests for account flows, driven through the real screens: logging in as doctor or
 * patient, registering with an SMS code, resetting or changing a password, logging out, and WeChat
 * or Weibo sign-in. Accounts come from newPhone and signUp. StubServer exposes the SMS code it
 * issued for a phone, and post queries the server directly to check what it stored. Steps that
 * depend on a server reply use waitUntil on a visible outcome, such as a toast, HtkHelper's login
 * flag or a view turning visible.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.FindPassWordActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_AppSetActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.Me_details;
import com.seldeto.medicalcare.activity.Me_details_moreActivity;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.server.StubServer;
import com.seldeto.medicalcare.wxboapi.WBEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccJobsTest extends JobsTestBase {

    /**
     * Sets the text directly without key events; the screen reads it when its button handler runs.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types user and password on the login screen and taps log in; returns the screen. */
    private static Me_LogInActivity tryLogIn(boolean doctor, String user, String pwd) {
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        if (doctor) {
            click(login, R.id.tv_login_doctor);
        }
        type(login, R.id.txt_login_LoginName, user);
        type(login, R.id.txt_login_PassWord, pwd);
        // Returns right after the tap; the login reply may still be pending, so callers wait for
        // the outcome themselves.
        click(login, R.id.btn_login);
        return login;
    }

    /** The Me tab's view of a freshly started main screen. */
    static View meTab() {
        // Each call starts a fresh main screen; the "me" tag selects the Me tab, and settle lets
        // its fragment be created before the view is read.
        MainActivity main = startApp();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("me");
        settle();
        // The view's context is that main screen, which callers use to catch the activities it
        // starts.
        return main.getSupportFragmentManager().findFragmentByTag("me").getView();
    }

    @Test
    public void ACC_1_logInAsDoctorWithNickname() {
        startApp();
        String phone = newPhone();
        signUp(1, phone, "abc123");
        // Logs in with "用户" plus the phone from index 7 instead of the phone itself, so the
        // account must be reachable under that name.
        Me_LogInActivity login = tryLogIn(true, "用户" + phone.substring(7), "abc123");
        waitUntil("login", () -> HtkHelper.getInstance().isLoggedIn());
        settle();
        // getNextStartedActivity takes the next intent the login screen started; after success it
        // is the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The local database row for the logged-in id must hold this phone and type 1, the role
        // passed to signUp.
        Account me = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
        assertEquals(phone, me.getMobile());
        assertEquals(1, me.getType());
    }

    @Test
    public void ACC_1_wrongPasswordOrRoleAndEmptyFieldsRefused() {
        startApp();
        String phone = newPhone();
        signUp(0, phone, "abc123");
        // The empty-password refusal is read straight away with no wait, so it happens before any
        // reply is awaited.
        tryLogIn(false, phone, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        tryLogIn(false, phone, "wrong1");
        waitUntil("refusal", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast stops the next wait from passing on the earlier, identical refusal.
        ShadowToast.reset();
        // The account exists and the password is right, so the only cause of refusal is the doctor
        // role.
        tryLogIn(true, phone, "abc123");      // a patient account is not a doctor
        waitUntil("refusal", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(HtkHelper.getInstance().isLoggedIn());
    }

    @Test
    public void ACC_2_registerWithSmsCodeThenLogIn() {
        startApp();
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        click(login, R.id.btn_send);                          // 注册
        String phone = newPhone();
        click(login, R.id.tv_login_doctor);
        type(login, R.id.txt_login_mobile, phone);
        // StubServer keeps the code it issued for the phone; the test waits for it and types it
        // back.
        click(login, R.id.tv_getcode_button);
        waitUntil("SMS code", () -> StubServer.smsCode(phone) != null);
        type(login, R.id.txt_phonecode, StubServer.smsCode(phone));
        click(login, R.id.btn_next);
        // The nickname and password fields only become visible once the code is accepted.
        waitUntil("details step", () -> login.findViewById(R.id.rel_UserName).getVisibility() == View.VISIBLE);
        type(login, R.id.txt_login_nickname, "新医生" + phone.substring(7));
        type(login, R.id.txt_login_PassWord, "abc123");
        type(login, R.id.txt_login_PassWord_Confirm, "abc123");
        click(login, R.id.btn_register);
        // Registration ends by refilling the login form with the new phone and password, which the
        // test then submits unchanged.
        waitUntil("login form prefilled", () -> login.findViewById(R.id.txt_login_LoginName) != null
                && phone.equals(((EditText) login.findViewById(R.id.txt_login_LoginName)).getText().toString()));
        assertEquals("abc123", ((EditText) login.findViewById(R.id.txt_login_PassWord)).getText().toString());
        click(login, R.id.btn_login);
        waitUntil("login", () -> HtkHelper.getInstance().isLoggedIn());
        // Type 1 follows from the doctor tab being chosen before the phone was entered.
        assertEquals(1, DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getType());
    }

    @Test
    public void ACC_2_wrongCodeShortPasswordAndTakenPhoneRefused() {
        startApp();
        String taken = newPhone();
        signUp(0, taken, "abc123");
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        click(login, R.id.btn_send);
        type(login, R.id.txt_login_mobile, taken);
        click(login, R.id.tv_getcode_button);
        // Asking for a code for a phone already signed up as a patient is refused with this toast.
        waitUntil("already registered", () -> "该手机号已注册为大众用户".equals(ShadowToast.getTextOfLatestToast()));
        String phone = newPhone();
        type(login, R.id.txt_login_mobile, phone);
        click(login, R.id.tv_getcode_button);
        waitUntil("SMS code", () -> StubServer.smsCode(phone) != null);
        // Picks a code that differs from the issued one: "1111" if the issued code is "0000", else
        // "0000".
        type(login, R.id.txt_phonecode, "0000".equals(StubServer.smsCode(phone)) ? "1111" : "0000");
        click(login, R.id.btn_next);
        waitUntil("code refused", () -> login.getString(R.string.regist_getphonecode_error).equals(ShadowToast.getTextOfLatestToast()));
        // A refused code keeps the details step hidden.
        assertEquals(View.GONE, login.findViewById(R.id.rel_UserName).getVisibility());
        type(login, R.id.txt_phonecode, StubServer.smsCode(phone));
        click(login, R.id.btn_next);
        waitUntil("details step", () -> login.findViewById(R.id.rel_UserName).getVisibility() == View.VISIBLE);
        type(login, R.id.txt_login_nickname, "短密码");
        type(login, R.id.txt_login_PassWord, "abc");
        type(login, R.id.txt_login_PassWord_Confirm, "abc");
        click(login, R.id.btn_register);
        // The three-character password is refused at once with pwd_style, with no wait for a
        // reply.
        assertEquals(login.getString(R.string.pwd_style), ShadowToast.getTextOfLatestToast());
        // A direct login query proves no account was created: the server answers "用户不存在".
        assertTrue(post("applogin", "mobile", phone, "pwd", "abc", "type", "0").contains("用户不存在"));
    }

    /** On the find/change-password screen: gets and enters the SMS code, then sets the new password. */
    private static void resetPassword(FindPassWordActivity find, String phone, String pwd) {
        click(find, R.id.tv_getcode_button);
        waitUntil("SMS code", () -> StubServer.smsCode(phone) != null);
        type(find, R.id.txt_phonecode, StubServer.smsCode(phone));
        click(find, R.id.tv_next_button);
        waitUntil("new-password step", () -> find.findViewById(R.id.rel_Password).getVisibility() == View.VISIBLE);
        type(find, R.id.txt_login_PassWord, pwd);
        type(find, R.id.txt_login_PassWord_Confirm, pwd);
        click(find, R.id.tv_ok_button);
        // The screen closes itself once the new password is stored, and that is the signal to
        // continue.
        waitUntil("password set", find::isFinishing);
    }

    @Test
    public void ACC_3_resetForgottenPasswordThenLogIn() {
        startApp();
        String phone = newPhone();
        signUp(0, phone, "old123");
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        click(login, R.id.tv_forget_pw);
        // The forgot-password link starts FindPassWordActivity, which is opened from that intent
        // so any extras the login screen passed are kept.
        FindPassWordActivity find = open(FindPassWordActivity.class, shadowOf(login).getNextStartedActivity());
        type(find, R.id.txt_login_mobile, phone);
        resetPassword(find, phone, "new123");
        settle();
        // After the reset, the still-open login screen holds the phone and the new password, so a
        // plain tap logs in.
        assertEquals(phone, ((EditText) login.findViewById(R.id.txt_login_LoginName)).getText().toString());
        assertEquals("new123", ((EditText) login.findViewById(R.id.txt_login_PassWord)).getText().toString());
        click(login, R.id.btn_login);
        waitUntil("login", () -> HtkHelper.getInstance().isLoggedIn());
    }

    @Test
    public void ACC_3_unknownPhoneGetsNoCode() {
        startApp();
        FindPassWordActivity find = open(FindPassWordActivity.class, new Intent());
        String phone = newPhone();
        type(find, R.id.txt_login_mobile, phone);
        click(find, R.id.tv_getcode_button);
        // A phone with no account is refused a code.
        waitUntil("refusal", () -> "获取验证码失败".equals(ShadowToast.getTextOfLatestToast()));
        // The two-character code is refused at once with phonecode_number_error, without waiting.
        type(find, R.id.txt_phonecode, "12");
        click(find, R.id.tv_next_button);
        assertEquals(find.getString(R.string.phonecode_number_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ACC_4_changePasswordWhileLoggedIn() {
        // logIn(1) gives back the phone of a freshly logged-in doctor.
        String phone = logIn(1);
        View me = meTab();
        me.findViewById(R.id.fra_me_item_account).performClick();
        // Each screen is opened from the intent the previous one started, which keeps what that
        // screen put in it.
        Me_details details = open(Me_details.class, shadowOf((Activity) me.getContext()).getNextStartedActivity());
        click(details, R.id.me_details_more_set);
        Me_details_moreActivity more = open(Me_details_moreActivity.class, shadowOf(details).getNextStartedActivity());
        click(more, R.id.me_details_update_password);
        FindPassWordActivity change = open(FindPassWordActivity.class, shadowOf(more).getNextStartedActivity());
        // Reached while logged in, the screen is prefilled with the account's phone and hides the
        // role row rl_typeview.
        assertEquals(phone, ((EditText) change.findViewById(R.id.txt_login_mobile)).getText().toString());
        assertEquals(View.GONE, change.findViewById(R.id.rl_typeview).getVisibility());
        resetPassword(change, phone, "chg456");
        // The server accepts the new password for a doctor login, type "1".
        assertTrue(post("applogin", "mobile", phone, "pwd", "chg456", "type", "1").contains("\"flag\":true"));
    }

    @Test
    public void ACC_5_logOut() {
        logIn(0);
        View me = meTab();
        Activity main = (Activity) me.getContext();
        me.findViewById(R.id.me_set).performClick();
        Me_AppSetActivity set = open(Me_AppSetActivity.class, shadowOf(main).getNextStartedActivity());
        click(set, R.id.me_details_btnLogout);
        waitUntil("logged out", set::isFinishing);
        assertFalse(HtkHelper.getInstance().isLoggedIn());
        // After logout the app sends the user to the login screen.
        assertEquals(Me_LogInActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ACC_6_weChatOrWeiboLoginFirstTimeSignsUp() {
        startApp();
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        click(login, R.id.wx_login);                       // no WeChat app on this device
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        click(login, R.id.wb_login);                       // the Weibo sign-in service is a stand-in that returns nothing
        Intent wb = shadowOf(login).getNextStartedActivity();
        assertEquals(WBEntryActivity.class.getName(), wb.getComponent().getClassName());
        open(WBEntryActivity.class, wb);
        assertEquals("微博登录暂不可用", ShadowToast.getTextOfLatestToast());
        // what WXEntryActivity hands on after WeChat's OAuth: a first-time user is signed up and logged in
        String unionid = "wx" + newPhone();
        // The login screen receives "action_wx" with a nickname and unionid through
        // LocalBroadcastManager, and settle lets it react.
        LocalBroadcastManager.getInstance(login).sendBroadcast(new Intent("action_wx").putExtra("nickname", "微信" + unionid).putExtra("unionid", unionid));
        settle();
        // A first-time user is asked for a role in a dialog; picking doctor completes sign-up and
        // logs in.
        ShadowDialog.getLatestDialog().findViewById(R.id.choosetype_doctor).performClick();
        waitUntil("login", () -> HtkHelper.getInstance().isLoggedIn());
        settle();
        // The new local account carries the nickname from the broadcast.
        assertEquals("微信" + unionid, DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getNickname());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
