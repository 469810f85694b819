package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.server.StubServer;
import com.seldeto.medicalcare.utils.HttpManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the job tests share: the backend stand-in on 127.0.0.1 (UrlManager reads it from
 * medicalcare.server), the app's start, a user signed up and logged in through the login screen,
 * and waiting for the app's HTTP replies, which arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JobsTestBase.FreshProcess.class)
public abstract class JobsTestBase {

    private static String server;
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            String app = StubServer.start(0);
            server = app.substring(0, app.length() - "/app/".length());
        }
        System.setProperty("medicalcare.server", server);
        System.setProperty("medicalcare.apk", server + "/app/files/medicalcare.apk");
    }

    /**
     * A test ends after the app's HTTP replies to it are queued on the main looper, which the next
     * test's start clears.
     */
    @After
    public void repliesQueued() throws InterruptedException {
        ThreadPoolExecutor http = (ThreadPoolExecutor) new HttpManager().getAsyncHttpClient().getThreadPool();
        for (long end = System.currentTimeMillis() + 10000; http.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    /**
     * A device starts each run in a fresh process; Robolectric keeps one class loader for all tests,
     * so the app's process-wide singletons are dropped as each test's application is created. Work
     * that a thread of the previous test posts late, which Robolectric runs just before, still finds them.
     */
    public static class FreshProcess extends HtkApplication {
        @Override
        public void onCreate() {
            try {
                for (String[] f : new String[][]{{"com.seldeto.medicalcare.HtkHelper", "instance"},
                        {"com.seldeto.medicalcare.db.DbOpenHelper", "instance"},
                        {"com.seldeto.medicalcare.activity.MainActivity", "getInstance"},
                        {"com.seldeto.medicalcare.utils.PreferenceManager", "mPreferencemManager"},
                        {"android.support.v4.content.LocalBroadcastManager", "mInstance"}}) {
                    Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    /** Runs the main looper until the condition holds (30 s at most, for a slow machine); HTTP replies come in from loopj's threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending HTTP replies and posted work run for a short while. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** A mobile number no other test has used. */
    protected static String newPhone() {
        return String.format("138%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** The app's start, as the launcher opens it. */
    protected static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Opens a screen the way the app does, with the given intent (its component set by the caller). */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Signs a new user of the given type (0 patient, 1 doctor, 2 broker) up on the server, as the register screen does. */
    protected static String signUp(int type, String phone, String password) {
        post("sendPhoneVerificationCode", "phone", phone, "optType", "0", "userType", String.valueOf(type));
        return post("appregist", "mobile", phone, "pwd", password, "type", String.valueOf(type),
                "verificationCode", StubServer.smsCode(phone), "nickname", "用户" + phone.substring(7), "objectType", "0");
    }

    /** Starts the app, signs a new user up and logs in through the login screen; returns the phone number. */
    protected static String logIn(int type) {
        startApp();
        String phone = newPhone();
        signUp(type, phone, "123456");
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        if (type == 2) {
            LocalBroadcastManager.getInstance(login).sendBroadcast(new Intent("action_login").putExtra("type", 2).putExtra("phone", phone).putExtra("password", "123456"));
            settle();
        } else {
            if (type == 1) {
                login.findViewById(R.id.tv_login_doctor).performClick();
            }
            ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(phone);
            ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        }
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> HtkHelper.getInstance().isLoggedIn());
        settle();
        return phone;
    }

    /** Lands on the screen the given one just started, as the user does. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** Runs the step while the server's token service fails, and lets the failure come back. */
    protected static void tokenFails(Runnable step) {
        String token = com.seldeto.medicalcare.utils.UrlManager.FIND_TOKEN;
        com.seldeto.medicalcare.utils.UrlManager.FIND_TOKEN = token.replace("findToken", "tokenDown");
        try {
            step.run();
            settle();
        } finally {
            com.seldeto.medicalcare.utils.UrlManager.FIND_TOKEN = token;
        }
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A field of a JSON reply, e.g. the id the server gave a new record. */
    protected static String id(String reply, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]+)").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    /** Puts the given files in the phone's media library (MediaStore), where the app's pickers read them. */
    protected static void inGallery(String... paths) {
        Pictures.FILES.clear();
        Pictures.FILES.addAll(Arrays.asList(paths));
        Robolectric.setupContentProvider(Pictures.class, "media");
    }

    /** The phone's media library as MediaStore queries see it: the files a test put there (videos 9 s long). */
    public static class Pictures extends ContentProvider {
        static final List<String> FILES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection == null ? new String[]{"_id", "_data"} : projection;
            MatrixCursor c = new MatrixCursor(columns);
            for (int i = 0; i < FILES.size(); i++) {
                Object[] row = new Object[columns.length];
                for (int k = 0; k < columns.length; k++) {
                    row[k] = "_id".equals(columns[k]) ? (Object) (i + 1) : "duration".equals(columns[k]) ? (Object) 9000 : FILES.get(i);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A one-to-one conversation's history as the signed-in account keeps it in the IM, oldest first. */
    protected static List<IMMessage> history(String session) {
        return history(session, SessionTypeEnum.P2P);
    }

    protected static List<IMMessage> history(String session, SessionTypeEnum type) {
        List<IMMessage> list = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(session, type, 0),
                QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(new RequestCallback<List<IMMessage>>() {
            public void onSuccess(List<IMMessage> result) {
                list.addAll(result);
            }

            public void onFailed(int code) {
            }

            public void onException(Throwable e) {
            }
        });
        return list;
    }

    /** All text the window shows, one view a line; hidden views left out. */
    protected static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A form POST straight to the backend stand-in (what another device or the operator would do); returns the reply. */
    protected static String post(String action, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                if (keyValues[i + 1] == null) {
                    continue;
                }
                body.append(body.length() == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server + "/app/" + action + ".action").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
