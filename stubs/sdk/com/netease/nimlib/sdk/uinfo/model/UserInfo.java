// Stand-in for the NetEase IM SDK type UserInfo (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();
}
