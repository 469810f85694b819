/*
 * Calls AsyncAccount and GetDataFromServer directly and records which callback each reply reaches.
 * Heard and Value add each callback run to a list, and message and error entries get "msg:" or
 * "error:" prefixes so one list can tell them apart. Each test polls with waitUntil until a list
 * is non-empty, then checks its first entry. The cases are an object reply, a list reply, a
 * message-only reply, a server error and a refused connection.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.SysProvinceCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.UrlManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The app's HTTP layer (GetDataFromServer → HttpManager → ObjectCallBack) against the backend stand-in: each reply shape reaches its callback. */
public class HttpLayerTest extends JobsTestBase {

    /** Records which callback ran and with what. */
    static class Heard<T> extends ObjectCallBack<T> {
        /**
         * Filled in the order the callbacks run; the tests read entry 0.
         */
        final List<Object> got = new ArrayList<Object>();

        @Override
        public void onSuccess(T data) {
            got.add(data);
        }

        @Override
        public void onSuccess(List<T> list) {
            got.add(list);
        }

        @Override
        public void onSuccessMsg(String msg) {
            got.add("msg:" + msg);
        }

        @Override
        public void onError(int code, String text) {
            got.add("error:" + text);
        }
    }

    static class Value<T> implements ValueCallBack<T> {
        final List<Object> got = new ArrayList<Object>();

        @Override
        public void onSuccess(T t) {
            got.add(t);
        }

        @Override
        public void onError(String errorMsg) {
            got.add("error:" + errorMsg);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Both onError overloads record the same entry, so a test does not depend on which one
            // the layer calls.
            got.add("error:" + errorMsg);
        }
    }

    @Test
    public void objectAndErrorRepliesReachTheirCallbacks() {
        startApp();
        Value<TokenInfo> token = new Value<TokenInfo>();
        AsyncAccount.findToken(token);
        waitUntil("token", () -> !token.got.isEmpty());
        // The token from this reply is passed to both account lookups below.
        String t = ((TokenInfo) token.got.get(0)).getToken();
        assertFalse(t.isEmpty());

        String phone = newPhone();
        // Signs a user up to get a real id to look up.
        String id = JsonParser.parseString(signUp(0, phone, "123456")).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        Value<Account> found = new Value<Account>();
        AsyncAccount.findAccountInfo(id, t, found);
        waitUntil("account", () -> !found.got.isEmpty());
        assertEquals(phone, ((Account) found.got.get(0)).getMobile());

        Value<Account> missing = new Value<Account>();
        AsyncAccount.findAccountInfo("no-such-user", t, missing);
        waitUntil("error", () -> !missing.got.isEmpty());
        // An unknown id reaches onError with the server's message text.
        assertEquals("error:用户不存在", missing.got.get(0));
    }

    @Test
    public void listMessageAndRefusedConnectionReachTheirCallbacks() {
        startApp();
        List<SysProvinceCustom> provinces = new ArrayList<SysProvinceCustom>();
        // The anonymous callback keeps list replies only; the other callbacks do nothing.
        new GetDataFromServer().getList(new RequestParams(), UrlManager.FIND_PROVINCE_LIST, new ObjectCallBack<SysProvinceCustom>() {
            @Override
            public void onSuccess(SysProvinceCustom data) {
            }

            @Override
            public void onSuccess(List<SysProvinceCustom> list) {
                provinces.addAll(list);
            }

            @Override
            public void onSuccessMsg(String msg) {
            }

            @Override
            public void onError(int code, String text) {
            }
        });
        waitUntil("provinces", () -> !provinces.isEmpty());
        assertFalse(provinces.get(0).getName().isEmpty());

        Heard<Account> logout = new Heard<Account>();
        // Logout with any user id should get a message-only reply, which reaches onSuccessMsg.
        new GetDataFromServer().postData(new RequestParams("currentUserid", "x"), UrlManager.LOGOUT, logout);
        waitUntil("logout", () -> !logout.got.isEmpty());
        assertEquals("msg:注销成功", logout.got.get(0));

        Heard<Account> refused = new Heard<Account>();
        // Port 1 on the loopback address. The failed connection must end in an onError entry
        // rather than in no callback.
        new GetDataFromServer().postData(new RequestParams(), "http://127.0.0.1:1/app/applogin.action", refused);
        waitUntil("refusal", () -> !refused.got.isEmpty());
        assertTrue(String.valueOf(refused.got.get(0)).startsWith("error:"));
    }
}
