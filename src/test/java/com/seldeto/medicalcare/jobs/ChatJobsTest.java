package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatJobsTest extends JobsTestBase {

    /** Signs a patient up on the server and returns the id (the IM account). */
    private static String otherUser() {
        try {
            return new JSONObject(signUp(0, newPhone(), "123456")).getJSONObject("data").getString("id");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static ChatActivity chatWith(String id) {
        return open(ChatActivity.class, new Intent().putExtra("userId", id).putExtra("chatType", 1));
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        later();
    }

    /** Lets the app's delayed work (list refreshes, 100-600 ms) run: Robolectric's clock moves only when told. */
    private static void later() {
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    @Test
    public void CHAT_3_sendAndReceiveText() {
        String b = otherUser();
        logIn(0);
        ChatActivity chat = chatWith(b);
        type(chat, "你好医生");
        assertTrue(screenText(chat), screenText(chat).contains("你好医生"));
        List<RecentContact> recents = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        assertEquals(b, recents.get(0).getContactId());
    }
}
