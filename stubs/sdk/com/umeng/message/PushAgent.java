// Stand-in for Umeng push (com.umeng.message): no Umeng server and no notifications. register
// answers with a device token made once on this device and kept in preferences; enable and
// disable answer success; the notification settings are accepted.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private final SharedPreferences preferences;

    private PushAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /** The state lives in the preferences, so every instance of one app is the same agent. */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /** The device token, made on first use and kept afterwards. */
    public String getRegistrationId() {
        synchronized (PushAgent.class) {
            String token = preferences.getString("device_token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("device_token", token).commit();
            }
            return token;
        }
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(getRegistrationId());
    }

    public void enable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void onAppStart() {
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setMuteDurationSeconds(int seconds) {
    }

    public void setDisplayNotificationNumber(int number) {
    }
}
