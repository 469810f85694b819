// Stand-in for the NetEase IM SDK type AuthService (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
