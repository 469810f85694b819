/*
 * Robolectric tests for voice and video calls, driving the real screens. Each test first goes
 * through logInWith, which signs up two accounts on the server, optionally makes them friends,
 * logs the first one in through the login screen and returns the other account's id. Outgoing
 * calls go through call(), which opens a chat with that id and taps a labelled item in the
 * extension menu. Incoming calls go through ringing(), which broadcasts the "incomecall" intent
 * from the main screen. Both then follow to the call screen, and the tests check its state text,
 * its controls and the call record left in history.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.VideoCallActivity;
import com.seldeto.medicalcare.activity.VoiceCallActivity;
import com.seldeto.medicalcare.widget.BaseChatExtendMenu;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class CallJobsTest extends JobsTestBase {

    /** Signs me and a friend up (or a stranger, not a friend), logs me in; returns the other's id. */
    private static String logInWith(boolean friend) {
        // Granting storage, camera and microphone up front keeps permission prompts from blocking
        // the chat and call screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        // `other` is assigned inside the try block, so every path that reaches the return has set
        // it or has already thrown.
        String phone = newPhone(), other;
        try {
            // Both accounts are signed up as type 0 with the same password; each reply's data.id
            // is the account id used as the chat and call target.
            other = new JSONObject(signUp(0, newPhone(), "123456")).getJSONObject("data").getString("id");
            String me = new JSONObject(signUp(0, phone, "123456")).getJSONObject("data").getString("id");
            if (friend) {
                post("insertChatContactFriends", "currentuserid", me, "friendid", other);
            }
        } catch (Exception e) {
            // Wrapping the checked exceptions keeps callers free of throws clauses; a failed
            // sign-up fails the test at once.
            throw new RuntimeException(e);
        }
        startApp();
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as finished only once the helper reports logged in and the contact sync
        // with the server has stopped, so the friend created above is known locally.
        waitUntil("login", () -> HtkHelper.getInstance().isLoggedIn() && !HtkHelper.getInstance().isSyncingContactsWithServer());
        later();
        // getNextStartedActivity removes an intent from the shadow's queue on each call, so this
        // empty loop drains every screen the login started; later follow or peek calls then see
        // only intents started afterwards.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the screens login opened are behind the user now
        }
        return other;
    }

    /**
     * Idling the main looper for one second moves Robolectric's paused clock so that posted
     * delayed work runs; settle is called on both sides of that idle.
     */
    private static void later() {
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    /** Taps the chat's extension-menu item with the given label and follows to the call screen it starts. */
    private static <T extends Activity> T call(String to, int label, Class<T> screen) {
        // chatType 1 opens a one-to-one chat with the user id.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", to).putExtra("chatType", 1));
        chat.findViewById(R.id.btn_more).performClick();
        // The extension menu sits somewhere under scroll_view, so the tree is searched rather than
        // looked up by id.
        GridView grid = find(chat.findViewById(R.id.scroll_view));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            // Matching is by containment on all text in the item, so an item whose text views
            // read, say, an icon caption plus the label still matches.
            if (text(item).contains(chat.getString(label))) {
                item.performClick();
                settle();
                return follow(chat, screen);
            }
        }
        // Reached only when no adapter item carries the label's text.
        throw new AssertionError("no menu item");
    }

    /**
     * Depth-first, and returns the first BaseChatExtendMenu found, cast to GridView; returns null
     * when the tree holds none, and call() would then fail on grid.getAdapter().
     */
    private static GridView find(View v) {
        if (v instanceof BaseChatExtendMenu) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = find(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /**
     * Concatenates a TextView's own text with the text of all descendants, in child order; views
     * that are neither contribute nothing.
     */
    private static String text(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The call coming in, as MainActivity broadcasts it from the AVChat incoming-call observer. */
    private static <T extends Activity> T ringing(String from, AVChatType type, Class<T> screen) {
        Activity main = startApp();
        // The intent carries the caller id under "from" and the AVChatType under "type"; follow
        // then takes the screen this broadcast made the main activity start.
        main.sendBroadcast(new Intent("incomecall").putExtra("chatId", 77L).putExtra("from", from).putExtra("type", type));
        settle();
        return follow(main, screen);
    }

    /**
     * Reads the status line shown on either call screen.
     */
    private static String state(Activity call) {
        return ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString();
    }

    /** The call screen closes itself a moment after the call ends. */
    private static void ends(Activity call) {
        // Each check idles the main looper 300 ms before reading isFinishing, so the screen's
        // delayed close gets a chance to run while waiting.
        waitUntil("call closed", () -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return call.isFinishing();
        });
    }

    @Test
    public void CHAT_19_voiceCallAskVideoHangUp() {
        String b = logInWith(true);
        VoiceCallActivity call = call(b, R.string.attach_voice_call, VoiceCallActivity.class);
        // An outgoing voice call shows the connecting state as soon as the screen opens.
        assertEquals(call.getString(R.string.are_connected_to_each_other), state(call));
        // Tapping the camera button during a voice call asks to switch to video; the test only
        // checks that hanging up still works after it.
        call.findViewById(R.id.iv_cameral).performClick();
        call.findViewById(R.id.tx_handup).performClick();
        assertEquals(call.getString(R.string.hanging_up), state(call));
        ends(call);
    }

    @Test
    public void CHAT_19_answerVoiceCallMuteSpeakerBackLogsIt() {
        String b = logInWith(true);
        VoiceCallActivity call = ringing(b, AVChatType.AUDIO, VoiceCallActivity.class);
        // The mute button stays hidden while the call is only ringing and shows once it is
        // answered.
        assertEquals(View.GONE, call.findViewById(R.id.iv_mute).getVisibility());
        call.findViewById(R.id.btn_answer_call).performClick();
        waitUntil("connected", () -> state(call).equals(call.getString(R.string.have_connected_with)));
        assertEquals(View.VISIBLE, call.findViewById(R.id.iv_mute).getVisibility());
        call.findViewById(R.id.iv_mute).performClick();
        // select_model is the app-wide flag the hands-free button flips; the test reads it first
        // so it passes whichever way it starts.
        boolean speaker = HtkApplication.getInstance().select_model;
        call.findViewById(R.id.iv_handsfree).performClick();
        assertEquals(!speaker, HtkApplication.getInstance().select_model);
        call.onBackPressed();
        assertTrue(call.isFinishing());
        // Leaving with back still writes a call record to history, marked as incoming.
        assertEquals(MsgDirectionEnum.In, history(b).get(0).getDirect());
    }

    @Test
    public void CHAT_19_refuseAndCallStranger() {
        // The other account is not a friend here, so both calls below run against a stranger.
        String stranger = logInWith(false);
        VoiceCallActivity incoming = ringing(stranger, AVChatType.AUDIO, VoiceCallActivity.class);
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.ll_coming_call).getVisibility());
        incoming.findViewById(R.id.btn_refuse_call).performClick();
        ends(incoming);
        VoiceCallActivity out = call(stranger, R.string.attach_voice_call, VoiceCallActivity.class);
        out.onBackPressed();
        // Backing out of an unanswered outgoing call leaves a "cancelled" record as the first
        // history entry.
        assertEquals(out.getString(R.string.Has_been_cancelled), history(stranger).get(0).getContent());
    }

    @Test
    public void CHAT_20_videoCallFromChatLogsCancelled() {
        String b = logInWith(true);
        VideoCallActivity call = call(b, R.string.attach_video_call, VideoCallActivity.class);
        call.findViewById(R.id.tx_handup).performClick();
        ends(call);
        IMMessage record = history(b).get(0);
        // Hanging up before the other side answers leaves an outgoing record with the cancelled
        // text.
        assertEquals(MsgDirectionEnum.Out, record.getDirect());
        assertEquals(call.getString(R.string.Has_been_cancelled), record.getContent());
    }

    @Test
    public void CHAT_20_answerVideoCallAndHangUp() {
        String b = logInWith(true);
        VideoCallActivity call = ringing(b, AVChatType.VIDEO, VideoCallActivity.class);
        call.findViewById(R.id.btn_answer_call).performClick();
        // Answering needs the delayed work to run before the state reads "in the call".
        later();
        assertEquals(call.getString(R.string.In_the_call), state(call));
        call.findViewById(R.id.tx_handup).performClick();
        ends(call);
        IMMessage record = history(b).get(0);
        assertEquals(MsgDirectionEnum.In, record.getDirect());
        // An answered call's record starts with the duration label, so only the prefix is
        // compared.
        assertTrue(record.getContent().startsWith(call.getString(R.string.call_duration)));
    }
}
