// Stand-in for the NetEase IM SDK type NIMClient (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

/** Entry point of the in-process IM: every service is the one NimCore. */
public class NIMClient {

    /** Keeps the options; a stored login (account and token) signs in at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimCore.INSTANCE.init(context, info, options);
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimCore.INSTANCE);
    }

    public static StatusCode getStatus() {
        return NimCore.INSTANCE.status;
    }

    /** Not the SDK's: the IM server's side, where the app's server (here the backend stand-in) sets an account's name. */
    public static void updateUserName(String account, String name) {
        if (account != null && name != null) {
            NimCore.INSTANCE.userNames.put(account, name);
        }
    }

    public static String getSdkStorageDirPath() {
        return NimCore.INSTANCE.storageRoot();
    }
}
